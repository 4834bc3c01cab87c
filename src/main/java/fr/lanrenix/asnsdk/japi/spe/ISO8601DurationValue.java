package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDurationValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601DurationWValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601DurationYMDHMSValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;

/**
 * implementation of the duration variable interface.
 *
 */
public class ISO8601DurationValue extends Value implements IISO8601DurationValue
  {

  /**
   * the internal value.
   */
  protected AbstractDurationValue value;

  /**
   * default constructor.
   */
  public ISO8601DurationValue()
    {
    }

  /**
   * constructor allowing to set the initial value.
   * 
   * @param initialValue
   *            a string representation of the initial value.
   * @throws InvalidValueException
   *             if a value error occures.
   */
  public ISO8601DurationValue(String initialValue) throws InvalidValueException
    {
    // The parser from service 24 fills this object through setDurationValue or asnSetDuration.
    IISO8601TimeSupport iso8601SuppportApi = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
    iso8601SuppportApi.parseStringToDuration(initialValue, this);
    }

  /**
   * constructor allowing to set the initial value.
   * 
   * @param initialValue
   *            an internal representation of the initial value.
   */
  public ISO8601DurationValue(AbstractDurationValue initialValue)
    {
    // The given object is stored by reference, and null leaves the duration unset.
    this.value = initialValue;
    }

  @Override
  public boolean asnIsNature(short natureCode)
    {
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
    iso8601SuppportApi.parseStringToDuration(newStringValue, this);
    }
  
  /**
   * set the internal value.
   * 
   * @param newValue
   *            the internal representation of the new value to set.
   */
  public void setDurationValue(AbstractDurationValue newValue)
    {
    this.value = newValue;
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
    return iso8601SuppportApi.durationToString(this);
    }

  /**
   * return the code indicating the precision of the encoded duration.
   * 
   * @return the code indicating the precision of the encoded duration.
   */
  public int getDurationAccuracy()
    {
    if (value != null)
      {
      return this.value.getAccuracy();
      }
    else
      {
      // 7 is returned when no duration is set; asnGetAccuracy uses the same default.
      return 7;
      }
    }
  
  /**
   * return the internal value.
   * 
   * @return the internal value.
   */
  public AbstractDurationValue getDurationValue()
    {
    return value;
    }
  
  public IISO8601TimeValue asnSetNewTimeValue(Context context, byte timeValueType, boolean hasRecurrence) throws IllegalArgumentException
    {
    // 5: duration
    if (timeValueType != 5 || hasRecurrence)
      {
      throw new IllegalArgumentException("The interval must be a duration without recurrence."); //$NON-NLS-1$
      }
    return this;
    }
  
  public IISO8601TimeValue asnGetTimeValue(Context context)
    {
    return this;
    }

  public void asnSetRecurrence(Context context, long recurrence) throws InvalidValueException
    {
    throw new InvalidValueException("the interval cannot have a recurrence."); //$NON-NLS-1$
    }

  public boolean asnHasRecurrence(Context context)
    {
    return false;
    }

  public long asnGetRecurrence(Context context)
    {
    return -1;
    }

  public int asnGetAccuracy(Context context)
    {
    // This must stay in step with getDurationAccuracy: 7 when the value is unset.
    return value == null ? 7 : this.value.getAccuracy();
    }

  public long asnGetDays(Context context) throws InvalidValueException
    {
    ISO8601TimeValue.checkValuePresence(context, value);
    // accuracy 6: weeks only
    if (value.getAccuracy() == 6)
      {
      throw new InvalidValueException("only the weeks component is available.", context.valuePath); //$NON-NLS-1$
      }
    // Every accuracy other than 6 is assumed to be stored in the year-to-second form, so the cast
    // holds as long as only the two asnSetDuration forms store values.
    return ((ISO8601DurationYMDHMSValue)value).getDays();
    }

  public long asnGetFraction(Context context) throws InvalidValueException
    {
    ISO8601TimeValue.checkValuePresence(context, value);
    // The fraction is available in both forms, so the weeks check is not needed here.
    return value.getFraction();
    }

  public int asnGetFractionDigits(Context context) throws InvalidValueException
    {
    ISO8601TimeValue.checkValuePresence(context, value);
    return value.getFractionDigits();
    }

  public long asnGetHours(Context context) throws InvalidValueException
    {
    ISO8601TimeValue.checkValuePresence(context, value);
    if (value.getAccuracy() == 6)
      {
      throw new InvalidValueException("only the weeks component is available.", context.valuePath); //$NON-NLS-1$
      }
    return ((ISO8601DurationYMDHMSValue)value).getHours();
    }

  public long asnGetMinutes(Context context) throws InvalidValueException
    {
    ISO8601TimeValue.checkValuePresence(context, value);
    if (value.getAccuracy() == 6)
      {
      throw new InvalidValueException("only the weeks component is available.", context.valuePath); //$NON-NLS-1$
      }
    return ((ISO8601DurationYMDHMSValue)value).getMinutes();
    }

  public long asnGetMonths(Context context) throws InvalidValueException
    {
    ISO8601TimeValue.checkValuePresence(context, value);
    if (value.getAccuracy() == 6)
      {
      throw new InvalidValueException("only the weeks component is available.", context.valuePath); //$NON-NLS-1$
      }
    return ((ISO8601DurationYMDHMSValue)value).getMonths();
    }

  public long asnGetSeconds(Context context) throws InvalidValueException
    {
    ISO8601TimeValue.checkValuePresence(context, value);
    if (value.getAccuracy() == 6)
      {
      throw new InvalidValueException("only the weeks component is available.", context.valuePath); //$NON-NLS-1$
      }
    return ((ISO8601DurationYMDHMSValue)value).getSeconds();
    }

  public long asnGetWeeks(Context context) throws InvalidValueException
    {
    ISO8601TimeValue.checkValuePresence(context, value);
    // Accuracy 6 is the only one stored as a weeks-only value, so any other accuracy throws here.
    if (value.getAccuracy() != 6)
      {
      throw new InvalidValueException("the weeks component is not available.", context.valuePath); //$NON-NLS-1$
      }
    return ((ISO8601DurationWValue)value).getWeeks();
    }

  public long asnGetYears(Context context) throws InvalidValueException
    {
    ISO8601TimeValue.checkValuePresence(context, value);
    if (value.getAccuracy() == 6)
      {
      throw new InvalidValueException("only the weeks component is available.", context.valuePath); //$NON-NLS-1$
      }
    return ((ISO8601DurationYMDHMSValue)value).getYears();
    }

  public void asnSetDuration(Context context, int durationAccuracy, long durationYears, long durationMonths, long durationDays, long durationHours, long durationMinutes, long durationSeconds, long durationFraction, int durationFractionDigits)
    {
    // The accuracy given by the caller is stored as is. Passing 6 here would make the component
    // getters cast to the weeks class and fail.
    this.value = new ISO8601DurationYMDHMSValue(durationAccuracy, durationYears, durationMonths, durationDays, durationHours, durationMinutes, durationSeconds, durationFraction, durationFractionDigits);
    }

  public void asnSetDuration(Context context, long durationWeeks, long durationFraction, int durationFractionDigits)
    {
    // A weeks-only duration. The getters tell it apart by its accuracy of 6.
    this.value = new ISO8601DurationWValue(durationWeeks, durationFraction, durationFractionDigits);
    }

  public void asnEndOfDuration(Context context)
    {
    }

  public byte asnGetTimeType(Context context)
    {
    return 5;
    }
  }
