/*
 * Value holding the element values of a SET OF or SEQUENCE OF, in an array.
 */
package fr.lanrenix.asnsdk.jrnt;

public class SetSeqOfValue extends Value {
	protected Value[] value;

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
