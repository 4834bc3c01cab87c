/*
 * A container that holds exactly one ISO 8601 time of any kind: date, time of day, date-time, or
 * one of four interval forms, each with or without recurrence. asnGetTimeType asks the held value
 * for its code, or returns 13 when empty. The typed getters compare that code and cast, returning
 * null on a mismatch. asnSetNewTimeValue installs an empty variant for a chosen code and returns
 * it for the caller to fill. getTimeType folds recurrence into codes 8–11. checkValuePresence is
 * shared with the other value classes in this package.
 */
package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IISO8601IntervalValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class ISO8601TimeValue extends Value implements IISO8601TimeValue {
	/**
	 * The held variant. It stays null until set, and asnGetTimeType reports that state as 13.
	 */
	protected IISO8601TimeValue value;

	/**
	 * Constructor for the ISO8601TimeValue object.
	 * 
	 */
	public ISO8601TimeValue() {}
	
	/**
	 * Constructor using a given string value.
	 * 
	 * @param value the given time.
	 * @throws fr.lanrenix.asnsdk.japi.InvalidValueException when the string doesn't match accepted formats.
	 */
	public ISO8601TimeValue(String value) throws InvalidValueException {
		IISO8601TimeSupport service = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
		service.parseStringToTime(value, this);
	}
	
	/**
	 * Constructor using a give value.
	 * 
	 * @param val the give time.
	 */
	public ISO8601TimeValue(ISO8601DateValue val) {
		value = val;
	}
	
	/**
	 * Constructor using a give value.
	 * 
	 * @param val the give time.
	 */
	public ISO8601TimeValue(ISO8601TimeOfDayValue val) {
		value = val;
	}
	
	/**
	 * Constructor using a give value.
	 * 
	 * @param val the give time.
	 */
	public ISO8601TimeValue(ISO8601DateTimeValue val) {
		value = val;
	}
	
	/**
	 * Constructor using a give value.
	 * 
	 * @param val the give time.
	 */
	public ISO8601TimeValue(ISO8601StartEndValue val) {
		value = val;
	}
	
	/**
	 * Constructor using a give value.
	 * 
	 * @param val the give time.
	 */
	public ISO8601TimeValue(ISO8601DurationValue val) {
		value = val;
	}
	
	/**
	 * Constructor using a give value.
	 * 
	 * @param val the give time.
	 */
	public ISO8601TimeValue(ISO8601StartDurationValue val) {
		value = val;
	}
	
	/**
	 * Constructor using a give value.
	 * 
	 * @param val the give time.
	 */
	public ISO8601TimeValue(ISO8601DurationEndValue val) {
		value = val;
	}
	
	public void setStringValue(String val) throws InvalidValueException {
		IISO8601TimeSupport service = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
		service.parseStringToTime(val, this);
	}
	
	public void setDateValue(ISO8601DateValue val) {
		value = val;
	}
	
	public void setTimeOfDayValue(ISO8601TimeOfDayValue val) {
		value = val;
	}
	
	public void setDateTimeValue(ISO8601DateTimeValue val) {
		value = val;
	}
	
	public void setStartEndValue(ISO8601StartEndValue val) {
		value = val;
	}
	
	public void setDurationValue(ISO8601DurationValue val) {
		value = val;
	}
	
	public void setStartDurationValue(ISO8601StartDurationValue val) {
		value = val;
	}
	
	public void setDurationEndValue(ISO8601DurationEndValue val) {
		value = val;
	}
	
	public String getStringValue() throws InvalidValueException {
		IISO8601TimeSupport service = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
		return service.ISO8601TimeToString(this);
	}
	
	public byte getTimeType() {
		// Passes a null Context, so the held value's asnGetTimeType must tolerate one; the
		// implementations shown here ignore it.
		byte normalTimeType = asnGetTimeType(null);
		switch (normalTimeType) {
		case 4:
			// The cast requires every interval variant to implement IISO8601IntervalValue. For
			// example, a held value that reports 5 and has recurrence yields 9, and codes 4–7
			// become 8–11 in the same way.
			if (((IISO8601IntervalValue)value).asnHasRecurrence(null))
				return 8;
			else
				return 4;
			
		case 5:
			if (((IISO8601IntervalValue)value).asnHasRecurrence(null))
				return 9;
			else
				return 5;
			
		case 6:
			if (((IISO8601IntervalValue)value).asnHasRecurrence(null))
				return 10;
			else
				return 6;
			
		case 7:
			if (((IISO8601IntervalValue)value).asnHasRecurrence(null))
				return 11;
			else
				return 7;
			
		// Codes 1–3 and the empty code 13 pass through unchanged.
		default:
			return normalTimeType;
		}
	}
	
	public ISO8601DateValue getDateValue() {
		// Returns null, not an exception, when another kind is held or the holder is empty.
		if (asnGetTimeType(null) == 1)
			return (ISO8601DateValue)value;
		else
			return null;
	}
	
	public ISO8601TimeOfDayValue getTimeOfDayValue() {
		if (asnGetTimeType(null) == 2)
			return (ISO8601TimeOfDayValue)value;
		else
			return null;
	}
	
	public ISO8601DateTimeValue getDateTimeValue() {
		if (asnGetTimeType(null) == 3)
			return (ISO8601DateTimeValue)value;
		else
			return null;
	}
	
	public ISO8601StartEndValue getStartEndValue() {
		if (asnGetTimeType(null) == 4)
			return (ISO8601StartEndValue)value;
		else
			return null;
	}
	
	public ISO8601DurationValue getDurationValue() {
		if (asnGetTimeType(null) == 5)
			return (ISO8601DurationValue)value;
		else
			return null;
	}
	
	public ISO8601StartDurationValue getStartDurationValue() {
		if (asnGetTimeType(null) == 6)
			return (ISO8601StartDurationValue)value;
		else
			return null;
	}
	
	public ISO8601DurationEndValue getDurationEndValue() {
		if (asnGetTimeType(null) == 7)
			return (ISO8601DurationEndValue)value;
		else
			return null;
	}
	
	/* Implementation of the interface IISO8601TimeValue. */
	public IISO8601TimeValue asnGetTimeValue(Context c) {
		return value;
	}

	public IISO8601TimeValue asnSetNewTimeValue(Context c, byte choice, boolean hasRecurrence)
	throws IllegalArgumentException {
		switch (choice) {
		case 1:
			// Each case replaces the held value with an empty variant. For choices 4–7,
			// hasRecurrence selects the Rec class, and choices 1–3 ignore it.
			value = new ISO8601DateValue();
			break;
		case 2:
			value = new ISO8601TimeOfDayValue();
			break;
		case 3:
			value = new ISO8601DateTimeValue();
			break;
		case 4:
			if (hasRecurrence)
				value = new ISO8601RecStartEndValue();
			else
				value = new ISO8601StartEndValue();
			break;
		case 5:
			if (hasRecurrence)
				value = new ISO8601RecDurationValue();
			else
				value = new ISO8601DurationValue();
			break;
		case 6:
			if (hasRecurrence)
				value = new ISO8601RecStartDurationValue();
			else
				value = new ISO8601StartDurationValue();
			break;
		case 7:
			if (hasRecurrence)
				value = new ISO8601RecDurationEndValue();
			else
				value = new ISO8601DurationEndValue();
			break;
		default:
			// Any other choice, including 0, throws and leaves the previous value in place.
			throw new IllegalArgumentException("The time type must be determined.");
		}
		// The new variant is returned so the caller can fill it, and any earlier value is
		// discarded.
		return value;
	}
	
	public byte asnGetTimeType(Context c) {
		if (value != null)
			return value.asnGetTimeType(c);
		else
			return 13;
	}
	
////// Implementation of INature. //////	
	public boolean asnIsNature(short nature) {
		return nature == IType.NATURE_ISO8601TIME;
	}
	
	protected static void checkValuePresence(Context c, Object value) throws InvalidValueException {
		// c is dereferenced only when value is null, so a null Context is accepted whenever a
		// value is present.
		if (value == null)
			throw new InvalidValueException("absent time value.", c.valuePath);
	}
}
