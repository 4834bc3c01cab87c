/*
 * Abstract base for runtime constraint nodes, dispatched to a RuntimeVisitor through accept.
 */
package fr.lanrenix.asnsdk.jrnt;

public abstract class Constraint extends RuntimeNode {

	public Constraint() {
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
