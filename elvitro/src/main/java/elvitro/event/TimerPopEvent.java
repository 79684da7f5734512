/*
 * Event that Timer posts on the AWT system event queue, carrying when it was posted and how long
 * since the timer started; Pauser matches its ID.
 */
package elvitro.event;

import java.awt.AWTEvent;

/**
 * AWTEvent for a Timer pop.
 */
public class TimerPopEvent extends AWTEvent {

	public static final int ID=301999;

	public long when;

	public long elapsed;

	public static final long TIMERPOP_EVENT=ID;

	public static final long TIMER_EVENT_MASK= 0x00010000;

	/**
	 * millis is the posting time in ms since 1970; ms is how long since the timer started.
	 */
	public TimerPopEvent(Object target, long millis, long ms) {
		super(target, ID);
		elapsed=ms;
		when=millis;
	}

	public boolean isConsumed() {
		return super.isConsumed();
	}
}
