package fr.lanrenix.asnsdk.jrnt;

/** Base class for all runtime nodes whatever they are parts of (syntax, context, decoded value) */
public abstract class RuntimeNode {

    /** all runtime node must accept JRNT visiters */
    public void accept(final RuntimeVisitor visitor) throws Exception {
        // Java picks the overload from the static type of this, so here it is always
        // visit(RuntimeNode); subclasses override accept to reach their own overload.
        visitor.visit(this);
    }

}
