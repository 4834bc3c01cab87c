/*
 * Date value holding a year as a long, with type code 2; the month, week and day variants extend
 * it and override that code.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601DateYValue extends AbstractDateValue
{
    protected long year;

    public ISO8601DateYValue()
    {
    }

    public ISO8601DateYValue(long y)
    {
        this.year = y;
    }

    public byte getDateType()
    {
        return 2;
    }

    public long getYear()
    {
        return year;
    }

    public void setY(long y)
    {
        this.year = y;
    }
}
