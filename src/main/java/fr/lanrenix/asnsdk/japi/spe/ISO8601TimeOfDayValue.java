/*
 * Wraps one ISO 8601 time-of-day variant in the value field. The variants differ in whether they
 * carry minutes, seconds, a fraction and a time difference. Each reader first rejects an empty
 * value through ISO8601TimeValue.checkValuePresence, then tests bits of the variant's type byte,
 * then casts to the concrete or abstract class that owns the field. In that byte, low bits 0x03
 * gate minutes, 0x07 gate seconds, 0x08 gates the fraction, and a high nibble of 64 gates the
 * difference. Each asnSet method replaces the whole value with a new variant, and strings go
 * through the time-support service.
 */
package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeHFnValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeHMFnValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeHMSFnValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeHMSValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeHMValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeOfDayValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHFnLDValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHFnLValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHFnZValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHLDValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHLValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMFnLDValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMFnLValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMFnZValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMLDValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMLValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMSFnLDValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMSFnLValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMSFnZValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMSLDValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMSLValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMSZValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHMZValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601TimeHZValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeOfDayValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class ISO8601TimeOfDayValue extends Value implements IISO8601TimeOfDayValue {
	/**
	 * Current variant. It is null until the object is parsed or set, and it is replaced as a whole
	 * rather than edited here.
	 */
	protected AbstractTimeOfDayValue value;
	
	/**
	 * Constructor for the ISO8601TimeOfDayValue object.
	 * 
	 */
	public ISO8601TimeOfDayValue() {}
	
	/**
	 * Constructor using a given string value.
	 * 
	 * @param value the given time.
	 * @throws fr.lanrenix.asnsdk.japi.InvalidValueException when the string doesn't match accepted formats.
	 */
	public ISO8601TimeOfDayValue(String value) throws InvalidValueException {
		IISO8601TimeSupport service = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
		// The service receives this object and fills value through its setters, or throws if the
		// string matches no accepted format.
		service.parseStringToTimeOfDay(value, this);
	}
	
	/**
	 * Constructor using a give value.
	 * 
	 * @param val the give time.
	 */
	public ISO8601TimeOfDayValue(AbstractTimeOfDayValue val) {
		// Stores the given reference as it is. A null leaves the object empty, and the asn readers
		// then throw.
		value = val;
	}
	
	public void setStringValue(String val) throws InvalidValueException {
		IISO8601TimeSupport service = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
		service.parseStringToTimeOfDay(val, this);
	}
	
	public void setTimeOfDayValue(AbstractTimeOfDayValue val) {
		value = val;
	}
	
	/**
	 * Method that translate the value in string.
	 * 
	 * @return the string translation of the value.
	 * @throws fr.lanrenix.asnsdk.japi.InvalidValueException if the value is invalid.
	 */
	public String getStringValue() throws InvalidValueException {
		IISO8601TimeSupport service = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
		return service.timeOfDayToString(this);
	}
	
	public byte getTimeOfDayType() {
		// Returns 0 when empty, so callers can test the type without an exception.
		if (value != null)
			return value.getTimeOfDayType();
		else
			return 0;
	}
	
	public AbstractTimeOfDayValue getTimeOfDayValue() {
		return value;
	}
	
	
	/* Implementation of the interface IISO8601TimeValue. */
	public IISO8601TimeValue asnGetTimeValue(Context c) {
		return this;
	}

	public IISO8601TimeValue asnSetNewTimeValue(Context c, byte choice, boolean hasRecurrence)
	throws IllegalArgumentException {
		// Only choice 2 is accepted and hasRecurrence is ignored. Returning this means the caller
		// fills this same object.
		if (choice != 2)
			throw new IllegalArgumentException("The time type must be time-of-day.");
		else
			return this;
	}
		
	
	
	/* Implementation of the interface IISO8601TimeOfDayValue. */
	public boolean asnIsDiffNegative(Context c) throws InvalidValueException {
		// The sign is read only when the high nibble of the type is exactly 64. The cast relies on
		// every variant with that nibble being an ISO8601TimeHLDValue, and otherwise it throws
		// ClassCastException.
		ISO8601TimeValue.checkValuePresence(c, value);
		int timeOfDayType = value.getTimeOfDayType();
        if ((timeOfDayType & 0xF0) == 64) {
		    return ((ISO8601TimeHLDValue)value).isNegativeTimeDiff();
        }
        else
            throw new InvalidValueException("time difference absent from the time of day value.", c.valuePath);
	}

	/**
	 * Uses the same nibble test and cast as asnIsDiffNegative.
	 */
	public int asnGetDiffHour(Context c) throws InvalidValueException {
		ISO8601TimeValue.checkValuePresence(c, value);
		int timeOfDayType = value.getTimeOfDayType();
        if ((timeOfDayType & 0xF0) == 64) {
            return ((ISO8601TimeHLDValue)value).getHourDiff();
        }
        else
            throw new InvalidValueException("time difference absent from the time of day value.", c.valuePath);
    }
	
	public int asnGetDiffMinute(Context c) throws InvalidValueException {
		ISO8601TimeValue.checkValuePresence(c, value);
		int timeOfDayType = value.getTimeOfDayType();
        if ((timeOfDayType & 0xF0) == 64) {
            return ((ISO8601TimeHLDValue)value).getMinDiff();
        }
        else
            throw new InvalidValueException("time difference absent from the time of day value.", c.valuePath);
    }

	/**
	 * Bit 0x08 marks a fraction. With the difference nibble present the value is read as
	 * ISO8601TimeHFnLDValue, and otherwise as AbstractTimeHFnValue, so every fraction variant must
	 * be one of those types.
	 */
	public long asnGetTimeOfDayFraction(Context c) throws InvalidValueException {
		ISO8601TimeValue.checkValuePresence(c, value);
		int timeOfDayType = value.getTimeOfDayType();
        if ((timeOfDayType & 0x08) != 0) {	// has fraction attribute
        	if ((timeOfDayType & 0xF0) == 64) {
            	return ((ISO8601TimeHFnLDValue)value).getFraction();
        	}
        	else {
        		return ((AbstractTimeHFnValue)value).getFraction();
        	}   		
        }
        else
            throw new InvalidValueException("fraction absent from the time of day value.", c.valuePath);
	}
	
	/**
	 * Uses the same bit tests and casts as asnGetTimeOfDayFraction, so the fraction and its digit
	 * count always come from the same object.
	 */
	public int asnGetTimeOfDayFractionDigits(Context c) throws InvalidValueException {
		ISO8601TimeValue.checkValuePresence(c, value);
		int timeOfDayType = value.getTimeOfDayType();
        if ((timeOfDayType & 0x08) != 0) {	// has fraction attribute
        	if ((timeOfDayType & 0xF0) == 64) {
            	return ((ISO8601TimeHFnLDValue)value).getFractionDigits();
        	}
        	else {
            	return ((AbstractTimeHFnValue)value).getFractionDigits();
        	}
        }
        else
            throw new InvalidValueException("fraction absent from the time of day value.", c.valuePath);
	}
    
	public int asnGetHour(Context c) throws InvalidValueException {
		ISO8601TimeValue.checkValuePresence(c, value);
		// Every variant carries an hour, so only presence is checked before reading it.
		return value.getHour();
	}
    
	public int asnGetMinute(Context c) throws InvalidValueException {
		ISO8601TimeValue.checkValuePresence(c, value);
		int timeOfDayType = value.getTimeOfDayType();
        // Minutes need both low bits set. A type of 0x01 gives 1 and throws, while 0x03 or 0x07
        // gives 3 and passes, so variants that carry seconds also report minutes.
        if ((timeOfDayType & 0x03) == 3) {
        	// Here the difference is tested with bit 0x40 alone. The fraction bit then chooses
        	// among the four classes below.
        	if ((timeOfDayType & 0x40) == 64) {
            	if ((timeOfDayType & 0x08) != 0)	// has fraction
            		return ((ISO8601TimeHMFnLDValue)value).getMinute();
            	else
            		return ((ISO8601TimeHMLDValue)value).getMinute();
        	}
        	else {
            	if ((timeOfDayType & 0x08) != 0)	// has fraction
            		return ((AbstractTimeHMFnValue)value).getMinute();
            	else
            		return ((AbstractTimeHMValue)value).getMinute();        		
        	}
        }
        else
            throw new InvalidValueException("minute absent from the time of day value.", c.valuePath);
	}

	public int asnGetSecond(Context c) throws InvalidValueException {
		ISO8601TimeValue.checkValuePresence(c, value);
		int timeOfDayType = value.getTimeOfDayType();
        // Seconds need all three low bits set. For example, 0x4F gives 0x4F & 0x07 = 7, 0x4F &
        // 0x40 = 64 and 0x4F & 0x08 = 8, so the value is read as ISO8601TimeHMSFnLDValue.
        if ((timeOfDayType & 0x07) == 7) {
        	if ((timeOfDayType & 0x40) == 64) {
            	if ((timeOfDayType & 0x08) != 0)	// has fraction
            		return ((ISO8601TimeHMSFnLDValue)value).getSecond();
            	else
            		return ((ISO8601TimeHMSLDValue)value).getSecond();
        	}
        	else {
        		if ((timeOfDayType & 0x08) != 0)	// has fraction
            		return ((AbstractTimeHMSFnValue)value).getSecond();
            	else
            		return ((AbstractTimeHMSValue)value).getSecond();        		
        	}        	
        }
        else
            throw new InvalidValueException("second absent from the time of day value.", c.valuePath);
	}
    
   	/**
   	 * Each asnSet method builds a new variant from its arguments and replaces value. The Context
   	 * is not used, and no range checks are made here.
   	 */
   	public void asnSetHFnL(Context c, int hours, long fraction, int fractionDigits) {
		value = new ISO8601TimeHFnLValue(hours, fraction, fractionDigits);
	}
   	
   	/**
   	 * Variants ending in LD take three extra arguments: the sign, the hour difference and the
   	 * minute difference.
   	 */
   	public void asnSetHFnLD(Context c, int hours, long fraction, int fractionDigits,
   			boolean timeDiffNegative, int hourDiff, int minDiff) {
		value = new ISO8601TimeHFnLDValue(hours, fraction, fractionDigits, timeDiffNegative, hourDiff, minDiff);		
	}
   	
   	public void asnSetHFnZ(Context c, int hours, long fraction, int fractionDigits) {
		value = new ISO8601TimeHFnZValue(hours, fraction, fractionDigits);
	}
   	
   	public void asnSetHL(Context c, int hours)  {
		value = new ISO8601TimeHLValue(hours);		
	}
    
   	public void asnSetHLD(Context c, int hours,
   			boolean timeDiffNegative, int hourDiff, int minDiff) {
		value = new ISO8601TimeHLDValue(hours, timeDiffNegative, hourDiff, minDiff);		
	}
   	
   	/**
   	 * In the HM fraction variants the fraction argument belongs to the minute, while in the HMS
   	 * variants it belongs to the second.
   	 */
   	public void asnSetHMFnL(Context c, int hours, int minutes, long fractionMinute, int fractionDigits) {
		value = new ISO8601TimeHMFnLValue(hours, minutes, fractionMinute, fractionDigits);
	}
   	
   	public void asnSetHMFnLD(Context c, int hours, int minutes, long fractionMinute, int fractionDigits,
			boolean timeDiffNegative, int hourDiff, int minDiff) {
		value = new ISO8601TimeHMFnLDValue(hours, minutes, fractionMinute, fractionDigits, timeDiffNegative, hourDiff, minDiff);
	}
	
	public void asnSetHMFnZ(Context c, int hours, int minutes, long fractionMinute, int fractionDigits) {
		value = new ISO8601TimeHMFnZValue(hours, minutes, fractionMinute, fractionDigits);		
	}
	
	public void asnSetHML(Context c, int hours, int minutes) {
		value = new ISO8601TimeHMLValue(hours, minutes);
	}
	
	public void asnSetHMLD(Context c, int hours, int minutes,
			boolean timeDiffNegative, int hourDiff, int minDiff) {
		value = new ISO8601TimeHMLDValue(hours, minutes, timeDiffNegative, hourDiff, minDiff);
	}
	
	public void asnSetHMSFnL(Context c, int hours, int minutes, int seconds, long fractionsSecond, int fractionDigits) {
		value = new ISO8601TimeHMSFnLValue(hours, minutes, seconds, fractionsSecond, fractionDigits);
	}
	
	public void asnSetHMSFnLD(Context c, int hours, int minutes, int seconds, long fractionsSecond, int fractionDigits,
			boolean timeDiffNegative, int hourDiff, int minDiff) {
		value = new ISO8601TimeHMSFnLDValue(hours, minutes, seconds, fractionsSecond, fractionDigits, timeDiffNegative, hourDiff, minDiff);
	}
	
	public void asnSetHMSFnZ(Context c, int hours, int minutes, int seconds, long fractionsSecond, int fractionDigits) {
		value = new ISO8601TimeHMSFnZValue(hours, minutes, seconds, fractionsSecond, fractionDigits);
	}
	
	public void asnSetHMSL(Context c, int hours, int minutes, int seconds) {
		value = new ISO8601TimeHMSLValue(hours, minutes, seconds);
	}
	
	public void asnSetHMSLD(Context c, int hours, int minutes, int seconds,
		boolean timeDiffNegative, int hourDiff, int minDiff) {
		value = new ISO8601TimeHMSLDValue(hours, minutes, seconds, timeDiffNegative, hourDiff, minDiff);
	}
	
	public void asnSetHMSZ(Context c, int hours, int minutes, int seconds) {
		value = new ISO8601TimeHMSZValue(hours, minutes, seconds);
	}

	public void asnSetHMZ(Context c, int hours, int minutes) {
		value = new ISO8601TimeHMZValue(hours, minutes);
	}
	
	public void asnSetHZ(Context c, int hours) {
		value = new ISO8601TimeHZValue(hours);
	}

	/**
	 * 2 is the time-of-day code that asnSetNewTimeValue here and
	 * ISO8601TimeValue.getTimeOfDayValue match on.
	 */
	public byte asnGetTimeType(Context c) {
		return 2;
	}
	
	public byte asnGetTimeOfDayType(Context c) {
		// Behaves the same as getTimeOfDayType and returns 0 when empty.
		if (value != null)
			return value.getTimeOfDayType();
		else
			return 0;
	}
	
////// Implementation of INature. //////	
	public boolean asnIsNature(short nature) {
		return nature == IType.NATURE_ISO8601TIME;
	}	
}
