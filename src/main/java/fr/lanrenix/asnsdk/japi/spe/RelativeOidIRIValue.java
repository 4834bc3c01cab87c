package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * RelativeOidIRIValue
 */
public class RelativeOidIRIValue extends UTF8StringValue implements IUnicodeStringValue {
    /**
     * Default value
     */
    public RelativeOidIRIValue() {
        // The inherited default is used.
        super();
    }

    /**
     * Internal data constructor
     *
     * @param value the initial value for the RelativeOidIRIValue instance
     */
    public RelativeOidIRIValue(String value) {
        // The value field is set directly, skipping the parent's setter.
        if (value == null) throw new IllegalArgumentException("the parameter is null");
        this.value = value;
    }

    /**
     * ASN accessor to check the nature of the type
     *
     * @param nature to check
     * @return same value this nature
     */
    public boolean asnIsNature(short nature) {
        // Only nature code 51 is accepted.
        return nature == IType.NATURE_RELATIVE_OID_IRI;
    }
}
