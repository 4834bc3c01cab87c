/*
 * Hour, minute and second without a fraction: adds a second to AbstractTimeHMValue, and setHMS
 * chains through setHM and setH so all three are replaced.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public abstract class AbstractTimeHMSValue extends AbstractTimeHMValue
{
    protected int second;

    public AbstractTimeHMSValue()
    {
        super();
    }

    public AbstractTimeHMSValue(int h, int m, int s)
    {
        super(h, m);
        this.second = s;
    }

    public int getSecond()
    {
        return second;
    }

    public void setHMS(int h, int m, int s)
    {
        setHM(h, m);
        this.second = s;
    }
}
