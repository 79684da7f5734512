/*
 * Checks JulianDay day numbers and differences between dates, and the field bounds that Time
 * reports for its date.
 */
package elvitro.dates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class JulianDayTest {

	@Test
	public void daysBetweenDates() {
		// Calendar's months, from 0 for January
		JulianDay later = new JulianDay(2023, Calendar.MARCH, 1);
		JulianDay earlier = new JulianDay(2023, Calendar.JANUARY, 31);
		// The span from 31 January to 1 March 2023 is 29 days: 28 February days plus one.
		assertEquals(29L, later.difference(earlier));
		assertTrue(earlier.before(later.getJulianDay()));
		// cal2jd takes months from 1, so both sides name 1 January 2000.
		assertEquals(JulianDay.cal2jd(2000, 1, 1), new JulianDay(2000, Calendar.JANUARY, 1).getJulianDay());
	}

	@Test
	public void dayNumbersCountLeapDaysAndTheGregorianChange() {
		assertEquals(2451544L, JulianDay.cal2jd(2000, 1, 1));
		// 2000 is a leap year, so 29 February lies between these dates and the difference is 2.
		// 1900 is not, since a century year must divide by 400, so the difference is 1.
		assertEquals(2L, JulianDay.cal2jd(2000, 3, 1) - JulianDay.cal2jd(2000, 2, 28));
		assertEquals(1L, JulianDay.cal2jd(1900, 3, 1) - JulianDay.cal2jd(1900, 2, 28));
		// 4 October 1582 is followed directly by 15 October, so the two are only one day apart.
		assertEquals(1L, JulianDay.cal2jd(1582, 10, 15) - JulianDay.cal2jd(1582, 10, 4));
	}

	@Test
	public void aTimeHasTheBoundsOfItsDate() {
		Time leap = new Time(2024, Calendar.FEBRUARY, 10);
		// February 2024 has 29 days, and Time's getMaximum gives this date's own bound, the same
		// as getActualMaximum.
		assertEquals(29, leap.getMaximum(Calendar.DAY_OF_MONTH));
		assertEquals(29, leap.getActualMaximum(Calendar.DAY_OF_MONTH));
		assertEquals(1, leap.getMinimum(Calendar.DAY_OF_MONTH));
	}
}
