package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;

/**
 * IISO8601StartEndValue represents the 'value' of the ISO8601StartEnd type.
 */
public interface IISO8601StartEndValue extends IISO8601IntervalValue {
    
    /**
     * Gets the start of the ISO8601StartEnd.
     * 
     * @throws InvalidValueException if there is a bound error
     * 
     * @return the start.
     */
    public IISO8601DateTimeValue asnGetStart(Context ctxt) throws InvalidValueException;
    
    /**
     * Gets the End of the ISO8601StartEnd.
     * 
     * @throws InvalidValueException if there is a bound error
     * 
     * @return The end.
     */    
    public IISO8601DateTimeValue asnGetEnd(Context ctxt) throws InvalidValueException;
    
    /**
     * SPE specific method.
     * Creates a new ISO8601StartEnd.
     */
    public void asnSetNewStartEnd(Context ctxt);
    
    /**
     * SPE specific method.
     * informs the value of the encoding/decoding
     * of a new StartEnd is complete.
     */
    public void asnEndOfStartEnd(Context ctxt);
}
