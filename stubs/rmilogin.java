/*
 * Stand-in for the sign-in service behind "rmilogin user password", which a console that must
 * log in runs on its RMI server. There is no sign-in service here: it takes the user as given and
 * says so.
 */
public class rmilogin {

	public static void main(String[] args) {
		if (args.length < 2) {
			System.out.println("rmilogin: user and password needed");
			return;
		}
		System.out.println(new StringBuilder("rmilogin: ").append(args[0]).append(" logged in").toString());
	}
}
