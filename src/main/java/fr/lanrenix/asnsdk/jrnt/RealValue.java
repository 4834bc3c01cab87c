package fr.lanrenix.asnsdk.jrnt;

/**
 * REAL value held as its encoding, which Real compares and copies slice by slice.
 */
public class RealValue extends Value {

    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    /**
     * The encoding of the REAL.
     */
    protected ByteString value;

}
