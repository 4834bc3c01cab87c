package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDateValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeOfDayValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateTimeValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeOfDayValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;

/**
 * implementation of the date-time variable interface.
 *
 */
public class ISO8601DateTimeValue extends Value implements IISO8601DateTimeValue
  {

  /**
   * the composant in charge of the date part.
   */
  protected ISO8601DateValue  apiDateValue      = null;

  /**
   * the composant in charge of the time part.
   */
  protected ISO8601TimeOfDayValue apiTimeOfDayValue = null;
  
  /**
   * default constructor.
   */
  public ISO8601DateTimeValue()
    {
    // Both parts start as empty holders, so the getters and type queries work before any value is
    // set; the date type reads 0 while nothing is stored.
    apiDateValue = new ISO8601DateValue();
    apiTimeOfDayValue = new ISO8601TimeOfDayValue();
    }

  /**
   * constructor allowing to set the initial value.
   * 
   * @param initialValue
   *            a string representation of the initial value.
   * @throws InvalidValueException
   *             if a value error occures.
   */
  public ISO8601DateTimeValue(String initialValue) throws InvalidValueException
    {
    // The parser is looked up by service code 24 on each call and fills this object through its
    // setters. The two holders are still null when it starts, so it must build them itself, or
    // set-through calls here fail.
    IISO8601TimeSupport iso8601SuppportApi = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
    iso8601SuppportApi.parseStringToDateTime(initialValue, this);
    }

  /**
   * constructor allowing to set the initial value.
   * 
   * @param initialDateValue
   *            an internal representation of the date initial value.
   * @param initialTimeOfDayValue
   *            an internal representation of the time initial value.
   */
  public ISO8601DateTimeValue(AbstractDateValue initialDateValue, AbstractTimeOfDayValue initialTimeOfDayValue)
    {
    // A null argument is allowed. The holder is still created and simply stores null, which is how
    // the duration-end constructors pass a date-only or time-only end point.
    this.apiDateValue = new ISO8601DateValue(initialDateValue);
    this.apiTimeOfDayValue = new ISO8601TimeOfDayValue(initialTimeOfDayValue);
    }

  @Override
  public boolean asnIsNature(short natureCode)
    {
    // The same nature code, 45, is reported by the date, duration and duration-end values as well,
    // so it does not tell these kinds apart.
    return (natureCode == 45);
    }
  
  /**
   * set the string representation of the value.
   * 
   * @param newStringValue
   *            the string representation of the value to set.
   * @throws InvalidValueException
   *             if a value error occures.
   */
  public void setStringValue(String newStringValue) throws InvalidValueException
    {
    IISO8601TimeSupport iso8601SuppportApi = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
    iso8601SuppportApi.parseStringToDateTime(newStringValue, this);
    }
  
  /**
   * set the internal value.
   * 
   * @param newDateValue
   *            the internal representation of the new value to set.
   * @param newTimeOfDayValue
   *            the internal representation of the new value to set.
   */
  public void setDateTimeValue(AbstractDateValue newDateValue, AbstractTimeOfDayValue newTimeOfDayValue)
    {
    // The date part is written first, then the time part. Neither setter checks that the two fit
    // together.
    this.setDateValue(newDateValue);
    this.setTimeOfDayValue(newTimeOfDayValue);
    }
  
  /**
   * set the internal value for the date part.
   * 
   * @param newDateValue
   *            the internal representation of the new value to set.
   */
  public void setDateValue(AbstractDateValue newDateValue)
    {
    // Only the stored reference is replaced, never the holder itself, so any holder already
    // returned by asnGetDate stays in use and sees the new value.
    this.apiDateValue.setDateValue(newDateValue);
    }
  
  /**
   * set the internal value for the time of day part.
   * 
   * @param newTimeOfDayValue
   *            the internal representation of the new value to set.
   */
  public void setTimeOfDayValue(AbstractTimeOfDayValue newTimeOfDayValue)
    {
    this.apiTimeOfDayValue.setTimeOfDayValue(newTimeOfDayValue);
    }

  /**
   * allow to get string representation of the value.
   * 
   * @return a string representation of the value.
   * @throws InvalidValueException
   *             if a value error occures.
   */
  public String getStringValue() throws InvalidValueException
    {
    IISO8601TimeSupport iso8601SuppportApi = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
    return iso8601SuppportApi.dateTimeToString(this);
    }

  /**
   * get the type of the stored internal value for the date part.
   * 
   * @return the code of the type of the stored internal value for the date part.
   */
  public byte getDateType()
    {
    return apiDateValue.getDateType();
    }

  /**
   * get the internal value from the date part.
   * 
   * @return the internal value from the date part.
   */
  public AbstractDateValue getDateValue()
    {
    // This reads the holder's field directly and may return null while the date part is unset.
    return apiDateValue.value;
    }
  
  /**
   * get the type of the stored internal value for the time of day part.
   * 
   * @return the code of the type of the stored internal value for the time of day part.
   */
  public byte getTimeOfDayType()
    {
    return apiTimeOfDayValue.getTimeOfDayType();
    }

  /**
   * get the internal value from the time of day part.
   * 
   * @return the internal value from the time of day part.
   */
  public AbstractTimeOfDayValue getTimeOfDayValue()
    {
    return apiTimeOfDayValue.value;
    }

  /**
   * A date-time is its own time value, so the decoder keeps working on this same object.
   */
  public IISO8601TimeValue asnGetTimeValue(Context context)
    {
    return this;
    }

  /**
   * Only type 3 is accepted. The recurrence flag is not checked here, unlike in the duration
   * classes.
   */
  public IISO8601TimeValue asnSetNewTimeValue(Context context, byte timeValueType, boolean hasRecurrence) throws IllegalArgumentException
    {
    // 3: date-time
    if (timeValueType != 3)
      {
      // Callers get an unchecked exception, not an InvalidValueException, when the type does not
      // match.
      throw new IllegalArgumentException("The time type must be date-time."); //$NON-NLS-1$
      }
    return this;
    }

  public IISO8601DateValue asnGetDate(Context context)
    {
    return apiDateValue;
    }

  public IISO8601TimeOfDayValue asnGetTime(Context context)
    {
    return apiTimeOfDayValue;
    }

  /**
   * @see IISO8601DateTimeValue#asnSetNewDateTime(Context)
   */
  public void asnSetNewDateTime(Context context)
    {
    // Fresh holders are created here, so any holder returned earlier by asnGetDate or asnGetTime
    // no longer belongs to this value.
    apiDateValue = new ISO8601DateValue();
    apiTimeOfDayValue = new ISO8601TimeOfDayValue();
    }

  /**
   * @see IISO8601DateTimeValue#asnEndOfDateTime(Context)
   */
  public void asnEndOfDateTime(Context context)
    {
    }

  /**
   * This is a constant 3, kept in step with the check in asnSetNewTimeValue.
   */
  public byte asnGetTimeType(Context context)
    {
    return 3;
    }
  }
