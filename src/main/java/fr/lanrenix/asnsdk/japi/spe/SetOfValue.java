package fr.lanrenix.asnsdk.japi.spe;

import java.util.List;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * SetOfValue
 */
public class SetOfValue extends SequenceOfValue {
    /**
     * Default constructor
     */
    public SetOfValue() {
        super();
    }

    /**
     * Constructor
     *
     * @param valueList the list of concatenated elements
     */
    public SetOfValue(List valueList) {
        // The list is shared, not copied, as in the parent.
        super(valueList);
    }

    /**
     * ASN accessor to check the nature of the type
     *
     * @param nature to check
     * @return true if it corresponds
     */
    public boolean asnIsNature(short nature) {
        // Only nature code 12 is accepted, overriding the parent.
        return nature == IType.NATURE_SET_OF;
    }
}
