/*
 * Adds a week number to the year in ISO8601DateYValue, reports type code 10, and setYW replaces
 * the year through setY.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601DateYWValue extends ISO8601DateYValue
{
    protected int week;

    public ISO8601DateYWValue()
    {
    }

    public ISO8601DateYWValue(long y, int w)
    {
        super(y);
        this.week = w;
    }

    public byte getDateType()
    {
        return 10;
    }

    public int getWeek()
    {
        return week;
    }

    public void setYW(long y, int w)
    {
        setY(y);
        this.week = w;
    }
}
