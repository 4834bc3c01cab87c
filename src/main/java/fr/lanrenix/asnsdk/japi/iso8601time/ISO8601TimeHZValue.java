/*
 * Holds just the inherited hour, like ISO8601TimeHLValue, but reports type code 33.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHZValue extends AbstractTimeOfDayValue
{
    public ISO8601TimeHZValue()
    {
    }

    public ISO8601TimeHZValue(int h)
    {
        super(h);
    }

    public byte getTimeOfDayType()
    {
        return 33;
    }

}
