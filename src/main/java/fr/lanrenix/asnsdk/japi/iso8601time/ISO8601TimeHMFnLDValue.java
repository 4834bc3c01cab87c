/*
 * Adds a minute to ISO8601TimeHFnLDValue's hour, fraction and time difference, with type code 75.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHMFnLDValue extends ISO8601TimeHFnLDValue
{
    protected int minute;

    public ISO8601TimeHMFnLDValue()
    {
        super();
    }

    public ISO8601TimeHMFnLDValue(int h, int m, long f, int fd, boolean isN, int hd, int md)
    {
        super(h, f, fd, isN, hd, md);
        this.minute = m;
    }

    public byte getTimeOfDayType()
    {
        return 75;
    }

    public int getMinute()
    {
        return minute;
    }

    /**
     * Replaces hour and minute only; the fraction and the time difference keep their values.
     */
    public void setHM(int h, int m)
    {
        setH(h);
        this.minute = m;
    }
}
