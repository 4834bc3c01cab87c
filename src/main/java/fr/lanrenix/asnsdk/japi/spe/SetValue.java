package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * SetValue
 */
public class SetValue extends SequenceValue {
    /**
     * Default constructor
     */
    public SetValue() {
        super();
    }

    /**
     * ASN accessor to check the nature of the type
     *
     * @param nature to check
     * @return true if it corresponds
     */
    public boolean asnIsNature(short nature) {
        // Only nature code 14 is accepted.
        return nature == IType.NATURE_SET;
    }
}
