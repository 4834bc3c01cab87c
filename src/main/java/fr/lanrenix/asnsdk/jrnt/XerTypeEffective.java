package fr.lanrenix.asnsdk.jrnt;

/**
 * The runtime node for all nodes used in the XER definition of the ASN.1 type
 */
public class XerTypeEffective extends RuntimeNode
{
    /**
     * if the tag of the node is modified during the compilation
     */
    protected XerTag newName;
    /**
     * if an XML PI or Comment must be printed before the tag in the XER encoding
     */
    protected XerPiOrComment piOrComment;
    /**
     * the default value to be set when decoding a XML empty tag
     */
    protected Value defaultForEmpty;
    /**
     * the name space for the controls
     */
    protected XerNamespace controlNS;
    /**
     * the name space
     */
    protected XerNamespace nameSpace;
    /**
     * is the encoding of the type different from its default encoding
     */
    protected boolean isModifiedEncoding;
    /**
     * do the parent produce a an element on which the current node is mapped
     */
    protected boolean isElement = true;
    /**
     * whether the current node is mapped on an attribute
     */
    protected boolean isAttribute = false;

    /**
     * Double dispatch: the visitor picks the visit overload for this node type.
     */
    @Override
    public void accept(RuntimeVisitor v) throws Exception
    {
        v.visit(this);
    }
}
