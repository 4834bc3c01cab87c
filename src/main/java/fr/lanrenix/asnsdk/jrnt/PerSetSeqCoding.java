package fr.lanrenix.asnsdk.jrnt;

/**
 * PER coding counts for a SET or SEQUENCE; defaultList holds the positions of defaulted items.
 */
public class PerSetSeqCoding extends RuntimeNode {

    /**
     * The number of mandatory items.
     */
    protected short mandatoryCount;

    /**
     * The number of optional items.
     */
    protected short optionalCount;

    /**
     * The number of extension additions.
     */
    protected short extensionCount;

    /**
     * The number of items with a default value.
     */
    protected short defaultCount;

    /**
     * The positions of the items having a default value.
     */
    protected IntString defaultList;

    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
