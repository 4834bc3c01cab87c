/*
 * Same hour-plus-fraction fields as ISO8601TimeHFnLValue from AbstractTimeHFnValue, told apart
 * only by its type code, 41.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHFnZValue extends AbstractTimeHFnValue
{
    public ISO8601TimeHFnZValue()
    {
        super();
    }

    public ISO8601TimeHFnZValue(int h, long f, int fd)
    {
        super(h, f, fd);
    }

    public byte getTimeOfDayType()
    {
        return 41;
    }
}
