/*
 * Adds a second to ISO8601TimeHMLDValue, giving hour, minute, second and a time difference under
 * type code 71.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHMSLDValue extends ISO8601TimeHMLDValue
{
    protected int second;

    public ISO8601TimeHMSLDValue()
    {
        super();
    }

    public ISO8601TimeHMSLDValue(int h, int m, int s, boolean isN, int hd, int md)
    {
        super(h, m, isN, hd, md);
        this.second = s;
    }

    public byte getTimeOfDayType()
    {
        return 71;
    }

    public int getSecond()
    {
        return second;
    }

    /**
     * Only hour, minute and second change; the difference set at construction or by setTimeDiff
     * stays as it was.
     */
    public void setHMS(int h, int m, int s)
    {
        setHM(h, m);
        this.second = s;
    }
}
