package fr.lanrenix.asnsdk.japi.si;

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

/**
 * Service interface to support ISO8601 date and time Values.
 * A serviceID must be assigned to this interface. And it must be registered into the ConfigurationManager.
 * The service must implement this interface. Then this service whose serviceID is "aServiceId" can be called like that:
 * <pre>
 * IService aSr = ConfigurationManager.getService(aServiceId);
 *
 * IISO8601TimeSupport aTimeSupport = (IISO8601TimeSupport) aSr;
 * aTimeSupport.dateToString(aValue);  </pre>
 *
 * Idem for the time.
 */
public interface IISO8601TimeSupport extends IService {

  /**
   * Converts a ISO8601 date value as a string.
   * @param aDt date to convert
   * @return string
   * @throws InvalidValueException if the date value is not correct.
   */
  public String dateToString(IISO8601DateValue aDt) throws InvalidValueException;

  /**
   * Converts a ISO8601 time of day value as a string.
   * @param aTT time to convert
   * @return string
   * @throws InvalidValueException if the time value is not correct.
   */
  public String timeOfDayToString(IISO8601TimeOfDayValue aTT) throws InvalidValueException;

  /**
   * Converts a ISO8601 time value as a string (date time or time interval)
   * @param aTT time to convert
   * @return string
   * @throws InvalidValueException if the time value is not correct.
   */
  public String ISO8601TimeToString(IISO8601TimeValue aTT) throws InvalidValueException;

  /**
   * Converts a ISO8601 date-time value as a string.
   * @param aDt date-time to convert
   * @return string
   * @throws InvalidValueException if the date or time value is not correct.
   */
  public String dateTimeToString(IISO8601DateTimeValue aDt) throws InvalidValueException;

  /**
   * Converts a ISO8601 duration value as a string.
   * @param aDuration to convert
   * @return a string
   * @throws InvalidValueException if aDuration is not correct
   */
  public String durationToString(IISO8601DurationValue aDuration) throws InvalidValueException;

  /**
   * Converts a ISO8601 start-end to a String
   * @param aStartEnd to convert
   * @return a string
   * @throws InvalidValueException if the value is not correct
   */
  public String startEndToString(IISO8601StartEndValue aStartEnd) throws InvalidValueException;


  /**
   * Converts a ISO8601 start-duration to a String
   * @param aStartDur to convert
   * @return a string
   * @throws InvalidValueException if the value is not correct
   */
  public String startDurationToString(IISO8601StartDurationValue aStartDur) throws InvalidValueException;


  /**
   * Converts a ISO8601 duration-end to a String
   * @param aDurEnd to convert
   * @return a string
   * @throws InvalidValueException if the value is not correct
   */
  public String durationEndToString(IISO8601DurationEndValue aDurEnd) throws InvalidValueException;

  /**
   * Converts a ISO8601 Interval time to a String
   * @param aTime time Interval to convert
   * @return a string
   * @throws InvalidValueException if the value is not correct
   */
  public String intervalToString(IISO8601IntervalValue aTime) throws InvalidValueException;


  /**
   * Parses aDt and stores the result into aTis, which is modified in place rather than returned.
   * An InvalidValueException signals a string that does not follow the date syntax.
   */
  public void parseStringToDate(String aDt, IISO8601DateValue aTis) throws InvalidValueException;
  /**
   * Parses aTis as a time of day into aTT. The target value is filled by this call, so callers
   * pass an existing instance.
   */
  public void parseStringToTimeOfDay(String aTis, IISO8601TimeOfDayValue aTT) throws InvalidValueException;
  /**
   * Parses aDt into the date-time value thedate. DateTimeValue's string constructor and
   * setStringValue delegate here with the value itself as target.
   */
  public void parseStringToDateTime(String aDt, IISO8601DateTimeValue thedate) throws InvalidValueException;
  /**
   * Parses aTis as a duration and fills aD with the result.
   */
  public void parseStringToDuration(String aTis, IISO8601DurationValue aD) throws InvalidValueException;

  /**
   * The three interval forms below each fill their own value type: start-end, start-duration and
   * duration-end. The string form must match the type passed.
   */
  public void parseStringToStartEnd(String aTis, IISO8601StartEndValue aStartEnd) throws InvalidValueException;
  public void parseStringToStartDuration(String aTis, IISO8601StartDurationValue aDuration) throws InvalidValueException;
  public void parseStringToDurationEnd(String aTis, IISO8601DurationEndValue aDuration) throws InvalidValueException;
  /**
   * Parses a general time interval into aD. The target is typed as IISO8601TimeValue, not as an
   * interval value.
   */
  public void parseStringToInterval(String aTis, IISO8601TimeValue aD) throws InvalidValueException;

  /**
   * Converts a string to an ISO8601 time value.
   * @param thestring the string to process
   * @param aVal a (modified as a result) where is stored the ISO8601 time value represented into the string
   * @throws InvalidValueException if the string cannot be converted (invalid time string representation) into an ISO8601TimeValue
   */
  public void parseStringToTime(String thestring, IISO8601TimeValue aVal) throws InvalidValueException;
}
