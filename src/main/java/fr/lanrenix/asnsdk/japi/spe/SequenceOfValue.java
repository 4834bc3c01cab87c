package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DysfunctionException;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfNamedType;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.util.ArrayList;
import java.util.List;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * SequenceOfValue
 */
public class SequenceOfValue extends Value implements ISetSeqOfValue {
    /**
     * The storage corresponds to the <code>java.util.List</code> type
     */
    public List valueList;

    /**
     * Default constructor
     */
    public SequenceOfValue() {
        // The list is raw and untyped; every element must be an IValue or asnGetSetSeqOfValue
        // throws ClassCastException.
        valueList = new ArrayList();
    }

    /**
     * Constructor
     *
     * @param valueList the list of concatenated elements
     */
    public SequenceOfValue(List valueList) {
        // The list is kept by reference and may be null; a null list counts as zero elements but
        // makes asnAddNewSetSeqOfValue throw.
        this.valueList = valueList;
    }

    /**
     * ASN accessor to get the number of stored elements
     *
     * @param context the running context
     * @return the size of the vectored storage
     */
    public int asnGetSetSeqOfCount(Context context) {
        return (valueList == null) ? 0 : valueList.size();
    }

    /**
     * ASN accessor to retrieve a stored element
     *
     * @param context the running context
     * @param rank the offset to retrieve the value
     * @return the storage block initialized with value
     */
    public IValue asnGetSetSeqOfValue(Context context, int rank) {
        // A rank outside 0 to size-1 throws IndexOutOfBoundsException.
        return (IValue) valueList.get(rank);
    }

    /**
     * ASN accessor to add a new element into the current vector storage
     * @param context the running context
     * @param field the field describing the ASN value representation
     * @return the storage block initialized with value
     */
    public IValue asnAddNewSetSeqOfValue(Context context, ISetSeqOfNamedType field) {
        IValue item;
        // A null Java type name means no generated class, so the value factory builds the element
        // from the type instead.
        String javaTypeName = field.getJavaTypeName(context);
        if (javaTypeName == null) {
            // use ValueFactory
            ValueFactory valueFactory = (ValueFactory) context.getValueFactory();
            item = valueFactory.asnCreateValue(context, field.getType(context));
        } else {
            // The package prefix is joined directly to the type name, so the prefix must end with
            // its separator.
            String javaFullClassName = context.getAbstractSyntax().getJavaPackagePrefix() + javaTypeName;
            try {
                // The class needs a public no-argument constructor; any failure is wrapped in
                // DysfunctionException with the cause kept.
                item = (IValue) Class.forName(javaFullClassName).newInstance();
            } catch (Exception e) {
                DysfunctionException ne = new DysfunctionException("Unable to instantiate Class " + javaFullClassName);
                ne.initCause(e);
                throw ne;
            }
        }
        // The element is added before being returned, so the caller fills an element already in
        // the list.
        valueList.add(item);
        return item;
    }

    /**
     * ASN accessor to remove all elements from the current vector storage
     *
     * @param context the running context
     */
    public void asnRemoveAllSetSeqOfValue(Context context) {
        // A new list replaces the old one, so a list handed to the constructor is left untouched.
        valueList = new ArrayList();
    }

    /**
     * ASN accessor to check the nature of the type
     *
     * @param nature to check
     * @return true if it corresponds
     */
    public boolean asnIsNature(short nature) {
        // Only nature code 11 is accepted.
        return (nature == IType.NATURE_SEQUENCE_OF);
    }
}
