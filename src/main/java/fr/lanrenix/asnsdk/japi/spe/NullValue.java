package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.vi.INullValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Implementation of the INullValue interface.
 * 
 * Corresponds to the NullValue nature. 
 *
 */
public class NullValue extends Value implements INullValue {
	/**
	 * Nature 1 is the null nature; this class holds no data.
	 */
	public boolean asnIsNature(short nature) {
		return nature == IType.NATURE_NULL;
	}
}
