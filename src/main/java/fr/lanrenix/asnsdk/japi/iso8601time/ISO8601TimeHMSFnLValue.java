/*
 * Hour, minute, second and fraction, all held by AbstractTimeHMSFnValue; this class adds only type
 * code 31.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHMSFnLValue extends AbstractTimeHMSFnValue
{
    public ISO8601TimeHMSFnLValue()
    {
        super();
    }

    public ISO8601TimeHMSFnLValue(int h, int m, int s, long f, int fd)
    {
        super(h, m, s, f, fd);
    }

    public byte getTimeOfDayType()
    {
        return 31;
    }
}
