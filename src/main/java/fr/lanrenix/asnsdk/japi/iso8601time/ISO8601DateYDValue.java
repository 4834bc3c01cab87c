/*
 * Year plus a day number: adds a day to ISO8601DateYValue, overrides the type code with 18, and
 * setYD replaces both parts via setY.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601DateYDValue extends ISO8601DateYValue
{
    protected int day;

    public ISO8601DateYDValue()
    {
    }

    public ISO8601DateYDValue(long y, int d)
    {
        super(y);
        this.day = d;
    }

    public byte getDateType()
    {
        return 18;
    }

    public int getDay()
    {
        return day;
    }

    public void setYD(long y, int d)
    {
        setY(y);
        this.day = d;
    }
}
