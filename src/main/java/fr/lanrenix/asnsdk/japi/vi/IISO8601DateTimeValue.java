package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;

/**
 * IISO8601DateTimeValue represents the 'value' of the ISO8601DateTime type.
 */
public interface IISO8601DateTimeValue extends IISO8601TimeValue {
    /**
     * Gets the date of the ISO8601 DateTime.
     *
     *@throws InvalidValueException If the Date of this DateTimeValue is not valid.
     *@return the IISO8601DateValue of the ISO8601 DateTime.
     */
    public IISO8601DateValue asnGetDate(Context ctxt) throws InvalidValueException;
    
    /**
     * In the constructed case, gets the timeOfDay of the ISO8601 DateTime.
     *
     *@throws InvalidValueException If the timeOfDay of this DateTimeValue is not valid.
     *@return the IISO8601TimeOfDayValue of the ISO8601 DateTime.
     */    
    public IISO8601TimeOfDayValue asnGetTime(Context ctxt) throws InvalidValueException;

    
    /**
     * SPE specific method.
     * Creates the new time element into the ISO8601where time elements
     * are constructed. 
     * Prepares the ISO8601DateTimeValue to receive TimeValue 
     * information.
     */
    public void asnSetNewDateTime(Context ctxt);
    
    /**
     * SPE specific method.
     * Informs the ISO8601TimeValue the decoding
     * of the ISO8601DateTime is complete.
     */    
    public void asnEndOfDateTime(Context ctxt);

}
