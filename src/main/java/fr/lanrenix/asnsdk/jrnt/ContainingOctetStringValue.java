/*
 * Extends an octet string value with a contained inner value and a type assignment reference,
 * dispatched to visitors through accept.
 */
package fr.lanrenix.asnsdk.jrnt;

public class ContainingOctetStringValue extends OctetStringValue {

    protected fr.lanrenix.asnsdk.jrnt.Value value;
    protected TypeAssignment typeAssignment;

    public ContainingOctetStringValue() {
    }

    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
