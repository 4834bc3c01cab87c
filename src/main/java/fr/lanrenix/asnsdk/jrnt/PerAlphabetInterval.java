/*
 * Holds one PER alphabet range as a pair of long bounds read through IInterval. The byte-array
 * bound accessors return null, and accept hands the node to a visitor.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IInterval;

public class PerAlphabetInterval extends RuntimeNode implements IInterval {

    protected long vlb;

    protected long vub;

    protected long offset;

    public long getLowerBound() {
        return vlb;
    }

    public long getUpperBound() {
        return vub;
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
