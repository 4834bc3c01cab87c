/*
 * SET or SEQUENCE value stored as an array of field-numbered named values.
 */
package fr.lanrenix.asnsdk.jrnt;

public class SetSeqValue extends Value {
	protected SetSeqNamedValue[] namedValue;

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
