package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDurationValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;

/**
 * A duration that also carries a repeat count.
 */
public class ISO8601RecDurationValue extends ISO8601DurationValue {

    /**
     * Starts at 0 unless set by the two-argument constructor, a setter or the parser.
     */
    protected long recurrence;

    public ISO8601RecDurationValue() {
    }

    /**
     * Constructor with parameter of ISO8601RecDurationValue.
     * 
     * @param value A String value.
     * @throws InvalidValueException If the service doesn't exist or the parsing has failed.
     */
    public ISO8601RecDurationValue(final String value) throws InvalidValueException {
        final IISO8601TimeSupport service = (IISO8601TimeSupport) ConfigurationManager
                .getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
        service.parseStringToDuration(value, this);
    }

    /**
     * Constructor with parameter of ISO8601RecDurationValue.
     * 
     * @param recurrence A recurrence of intervals.
     * @param duration A duration value.
     */
    public ISO8601RecDurationValue(final long recurrence, final AbstractDurationValue duration) {
        super(duration);
        this.recurrence = recurrence;
    }

    /**
     * Sets the recurrence value
     */
    public void setRecurrence(final long recurrence) {
        this.recurrence = recurrence;
    }

    /**
     * Gets the recurrence value
     */
    public long getRecurrence() {
        return recurrence;
    }

    public IISO8601TimeValue asnSetNewTimeValue(final Context context, final byte timeType, final boolean isRec)
            throws IllegalArgumentException {
        // Accepts only a recurring duration and keeps this instance in place of creating a new
        // one.
        if (timeType == 5 && isRec)
            return this;
        throw new IllegalArgumentException("The interval must be a duration with recurrence.");
    }

    public long asnGetRecurrence(final Context context) {
        return recurrence;
    }

    public boolean asnHasRecurrence(final Context context) {
        return true;
    }

    public void asnSetRecurrence(final Context context, final long r) throws InvalidValueException {
        // Stored as given, with no range check.
        recurrence = r;
    }
}
