/*
 * Adds a minute to the hour and fraction inherited from AbstractTimeHFnValue, and a setter that
 * updates hour and minute together.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public abstract class AbstractTimeHMFnValue extends AbstractTimeHFnValue
{
    protected int minute;

    public AbstractTimeHMFnValue()
    {
        super();
    }

    public AbstractTimeHMFnValue(int h, int m, long f, int fd)
    {
        super(h, f, fd);
        this.minute = m;
    }

    public int getMinute()
    {
        return minute;
    }

    public void setHM(int h, int m)
    {
        setH(h);
        this.minute = m;
    }
}
