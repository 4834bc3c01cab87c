/*
 * Describes a PER constraint on a known-multiplier character string whose root intervals are its
 * alphabet of PerAlphabetInterval entries. It is never extensible and has no extension intervals.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IInterval;
import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;

public class PerEffectiveKnownMultiplierCharacterStringConstraint extends RuntimeNode implements IPerConstraint {

    protected short numberOfBitsPer;
    protected short numberOfBitsUper;

    protected boolean isPackedPer;
    protected boolean isPackedUper;

    /**
     * The alphabet.
     */
    protected PerAlphabetInterval[] interval;

    public boolean isExtensible() {
        return false;
    }

    /**
     * Returns the alphabet array itself, so an unset alphabet yields null rather than an empty
     * array.
     */
    public IInterval[] getRootInterval() {
        return interval;
    }

    public IInterval[] getExtensionInterval() {
        return null;
    }

    /**
     * The constraint's own bounds are fixed at zero; range information lives only in the alphabet
     * intervals.
     */
    public long getLowerBound() {
        return 0;
    }

    public long getUpperBound() {
        return 0;
    }

    public byte[] getHugeIntegerLowerBound() {
        return null;
    }

    public byte[] getHugeIntegerUpperBound() {
        return null;
    }

    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
