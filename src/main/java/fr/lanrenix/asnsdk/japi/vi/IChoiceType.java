package fr.lanrenix.asnsdk.japi.vi;

/**
 * IChoiceType represents a CHOICE type.
 */
public interface IChoiceType extends IType {
	
	/**
	 * This method is the reverse operation of getNamedTypeId, it gives the
	 * choice named type corresponding to the given numeric identifier.
	 * 
	 * @param id
	 *            The numeric identifier corresponding to the choice named type
	 *            that the SPE wants to get.
	 * 
	 * @return The corresponding choice named type.
	 */
	IChoiceNamedType getNamedType(int id);
	
}
