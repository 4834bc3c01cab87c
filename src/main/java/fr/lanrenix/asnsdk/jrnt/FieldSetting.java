package fr.lanrenix.asnsdk.jrnt;

/**
 * Base for nodes that set a named field.
 */
public abstract class FieldSetting extends RuntimeNode {

	/**
	 * The Asn name of the field
	 */
	protected String asnName;

	public void accept(final RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
