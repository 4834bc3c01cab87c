/*
 * Concrete hour, minute and fraction time built entirely on AbstractTimeHMFnValue, distinguished
 * by type code 27.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHMFnLValue extends AbstractTimeHMFnValue
{
    public ISO8601TimeHMFnLValue()
    {
        super();
    }

    public ISO8601TimeHMFnLValue(int h, int m, long f, int fd)
    {
        super(h, m, f, fd);
    }

    public byte getTimeOfDayType()
    {
        return 27;
    }
}
