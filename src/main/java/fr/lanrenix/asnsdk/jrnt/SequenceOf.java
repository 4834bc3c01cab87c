/*
 * Runtime description of an ASN.1 SEQUENCE OF type: a single element named type, a PER size
 * constraint and an XER case. equalValues first compares element counts and then compares the
 * elements pairwise by index. buildApiValue appends one new API element for each stored element
 * and lets the element type fill it.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfNamedType;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfType;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;

public class SequenceOf extends SizedType implements ISetSeqOfType
{
  /**
   * The two values that xerCase may take.
   */
  public static final short CASE_VALUE_LIST = 1;
  public static final short CASE_DELIMITED_ITEM_LIST = 2;

  
  protected short xerCase;

  // constraint :
  protected PerSmallEffectiveNumberConstraint perLength;
  
  // only one element in sequence of
  protected SetSeqOfNamedType namedType;
    
  public String getAsnBaseTypeName()
  {
    return "SEQUENCE OF";
  }

  /**
   * Returns true only when both sides have the same number of elements and each pair at the same
   * index is equal under the element type; a null stored array equals an empty API list. Throws
   * InvalidStructureException on a nature mismatch.
   */
  public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException 
  {    
    if(!right.asnIsNature(getNature()))
    {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }
    
    IValue inValue;
    int rightCount = ((ISetSeqOfValue) right).asnGetSetSeqOfCount(context);
    Value[] valueArray = ((SetSeqOfValue) left).value;
    int leftCount = valueArray == null ? 0 : valueArray.length;
    if(rightCount != leftCount) return false;
    
    Type elementType = namedType.type;
    for (int count = 0; count < leftCount; count++)
    {
      inValue = ((ISetSeqOfValue) right).asnGetSetSeqOfValue(context, count);
      if(!elementType.equalValues(context, valueArray[count], inValue)) return false;
    }
    return true;
  }
  
  /**
   * Each stored element adds one API element through asnAddNewSetSeqOfValue, in stored order, and
   * that element is then filled by the element type; a null stored array adds nothing. Throws
   * InvalidStructureException on a nature mismatch.
   */
  public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue, IValue inputValue) throws Asn1ValueException 
  {
    if(!inputValue.asnIsNature(getNature()))
    {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }

    Value[] valueArray = ((SetSeqOfValue) defaultValue).value;
    int count = valueArray == null ? 0 : valueArray.length;
    ISetSeqOfValue localValue = (ISetSeqOfValue)inputValue;
    
    Type elementType = namedType.type;
    IValue value;
    for (int i = 0; i < count; i++)
    {
      value = localValue.asnAddNewSetSeqOfValue(context, namedType);
      elementType.buildApiValue(context, atNotationContext, valueArray[i], value);
    }
    return localValue;
  }

  /**
   * A single nature code, with no separate code for an extensible form.
   */
  public short getNature()
  {
    return 11;
  }
  
  public ISetSeqOfNamedType getNamedType()
  {
    return namedType;
  }
  
  public IPerConstraint getPerSizeConstraint()
  {
    return perLength;
  }
  
  public void accept(RuntimeVisitor visitor) throws Exception
  {
    visitor.visit(this);
  }
}
