package elvitro.dates;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/** A convenient class for dates which allows easy computations of julian dates
 * eg the number of days since the Julian epoch
 * Daylight saving is handled as follows: If daylight savings is in effect and the time specified is during daylight savings, the JD will be set accordingly. If daylight savings is in effect and the time specified is outside daylight savings the JD is set as if the time is during daylight savings time. If daylight savings is not in effect, the JD is set by the time specified.
 */
public class JulianDay extends GregorianCalendar {

	/**
	 * Whole day number, kept in step with the calendar fields by computeFields, add(long) and the
	 * constructors.
	 */
	protected long jd;
	boolean useDaylight;
	boolean isDaylight;
	boolean adjustedDaylight=false;
	private static final int onehour=60*60*1000;

	/**
	 * Construct a JulianDay instance using the current date and time.
	 */
	public JulianDay() {
		super();
		TimeZone tz = getTimeZone();
		useDaylight = tz.useDaylightTime();
		isDaylight = tz.inDaylightTime(getTime());
		// The daylight shift happens before jd is taken, so jd reflects the shifted time.
		adjustDaylight();
		jd = cal2jd(this);
	}

	/**
	 * Construct a JulianDay instance using the date and time of a Calendar instance.
	 * @param c Calendar to copy
	 */
	public JulianDay(Calendar c) {
		super();
		// Only the instant is copied; the zone stays the JVM default, not that of c, and no
		// daylight shift is applied here.
		super.setTime(c.getTime());
		TimeZone tz = getTimeZone();
		useDaylight = tz.useDaylightTime();
		isDaylight = tz.inDaylightTime(getTime());
		jd = cal2jd(this);
	}

	/**
	 * Returns a julian date using the given zone and locale.
	 */
	public JulianDay(TimeZone zone, Locale aLocale) {
		super(zone, aLocale);
		TimeZone tz = getTimeZone();
		useDaylight = tz.useDaylightTime();
		isDaylight = tz.inDaylightTime(getTime());
		adjustDaylight();
		jd = cal2jd(this);
	}

	/**
	 * 	Creates a julian date from milliseconds since 1970.
	 */
	public JulianDay(long date) {
		super(TimeZone.getDefault(), Locale.getDefault());
		super.setTime(new Date(date));
		TimeZone tz = getTimeZone();
		useDaylight = tz.useDaylightTime();
		isDaylight = tz.inDaylightTime(getTime());
		adjustDaylight();
		jd = cal2jd(this);
	}

        /**
	 *	Creates a julian date from a Date.
	 */
	public JulianDay(Date date) {
		this(date.getTime());
	}

	/**
	 * Creates a JulianDay object based on year, month, and day of the month
	 * in the time zone and locale of the JVM.
	 */
	public JulianDay(int y, int m, int d){
		super(y, m, d);
		TimeZone tz = getTimeZone();
		useDaylight = tz.useDaylightTime();
		isDaylight = tz.inDaylightTime(getTime());
		adjustDaylight();
		jd = cal2jd(y, m+1, d);
	}

	public JulianDay(int year, int month, int day, int hrs, int min) {
		super(year, month, day, hrs, min);
		TimeZone tz = getTimeZone();
		useDaylight = tz.useDaylightTime();
		isDaylight = tz.inDaylightTime(getTime());
		jd = cal2jd(year, month+1, day);
	}

	public JulianDay(int year, int month, int day, int hrs, int min, int sec) {
		super(year, month, day, hrs, min, sec);
		TimeZone tz = getTimeZone();
		useDaylight = tz.useDaylightTime();
		isDaylight = tz.inDaylightTime(getTime());
		jd = cal2jd(year, month+1, day);
	}

	/**
	 * Returns julian day (not julian date), that is, an integer
	 * for the day, not including the julian epoch.
	 */
	public long getJulianDay() {
		return jd;
	}

	/**
	 * Returns the hour in 24 hour format.
	 */
	public int getHour() {
		int hour = get(HOUR);
		// HOUR runs 0 to 11 and AM_PM is PM after noon, so the result runs 0 to 23.
		if(get(AM_PM) == PM)
			hour += 12;
		return hour;
	}

	/**
	 * if daylight savings is in effect and the current time is outside
	 * of daylight savings, the time is set forward by one hour.
	 */
	private void adjustDaylight() {
		if(useDaylight && !isDaylight) {
			// Fill the fields first so the one-hour add works from the computed time of day.
			if(!isSet[HOUR]) {
				complete();
			}
			this.add(HOUR,1);
			adjustedDaylight=true;
		}
	}

	/**
	 * Returns Minutes.
	 */
	public int getMinute() {
		return get(MINUTE);
	}

	/**
	 * Returns seconds.
	 */
	public int getSecond() {
		return get(SECOND);
	}

	/**
	 * Adds the given number of days to the julian day and to the
	 * day of month field.
	 */
	public void add(long i) {
		jd += i;
		// The calendar fields take the day count as an int.
		add(DAY_OF_MONTH, (int) i);
	}

	protected void computeFields() {
		super.computeFields();
		// jd follows every field recomputation.
		jd = cal2jd(fields[YEAR],fields[MONTH]+1,fields[DAY_OF_MONTH]);
	}

	public long difference(long l) {
		// Positive when this day is later than the given day number.
		return (jd - l);
	}

	/**
	 * Returns the number of days between the two JulianDay objects.
	 */
	public long difference(JulianDay j) {
		return (jd - j.getJulianDay());
	}

	/**
	 * Returns the number of days between this date and that of the Calendar
	 * object.
	 */
	public long difference(Calendar c) {
		return jd - new JulianDay(c).getJulianDay();
	}

	/**
	 * Returns true if this JulianDay object is before the passed JD.
	 */
	public boolean before(long l) {
		// Compares whole day numbers only; the time of day is ignored.
		if(jd < l)
			return true;
		else
			return false;
	}

	public static void printDateTime(String s, Calendar c) {
		System.out.print(s + " date: " + c.get(c.YEAR) + " "+ c.get(c.MONTH) + " "
			+ c.get(c.DATE));
		System.out.println(" - time: "+c.get(c.HOUR)
			+" "+c.get(c.MINUTE)+" "+c.get(c.SECOND) + " "+c.getTime().getTime());
	}

	public static long cal2jd(Calendar c) {
		return cal2jd(c.get(c.YEAR), c.get(c.MONTH)+1, c.get(c.DATE));
	}

	/**
	 * m runs from 1 for January to 12, where Calendar's months run from 0.
	 */
	public static long cal2jd(int y, int m, int d) {
		// adjust months starting with March
		if(m < 3) {
			// January and February count as months 13 and 14 of the year before, so a leap day
			// falls at the end of the counted year.
			y -=1;
			m +=12;
		}

		long b;
		double gd = y + m/100.0 + d/10000.0;

		// Gregorian correction from the 1582 calendar change onward; for y = 2000, a = 20 and b =
		// 2 - 20 + 5 = -13.
		if(gd >= 1582.1015) {
			long a = y/100;
			b = 2 - a + a/4;
		}
		else
			b = 0;

		double jd=(long)(365.25*y) + (long)(30.6001*(m+1)) + d + 1720994.5 + b;

		// The cast drops the trailing half day and returns a whole day number.
		return (long)jd;
	}
}
