/*
 * Date value holding only a century as a long; reports type code 1, and the no-argument
 * constructor leaves the century at 0.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601DateCValue extends AbstractDateValue
{
    protected long century;


    public ISO8601DateCValue()
    {
    }

    public ISO8601DateCValue(long c)
    {
        this.century = c;
    }

    public byte getDateType()
    {
        return 1;
    }

    public long getCentury()
    {
        return century;
    }

    public void setC(long c)
    {
        this.century = c;
    }
}
