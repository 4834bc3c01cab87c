/*
 * Shares all its fields with ISO8601TimeHMFnLValue through AbstractTimeHMFnValue and differs only
 * in its type code, 43.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHMFnZValue extends AbstractTimeHMFnValue
{
    public ISO8601TimeHMFnZValue()
    {
        super();
    }

    public ISO8601TimeHMFnZValue(int h, int m, long f, int fd)
    {
        super(h, m, f, fd);
    }

    public byte getTimeOfDayType()
    {
        return 43;
    }
}
