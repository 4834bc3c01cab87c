/*
 * Abstract Type subclass whose only member dispatches to the RuntimeVisitor overload for
 * SizedType.
 */
package fr.lanrenix.asnsdk.jrnt;

public abstract class SizedType extends Type {

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
