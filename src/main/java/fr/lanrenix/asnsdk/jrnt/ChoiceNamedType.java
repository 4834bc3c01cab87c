/*
 * Holds one CHOICE alternative on top of NamedType. Choice keeps these in its namedType array and
 * matches them by field number.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IChoiceNamedType;

public class ChoiceNamedType extends NamedType implements IChoiceNamedType {
	protected short perChoiceNumber; // note: -1 for extension

	public ChoiceNamedType() {
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
