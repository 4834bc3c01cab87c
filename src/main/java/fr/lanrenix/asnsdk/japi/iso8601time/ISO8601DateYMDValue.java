/*
 * Year, month and day: extends ISO8601DateYMValue with a day, reports type code 22, and setYMD
 * sets year and month through setYM before the day.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601DateYMDValue extends ISO8601DateYMValue
{
    protected int day;

    public ISO8601DateYMDValue()
    {
    }

    public ISO8601DateYMDValue(long y, int m, int d)
    {
        super(y, m);
        this.day = d;
    }

    public byte getDateType()
    {
        return 22;
    }

    public int getDay()
    {
        return day;
    }

    public void setYMD(long y, int m, int d)
    {
        setYM(y, m);
        this.day = d;
    }
}
