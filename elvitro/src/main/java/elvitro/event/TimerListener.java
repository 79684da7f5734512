package elvitro.event;

import java.util.EventListener;

/**
 * The interface to be implemented by any object which wants to declare itself
 * interested in receiving timer pop event.
 */
public interface TimerListener extends EventListener {

  /**
   * Called with the event after the timer's pause has elapsed.
   */
  public void expired (TimerPopEvent e);
}
