package fr.lanrenix.asnsdk.jrnt;

/**
 * One case of an EMBEDDED PDV for PER; either identifier may be null.
 */
public class PerEmbeddedPdvCase extends RuntimeNode {

    /**
     * Indicates whether this case is the predefined alternative.
     */
    protected boolean isPredefinedCase;

    /**
     * The abstract syntax object identifier of this case, possibly <code>null</code>.
     */
    protected ObjectIdentifierValue abstractField;

    /**
     * The transfer syntax object identifier of this case, possibly <code>null</code>.
     */
    protected ObjectIdentifierValue transferField;

    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
