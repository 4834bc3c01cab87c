/*
 * Root of the time-of-day hierarchy: holds the hour that the shown subclasses build on and
 * requires each concrete class to report a type code.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public abstract class AbstractTimeOfDayValue
{
    protected int hour;

    public AbstractTimeOfDayValue()
    {
    }

    public AbstractTimeOfDayValue(int h)
    {
        this.hour = h;
    }

    public int getHour()
    {
        return hour;
    }

    public void setH(int h)
    {
        this.hour = h;
    }

    public abstract byte getTimeOfDayType();
}
