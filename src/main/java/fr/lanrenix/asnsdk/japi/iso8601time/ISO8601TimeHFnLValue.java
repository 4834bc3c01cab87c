/*
 * Concrete hour-plus-fraction time using AbstractTimeHFnValue's fields unchanged; only the type
 * code, 25, is its own.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHFnLValue extends AbstractTimeHFnValue
{
    public ISO8601TimeHFnLValue()
    {
        super();
    }

    public ISO8601TimeHFnLValue(int h, long f, int fd)
    {
        super(h, f, fd);
    }

    public byte getTimeOfDayType()
    {
        return 25;
    }
}
