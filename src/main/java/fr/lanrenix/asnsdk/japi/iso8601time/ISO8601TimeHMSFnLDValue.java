/*
 * Adds a second to ISO8601TimeHMFnLDValue, so it carries hour, minute, second, fraction and time
 * difference, with type code 79.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHMSFnLDValue extends ISO8601TimeHMFnLDValue
{
    protected int second;

    public ISO8601TimeHMSFnLDValue()
    {
        super();
    }

    public ISO8601TimeHMSFnLDValue(int h, int m, int s, long f, int fd, boolean isN, int hd, int md)
    {
        super(h, m, f, fd, isN, hd, md);
        this.second = s;
    }

    public byte getTimeOfDayType()
    {
        return 79;
    }

    public int getSecond()
    {
        return second;
    }

    /**
     * The fraction and the time difference are not touched.
     */
    public void setHMS(int h, int m, int s)
    {
        setHM(h, m);
        this.second = s;
    }
}
