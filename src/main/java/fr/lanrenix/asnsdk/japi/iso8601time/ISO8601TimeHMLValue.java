/*
 * Hour and minute from AbstractTimeHMValue with no extra state, identified by type code 19.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHMLValue extends AbstractTimeHMValue
{
    public ISO8601TimeHMLValue()
    {
        super();
    }

    public ISO8601TimeHMLValue(int h, int m)
    {
        super(h, m);
    }

    public byte getTimeOfDayType()
    {
        return 19;
    }
}
