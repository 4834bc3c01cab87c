/*
 * Holds an ISO 8601 start-end interval as two date-time endpoints, each with an optional date part
 * and an optional time-of-day part. Strings are parsed and produced by the time-support service
 * taken from ConfigurationManager, which receives this object to read or fill. The setters write
 * into the existing endpoints, while asnSetNewStartEnd replaces both endpoints with empty ones.
 * The asn methods present the interval to Context-driven callers as time type 4 with no
 * recurrence.
 */
package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDateValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeOfDayValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateTimeValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class ISO8601StartEndValue extends Value implements IISO8601StartEndValue {
	/**
	 * Start endpoint. getDateType and getTimeOfDayType read only from here, so the end endpoint is
	 * expected to have the same shape.
	 */
	private ISO8601DateTimeValue apiStartValue;
	/**
	 * End endpoint. It is returned directly by asnGetEnd, so callers that fill it change this
	 * object.
	 */
	private ISO8601DateTimeValue apiEndValue;
	
	/**
	 * Constructor for the ISO8601StartEndValue object.
	 * 
	 */
	public ISO8601StartEndValue() {
		apiStartValue = new ISO8601DateTimeValue();
		apiEndValue = new ISO8601DateTimeValue();
	}
	
	/**
	 * Constructor using a give value.
	 * 
	 * @param value the given string value.
	 * @throws fr.lanrenix.asnsdk.japi.InvalidValueException if the give string isn't correct format.
	 */
	public ISO8601StartEndValue(String value) throws InvalidValueException {
		IISO8601TimeSupport service = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
		// The fields are not created before parsing, so both endpoints stay null unless the
		// service sets them. In that case asnGetStart and asnGetEnd throw instead of returning
		// null.
		service.parseStringToStartEnd(value, this);
	}
	
	/**
	 * Constructor using the start/end value from given dates.
	 * 
	 * @param startDate the start date.
	 * @param endDate the end date.
	 */
	public ISO8601StartEndValue(AbstractDateValue startDate, AbstractDateValue endDate) {
		// Date-only endpoints. The null time argument leaves each endpoint without a time of day.
		apiStartValue = new ISO8601DateTimeValue(startDate, null);
		apiEndValue = new ISO8601DateTimeValue(endDate, null);
	}
	
	/**
	 * Constructor using the start/end value from given time.
	 * 
	 * @param startTime the start time.
	 * @param endTime the end time.
	 */
	public ISO8601StartEndValue(AbstractTimeOfDayValue startTime, AbstractTimeOfDayValue endTime) {
		// Time-only endpoints. The null date argument leaves each endpoint without a date.
		apiStartValue = new ISO8601DateTimeValue(null, startTime);
		apiEndValue = new ISO8601DateTimeValue(null, endTime);
	}
	
	/**
	 * Constructor using the start/end value from given date/time.
	 * 
	 * @param startDate the start date.
	 * @param startTime the start time.
	 * @param endDate the end date.
	 * @param endTime the end time.
	 */
	public ISO8601StartEndValue(AbstractDateValue startDate, AbstractTimeOfDayValue startTime, AbstractDateValue endDate, AbstractTimeOfDayValue endTime) {
		apiStartValue = new ISO8601DateTimeValue(startDate, startTime);
		apiEndValue = new ISO8601DateTimeValue(endDate, endTime);
	}
	
	public void setStringValue(String val) throws InvalidValueException {
		IISO8601TimeSupport service = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
		service.parseStringToStartEnd(val, this);
	}
	
	/**
	 * Replaces only the date parts and keeps the current time parts. Both endpoints must already
	 * exist, as they do after the no-argument or value constructors or after asnSetNewStartEnd.
	 */
	public void setStartEndDateValue(AbstractDateValue startValue, AbstractDateValue endValue) {
		apiStartValue.setDateValue(startValue);
		apiEndValue.setDateValue(endValue);
	}
	
	public void setStartEndTimeValue(AbstractTimeOfDayValue startValue, AbstractTimeOfDayValue endValue) {
		apiStartValue.setTimeOfDayValue(startValue);
		apiEndValue.setTimeOfDayValue(endValue);
	}
	
	/**
	 * Sets the dates first and then the times, so all four parts come from the arguments.
	 */
	public void setStartEndValue(AbstractDateValue startDateValue, AbstractTimeOfDayValue startTimeValue, AbstractDateValue endDateValue, AbstractTimeOfDayValue endTimeValue) {
		setStartEndDateValue(startDateValue, endDateValue);
		setStartEndTimeValue(startTimeValue, endTimeValue);
	}
	
	public String getStringValue() throws InvalidValueException {
		IISO8601TimeSupport service = (IISO8601TimeSupport)ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
		return service.startEndToString(this);
	}
	
	public byte getDateType() {
		return apiStartValue.getDateType();
	}
	
	public byte getTimeOfDayType() {
		return apiStartValue.getTimeOfDayType();
	}
	
	public AbstractDateValue getStartDateValue() {
		return apiStartValue.getDateValue();
	}
	
	public AbstractTimeOfDayValue getStartTimeValue() {
		return apiStartValue.getTimeOfDayValue();
	}
	
	public AbstractDateValue getEndDateValue() {
		return apiEndValue.getDateValue();
	}
	
	public AbstractTimeOfDayValue getEndTimeValue() {
		return apiEndValue.getTimeOfDayValue();
	}
	
	/* Implementation of the interface IISO8601IntervalValue. */
	public IISO8601TimeValue asnGetTimeValue(Context c) {
		return this;
	}
	
	public IISO8601TimeValue asnSetNewTimeValue(Context c, byte choice, boolean hasRecurrence)
	throws IllegalArgumentException {
		// Only choice 4 without recurrence matches this class. Returning this lets the caller fill
		// this same object, while choice 4 with hasRecurrence set throws.
		if (choice == 4 && !hasRecurrence)
			return this;
		else
			throw new IllegalArgumentException("The interval type must be a start-end without recurrence.");
	}

	
	
	/* Implementation of the interface IISO8601StartEndValue. */
	public IISO8601DateTimeValue asnGetEnd(Context c) throws InvalidValueException {
		// A null endpoint can only come from the String constructor or setStringValue when the
		// service leaves the field unset.
		if (apiEndValue == null)
			throw new InvalidValueException("end point absent from the start-end value.");
		else
			return apiEndValue;
	}

	public IISO8601DateTimeValue asnGetStart(Context c) throws InvalidValueException {
		if (apiStartValue == null)
			throw new InvalidValueException("start point absent from the start-end value.");
		else
			return apiStartValue;
	}

	/**
	 * Drops any earlier endpoints and installs empty ones, so a new fill does not mix with old
	 * parts.
	 */
	public void asnSetNewStartEnd(Context c) {
		apiStartValue = new ISO8601DateTimeValue();
		apiEndValue = new ISO8601DateTimeValue();
	}

	/**
	 * Has no work to do, because the endpoints are complete once they are filled.
	 */
	public void asnEndOfStartEnd(Context c) {}

	public long asnGetRecurrence(Context c) {
		// -1 means there is no recurrence, which agrees with asnHasRecurrence returning false.
		return -1L;
	}

	public boolean asnHasRecurrence(Context c) {
		return false;
	}

	public byte asnGetTimeType(Context c) {
		// 4 is the start-end code that ISO8601TimeValue.asnSetNewTimeValue and getStartEndValue
		// match on.
		return 4;
	}

	public void asnSetRecurrence(Context c, long recurrence) throws InvalidValueException {
		// Always fails, because this class has no recurrence to store.
		throw new InvalidValueException("the interval cannot have a recurrence.");
	}

////// Implementation of INature. //////	
	public boolean asnIsNature(short nature) {
		return nature == IType.NATURE_ISO8601TIME;
	}
}
