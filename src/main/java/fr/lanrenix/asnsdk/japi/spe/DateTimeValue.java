package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDateValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeOfDayValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601DateYMDValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMSLValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;

/**
 * The class DateTimeValue is a date-time value made of a year-month-day date
 * and a local hour-minute-second time of day.
 * <p>
 * String conversions are delegated to the {@link IISO8601TimeSupport} service.
 * </p>
 *
 * @see fr.lanrenix.asnsdk.japi.vi.IISO8601DateTimeValue
 */

public class DateTimeValue extends ISO8601DateTimeValue {

  //***************
  // Constructors.
  //***************

  /**
   * Creates an empty DateTimeValue.
   */
  public DateTimeValue() {
    // Both parts exist from construction, so the getters return their values rather than -1.
    apiDateValue = new DateValue();
    apiTimeOfDayValue = new TimeOfDayValue();
  }

  /**
   * Creates a DateTimeValue with a string representing the value.
   * The string value should be conform to the external Syntax,
   * defined in the interface {@link fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue IISO8601TimeValue}.
   *
   * @param aDT external representation of the DateTimeValue.
   * @exception InvalidValueException if the value is invalid.
   */
  public DateTimeValue(String aDT) throws InvalidValueException {
    IISO8601TimeSupport theSmSrv;
    // Service id 24 is the one this class uses to obtain the IISO8601TimeSupport service for
    // string conversion.
    theSmSrv = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
    // The parser fills this object in place; apiDateValue and apiTimeOfDayValue are not set before
    // this call.
    theSmSrv.parseStringToDateTime(aDT, this);
  }

  /**
   * Creates a new DateTimeValue, with all its parameters.
   *
   * @param year          year of the DateTimeValue.
   * @param month         month of the DateTimeValue.
   * @param day           day of the DateTimeValue.
   * @param hour          hour of the DateTimeValue.
   * @param minute        minute of the DateTimeValue.
   * @param second        second of the DateTimeValue.
   */
  public DateTimeValue(long year, int month, int day, 
                       int hour,   int minute, int second) {
    apiDateValue = new DateValue(year, month, day);
    apiTimeOfDayValue = new TimeOfDayValue(hour, minute, second); 
  }

  //***********************
  // Methods to set values.
  //***********************

  /**
   * Sets the string value of the DateTimeValue.
   * This string should follow the string Syntax,
   * defined in the interface {@link fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue IISO8601TimeValue}.
   *
   * @param aStringValue the string value of the DateTimeValue.
   * @exception InvalidValueException if the value is invalid.
   */
  public void setStringValue(String aStringValue) throws InvalidValueException {
    IISO8601TimeSupport theSmSrv;
    theSmSrv = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
    theSmSrv.parseStringToDateTime(aStringValue, this);
  }

  /**
   * Sets the Y, M, D, H, M, S value of the DateTimeValue.
   *
   * @param aYear          new year of the DateTimeValue.
   * @param aMonth         new month of the DateTimeValue.
   * @param aDay           new day of the DateTimeValue.
   * @param aHour          new hour of the DateTimeValue.
   * @param aMinute        new minute of the DateTimeValue.
   * @param aSecond        new second of the DateTimeValue.
   */
  public void setYMDHMSValue(long aYear, int aMonth, int  aDay, 
                             int aHour,   int aMinute, int  aSecond) throws InvalidValueException {

    // Either part may be null, for example after the string constructor; it is created on demand,
    // otherwise updated in place.
    if (apiDateValue == null) {
      apiDateValue = new DateValue(aYear, aMonth, aDay);
    } else {
      ((DateValue)apiDateValue).setYMDValue(aYear, aMonth, aDay);
    }
    if (apiTimeOfDayValue == null) {
      apiTimeOfDayValue = new TimeOfDayValue(aHour, aMinute, aSecond);
    } else {
      ((TimeOfDayValue)apiTimeOfDayValue).setHMSValue(aHour, aMinute, aSecond);
    }
  }

  //*******************************
  // Methods to set optional values.
  //*******************************

  /**
   * Sets the date of the DateTimeValue.
   * The date should be a DateYMDValue. If not, an exception is thrown.
   *
   * @param aDate new date of this DateTimeValues.
   * @exception IllegalArgumentException if aDate is not a DateYMDValue.
   */
  public void setDateValue(AbstractDateValue aDate) throws IllegalArgumentException {
    // Only year-month-day dates are accepted, so this value always keeps that date form.
    if (!(aDate instanceof ISO8601DateYMDValue)) {
      throw new IllegalArgumentException("The parameter must be a year-month-day date value.");
    }
    super.setDateValue(aDate);
  }

  /**
   * Sets the TimeOfDayValue of the DateTimeValue.
   * The time should be a TimeHMSLValue. If not, an IllegalArgumentException is thrown.
   *
   * @param aTimeOfDay new time of this DateTimeValues.
   * @exception IllegalArgumentException if aTimeOfDay is not a TimeHMSLValue.
   */
  public void setTimeOfDayValue(AbstractTimeOfDayValue aTimeOfDay) throws IllegalArgumentException {
    // Only local hour-minute-second times are accepted, so the time form stays fixed.
    if (!(aTimeOfDay instanceof ISO8601TimeHMSLValue)) {
      throw new IllegalArgumentException("The parameter must be a local hour-minute-second time value.");
    }
    super.setTimeOfDayValue(aTimeOfDay);
  }

  //*****************
  // Other methods.
  //***************** 

  /**
   * Returns the String value of the DateTimeValue.
   * The resulting string should follow the string Syntax,
   * defined in the interface {@link fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue IISO8601TimeValue}.
   *
   * @return a string representation of the instance of this class.
   * @throws InvalidValueException if the method cannot generate the Syntax.
   */
  public String getStringValue() throws InvalidValueException{
    IISO8601TimeSupport theSmSrv;
    theSmSrv = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
    return theSmSrv.dateTimeToString(this);
  }

  //***********************
  // Methods to get values.
  //***********************
 
  /**
   * Returns the year of the DateValue.
   * 
   * @return year of the DateValue, or -1 if not set.
   */
  public long getYear() {
    // The cast to DateValue relies on the date part having been created by this class.
    if (apiDateValue != null) { return ((DateValue)apiDateValue).getYear(); };
    return -1;
  }

  /**
   * Returns the month of the DateYMDValue.
   * 
   * @return month of the DateYMDValue, or -1 if not set.
   */
  public int getMonth() {
    if (apiDateValue != null) { return ((DateValue)apiDateValue).getMonth(); };

    return -1;
  }

  /**
   * Returns the day of the DateYMDValue.
   * 
   * @return day of the DateYMDValue, or -1 if not set.
   */
  public int getDay() {
    if (apiDateValue != null) { return ((DateValue)apiDateValue).getDay(); };

    return -1;
  }

  /**
   * Returns the hour of the TimeOfDayValue.
   * 
   * @return hour of the TimeOfDayValue, or -1 if not set.
   */
  public long getHour() {
    // The getters return -1 when the time part is absent; the hour is returned as long.
    if (apiTimeOfDayValue != null) { return ((TimeOfDayValue)apiTimeOfDayValue).getHour(); };

    return -1;
  }

  /**
   * Returns the second of the TimeOfDayValue.
   * 
   * @return second of the TimeOfDayValue, or -1 if not set.
   */
  public long getSecond() {
    if (apiTimeOfDayValue != null) { return ((TimeOfDayValue)apiTimeOfDayValue).getSecond(); };

    return -1;
  }

  /**
   * Returns the minute of the TimeOfDayValue.
   * 
   * @return minute of the TimeOfDayValue, or -1 if not set.
   */
  public long getMinute() {
    if (apiTimeOfDayValue != null) { return ((TimeOfDayValue)apiTimeOfDayValue).getMinute(); };

    return -1;
  } 

  //*****************
  // Other methods.
  //*****************

  /**
   * Return true if the given Nature matches with Nature of this Value.
   * @param aNature the nature to test
   * @return boolean
   */
  public boolean asnIsNature(short aNature) {
    // Nature code 48 identifies this class.
    return (aNature == 48);
  }

  /**
   * Creates and affects a new instance of DateValue and TimeOfDayValue.
   */
  public void asnSetNewDateTime(Context aCtxt) {
    // Replaces both parts with fresh, empty instances, discarding any previous content.
    apiDateValue = new DateValue();
    apiTimeOfDayValue = new TimeOfDayValue();
  }
}
