/*
 * Shares AbstractTimeHMSValue's hour, minute and second with ISO8601TimeHMSLValue and differs only
 * in type code 39.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHMSZValue extends AbstractTimeHMSValue
{
    public ISO8601TimeHMSZValue()
    {
        super();
    }

    public ISO8601TimeHMSZValue(int h, int m, int s)
    {
        super(h, m, s);
    }

    public byte getTimeOfDayType()
    {
        return 39;
    }
}
