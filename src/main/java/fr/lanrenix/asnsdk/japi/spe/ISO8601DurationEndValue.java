package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDateValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDurationValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeOfDayValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateTimeValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;

/**
 * implementation of the end-duration variable interface.
 *
 */
public class ISO8601DurationEndValue extends Value implements IISO8601DurationEndValue
  {
  /**
   * the end point part.
   */
  protected ISO8601DateTimeValue apiEndValue = null;
  
  /**
   * the duration part.
   */
  protected ISO8601DurationValue apiDurationValue = null;

  /**
   * Both parts start empty, so the getters work before anything is decoded.
   */
  public ISO8601DurationEndValue()
    {
    apiDurationValue = new ISO8601DurationValue();
    apiEndValue = new ISO8601DateTimeValue();
    }

  /**
   * constructor allowing to set the initial value.
   * 
   * @param initialValue
   *            a string representation of the initial value.
   * @throws InvalidValueException
   *             if a value error occures.
   */
  public ISO8601DurationEndValue(String initialValue) throws InvalidValueException
    {
    // The parser fills this object through its setters while both parts are still null, so the
    // parser has to create them itself.
    IISO8601TimeSupport iso8601SuppportApi = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
    iso8601SuppportApi.parseStringToDurationEnd(initialValue, this);
    }

  /**
   * constructor allowing to set the initial value.
   * 
   * @param initialDuration
   *            an internal representation of the duration initial value.
   * @param initialDate
   *            an internal representation of the end point initial value (as date).
   */
  public ISO8601DurationEndValue(AbstractDurationValue initialDuration, AbstractDateValue initialDate)
    {
    this.apiDurationValue = new ISO8601DurationValue(initialDuration);
    // A date-only end point: the time part's holder is created but stores null.
    this.apiEndValue = new ISO8601DateTimeValue(initialDate, null);
    }

  /**
   * constructor allowing to set the initial value.
   * 
   * @param initialDuration
   *            an internal representation of the duration initial value.
   * @param initialTime
   *            an internal representation of the end point initial value (as time).
   */
  public ISO8601DurationEndValue(AbstractDurationValue initialDuration, AbstractTimeOfDayValue initialTime)
    {
    this.apiDurationValue = new ISO8601DurationValue(initialDuration);
    // A time-only end point: the date part's holder stores null.
    this.apiEndValue = new ISO8601DateTimeValue(null, initialTime);
    }

  /**
   * constructor allowing to set the initial value.
   * 
   * @param initialDuration
   *            an internal representation of the duration initial value.
   * @param initialDate
   *            an internal representation of the end point initial value (as date).
   * @param initialTime
   *            an internal representation of the end point initial value (as time).
   */
  public ISO8601DurationEndValue(AbstractDurationValue initialDuration, AbstractDateValue initialDate, AbstractTimeOfDayValue initialTime)
    {
    this.apiDurationValue = new ISO8601DurationValue(initialDuration);
    this.apiEndValue = new ISO8601DateTimeValue(initialDate, initialTime);
    }

  @Override
  public boolean asnIsNature(short natureCode)
    {
    return (natureCode == 45);
    }

  public void setStringValue(String newStringValue) throws InvalidValueException
    {
    IISO8601TimeSupport iso8601SuppportApi = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
    iso8601SuppportApi.parseStringToDurationEnd(newStringValue, this);
    }
  
  /**
   * set the new internal value for the duration part.
   * 
   * @param newDuration
   *            the new internal value for the duration part.
   */
  public void setDurationValue(AbstractDurationValue newDuration)
    {
    // The value is set inside the existing holder, so a holder already returned by asnGetDuration
    // stays in use.
    this.apiDurationValue.setDurationValue(newDuration);
    }
  
  /**
   * set the new internal value for the date part of the end point.
   * 
   * @param endDate
   *            the new internal value for the date part of the end point.
   */
  public void setEndDateValue(AbstractDateValue endDate)
    {
    this.apiEndValue.setDateValue(endDate);
    }
  
  /**
   * set the new internal value for the time part of the end point.
   * 
   * @param endTime
   *            the new internal value for the time part of the end point.
   */
  public void setEndTimeValue(AbstractTimeOfDayValue endTime)
    {
    this.apiEndValue.setTimeOfDayValue(endTime);
    }
  
  /**
   * set the new internal value for the end point.
   * 
   * @param endDate
   *            the new internal value for the date part of the end point.
   * @param endTime
   *            the new internal value for the time part of the end point.
   */
  public void setEndValue(AbstractDateValue endDate, AbstractTimeOfDayValue endTime)
    {
    this.apiEndValue.setDateTimeValue(endDate, endTime);
    }

  public String getStringValue() throws InvalidValueException
    {
    IISO8601TimeSupport iso8601SuppportApi = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
    return iso8601SuppportApi.durationEndToString(this);
    }
  
  /**
   * return the code indicating the precision of the encoded duration.
   * 
   * @return the code indicating the precision of the encoded duration.
   */
  public int getDurationAccuracy()
    {
    // With no duration stored, this reports accuracy 7, the default of the duration holder.
    return this.apiDurationValue.getDurationAccuracy();
    }
  
  /**
   * return the internal value of the duration part.
   * 
   * @return the internal value of the duration part.
   */
  public AbstractDurationValue getDurationValue()
    {
    return this.apiDurationValue.getDurationValue();
    }
  
  /**
   * return the code indicating the type of the date part of the end point.
   * 
   * @return the code indicating the type of the date part of the end point.
   */
  public byte getEndDateType()
    {
    return this.apiEndValue.getDateType();
    }
  
  /**
   * return the internal value of the date part of the end point.
   * 
   * @return the internal value of the date part of the end point.
   */
  public AbstractDateValue getEndDateValue()
    {
    return this.apiEndValue.getDateValue();
    }
  
  /**
   * return the code indicating the type of the time part of the end point.
   * 
   * @return the code indicating the type of the time part of the end point.
   */
  public byte getEndTimeType()
    {
    return this.apiEndValue.getTimeOfDayType();
    }
  
  /**
   * return the internal value of the time part of the end point.
   * 
   * @return the internal value of the time part of the end point.
   */
  public AbstractTimeOfDayValue getEndTimeValue()
    {
    return this.apiEndValue.getTimeOfDayValue();
    }

  public IISO8601TimeValue asnGetTimeValue(Context context)
    {
    return this;
    }

  /**
   * Only type 7 is accepted, and only without recurrence, since this class cannot store a
   * recurrence count.
   */
  public IISO8601TimeValue asnSetNewTimeValue(Context context, byte timeValueType, boolean hasRecurrence) throws IllegalArgumentException
    {
    // 7: end-duration
    if (timeValueType != 7 || hasRecurrence)
      {
      throw new IllegalArgumentException("The interval type must be a end-duration without recurrence."); //$NON-NLS-1$
      }
    return this;
    }

  public byte asnGetTimeType(Context context)
    {
    return 7;
    }

  public void asnEndOfDurationEnd(Context context)
    {
    }

  public IISO8601DurationValue asnGetDuration(Context context)
    {
    return apiDurationValue;
    }

  public IISO8601DateTimeValue asnGetEndPoint(Context context)
    {
    return apiEndValue;
    }

  /**
   * The recurrence flag is ignored. Fresh parts replace the old ones, so holders returned earlier
   * are dropped.
   */
  public void asnSetNewDurationEnd(Context context, boolean hasRecurrence)
    {
    apiDurationValue = new ISO8601DurationValue();
    apiEndValue = new ISO8601DateTimeValue();
    }

  /**
   * This always throws, even for a count of zero, because this type has no recurrence.
   */
  public void asnSetRecurrence(Context context, long recurrenceValue) throws InvalidValueException
    {
    throw new InvalidValueException("the interval cannot have a recurrence."); //$NON-NLS-1$
    }

  public boolean asnHasRecurrence(Context context)
    {
    return false;
    }

  public long asnGetRecurrence(Context context)
    {
    // -1 is the answer for "no recurrence", to go with asnHasRecurrence returning false.
    return -1;
    }
  }
