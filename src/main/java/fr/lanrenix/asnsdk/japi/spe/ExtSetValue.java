/*
 * Same as ExtSequenceValue, but it reports the extensible SET nature instead.
 */
package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.vi.IType;

public class ExtSetValue extends ExtSequenceValue {
    
    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_EXT_SET);
    }
    
}
