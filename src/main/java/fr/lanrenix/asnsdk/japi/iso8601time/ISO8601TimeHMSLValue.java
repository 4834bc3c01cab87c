/*
 * Hour, minute and second from AbstractTimeHMSValue without a fraction, identified by type code
 * 23.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHMSLValue extends AbstractTimeHMSValue
{
    public ISO8601TimeHMSLValue()
    {
        super();
    }

    public ISO8601TimeHMSLValue(int h, int m, int s)
    {
        super(h, m, s);
    }

    public byte getTimeOfDayType()
    {
        return 23;
    }
}
