/*
 * Same fields as ISO8601TimeHMSFnLValue through AbstractTimeHMSFnValue, separated from it only by
 * type code 47.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHMSFnZValue extends AbstractTimeHMSFnValue
{
    public ISO8601TimeHMSFnZValue()
    {
        super();
    }

    public ISO8601TimeHMSFnZValue(int h, int m, int s, long f, int fd)
    {
        super(h, m, s, f, fd);
    }

    public byte getTimeOfDayType()
    {
        return 47;
    }
}
