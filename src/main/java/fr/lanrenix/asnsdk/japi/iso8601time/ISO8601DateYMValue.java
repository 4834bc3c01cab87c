/*
 * Adds a month to the year in ISO8601DateYValue and overrides the type code with 6, which
 * ISO8601DateYMDValue overrides again with 22.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601DateYMValue extends ISO8601DateYValue
{
    protected int month;

    public ISO8601DateYMValue()
    {
    }

    public ISO8601DateYMValue(long y, int m)
    {
        super(y);
        this.month = m;
    }

    public byte getDateType()
    {
        return 6;
    }

    public int getMonth()
    {
        return month;
    }

    public void setYM(long y, int m)
    {
        setY(y);
        this.month = m;
    }
}
