package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDateValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDurationValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeOfDayValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;

/**
 * A start-duration interval whose duration part carries the recurrence count.
 */
public class ISO8601RecStartDurationValue extends ISO8601StartDurationValue {

    public ISO8601RecStartDurationValue() {
        apiStartValue = new ISO8601DateTimeValue();
        // Must be the recurring duration kind, because setRecurrence casts this field.
        apiDurationValue = new ISO8601RecDurationValue();
    }

    /**
     * Constructor with parameter of ISO8601RecStartDurationValue.
     * 
     * @param value A String value.
     * @throws InvalidValueException If the service doesn't exist or the parsing has failed.
     */
    public ISO8601RecStartDurationValue(final String value) throws InvalidValueException {
        // The implicit super constructor has already created both parts before parsing.
        final IISO8601TimeSupport service = (IISO8601TimeSupport) ConfigurationManager
                .getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
        service.parseStringToStartDuration(value, this);
    }

    /**
     * Constructor with parameter of ISO8601RecStartDurationValue.
     * 
     * @param reccurence A recurrence of intervals.
     * @param startDate A start date point.
     * @param duration An duration value.
     */
    public ISO8601RecStartDurationValue(final long reccurence, final AbstractDateValue startDate,
            final AbstractDurationValue duration) {
        apiStartValue = new ISO8601DateTimeValue(startDate, null);
        // The start point is built before the duration part, which holds the recurrence.
        apiDurationValue = new ISO8601RecDurationValue(reccurence, duration);
    }

    /**
     * Constructor with parameter of ISO8601RecStartDurationValue.
     * 
     * @param reccurence A recurrence of intervals.
     * @param startTime A start time point.
     * @param duration An duration value.
     */
    public ISO8601RecStartDurationValue(final long reccurence, final AbstractTimeOfDayValue startTime,
            final AbstractDurationValue duration) {
        apiStartValue = new ISO8601DateTimeValue(null, startTime);
        apiDurationValue = new ISO8601RecDurationValue(reccurence, duration);
    }

    /**
     * Constructor with parameter of ISO8601RecStartDurationValue.
     * 
     * @param reccurence A recurrence of intervals.
     * @param startDate A start date point.
     * @param startTime A start time point.
     * @param duration An duration value.
     */
    public ISO8601RecStartDurationValue(final long reccurence, final AbstractDateValue startDate,
            final AbstractTimeOfDayValue startTime, final AbstractDurationValue duration) {
        apiStartValue = new ISO8601DateTimeValue(startDate, startTime);
        apiDurationValue = new ISO8601RecDurationValue(reccurence, duration);
    }

    /**
     * Sets the reccurrence value.
     * 
     * @param recurrence A recurrence of intervals.
     */
    public void setRecurrence(final long recurrence) {
        ((ISO8601RecDurationValue) apiDurationValue).setRecurrence(recurrence);
    }

    /**
     * Gets the reccurrence value.
     */
    public long getRecurrence() {
        // The count is read from the duration part, where it is stored.
        return apiDurationValue.asnGetRecurrence(null);
    }

    public IISO8601TimeValue asnSetNewTimeValue(final Context context, final byte timeType, final boolean isRec)
            throws IllegalArgumentException {
        // Only a recurring start-duration request is accepted; the value is reused as it stands.
        if (timeType == 6 && isRec)
            return this;
        throw new IllegalArgumentException("The interval must be a start-duration with recurrence.");
    }

    public void asnSetNewStartDuration(final Context context, final boolean isRec) {
        // Overrides the parent reset so the duration part stays recurring and the recurrence slot
        // is kept.
        apiStartValue = new ISO8601DateTimeValue();
        apiDurationValue = new ISO8601RecDurationValue();
    }

    public long asnGetRecurrence(final Context context) {
        return apiDurationValue.asnGetRecurrence(context);
    }

    public boolean asnHasRecurrence(final Context context) {
        // Always true, whatever count the duration part holds.
        return true;
    }

    public void asnSetRecurrence(final Context context, final long r) throws InvalidValueException {
        apiDurationValue.asnSetRecurrence(context, r);
    }
}
