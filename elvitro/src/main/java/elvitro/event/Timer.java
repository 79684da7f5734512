package elvitro.event;

import java.awt.Toolkit;

/**
 * This class generates an TimerPopEvent as a subclass of AWTEvent
 * after a fixed number of milliseconds.
 * The event is posted to the system event queue with the target
 * object as its source. The event class extends AWTEvent, so a
 * component target can receive the event using its processEvent method.
 */
public class Timer extends Thread {

	// start time
	private long started;

	// fixed time before timer event is generated
    private long pause;

	// object to receive timer event
    private Object target;

	// pop event to be generated
    public TimerPopEvent expired;

	public Timer(Object o, long ms) {
		super();
		pause=ms;
		target=o;
		setName("Timer Event");
	}

	/**
	 * Start the thread.
	 */
	public void start() {
		// Recorded here so elapsed includes the delay in starting the thread.
		started=System.currentTimeMillis();
		super.start();
	}

	/**
	 * Sleeps for the pause, then posts a TimerPopEvent to the system event queue.
	 */
	public void run() {
		try {
			sleep(pause);
		}
		catch(InterruptedException e) {}

		long evttime = System.currentTimeMillis();
		long elapsed =  evttime - started;
		// Source is the target, so a Component target receives it via processEvent.
		expired=new TimerPopEvent(target, evttime, elapsed);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(expired);
	    stop();
	}

}
