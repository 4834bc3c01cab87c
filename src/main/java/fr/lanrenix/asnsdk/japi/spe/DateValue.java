package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.iso8601time.AbstractDateValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601DateYMDValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601DateYMValue;
import fr.lanrenix.asnsdk.japi.iso8601time.ISO8601DateYValue;
import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Holds a DATE as a year-month-day value in the inherited value field; null means no date is set.
 * The casts below assume that whatever is stored is a year-month-day value.
 */
public class DateValue extends ISO8601DateValue {

    /**
     * Creates a new date value initialized with <code>null</code>.
     */
    public DateValue() { }

    /**
     * Creates a new date with the specified value.
     * <p>
     * This method is equivalent to:
     * <pre>
     * DateValue tmp = new DateValue();
     * tmp.setStringValue (value);
     * </pre>
     * @param a string encoding of this DATE (ASN.1 DATE type
     *         from 2000) to be contained in this {@link DateValue}
     * @exception InvalidValueException if the parameter is not a
     *             valid encoding
     */
    public DateValue (String dateValue) throws InvalidValueException {
        // service 24 is the ISO 8601 time support
        IISO8601TimeSupport ic = (IISO8601TimeSupport)
                ConfigurationManager.getService
                ((short) 24);
        // The parser fills this object itself. An invalid string throws InvalidValueException, so
        // the object is never handed back half-built.
        ic.parseStringToDate (dateValue, this);
    }

    /**
     * Builds the year-month-day value directly, without going through the string parser.
     */
    public DateValue (long year, int month, int day) {
        this.value = new ISO8601DateYMDValue (year, month, day);
    }

    /**
     * Sets a new value for this DATE.
     * @param a string encoding of this DATE (ASN.1 DATE type
     *         from 2000) to be contained in this {@link DateValue}
     * @exception InvalidValueException if the parameter is not a
     *             valid encoding
     * @see DateValue#getStringValue
     */
    public void setStringValue (String value) throws InvalidValueException {
        IISO8601TimeSupport ic = (IISO8601TimeSupport)
                ConfigurationManager.getService
                ((short) 24);
        ic.parseStringToDate (value, this);
    }

    /**
     * Sets a year, month and day value for this DATE.
     * 
     * @param year year value to set for this DATE.
     * @param month month value to set for this DATE.
     * @param day day value to set for this DATE.
     */
    public void setYMDValue (long year, int month, int day) {
        // The first call creates the holder and later calls update it in place. The cast relies on
        // setDateValue accepting only year-month-day values.
        if (value == null) {
            value = new ISO8601DateYMDValue (year, month, day);
        }
        else {
            ((ISO8601DateYMDValue) value).setYMD (year, month, day);
        }
    }

    /**
     * Sets a new value for this year, month, day DATE.
     * @param date a new value for this DATE.
     * <p> This value must be a {@link ISO8601DateYMDValue}. If it is not, an
     * {@link IllegalArgumentException} exception is thrown.
     */
    public void setDateValue (AbstractDateValue date) {
        // Year-only and year-month shapes are rejected here, which keeps the year-month-day casts
        // in the getters valid.
        if (! (date instanceof ISO8601DateYMDValue)) {
            throw new IllegalArgumentException (
                    "The parameter must be a year-month-day date value.");
        }
        value = date;
    }

    /**
     * Returns the ISO 8601 encoding of the DATE that is contained in
     * this {@link DateValue}.
     * @return a sring encoding of the DATE (ASN.1 DATE type from 2000).
     * @exception InvalidValueException if the {@link DateValue} is not
     *             initialized
     * @see DateValue#setStringValue
     */
    public String getStringValue() throws InvalidValueException {
        IISO8601TimeSupport ic = (IISO8601TimeSupport)
                ConfigurationManager.getService
                ((short) 24);
        return ic.dateToString (this);
    }

    /**
     * The plain getters return -1 when no date is set instead of throwing; the asnGet variants
     * throw instead.
     */
    public long getYear() {
        if (value != null)
            return ((ISO8601DateYMDValue) value).getYear();
        return -1;
    }

    public int getMonth() {
        if (value != null)
            return ((ISO8601DateYMDValue) value).getMonth();
        return -1;
    }

    public int getDay() {
        if (value != null)
            return ((ISO8601DateYMDValue) value).getDay();
        return -1;
    }

    /**
     * A year-month-day date has no century, so this always throws, reporting the value path from
     * the context.
     */
    public long asnGetCentury (Context context) throws InvalidValueException {
        throw new InvalidValueException ("century absent from the date value",
                context.valuePath);
    }

    public int asnGetDay (Context context) throws InvalidValueException {
        // Presence is checked before the cast, so an unset date reports through the context rather
        // than failing the cast.
        ISO8601TimeValue.checkValuePresence (context, value);
        return ((ISO8601DateYMDValue) value).getDay();
    }

    public int asnGetMonth (Context context) throws InvalidValueException {
        ISO8601TimeValue.checkValuePresence (context, value);
        return ((ISO8601DateYMValue) value).getMonth();
    }

    public int asnGetWeek (Context context) throws InvalidValueException {
        // A year-month-day date has no week, so this always throws as well.
        throw new InvalidValueException ("week absent from the date value",
                context.valuePath);
    }

    public long asnGetYear (Context context) throws InvalidValueException {
        ISO8601TimeValue.checkValuePresence (context, value);
        return ((ISO8601DateYValue) value).getYear();
    }

    /**
     * This type keeps only year-month-day dates, so the setters for the other date forms are
     * deliberate no-ops.
     */
    public void asnSetC (Context context, long c) { }

    public void asnSetY (Context context, long y) { }

    public void asnSetYD (Context context, long y, int d) { }

    public void asnSetYM (Context context, long y, int m) { }

    public void asnSetYW (Context context, long y, int w) { }

    public void asnSetYWD (Context context, long y, int w, int d) { }

    public byte asnGetTimeType (Context context) {
        return 1;
    }

    public byte asnGetDateType (Context context) {
        // Reports 22 when a date is set and 0 when it is empty.
        return (value != null)
                ? (byte) 22 : (byte) 0;
    }

    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_DATE);
    }

}
