/*
 * Extends ISO8601TimeHLDValue's hour and time difference with a fraction pair, reporting type code
 * 73.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHFnLDValue extends ISO8601TimeHLDValue
{
    /**
     * Declared here rather than inherited, because this superclass chain leads to
     * AbstractTimeOfDayValue and not to AbstractTimeHFnValue.
     */
    protected long fraction;
    protected int fractionDigits;

    public ISO8601TimeHFnLDValue()
    {
        super();
    }

    public ISO8601TimeHFnLDValue(int h, long f, int fd, boolean isN, int hd, int md)
    {
        super(h, isN, hd, md);
        this.fraction = f;
        this.fractionDigits = fd;
    }

    public byte getTimeOfDayType()
    {
        return 73;
    }

    public long getFraction()
    {
        return fraction;
    }

    public int getFractionDigits()
    {
        return fractionDigits;
    }

    public void setFraction(long f, int fd)
    {
        this.fraction = f;
        this.fractionDigits = fd;
    }
}
