/*
 * Holds an extensible SEQUENCE value: its known members and extension groups are public fields of
 * the concrete subclass, and unknown extensions go into a list. The group methods find a group by
 * reflection as the public field named by group.getJavaName(context), which holds a SequenceValue
 * whose public fields are the group's members. Groups are created lazily when a member is first
 * set and read as absent while their field is null. Any reflection or cast failure is rethrown as
 * an unchecked DysfunctionException with the original cause attached.
 */
package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DysfunctionException;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.vi.IExtSetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqExtensionGroup;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqNamedType;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class ExtSequenceValue extends SequenceValue 
        implements IExtSetSeqValue {

    /**
     * Unknown extensions are kept in the order they are added, and positions passed to the getters
     * index into this order.
     */
    protected ArrayList unknownExts;
    
    public ExtSequenceValue() {
        // The list is created here so count and get calls work on a fresh value without a null
        // check.
        unknownExts = new ArrayList ();
    }
    
    /**
     * Adds the specified unknown extension to the set of
     * unknown extensions that are contained in this {@link ExtSequenceValue}.
     * @param unknownExtension a {@link UnknownExtensionValue} to be added to the
     * set of unknown extension values that are contained in this {@link ExtSequenceValue}
     * @exception IllegalArgumentException <code>unknownExtension</code>
     * is <code>null</code>
     * @see ExtSequenceValue#getUnknownExtension
     */
    public void addUnknownExtension (UnknownExtensionValue unknownExtension) {
        // This public adder rejects null, while asnAddUnknownSetSeqExtension appends whatever it
        // is given.
        if (unknownExtension == null) {
            throw new IllegalArgumentException ("the parameter is null");
        }
        
        unknownExts.add (unknownExtension);
    }

    /**
     * Returns the number of unknown extension values that are contained
     * in this {@link ExtSequenceValue}.
     * @return the number of unknown extension values that are contained
     * in this {@link ExtSequenceValue}.
     * @see ExtSequenceValue#getUnknownExtension
     * @see ExtSequenceValue#addUnknownExtension
     */
    public int getUnknownExtensionCount() {
        return unknownExts.size();
    }

    /**
     * Returns the <code>index</code><sup>th</sup> unknown extension that
     * contained in this {@link ExtSequenceValue}.
     * @param index the position of the unknown extension to be retrieved
     * @exception IndexOutOfBoundsException if the value of <code>index</code>
     * is negative, or is not less than the size of the unknown extension set
     * in this {@link ExtSequenceValue}
     * @see ExtSequenceValue#getUnknownExtensionCount
     * @see ExtSequenceValue#addUnknownExtension
     */
    public UnknownExtensionValue getUnknownExtension (short index) {
        // The short index is widened to int; a negative index or one at or past the count makes
        // ArrayList throw IndexOutOfBoundsException.
        return (UnknownExtensionValue) unknownExts.get (index);
    }

    public IValue asnGetSetSeqGroupValue (Context context, ISetSeqExtensionGroup group,
            ISetSeqNamedType field) {
        try {
            // Class.getField sees only public fields, inherited ones included, so a group stored
            // in a non-public field raises NoSuchFieldException, which is then wrapped below.
            Field g = getClass().getField (group.getJavaName (context));
            SequenceValue groupValue = (SequenceValue) g.get (this);
            // With the group absent, every member of it is absent too, so null is returned without
            // creating the group.
            if (groupValue == null) {
                return null;
            }
            
            Field f = groupValue.getClass().getField (field.getJavaName (context));
            return (IValue) f.get (groupValue);
        }
        catch (Exception e) {
            DysfunctionException ne = new DysfunctionException (
                    "the searched field does not match the class");
            ne.initCause (e);
            throw ne;
        }
    }

    public void asnUnsetSetSeqGroupValue (Context context, ISetSeqExtensionGroup group,
            ISetSeqNamedType field) {
        try {
            Field g = getClass().getField (group.getJavaName (context));
            SequenceValue groupValue = (SequenceValue) g.get (this);
            // An absent group has no member to clear, so nothing is done and the group stays
            // absent.
            if (groupValue != null) {
                Field f = groupValue.getClass().getField (field.getJavaName (context));
                f.set (groupValue, null);
            }
        }
        catch (Exception e) {
            DysfunctionException ne = new DysfunctionException (
                    "the searched field does not match the class");
            ne.initCause (e);
            throw ne;
        }
    }

    public void asnUnsetSetSeqGroupValue (Context context, ISetSeqExtensionGroup fc) {
        try {
            Field g = getClass().getField (fc.getJavaName (context));
            // Nulling the group field removes all of its members at once and makes
            // asnIsSetSeqGroupPresent return false.
            g.set (this, null);
        }
        catch (Exception e) {
            DysfunctionException ne = new DysfunctionException (
                    "the searched field does not match the class");
            ne.initCause (e);
            throw ne;
        }
    }

    public boolean asnIsSetSeqGroupPresent (Context context, ISetSeqExtensionGroup group) {
        try {
            Field g = getClass().getField (group.getJavaName (context));
            return (g.get (this) != null);
        }
        catch (Exception e) {
            DysfunctionException ne = new DysfunctionException (
                    "the searched field does not match the class");
            ne.initCause (e);
            throw ne;
        }
    }

    public IValue asnSetNewSetSeqGroupValue (Context context, ISetSeqExtensionGroup group,
            ISetSeqNamedType field) {
        try {
            Field g = getClass().getField (group.getJavaName (context));
            SequenceValue groupValue = (SequenceValue) g.get (this);
            // For a first member of an absent group, the group is built with the no-arg
            // constructor of the field's declared type and stored, so a second member reuses that
            // same group.
            if (groupValue == null) {
                groupValue = (SequenceValue) g.getType().newInstance();
                g.set (this, groupValue);
            }
            
            Field f = groupValue.getClass().getField (field.getJavaName (context));
            // The new member is an instance of the field's declared type; it is stored before
            // being returned so the caller can fill it in place.
            Value v = (Value) f.getType().newInstance();
            f.set (groupValue, v);
            return v;
        }
        catch (Exception e) {
            DysfunctionException ne = new DysfunctionException (
                    "the searched field does not match the class");
            ne.initCause (e);
            throw ne;
        }
    }

    public IValue asnSetNewTmpSetSeqGroupValue (Context context, ISetSeqExtensionGroup group,
            ISetSeqNamedType field) {
        try {
            Field g = getClass().getField (group.getJavaName (context));
            SequenceValue groupValue = (SequenceValue) g.get (this);
            if (groupValue == null) {
                // This group instance is only used to look up the member field and is never
                // stored, so this object is left unchanged.
                groupValue = (SequenceValue) g.getType().newInstance();
            }
            
            Field f = groupValue.getClass().getField (field.getJavaName (context));
            // The returned member is attached to nothing; the caller owns it.
            return (Value) f.getType().newInstance();
        }
        catch (Exception e) {
            DysfunctionException ne = new DysfunctionException (
                    "the searched field does not match the class");
            ne.initCause (e);
            throw ne;
        }
    }

    public void asnAddUnknownSetSeqExtension (Context c, UnknownExtensionValue ue) {
        unknownExts.add (ue);
    }

    public int asnGetUnknownSetSeqExtensionCount (Context c) {
        return unknownExts.size();
    }

    public UnknownExtensionValue asnGetUnknownSetSeqExtension (Context c, short position) {
        return (UnknownExtensionValue) unknownExts.get (position);
    }

    public void asnRemoveAllUnknownSetSeqExtension (Context c) {
        // A new empty list replaces the old one, so the count drops to zero.
        unknownExts = new ArrayList ();
    }

    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_EXT_SEQUENCE);
    }

    /**
     * Read offsets are ignored here.
     */
    public void asnSetUnknownSetSeqExtensionOffset( int readHighestBytePosition, int readHighestByte, int readHighestBitPosition, int readHighestBit )
    {
        // does nothing
    }

    /**
     * Group read offsets are also ignored.
     */
    public void asnSetSetSeqGroupValueOffset( Context c, int readHighestBytePosition, int readHighestByte, int readHighestBitPosition, int readHighestBit, ISetSeqExtensionGroup sspg )
    {
        // does nothing
    }

    
}
