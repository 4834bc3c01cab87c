/*
 * Adds a fraction, held as a long with its digit count, to the hour kept by
 * AbstractTimeOfDayValue; subclasses still supply getTimeOfDayType.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public abstract class AbstractTimeHFnValue extends AbstractTimeOfDayValue
{
    protected long fraction;
    protected int fractionDigits;

    public AbstractTimeHFnValue()
    {
        super();
    }

    /**
     * The hour goes through the superclass constructor, while the fraction pair is stored exactly
     * as given, with no range check.
     */
    public AbstractTimeHFnValue(int h, long f, int fd)
    {
        super(h);
        this.fraction = f;
        this.fractionDigits = fd;
    }

    public long getFraction()
    {
        return fraction;
    }

    public int getFractionDigits()
    {
        return fractionDigits;
    }

    public void setFraction(long f, int fd)
    {
        this.fraction = f;
        this.fractionDigits = fd;
    }
}
