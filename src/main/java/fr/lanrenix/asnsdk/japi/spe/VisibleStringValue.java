package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * VisibleStringValue represents the 'value' of the VisibleString type.
 */
public class VisibleStringValue extends Value implements IUnicodeStringValue {

	/**
	 * An empty string is the default, so a new value is never null until asnSetUSValue stores one.
	 */
	private static final String DEFAULT_VALUE = "";

	protected String value;

	/**
	 * This constructor initialized the value with a default value.
	 */
	public VisibleStringValue() {
		this.value = DEFAULT_VALUE;
	}

	/**
	 * This constructor initialized the value with the given value.
	 * 
	 * @param value
	 *            The initial value.
	 * @throws IllegalArgumentException
	 *             If the parameter is null.
	 */
	public VisibleStringValue(String value) {
		if (value == null)
			throw new IllegalArgumentException("the parameter is null");

		this.value = value;
	}

	/**
	 * Sets the value.
	 * 
	 * @param value
	 *            The new value.
	 * @throws IllegalArgumentException
	 *             If the parameter is null.
	 */
	public void setValue(String value) {
		if (value == null)
			throw new IllegalArgumentException("the parameter is null");

		this.value = value;
	}

	/**
	 * Gets the value.
	 * 
	 * @return The value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * The SPE sets the UnicodeString value.
	 * 
	 * @param ctxt
	 *            The used Context.
	 * @param usValue
	 *            The string that contains the value.
	 */
	public void asnSetUSValue(Context ctxt, String usValue) {
		// No null check here, unlike the constructor and setValue; getValue can then return null.
		value = usValue;
	}

	/**
	 * The SPE gets the UnicodeString value.
	 * 
	 * @param ctxt
	 *            The used Context.
	 * @return The string that contains the value.
	 */
	public String asnGetUSValue(Context ctxt) {
		return value;
	}

	public boolean asnIsNature(short nature) {
		return nature == IType.NATURE_VISIBLE_STRING;
	}

}
