package fr.lanrenix.asnsdk.japi.iso8601time;

/** Purpose: Abstract base class for date values */
public abstract class AbstractDateValue
{
    /**
     * Each concrete subclass returns its own fixed code, so callers can dispatch on it.
     */
    public abstract byte getDateType();
}
