package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

/**
 * IISO8601DurationEndValue represents the 'value' of the ISO8601DurationEnd type.
 */
public interface IISO8601DurationEndValue extends IISO8601IntervalValue {
    
    /**
     * Gets the Duration of the ISO8601DurationEnd.
     * 
     * @return The Duration.
     */
    public IISO8601DurationValue asnGetDuration(Context ctxt);
    
    /**
     * Gets the endPoint of the ISO8601DurationEnd.
     * 
     * @return The endPoint.
     */    
    public IISO8601DateTimeValue asnGetEndPoint(Context ctxt);
    
    /**
     * SPE specific method.
     * Creates a new ISO8601DurationEnd.
     * 
     * @param recInterval -> if the interval is a RecInterval.
     */
    public void asnSetNewDurationEnd(Context ctxt, boolean recInterval);
    
    /**
     * SPE specific method.
     * informs the value of the encoding/decoding
     * of a new DurationEnd is complete.
     */
    public void asnEndOfDurationEnd(Context ctxt);
}
