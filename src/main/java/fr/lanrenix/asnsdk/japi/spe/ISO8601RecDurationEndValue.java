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
 * A duration-end interval whose duration part carries the recurrence count.
 */
public class ISO8601RecDurationEndValue extends ISO8601DurationEndValue {

    /**
     * The duration part is created as the recurring kind, so the casts in setRecurrence and the
     * delegation to it hold.
     */
    public ISO8601RecDurationEndValue() {
        apiDurationValue = new ISO8601RecDurationValue();
        apiEndValue = new ISO8601DateTimeValue();
    }

    /**
     * Constructor with parameter of ISO8601RecDurationEndValue.
     * 
     * @param value A String value.
     * @throws InvalidValueException If the service doesn't exist or the parsing has failed.
     */
    public ISO8601RecDurationEndValue(final String value) throws InvalidValueException {
        // The inherited no-argument constructor runs first, so the parser fills a value whose
        // parts already exist.
        final IISO8601TimeSupport service = (IISO8601TimeSupport) ConfigurationManager
                .getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
        service.parseStringToDurationEnd(value, this);
    }

    /**
     * Constructor with parameter of ISO8601RecDurationEndValue.
     * 
     * @param reccurence A recurrence of intervals.
     * @param duration A duration value.
     * @param endDate An end date point.
     */
    public ISO8601RecDurationEndValue(final long reccurence, final AbstractDurationValue duration,
            final AbstractDateValue endDate) {
        apiDurationValue = new ISO8601RecDurationValue(reccurence, duration);
        // A null time part leaves the end point date-only; the next constructor leaves it
        // time-only.
        apiEndValue = new ISO8601DateTimeValue(endDate, null);
    }

    /**
     * Constructor with parameter of ISO8601RecDurationEndValue.
     * 
     * @param reccurence A recurrence of intervals.
     * @param duration A duration value.
     * @param endTime An end time point.
     */
    public ISO8601RecDurationEndValue(final long reccurence, final AbstractDurationValue duration,
            final AbstractTimeOfDayValue endTime) {
        apiDurationValue = new ISO8601RecDurationValue(reccurence, duration);
        apiEndValue = new ISO8601DateTimeValue(null, endTime);
    }

    /**
     * Constructor with parameter of ISO8601RecDurationEndValue.
     * 
     * @param reccurence A recurrence of intervals.
     * @param duration A duration value.
     * @param endDate An end date point.
     * @param endTime An end time point.
     */
    public ISO8601RecDurationEndValue(final long reccurence, final AbstractDurationValue duration,
            final AbstractDateValue endDate, final AbstractTimeOfDayValue endTime) {
        apiDurationValue = new ISO8601RecDurationValue(reccurence, duration);
        apiEndValue = new ISO8601DateTimeValue(endDate, endTime);
    }

    /**
     * Sets the recurrence value.
     * 
     * @param recurrence A recurrence of intervals.
     */
    public void setRecurrence(final long recurrence) {
        ((ISO8601RecDurationValue) (apiDurationValue)).setRecurrence(recurrence);
    }

    /**
     * Gets the recurrence value.
     */
    public long getRecurrence() {
        // The count is stored only in the duration part, not in this object.
        return apiDurationValue.asnGetRecurrence(null);
    }

    public IISO8601TimeValue asnGetTimeValue(final Context context) {
        return this;
    }

    public IISO8601TimeValue asnSetNewTimeValue(final Context context, final byte timeType, final boolean isRec)
            throws IllegalArgumentException {
        // Only a recurring duration-end request is accepted; the value itself is returned
        // unchanged.
        if (timeType == 7 && isRec)
            return this;
        else
            throw new IllegalArgumentException("The interval must be a duration-end with recurrence.");
    }

    public void asnSetNewDurationEnd(final Context context, final boolean isRec) {
        // Resets both parts and keeps the recurring duration kind whatever isRec says, so the
        // recurrence slot is always present.
        apiDurationValue = new ISO8601RecDurationValue();
        apiEndValue = new ISO8601DateTimeValue();
    }

    public long asnGetRecurrence(final Context context) {
        return apiDurationValue.asnGetRecurrence(context);
    }

    public boolean asnHasRecurrence(final Context context) {
        // Always true for this class, even before any count has been set.
        return true;
    }

    public void asnSetRecurrence(final Context context, final long r) throws InvalidValueException {
        apiDurationValue.asnSetRecurrence(context, r);
    }
}
