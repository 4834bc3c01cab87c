package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;

/**
 * IISO8601IntervalValue represents the 'value' of the ISO8601Interval type.
 */
public interface IISO8601IntervalValue extends IISO8601TimeValue{
    /**
     * The highest number to encode or decode for Recurrence value.
     */
    public static final long UNLIMITED_REC = Long.MAX_VALUE;
    
    /**
     * Gets the TimeType of the Interval.
     * 
     * @return DATE_TIME,DATE,TIME_OF_DAY,INTERVAL
     */
    public byte asnGetTimeType(Context ctxt);
    
    /**
     * Gets the IISO8601TimeValue of the ISO8601Interval.
     * 
     * @return The TimeElement.
     */
    public IISO8601TimeValue asnGetTimeValue(Context ctxt);
    
    /**
     * SPE specific method.
     * Creates the new time element into the ISO8601Interval
     * where time elements are constructed. 
     * Prepares the ISO8601IntervalValue to receive TimeValue 
     * information. Behaviour of this method differs for 
     * some ISO8601IntervalValues, like STARTEND.
     * 
     * @param timeType: TIME_OF_DAY,DATE,DATE_TIME
     * @param isRecurring -> if the TimeType defined is a RecurringTime or not
     * @throws IllegalArgumentException,if the TimeType of the TimeElement doesnt exist
     */
    public IISO8601TimeValue asnSetNewTimeValue(Context ctxt, byte timeType, boolean isRecurring) throws IllegalArgumentException;
       
    
    /**
     * Indicates if the RecInterval has a recurrence or not.
     * 
     * <p>If the caller choses not to check the bounded flag, 
     * then he should always check for Recurrence. Indeed, the SDK does
     * not modify this rec value in the unbounded case, and saves resources
     * that way.</p>
     * 
     * @return <code>true</code> If recurrence is defined, <code>false</code> otherwise
     */    
    boolean asnHasRecurrence(Context ctxt);
    
    /**
     * Gets the Recurrence on a RecInterval.
     * 
     * <p>You have to call hasRecurrence, before calling this method.
     * If there is no recurrence, the returned recur is 0.
     * If there is no bounded recurrence, the returned recure is IISO8601Value.UNLIMITED_REC</p>
     * 
     * @return Recurrence on a RecInterval, or
     *                  0 if not a RecInterval or no Recurrence,
     *                  IISO8601IntervalValue.UNLIMITED_REC if unlimited,
     */
    public long asnGetRecurrence(Context ctxt);
        
    /**
     * Sets the Recurrence of a RecurringInterval.
     * 
     * @param recurrence a positive nonzero number less than IISO8601Value.UNLIMITED_REC
     * or
     * 1 if unbounded recurrence
     * 
     * @throws InvalidValueException if there is a bound error
     */
    public void asnSetRecurrence(Context ctxt, long recurrence) throws InvalidValueException;

}
