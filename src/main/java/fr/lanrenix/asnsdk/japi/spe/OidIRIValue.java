package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * OidIRIValue
 */
public class OidIRIValue extends UTF8StringValue implements IUnicodeStringValue {
    /**
     * Default value
     */
    public OidIRIValue() {
        // The inherited default is used for the value.
        super();
    }

    /**
     * Internal data constructor
     *
     * @param value the initial value for the OidIRIValue instance
     */
    public OidIRIValue(String value) {
        // The value field is written directly, skipping any check in the parent's setter.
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
        // Only nature code 50 is accepted, overriding the parent's code.
        return nature == IType.NATURE_OID_IRI;
    }
}
