/*
 * Checks and rewrites ASN.1 GeneralizedTime strings of the form YYYYMMDDHH[MM[SS[.fraction]]] with
 * an optional 'Z' or a '+'/'-' HH[MM] suffix. isValid finds the suffix and the fraction separator,
 * checks that the right characters are digits, then range-checks each field, including leap-year
 * February. canonize expects a string that isValid accepts and rebuilds it in UTC ending with 'Z'.
 * Both methods locate the suffix and separator in the same way and share the month-length table.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;

/**
 * <p>This class provides static methods allowing to test the correctnesses of a value and to canonize it according to a context.</p>
 */
public class GeneralizedTimeToolkit
{

	/**
	 * Array containing the number of days per month for a common year
	 */
	protected static final int[] nbDaysPerMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	/**
	 * This methode checks the correctness of a generalized time value.
	 *
	 * @param time the string representation of the value to check
	 * @return true if the value is valid else false
	 */
	public static boolean isValid(String time)
	{
		int length = time.length();
		if (length < 10)
			return false;
		// The search starts at index 9, inside the hour digits, so the year, month and day are not
		// scanned for 'Z', '+' or '-'. If none is found, diffOffset is the string length, meaning
		// there is no suffix.
		int diffOffset = time.indexOf('Z', 9);
		if (diffOffset < 0)
			if ((diffOffset = time.indexOf('+', 9)) < 0)
				if ((diffOffset = time.indexOf('-', 9)) < 0)
					diffOffset = length;
		// A fraction may follow either '.' or ','. If there is neither, splitOffset equals
		// diffOffset, so the digit run ends where the suffix starts.
		int splitOffset = time.indexOf('.', 9);
		if (splitOffset < 0)
			if ((splitOffset = time.indexOf(',', 9)) < 0)
				splitOffset = diffOffset;
		// The leading digit run must hold hours (10), hours and minutes (12), or hours, minutes
		// and seconds (14). For example, "2024030112Z" gives splitOffset 10.
		if (splitOffset != 10 && splitOffset != 12 && splitOffset != 14)
			return false;
		for (int i = splitOffset - 1; i >= 0; i--)
		{
			char c = time.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}
		if (splitOffset != diffOffset)
		{
			// A fraction is accepted only after a full HHMMSS.
			if (splitOffset != 14)
				return false;
			for (int i = diffOffset - 1; i > splitOffset; i--)
			{
				char c = time.charAt(i);
				if (c < '0' || c > '9')
					return false;
			}
		}
		// 'Z' must be the last character. A sign must be followed by exactly 2 or 4 digits, so the
		// suffix is 3 or 5 characters long.
		if (diffOffset < length)
		{
			char dc = time.charAt(diffOffset);
			if (dc == 'Z')
			{
				if (length - diffOffset != 1)
					return false;
			} else if (length - diffOffset == 3 || length - diffOffset == 5)
				for (int i = length - 1; i > diffOffset; i--)
				{
					char c = time.charAt(i);
					if (c < '0' || c > '9')
						return false;
				}
			else return false;
		}
		// Each field is read from its fixed position. Minutes and seconds count as 0 when the
		// digit run is too short to hold them.
		int year = (time.charAt(0) - '0') * 1000 + (time.charAt(1) - '0') * 100 + (time.charAt(2) - '0') * 10 + (time.charAt(3) - '0'),
				month = (time.charAt(4) - '0') * 10 + (time.charAt(5) - '0'),
				day = (time.charAt(6) - '0') * 10 + (time.charAt(7) - '0'),
				hour = (time.charAt(8) - '0') * 10 + (time.charAt(9) - '0'),
				min = splitOffset > 11 ? (time.charAt(10) - '0') * 10 + (time.charAt(11) - '0') : 0,
				sec = splitOffset > 13 ? (time.charAt(12) - '0') * 10 + (time.charAt(13) - '0') : 0;
		if (month < 1 || month > 12)
			return false;
		if (day < 1)
			return false;
		if (day > 28)
		{
			// Any day above 28 in February is rejected unless the year is a leap year: divisible
			// by 4, and not by 100 unless also by 400. So 19000229 fails and 20000229 passes.
			if (
					(month == 2 && (year % 4 != 0 || (year % 100 == 0 && year % 400 != 0)))
							|| (day > 29 && month == 2)
							|| (day > 30 && (month == 4 || month == 6 || month == 9 || month == 11))
							|| day > 31
			)
				return false;
		}
		if (hour > 24 || min > 59 || sec > 59)
			return false;
		// Hour 24 is accepted only as exactly 240000.
		if (hour == 24 && (min != 0 || sec != 0))
			return false;
		// This step runs only when offset digits follow a sign. dmin comes from the last two
		// characters when four digits are present.
		if (diffOffset + 2 < length)
		{
			int dhour = (time.charAt(diffOffset + 1) - '0') * 10 + (time.charAt(diffOffset + 2) - '0');
			int dmin = length - diffOffset > 3 ? (time.charAt(length - 2) - '0') * 10 + (time.charAt(length - 1) - '0') : 0;
			if (dhour > 23 || dmin > 59)
				return false;
		}
		return true;
	}


	/**
	 * This methode allows to canonize a generalized time value according to a context.
	 *
	 * @param context a context
	 * @param time    a string representing a valid generalized time value
	 * @return the string representation of the canonization of the given value according to the given context
	 */
	public static String canonize(Context context, String time)
	{
		int length = time.length();
		int diffOffset = time.indexOf('Z', 9);
		if (diffOffset < 0)
			if ((diffOffset = time.indexOf('+', 9)) < 0)
				if ((diffOffset = time.indexOf('-', 9)) < 0)
					diffOffset = length;
		int splitOffset = time.indexOf('.', 9);
		if (splitOffset < 0)
			if ((splitOffset = time.indexOf(',', 9)) < 0)
				splitOffset = diffOffset;
		// splitEndOffset points at the last fraction digit, or is -1 when the separator has no
		// digits after it.
		int splitEndOffset = splitOffset + 1 < diffOffset ? diffOffset - 1 : -1;
		if (splitEndOffset != -1)
		{
			int counterZero = 0;
			// Trailing zeros are cut from the fraction, so ".500" keeps ".5". A fraction made only
			// of zeros sets splitEndOffset to -1 and is dropped.
			for (int i = splitEndOffset; i > splitOffset; i--)
				if (time.charAt(i) == '0')
					counterZero++;
				else break;
			splitEndOffset -= counterZero;
			splitEndOffset = splitEndOffset == splitOffset ? -1 : splitEndOffset;
		}
		int hour = (time.charAt(8) - '0') * 10 + (time.charAt(9) - '0');
		// A 'Z' input is already UTC, so no shift is applied and only the layout is normalized.
		if (diffOffset < length && time.charAt(diffOffset) == 'Z')
		{
			StringBuffer newTime = new StringBuffer();
			// Without a fraction, minutes and seconds are always written out, so "2024030112Z"
			// becomes "20240301120000Z".
			if (splitEndOffset == -1)
			{
				if (hour == 24)
				{
					newTime.append(time.substring(0, 8));
					newTime.append("00");
				} else newTime.append(time.substring(0, 10));
				int
						min = splitOffset > 11 ? (time.charAt(10) - '0') * 10 + (time.charAt(11) - '0') : 0,
						sec = splitOffset > 13 ? (time.charAt(12) - '0') * 10 + (time.charAt(13) - '0') : 0;
				newTime.append((char) ('0' + min / 10));
				newTime.append((char) ('0' + min % 10));
				newTime.append((char) ('0' + sec / 10));
				newTime.append((char) ('0' + sec % 10));
			} else if (hour != 24)
				return new StringBuffer().append(time.substring(0, splitEndOffset + 1)).append("Z").toString();
			else
			{
				newTime.append(time.substring(0, 8));
				newTime.append("00");
				newTime.append(time.substring(10, splitEndOffset + 1));
				newTime.append('Z');
				return newTime.toString();
			}
			newTime.append('Z');
			return newTime.toString();
		} else
		{
			boolean isContextTimeZone = false;
			int timeZoneOffset = 0, dhour = 0, dmin = 0;
			StringBuffer newTime = new StringBuffer();
			// With no suffix, the context offset in minutes is used. If that offset is 0, the
			// local time is taken as UTC and the date is copied unchanged.
			if (diffOffset == length)
			{
				if ((timeZoneOffset = context.getTimeZoneOffset()) != 0)
				{
					isContextTimeZone = true;
					// The offset magnitude is split into hours and minutes, so -90 gives dhour 1
					// and dmin 30.
					dhour = Math.abs(timeZoneOffset) / 60;
					dmin = Math.abs(timeZoneOffset) % 60;
				} else newTime.append(time.substring(0, 8));
			}
			int
					min = splitOffset > 11 ? (time.charAt(10) - '0') * 10 + (time.charAt(11) - '0') : 0,
					sec = splitOffset > 13 ? (time.charAt(12) - '0') * 10 + (time.charAt(13) - '0') : 0;
			if (diffOffset + 2 < length || isContextTimeZone)
			{
				if (!isContextTimeZone)
				{
					dhour = (time.charAt(diffOffset + 1) - '0') * 10 + (time.charAt(diffOffset + 2) - '0');
					dmin = length - diffOffset > 3 ? (time.charAt(length - 2) - '0') * 10 + (time.charAt(length - 1) - '0') : 0;
				}
				// Under a '-' offset the offset is added to reach UTC, and a '+' offset is
				// subtracted; a context offset (local minus UTC) is added when negative.
				if (isContextTimeZone ? timeZoneOffset < 0 : time.charAt(diffOffset) == '-')
				{
					// Example: "2024022823-0130" gives hour 24 and min 30. The day rolls to 29,
					// which 2024 allows, so the result is "20240229003000Z".
					hour += dhour;
					min += dmin;
					hour += min >= 60 ? 1 : 0;
					min = min >= 60 ? min - 60 : min;
					if (hour >= 24)
					{
						int day = (time.charAt(6) - '0') * 10 + (time.charAt(7) - '0'),
								year = (time.charAt(0) - '0') * 1000 + (time.charAt(1) - '0') * 100 + (time.charAt(2) - '0') * 10 + (time.charAt(3) - '0'),
								month = (time.charAt(4) - '0') * 10 + (time.charAt(5) - '0');
						hour -= 24;
						day++;
						boolean
								isLeap = year % 100 == 0 && year % 400 == 0 || year % 100 != 0 && year % 4 == 0;
						int nbDays = isLeap && month == 2 ? 29 : nbDaysPerMonth[month - 1];
						// Passing the month's length moves to day 1 of the next month. Going past
						// December also increments the year.
						if (day > nbDays)
						{
							day -= nbDays;
							month += 1;
							year = month > 12 ? ++year : year;
							month = month > 12 ? month - 12 : month;
							newTime.append((char) ('0' + year / 1000));
							year = year % 1000;
							newTime.append((char) ('0' + year / 100));
							year = year % 100;
							newTime.append((char) ('0' + year / 10));
							newTime.append((char) ('0' + year % 10));
							newTime.append((char) ('0' + month / 10));
							newTime.append((char) ('0' + month % 10));
						} else newTime.append(time.substring(0, 6));
						newTime.append((char) ('0' + day / 10));
						newTime.append((char) ('0' + day % 10));
					} else newTime.append(time.substring(0, 8));
				} else
				{
					// Example: "20240301003000+0100" gives hour -1. The day falls back to the last
					// day of February, and 2024 is a leap year, so the result is
					// "20240229233000Z".
					hour -= dhour;
					min -= dmin;
					hour -= min < 0 ? 1 : 0;
					min = min < 0 ? min + 60 : min;
					if (hour < 0)
					{
						int day = (time.charAt(6) - '0') * 10 + (time.charAt(7) - '0');
						hour += 24;
						if (--day == 0)
						{
							int month = (time.charAt(4) - '0') * 10 + (time.charAt(5) - '0'),
									year = (time.charAt(0) - '0') * 1000 + (time.charAt(1) - '0') * 100 + (time.charAt(2) - '0') * 10 + (time.charAt(3) - '0');
							// Going back from January moves to December of the previous year.
							year = --month == 0 ? --year : year;
							month = month == 0 ? 12 : month;
							boolean
									isLeap = year % 100 == 0 && year % 400 == 0 || year % 100 != 0 && year % 4 == 0;
							day = isLeap && month == 2 ? 29 : nbDaysPerMonth[month - 1];
							newTime.append((char) ('0' + year / 1000));
							year = year % 1000;
							newTime.append((char) ('0' + year / 100));
							year = year % 100;
							newTime.append((char) ('0' + year / 10));
							newTime.append((char) ('0' + year % 10));
							newTime.append((char) ('0' + month / 10));
							newTime.append((char) ('0' + month % 10));
						} else newTime.append(time.substring(0, 6));
						newTime.append((char) ('0' + day / 10));
						newTime.append((char) ('0' + day % 10));
					} else newTime.append(time.substring(0, 8));
				}
			}
			// An hour of 24 that survives the shift is written as 00.
			hour = hour == 24 ? 0 : hour;
			newTime.append((char) ('0' + hour / 10));
			newTime.append((char) ('0' + hour % 10));
			newTime.append((char) ('0' + min / 10));
			newTime.append((char) ('0' + min % 10));
			newTime.append((char) ('0' + sec / 10));
			newTime.append((char) ('0' + sec % 10));
			if (splitEndOffset != -1)
			{
				// The fraction is always written after '.', so a ',' separator in the input
				// becomes '.'.
				newTime.append('.');
				newTime.append(time.substring(splitOffset + 1, splitEndOffset + 1));
			}
			newTime.append('Z');
			return newTime.toString();
		}
	}
}
