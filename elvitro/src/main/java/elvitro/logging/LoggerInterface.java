/*
 * Common logging contract with info, debug, warn and error levels, each taking a String, an
 * Object, or a String with a Throwable, plus two level queries and configure taking a string.
 */
package elvitro.logging;

public interface LoggerInterface {
	public boolean isInfoEnabled();
	public boolean isDebugEnabled();
	public void debug(String s);
	public void debug(Object o);
	public void debug(String s, Throwable tossed);
	public void warn(String s);
	public void warn(Object o);
	public void warn(String s, Throwable tossed);
	public void error(String s);
	public void error(Object o);
	public void error(String s, Throwable tossed);
	public void info(String s);
	public void info(Object o);
	public void info(String s, Throwable tossed);
	public void configure(String s);
}
