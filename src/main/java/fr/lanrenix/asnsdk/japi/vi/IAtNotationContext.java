package fr.lanrenix.asnsdk.japi.vi;

/**
 * The functionality of the IAtNotationContext is to maintain the value of great
 * importance that are used in the At-Notation.
 */
public interface IAtNotationContext {

	/**
	 * Sets the AT value.
	 * 
	 * @param rank
	 *            The rank of the AT.
	 * @param value
	 *            The value.
	 */
	void setValue(int rank, IValue value);

	/**
	 * Gets the AT value.
	 * 
	 * @param rank
	 *            The rank of the AT
	 * @return The value.
	 */
	IValue getValue(int rank);

}
