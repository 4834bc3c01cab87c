/*
 * Holds a CHOICE value as the chosen alternative's field number plus that alternative's inner
 * value.
 */
package fr.lanrenix.asnsdk.jrnt;

public class ChoiceValue extends fr.lanrenix.asnsdk.jrnt.Value {

    protected fr.lanrenix.asnsdk.jrnt.Value value;
    protected short fieldNumber;

    public ChoiceValue() {
    }

    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
