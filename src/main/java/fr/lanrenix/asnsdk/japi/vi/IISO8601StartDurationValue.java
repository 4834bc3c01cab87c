package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

/**
 * IISO8601StartDurationValue represents the 'value' of the IISO8601StartDuration type.
 */
public interface IISO8601StartDurationValue extends IISO8601IntervalValue {
    /**
     * Gets the startPoint of the ISO8601StartDuration.
     * 
     * @return The startPoint.
     */
    public IISO8601DateTimeValue asnGetStartPoint(Context ctxt);
    
    /**
     * Gets the Duration of the ISO8601StartDuration.
     * 
     * @return The Duration.
     */    
    public IISO8601DurationValue asnGetDuration(Context ctxt);
    
    /**
     * SPE specific method.
     * Creates a new ISO8601StartDuration.
     * 
     * @param recInterval -> if the interval is a RecInterval.
     */
    public void asnSetNewStartDuration(Context ctxt, boolean recInterval);
    
    /**
     * SPE specific method.
     * informs the value of the encoding/decoding
     * of a new  startDuration is complete.
     */
    public void asnEndOfStartDuration(Context ctxt);
}
