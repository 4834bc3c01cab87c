/*
 * Year, week and day: adds a day to ISO8601DateYWValue, reports type code 26, and setYWD passes
 * year and week on to setYW.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601DateYWDValue extends ISO8601DateYWValue
{
    protected int day;

    public ISO8601DateYWDValue()
    {
    }

    public ISO8601DateYWDValue(long y, int w, int d)
    {
        super(y, w);
        this.day = d;
    }

    public byte getDateType()
    {
        return 26;
    }

    public int getDay()
    {
        return day;
    }

    public void setYWD(long y, int w, int d)
    {
        setYW(y, w);
        this.day = d;
    }
}
