package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;

/**
 * IISO8601DateValue represents the 'value' of the ISO8601Date type.
 */
public interface IISO8601DateValue extends IISO8601TimeValue {
    /**
     * Each date type is a bit mask: 0x02 year, 0x04 month, 0x08 week, 0x10 day, and 0x01 on its
     * own for century. A composite is the OR of its parts.
     */
    public static final byte UNKNOWN_DATE_TYPE = 0x00;
    public static final byte C = 0x01;
    public static final byte Y = 0x02;
    /**
     * 0x06 = Y 0x02 | month 0x04.
     */
    public static final byte YM = (byte)0x06;
    /**
     * 0x16 = Y 0x02 | month 0x04 | day 0x10.
     */
    public static final byte YMD = (byte)0x16;
    /**
     * 0x0A = Y 0x02 | week 0x08.
     */
    public static final byte YW = (byte)0x0A;
    /**
     * 0x12 = Y 0x02 | day 0x10, the day counted within the year.
     */
    public static final byte YD = (byte)0x12;
    /**
     * 0x1A = Y 0x02 | week 0x08 | day 0x10.
     */
    public static final byte YWD = (byte)0x1A;
    
    /**
     * Gets the DateType of the DateValue.
     * 
     * @return The DateType of the DateValue.
     */
    public byte asnGetDateType(Context ctxt);
    /**
     * Gets the number of century.
     * 
     * @return The number of century.
     * @throws InvalidValueException if there is a value management error
     */    
   public long asnGetCentury(Context ctxt) throws InvalidValueException;

   /**
    * Gets the year.
    * 
    * @return The year.
    * @throws InvalidValueException if there is a value management error
    */
   public long asnGetYear(Context ctxt)  throws InvalidValueException;
   
   /**
    * Gets the month.
    * 
    * @return The month.
    * @throws InvalidValueException if there is a value management error
    */
   public int asnGetMonth(Context ctxt)  throws InvalidValueException;

   /**
    * Gets the week of the wD case.
    * 
    * @return The week of the wD case.
    * @throws InvalidValueException if there is a value management error
    */
   public int asnGetWeek(Context ctxt)  throws InvalidValueException;


   /**
    * Gets the day.
    * 
    * @return The day.
    * @throws InvalidValueException if there is a value management error
    */
   public int asnGetDay(Context ctxt) throws InvalidValueException;

   /**
    * Sets the date value, resets any existing one.
    * 
    * @param c The number of century.
    */
   public void asnSetC(Context ctxt, long c);
   
   /**
    * Sets the date value, resets any existing one.
    * 
    * @param y The year.
    */
   public void asnSetY(Context ctxt, long y);
   
   /**
    * Sets the date value, resets any existing one.
    * 
    * @param year The year.
    * @param month The month, max is 12.
    */
   public void asnSetYM(Context ctxt, long year, int month);
   
   /**
    * Sets the date value, resets any existing one.
    * 
    * @param year The year.
    * @param month The month, max is 12.
    * @param day The day, max is 31.
    */
   public void asnSetYMD(Context ctxt, long year, int month, int day);
   
   /**
    * Sets the date value, resets any existing one.
    * 
    * @param year The year.
    * @param week The week in the year, max is 52.
    */
   public void asnSetYW(Context ctxt, long year, int week);
   
   /**
    * Sets the date value, resets any existing one.
    * 
    * @param year The year.
    * @param week The week in the year.
    * @param day  The day in the year in the week.
    */
   public void asnSetYWD(Context ctxt, long year, int week, int day);
   
   /**
    * Sets the date value, resets any existing one.
    * 
    * @param year The year.
    * @param day The dat, max is 366.
    */
   public void asnSetYD(Context ctxt, long year, int day);
   
    
}
