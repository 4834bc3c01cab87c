package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;

/**
 * This class represents the internal value of an ASN.1 date, which can be of these kinds :
 * Century, Year, Year Month, Year Week, Year Day, Year Month Day, Year Week Day.
 */
public class DateValue extends ISO8601TimeValue
{
    /**
     * A field is read only when its bit is set in fieldFlags.
     */
    protected long century, year;
    protected byte month, week, day;
    /* which of the subfields are present in the value :
         0x01 century, 0x02 year, 0x04 month, 0x08 week, 0x10 day
     */
    protected byte fieldFlags;
    /**
     * Date accepts century alone, or year with month or week or neither, plus an optional day.
     */
    public byte getTimeType(Context context)
    {
      //ISO8601
      return (byte) 0x01;
    }
    
    /**
     * traversal of the AST
     * @param visitor the visitor
     * @throws Exception a possible Java Exception raised by the visitor.
     */
    public void accept(RuntimeVisitor visitor) throws Exception
    {
      visitor.visit(this);
    } 

}
