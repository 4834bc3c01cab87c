/*
 * Holds a duration as six long components plus a fraction kept by the superclass. The constructor
 * sets every component, and the class offers getters only. Nothing here checks ranges, so negative
 * or large values are stored as given.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

/**
 * Years, months, days, hours, minutes and seconds plus an optional fraction of the last one
 * given by the accuracy.
 */
public class ISO8601DurationYMDHMSValue extends AbstractDurationValue
{
    protected long years;
    protected long months;
    protected long days;
    protected long hours;
    protected long minutes;
    protected long seconds;

    /**
     * f and fd go to the superclass constructor, then accuracy is stored in an inherited field.
     */
    public ISO8601DurationYMDHMSValue(int accuracy, long y, long mo, long d, long h, long mi, long s, long f, int fd)
    {
        super(f, fd);
        this.accuracy = accuracy;
        this.years = y;
        this.months = mo;
        this.days = d;
        this.hours = h;
        this.minutes = mi;
        this.seconds = s;
    }

    public long getYears()
    {
        return years;
    }

    public long getMonths()
    {
        return months;
    }

    public long getDays()
    {
        return days;
    }

    public long getHours()
    {
        return hours;
    }

    public long getMinutes()
    {
        return minutes;
    }

    public long getSeconds()
    {
        return seconds;
    }
}
