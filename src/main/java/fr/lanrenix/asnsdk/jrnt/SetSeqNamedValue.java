/*
 * Value of one SET or SEQUENCE field, tagged with its field number.
 */
package fr.lanrenix.asnsdk.jrnt;

public class SetSeqNamedValue extends RuntimeNode {
	protected Value value;
	protected short fieldNumber;

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
