package elvitro.dates;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A Calendar extension for setting any time unit without recomputing.
 *
 *
 */
public class Time extends Calendar
	implements Comparable<Calendar>, Serializable {

	/** Constructor
	 */
	public Time() {
		// computeFields and computeTime are empty in this class, so set and add only store field
		// values; fields and milliseconds are never brought into line with each other.
		complete();
	}

	/** Constructor (TimeZone zone, Locale aLocale)
	 * @param zone TimeZone
	 * @param aLocale Locale
	 */
	public Time(TimeZone zone, Locale aLocale) {
		super(zone, aLocale);
		complete();
	}

	/**
	 * Create a time object.
	 * @param ms long milliseconds offset set
	 */
	public Time(long ms) {
		super(TimeZone.getDefault(), Locale.getDefault());
		setTime(new Date(ms));
		complete();
	}

	/**
	 * Create a time object.
	 * @param y year from standard calendar
	 * @param m month from standard calendar
	 * @param d day of month from standard
	 */
	public Time(int y, int m, int d){
		super(TimeZone.getDefault(), Locale.getDefault());
		set(y, m, d);
		complete();
	}

	/**
	 * Create a time object.
	 * @param y year from standard calendar
	 * @param m month from standard calendar
	 * @param d day of month from standard
	 * @param h hour of day
	 * @param min minute
	 */
	public Time(int y, int m, int d, int h, int min){
		super(TimeZone.getDefault(), Locale.getDefault());
		set(y, m, d, h, min);
		complete();
	}

	/**
	 * Create a time object with standard calendar values
	 * @param y year from standard calendar
	 * @param m month from standard calendar
	 * @param d day of month from standard
	 * @param h hour of day
	 * @param min minute
	 * @param s seconds
	 */
	public Time(int y, int m, int d, int h, int min, int s){
		super(TimeZone.getDefault(), Locale.getDefault());
		set(y, m, d, h, min, s);
		complete();
	}

	public int getDate() {
		return get(DATE);
	}

	public int getDay() {
		return get(DAY_OF_WEEK);
	}

	public int getHours() {
		// HOUR is the 12-hour field, 0 to 11.
		return get(HOUR);
	}

	public int getMinutes() {
		return get(MINUTE);
	}

	public int getMonth() {
		return get(MONTH);
	}

	public int getSeconds() {
		return get(SECOND);
	}

	public void add(int type, int unit) {

		// Each case adds to the stored value with no carry; minute 58 plus 5 is stored as 63 and
		// the hour is left unchanged. Field types not listed are ignored.
		complete();
		int t;
		switch(type) {

			case DATE :
				t = get(type);
				set(type, t + unit);
				break;

			case HOUR :
				t = get(type);
				set(type, t + unit);
				break;

			case MINUTE :
				t = get(type);
				set(type, t + unit);
				break;

			case SECOND :
				t = get(type);
				set(type, t + unit);
				break;

			case MONTH :
				t = get(type);
				set(type, t + unit);
				break;

			case YEAR :
				t = get(type);
				set(type, t + unit);
				break;

		}
	}

	public boolean before(Object o) {

		if(o instanceof Calendar) {
			// Only Calendar and Date can be compared; any other type throws.
			if(getTimeInMillis() < getTimeInMillis((Calendar)o))
				return true;
			else
				return false;
		}
		if(o instanceof Date) {
			if(super.getTimeInMillis() < ((Date)o).getTime())
				return true;
			else
				return false;
		}

		throw new IllegalArgumentException("Time: " + o + " not supported for 'before'");
	}

	public boolean after(Object o) {

		if(o instanceof Calendar) {
			if(getTimeInMillis() > getTimeInMillis((Calendar)o))
				return true;
			else
				return false;
		}
		if(o instanceof Date) {
			if(getTimeInMillis() > ((Date)o).getTime())
				return true;
			else
				return false;
		}
		throw new IllegalArgumentException("Time: " + o + " not supported for 'after'");
	}

	public int compareTo(Calendar o) {

		// Throws only when none of before, after or equals holds.
		if(before(o))
			return -1;
		if(after(o))
			return 1;
		if(equals(o))
			return 0;
		throw new IllegalArgumentException("Time: " + o + " not supported for 'compareTo'");
	}

	public boolean equals(Object o) {

		if(o instanceof Calendar) {

			if(super.getTimeInMillis() == getTimeInMillis((Calendar)o))
				return true;
			else
				return false;

		}
		if(o instanceof Date) {
			if(super.getTimeInMillis() == ((Date)o).getTime())
				return true;
			else
				return false;
		}
		// Neither a Calendar nor a Date, so the inherited equality applies.
		return super.equals(o);
	}

	private long getTimeInMillis(Calendar c) {

		try {
			// getTimeInMillis is public on Calendar, so any Calendar resolves here. Any failure
			// prints a trace and then throws IllegalArgumentException.
			Method m = c.getClass().getMethod("getTimeInMillis");
			return ((Long)m.invoke(c)).longValue();

		}
		catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
		}
		catch (IllegalAccessException iae) {
			iae.printStackTrace();
		}
		catch (InvocationTargetException ite) {
			ite.getTargetException().printStackTrace();
		}
		throw new IllegalArgumentException("Time " + c + " not supported for 'getTimeInMillis'");
	}

	public int getMaximum(int type) {
		// All four bound queries return the actual bounds for the current field values, which a
		// GregorianCalendar on the same date computes.
		return gregorian().getActualMaximum(type);
	}

	public int getLeastMaximum(int type) {
		return gregorian().getActualMaximum(type);
	}

	public int getMinimum(int type) {
		return gregorian().getActualMinimum(type);
	}

	public int getGreatestMinimum(int type) {
		return gregorian().getActualMinimum(type);
	}

	private GregorianCalendar gregorian() {
		GregorianCalendar g = new GregorianCalendar(getTimeZone());
		g.clear();
		g.set(get(YEAR), get(MONTH), get(DATE));
		return g;
	}

	/**
	 * Roll the given field up or down by one unit.
	 * @param up boolean
	 */
	public void roll(int type, boolean up) {
		// Steps one unit with no wraparound at the field's limits.
		if(up)
			set(type, get(type)+1);
		else
			set(type, get(type)-1);
	}

	/**
	 * Read the content of the URLConnection and return it as a Date object.
	 */
	public Object getContent(URLConnection uc) throws IOException {
		Class[] classes = new Class[1];
		classes[0]=Date.class;
		return getContent(uc, classes);
	}

	public Object getContent(URLConnection uc,
					Class[] classes) throws IOException {

		InputStream in = uc.getInputStream();
		long secondsSince1900;
		Date time;
		Calendar c;

		// The first requested class that matches decides the result; null if none match.
		for(int i=0; i < classes.length; i++) {

			if(classes[i] == InputStream.class)
				return in;
			if(classes[i] == Long.class) {
				secondsSince1900 = readSecondsSince1900(in);
				// Raw count on the 1900 epoch, not shifted to 1970.
				return new Long(secondsSince1900);
			}
			if(classes[i] == Date.class) {

				secondsSince1900 = readSecondsSince1900(in);
				time = shiftEpochs(secondsSince1900);
				return time;
			}
			if(classes[i] == Calendar.class) {

				secondsSince1900 = readSecondsSince1900(in);
				time = shiftEpochs(secondsSince1900);
				c = Calendar.getInstance();
				c.setTime(time);
				return c;
			}
			if(classes[i] == String.class) {

				secondsSince1900 = readSecondsSince1900(in);
				time = shiftEpochs(secondsSince1900);
				return time.toString();
			}
		}
		return null;
	}
	/**
	 * Read 4 bytes from the input stream and return long integer value.
	 */
	 private long readSecondsSince1900(InputStream in) throws IOException {

		long secondsSince1900 = 0;

		for(int j = 0; j < 4; j++)
			secondsSince1900 = (secondsSince1900 << 8) | in.read();
		return secondsSince1900;
	}

	/**
	 * Shift from the 1900 epoch to the 1970 epoch before returning the Date.
	 * The seconds are converted to milliseconds.
	 */
	private Date shiftEpochs(long secondsSince1900) {

		// Seconds from 1900-01-01 to 1970-01-01; an input of exactly 2208988800 gives Date(0).
		long differenceBetweenEpochs = 2208988800L;
		long secondsSince1970 = secondsSince1900 - differenceBetweenEpochs;
		long msSince1970 = secondsSince1970 * 1000L;
		return new Date(msSince1970);
	}



	/**
	 * The computeFields method does nothing.
	 */
	protected void computeFields() {
		;
	}

	/**
	 * The computeTime method does nothing.
	 */
	protected void computeTime() {
		;
	}

}
