package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDateValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDurationValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeOfDayValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateTimeValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartDurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * The ASN.1 ISO8601 Start Duration data value.<br/>
 */
public class ISO8601StartDurationValue extends Value implements IISO8601StartDurationValue {

    /**
     * Both parts are created eagerly except in the String constructor, whose implicit super
     * constructor leaves them to the parser.
     */
    protected ISO8601DateTimeValue apiStartValue;
    protected ISO8601DurationValue apiDurationValue;

    public ISO8601StartDurationValue() {
        apiStartValue = new ISO8601DateTimeValue();
        apiDurationValue = new ISO8601DurationValue();
    }

    /**
     * Constructor with parameter of ISO8601StartDurationValue.
     * 
     * @param value A string value.
     * @throws InvalidValueException If the service doesn't exist or the parsing has failed.
     */
    public ISO8601StartDurationValue(final String value) throws InvalidValueException {
        // Only Value's constructor runs before parsing, so both fields are still null when the
        // parser receives this object.
        final IISO8601TimeSupport service = (IISO8601TimeSupport) ConfigurationManager
                .getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
        service.parseStringToStartDuration(value, this);
    }

    /**
     * Constructor with parameter of ISO8601StartDurationValue.
     * 
     * @param startDate A start date point.
     * @param duration A duration value.
     */
    public ISO8601StartDurationValue(final AbstractDateValue startDate, final AbstractDurationValue duration) {
        apiStartValue = new ISO8601DateTimeValue(startDate, null);
        apiDurationValue = new ISO8601DurationValue(duration);
    }

    /**
     * Constructor with parameter of ISO8601StartDurationValue.
     * 
     * @param startTime A start time point.
     * @param duration A duration value.
     */
    public ISO8601StartDurationValue(final AbstractTimeOfDayValue startTime, final AbstractDurationValue duration) {
        apiStartValue = new ISO8601DateTimeValue(null, startTime);
        apiDurationValue = new ISO8601DurationValue(duration);
    }

    /**
     * Constructor with parameter of ISO8601StartDurationValue.
     * 
     * @param startDate A start date point.
     * @param startTime A start time point.
     * @param duration A duration value.
     */
    public ISO8601StartDurationValue(final AbstractDateValue startDate, final AbstractTimeOfDayValue startTime,
            final AbstractDurationValue duration) {
        apiStartValue = new ISO8601DateTimeValue(startDate, startTime);
        apiDurationValue = new ISO8601DurationValue(duration);
    }

    /**
     * Sets the value from a String.
     * 
     * @param value A string value.
     * @throws InvalidValueException If the service doesn't exist or the parsing has failed.
     */
    public void setStringValue(final String value) throws InvalidValueException {
        final IISO8601TimeSupport service = (IISO8601TimeSupport) ConfigurationManager
                .getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
        service.parseStringToStartDuration(value, this);
    }

    /**
     * Sets the start date value.
     * 
     * @param startDate A start date value.
     */
    public void setStartDateValue(final AbstractDateValue startDate) {
        // Changes the existing start point in place, so its time part is kept.
        apiStartValue.setDateValue(startDate);
    }

    /**
     * Sets the start time value.
     * 
     * @param startTime A start time value.
     */
    public void setStartTimeValue(final AbstractTimeOfDayValue startTime) {
        apiStartValue.setTimeOfDayValue(startTime);
    }

    /**
     * Sets the start value.
     * 
     * @param startDate A start date value.
     * @param startTime A start time value.
     */
    public void setStartValue(final AbstractDateValue startDate, final AbstractTimeOfDayValue startTime) {
        apiStartValue.setDateTimeValue(startDate, startTime);
    }

    /**
     * Sets the duration value.
     * 
     * @param duration A duration value.
     */
    public void setDurationValue(final AbstractDurationValue duration) {
        // Updates the existing duration part, so a recurring duration subclass keeps its count.
        apiDurationValue.setDurationValue(duration);
    }

    /**
     * Gets the value as a String.
     * 
     * @return A string value.
     * @throws InvalidValueException If the value was not initialized.
     */
    public String getStringValue() throws InvalidValueException {
        final IISO8601TimeSupport service = (IISO8601TimeSupport) ConfigurationManager
                .getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
        return service.startDurationToString(this);
    }

    /**
     * Gets the start date type.
     */
    public byte getStartDateType() {
        return apiStartValue.getDateType();
    }

    /**
     * Gets the start date value. You should test the date type (getStartDateType()) before calling this method !
     */
    public AbstractDateValue getStartDateValue() {
        // The start point may hold only a time, so the date can be absent; check getStartDateType
        // first.
        return apiStartValue.getDateValue();
    }

    /**
     * Gets the start time type.
     */
    public byte getStartTimeType() {
        return apiStartValue.getTimeOfDayType();
    }

    /**
     * Gets the start time value. You should test the time type (getStartTimeType()) before calling this method !
     */
    public AbstractTimeOfDayValue getStartTimeValue() {
        // The start point may hold only a date; check getStartTimeType first.
        return apiStartValue.getTimeOfDayValue();
    }

    /**
     * Gets the duration accuracy.
     */
    public int getDurationAccuracy() {
        return apiDurationValue.getDurationAccuracy();
    }

    /**
     * Gets the duration value.
     */
    public AbstractDurationValue getDurationValue() {
        return apiDurationValue.getDurationValue();
    }

    public IISO8601TimeValue asnGetTimeValue(final Context context) {
        return this;
    }

    public IISO8601TimeValue asnSetNewTimeValue(final Context context, final byte timeType, final boolean isRec)
            throws IllegalArgumentException {
        // Only a plain start-duration request is accepted; a recurring request must use the
        // recurring subclass.
        if (timeType == 6 && !isRec)
            return this;
        throw new IllegalArgumentException(
                "The interval type must be a start-duration without recurrence.");
    }

    public IISO8601DurationValue asnGetDuration(final Context context) {
        return apiDurationValue;
    }

    public IISO8601DateTimeValue asnGetStartPoint(final Context context) {
        return apiStartValue;
    }

    /**
     * Discards both parts and starts from empty ones; isRec is ignored here, and the recurring
     * subclass overrides this method.
     */
    public void asnSetNewStartDuration(final Context context, final boolean isRec) {
        apiStartValue = new ISO8601DateTimeValue();
        apiDurationValue = new ISO8601DurationValue();
    }

    /**
     * Nothing needs doing at the end of a start-duration.
     */
    public void asnEndOfStartDuration(final Context context) {
    }

    public long asnGetRecurrence(final Context context) {
        // -1 is returned to show that no recurrence applies; asnHasRecurrence is false.
        return -1;
    }

    public boolean asnHasRecurrence(final Context context) {
        return false;
    }

    public void asnSetRecurrence(final Context context, final long r) throws InvalidValueException {
        // A plain start-duration never carries a recurrence, so any attempt to set one fails.
        throw new InvalidValueException("the interval cannot have a recurrence.");
    }

    public byte asnGetTimeType(final Context context) {
        // 6 is the start-duration interval type that ISO8601IntervalValue expects.
        return 6;
    }

    public boolean asnIsNature(final short nature) {
        return nature == IType.NATURE_ISO8601TIME;
    }
}
