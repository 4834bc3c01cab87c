package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DysfunctionException;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqNamedType;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.lang.reflect.Field;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * SequenceValue
 */
public class SequenceValue extends Value implements ISetSeqValue {
    /**
     * ASN accessor to retrieve the inner value of the field based on the field type element
     *
     * @param context the running context
     * @param field the field describing the ASN value representation
     * @return the inner value, which may be null
     */
    public IValue asnGetSetSeqValue(Context context, ISetSeqNamedType field) {
        try {
            // Fields are found by their Java name among public fields only; a missing or
            // non-public field becomes a DysfunctionException.
            Field namedField = getClass().getField(field.getJavaName(context));
            return (IValue) namedField.get(this);
        } catch (Exception e) {
            DysfunctionException ne = new DysfunctionException("the searched field does not match the class");
            ne.initCause(e);
            throw ne;
        }
    }

    /**
     * ASN accessor to unset the inner value data storage based on the field type element
     *
     * @param context the running context
     * @param field the field indicating the field name to unset
     */
    public void asnUnsetSetSeqValue(Context context, ISetSeqNamedType field) {
        try {
            Field namedField = getClass().getField(field.getJavaName(context));
            // Unsetting stores null, so a later get of the same field returns null.
            namedField.set(this, null);
        } catch (Exception e) {
            DysfunctionException ne = new DysfunctionException("the searched field does not match the class");
            ne.initCause(e);
            throw ne;
        }
    }

    /**
     * ASN accessor to create a new inner value of the field and store it in the field
     *
     * @param context the running context
     * @param field the field describing the ASN value representation
     * @return the newly created inner value
     */
    public IValue asnSetNewSetSeqValue(Context context, ISetSeqNamedType field) {
        try {
            Field namedField = getClass().getField(field.getJavaName(context));
            // The new value's class is the field's declared type, which must be concrete with a
            // public no-argument constructor.
            Value value = (Value) namedField.getType().newInstance();
            namedField.set(this, value);
            return value;
        } catch (Exception e) {
            DysfunctionException ne = new DysfunctionException("the searched field does not match the class");
            ne.initCause(e);
            throw ne;
        }
    }

    /**
     * ASN accessor to create a new value of the field type without storing it in the field
     *
     * @param context the running context
     * @param field the field describing the ASN value representation
     * @return the newly created value
     */
    public IValue asnSetNewTmpSetSeqValue(Context context, ISetSeqNamedType field) {
        try {
            Field namedField = getClass().getField(field.getJavaName(context));
            // Same creation as asnSetNewSetSeqValue, but the field is left as it was.
            return (Value) namedField.getType().newInstance();
        } catch (Exception e) {
            DysfunctionException ne = new DysfunctionException("the searched field does not match the class");
            ne.initCause(e);
            throw ne;
        }
    }

    /**
     * Is the end of adding data mark
     *
     * @param context the running context
     */
    public void asnEndOfSetSeqValue(Context context) {
        // nothing to do in this implementation
    }

    /**
     * ASN accessor to check the nature of the type
     *
     * @param nature to check
     * @return true if it corresponds
     */
    public boolean asnIsNature(short nature) {
        // Only nature code 13 is accepted.
        return nature == IType.NATURE_SEQUENCE;
    }
}
