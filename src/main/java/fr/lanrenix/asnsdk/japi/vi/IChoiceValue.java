package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

/**
 * IChoiceValue represents the 'value' of the CHOICE type.
 */
public interface IChoiceValue extends IValue {

	/**
	 * The static constant representing the fact there is no value for the
	 * choice named type in the choice.
	 */
	public static final short MISSING_VALUE = -2;

	/**
	 * The SPE gets the choice named type for the choice value.
	 * 
	 * @param ctxt The used Context.
	 * 
	 * @param choiceNamedTypeArray
	 *            Array containing all the choice named types of the
	 *            corresponding choice.
	 * @return The choice named type for the choice value.
	 */
	IChoiceNamedType asnGetChoiceNamedType(Context ctxt, IChoiceNamedType[] choiceNamedTypeArray);

	/**
	 * The SPE gets the value contained in the choice named type in the choice.
	 * 
	 * @param ctxt The used Context.
	 * 
	 * @return The choice value or <code>null</code> if there is no value.
	 */
	IValue asnGetChoiceValue(Context ctxt);

	/**
	 * The SPE creates the new choice value contained in the new choice named
	 * type specified. If the sets a different choice named type, the old value
	 * is automatically suppressed.
	 * 
	 * @param ctxt The used Context.
	 * 
	 * @param choiceNamedType
	 *            The new choice named type.
	 * @return The new choice value containing the new choice named type.
	 */
	IValue asnSetNewChoiceValue(Context ctxt, IChoiceNamedType choiceNamedType);
}
