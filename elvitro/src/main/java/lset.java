/**
 * lset name=value: sets a system property of this program; lset name alone prints it. The
 * console runs it in its own program, whatever server it is on.
 */
public class lset {

	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("lset: missing name=value");
			return;
		}
		int eq = args[0].indexOf("=");
		if (eq < 0) {
			System.out.println(new StringBuilder(args[0]).append("=").append(System.getProperty(args[0])).toString());
			return;
		}
		System.setProperty(args[0].substring(0, eq), args[0].substring(eq + 1));
	}
}
