package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;

/**
 * This interface represents the DurationValue and its precision.
 */
public interface IISO8601DurationValue extends IISO8601IntervalValue {
    /**
     * The accuracy codes are plain ordinals, not bit flags, and they do not run in unit-size
     * order: W (6) comes after Y (5). Compare codes only for equality.
     */
    public static final int S = 0; //seconds
    public static final int MIN = 1; //minutes
    public static final int H = 2; //hours
    public static final int D = 3; //days
    public static final int MONTH = 4; //months
    public static final int Y = 5; //years
    public static final int W = 6; //weeks
    /**
     * UNKNOWN is the highest code, so a valid accuracy lies in the range 0 to 7.
     */
    public static final int UNKNOWN = 7; //unknown accuracy
    
    /**
     * Gets the accuracy of the DurationValue. Units are constants like S,MIN,H...
     * 
     * @return accuracy
     */
    public int asnGetAccuracy(Context ctxt);
       
    /**
     * Gets the number of years.
     * 
     * @return The number of years.
     * @throws InvalidValueException if there is a value management error
     */    
   public long asnGetYears(Context ctxt) throws InvalidValueException;

   /**
    * Gets the Weeks.
    * 
    * @return The Weeks.
    * @throws InvalidValueException if there is a value management error
    */    
   public long asnGetWeeks(Context ctxt) throws InvalidValueException;

   /**
    * Gets the Months.
    * 
    * @return The Months.
    * @throws InvalidValueException if there is a value management error
    */    
   public long asnGetMonths(Context ctxt) throws InvalidValueException;

   /**
    * Gets the Days.
    * 
    * @return The Days.
    * @throws InvalidValueException if there is a value management error
    */    
   public long asnGetDays(Context ctxt) throws InvalidValueException;

   /**
    * Gets the Hours.
    * 
    * @return The Hours.
    * @throws InvalidValueException if there is a value management error
    */    
   public long asnGetHours(Context ctxt) throws InvalidValueException;

   /**
    * Gets the Minutes.
    * 
    * @return The Minutes.
    * @throws InvalidValueException if there is a value management error
    */
   public long asnGetMinutes(Context ctxt) throws InvalidValueException;

   /**
    * Gets the Seconds.
    * 
    * @return The Seconds.
    * @throws InvalidValueException if there is a value management error
    */   
   public long asnGetSeconds(Context ctxt) throws InvalidValueException;
   
   /**
    * Gets the fraction.
    * 
    * @return The fraction.
    * @throws InvalidValueException if there is a value management error
    */
   public long asnGetFraction(Context ctxt) throws InvalidValueException;
   
   /**
    * Gets the number of digits after the comma. 
    * 
    * @return The number of digits after the comma.
    * @throws InvalidValueException if there is a value management error
    */
   public int asnGetFractionDigits(Context ctxt) throws InvalidValueException;
   
   /**
    * Sets the TimeValue.
    * 
    * @param accuracy
    * @param y
    * @param m
    * @param d
    * @param h
    * @param min
    * @param s
    * @param f
    * @param fractionDigits
    */
   public void asnSetDuration(Context ctxt, int accuracy, long y, long m, long d, long h, long min, long s, long f, int fractionDigits);

   /**
    * Sets the TimeValue.
    * 
    * @param s
    * @param f
    * @param fractionDigits
    */
   public void asnSetDuration(Context ctxt, long s, long f, int fractionDigits);

   /**
    * SPE specific method.
    * Informs the ISO8601Duration value that
    * decoding is done.
    */
   public void asnEndOfDuration(Context ctxt);
   
}
