import elvitro.logging.Logger;

/**
 * dbg file: sets the logging levels of this program from a log4j-style properties file
 * (log4j.rootCategory=..., log4j.category.&lt;name&gt;=LEVEL,...). The console runs it in its own
 * program, whatever server it is on.
 */
public class dbg {

	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("dbg: missing properties file");
			return;
		}
		Logger.getInstance().configure(args[0]);
	}
}
