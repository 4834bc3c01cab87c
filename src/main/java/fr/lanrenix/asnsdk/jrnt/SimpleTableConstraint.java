/*
 * Constraint node pairing an object set with an object field number.
 */
package fr.lanrenix.asnsdk.jrnt;

public class SimpleTableConstraint extends Constraint {

	protected short objectFieldNumber;
	protected ObjectSet objectSet;

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
