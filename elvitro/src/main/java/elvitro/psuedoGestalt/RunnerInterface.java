/*
 * Fixed answers: never asynchronous, and the context is null.
 */
package elvitro.psuedoGestalt;

public class RunnerInterface {

	public static boolean isAsync(){
		return false;
	}


	public static String getContext(){
		return null;
	}
	
}
