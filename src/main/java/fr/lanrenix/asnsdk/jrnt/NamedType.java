package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IBerTag;
import fr.lanrenix.asnsdk.japi.vi.INamedType;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Representation of an ASN.1 structure component.
 */
public abstract class NamedType extends RuntimeNode
                                implements INamedType
{
/**
 * number of the NamedType in the scope of its declaration.
 */
protected short fieldNumber;

/**
 * identifier of the NamedType as expressed in the <i>ASN.1</i>.
 */
protected String asnName;

/**
 * identifier of the NamedType as mapped into <i>Java</i>.
 */
protected String javaName;

/**
 * XER tag value of the NamedType identifier.
 */
protected XerTag xerTag;

/**
 * BER tags of the NamedType.
 */
protected BerTag[] berTag;

/**
 * name of the associated Type as expressed by the <i>ASN.1</i> module.
 */
protected String asnTypeName;

/**
 * name of the associated Type as mapped to <i>Java</i>.
 */
protected String javaTypeName;

/**
 * type associated with this NamedType.
 */
protected Type type;

/**
 * XER type effective name of this NamedType.
 */
protected XerTypeEffective xerEffective;

/**
 * true if this NamedType may be recursive.
 * Default is: false.
 */
protected boolean isRecursive;

/**
 * minimum and maximum encoding lengths of this NamedType.
 * If <code>null</code>, the lengths are unknown.
 */
public MinMax minMax;

/**
 * Gets the name of the <code>NamedType</code> as expressed in the 
 * <i>ASN.1</i> module.
 *  
 * @return the name of the NamedType.
 */
public String getAsnName(Context context)
{
    return asnName;
}

/**
 * Gets the <code>Java</code> identifier used for this <code>NamedType</code>. 
 * 
 * @return the name of the NamedType.
 */
public String getJavaName(Context context)
{
    return javaName;
}

/**
 * Gets the field number of the <code>NamedType</code> in the containing
 * <code>SEQUENCE / SET / CHOICE</code>.
 *  
 * @return the field number of the <code>NamedType</code> in the 
 * 		   containing type.
 */
public short getFieldNumber(Context context)
{
    return fieldNumber;
}

/**
 * Gets the name of the associated <code>Type</code> as expressed in the 
 * <i>ASN.1</i> module.
 *  
 * @return the name of the <code>Type</code>.
 */
public String getAsnTypeName(Context context)
{
    return asnTypeName;
}

/**
 * Gets the <i>Java</i> name of the associated <code>Type</code>.
 *  
 * @return the name of the <code>Type</code>.
 */
public String getJavaTypeName(Context context)
{
    return javaTypeName;
}

/**
 * Gets the nature of the associated <code>Type</code>.
 *  
 * @return the nature of the <code>Type</code>.
 */
public short getTypeNature(Context context)
{
    // Throws NullPointerException if type has not been set.
    return type.getNature();
}

/**
 * Gets the <code>Type</code> associated with this <code>NamedType</code>. 
 * 
 * @return the Type associated with this NamedType.
 */
public IType getType(Context context)
{
    return type;
}

/**
 * Gets the BER tags used to encode values of this NamedType.
 * 
 * @return the BER tags of the NamedType.
 */
public IBerTag[] getBerTag()
{
    // Returns the internal array itself, so changes made by the caller affect this NamedType.
    return berTag;
}

/**
 * Gets the minimum length used by all <i>BER</i> encoded values of this 
 * <code>NamedType</code>.
 * 
 * @return the minimum length, or <code>-1</code> if it is unknown. 
 */
public int getMinBerEncodingLength() 
{
    // A null minMax means no lengths were computed; -1 marks unknown, never a real length.
    return minMax == null ? -1 : minMax.minBer;
}

/**
 * Gets the maximum length used by all <i>BER</i> encoded values of this 
 * <code>NamedType</code>.
 * 
 * @return the maximum length, or <code>-1</code> if it is unknown. 
 */
public int getMaxBerEncodingLength() 
{
    return minMax == null ? -1 : minMax.maxBer;
}

/**
 * Gets the minimum length used by all <i>DER</i> encoded values of this 
 * <code>NamedType</code>.
 * 
 * @return the minimum length, or <code>-1</code> if it is unknown. 
 */
public int getMinDerEncodingLength()
{
    return minMax == null ? -1 : minMax.minDer;
}

/**
 * Gets the maximum length used by all <i>DER</i> encoded values of this 
 * <code>NamedType</code>.
 * 
 * @return the maximum length, or <code>-1</code> if it is unknown. 
 */
public int getMaxDerEncodingLength()
{
    return minMax == null ? -1 : minMax.maxDer;
}

/**
 * Gets the minimum length used by all <i>PER</i> encoded values of this 
 * <code>NamedType</code>.
 * 
 * @return the minimum length, or <code>-1</code> if it is unknown. 
 */
public int getMinPerEncodingLength() 
{
    return minMax == null ? -1 : minMax.minPer;
}

/**
 * Gets the maximum length used by all <i>PER</i> encoded values of this 
 * <code>NamedType</code>.
 * 
 * @return the maximum length, or <code>-1</code> if it is unknown. 
 */
public int getMaxPerEncodingLength() 
{
    return minMax == null ? -1 : minMax.maxPer;
}

/**
 * Gets the minimum length used by all <i>UNALIGNED PER</i> encoded values of this 
 * <code>NamedType</code>.
 * 
 * @return the minimum length, or <code>-1</code> if it is unknown. 
 */
public int getMinUperEncodingLength() 
{
    return minMax == null ? -1 : minMax.minUper;
}

/**
 * Gets the maximum length used by all <i>UNALIGNED PER</i> encoded values of this 
 * <code>NamedType</code>.
 * 
 * @return the maximum length, or <code>-1</code> if it is unknown. 
 */
public int getMaxUperEncodingLength() 
{
    return minMax == null ? -1 : minMax.maxUper;
}

/**
 * Gets the XER tag of the <code>NamedType</code>.
 *  
 * @return the XER tag of the <code>NamedType</code>, or <code>null</code>
 *         if none is set.
 */
public String getXerTag()
{
    // Guarded, unlike NamedInteger and NamedBit, so components without an XER tag return null.
    return xerTag==null ? null : xerTag.value;
}

/**
 * Gets the effective Xer name of the <code>Type</code> associated with 
 * this <code>NamedType</code>.
 *  
 * @return the XER effective name.
 */
public XerTypeEffective getXerEffective() 
{
    return xerEffective;
}

/**
 * Gets whether this NamedType may be recursive.
 *  
 * @return true if this NamedType may be recursive.
 */
public boolean isRecursive()
{
    return isRecursive;
}

/**
 * @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor
 */
public void accept(RuntimeVisitor visitor) throws Exception
{
    // The visitor overload is chosen at compile time from NamedType, so subclasses that do not
    // override accept are visited as plain NamedType.
    visitor.visit(this);
}
}
