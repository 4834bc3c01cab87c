package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * VideotexStringValue represents the 'value' of the VideotexString type.
 */
public class VideotexStringValue extends Value implements IOctetStringValue {

	/**
	 * One shared empty array serves as the default for every instance. getValue returns it
	 * directly, so anything written into it would be seen by all default instances.
	 */
	private static final byte[] DEFAULT_VALUE = new byte[]{};
	protected byte[] value;

	/**
	 * This constructor initialized the value with a default value.
	 */
	public VideotexStringValue() {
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
	public VideotexStringValue(byte[] value) {
		if (value == null)
			throw new IllegalArgumentException("the parameter is null");

		// The array is stored by reference, not copied; later changes by the caller show through
		// this value.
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
	public void setValue(byte[] value) {
		if (value == null)
			throw new IllegalArgumentException("the parameter is null");

		this.value = value;
	}

	/**
	 * Unlike the other constructors, this one copies the given slice into a fresh array. A null
	 * array or a bad offset or length throws from System.arraycopy. For example, offset 2 and
	 * length 3 on a 6-byte array copy bytes 2 to 4.
	 */
	public VideotexStringValue(byte[] value, int offset, int length) {
		this.value = new byte[length];
		System.arraycopy(value, offset, this.value, 0, length);
	}

	/**
	 * Gets the value.
	 * 
	 * @return The value.
	 */
	public byte[] getValue() {
		return value;
	}

	/**
	 * The SPE sets the octet string value.
	 * 
	 * @param ctxt
	 *            The used Context.
	 * @param osValue
	 *            The array of bytes that contain the value.
	 */
	public void asnSetOSValue(Context ctxt, byte[] osValue) {
		// The SPE path has no null check, unlike setValue, so a null passed here is stored as is.
		this.value = osValue;
	}

	/**
	 * The SPE gets the octet string value.
	 * 
	 * @param ctxt
	 *            The used Context.
	 * @return The array that contains the value.
	 */
	public byte[] asnGetOSValue(Context ctxt) {
		return value;
	}

	public boolean asnIsNature(short nature) {
		return nature == IType.NATURE_VIDEOTEX_STRING;
	}

}
