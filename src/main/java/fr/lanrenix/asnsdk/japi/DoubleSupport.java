package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IDoubleSupport;

/**
 * 
 * <b>Class DoubleSupport.</b>
 * 
 * This class contains the interface that allows the coder and decoder to
 * support REAL data.
 */

public class DoubleSupport
    implements IDoubleSupport {

    /**
     * Constructor.
     */
    public DoubleSupport() {
        // no treatment
    }

    /**
     * Returns the service ID for this doubleService.
     * 
     * @return this service ID.
     */
    public short getServiceId() {
        // Service id reported by this REAL support service.
        return 18;
    }

    /**
     * Converts a 64 bits doubleword into a numeric string.
     * 
     * @param p_Value
     *            : a long value representing a floating 64 bits doubleword .
     * @return a numeric string.
     */
    public String longBitsToString(long p_Value) {
        // The bits are read as an IEEE 754 double, so NaN and infinities become "NaN" and
        // "Infinity".
        return Double.toString(Double.longBitsToDouble(p_Value));
    }

    /**
     * Converts a numeric string into a 64 bits doubleword.
     * 
     * @param p_Value
     *            : a numeric string.
     * @return a long value representing a floating 64 bits doubleword .
     */
    public long stringToLongBits(String p_Value) {
        // Throws NumberFormatException for text that is not numeric and NullPointerException for
        // null. All NaN values come out as the single canonical NaN bit pattern.
        return Double.doubleToLongBits(Double.parseDouble(p_Value));
    }

}
