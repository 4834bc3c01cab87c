package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDateValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601DateCValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601DateYDValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601DateYMDValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601DateYMValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601DateYValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601DateYWDValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601DateYWValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;

/**
 * implementation of the date variable interface.
 *
 */
public class ISO8601DateValue extends Value implements IISO8601DateValue
  {

  /**
   * the internal date value.
   */
  protected AbstractDateValue value = null;

  /**
   * default constructor.
   */
  public ISO8601DateValue()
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
  public ISO8601DateValue(String initialValue) throws InvalidValueException
    {
    // The date-only parser from service 24 fills this object, normally by calling setDateValue or
    // the asnSet methods.
    IISO8601TimeSupport iso8601SuppportApi = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
    iso8601SuppportApi.parseStringToDate(initialValue, this);
    }

  /**
   * constructor allowing to set the initial value.
   * 
   * @param initialValue
   *            an internal representation of the initial value.
   */
  public ISO8601DateValue(AbstractDateValue initialValue)
    {
    // The given object is stored by reference, and null leaves the date unset.
    this.value = initialValue;
    }
  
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
    iso8601SuppportApi.parseStringToDate(newStringValue, this);
    }
  
  /**
   * set the internal value.
   * 
   * @param newValue
   *            the internal representation of the new value to set.
   */
  public void setDateValue(AbstractDateValue newValue)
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
    return iso8601SuppportApi.dateToString(this);
    }

  /**
   * return the type of the stored internal value.
   * 
   * @return the code of the type of the stored internal value.
   */
  public byte getDateType()
    {
    // An unset date reports type 0, which none of the asnGet methods below accept.
    if (value != null)
      {
      return value.getDateType();
      }
    return 0;
    }

  /**
   * return the internal value.
   * 
   * @return the internal value.
   */
  public AbstractDateValue getDateValue()
    {
    return value;
    }
  
  public IISO8601TimeValue asnGetTimeValue(Context context)
    {
    return this;
    }
  
  public IISO8601TimeValue asnSetNewTimeValue(Context context, byte timeValueType, boolean hasRecurrence) throws IllegalArgumentException
    {
    // 1: date
    if (timeValueType != 1)
      {
      throw new IllegalArgumentException("The time type must be date."); //$NON-NLS-1$
      }
    return this;
    }
  
  public long asnGetCentury(Context context) throws InvalidValueException
    {
    // A missing value is reported through the helper before any type code is read, so the
    // dereferences below never see null.
    ISO8601TimeValue.checkValuePresence(context, value);
    // 1: century only
    if (value.getDateType() == 1)
      {
      // Type 1 holds a century and nothing else, so it is the only type that can answer this call.
      return ((ISO8601DateCValue)value).getCentury();
      }
    throw new InvalidValueException("century absent from the date value", context.valuePath); //$NON-NLS-1$
    }
  
  public int asnGetDay(Context context) throws InvalidValueException
    {
    ISO8601TimeValue.checkValuePresence(context, value);
    // Only the three forms that carry a day answer this. For example, year-week (type 10) has no
    // day and throws.
    int dateType = value.getDateType();
    // 22: year-month-day, 26: year-week-day, 18: year-day
    if (dateType == 22)
      {
      return ((ISO8601DateYMDValue)value).getDay();
      } 
    else if (dateType == 26)
      {
      return ((ISO8601DateYWDValue)value).getDay();
      } 
    else if (dateType == 18) 
      {
      return ((ISO8601DateYDValue)value).getDay();
      }
    throw new InvalidValueException("day absent from the date value", context.valuePath); //$NON-NLS-1$
    }
  
  public int asnGetMonth(Context context) throws InvalidValueException
    {
    ISO8601TimeValue.checkValuePresence(context, value);
    int dateType = value.getDateType();
    // 6: year-month, 22: year-month-day
    if (dateType == 6 ||
        dateType == 22) 
      {
      // Both types cast to the year-month class, so year-month-day must be a subtype of it, or
      // this cast fails for type 22.
      return ((ISO8601DateYMValue)value).getMonth();
      }
    throw new InvalidValueException("month absent from the date value", context.valuePath); //$NON-NLS-1$
    }
  
  public int asnGetWeek(Context context) throws InvalidValueException
    {
    ISO8601TimeValue.checkValuePresence(context, value);
    int dateType = value.getDateType();
    // 26: year-week-day, 10: year-week
    if (dateType == 26 ||
        dateType == 10) 
      {
      // The same rule holds here: type 26 is read through the year-week class.
      return ((ISO8601DateYWValue)value).getWeek();
      }
    throw new InvalidValueException("week absent from the date value", context.valuePath); //$NON-NLS-1$
    }
  
  public long asnGetYear(Context context) throws InvalidValueException
    {
    ISO8601TimeValue.checkValuePresence(context, value);
    // Every type other than century-only is read as a year value, so all other date classes must
    // extend the year class.
    if (value.getDateType() == 1)
      {
      throw new InvalidValueException("year absent from the date value", context.valuePath); //$NON-NLS-1$
      }
    return  ((ISO8601DateYValue)value).getYear();
    }
  
  public void asnSetC(Context context, long centuryValue)
    {
    // Each setter replaces the whole stored value with a new object of the matching form. The
    // previous form is not kept.
    this.value = new ISO8601DateCValue(centuryValue); 
    }
  
  public void asnSetY(Context context, long yearValue)
    {
    this.value = new ISO8601DateYValue(yearValue);
    }
  
  public void asnSetYD(Context context, long yearValue, int dayValue)
    {
    this.value = new ISO8601DateYDValue(yearValue, dayValue);
    }
  
  public void asnSetYM(Context context, long yearValue, int monthValue)
    {
    this.value = new ISO8601DateYMValue(yearValue, monthValue);
    }
  
  public void asnSetYMD(Context context, long yearValue, int monthValue, int dayValue)
    {
    this.value = new ISO8601DateYMDValue(yearValue, monthValue, dayValue);
    }
  
  public void asnSetYW(Context context, long yearValue, int weekValue)
    {
    this.value = new ISO8601DateYWValue(yearValue, weekValue);
    }
  
  public void asnSetYWD(Context context, long yearValue, int weekValue, int dayValue)
    {
    this.value = new ISO8601DateYWDValue(yearValue, weekValue, dayValue);
    }

  public byte asnGetTimeType(Context context)
    {
    return 1;
    }

  @Override
  public byte asnGetDateType(Context context)
    {
    // An unset date reports 0, the same as getDateType.
    return value != null ? value.getDateType() : 0;
    }
  }
