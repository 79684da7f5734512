package elvitro.psuedoGestalt;

/**
 * Implemented by whatever owns the application, so that it can be told when the run ends.
 */
public interface ApplicationOwnerInterface {

	/** called at termination time
	 */
	public void exit();

}
