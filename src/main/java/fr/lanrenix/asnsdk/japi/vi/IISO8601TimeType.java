package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

/**
 * This interface represents information about an IISO8601TimeType.
 */
public interface IISO8601TimeType extends IType {

    /*** ITimeValue.TIME NATURE ***/

    /**
     * UNUSED_CODING - Indicate that there are zero PER restrictions on the time elements.
     */
    public static final byte UNUSED_CODING = (byte)0x00; 
    /**
     * MIXED_ENCODING - Indicate that there are PER restrictions on the time elements.
     */
    public static final byte MIXED_ENCODING = (byte)0x36; 


    /*** ITimeType.TIME ATTRIBUTES ***/

    /*** TIME TYPE ***/

    /**
     * Gets the TimeValue.Type of the IISO8601TimeType.
     * 
     * @param ctxt The used Context.
     * 
     * @return DATE,TIME_OF_DAY,DATE_TIME,INTERVAL, for example.
     */
    public byte getTimeType(Context ctxt);


    /*** PER ATTRIBUTES ***/

    /**
     * Indicates if the IISO8601 contains week-day information
     * (PER specific) when the type of the time is DATE.
     * 
     * <p>The logic means it is between this time element boundaries, 
     * and it has the same type than the boundaries.</p>
     * 
     * @param ctxt The used Context.
     * 
     * @return <code>true</code> if there is no week-day attribute,
     * <code>false</code> if there is.
     */
    public boolean isMixedEncoding(Context ctxt);

    /**
     * Gets the perCoding of the IISO8601TimeType. This method
     * can only be called on a compound TIME. Otherwise it will
     * throw a DysfunctionException.
     * 
     * @param ctxt The used Context.
     * 
     * @return UNUSED_CODING or MIXED_ENCODING values.
     * @throws DysfunctionException 
     * If there is no perCoding because the element isn't a compound Time
     * type.
     */
    public byte[] getPerCoding(Context ctxt);

    /**
     * Gets the settings (IsleapYear, yearPrecision)
     * of the IISO8601TimeType. This method
     * can only be called on a compound TIME.
     * Otherwise it will throw a DysfunctionException.
     * 
     * @param ctxt The used Context.
     * 
     * @return An array of IPerSettings that represents the settings
     * used for PER encoding and decoding. If there are no settings, it
     * will be filled with null elements.
     */
    public IPerSettings[] getSettings(Context ctxt);
}
