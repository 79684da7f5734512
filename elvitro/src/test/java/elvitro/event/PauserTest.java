/*
 * Checks that pause blocks for at least the requested 200 milliseconds. The 10-second timeout
 * fails a pause that never returns.
 */
package elvitro.event;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauserTest {

	@Test(timeout = 10000)
	public void pauseResumesOnTheTimerPop() {
		long start = System.currentTimeMillis();
		new Pauser().pause(200);
		assertTrue(System.currentTimeMillis() - start >= 200);
	}
}
