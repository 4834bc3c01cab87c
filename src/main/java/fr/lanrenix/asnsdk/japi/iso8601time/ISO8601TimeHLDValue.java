/*
 * Hour with a time difference: the sign lives in isNegative, and the hour and minute offsets are
 * kept as magnitudes, so callers must read the sign separately.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public class ISO8601TimeHLDValue extends AbstractTimeOfDayValue
{
    protected boolean isNegative;
    protected int hourdiff;
    protected int mindiff;

    public ISO8601TimeHLDValue()
    {
        super();
    }

    /**
     * Example: hd = -5 and md = 30 store 5 and 30, so a negative direction comes only from isN,
     * which is stored as given.
     */
    public ISO8601TimeHLDValue(int h, boolean isN, int hd, int md)
    {
        super(h);
        this.hour = h;
        this.isNegative = isN;
        this.hourdiff = Math.abs(hd);
        this.mindiff = Math.abs(md);
    }

    // getHour() from super()

    public byte getTimeOfDayType()
    {
        return 65;
    }

    public boolean isNegativeTimeDiff()
    {
        return isNegative;
    }

    public int getHourDiff()
    {
        return hourdiff;
    }

    public int getMinDiff()
    {
        return mindiff;
    }

    public void setTimeDiff(boolean isN, int hd, int md)
    {
        this.isNegative = isN;
        this.hourdiff = Math.abs(hd);
        this.mindiff = Math.abs(md);
    }

}
