/*
 * Named element type of a SET OF or SEQUENCE OF, adding only visitor dispatch to NamedType.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfNamedType;

public class SetSeqOfNamedType extends NamedType implements ISetSeqOfNamedType {

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
