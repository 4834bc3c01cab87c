/*
 * Adds a second to the hour, minute and fraction chain; setHMS passes hour and minute on to setHM
 * and leaves the fraction untouched.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public abstract class AbstractTimeHMSFnValue extends AbstractTimeHMFnValue
{
    protected int second;

    public AbstractTimeHMSFnValue()
    {
        super();
    }

    public AbstractTimeHMSFnValue(int h, int m, int s, long f, int fd)
    {
        super(h, m, f, fd);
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
