/*
 * Holds a fraction as a long paired with its digit count, plus an accuracy code that subclasses
 * assign; accuracy stays 0 unless a subclass sets it.
 */
package fr.lanrenix.asnsdk.japi.iso8601time;

public abstract class AbstractDurationValue
{
    protected long fraction;
    protected int fractionDigits;
    protected int accuracy;

    public AbstractDurationValue()
    {
    }

    public AbstractDurationValue(long f, int fd)
    {
        fraction = f;
        fractionDigits = fd;
    }

    public int getAccuracy()
    {
        return accuracy;
    }

    public long getFraction()
    {
        return fraction;
    }

    public int getFractionDigits()
    {
        return fractionDigits;
    }

    /**
     * Replaces both fraction parts together; accuracy is left unchanged.
     */
    public void setFraction(long f, int fd)
    {
        this.fraction = f;
        this.fractionDigits = fd;
    }
}
