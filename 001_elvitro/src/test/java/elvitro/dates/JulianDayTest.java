package elvitro.dates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JulianDayTest {

	@Test
	public void daysBetweenDates() {
		JulianDay later = new JulianDay(2024, 5, 20);
		JulianDay earlier = new JulianDay(2024, 5, 10);
		assertEquals(10L, later.difference(earlier));
		assertTrue(earlier.before(later.getJulianDay()));
	}

	@Test
	public void dayNumbersCountLeapDaysAndTheGregorianChange() {
		assertEquals(2451544L, JulianDay.cal2jd(2000, 1, 1));
		assertEquals(2L, JulianDay.cal2jd(2000, 3, 1) - JulianDay.cal2jd(2000, 2, 28));
		assertEquals(1L, JulianDay.cal2jd(1900, 3, 1) - JulianDay.cal2jd(1900, 2, 28));
		assertEquals(1L, JulianDay.cal2jd(1582, 10, 15) - JulianDay.cal2jd(1582, 10, 4));
	}
}
