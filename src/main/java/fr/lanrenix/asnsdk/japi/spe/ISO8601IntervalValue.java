package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IISO8601IntervalValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * The ASN.1 ISO8601 Time interval data value.<br/>
 */
public class ISO8601IntervalValue extends Value implements IISO8601IntervalValue {

    /**
     * Holds exactly one of the four interval variants, or null until a constructor, setter, parser
     * or asnSetNewTimeValue fills it; every accessor below reads its kind from this object.
     */
    protected IISO8601IntervalValue value;

    public ISO8601IntervalValue() {
    }

    /**
     * Constructor with parameter of ISO8601IntervalValue.
     * 
     * @param value A String value.
     * @throws InvalidValueException If the service doesn't exist or the parsing has failed.
     */
    public ISO8601IntervalValue(final String value) throws InvalidValueException {
        // The time support service is looked up on every call, and the parser writes its result
        // back into this object.
        final IISO8601TimeSupport service = (IISO8601TimeSupport) ConfigurationManager
                .getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
        service.parseStringToInterval(value, this);
    }

    /**
     * Constructor with parameter of ISO8601IntervalValue.
     * 
     * @param startEnd A start and end point with or without recurrence.
     */
    public ISO8601IntervalValue(final ISO8601StartEndValue startEnd) {
        value = startEnd;
    }

    /**
     * Constructor with parameter of ISO8601IntervalValue.
     * 
     * @param duration A duration with or without recurrence.
     */
    public ISO8601IntervalValue(final ISO8601DurationValue duration) {
        value = duration;
    }

    /**
     * Constructor with parameter of ISO8601IntervalValue.
     * 
     * @param startDuration A start point followed by a duration with or without recurrence.
     */
    public ISO8601IntervalValue(final ISO8601StartDurationValue startDuration) {
        value = startDuration;
    }

    /**
     * Constructor with parameter of ISO8601IntervalValue.
     * 
     * @param durationEnd A duration followed by an end point with or without recurrence.
     */
    public ISO8601IntervalValue(final ISO8601DurationEndValue durationEnd) {
        value = durationEnd;
    }

    /**
     * Sets the value from a String.
     * 
     * @param value A String value
     * @throws InvalidValueException If the service doesn't exist or the parsing has failed.
     */
    public void setStringValue(final String value) throws InvalidValueException {
        final IISO8601TimeSupport service = (IISO8601TimeSupport) ConfigurationManager
                .getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
        service.parseStringToInterval(value, this);
    }

    /**
     * Sets the value of the ISO8601StartEndValue.
     * 
     * @param startEnd A start and end point with or without recurrence.
     */
    public void setStartEndValue(final ISO8601StartEndValue startEnd) {
        value = startEnd;
    }

    /**
     * Sets the value of the ISO8601DurationValue.
     * 
     * @param duration A duration with or without recurrence.
     */
    public void setDurationValue(final ISO8601DurationValue duration) {
        value = duration;
    }

    /**
     * Sets the value of the ISO8601StartDurationValue.
     * 
     * @param startDuration A start point followed by a duration with or without recurrence.
     */
    public void setStartDurationValue(final ISO8601StartDurationValue startDuration) {
        value = startDuration;
    }

    /**
     * Sets the value of the ISO8601DurationEndValue.
     * 
     * @param durationEnd A duration followed by an end point with or without recurrence.
     */
    public void setDurationEndValue(final ISO8601DurationEndValue durationEnd) {
        value = durationEnd;
    }

    /**
     * Gets the value as a String.
     * 
     * @return A string value
     * @throws InvalidValueException If the value was not initialized.
     */
    public String getStringValue() throws InvalidValueException {
        final IISO8601TimeSupport service = (IISO8601TimeSupport) ConfigurationManager
                .getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
        return service.intervalToString(this);
    }

    /**
     * Returns the interval type, distinguishing the variants with and without recurrence.
     */
    public byte getIntervalType() {
        // A null value has no recurrence and reports time type 12, so an uninitialized interval
        // ends in the default branch and returns 12.
        final boolean isRec = asnHasRecurrence(null);
        // Time types 4..7 map to 4..7 without recurrence and to 8..11 with recurrence
        switch (asnGetTimeType(null)) {
            // Start-end gives 4 without recurrence and 8 with it; each following case adds 4 in
            // the same way, so duration 5 becomes 9.
            case 4:
                if (isRec)
                    return 8;
                else
                    return 4;
            case 5:
                if (isRec)
                    return 9;
                else
                    return 5;
            case 6:
                if (isRec)
                    return 10;
                else
                    return 6;
            case 7:
                if (isRec)
                    return 11;
                else
                    return 7;
            default:
                break;
        }
        // Reached only for time types outside 4..7, including the uninitialized case.
        return 12;
    }

    /**
     * Gets the value as a ISO8601StartEndValue object.
     * 
     * @return A ISO8601StartEndValue object or null if the value is not (if the interval type is not a start-end).
     */
    public ISO8601StartEndValue getStartEndValue() {
        // The recurring subclasses extend the plain classes, so a recurring start-end value also
        // passes this check and is returned through the plain type.
        if (asnGetTimeType(null) == 4)
            return (ISO8601StartEndValue) value;
        return null;
    }

    /**
     * Gets the value as a ISO8601DurationValue object.
     * 
     * @return A ISO8601DurationValue object or null if the value is not (if the interval type is not a duration).
     */
    public ISO8601DurationValue getDurationValue() {
        if (asnGetTimeType(null) == 5)
            return (ISO8601DurationValue) value;
        return null;
    }

    /**
     * Gets the value as a ISO8601StartDurationValue object.
     * 
     * @return A ISO8601StartDurationValue object or null if the value is not (if the interval type is not a
     *         start-duration).
     */
    public ISO8601StartDurationValue getStartDurationValue() {
        if (asnGetTimeType(null) == 6)
            return (ISO8601StartDurationValue) value;
        return null;
    }

    /**
     * Gets the value as a ISO8601DurationEndValue object.
     * 
     * @return A ISO8601DurationEndValue object or null if the value is not (if the interval type is not a
     *         duration-end).
     */
    public ISO8601DurationEndValue getDurationEndValue() {
        if (asnGetTimeType(null) == 7)
            return (ISO8601DurationEndValue) value;
        return null;
    }

    /**
     * Returns null while no variant is held.
     */
    public IISO8601TimeValue asnGetTimeValue(final Context context) {
        return value;
    }

    /**
     * Replaces any current variant with a fresh, empty one of the requested kind; with isRec true,
     * the recurring subclass is chosen.
     */
    public IISO8601TimeValue asnSetNewTimeValue(final Context context, final byte timeType, final boolean isRec)
            throws IllegalArgumentException {
        switch (timeType) {
            case 4:
                if (isRec)
                    value = new ISO8601RecStartEndValue();
                else
                    value = new ISO8601StartEndValue();
                break;
            case 5:
                if (isRec)
                    value = new ISO8601RecDurationValue();
                else
                    value = new ISO8601DurationValue();
                break;
            case 6:
                if (isRec)
                    value = new ISO8601RecStartDurationValue();
                else
                    value = new ISO8601StartDurationValue();
                break;
            case 7:
                if (isRec)
                    value = new ISO8601RecDurationEndValue();
                else
                    value = new ISO8601DurationEndValue();
                break;
            default:
                // Any time type other than 4..7 is rejected here, and the current value is left
                // unchanged.
                throw new IllegalArgumentException("The interval type must be determined.");
        }
        return value;
    }

    /**
     * No null check here, unlike the methods below: calling this before a variant is set
     * dereferences null.
     */
    public long asnGetRecurrence(final Context context) {
        return value.asnGetRecurrence(context);
    }

    public boolean asnHasRecurrence(final Context context) {
        return value != null && value.asnHasRecurrence(context);
    }

    /**
     * Recurrence can only be stored once a variant exists; plain variants reject it themselves.
     */
    public void asnSetRecurrence(final Context context, final long r) throws InvalidValueException {
        if (value != null)
            value.asnSetRecurrence(context, r);
        else
            throw new InvalidValueException("invalid Interval value");
    }

    public byte asnGetTimeType(final Context context) {
        // 12 stands for an interval with no variant yet, matching the fallback in getIntervalType.
        return (value != null) ? value.asnGetTimeType(context) : (byte) 12;
    }

    /**
     * Reports the same nature, 45, as the concrete interval classes.
     */
    public boolean asnIsNature(final short nature) {
        return nature == IType.NATURE_ISO8601TIME;
    }
}
