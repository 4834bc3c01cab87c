package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;

/***
 * TIME, TIME-OF-DAY, CALENDAR, DATE and LocalTime value. <br>
 * fieldFlags tells which fields are present: 0x01 hour, 0x02 minute, 0x04 second, 0x08 fraction,
 * 0x10 local time, 0x20 UTC time, 0x40 local time with difference.
 */
public class TimeOfDayValue extends ISO8601TimeValue
{
  /**
   * The time fields below are meaningful only where fieldFlags marks them present.
   */
  protected byte hour;
  protected byte minute;
  protected byte second;
  /**
   * Together with fractionDigits; a fraction of 0 is treated as absent when building or comparing.
   */
  protected long fraction;
  protected byte fractionDigits;
  /**
   * Signed; a negative value means a difference behind UTC.
   */
  protected byte hourdiff;
  protected byte mindiff;
  protected byte fieldFlags;
  
  public byte getTimeType(Context context) { return 2; }
  public void accept(RuntimeVisitor visitor) throws Exception { visitor.visit(this); }
}
