package fr.lanrenix.asnsdk.jrnt;

/**
 * This class contains methods helpful for UTCTime string validation and
 * manipulations.
 */
public class UtcTimeToolkit {

   /**
    * gives the number of days for each month ordered by month. Used to
    * determine the number of days of a month given a specific month and year.
    * January (the first month of the year) is at index zero.
    * 
    * @see #canonize(String)
    */
   protected static final int[] nbDaysPerMonth = { 31, 28, 31, 30, 31, 30, 31,
         31, 30, 31, 30, 31 };

   /**
    * test the validity of a UTCTime string value according to the different
    * format possible.
    * 
    * @param time
    *           the UTC time string to validate.
    * @return true if the given UTC time text value is valid or not.
    */
   public static boolean isValid(String time) {
      int length = time.length();
      // Four valid lengths: 11 = YYMMDDhhmmZ, 13 adds seconds, 15 = offset with no seconds, 17 =
      // offset with seconds.
      boolean withSec = (length == 13) || (length == 17);
      boolean withDiff = (length == 15) || (length == 17);
      if ((length != 11) && (withSec == false) && (withDiff == false)) {
         return false;
      }
      // check that first chars are only numbers
      //
      for (int i = withSec ? 11 : 9; i >= 0; i--) {
         char c = time.charAt(i);
         if ((c < '0') || (c > '9')) {
            return false;
         }
      }
      // check the time zone character
      //
      char dc = time.charAt(withSec ? 12 : 10);
      if (withDiff) {
         if ((dc != '+') && (dc != '-')) {
            return false;
         }
         // check that last chars are numbers
         //
         for (int i = 4; i >= 1; i--) {
            char c = time.charAt(length - i);
            if ((c < '0') || (c > '9')) {
               return false;
            }
         }
      } else if (dc != 'Z') {
         return false;
      }
      // general pattern ok, test the validity of the numbers now
      int year = ((time.charAt(0) - '0') * 10) + (time.charAt(1) - '0');
      int month = ((time.charAt(2) - '0') * 10) + (time.charAt(3) - '0');
      int day = ((time.charAt(4) - '0') * 10) + (time.charAt(5) - '0');
      int hour = ((time.charAt(6) - '0') * 10) + (time.charAt(7) - '0');
      int min = ((time.charAt(8) - '0') * 10) + (time.charAt(9) - '0');
      int sec = withSec ? ((time.charAt(10) - '0') * 10)
            + (time.charAt(11) - '0') : 0;
      if ((month < 1) || (month > 12)) {
         return false;
      }
      // test the day
      //
      if ((day < 1)
            || (day > 28)
            && (((month == 2) && ((year & 0x3) != 0))
                  || ((day > 29) && (month == 2))
                  || ((day > 30) && ((month == 4) || (month == 6)
                        || (month == 9) || (month == 11))) || (day > 31))) {
         return false;
      }
      // and the hour
      //
      if ((hour > 23) || (min > 59) || (sec > 59)) {
         return false;
      }
      if (withDiff) {
         int dhour = ((time.charAt(length - 4) - '0') * 10)
               + (time.charAt(length - 3) - '0');
         int dmin = ((time.charAt(length - 2) - '0') * 10)
               + (time.charAt(length - 1) - '0');
         // Offset digits are only range-checked, up to 23:59.
         if ((dhour > 23) || (dmin > 59)) {
            return false;
         }
      }
      return true;
   }

   /**
    * returns the canonized format of the given valid UTC time.
    * 
    * @param time
    *           the time to canonize.
    * @return the canonized UTC time as specified in BER specification.
    */
   public static String canonize(String time) {
      StringBuffer newTime;
      int hour, min, sec;
      int length = time.length();
      boolean withSec = (length == 13) || (length == 17);
      boolean withDiff = (length == 15) || (length == 17);
      if (withDiff == false) {
         if (withSec == false) {
            // With no offset and no seconds, "00" is inserted before 'Z'. Example: 9901011200Z
            // gives 990101120000Z.
            return time.substring(0, 10) + "00Z";
         }
         return time;
      }
      int dhour = ((time.charAt(length - 4) - '0') * 10)
            + (time.charAt(length - 3) - '0');
      int dmin = ((time.charAt(length - 2) - '0') * 10)
            + (time.charAt(length - 1) - '0');
      hour = ((time.charAt(6) - '0') * 10) + (time.charAt(7) - '0');
      min = ((time.charAt(8) - '0') * 10) + (time.charAt(9) - '0');
      sec = withSec ? ((time.charAt(10) - '0') * 10)
            + (time.charAt(11) - '0') : 0;
      char dc = time.charAt(withSec ? 12 : 10);
      newTime = new StringBuffer();
      // we have to increment the date if the new hour is 24 or more, and
      // decrement it if the hour is less than 0
      if (dc == '-') {
         hour += dhour;
         min += dmin;
         // The offset minutes are at most 59, so there can be only one carry into hours and one
         // day of rollover.
         hour += min >= 60 ? 1 : 0;
         min = min >= 60 ? min - 60 : min;
         if (hour >= 24) {
            int month, year;
            year = ((time.charAt(0) - '0') * 10) + (time.charAt(1) - '0');
            month = ((time.charAt(2) - '0') * 10) + (time.charAt(3) - '0');
            int day = ((time.charAt(4) - '0') * 10) + (time.charAt(5) - '0');
            day++;
            hour -= 24;
            int nbDays;
            boolean isLeap = (year % 4) == 0;
            if (isLeap && (month == 2)) {
               nbDays = 29;
            } else {
               nbDays = nbDaysPerMonth[month - 1];
            }
            if (day > nbDays) {
               month++;
               day = day - nbDays;
               year += month > 12 ? 1 : 0;
               // Rolls year 99 over to 00.
               year = year % 100;
               month = month > 12 ? month - 12 : month;
               newTime.append((char) ('0' + (year / 10)));
               newTime.append((char) ('0' + (year % 10)));
               newTime.append((char) ('0' + (month / 10)));
               newTime.append((char) ('0' + (month % 10)));
            } else {
               newTime.append(time.substring(0, 4));
            }
            newTime.append((char) ('0' + (day / 10)));
            newTime.append((char) ('0' + (day % 10)));
         } else {
            newTime.append(time.substring(0, 6));
         }
      } else {
         hour -= dhour;
         min = min - dmin;
         hour -= min < 0 ? 1 : 0;
         min = min < 0 ? min + 60 : min;
         if (hour < 0) {
            int day = ((time.charAt(4) - '0') * 10) + (time.charAt(5) - '0');
            day--;
            hour += 24;
            if (day == 0) {
               int month, year;
               year = ((time.charAt(0) - '0') * 10) + (time.charAt(1) - '0');
               month = ((time.charAt(2) - '0') * 10) + (time.charAt(3) - '0');
               month--;
               if (month == 0) {
                  // Rolls year 00 back to 99 when January goes back to December.
                  year = year - 1 == -1 ? 99 : year - 1;
                  month = 12;
               }
               // turn to the last day of the month
               int nbDays;
               boolean isLeap = (year % 4) == 0;
               if (isLeap && (month == 2)) {
                  nbDays = 29;
               } else {
                  nbDays = nbDaysPerMonth[month - 1];
               }
               // Going back across a month start lands on the last day of the previous month,
               // using the same %4 leap rule.
               day = nbDays;
               newTime.append((char) ('0' + (year / 10)));
               newTime.append((char) ('0' + (year % 10)));
               newTime.append((char) ('0' + (month / 10)));
               newTime.append((char) ('0' + (month % 10)));
            } else {
               newTime.append(time.substring(0, 4));
            }
            newTime.append((char) ('0' + (day / 10)));
            newTime.append((char) ('0' + (day % 10)));
         } else {
            newTime.append(time.substring(0, 6));
         }
      }
      newTime.append((char) ('0' + (hour / 10)));
      newTime.append((char) ('0' + (hour % 10)));
      newTime.append((char) ('0' + (min / 10)));
      newTime.append((char) ('0' + (min % 10)));
      newTime.append((char) ('0' + (sec / 10)));
      newTime.append((char) ('0' + (sec % 10)));
      newTime.append('Z');
      return newTime.toString();
   }

}
