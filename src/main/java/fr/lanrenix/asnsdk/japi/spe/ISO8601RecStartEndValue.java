package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDateValue;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractTimeOfDayValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * A start-end interval that holds its own recurrence count, unlike the other recurring variants,
 * which keep it in the duration part.
 */
public class ISO8601RecStartEndValue extends ISO8601StartEndValue {

    /**
     * Defaults to 0 until set.
     */
    protected long recurrence;

    public ISO8601RecStartEndValue() {
    }

    /**
     * Constructor with parameter of ISO8601RecStartEndValue.
     * 
     * @param value A String value.
     * @throws InvalidValueException If the service doesn't exist or the parsing has failed.
     */
    public ISO8601RecStartEndValue(final String value) throws InvalidValueException {
        final IISO8601TimeSupport service = (IISO8601TimeSupport) ConfigurationManager
                .getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
        service.parseStringToStartEnd(value, this);
    }

    /**
     * Constructor with parameter of ISO8601RecStartEndValue.
     * 
     * @param reccurence A recurrence of intervals.
     * @param startDate A start date point.
     * @param endDate An end date point.
     */
    public ISO8601RecStartEndValue(final long reccurence, final AbstractDateValue startDate,
            final AbstractDateValue endDate) {
        super(startDate, endDate);
        recurrence = reccurence;
    }

    /**
     * Constructor with parameter of ISO8601RecStartEndValue.
     * 
     * @param reccurence A recurrence of intervals.
     * @param startTime A start time point.
     * @param endTime An end time point.
     */
    public ISO8601RecStartEndValue(final long reccurence, final AbstractTimeOfDayValue startTime,
            final AbstractTimeOfDayValue endTime) {
        super(startTime, endTime);
        recurrence = reccurence;
    }

    /**
     * Constructor with parameter of ISO8601RecStartEndValue.
     * 
     * @param reccurence A recurrence of intervals.
     * @param startDate A start date point.
     * @param startTime A start time point.
     * @param endDate An end date point.
     * @param endTime An end time point.
     */
    public ISO8601RecStartEndValue(final long reccurence, final AbstractDateValue startDate,
            final AbstractTimeOfDayValue startTime, final AbstractDateValue endDate,
            final AbstractTimeOfDayValue endTime) {
        super(startDate, startTime, endDate, endTime);
        recurrence = reccurence;
    }

    /**
     * Sets the recurrence value.
     * 
     * @param recurrence A recurrence of intervals.
     */
    public void setRecurrence(final long recurrence) {
        this.recurrence = recurrence;
    }

    /**
     * Gets the recurrence value.
     */
    public long getRecurrence() {
        return recurrence;
    }

    /**
     * Only a recurring start-end request is accepted, and no new object is created.
     */
    public IISO8601TimeValue asnSetNewTimeValue(final Context context, final byte timeType, final boolean isRec)
            throws IllegalArgumentException {
        if (timeType == 4 && isRec)
            return this;
        throw new IllegalArgumentException("The interval must be a start-end with recurrence.");
    }

    public long asnGetRecurrence(final Context context) {
        return recurrence;
    }

    public boolean asnHasRecurrence(final Context context) {
        return true;
    }

    public void asnSetRecurrence(final Context context, final long r) throws InvalidValueException {
        recurrence = r;
    }

    /**
     * Reports the start-end type, 4; recurrence is signalled separately by asnHasRecurrence.
     */
    public byte asnGetTimeType(final Context context) {
        return 4;
    }

    public boolean asnIsNature(final short nature) {
        return nature == IType.NATURE_ISO8601TIME;
    }
}
