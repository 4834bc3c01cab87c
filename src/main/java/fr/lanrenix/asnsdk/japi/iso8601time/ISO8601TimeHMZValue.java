/*
 * Hour and minute through AbstractTimeHMValue like ISO8601TimeHMLValue, but with type code 35.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHMZValue extends AbstractTimeHMValue
{
    public ISO8601TimeHMZValue()
    {
        super();
    }

    public ISO8601TimeHMZValue(int h, int m)
    {
        super(h, m);
    }

    public byte getTimeOfDayType()
    {
        return 35;
    }
}
