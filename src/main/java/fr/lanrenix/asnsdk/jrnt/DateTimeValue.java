package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;

/**
 * runtime value class to represent an ISO8601 DATETIME 
 */
public class DateTimeValue extends ISO8601TimeValue
{
    /**
     * Each part holds fieldFlags 0x00 when absent; DateTime builds and compares on that rule.
     */
    protected DateValue date;
    protected TimeOfDayValue time;

    public byte getTimeType(Context context)
    {
      // Same time type as DateTime.getTimeType.
      return 0x03;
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
