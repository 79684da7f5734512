package elvitro.event;

import java.awt.AWTEvent;
import java.awt.Component;

/**
 * class that provides temporary thread suspend for fixed intervals
 */
public class Pauser extends Component {

	// this thread gets suspended and resumed
	Thread cthread;

	/**
	 * pause in milliseconds
	 * @param ms int milliseconds
	 */
	public synchronized void pause(int ms) {

		// The caller's thread stays suspended until the timer event for this component arrives on
		// the event thread.
		// Without this the pop arrives by the old event path and never reaches processEvent.
		enableEvents(TimerPopEvent.TIMER_EVENT_MASK);
		Timer t = new Timer(this, ms);
		t.start();
		cthread = Thread.currentThread();
		cthread.suspend();
	}

	public void processEvent(AWTEvent e) {
		// Only timer pops resume the thread; other events are ignored.
		if(e.getID() == TimerPopEvent.TIMERPOP_EVENT) {
			cthread.resume();
		}
	}
}
