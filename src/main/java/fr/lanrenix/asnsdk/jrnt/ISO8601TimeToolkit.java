package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateTimeValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601IntervalValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartDurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeOfDayValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;
import fr.lanrenix.asnsdk.japi.vi.IPerSettings;

/**
 * <p>This class provides static methods for the ISO 8601 time types (DATE, TIME-OF-DAY, DATE-TIME,
 * DURATION, the intervals and TIME): conversion of a value from and to its text form, and
 * selection of the PER settings that a value matches.</p>
 *
 * <p>The text form is the X.680 TIME value notation, that is the ISO 8601 extended format, also
 * used as XER content: <code>1985-04-12</code>, <code>1985-W15-5</code>, <code>1985-102</code>,
 * <code>19</code> (century), <code>10:15:30Z</code>, <code>15:27:46+01</code>,
 * <code>10:15:30.5</code>, <code>1985-04-12T10:15:30</code>, <code>P1Y2M3DT4H5M6S</code>,
 * <code>P2W</code>, <code>R/P1Y</code>, <code>R5/1985-04-12/1985-06-25</code>,
 * <code>1985-04-12T10:00/PT2H</code>. A fraction is written with a full stop; a comma is accepted
 * when parsing.</p>
 *
 * <p>The values are only handled through the <code>japi.vi.IISO8601*Value</code> interfaces. No
 * caller passes a context, so each method makes its own where a value method needs one.</p>
 */
public class ISO8601TimeToolkit
{

	/**
	 * The settings returned when a type has no SETTINGS constraint: every field is 0, so they
	 * restrict nothing.
	 */
	protected static final Settings ANY_SETTINGS = new Settings();

	/**
	 * Recurrence rules given to {@link #selectSettings}: any value, a value without recurrence
	 * (Interval), a value with a recurrence (Rec-Interval).
	 */
	private static final int REC_ANY = 0;
	private static final int REC_NONE = 1;
	private static final int REC_REQUIRED = 2;

	/**
	 * The highest number of digits read into a long: 18 digits always fit.
	 */
	private static final int MAX_DIGITS = 18;

	/* ============================== text forms ============================== */

	/**
	 * Returns the text form of a date: <code>19</code>, <code>1985</code>, <code>1985-04</code>,
	 * <code>1985-04-12</code>, <code>1985-102</code>, <code>1985-W15</code> or
	 * <code>1985-W15-5</code>.
	 *
	 * @param value        the date value
	 * @param yearDigits   the number of digits of the year (the century takes two less); 0 for the
	 *                     natural form: 4 digits (2 for a century), a '-' for a negative year and a
	 *                     '+' for a longer one
	 * @param isYearSigned true to write the sign of the year even when positive
	 * @return the text form of the date
	 * @throws InvalidValueException if the date is not set, has a field out of range, or has a
	 *                               year too long for <code>yearDigits</code>
	 */
	public static String dateToString(IISO8601DateValue value, int yearDigits, boolean isYearSigned) throws InvalidValueException
	{
		Context context = new Context();
		StringBuffer text = new StringBuffer();
		appendDate(context, text, value, yearDigits, isYearSigned);
		return text.toString();
	}

	/**
	 * Returns the text form of a time of day: hour, minute and second as present
	 * (<code>10</code>, <code>10:15</code>, <code>10:15:30</code>), the fraction of the last one
	 * (<code>10:15:30.5</code>), then nothing for a local time, <code>Z</code> for UTC, or the
	 * difference from UTC (<code>+01</code>, <code>-05:30</code>).
	 *
	 * @param value the time of day value
	 * @return the text form of the time of day
	 * @throws InvalidValueException if the time of day is not set or has a field out of range
	 */
	public static String timeOfDayToString(IISO8601TimeOfDayValue value) throws InvalidValueException
	{
		Context context = new Context();
		StringBuffer text = new StringBuffer();
		appendTimeOfDay(context, text, value);
		return text.toString();
	}

	/**
	 * Returns the text form of a date-time: the date, <code>T</code>, then the time of day, for
	 * example <code>1985-04-12T10:15:30</code>.
	 *
	 * @param value        the date-time value
	 * @param yearDigits   the number of digits of the year, see {@link #dateToString}
	 * @param isYearSigned true to write the sign of the year even when positive
	 * @return the text form of the date-time
	 * @throws InvalidValueException if the date or the time of day cannot be shown
	 */
	public static String dateTimeToString(IISO8601DateTimeValue value, int yearDigits, boolean isYearSigned) throws InvalidValueException
	{
		Context context = new Context();
		// A null date-time is rejected here because its parts are read next; a null part throws
		// later, in appendDate or appendTimeOfDay.
		if (value == null)
			throw new InvalidValueException(InvalidValueException.INVALID_DATETIME_VALUE);
		StringBuffer text = new StringBuffer();
		appendDate(context, text, value.asnGetDate(context), yearDigits, isYearSigned);
		text.append('T');
		appendTimeOfDay(context, text, value.asnGetTime(context));
		return text.toString();
	}

	/**
	 * Returns the text form of a duration, for example <code>P1Y2M3DT4H5M6S</code>,
	 * <code>PT0.5S</code> or <code>P2W</code>, preceded by <code>R/</code> or <code>Rn/</code>
	 * when the duration carries a recurrence.
	 *
	 * @param value the duration value
	 * @return the text form of the duration
	 * @throws InvalidValueException if the duration is not set, has an unknown accuracy, a
	 *                               negative component or an invalid fraction
	 */
	public static String durationToString(IISO8601DurationValue value) throws InvalidValueException
	{
		Context context = new Context();
		if (value == null)
			throw new InvalidValueException(InvalidValueException.INVALID_DURATION_VALUE);
		StringBuffer text = new StringBuffer();
		// The recurrence goes before the duration, as in R5/P1Y; nothing is written when the value
		// has no recurrence.
		appendRecurrence(context, text, value);
		appendDuration(context, text, value);
		return text.toString();
	}

	/**
	 * Returns the text form of a start-end interval, for example
	 * <code>1985-04-12/1985-06-25</code>, preceded by the recurrence when there is one. Each
	 * point is a date, a time of day or a date-time.
	 *
	 * @param value        the start-end value
	 * @param yearDigits   the number of digits of the year, see {@link #dateToString}
	 * @param isYearSigned true to write the sign of the year even when positive
	 * @return the text form of the interval
	 * @throws InvalidValueException if a part of the interval cannot be shown
	 */
	public static String startEndToString(IISO8601StartEndValue value, int yearDigits, boolean isYearSigned) throws InvalidValueException
	{
		Context context = new Context();
		if (value == null)
			throw new InvalidValueException(InvalidValueException.INVALID_STARTEND_VALUE);
		StringBuffer text = new StringBuffer();
		appendRecurrence(context, text, value);
		// Both points use the same year settings, and each may be a date, a time of day or both.
		appendPoint(context, text, value.asnGetStart(context), yearDigits, isYearSigned);
		text.append('/');
		appendPoint(context, text, value.asnGetEnd(context), yearDigits, isYearSigned);
		return text.toString();
	}

	/**
	 * Returns the text form of a start-duration interval, for example
	 * <code>1985-04-12T10:00/PT2H</code>, preceded by the recurrence when there is one.
	 *
	 * @param value        the start-duration value
	 * @param yearDigits   the number of digits of the year, see {@link #dateToString}
	 * @param isYearSigned true to write the sign of the year even when positive
	 * @return the text form of the interval
	 * @throws InvalidValueException if a part of the interval cannot be shown
	 */
	public static String startDurationToString(IISO8601StartDurationValue value, int yearDigits, boolean isYearSigned) throws InvalidValueException
	{
		Context context = new Context();
		if (value == null)
			throw new InvalidValueException(InvalidValueException.INVALID_STARTDURATION_VALUE);
		StringBuffer text = new StringBuffer();
		appendRecurrence(context, text, value);
		appendPoint(context, text, value.asnGetStartPoint(context), yearDigits, isYearSigned);
		text.append('/');
		// The inner duration is written without a recurrence; only the interval as a whole carries
		// one.
		appendDuration(context, text, value.asnGetDuration(context));
		return text.toString();
	}

	/**
	 * Returns the text form of a duration-end interval, for example
	 * <code>PT2H/1985-04-12T12:00</code>, preceded by the recurrence when there is one.
	 *
	 * @param value        the duration-end value
	 * @param yearDigits   the number of digits of the year, see {@link #dateToString}
	 * @param isYearSigned true to write the sign of the year even when positive
	 * @return the text form of the interval
	 * @throws InvalidValueException if a part of the interval cannot be shown
	 */
	public static String durationEndToString(IISO8601DurationEndValue value, int yearDigits, boolean isYearSigned) throws InvalidValueException
	{
		Context context = new Context();
		if (value == null)
			throw new InvalidValueException(InvalidValueException.INVALID_DURATIONEND_VALUE);
		StringBuffer text = new StringBuffer();
		appendRecurrence(context, text, value);
		appendDuration(context, text, value.asnGetDuration(context));
		text.append('/');
		appendPoint(context, text, value.asnGetEndPoint(context), yearDigits, isYearSigned);
		return text.toString();
	}

	/**
	 * Returns the text form of an interval of any kind (start-end, duration, start-duration or
	 * duration-end, with or without recurrence).
	 *
	 * @param value        the interval value
	 * @param yearDigits   the number of digits of the year, see {@link #dateToString}
	 * @param isYearSigned true to write the sign of the year even when positive
	 * @return the text form of the interval
	 * @throws InvalidValueException if the interval is not set or cannot be shown
	 */
	public static String intervalToString(IISO8601IntervalValue value, int yearDigits, boolean isYearSigned) throws InvalidValueException
	{
		Context context = new Context();
		if (value == null)
			throw new InvalidValueException(InvalidValueException.INVALID_INTERVAL_VALUE);
		// Only the interval kinds START_END to DURATION_END are accepted, which relies on their
		// codes running 4 to 7 in a row.
		byte timeType = value.asnGetTimeType(context);
		IISO8601TimeValue inner = value.asnGetTimeValue(context);
		if (timeType < IISO8601TimeValue.START_END || timeType > IISO8601TimeValue.DURATION_END || inner == null)
			throw new InvalidValueException(InvalidValueException.INVALID_INTERVAL_VALUE);
		// The element's own kind is not read again; timeValueToString casts by timeType and turns
		// a mismatch into INVALID_TIME_VALUE.
		return timeValueToString(inner, timeType, yearDigits, isYearSigned);
	}

	/**
	 * Returns the text form of a TIME value of any kind: date, time of day, date-time or
	 * interval.
	 *
	 * @param value        the time value
	 * @param yearDigits   the number of digits of the year, see {@link #dateToString}
	 * @param isYearSigned true to write the sign of the year even when positive
	 * @return the text form of the value
	 * @throws InvalidValueException if the value is not set or cannot be shown
	 */
	public static String ISO8601TimeToString(IISO8601TimeValue value, int yearDigits, boolean isYearSigned) throws InvalidValueException
	{
		Context context = new Context();
		if (value == null)
			throw new InvalidValueException(InvalidValueException.INVALID_TIME_VALUE);
		byte timeType = value.asnGetTimeType(context);
		IISO8601TimeValue inner = value.asnGetTimeValue(context);
		// Same test as in intervalToString, but starting from DATE, so every kind from 1 to 7 is
		// accepted.
		if (timeType < IISO8601TimeValue.DATE || timeType > IISO8601TimeValue.DURATION_END || inner == null)
			throw new InvalidValueException(InvalidValueException.INVALID_TIME_VALUE);
		return timeValueToString(inner, timeType, yearDigits, isYearSigned);
	}

	/* ============================== parsing ============================== */

	/**
	 * Sets a date value from its text form (see {@link #dateToString}). Two digits alone are a
	 * century, four digits a year; a signed year has at least four digits.
	 *
	 * @param text  the text form
	 * @param value the date value to fill
	 * @throws InvalidValueException if the text is not a valid date, or if the value does not
	 *                               accept this form of date
	 */
	public static void parseStringToDate(String text, IISO8601DateValue value) throws InvalidValueException
	{
		Context context = new Context();
		// checkText runs before any setter, so a null or empty text leaves the value untouched.
		checkText(text, value, InvalidValueException.INVALID_DATE_VALUE);
		parseDate(context, text, value);
	}

	/**
	 * Sets a time of day value from its text form (see {@link #timeOfDayToString}).
	 *
	 * @param text  the text form
	 * @param value the time of day value to fill
	 * @throws InvalidValueException if the text is not a valid time of day, or if the value does
	 *                               not accept this form of time of day
	 */
	public static void parseStringToTimeOfDay(String text, IISO8601TimeOfDayValue value) throws InvalidValueException
	{
		Context context = new Context();
		checkText(text, value, InvalidValueException.INVALID_TIMEOFDAY_VALUE);
		parseTimeOfDay(context, text, value);
	}

	/**
	 * Sets a date-time value from its text form: a date, <code>T</code>, then a time of day.
	 *
	 * @param text  the text form
	 * @param value the date-time value to fill
	 * @throws InvalidValueException if the text is not a valid date-time
	 */
	public static void parseStringToDateTime(String text, IISO8601DateTimeValue value) throws InvalidValueException
	{
		Context context = new Context();
		checkText(text, value, InvalidValueException.INVALID_DATETIME_VALUE);
		// The first 'T' splits the text; with no 'T', or a 'T' at index 0, there is no date and
		// the text is rejected.
		int separator = text.indexOf('T');
		if (separator <= 0)
			throw new InvalidValueException(InvalidValueException.INVALID_DATETIME_VALUE);
		// Keep this order: asnSetNewDateTime before the parts are fetched and filled,
		// asnEndOfDateTime after both.
		value.asnSetNewDateTime(context);
		parseDate(context, text.substring(0, separator), value.asnGetDate(context));
		parseTimeOfDay(context, text.substring(separator + 1), value.asnGetTime(context));
		// Only reached when both parts have parsed; any failure throws first and skips
		// asnEndOfDateTime.
		value.asnEndOfDateTime(context);
	}

	/**
	 * Sets a duration value from its text form (see {@link #durationToString}), which may start
	 * with a recurrence <code>R/</code> or <code>Rn/</code> when the value has one.
	 *
	 * @param text  the text form
	 * @param value the duration value to fill
	 * @throws InvalidValueException if the text is not a valid duration, or if its recurrence
	 *                               does not fit the value
	 */
	public static void parseStringToDuration(String text, IISO8601DurationValue value) throws InvalidValueException
	{
		Context context = new Context();
		checkText(text, value, InvalidValueException.INVALID_DURATION_VALUE);
		// The prefix is checked against the value before parsing, and the recurrence is set only
		// once the duration is filled.
		int begin = checkRecurrencePrefix(context, text, value);
		// parseDuration sees the text without its prefix, e.g. P1Y for R5/P1Y.
		parseDuration(context, text.substring(begin), value);
		setRecurrence(context, text, begin, value);
	}

	/**
	 * Sets a start-end value from its text form (see {@link #startEndToString}).
	 *
	 * @param text  the text form
	 * @param value the start-end value to fill
	 * @throws InvalidValueException if the text is not a valid start-end interval, or if its
	 *                               recurrence does not fit the value
	 */
	public static void parseStringToStartEnd(String text, IISO8601StartEndValue value) throws InvalidValueException
	{
		Context context = new Context();
		checkText(text, value, InvalidValueException.INVALID_STARTEND_VALUE);
		int begin = checkRecurrencePrefix(context, text, value);
		String body = text.substring(begin);
		int slash = body.indexOf('/');
		// intervalType must find a start-end in the body, so P1Y/1985 or a second '/' is rejected
		// before the value is touched.
		if (slash < 0 || intervalType(body) != IISO8601TimeValue.START_END)
			throw new InvalidValueException(InvalidValueException.INVALID_STARTEND_VALUE);
		value.asnSetNewStartEnd(context);
		parsePoint(context, body.substring(0, slash), value.asnGetStart(context));
		parsePoint(context, body.substring(slash + 1), value.asnGetEnd(context));
		setRecurrence(context, text, begin, value);
		value.asnEndOfStartEnd(context);
	}

	/**
	 * Sets a start-duration value from its text form (see {@link #startDurationToString}).
	 *
	 * @param text  the text form
	 * @param value the start-duration value to fill
	 * @throws InvalidValueException if the text is not a valid start-duration interval, or if
	 *                               its recurrence does not fit the value
	 */
	public static void parseStringToStartDuration(String text, IISO8601StartDurationValue value) throws InvalidValueException
	{
		Context context = new Context();
		checkText(text, value, InvalidValueException.INVALID_STARTDURATION_VALUE);
		int begin = checkRecurrencePrefix(context, text, value);
		String body = text.substring(begin);
		int slash = body.indexOf('/');
		if (slash < 0 || intervalType(body) != IISO8601TimeValue.START_DURATION)
			throw new InvalidValueException(InvalidValueException.INVALID_STARTDURATION_VALUE);
		// The flag tells asnSetNewStartDuration whether the text had a recurrence prefix.
		value.asnSetNewStartDuration(context, begin > 0);
		parsePoint(context, body.substring(0, slash), value.asnGetStartPoint(context));
		parseDuration(context, body.substring(slash + 1), value.asnGetDuration(context));
		setRecurrence(context, text, begin, value);
		value.asnEndOfStartDuration(context);
	}

	/**
	 * Sets a duration-end value from its text form (see {@link #durationEndToString}).
	 *
	 * @param text  the text form
	 * @param value the duration-end value to fill
	 * @throws InvalidValueException if the text is not a valid duration-end interval, or if its
	 *                               recurrence does not fit the value
	 */
	public static void parseStringToDurationEnd(String text, IISO8601DurationEndValue value) throws InvalidValueException
	{
		Context context = new Context();
		checkText(text, value, InvalidValueException.INVALID_DURATIONEND_VALUE);
		int begin = checkRecurrencePrefix(context, text, value);
		String body = text.substring(begin);
		int slash = body.indexOf('/');
		if (slash < 0 || intervalType(body) != IISO8601TimeValue.DURATION_END)
			throw new InvalidValueException(InvalidValueException.INVALID_DURATIONEND_VALUE);
		value.asnSetNewDurationEnd(context, begin > 0);
		parseDuration(context, body.substring(0, slash), value.asnGetDuration(context));
		parsePoint(context, body.substring(slash + 1), value.asnGetEndPoint(context));
		setRecurrence(context, text, begin, value);
		value.asnEndOfDurationEnd(context);
	}

	/**
	 * Sets an interval value of any kind from its text form: the kind (start-end, duration,
	 * start-duration or duration-end, with or without recurrence) is read from the text, and the
	 * value is given a new element of that kind.
	 *
	 * @param text  the text form
	 * @param value the interval value to fill
	 * @throws InvalidValueException if the text is not a valid interval, or if the value does not
	 *                               accept this kind of interval
	 */
	public static void parseStringToInterval(String text, IISO8601TimeValue value) throws InvalidValueException
	{
		Context context = new Context();
		checkText(text, value, InvalidValueException.INVALID_INTERVAL_VALUE);
		// The prefix is only measured here, not checked against the value, because the new element
		// is created with the recurrence flag read from the text.
		int begin = recurrencePrefixLength(text);
		byte timeType = intervalType(text.substring(begin));
		// 0 means the text is not an interval: no '/' and no leading 'P', two '/', or a 'P' on
		// both sides of the '/'.
		if (timeType == 0)
			throw new InvalidValueException(InvalidValueException.INVALID_INTERVAL_VALUE);
		parseTimeValue(context, text, value, timeType, begin > 0);
	}

	/**
	 * Sets a TIME value of any kind from its text form: date, time of day, date-time or
	 * interval, as read from the text. Two digits alone are taken as a century, not as an hour.
	 *
	 * @param text  the text form
	 * @param value the time value to fill
	 * @throws InvalidValueException if the text is not a valid time, or if the value does not
	 *                               accept this kind of time
	 */
	public static void parseStringToTime(String text, IISO8601TimeValue value) throws InvalidValueException
	{
		Context context = new Context();
		checkText(text, value, InvalidValueException.INVALID_TIME_VALUE);
		int begin = recurrencePrefixLength(text);
		byte timeType;
		// A recurrence, a '/' or a leading 'P' is tested first, because interval points may
		// contain 'T'; only after that does a 'T' mean a date-time.
		if (begin > 0 || text.indexOf('/') >= 0 || text.charAt(0) == 'P')
			timeType = intervalType(text.substring(begin));
		else if (text.indexOf('T') >= 0)
			timeType = IISO8601TimeValue.DATE_TIME;
		else if (isTimeOfDayText(text))
			timeType = IISO8601TimeValue.TIME_OF_DAY;
		else
			timeType = IISO8601TimeValue.DATE;
		if (timeType == 0)
			throw new InvalidValueException(InvalidValueException.INVALID_TIME_VALUE);
		// The whole text, recurrence prefix included, is passed on; the interval parsers strip the
		// prefix themselves.
		parseTimeValue(context, text, value, timeType, begin > 0);
	}

	/* ============================== trace forms ============================== */

	/**
	 * Returns the text form of a date for a value trace.
	 *
	 * @param value the date value
	 * @return the text form, or "" if the value cannot be shown
	 */
	public static String dateToTraceString(IISO8601DateValue value)
	{
		// Any Exception is caught, not only InvalidValueException, so a failing getter or a wrong
		// cast also gives an empty trace.
		try
		{
			// yearDigits 0 gives the natural form: -44 prints as -0044 and 12345 as +12345.
			return dateToString(value, 0, false);
		} catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Returns the text form of a time of day for a value trace.
	 *
	 * @param value the time of day value
	 * @return the text form, or "" if the value cannot be shown
	 */
	public static String timeOfDayToTraceString(IISO8601TimeOfDayValue value)
	{
		try
		{
			return timeOfDayToString(value);
		} catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Returns the text form of a date-time for a value trace.
	 *
	 * @param value the date-time value
	 * @return the text form, or "" if the value cannot be shown
	 */
	public static String dateTimeToTraceString(IISO8601DateTimeValue value)
	{
		try
		{
			return dateTimeToString(value, 0, false);
		} catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Returns the text form of a duration for a value trace.
	 *
	 * @param value the duration value
	 * @return the text form, or "" if the value cannot be shown
	 */
	public static String durationToTraceString(IISO8601DurationValue value)
	{
		try
		{
			return durationToString(value);
		} catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Returns the text form of a start-end interval for a value trace.
	 *
	 * @param value the start-end value
	 * @return the text form, or "" if the value cannot be shown
	 */
	public static String startEndToTraceString(IISO8601StartEndValue value)
	{
		try
		{
			return startEndToString(value, 0, false);
		} catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Returns the text form of a start-duration interval for a value trace.
	 *
	 * @param value the start-duration value
	 * @return the text form, or "" if the value cannot be shown
	 */
	public static String startDurationToTraceString(IISO8601StartDurationValue value)
	{
		try
		{
			return startDurationToString(value, 0, false);
		} catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Returns the text form of a duration-end interval for a value trace.
	 *
	 * @param value the duration-end value
	 * @return the text form, or "" if the value cannot be shown
	 */
	public static String durationEndToTraceString(IISO8601DurationEndValue value)
	{
		try
		{
			return durationEndToString(value, 0, false);
		} catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Returns the text form of an interval of any kind for a value trace.
	 *
	 * @param value the interval value
	 * @return the text form, or "" if the value cannot be shown
	 */
	public static String intervalToTraceString(IISO8601IntervalValue value)
	{
		try
		{
			return intervalToString(value, 0, false);
		} catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Returns the text form of a TIME value of any kind for a value trace.
	 *
	 * @param value the time value
	 * @return the text form, or "" if the value cannot be shown
	 */
	public static String iso8601TimeToTraceString(IISO8601TimeValue value)
	{
		try
		{
			return ISO8601TimeToString(value, 0, false);
		} catch (Exception e)
		{
			return "";
		}
	}

	/* ============================== SETTINGS ============================== */

	/**
	 * Returns the first settings of the constraint that a date matches. A settings field at 0
	 * matches anything. Without settings, returns settings that restrict nothing.
	 *
	 * @param constraint the SETTINGS constraint of the type, possibly null
	 * @param value      the date value
	 * @param isCheck    true to check the value ranges that the settings imply (year range,
	 *                   number of recurrence digits, midnight), as a constraint check does;
	 *                   false to check only what the encodings depend on
	 * @return the matched settings, or null if the value matches none
	 */
	public static Settings getSettingsDate(PerEffectiveSettingsConstraint constraint, IISO8601DateValue value, boolean isCheck)
	{
		// A date is never an interval, so the recurrence rule plays no part here.
		return selectSettings(constraint, value, IISO8601TimeValue.DATE, REC_ANY, isCheck);
	}

	/**
	 * Returns the first settings of the constraint that a time of day matches.
	 *
	 * @param constraint the SETTINGS constraint of the type, possibly null
	 * @param value      the time of day value
	 * @param isCheck    true for a constraint check, see {@link #getSettingsDate}
	 * @return the matched settings, or null if the value matches none
	 */
	public static Settings getSettingsTimeOfDay(PerEffectiveSettingsConstraint constraint, IISO8601TimeOfDayValue value, boolean isCheck)
	{
		return selectSettings(constraint, value, IISO8601TimeValue.TIME_OF_DAY, REC_ANY, isCheck);
	}

	/**
	 * Returns the first settings of the constraint that a date-time matches.
	 *
	 * @param constraint the SETTINGS constraint of the type, possibly null
	 * @param value      the date-time value
	 * @param isCheck    true for a constraint check, see {@link #getSettingsDate}
	 * @return the matched settings, or null if the value matches none
	 */
	public static Settings getSettingsDateTime(PerEffectiveSettingsConstraint constraint, IISO8601DateTimeValue value, boolean isCheck)
	{
		return selectSettings(constraint, value, IISO8601TimeValue.DATE_TIME, REC_ANY, isCheck);
	}

	/**
	 * Returns the first settings of the constraint that a duration matches.
	 *
	 * @param constraint the SETTINGS constraint of the type, possibly null
	 * @param value      the duration value
	 * @param isCheck    true for a constraint check, see {@link #getSettingsDate}
	 * @return the matched settings, or null if the value matches none
	 */
	public static Settings getSettingsDuration(PerEffectiveSettingsConstraint constraint, IISO8601DurationValue value, boolean isCheck)
	{
		return selectSettings(constraint, value, IISO8601TimeValue.DURATION, REC_ANY, isCheck);
	}

	/**
	 * Returns the first settings of the constraint that a start-end interval matches.
	 *
	 * @param constraint the SETTINGS constraint of the type, possibly null
	 * @param value      the start-end value
	 * @param isCheck    true for a constraint check, see {@link #getSettingsDate}
	 * @return the matched settings, or null if the value matches none
	 */
	public static Settings getSettingsStartEnd(PerEffectiveSettingsConstraint constraint, IISO8601StartEndValue value, boolean isCheck)
	{
		return selectSettings(constraint, value, IISO8601TimeValue.START_END, REC_ANY, isCheck);
	}

	/**
	 * Returns the first settings of the constraint that a start-duration interval matches.
	 *
	 * @param constraint the SETTINGS constraint of the type, possibly null
	 * @param value      the start-duration value
	 * @param isCheck    true for a constraint check, see {@link #getSettingsDate}
	 * @return the matched settings, or null if the value matches none
	 */
	public static Settings getSettingsStartDuration(PerEffectiveSettingsConstraint constraint, IISO8601StartDurationValue value, boolean isCheck)
	{
		return selectSettings(constraint, value, IISO8601TimeValue.START_DURATION, REC_ANY, isCheck);
	}

	/**
	 * Returns the first settings of the constraint that a duration-end interval matches.
	 *
	 * @param constraint the SETTINGS constraint of the type, possibly null
	 * @param value      the duration-end value
	 * @param isCheck    true for a constraint check, see {@link #getSettingsDate}
	 * @return the matched settings, or null if the value matches none
	 */
	public static Settings getSettingsDurationEnd(PerEffectiveSettingsConstraint constraint, IISO8601DurationEndValue value, boolean isCheck)
	{
		return selectSettings(constraint, value, IISO8601TimeValue.DURATION_END, REC_ANY, isCheck);
	}

	/**
	 * Returns the first settings of the constraint that an interval without recurrence matches.
	 * An interval with a recurrence matches none.
	 *
	 * @param constraint the SETTINGS constraint of the type, possibly null
	 * @param value      the interval value
	 * @param isCheck    true for a constraint check, see {@link #getSettingsDate}
	 * @return the matched settings, or null if the value matches none
	 */
	public static Settings getSettingsInterval(PerEffectiveSettingsConstraint constraint, IISO8601IntervalValue value, boolean isCheck)
	{
		// selectTimeSettings gives null for a kind that is not an interval, but only when the
		// constraint has settings.
		return selectTimeSettings(constraint, value, REC_NONE, isCheck);
	}

	/**
	 * Returns the first settings of the constraint that a recurring interval matches. An interval
	 * without recurrence matches none.
	 *
	 * @param constraint the SETTINGS constraint of the type, possibly null
	 * @param value      the interval value
	 * @param isCheck    true for a constraint check, see {@link #getSettingsDate}
	 * @return the matched settings, or null if the value matches none
	 */
	public static Settings getSettingsRecInterval(PerEffectiveSettingsConstraint constraint, IISO8601IntervalValue value, boolean isCheck)
	{
		return selectTimeSettings(constraint, value, REC_REQUIRED, isCheck);
	}

	/**
	 * Returns the first settings of the constraint that a TIME value of any kind matches.
	 *
	 * @param constraint the SETTINGS constraint of the type, possibly null
	 * @param value      the time value
	 * @param isCheck    true for a constraint check, see {@link #getSettingsDate}
	 * @return the matched settings, or null if the value matches none
	 */
	public static Settings getSettingsISO8601Time(PerEffectiveSettingsConstraint constraint, IISO8601TimeValue value, boolean isCheck)
	{
		// A TIME value may be of any kind, with or without a recurrence.
		return selectTimeSettings(constraint, value, REC_ANY, isCheck);
	}

	/* ============================== PER ============================== */

	/**
	 * Returns the PER date alternative of a date (X.691): 1 C-Basic, 2 C-L, 3 Y-Basic, 4 Y-L, 5
	 * YM-Basic, 6 YM-L, 7 YMD-Basic, 8 YMD-L, 9 YD-Basic, 10 YD-L, 11 YW-Basic, 12 YW-L, 13
	 * YWD-Basic, 14 YWD-L. The L alternatives are used for a Negative or Ln year setting; when
	 * the settings leave the year free, for a century outside 0..99 or a year outside 0..9999.
	 *
	 * @param settings the settings matched by the value, possibly null
	 * @param value    the date value
	 * @return the date alternative, or 0 if the date is not set
	 */
	public static byte getDateCoding(Settings settings, IISO8601DateValue value)
	{
		if (value == null)
			return 0;
		Context context = new Context();
		byte dateType = value.asnGetDateType(context);
		byte coding;
		switch (dateType)
		{
			case IISO8601DateValue.C:
				coding = 1;
				break;
			case IISO8601DateValue.Y:
				coding = 3;
				break;
			case IISO8601DateValue.YM:
				coding = 5;
				break;
			case IISO8601DateValue.YMD:
				coding = 7;
				break;
			case IISO8601DateValue.YD:
				coding = 9;
				break;
			case IISO8601DateValue.YW:
				coding = 11;
				break;
			case IISO8601DateValue.YWD:
				coding = 13;
				break;
			// Any other date type gives 0, as an unset date does.
			default:
				return 0;
		}
		boolean isLarge;
		// A Year setting decides on its own and the year value is not read; ANY_SETTINGS has year
		// 0, so it falls back to the value.
		if (settings != null && settings.year != 0)
			isLarge = settings.year == IPerSettings.NEGATIVE_VALUE || settings.year == IPerSettings.L_YEAR_VALUE;
		else
		{
			try
			{
				// A century is large outside 0..99 and a year outside 0..9999; e.g. a Y date with
				// year 12345 or -1 gives 4.
				if (dateType == IISO8601DateValue.C)
				{
					long century = value.asnGetCentury(context);
					isLarge = century < 0 || century > 99;
				} else
				{
					long year = value.asnGetYear(context);
					isLarge = year < 0 || year > 9999;
				}
			} catch (InvalidValueException e)
			{
				// the encoding of the date reports the missing field
				isLarge = false;
			}
		}
		// Each form has a Basic code, and the next code up is its L alternative.
		return isLarge ? (byte) (coding + 1) : coding;
	}

	/**
	 * Returns the PER time alternative of a time of day (X.691): 15 HL, 16 HZ, 17 HLD, 18 HML,
	 * 19 HMZ, 20 HMLD, 21 HMSL, 22 HMSZ, 23 HMSLD, then the same nine with a fraction, 24 HFL to
	 * 32 HMSFLD. The alternative follows the form of the value, which the matched settings have
	 * already accepted.
	 *
	 * @param settings the settings matched by the value, possibly null
	 * @param value    the time of day value
	 * @return the time alternative, or 0 if the time of day is not set
	 */
	public static byte getTimeOfDayCoding(Settings settings, IISO8601TimeOfDayValue value)
	{
		if (value == null)
			return 0;
		// A type that is none of the 18 forms gives 0, as a null value does.
		byte timeType = value.asnGetTimeOfDayType(new Context());
		if (!isTimeOfDayType(timeType))
			return 0;
		int group;
		// The low four bits of the type hold the fields and the zone bits are taken with
		// localOrUtc, as isTimeOfDayType also shows.
		switch (timeType & 0x0F)
		{
			case IISO8601TimeOfDayValue.H:
				group = 0;
				break;
			case IISO8601TimeOfDayValue.HM:
				group = 1;
				break;
			case IISO8601TimeOfDayValue.HMS:
				group = 2;
				break;
			case IISO8601TimeOfDayValue.HFn:
				group = 3;
				break;
			case IISO8601TimeOfDayValue.HMFn:
				group = 4;
				break;
			default: // HMSFn
				group = 5;
				break;
		}
		int zone;
		switch (timeType & IISO8601TimeOfDayValue.localOrUtc)
		{
			case IISO8601TimeOfDayValue.L:
				zone = 0;
				break;
			case IISO8601TimeOfDayValue.Z:
				zone = 1;
				break;
			default: // LD
				zone = 2;
				break;
		}
		// Three zones per field group; e.g. HMS with Z gives 15 + 2 * 3 + 1 = 22, which is HMSZ.
		return (byte) (15 + group * 3 + zone);
	}

	/**
	 * Returns the number of year digits that settings give to the text form: 4 for a Basic,
	 * Proleptic or Negative year, n for Ln, 0 (natural form) when the year is free.
	 *
	 * @param settings the settings
	 * @return the number of year digits, 0 for the natural form
	 */
	public static int getYearDigits(Settings settings)
	{
		if (settings == null)
			return 0;
		// Any other Year setting, 0 included, gives the natural form.
		switch (settings.year)
		{
			case IPerSettings.BASIC_VALUE:
			case IPerSettings.PROLEPTIC_VALUE:
			case IPerSettings.NEGATIVE_VALUE:
				return 4;
			case IPerSettings.L_YEAR_VALUE:
				// An Ln setting without a positive length falls back to the natural form.
				return settings.lvalue > 0 ? settings.lvalue : 0;
			default:
				return 0;
		}
	}

	/**
	 * Tells whether settings make the text form write the sign of the year: true for a Negative
	 * or Ln year.
	 *
	 * @param settings the settings
	 * @return true if the year is written with its sign
	 */
	public static boolean isYearSigned(Settings settings)
	{
		// Basic and Proleptic years are written without a sign.
		return settings != null && (settings.year == IPerSettings.NEGATIVE_VALUE || settings.year == IPerSettings.L_YEAR_VALUE);
	}

	/* ============================== text output helpers ============================== */

	/**
	 * Returns the text form of a time value whose kind (1..7) is known.
	 */
	private static String timeValueToString(IISO8601TimeValue value, byte timeType, int yearDigits, boolean isYearSigned) throws InvalidValueException
	{
		try
		{
			switch (timeType)
			{
				case IISO8601TimeValue.DATE:
					return dateToString((IISO8601DateValue) value, yearDigits, isYearSigned);
				case IISO8601TimeValue.TIME_OF_DAY:
					return timeOfDayToString((IISO8601TimeOfDayValue) value);
				case IISO8601TimeValue.DATE_TIME:
					return dateTimeToString((IISO8601DateTimeValue) value, yearDigits, isYearSigned);
				case IISO8601TimeValue.START_END:
					return startEndToString((IISO8601StartEndValue) value, yearDigits, isYearSigned);
				case IISO8601TimeValue.DURATION:
					return durationToString((IISO8601DurationValue) value);
				case IISO8601TimeValue.START_DURATION:
					return startDurationToString((IISO8601StartDurationValue) value, yearDigits, isYearSigned);
				case IISO8601TimeValue.DURATION_END:
					return durationEndToString((IISO8601DurationEndValue) value, yearDigits, isYearSigned);
				default:
					break;
			}
		} catch (ClassCastException e)
		{
			// the element does not have the kind it reports
		}
		// Reached for an unknown kind and for an element that is not of the interface its kind
		// names.
		throw new InvalidValueException(InvalidValueException.INVALID_TIME_VALUE);
	}

	/**
	 * Appends the text form of a date.
	 */
	private static void appendDate(Context context, StringBuffer text, IISO8601DateValue date, int yearDigits, boolean isYearSigned) throws InvalidValueException
	{
		if (date == null)
			throw new InvalidValueException(InvalidValueException.INVALID_DATE_VALUE);
		byte dateType = date.asnGetDateType(context);
		switch (dateType)
		{
			// With yearDigits 1 or 2 no digit is left for the century, which then takes its
			// natural two; yearDigits 6 gives a 4-digit century.
			case IISO8601DateValue.C:
				// the century takes two digits less than the year
				appendYear(text, date.asnGetCentury(context), yearDigits > 2 ? yearDigits - 2 : 0, isYearSigned, 2,
						InvalidValueException.INVALID_CENTURY_VALUE);
				return;
			case IISO8601DateValue.Y:
			case IISO8601DateValue.YM:
			case IISO8601DateValue.YMD:
			case IISO8601DateValue.YD:
			case IISO8601DateValue.YW:
			case IISO8601DateValue.YWD:
				// Every year form writes its year first; the second switch adds the rest, so its
				// default can only be Y.
				appendYear(text, date.asnGetYear(context), yearDigits, isYearSigned, 4, InvalidValueException.INVALID_YEAR_VALUE);
				break;
			default:
				throw new InvalidValueException(InvalidValueException.INVALID_DATE_VALUE);
		}
		switch (dateType)
		{
			case IISO8601DateValue.YM:
				text.append('-');
				appendField(text, date.asnGetMonth(context), 1, 12, 2, InvalidValueException.INVALID_MONTH_VALUE);
				break;
			case IISO8601DateValue.YMD:
				text.append('-');
				appendField(text, date.asnGetMonth(context), 1, 12, 2, InvalidValueException.INVALID_MONTH_VALUE);
				text.append('-');
				appendField(text, date.asnGetDay(context), 1, 31, 2, InvalidValueException.INVALID_DAY_VALUE);
				break;
			case IISO8601DateValue.YD:
				text.append('-');
				// An ordinal day takes three digits in 1..366, e.g. 1985-102; a week day takes one
				// digit in 1..7.
				appendField(text, date.asnGetDay(context), 1, 366, 3, InvalidValueException.INVALID_DAY_VALUE);
				break;
			case IISO8601DateValue.YW:
				text.append("-W");
				appendField(text, date.asnGetWeek(context), 1, 53, 2, InvalidValueException.INVALID_WEEK_VALUE);
				break;
			case IISO8601DateValue.YWD:
				text.append("-W");
				appendField(text, date.asnGetWeek(context), 1, 53, 2, InvalidValueException.INVALID_WEEK_VALUE);
				text.append('-');
				appendField(text, date.asnGetDay(context), 1, 7, 1, InvalidValueException.INVALID_DAY_VALUE);
				break;
			default: // Y
				break;
		}
	}

	/**
	 * Appends a year (or a century). With <code>digits</code> above 0 the number takes exactly
	 * that many digits; with 0 it takes at least <code>naturalDigits</code>, and a '+' when
	 * longer.
	 */
	private static void appendYear(StringBuffer text, long year, int digits, boolean isSigned, int naturalDigits, String invalidMessage) throws InvalidValueException
	{
		// Long.MIN_VALUE has no positive counterpart, so -year would stay negative; it is rejected
		// before the absolute value is taken.
		if (year == Long.MIN_VALUE)
			throw new InvalidValueException(invalidMessage);
		long abs = year < 0 ? -year : year;
		int count = Long.toString(abs).length();
		if (digits > 0)
		{
			// A fixed width never truncates: year 12345 with 4 digits throws VALUE_EXCEEDS_DIGITS.
			if (count > digits)
				throw new InvalidValueException(InvalidValueException.VALUE_EXCEEDS_DIGITS);
			// With a fixed width, a negative year needs isSigned because the sign is only written
			// then; 4 signed digits give +1985 or -0044.
			if (isSigned)
				text.append(year < 0 ? '-' : '+');
			else if (year < 0)
				throw new InvalidValueException(invalidMessage);
			appendPadded(text, abs, digits);
		} else
		{
			// The natural form writes '-' for a negative value, and '+' when signed or longer than
			// naturalDigits; century 5 gives 05.
			if (year < 0)
				text.append('-');
			else if (isSigned || count > naturalDigits)
				text.append('+');
			appendPadded(text, abs, naturalDigits);
		}
	}

	/**
	 * Appends the text form of a time of day.
	 */
	private static void appendTimeOfDay(Context context, StringBuffer text, IISO8601TimeOfDayValue time) throws InvalidValueException
	{
		if (time == null)
			throw new InvalidValueException(InvalidValueException.INVALID_TIMEOFDAY_VALUE);
		byte timeType = time.asnGetTimeOfDayType(context);
		if (!isTimeOfDayType(timeType))
			throw new InvalidValueException(InvalidValueException.INVALID_TIMEOFDAY_VALUE);
		// 24 is accepted as an hour, the form that Midnight=End uses for midnight.
		appendField(text, time.asnGetHour(context), 0, 24, 2, InvalidValueException.INVALID_HOUR_VALUE);
		// Bit 0x02 of the type marks a minute field and bit 0x04 a second field.
		if ((timeType & 0x02) != 0)
		{
			text.append(':');
			appendField(text, time.asnGetMinute(context), 0, 59, 2, InvalidValueException.INVALID_MINUTE_VALUE);
		}
		if ((timeType & 0x04) != 0)
		{
			text.append(':');
			// 60 is accepted for a leap second.
			appendField(text, time.asnGetSecond(context), 0, 60, 2, InvalidValueException.INVALID_SECOND_VALUE);
		}
		// The fraction follows the last field written, e.g. 10:15.5 for HMFn.
		if ((timeType & IISO8601TimeOfDayValue.Fn) != 0)
			appendFraction(text, time.asnGetTimeOfDayFraction(context), time.asnGetTimeOfDayFractionDigits(context));
		switch (timeType & IISO8601TimeOfDayValue.localOrUtc)
		{
			case IISO8601TimeOfDayValue.Z:
				text.append('Z');
				break;
			case IISO8601TimeOfDayValue.LD:
				text.append(time.asnIsDiffNegative(context) ? '-' : '+');
				// The difference minute is written only when it is not zero, so +01:00 prints as
				// +01.
				appendField(text, time.asnGetDiffHour(context), 0, 15, 2, InvalidValueException.INVALID_TIME_DIFFERENCE);
				int diffMinute = time.asnGetDiffMinute(context);
				if (diffMinute != 0)
				{
					text.append(':');
					appendField(text, diffMinute, 0, 59, 2, InvalidValueException.INVALID_TIME_DIFFERENCE);
				}
				break;
			default: // L
				break;
		}
	}

	/**
	 * Appends a point of an interval: a date, a time of day, or both separated by 'T'.
	 */
	private static void appendPoint(Context context, StringBuffer text, IISO8601DateTimeValue point, int yearDigits, boolean isYearSigned) throws InvalidValueException
	{
		// Points only occur in intervals, so a null point throws INVALID_INTERVAL_VALUE.
		if (point == null)
			throw new InvalidValueException(InvalidValueException.INVALID_INTERVAL_VALUE);
		IISO8601DateValue date = point.asnGetDate(context);
		IISO8601TimeOfDayValue time = point.asnGetTime(context);
		// A part counts only when it is not null and its type is not 0, so an empty date with a
		// time writes the time alone.
		boolean hasDate = date != null && date.asnGetDateType(context) != 0;
		boolean hasTime = time != null && time.asnGetTimeOfDayType(context) != 0;
		if (!hasDate && !hasTime)
			throw new InvalidValueException(InvalidValueException.INVALID_INTERVAL_VALUE);
		if (hasDate)
			appendDate(context, text, date, yearDigits, isYearSigned);
		if (hasDate && hasTime)
			text.append('T');
		if (hasTime)
			appendTimeOfDay(context, text, time);
	}

	/**
	 * Appends the recurrence of an interval, <code>R/</code> or <code>Rn/</code>, if it has one.
	 */
	private static void appendRecurrence(Context context, StringBuffer text, IISO8601IntervalValue interval) throws InvalidValueException
	{
		if (!interval.asnHasRecurrence(context))
			return;
		long recurrence = interval.asnGetRecurrence(context);
		// UNLIMITED_REC is tested before the sign; 5 gives R5/ and 0 gives R0/, and any other
		// negative count throws.
		if (recurrence == IISO8601IntervalValue.UNLIMITED_REC)
			text.append("R/");
		else if (recurrence >= 0)
			text.append('R').append(recurrence).append('/');
		else
			throw new InvalidValueException(InvalidValueException.INVALID_INTERVAL_VALUE);
	}

	/**
	 * Appends a duration, without its recurrence. Every unit from the years down to the accuracy
	 * is written when not zero, and the unit of the accuracy always, with the fraction.
	 */
	private static void appendDuration(Context context, StringBuffer text, IISO8601DurationValue duration) throws InvalidValueException
	{
		if (duration == null)
			throw new InvalidValueException(InvalidValueException.INVALID_DURATION_VALUE);
		// The fraction and its digit count are read once and passed to every unit, but only the
		// accuracy unit writes them.
		int accuracy = duration.asnGetAccuracy(context);
		long fraction = duration.asnGetFraction(context);
		int fractionDigits = duration.asnGetFractionDigits(context);
		text.append('P');
		// Weeks return before the S..Y range check and write only the week count with its
		// fraction, as P2W.
		if (accuracy == IISO8601DurationValue.W)
		{
			appendDurationField(text, duration.asnGetWeeks(context), true, fraction, fractionDigits, 'W');
			return;
		}
		if (accuracy < IISO8601DurationValue.S || accuracy > IISO8601DurationValue.Y)
			throw new InvalidValueException(InvalidValueException.INVALID_DURATION_ACCURACY);
		// the accuracy codes run from seconds (0) up to years (5)
		appendDurationPart(text, duration.asnGetYears(context), IISO8601DurationValue.Y, accuracy, fraction, fractionDigits, 'Y');
		// Lower units are written only when the accuracy reaches them: accuracy MIN with 4 hours
		// and 5 minutes gives PT4H5M, and accuracy D with all zeros gives P0D.
		if (accuracy <= IISO8601DurationValue.MONTH)
			appendDurationPart(text, duration.asnGetMonths(context), IISO8601DurationValue.MONTH, accuracy, fraction, fractionDigits, 'M');
		if (accuracy <= IISO8601DurationValue.D)
			appendDurationPart(text, duration.asnGetDays(context), IISO8601DurationValue.D, accuracy, fraction, fractionDigits, 'D');
		if (accuracy <= IISO8601DurationValue.H)
		{
			// the accuracy unit is always written, so a time accuracy always has the designator
			text.append('T');
			appendDurationPart(text, duration.asnGetHours(context), IISO8601DurationValue.H, accuracy, fraction, fractionDigits, 'H');
			if (accuracy <= IISO8601DurationValue.MIN)
				appendDurationPart(text, duration.asnGetMinutes(context), IISO8601DurationValue.MIN, accuracy, fraction, fractionDigits, 'M');
			if (accuracy == IISO8601DurationValue.S)
				appendDurationPart(text, duration.asnGetSeconds(context), IISO8601DurationValue.S, accuracy, fraction, fractionDigits, 'S');
		}
	}

	/**
	 * Appends one unit of a duration if it is the accuracy unit or is not zero.
	 */
	private static void appendDurationPart(StringBuffer text, long number, int unit, int accuracy, long fraction, int fractionDigits, char designator)
			throws InvalidValueException
	{
		// Only the accuracy unit carries the fraction; a zero unit above it is skipped.
		if (unit == accuracy)
			appendDurationField(text, number, true, fraction, fractionDigits, designator);
		else if (number != 0)
			appendDurationField(text, number, false, 0, 0, designator);
	}

	/**
	 * Appends a number, its fraction when it is the last unit, and its designator.
	 */
	private static void appendDurationField(StringBuffer text, long number, boolean isLast, long fraction, int fractionDigits, char designator)
			throws InvalidValueException
	{
		// A negative count throws, whatever its unit.
		if (number < 0)
			throw new InvalidValueException(InvalidValueException.INVALID_DURATION_VALUE);
		text.append(number);
		// No fraction digits and a zero fraction write nothing, so P1Y stays P1Y; a nonzero
		// fraction with no digits throws in appendFraction.
		if (isLast && (fractionDigits > 0 || fraction != 0))
			appendFraction(text, fraction, fractionDigits);
		text.append(designator);
	}

	/**
	 * Appends a decimal fraction: a full stop then the fraction on exactly
	 * <code>fractionDigits</code> digits.
	 */
	private static void appendFraction(StringBuffer text, long fraction, int fractionDigits) throws InvalidValueException
	{
		// fractionDigits keeps the leading zeros: 5 on 3 digits gives .005, and 1234 on 3 digits
		// throws.
		if (fractionDigits <= 0 || fraction < 0 || Long.toString(fraction).length() > fractionDigits)
			throw new InvalidValueException(InvalidValueException.INVALID_TIME_FRACTION);
		text.append('.');
		appendPadded(text, fraction, fractionDigits);
	}

	/**
	 * Appends a field checked against its range, on a fixed number of digits.
	 */
	private static void appendField(StringBuffer text, long number, long min, long max, int digits, String invalidMessage) throws InvalidValueException
	{
		if (number < min || number > max)
			throw new InvalidValueException(invalidMessage);
		appendPadded(text, number, digits);
	}

	/**
	 * Appends a positive number with leading zeros up to the given number of digits.
	 */
	private static void appendPadded(StringBuffer text, long number, int digits)
	{
		// A number longer than digits is written whole, never truncated; callers pass numbers that
		// are not negative.
		String digitText = Long.toString(number);
		for (int i = digitText.length(); i < digits; i++)
			text.append('0');
		text.append(digitText);
	}

	/* ============================== parsing helpers ============================== */

	/**
	 * Rejects a null or empty text, or a null value.
	 */
	private static void checkText(String text, Object value, String invalidMessage) throws InvalidValueException
	{
		if (text == null || text.length() == 0 || value == null)
			throw new InvalidValueException(invalidMessage);
	}

	/**
	 * Gives a time value a new element of the given kind, then fills it from the text.
	 */
	private static void parseTimeValue(Context context, String text, IISO8601TimeValue value, byte timeType, boolean isRecurring) throws InvalidValueException
	{
		IISO8601TimeValue element;
		try
		{
			// An IllegalArgumentException from asnSetNewTimeValue becomes an InvalidValueException
			// with the same message.
			element = value.asnSetNewTimeValue(context, timeType, isRecurring);
		} catch (IllegalArgumentException e)
		{
			throw new InvalidValueException(e.getMessage());
		}
		switch (timeType)
		{
			case IISO8601TimeValue.DATE:
				// The instanceof guards turn an element of an unexpected interface into
				// INVALID_TIME_VALUE instead of a ClassCastException.
				if (element instanceof IISO8601DateValue)
				{
					parseDate(context, text, (IISO8601DateValue) element);
					return;
				}
				break;
			case IISO8601TimeValue.TIME_OF_DAY:
				if (element instanceof IISO8601TimeOfDayValue)
				{
					parseTimeOfDay(context, text, (IISO8601TimeOfDayValue) element);
					return;
				}
				break;
			case IISO8601TimeValue.DATE_TIME:
				if (element instanceof IISO8601DateTimeValue)
				{
					// The public parsers get the whole text, prefix included, make their own
					// Context and check the text again.
					parseStringToDateTime(text, (IISO8601DateTimeValue) element);
					return;
				}
				break;
			case IISO8601TimeValue.START_END:
				if (element instanceof IISO8601StartEndValue)
				{
					parseStringToStartEnd(text, (IISO8601StartEndValue) element);
					return;
				}
				break;
			case IISO8601TimeValue.DURATION:
				if (element instanceof IISO8601DurationValue)
				{
					parseStringToDuration(text, (IISO8601DurationValue) element);
					return;
				}
				break;
			case IISO8601TimeValue.START_DURATION:
				if (element instanceof IISO8601StartDurationValue)
				{
					parseStringToStartDuration(text, (IISO8601StartDurationValue) element);
					return;
				}
				break;
			case IISO8601TimeValue.DURATION_END:
				if (element instanceof IISO8601DurationEndValue)
				{
					parseStringToDurationEnd(text, (IISO8601DurationEndValue) element);
					return;
				}
				break;
			default:
				break;
		}
		throw new InvalidValueException(InvalidValueException.INVALID_TIME_VALUE);
	}

	/**
	 * Returns the kind of interval that a text (without recurrence) holds: START_END, DURATION,
	 * START_DURATION or DURATION_END, 0 when it is none of them.
	 */
	private static byte intervalType(String body)
	{
		int slash = body.indexOf('/');
		// Without a '/', only a text starting with 'P' is an interval, e.g. P1Y; 1985 gives 0.
		if (slash < 0)
			return body.startsWith("P") ? IISO8601TimeValue.DURATION : 0;
		if (body.indexOf('/', slash + 1) >= 0)
			return 0;
		boolean isFirstDuration = body.startsWith("P");
		boolean isSecondDuration = body.startsWith("P", slash + 1);
		// PT2H/1985-04-12T12:00 gives DURATION_END and 1985-04-12T10:00/PT2H gives START_DURATION;
		// a 'P' on both sides gives 0.
		if (isFirstDuration)
			return isSecondDuration ? 0 : IISO8601TimeValue.DURATION_END;
		return isSecondDuration ? IISO8601TimeValue.START_DURATION : IISO8601TimeValue.START_END;
	}

	/**
	 * Returns the length of the recurrence prefix (<code>R/</code> or <code>Rn/</code>) of a
	 * text, 0 when it has none.
	 */
	private static int recurrencePrefixLength(String text) throws InvalidValueException
	{
		// Every text starting with 'R' is taken as a recurrence, so a bad prefix throws instead of
		// giving 0.
		if (!text.startsWith("R"))
			return 0;
		int slash = text.indexOf('/');
		// At most 18 digits, so Long.parseLong in setRecurrence cannot overflow; an 'R' with no
		// digits is allowed.
		if (slash < 0 || slash - 1 > MAX_DIGITS)
			throw new InvalidValueException(InvalidValueException.INVALID_INTERVAL_VALUE);
		for (int i = 1; i < slash; i++)
			if (!isDigit(text.charAt(i)))
				throw new InvalidValueException(InvalidValueException.INVALID_INTERVAL_VALUE);
		// R/ gives 2, R5/ gives 3 and R12/ gives 4.
		return slash + 1;
	}

	/**
	 * Returns the length of the recurrence prefix of a text, after checking that it is present
	 * exactly when the interval value has a recurrence.
	 */
	private static int checkRecurrencePrefix(Context context, String text, IISO8601IntervalValue value) throws InvalidValueException
	{
		int begin = recurrencePrefixLength(text);
		boolean hasRecurrence = value.asnHasRecurrence(context);
		// The prefix must be present exactly when the value has a recurrence, and each mismatch
		// has its own message.
		if (begin > 0 && !hasRecurrence)
			throw new InvalidValueException(InvalidValueException.UNEXPECTED_INTERVAL_RECURRENCE);
		if (begin == 0 && hasRecurrence)
			throw new InvalidValueException(InvalidValueException.MISSING_INTERVAL_RECURRENCE);
		return begin;
	}

	/**
	 * Sets the recurrence read from the prefix of a text (unlimited for <code>R/</code>) once the
	 * interval is filled.
	 */
	private static void setRecurrence(Context context, String text, int begin, IISO8601IntervalValue value) throws InvalidValueException
	{
		if (begin == 0)
			return;
		// Length 2 can only be R/; otherwise the digits lie between 'R' and '/', e.g. R12/ gives
		// substring(1, 3), which is 12.
		if (begin == 2)
			value.asnSetRecurrence(context, IISO8601IntervalValue.UNLIMITED_REC);
		else
			value.asnSetRecurrence(context, Long.parseLong(text.substring(1, begin - 1)));
	}

	/**
	 * Tells whether a text without 'T', '/' or recurrence is a time of day: two digits followed
	 * by ':', a fraction or a time zone. Two digits alone are a century.
	 */
	private static boolean isTimeOfDayText(String text)
	{
		// A year has four digits, so a separator as the third character marks a time of day; 19
		// and 10 on their own stay centuries.
		if (text.length() < 3 || !isDigit(text.charAt(0)) || !isDigit(text.charAt(1)))
			return false;
		char c = text.charAt(2);
		return c == ':' || c == '.' || c == ',' || c == 'Z' || c == '+' || c == '-';
	}

	/**
	 * Fills a point of an interval (a fresh date-time) from a date, a time of day, or both
	 * separated by 'T'.
	 */
	private static void parsePoint(Context context, String text, IISO8601DateTimeValue point) throws InvalidValueException
	{
		if (point == null || text.length() == 0)
			throw new InvalidValueException(InvalidValueException.INVALID_INTERVAL_VALUE);
		// The first 'T' splits a date-time point; without one, isTimeOfDayText chooses between a
		// time of day and a date.
		int separator = text.indexOf('T');
		if (separator >= 0)
		{
			parseDate(context, text.substring(0, separator), point.asnGetDate(context));
			parseTimeOfDay(context, text.substring(separator + 1), point.asnGetTime(context));
		} else if (isTimeOfDayText(text))
			parseTimeOfDay(context, text, point.asnGetTime(context));
		else
			parseDate(context, text, point.asnGetDate(context));
	}

	/**
	 * Fills a date from its text form, then checks that the value took the form.
	 */
	private static void parseDate(Context context, String text, IISO8601DateValue date) throws InvalidValueException
	{
		String invalid = InvalidValueException.INVALID_DATE_VALUE;
		if (date == null)
			throw new InvalidValueException(invalid);
		int length = text.length();
		int i = 0;
		boolean isSigned = false;
		boolean isNegative = false;
		// A leading sign marks the year as signed and lets it have more than four digits.
		if (length > 0 && (text.charAt(0) == '+' || text.charAt(0) == '-'))
		{
			isSigned = true;
			isNegative = text.charAt(0) == '-';
			i = 1;
		}
		int end = digitsEnd(text, i);
		int count = end - i;
		// 18 digits always fit in a long, whose largest value has 19, so Long.parseLong cannot
		// overflow here.
		if (count == 0 || count > MAX_DIGITS)
			throw new InvalidValueException(invalid);
		long number = Long.parseLong(text.substring(i, end));
		if (isNegative)
			number = -number;
		// an unsigned year has 4 digits and an unsigned century 2; a signed year at least 4
		boolean isYear = isSigned ? count >= 4 : count == 4;
		// A signed number of fewer than four digits is a century: -44 is century -44 while -0044
		// is year -44, and an unsigned 123 is rejected.
		boolean isCentury = isSigned ? count < 4 : count == 2;
		byte dateType;
		if (end == length)
		{
			if (isCentury)
			{
				date.asnSetC(context, number);
				dateType = IISO8601DateValue.C;
			} else if (isYear)
			{
				date.asnSetY(context, number);
				dateType = IISO8601DateValue.Y;
			} else
				throw new InvalidValueException(invalid);
		} else
		{
			// Only a year, not a century, may be followed by '-' and more fields.
			if (!isYear || text.charAt(end) != '-')
				throw new InvalidValueException(invalid);
			i = end + 1;
			if (i < length && text.charAt(i) == 'W')
			{
				int week = (int) readField(text, i + 1, 2, 1, 53, invalid);
				// Skips the 'W' and the two week digits; a day must then be '-' and one digit that
				// ends the text.
				i += 3;
				if (i == length)
				{
					date.asnSetYW(context, number, week);
					dateType = IISO8601DateValue.YW;
				} else
				{
					if (text.charAt(i) != '-' || i + 2 != length)
						throw new InvalidValueException(invalid);
					int day = (int) readField(text, i + 1, 1, 1, 7, invalid);
					date.asnSetYWD(context, number, week, day);
					dateType = IISO8601DateValue.YWD;
				}
			} else
			{
				end = digitsEnd(text, i);
				// Three digits that end the text are an ordinal day (1985-102); two digits are a
				// month, which may be followed by '-' and a two-digit day.
				if (end - i == 3 && end == length)
				{
					int day = (int) readField(text, i, 3, 1, 366, invalid);
					date.asnSetYD(context, number, day);
					dateType = IISO8601DateValue.YD;
				} else if (end - i == 2)
				{
					int month = (int) readField(text, i, 2, 1, 12, invalid);
					if (end == length)
					{
						date.asnSetYM(context, number, month);
						dateType = IISO8601DateValue.YM;
					} else
					{
						// The day takes exactly two digits in 1..31 and must end the text.
						if (text.charAt(end) != '-' || end + 3 != length)
							throw new InvalidValueException(invalid);
						int day = (int) readField(text, end + 1, 2, 1, 31, invalid);
						date.asnSetYMD(context, number, month, day);
						dateType = IISO8601DateValue.YMD;
					}
				} else
					throw new InvalidValueException(invalid);
			}
		}
		// some values ignore the setters of the forms they cannot hold
		if (date.asnGetDateType(context) != dateType)
			throw new InvalidValueException(invalid);
	}

	/**
	 * Fills a time of day from its text form, then checks that the value took the form.
	 */
	private static void parseTimeOfDay(Context context, String text, IISO8601TimeOfDayValue time) throws InvalidValueException
	{
		String invalid = InvalidValueException.INVALID_TIMEOFDAY_VALUE;
		if (time == null)
			throw new InvalidValueException(invalid);
		int length = text.length();
		// The hour must be exactly two digits at the start, from 00 to 24.
		int hour = (int) readField(text, 0, 2, 0, 24, InvalidValueException.INVALID_HOUR_VALUE);
		int minute = 0;
		int second = 0;
		long fraction = 0;
		int fractionDigits = 0;
		int fields = IISO8601TimeOfDayValue.H;
		int i = 2;
		// Minutes and seconds are each a ':' and two digits, and a second only follows a minute.
		if (i < length && text.charAt(i) == ':')
		{
			minute = (int) readField(text, i + 1, 2, 0, 59, InvalidValueException.INVALID_MINUTE_VALUE);
			fields = IISO8601TimeOfDayValue.HM;
			i += 3;
			if (i < length && text.charAt(i) == ':')
			{
				second = (int) readField(text, i + 1, 2, 0, 60, InvalidValueException.INVALID_SECOND_VALUE);
				fields = IISO8601TimeOfDayValue.HMS;
				i += 3;
			}
		}
		// A fraction, after '.' or ',', belongs to the last field read; 10:15:30,5 gives fraction
		// 5 on 1 digit.
		if (i < length && (text.charAt(i) == '.' || text.charAt(i) == ','))
		{
			int end = digitsEnd(text, i + 1);
			fractionDigits = end - i - 1;
			// The same 18-digit limit keeps Long.parseLong from overflowing.
			if (fractionDigits == 0 || fractionDigits > MAX_DIGITS)
				throw new InvalidValueException(InvalidValueException.INVALID_TIME_FRACTION);
			// The digit count is kept apart from the number, so .05 gives fraction 5 on 2 digits
			// and .50 gives 50 on 2.
			fraction = Long.parseLong(text.substring(i + 1, end));
			fields |= IISO8601TimeOfDayValue.Fn;
			i = end;
		}
		int zone;
		boolean isDiffNegative = false;
		int diffHour = 0;
		int diffMinute = 0;
		// Nothing after the fields means local time, and a 'Z' must be the last character.
		if (i == length)
			zone = IISO8601TimeOfDayValue.L;
		else if (text.charAt(i) == 'Z' && i + 1 == length)
			zone = IISO8601TimeOfDayValue.Z;
		else if (text.charAt(i) == '+' || text.charAt(i) == '-')
		{
			zone = IISO8601TimeOfDayValue.LD;
			isDiffNegative = text.charAt(i) == '-';
			diffHour = (int) readField(text, i + 1, 2, 0, 15, InvalidValueException.INVALID_TIME_DIFFERENCE);
			i += 3;
			boolean hasColon = i < length && text.charAt(i) == ':';
			if (hasColon)
				i++;
			// A colon requires minutes; without one, minutes are read if anything is left, so
			// +0530 and +05:30 both give 5 h 30 min, and +05: throws.
			if (i < length || hasColon)
			{
				diffMinute = (int) readField(text, i, 2, 0, 59, InvalidValueException.INVALID_TIME_DIFFERENCE);
				i += 2;
			}
			// Trailing characters are rejected, as in +05:301.
			if (i != length)
				throw new InvalidValueException(invalid);
		} else
			throw new InvalidValueException(invalid);
		// The fields sit in the low bits and the zone in the high bits, so their OR names one of
		// the 18 forms; the default case is the last one, HMSFnLD.
		byte timeType = (byte) (fields | zone);
		switch (timeType)
		{
			case IISO8601TimeOfDayValue.HL:
				time.asnSetHL(context, hour);
				break;
			case IISO8601TimeOfDayValue.HML:
				time.asnSetHML(context, hour, minute);
				break;
			case IISO8601TimeOfDayValue.HMSL:
				time.asnSetHMSL(context, hour, minute, second);
				break;
			case IISO8601TimeOfDayValue.HFnL:
				time.asnSetHFnL(context, hour, fraction, fractionDigits);
				break;
			case IISO8601TimeOfDayValue.HMFnL:
				time.asnSetHMFnL(context, hour, minute, fraction, fractionDigits);
				break;
			case IISO8601TimeOfDayValue.HMSFnL:
				time.asnSetHMSFnL(context, hour, minute, second, fraction, fractionDigits);
				break;
			case IISO8601TimeOfDayValue.HZ:
				time.asnSetHZ(context, hour);
				break;
			case IISO8601TimeOfDayValue.HMZ:
				time.asnSetHMZ(context, hour, minute);
				break;
			case IISO8601TimeOfDayValue.HMSZ:
				time.asnSetHMSZ(context, hour, minute, second);
				break;
			case IISO8601TimeOfDayValue.HFnZ:
				time.asnSetHFnZ(context, hour, fraction, fractionDigits);
				break;
			case IISO8601TimeOfDayValue.HMFnZ:
				time.asnSetHMFnZ(context, hour, minute, fraction, fractionDigits);
				break;
			case IISO8601TimeOfDayValue.HMSFnZ:
				time.asnSetHMSFnZ(context, hour, minute, second, fraction, fractionDigits);
				break;
			case IISO8601TimeOfDayValue.HLD:
				time.asnSetHLD(context, hour, isDiffNegative, diffHour, diffMinute);
				break;
			case IISO8601TimeOfDayValue.HMLD:
				time.asnSetHMLD(context, hour, minute, isDiffNegative, diffHour, diffMinute);
				break;
			case IISO8601TimeOfDayValue.HMSLD:
				time.asnSetHMSLD(context, hour, minute, second, isDiffNegative, diffHour, diffMinute);
				break;
			case IISO8601TimeOfDayValue.HFnLD:
				time.asnSetHFnLD(context, hour, fraction, fractionDigits, isDiffNegative, diffHour, diffMinute);
				break;
			case IISO8601TimeOfDayValue.HMFnLD:
				time.asnSetHMFnLD(context, hour, minute, fraction, fractionDigits, isDiffNegative, diffHour, diffMinute);
				break;
			default: // HMSFnLD
				time.asnSetHMSFnLD(context, hour, minute, second, fraction, fractionDigits, isDiffNegative, diffHour, diffMinute);
				break;
		}
		// some values ignore the setters of the forms they cannot hold
		if (time.asnGetTimeOfDayType(context) != timeType)
			throw new InvalidValueException(invalid);
	}

	/**
	 * Fills a duration (without recurrence) from its text form: 'P', the date units Y, M, W, D
	 * in that order, then 'T' and the time units H, M, S; only the last unit may have a fraction,
	 * and weeks stand alone.
	 */
	private static void parseDuration(Context context, String text, IISO8601DurationValue duration) throws InvalidValueException
	{
		String invalid = InvalidValueException.INVALID_DURATION_VALUE;
		int length = text.length();
		// The shortest duration has three characters, e.g. P0D.
		if (duration == null || length < 3 || text.charAt(0) != 'P')
			throw new InvalidValueException(invalid);
		// numbers of the units Y, M, W, D, H, M, S, indexed by rank
		long[] numbers = new long[7];
		// The accuracies share the ranks of numbers, so accuracies[lastRank] is the code of the
		// last unit read.
		int[] accuracies = {IISO8601DurationValue.Y, IISO8601DurationValue.MONTH, IISO8601DurationValue.W, IISO8601DurationValue.D,
				IISO8601DurationValue.H, IISO8601DurationValue.MIN, IISO8601DurationValue.S};
		// lastRank starts at -1, so the first valid unit always passes the order test and rank -1
		// never does.
		int lastRank = -1;
		boolean hasWeeks = false;
		int unitCount = 0;
		int timeUnitCount = 0;
		boolean isTime = false;
		long fraction = 0;
		int fractionDigits = 0;
		int i = 1;
		while (i < length)
		{
			// A 'T' may appear only once, and it turns M from months into minutes.
			if (text.charAt(i) == 'T')
			{
				if (isTime)
					throw new InvalidValueException(invalid);
				isTime = true;
				i++;
				continue;
			}
			int end = digitsEnd(text, i);
			// A number needs 1 to 18 digits and something after it: its designator or a fraction.
			if (end == i || end - i > MAX_DIGITS || end == length)
				throw new InvalidValueException(invalid);
			long number = Long.parseLong(text.substring(i, end));
			boolean hasFraction = false;
			// A fraction needs 1 to 18 digits and must be followed by a designator.
			if (text.charAt(end) == '.' || text.charAt(end) == ',')
			{
				int fractionEnd = digitsEnd(text, end + 1);
				fractionDigits = fractionEnd - end - 1;
				if (fractionDigits == 0 || fractionDigits > MAX_DIGITS || fractionEnd == length)
					throw new InvalidValueException(invalid);
				fraction = Long.parseLong(text.substring(end + 1, fractionEnd));
				hasFraction = true;
				end = fractionEnd;
			}
			int rank;
			// Ranks follow the order Y M W D H M S; an unknown designator, or one in the wrong
			// part, gets -1.
			switch (text.charAt(end))
			{
				case 'Y':
					rank = isTime ? -1 : 0;
					break;
				case 'M':
					rank = isTime ? 5 : 1;
					break;
				case 'W':
					rank = isTime ? -1 : 2;
					break;
				case 'D':
					rank = isTime ? -1 : 3;
					break;
				case 'H':
					rank = isTime ? 4 : -1;
					break;
				case 'S':
					rank = isTime ? 6 : -1;
					break;
				default:
					rank = -1;
					break;
			}
			// Ranks must rise strictly, so each unit appears once and in order; P1D2Y throws.
			if (rank <= lastRank)
				throw new InvalidValueException(invalid);
			lastRank = rank;
			// rank is 0 to 6 here, since -1 failed the test above.
			numbers[rank] = number;
			hasWeeks |= rank == 2;
			unitCount++;
			if (isTime)
				timeUnitCount++;
			i = end + 1;
			// the fraction belongs to the last unit
			if (hasFraction && i != length)
				throw new InvalidValueException(invalid);
		}
		// P1YT throws, because a 'T' needs at least one time unit.
		if (unitCount == 0 || (isTime && timeUnitCount == 0))
			throw new InvalidValueException(invalid);
		if (hasWeeks)
		{
			// weeks cannot be combined with other units
			if (unitCount != 1)
				throw new InvalidValueException(invalid);
			// The week variant takes only the week count and its fraction.
			duration.asnSetDuration(context, numbers[2], fraction, fractionDigits);
		} else
		{
			// The accuracy is that of the last unit: P1Y2M3DT4H5M6.5S has accuracy S and fraction
			// 5 on 1 digit; units not written stay 0.
			duration.asnSetDuration(context, accuracies[lastRank], numbers[0], numbers[1], numbers[3], numbers[4], numbers[5], numbers[6],
					fraction, fractionDigits);
		}
		duration.asnEndOfDuration(context);
	}

	/**
	 * Reads a field of exactly <code>digits</code> digits at <code>begin</code> and checks its
	 * range.
	 */
	private static long readField(String text, int begin, int digits, long min, long max, String invalidMessage) throws InvalidValueException
	{
		// No sign is read, and callers ask for at most three digits, so the number cannot
		// overflow.
		if (begin + digits > text.length())
			throw new InvalidValueException(invalidMessage);
		long number = 0;
		for (int i = begin; i < begin + digits; i++)
		{
			char c = text.charAt(i);
			if (!isDigit(c))
				throw new InvalidValueException(invalidMessage);
			number = number * 10 + (c - '0');
		}
		if (number < min || number > max)
			throw new InvalidValueException(invalidMessage);
		return number;
	}

	/**
	 * Returns the index of the first character after the digits that start at
	 * <code>begin</code>.
	 */
	private static int digitsEnd(String text, int begin)
	{
		// Returns begin when there is no digit at begin.
		int i = begin;
		while (i < text.length() && isDigit(text.charAt(i)))
			i++;
		return i;
	}

	/**
	 * Tells whether a character is an ASCII digit.
	 */
	private static boolean isDigit(char c)
	{
		return c >= '0' && c <= '9';
	}

	/**
	 * Tells whether a time of day type is one of the 18 valid forms: fields H, HM, HMS, HFn, HMFn
	 * or HMSFn, with one zone L, Z or LD.
	 */
	private static boolean isTimeOfDayType(byte timeType)
	{
		// The low four bits must name the fields, and the high four bits one of the three zones.
		switch (timeType & 0x0F)
		{
			case IISO8601TimeOfDayValue.H:
			case IISO8601TimeOfDayValue.HM:
			case IISO8601TimeOfDayValue.HMS:
			case IISO8601TimeOfDayValue.HFn:
			case IISO8601TimeOfDayValue.HMFn:
			case IISO8601TimeOfDayValue.HMSFn:
				break;
			default:
				return false;
		}
		int zone = timeType & 0xF0;
		return zone == IISO8601TimeOfDayValue.L || zone == IISO8601TimeOfDayValue.Z || zone == IISO8601TimeOfDayValue.LD;
	}

	/* ============================== SETTINGS helpers ============================== */

	/**
	 * Selects the settings of a TIME or interval value from the kind of the element it holds.
	 */
	private static Settings selectTimeSettings(PerEffectiveSettingsConstraint constraint, IISO8601TimeValue value, int recurrenceRule, boolean isCheck)
	{
		// Tested before the value: with no settings, any value, even null or with the wrong
		// recurrence, gets ANY_SETTINGS.
		if (constraint == null || constraint.settings == null || constraint.settings.length == 0)
			return ANY_SETTINGS;
		if (value == null)
			return null;
		Context context = new Context();
		// The kind comes from the wrapper, and the element it holds is what the settings are
		// matched against.
		byte timeType = value.asnGetTimeType(context);
		IISO8601TimeValue element = value.asnGetTimeValue(context);
		if (element == null)
			return null;
		// Interval and Rec-Interval only accept the kinds START_END to DURATION_END.
		if (recurrenceRule != REC_ANY && (timeType < IISO8601TimeValue.START_END || timeType > IISO8601TimeValue.DURATION_END))
			return null;
		return selectSettings(constraint, element, timeType, recurrenceRule, isCheck);
	}

	/**
	 * Returns the first settings of the constraint that a value of the given kind matches, the
	 * settings that restrict nothing when there are none, null when the value matches none.
	 */
	private static Settings selectSettings(PerEffectiveSettingsConstraint constraint, IISO8601TimeValue value, byte timeType, int recurrenceRule, boolean isCheck)
	{
		if (constraint == null || constraint.settings == null || constraint.settings.length == 0)
			return ANY_SETTINGS;
		if (value == null)
			return null;
		Context context = new Context();
		// The first matching settings win, so their order in the constraint matters; null entries
		// are skipped.
		for (int i = 0; i < constraint.settings.length; i++)
		{
			Settings settings = constraint.settings[i];
			if (settings != null && matches(context, settings, value, timeType, recurrenceRule, isCheck))
				return settings;
		}
		return null;
	}

	/**
	 * Tells whether a value of the given kind matches settings. A value that cannot be read
	 * matches nothing.
	 */
	private static boolean matches(Context context, Settings settings, IISO8601TimeValue value, byte timeType, int recurrenceRule, boolean isCheck)
	{
		try
		{
			switch (timeType)
			{
				case IISO8601TimeValue.DATE:
					// A Basic setting of 0 matches any kind; the instanceof test guards the cast.
					return (settings.basic == 0 || settings.basic == IPerSettings.DATE_VALUE) && value instanceof IISO8601DateValue
							&& matchesDate(context, settings, (IISO8601DateValue) value, isCheck);
				case IISO8601TimeValue.TIME_OF_DAY:
					return (settings.basic == 0 || settings.basic == IPerSettings.TIME_VALUE) && value instanceof IISO8601TimeOfDayValue
							&& matchesTimeOfDay(context, settings, (IISO8601TimeOfDayValue) value, isCheck);
				case IISO8601TimeValue.DATE_TIME:
				{
					if ((settings.basic != 0 && settings.basic != IPerSettings.DATE_TIME_VALUE) || !(value instanceof IISO8601DateTimeValue))
						return false;
					IISO8601DateTimeValue dateTime = (IISO8601DateTimeValue) value;
					IISO8601DateValue date = dateTime.asnGetDate(context);
					IISO8601TimeOfDayValue time = dateTime.asnGetTime(context);
					// Both parts must be present and must match the same settings.
					return date != null && time != null && matchesDate(context, settings, date, isCheck)
							&& matchesTimeOfDay(context, settings, time, isCheck);
				}
				case IISO8601TimeValue.START_END:
				case IISO8601TimeValue.DURATION:
				case IISO8601TimeValue.START_DURATION:
				case IISO8601TimeValue.DURATION_END:
					return value instanceof IISO8601IntervalValue
							&& matchesInterval(context, settings, (IISO8601IntervalValue) value, timeType, recurrenceRule, isCheck);
				default:
					return false;
			}
		} catch (InvalidValueException e)
		{
			// A getter that throws means these settings do not match, and selection goes on with
			// the next ones.
			return false;
		}
	}

	/**
	 * Tells whether an interval matches the Basic, Interval-type, Recurrence and SE-point
	 * settings, and its points the Date, Year and Time settings.
	 */
	private static boolean matchesInterval(Context context, Settings settings, IISO8601IntervalValue interval, byte timeType, int recurrenceRule,
			boolean isCheck) throws InvalidValueException
	{
		boolean hasRecurrence = interval.asnHasRecurrence(context);
		if ((recurrenceRule == REC_NONE && hasRecurrence) || (recurrenceRule == REC_REQUIRED && !hasRecurrence))
			return false;
		// The Basic setting of an interval depends only on whether it recurs.
		byte basic = hasRecurrence ? IPerSettings.REC_INTERVAL_VALUE : IPerSettings.INTERVAL_VALUE;
		if (settings.basic != 0 && settings.basic != basic)
			return false;
		// the interval types SE 1, D 2, SD 3, DE 4 follow the time types 4 to 7
		if (settings.intervalType != 0 && settings.intervalType != timeType - 3)
			return false;
		// The recurrence is checked only when there is one; a value without one has already passed
		// the rule above.
		if (hasRecurrence && !matchesRecurrence(settings, interval.asnGetRecurrence(context), isCheck))
			return false;
		switch (timeType)
		{
			case IISO8601TimeValue.START_END:
			{
				if (!(interval instanceof IISO8601StartEndValue))
					return false;
				IISO8601StartEndValue startEnd = (IISO8601StartEndValue) interval;
				return matchesPoint(context, settings, startEnd.asnGetStart(context), isCheck)
						&& matchesPoint(context, settings, startEnd.asnGetEnd(context), isCheck);
			}
			case IISO8601TimeValue.DURATION:
				return interval instanceof IISO8601DurationValue && matchesDuration(context, (IISO8601DurationValue) interval);
			case IISO8601TimeValue.START_DURATION:
			{
				if (!(interval instanceof IISO8601StartDurationValue))
					return false;
				IISO8601StartDurationValue startDuration = (IISO8601StartDurationValue) interval;
				return matchesPoint(context, settings, startDuration.asnGetStartPoint(context), isCheck)
						&& matchesDuration(context, startDuration.asnGetDuration(context));
			}
			default: // DURATION_END
			{
				if (!(interval instanceof IISO8601DurationEndValue))
					return false;
				IISO8601DurationEndValue durationEnd = (IISO8601DurationEndValue) interval;
				return matchesDuration(context, durationEnd.asnGetDuration(context))
						&& matchesPoint(context, settings, durationEnd.asnGetEndPoint(context), isCheck);
			}
		}
	}

	/**
	 * Tells whether a recurrence matches the Recurrence setting: Unlimited, or Rn (a count of at
	 * most n digits, checked for a constraint check only).
	 */
	private static boolean matchesRecurrence(Settings settings, long recurrence, boolean isCheck)
	{
		// Unlimited requires R/ and R requires a count; any other Recurrence setting accepts both.
		if (settings.recurrence == IPerSettings.UNLIMITED_VALUE)
			return recurrence == IISO8601IntervalValue.UNLIMITED_REC;
		if (settings.recurrence == IPerSettings.R_VALUE)
		{
			if (recurrence == IISO8601IntervalValue.UNLIMITED_REC)
				return false;
			// Outside a check only the kind of recurrence counts; on a check, rvalue 2 accepts R99
			// but not R100, and rvalue 0 leaves the length free.
			if (isCheck && (recurrence < 0 || (settings.rvalue > 0 && !fitsDigits(recurrence, settings.rvalue))))
				return false;
		}
		return true;
	}

	/**
	 * Tells whether a duration is set with a known accuracy.
	 */
	private static boolean matchesDuration(Context context, IISO8601DurationValue duration)
	{
		if (duration == null)
			return false;
		int accuracy = duration.asnGetAccuracy(context);
		// The known accuracies run from S up to W.
		return accuracy >= IISO8601DurationValue.S && accuracy <= IISO8601DurationValue.W;
	}

	/**
	 * Tells whether a point of an interval matches the SE-point setting (Date 1, Time 2,
	 * Date-Time 3), and its parts the Date, Year and Time settings.
	 */
	private static boolean matchesPoint(Context context, Settings settings, IISO8601DateTimeValue point, boolean isCheck) throws InvalidValueException
	{
		if (point == null)
			return false;
		IISO8601DateValue date = point.asnGetDate(context);
		IISO8601TimeOfDayValue time = point.asnGetTime(context);
		boolean hasDate = date != null && date.asnGetDateType(context) != 0;
		boolean hasTime = time != null && time.asnGetTimeOfDayType(context) != 0;
		// An SE-point of 0 accepts a point with a date, a time or both, but not an empty one.
		switch (settings.sePoint)
		{
			case IPerSettings.DATE_VALUE:
				if (!hasDate || hasTime)
					return false;
				break;
			case IPerSettings.TIME_VALUE:
				if (hasDate || !hasTime)
					return false;
				break;
			case IPerSettings.DATE_TIME_VALUE:
				if (!hasDate || !hasTime)
					return false;
				break;
			default:
				if (!hasDate && !hasTime)
					return false;
				break;
		}
		return (!hasDate || matchesDate(context, settings, date, isCheck)) && (!hasTime || matchesTimeOfDay(context, settings, time, isCheck));
	}

	/**
	 * Tells whether a date matches the Date and Year settings.
	 */
	private static boolean matchesDate(Context context, Settings settings, IISO8601DateValue date, boolean isCheck) throws InvalidValueException
	{
		byte dateType = date.asnGetDateType(context);
		switch (dateType)
		{
			case IISO8601DateValue.C:
			case IISO8601DateValue.Y:
			case IISO8601DateValue.YM:
			case IISO8601DateValue.YMD:
			case IISO8601DateValue.YD:
			case IISO8601DateValue.YW:
			case IISO8601DateValue.YWD:
				break;
			default:
				return false;
		}
		// A Date setting of 0 matches any form; otherwise it must equal the date type code.
		if (settings.date != 0 && settings.date != dateType)
			return false;
		if (settings.year == 0)
			return true;
		if (dateType == IISO8601DateValue.C)
			return matchesYear(settings, date.asnGetCentury(context), true, isCheck);
		return matchesYear(settings, date.asnGetYear(context), false, isCheck);
	}

	/**
	 * Tells whether a year (or a century) matches the Year setting. A constraint check uses the
	 * X.680 ranges: Basic 1582..9999, Proleptic 0..1581, Negative -9999..-1, Ln the years of n
	 * digits beyond 9999 (for a century, the centuries of these years). Otherwise the year only
	 * has to fit the digits of its text form: 0..9999 for Basic and Proleptic, -9999..9999 for
	 * Negative, n digits for Ln.
	 */
	private static boolean matchesYear(Settings settings, long year, boolean isCentury, boolean isCheck)
	{
		// Long.MIN_VALUE cannot be negated, so it matches nothing.
		if (year == Long.MIN_VALUE)
			return false;
		long abs = year < 0 ? -year : year;
		long max = isCentury ? 99 : 9999;
		switch (settings.year)
		{
			case IPerSettings.BASIC_VALUE:
				if (isCheck)
					return year >= (isCentury ? 15 : 1582) && year <= max;
				return year >= 0 && year <= max;
			case IPerSettings.PROLEPTIC_VALUE:
				if (isCheck)
					return year >= 0 && year <= (isCentury ? 15 : 1581);
				return year >= 0 && year <= max;
			case IPerSettings.NEGATIVE_VALUE:
				if (isCheck)
					return year < 0 && abs <= max;
				return abs <= max;
			case IPerSettings.L_YEAR_VALUE:
			{
				// A century takes two digits less, so L6 allows a 4-digit century.
				int digits = settings.lvalue > 0 && isCentury ? settings.lvalue - 2 : settings.lvalue;
				boolean fits = settings.lvalue <= 0 || fitsDigits(abs, digits);
				if (isCheck)
					return fits && abs > max;
				return fits;
			}
			default:
				return true;
		}
	}

	/**
	 * Tells whether a time of day matches the Time, Local-or-UTC and Midnight settings, and the
	 * number of fraction digits of the settings.
	 */
	private static boolean matchesTimeOfDay(Context context, Settings settings, IISO8601TimeOfDayValue time, boolean isCheck) throws InvalidValueException
	{
		byte timeType = time.asnGetTimeOfDayType(context);
		if (!isTimeOfDayType(timeType))
			return false;
		int fields = timeType & 0x0F;
		// Time is compared with the field bits and Local-or-UTC with the zone bits; 0 matches
		// anything.
		if (settings.time != 0 && settings.time != fields)
			return false;
		if (settings.localOrUtc != 0 && settings.localOrUtc != (timeType & IISO8601TimeOfDayValue.localOrUtc))
			return false;
		// The fraction digit count matters only for forms with a fraction and a positive
		// fractionValue.
		if ((fields & IISO8601TimeOfDayValue.Fn) != 0 && settings.fractionValue > 0
				&& time.asnGetTimeOfDayFractionDigits(context) != settings.fractionValue)
			return false;
		// Midnight is checked only on a constraint check.
		if (isCheck && settings.midnight != 0)
		{
			int hour = time.asnGetHour(context);
			// Midnight=Start writes midnight 00:00:00, Midnight=End writes it 24:00:00
			if (settings.midnight == IPerSettings.START_VALUE && hour == 24)
				return false;
			// End rejects 00, 00:00, 00:00:00 and 00:00:00.0, because absent fields count as zero;
			// 00:00:01 passes.
			if (settings.midnight == IPerSettings.END_VALUE && hour == 0 && ((fields & 0x02) == 0 || time.asnGetMinute(context) == 0)
					&& ((fields & 0x04) == 0 || time.asnGetSecond(context) == 0)
					&& ((fields & IISO8601TimeOfDayValue.Fn) == 0 || time.asnGetTimeOfDayFraction(context) == 0))
				return false;
		}
		return true;
	}

	/**
	 * Tells whether a positive number has at most <code>digits</code> digits.
	 */
	private static boolean fitsDigits(long number, int digits)
	{
		// Zero digits hold only 0.
		if (digits <= 0)
			return number == 0;
		// 19 digits hold any long, and 10 to the 19th would overflow the limit.
		if (digits >= MAX_DIGITS + 1)
			return true;
		long limit = 1;
		for (int i = 0; i < digits; i++)
			limit *= 10;
		// E.g. 3 digits give a limit of 1000, so 999 fits.
		return number < limit;
	}
}
