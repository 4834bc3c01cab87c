/*
 * Concrete time-of-day value holding only the inherited hour, reporting type code 17.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHLValue extends AbstractTimeOfDayValue
{
    public ISO8601TimeHLValue()
    {
    }

    public ISO8601TimeHLValue(int h)
    {
        super(h);
    }

    public byte getTimeOfDayType()
    {
        return 17;
    }
}
