package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;

/**
 * IISO8601TimeOfDayValue represents the 'value' of the ISO8601TimeOfDay type.
 */
public interface IISO8601TimeOfDayValue extends IISO8601TimeValue {
    /**
     * The time-of-day type is a bit mask. The low nibble holds the fields: 0x01 hour, 0x02 minute,
     * 0x04 second, 0x08 fraction. The high bits hold the time zone form: 0x10 local (L), 0x20 UTC
     * (Z), 0x40 local with differential (LD).
     */
    public static final byte UNKNOWN_TOD_TYPE = 0x00;
    public static final byte H = 0x01;
    /**
     * 0x03 = hour 0x01 | minute 0x02.
     */
    public static final byte HM = 0x03;
    /**
     * 0x07 = hour | minute | second.
     */
    public static final byte HMS = 0x07;
    /**
     * Fn is the fraction bit alone. It is meant to be combined with hour bits, not used as a full
     * type.
     */
    public static final byte Fn = 0x08;
    /**
     * 0x09 = hour 0x01 | fraction 0x08, so the fraction applies to the hour.
     */
    public static final byte HFn = 0x09;
    /**
     * 0x0B = hour | minute | fraction, so the fraction applies to the minute.
     */
    public static final byte HMFn = 0x0B;
    public static final byte HMSFn = 0x0F;
    /**
     * L, Z and LD are single zone bits, and a composite type carries exactly one of them.
     */
    public static final byte L = 0x10;
    public static final byte Z = 0x20;
    public static final byte LD= 0x40;
    /**
     * 0x70 = L 0x10 | Z 0x20 | LD 0x40. Masking a type with it isolates the zone form, and masking
     * with 0x0F isolates the fields.
     */
    public static final byte localOrUtc= 0x70;
    /**
     * The composites below are field bits OR one zone bit. For example, HMSFnZ 0x2F = 0x07 | 0x08
     * | 0x20, and HMLD 0x43 = 0x03 | 0x40.
     */
    public static final byte HL = 0x11;
    public static final byte HML = 0x13;
    public static final byte HMSL = 0x17;
    public static final byte HFnL = 0x19;
    public static final byte HMFnL = 0x1B;
    public static final byte HMSFnL = 0x1F;
    /**
     * The UTC series repeats the local series with 0x20 in place of 0x10.
     */
    public static final byte HZ = 0x21;
    public static final byte HMZ = 0x23;
    public static final byte HMSZ = 0x27;
    public static final byte HFnZ = 0x29;
    public static final byte HMFnZ = 0x2B;
    public static final byte HMSFnZ = 0x2F;
    /**
     * The differential series uses 0x40. Only these types carry the diff sign, hours and minutes
     * read by asnIsDiffNegative, asnGetDiffHour and asnGetDiffMinute.
     */
    public static final byte HLD = 0x41;
    public static final byte HMLD = 0x43;
    public static final byte HMSLD = 0x47;
    public static final byte HFnLD = 0x49;
    public static final byte HMFnLD = 0x4B;
    /**
     * 0x4F = all four field bits 0x0F | LD 0x40, the richest form. Its setter, asnSetHMSFnLD,
     * takes every field plus the differential.
     */
    public static final byte HMSFnLD = 0x4F;

    /**
     * Gets the timeOfDayType of the ISO8601TimeOfDay.
     * 
     * @return TimeOfDay byte enumerated.
     */
    public byte asnGetTimeOfDayType(Context ctxt);
       
    /**
     * Gets the Hour of the ISO8601TimeOfDay.
     * 
     * @throws InvalidValueException if there is a value management error
     * 
     * @return The Hour.
     */
    public int asnGetHour(Context ctxt) throws InvalidValueException;
    
    /**
     * Gets the Minute of the ISO8601TimeOfDay.
     * 
     * @throws InvalidValueException if there is a value management error
     * 
     * @return The Minute.
     */    
    public int asnGetMinute(Context ctxt) throws InvalidValueException;
    
    /**
     * Gets the Second of the ISO8601TimeOfDay.
     * 
     * @throws InvalidValueException if there is a value management error
     * 
     * @return The Second.
     */
    public int asnGetSecond(Context ctxt) throws InvalidValueException;
    
    /**
     * Gets the fraction* of the ISO8601TimeOfDay.
     * 
     * @throws InvalidValueException if there is a value management error
     * 
     * @return The fraction*.
     */    
    public long asnGetTimeOfDayFraction(Context ctxt) throws InvalidValueException;

    /**
     * Gets the number of digits after the comma. 
     * 
     * @return The number of digits after the comma.
     * @throws InvalidValueException if there is a value management error
     */
    public int asnGetTimeOfDayFractionDigits(Context ctxt) throws InvalidValueException;

    /**
     * In the localDifferential case, this method indicates if the differential is negative (true) 
     * or positive (false).
     * 
     * @return The negative differential state.
     * @throws InvalidValueException if there is a value management error
     */
    public boolean asnIsDiffNegative(Context ctxt) throws InvalidValueException;

    /**
     * In the localDifferential case, this method gives the difference in hours
     * from UTC.
     * 
     * @return The differential hours.
     * @throws InvalidValueException if there is a value management error
     */
    public int asnGetDiffHour(Context ctxt) throws InvalidValueException;
    
    /**
     * In the localDifferential case, this method gives the difference in minutes
     * from UTC.
     * 
     * @return The differential minutes.
     * @throws InvalidValueException if there is a value management error
     */
    public int asnGetDiffMinute(Context ctxt) throws InvalidValueException;
    
    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     */
    public void asnSetHL(Context ctxt, int h);
    
    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param m The minute, max is 60.
     */
    public void asnSetHML(Context ctxt, int h, int m);

    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param m The minute, max is 60.
     * @param s The second, max is 60.
     */
    public void asnSetHMSL(Context ctxt, int h, int m, int s);
    
    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param f The fraction*,(ex:00.1498=00, .1498=fraction*),
     * 		    of a time unit defined by the corresponding number of digits.
     * @param digits The number of digits after the comma. 
     * <p>Ex: 00.1498=00;4 , .1498=1498;4</p>
     */
    public void asnSetHFnL(Context ctxt, int h, long f, int digits);

    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param m The minute, max is 60.
     * @param f The fraction*,(ex:00.1498=00, .1498=fraction*),
     * 		    of a time unit defined by the corresponding number of digits.
     * @param digits The number of digits after the comma. 
     * <p>Ex: 00.1498=00;4 , .1498=1498;4</p>
     */
    public void asnSetHMFnL(Context ctxt, int h, int m, long f, int digits);

    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param m The minute, max is 60.
     * @param s The second, max is 60.
     * @param f The fraction*,(ex:00.1498=00, .1498=fraction*),
     * 		    of a time unit defined by the corresponding number of digits.
     * @param digits The number of digits after the comma. 
     * <p>Ex: 00.1498=00;4 , .1498=1498;4</p>
     */
    public void asnSetHMSFnL(Context ctxt, int h, int m, int s, long f, int digits);

    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * 
     */
    public void asnSetHZ(Context ctxt, int h);
    
    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param m The minute, max is 60.
     */
    public void asnSetHMZ(Context ctxt, int h, int m);
    
    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param m The minute, max is 60.
     * @param s The second, max is 60.
     */
    public void asnSetHMSZ(Context ctxt, int h, int m, int s);
    
    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param f The fraction*,(ex:00.1498=00, .1498=fraction*),
     * 		    of a time unit defined by the corresponding number of digits.
     * @param digits The number of digits after the comma. 
     * <p>Ex: 00.1498=00;4 , .1498=1498;4</p>
     */
    public void asnSetHFnZ(Context ctxt, int h, long f, int digits);
    

    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param m The minute, max is 60.
     * @param f The fraction*,(ex:00.1498=00, .1498=fraction*),
     * 		    of a time unit defined by the corresponding number of digits.
     * @param digits The number of digits after the comma. 
     * <p>Ex: 00.1498=00;4 , .1498=1498;4</p>
     */
    public void asnSetHMFnZ(Context ctxt, int h, int m, long f, int digits);
    

    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param m The minute, max is 60.
     * @param s The second, max is 60.
     * @param f The fraction*,(ex:00.1498=00, .1498=fraction*),
     * 		    of a time unit defined by the corresponding number of digits.
     * @param digits The number of digits after the comma. 
     * <p>Ex: 00.1498=00;4 , .1498=1498;4</p>
     */
    public void asnSetHMSFnZ(Context ctxt, int h, int m, int s, long f, int digits);
    

    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param negativeDifferential tells if the diffDuration is positive or negative.
     * @param diffHour the hours of the diffDuration, max is 12.
     * @param diffMin the minutes of the diffDuration, max is 60.
     */
    public void asnSetHLD(Context ctxt, int h, boolean negativeDifferential, int diffHour, int diffMin);
    
    
    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param m The minute, max is 60.
     * @param negativeDifferential tells if the diffDuration is positive or negative.
     * @param diffHour the hours of the diffDuration, max is 12.
     * @param diffMin the minutes of the diffDuration, max is 60.
     */
    public void asnSetHMLD(Context ctxt, int h, int m, boolean negativeDifferential, int diffHour, int diffMin);
    
    
    /**
     *  Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param m The minute, max is 60.
     * @param s The second, max is 60.
     * @param negativeDifferential tells if the diffDuration is positive or negative.
     * @param diffHour the hours of the diffDuration, max is 12.
     * @param diffMin the minutes of the diffDuration, max is 60.
     */
    public void asnSetHMSLD(Context ctxt, int h, int m, int s, boolean negativeDifferential, int diffHour, int diffMin);
    
    
    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param fr The fraction*,(ex:00.1498=00, .1498=fraction*),
     * 		    of a time unit defined by the corresponding number of digits.
     * @param digits The number of digits after the comma. 
     * <p>Ex: 00.1498=00;4 , .1498=1498;4</p>
     * @param negativeDifferential tells if the diffDuration is positive or negative.
     * @param diffHour the hours of the diffDuration, max is 12.
     * @param diffMin the minutes of the diffDuration, max is 60.
     */
	public void asnSetHFnLD(Context ctxt, int h, long fr, int digits,
			boolean negativeDifferential, int diffHour, int diffMin);

    /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param m The minute, max is 60.
     * @param fr The fraction*,(ex:00.1498=00, .1498=fraction*),
     * 		    of a time unit defined by the corresponding number of digits.
     * @param digits The number of digits after the comma. 
     * <p>Ex: 00.1498=00;4 , .1498=1498;4</p>
     * @param negativeDifferential tells if the diffDuration is positive or negative.
     * @param diffHour the hours of the diffDuration, max is 12.
     * @param diffMin the minutes of the diffDuration, max is 60.
     */
	public void asnSetHMFnLD(Context ctxt, int h, int m, long fr, int digits,
			boolean negativeDifferential, int diffHour, int diffMin);
    
	   /**
     * Sets the TimeOfDay value, resets any existing one.
     * 
     * @param h The hour, max is 24.
     * @param m The minute, max is 60.
     * @param s The second, max is 60.
     * @param fr The fraction*,(ex:00.1498=00, .1498=fraction*),
     * 		    of a time unit defined by the corresponding number of digits.
     * @param digits The number of digits after the comma. 
     * <p>Ex: 00.1498=00;4 , .1498=1498;4</p>
     * @param negativeDifferential tells if the diffDuration is positive or negative.
     * @param diffHour the hours of the diffDuration, max is 12.
     * @param diffMin the minutes of the diffDuration, max is 60.
     */
	public void asnSetHMSFnLD(Context ctxt, int h, int m, int s, long fr,
			int digits, boolean negativeDifferential, int diffHour, int diffMin);
    
}
