/*
 * Adds a minute to ISO8601TimeHLDValue's hour and time difference, reporting type code 67; setHM
 * changes hour and minute but leaves the difference alone.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHMLDValue extends ISO8601TimeHLDValue
{
    protected int minute;

    public ISO8601TimeHMLDValue()
    {
        super();
    }

    public ISO8601TimeHMLDValue(int h, int m, boolean isN, int hd, int md)
    {
        super(h, isN, hd, md);
        this.minute = m;
    }

    public byte getTimeOfDayType()
    {
        return 67;
    }

    public int getMinute()
    {
        return minute;
    }

    public void setHM(int h, int m)
    {
        setH(h);
        this.minute = m;
    }
}
