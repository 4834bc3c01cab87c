/*
 * Adds a minute to the hour in AbstractTimeOfDayValue; setHM routes the hour through setH, so
 * subclasses share one hour field.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public abstract class AbstractTimeHMValue extends AbstractTimeOfDayValue
{
    protected int minute;

    public AbstractTimeHMValue()
    {
        super();
    }

    public AbstractTimeHMValue(int h, int m)
    {
        super(h);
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
