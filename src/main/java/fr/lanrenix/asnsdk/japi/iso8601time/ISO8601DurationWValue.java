/*
 * Duration counted in weeks, with the fraction pair from AbstractDurationValue; both constructors
 * fix accuracy at 6, and setWeeks changes only the week count.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601DurationWValue extends AbstractDurationValue
{
    protected long weeks;

    public ISO8601DurationWValue()
    {
        accuracy = 6;
    }

    public ISO8601DurationWValue(long w, long f, int fd)
    {
        super(f, fd);
        this.weeks = w;
        this.accuracy = 6;
    }

    public long getWeeks()
    {
        return weeks;
    }

    public void setWeeks(long weeks)
    {
        this.weeks = weeks;
    }
}
