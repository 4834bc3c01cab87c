/*
 * Runtime description of an ASN.1 SEQUENCE type: its root fields, its extension additions and its
 * PER metadata, used to compare a stored value with an API value and to fill an API value from a
 * stored one. equalValues walks the root fields and then the extensions in declaration order,
 * matching each present, non-default API field against the next entry of the stored value's
 * named-value array. buildApiValue and the two default builders write into the API value through
 * the ISetSeqValue and IExtSetSeqValue accessors, and record fields that carry an at-notation id
 * in an AtNotationContext. Two static descriptors for an unknown extension are built lazily and
 * shared by every instance.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.vi.IExtSetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.INamedItem;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqExtensionGroup;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqNamedType;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqType;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;

public class Sequence extends Type implements ISetSeqType
{  
  /**
   * Shared three-field sequence used as the type of an unknown extension; stays null until
   * getUnknownExtensionSequence first runs.
   */
  private static Sequence UNKNOWN_EXTENSION_SEQUENCE = null;
  /**
   * Shared extension addition whose only field has that sequence as its type; stays null until
   * getEncodedUnknownExtensionNamedItem first runs.
   */
  private static SetSeqExtensionAddition UNKNOWN_EXTENSION_NAMED_ITEM = null;
  
  protected boolean isExtensible;
  
  /**
   * The sum of the two root counts is the root field count: root holds that many entries, and
   * stored field numbers below it index root directly.
   */
  protected short root1Count;
  protected short root2Count;
  protected short extensionCount;
  
  /**
   * Range (offset, count) into an int array of at-notation ids; when it is non-null, buildApiValue
   * resets those ids and fills in defaults before it copies the stored fields.
   */
  protected IntString atNotationId;
  
  protected XerTag[] root2AllowedXerTag;
  protected BerTag[] root2AllowedBerTag;
  
  /**
   * Each addition in extensions is either a single field held at its root[0] or a group whose
   * members fill its root array.
   */
  protected SetSeqNamedType[] root;
  protected SetSeqExtensionAddition[] extensions;
  
  protected PerSetSeqCoding perCoding;
  
  public String getAsnBaseTypeName()
  {
    return "SEQUENCE";
  }
  
  public boolean isTypeExtensible()
  {
    return isExtensible;
  }
  
  /**
   * Compares a stored value with an API value and throws InvalidStructureException when the API
   * value has another nature. The stored namedValue array is read through one cursor, nbInternal,
   * so it must list the present fields in the same order as root and then extensions. An API field
   * that is absent or equal to its default uses no stored entry. Example: with three root fields
   * where field 1 holds its default, left must contain entries for fields 0 and 2 only, in that
   * order.
   */
  public boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException 
  {
    if(!right.asnIsNature(getNature()))
    {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }
    
    // Any unknown extension in the API value makes the result false before any field is compared.
    if(isExtensible && ((IExtSetSeqValue)right).asnGetUnknownSetSeqExtensionCount(context) > 0)
    {
      return false;
    }

    IValue inValue; 
    ISetSeqValue localValue = (ISetSeqValue)right;    
    int rootCount = root1Count + root2Count;
    // nbInternal advances only when a stored entry matches the current API field.
    int nbInternal = 0;
    
    SetSeqNamedValue[] valueArray = ((SetSeqValue) left).namedValue;
    // A null namedValue array counts as empty, so the first present non-default API field then
    // fails the nbInternal >= valLen test.
    int valLen = 0; if(valueArray != null ) valLen = valueArray.length;
    SetSeqNamedType ext0;
    
    for (int count = 0; count < rootCount; count++)
    {
      SetSeqNamedType namedType = root[count];
      inValue = localValue.asnGetSetSeqValue(context, namedType);
      boolean isEqual = false;
      // A present field that equals its default is treated like an absent one and takes no stored
      // entry.
      if(inValue != null && namedType.defaultValue != null)
      {
        isEqual = namedType.type.equalValues(context, namedType.defaultValue, inValue);
      }
      if(inValue != null && !isEqual)
      {
        // Running out of stored entries, or meeting an entry for another field number, means the
        // API value has a field that the stored value lacks.
        if(nbInternal >= valLen) return false;
        if(valueArray[nbInternal].fieldNumber != namedType.fieldNumber) return false;
     
        isEqual = namedType.type.equalValues(context, valueArray[nbInternal].value, inValue);
        if(!isEqual) return false;
        nbInternal++;
      }
    }
    
    for (int count = 0; count < extensionCount; count++)
    {
      SetSeqExtensionAddition ext = extensions[count];
      // A non-group addition keeps its single field at ext.root[0] and is read through the plain
      // field accessor, just like a root field.
      if(!ext.isGroup)
      {
        ext0 = ext.root[0];
        inValue = localValue.asnGetSetSeqValue(context, ext0);
        boolean isEqual = false;
        if(inValue != null && ext0.defaultValue != null)
        {
          isEqual = ext0.type.equalValues(context, ext0.defaultValue, inValue);
        }
        if(inValue != null && !isEqual)
        {
          if(nbInternal >= valLen) return false;
          if(valueArray[nbInternal].fieldNumber != ext0.fieldNumber) return false;
     
          isEqual = ext0.type.equalValues(context, valueArray[nbInternal].value, inValue);
          if(!isEqual) return false;
          nbInternal++;
        }
      }
      else 
      {
        // A present group matches one stored entry whose value is itself a SetSeqValue; its
        // members are compared with their own cursor, nbGroupInternal, under the same rule of
        // skipping defaults.
        if(((IExtSetSeqValue)localValue).asnIsSetSeqGroupPresent(context, ext))
        {
          if(nbInternal >= valLen) return false;
          if(valueArray[nbInternal].fieldNumber != ext.fieldNumber) return false;
          
          SetSeqValue groupValue = (SetSeqValue)valueArray[nbInternal].value;
          
          int nbGroupInternal = 0;
          SetSeqNamedValue[] groupValueArray = groupValue.namedValue;
          int groupValLen = 0; if(groupValueArray != null ) groupValLen = groupValueArray.length;
     
          for(int count2 = 0; count2 < ext.root.length; count2++)
          {
            SetSeqNamedType namedType = ext.root[count2];
            
            inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, ext, namedType);
            boolean isEqual = false;
            if(inValue != null && namedType.defaultValue != null)
            {
              isEqual = namedType.type.equalValues(context, namedType.defaultValue, inValue);
            }
            if(inValue != null && !isEqual)
            {
              if(nbGroupInternal >= groupValLen) return false;
              if(groupValueArray[nbGroupInternal].fieldNumber != namedType.fieldNumber) return false;
     
              isEqual = namedType.type.equalValues(context, groupValueArray[nbGroupInternal].value, inValue);
              if(!isEqual) return false;
              nbGroupInternal++;
            }
          }
          // Group entries left over mean the stored group has members that the API group lacks.
          if(nbGroupInternal < groupValLen) return false;
          nbInternal++;
        }
      }
    }
    // Stored entries left over likewise mean left has fields that right lacks; only a fully
    // consumed array gives true.
    if(nbInternal < valLen) return false;
    return true;
  }
  
  /**
   * For each field that is missing from the API value and has a default, creates the field and
   * fills it from the default through the field type's buildApiValue. Each field with a
   * non-negative atNotationId and a non-null value is then stored in atNotationContext, in
   * root-then-extension order, so a later field can read an earlier one.
   */
  public void buildDefaultValues(Context context, AtNotationContext atNotationContext, ISetSeqValue localValue) throws Asn1ValueException 
  {
    IValue inValue;
    
    int rootCount = root1Count + root2Count;
        
    for (int count = 0; count < rootCount; count++)
    {
      SetSeqNamedType namedType = root[count];
      inValue = localValue.asnGetSetSeqValue(context, namedType);
      if(inValue == null && namedType.defaultValue != null)
      {
        IValue newValue = localValue.asnSetNewSetSeqValue(context, namedType);
        inValue = namedType.type.buildApiValue(context, atNotationContext, namedType.defaultValue, newValue);
      }
      // A negative atNotationId, such as the -1 used by the built-in descriptors, means the field
      // is not recorded.
      if(0 <= namedType.atNotationId && inValue != null)
      {
        atNotationContext.setValue(namedType.atNotationId, inValue);
      }
    }
    
    for (int count = 0; count < extensionCount; count++)
    {
      SetSeqExtensionAddition ext = extensions[count];
      if(!ext.isGroup)
      {
        SetSeqNamedType namedType = ext.root[0];
        inValue = localValue.asnGetSetSeqValue(context, namedType);
        if(inValue == null && namedType.defaultValue != null)
        {
          IValue newValue = localValue.asnSetNewSetSeqValue(context, namedType);
          inValue = namedType.type.buildApiValue(context, atNotationContext, namedType.defaultValue, newValue);
        }
        if(0 <= namedType.atNotationId && inValue != null)
        {
          atNotationContext.setValue(namedType.atNotationId, inValue);
        }
      }
      else 
      {
        // Group members are read and created through the group accessors, which take both the
        // addition and the member.
        for(int i = 0; i < ext.root.length; i++)
        {
          SetSeqNamedType namedType = ext.root[i];
          inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, ext, namedType);
          if(inValue == null && namedType.defaultValue != null)
          {
            IValue newValue = ((IExtSetSeqValue) localValue).asnSetNewSetSeqGroupValue(context, ext, namedType);
            inValue = namedType.type.buildApiValue(context, atNotationContext, namedType.defaultValue, newValue);
          }
          if(0 <= namedType.atNotationId && inValue != null)
          {
            atNotationContext.setValue(namedType.atNotationId, inValue);
          }
        }
      }
    }
  }
  
  /**
   * Performs the same walk as buildDefaultValues, but creates missing defaults through the Tmp
   * variants of the setters; what marks a field as temporary is left to the ISetSeqValue
   * implementation.
   */
  public void buildTmpDefaultValues(Context context, AtNotationContext atNotationContext, ISetSeqValue localValue) throws Asn1ValueException 
  {
    IValue inValue;
    
    int rootCount = root1Count + root2Count;
        
    for (int count = 0; count < rootCount; count++)
    {
      SetSeqNamedType namedType = root[count];
      inValue = localValue.asnGetSetSeqValue(context, namedType);
      if(inValue == null && namedType.defaultValue != null)
      {
        // The Tmp setter is the only difference from the matching step in buildDefaultValues.
        IValue newValue = localValue.asnSetNewTmpSetSeqValue(context, namedType);
        inValue = namedType.type.buildApiValue(context, atNotationContext, namedType.defaultValue, newValue);
      }
      if(0 <= namedType.atNotationId && inValue != null)
      {
        atNotationContext.setValue(namedType.atNotationId, inValue);
      }
    }
    
    for (int count = 0; count < extensionCount; count++)
    {
      SetSeqExtensionAddition ext = extensions[count];
      if(!ext.isGroup)
      {
        SetSeqNamedType namedType = ext.root[0];
        inValue = localValue.asnGetSetSeqValue(context, namedType);
        if(inValue == null && namedType.defaultValue != null)
        {
          IValue newValue = localValue.asnSetNewTmpSetSeqValue(context, namedType);
          inValue = namedType.type.buildApiValue(context, atNotationContext, namedType.defaultValue, newValue);
        }
        if(0 <= namedType.atNotationId && inValue != null)
        {
          atNotationContext.setValue(namedType.atNotationId, inValue);
        }
      }
      else 
      {
        for(int i = 0; i < ext.root.length; i++)
        {
          SetSeqNamedType namedType = ext.root[i];
          inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, ext, namedType);
          if(inValue == null && namedType.defaultValue != null)
          {
            IValue newValue = ((IExtSetSeqValue) localValue).asnSetNewTmpSetSeqGroupValue(context, ext, namedType);
            inValue = namedType.type.buildApiValue(context, atNotationContext, namedType.defaultValue, newValue);
          }
          if(0 <= namedType.atNotationId && inValue != null)
          {
            atNotationContext.setValue(namedType.atNotationId, inValue);
          }
        }
      }
    }
  }
  
  /**
   * Copies the stored value defaultValue into inputValue and returns inputValue; it throws
   * InvalidStructureException on a nature mismatch. Each stored entry's field number chooses its
   * target: below rootCount it indexes root, otherwise fieldNb - rootCount indexes extensions.
   * Example: with rootCount 3, an entry for field 4 goes to extensions[1].
   */
  public IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue, IValue inputValue) throws Asn1ValueException 
  {
    if(!inputValue.asnIsNature(getNature()))
    {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }

    ISetSeqValue localValue = (ISetSeqValue)inputValue;
    int rootCount = root1Count + root2Count;
    
    // Resetting the ids and filling defaults first records every referenced field, defaulted ones
    // included, in atNotationContext before the stored entries are copied.
    if(atNotationId != null)
    {
      atNotationContext.resetValues(atNotationId);
      buildDefaultValues(context, atNotationContext, localValue);
    }        
    
    SetSeqNamedValue[] valueArray = ((SetSeqValue) defaultValue).namedValue;
    // With no stored entries, inputValue is returned holding only what the default step may have
    // added.
    if(valueArray == null) return localValue;
    
    for(int count = 0; count < valueArray.length; count++)
    {
      short fieldNb = valueArray[count].fieldNumber;
      if(fieldNb >= rootCount)
      {
        SetSeqExtensionAddition ext = extensions[fieldNb - rootCount];
        if(ext.isGroup)
        {
          SetSeqValue extValue = (SetSeqValue)valueArray[count].value;
          SetSeqNamedValue[] extValueArray = extValue.namedValue;
          
          for(int count2 = 0; count2 < extValueArray.length; count2++)
          {
            // Group member field numbers count from 0 within the group and index ext.root
            // directly.
            fieldNb = extValueArray[count2].fieldNumber;
            SetSeqNamedType namedType = ext.root[fieldNb];
            IValue newValue = ((IExtSetSeqValue)localValue).asnSetNewSetSeqGroupValue(context, ext, namedType);
            
            namedType.type.buildApiValue(context, atNotationContext, extValueArray[count2].value, newValue);
          }
        }
        else
        {
          // A non-group addition holds its one field at root[0], so the entry's own value fills
          // it.
          SetSeqNamedType namedType = ext.root[0];
          IValue newValue = localValue.asnSetNewSetSeqValue(context, namedType);                 
          namedType.type.buildApiValue(context, atNotationContext, valueArray[count].value, newValue);
        }
      }
      else
      {
        SetSeqNamedType namedType = root[fieldNb];
        IValue newValue = localValue.asnSetNewSetSeqValue(context, namedType);                 
        namedType.type.buildApiValue(context, atNotationContext, valueArray[count].value, newValue);
      }
    }
    return localValue;    
  }

  /**
   * Returns one nature code for the extensible form and another for the non-extensible form;
   * equalValues and buildApiValue reject API values whose nature differs.
   */
  public short getNature()
  {
    if(isExtensible)
    {
      return 41;
    }
    else
    {
      return 13;
    }
  }
  
  public void accept(RuntimeVisitor visitor) throws Exception
  {
    visitor.visit(this);
  }
  
  public boolean isExtensible()
  {
    return isExtensible;
  }

  /**
   * Each extension addition counts once here, whether it is a single field or a group.
   */
  public int getFieldCount()
  {
    return root1Count + root2Count + extensionCount;
  }
  
  public int getRootCount()
  {
    return root1Count + root2Count;
  }
  
  public int getExtCount()
  {
    return extensionCount;
  }
  
  /**
   * Valid indexes run from 0 to getRootCount() - 1; getExtNamedType takes 0 to getExtCount() - 1.
   */
  public ISetSeqNamedType getNamedType(int index)
  {
    return root[index];
  }
  
  public ISetSeqExtensionGroup getExtNamedType(int index)
  {
    return extensions[index];
  }
  
  /**
   * Returns the shared extension addition that describes an unknown extension: a non-group
   * addition with one mandatory field typed by getUnknownExtensionSequence. Its field number and
   * PER extension number are both set to -1.
   */
  public INamedItem getEncodedUnknownExtensionNamedItem()
  {
    // built lazily on first use
    if(UNKNOWN_EXTENSION_NAMED_ITEM == null)
    {
      SetSeqNamedType unknownExtensionSequenceNT = new SetSeqNamedType();
      unknownExtensionSequenceNT.fieldNumber = 0;
      unknownExtensionSequenceNT.asnName = "unknown extension";
      unknownExtensionSequenceNT.javaName = "unknown extension";
      unknownExtensionSequenceNT.xerTag = new XerTag("unknown extension");
      // No BER tag is set; only an XER tag names the field.
      unknownExtensionSequenceNT.berTag = null;
      unknownExtensionSequenceNT.asnTypeName = "SEQUENCE";
      unknownExtensionSequenceNT.javaTypeName = "Sequence";
      unknownExtensionSequenceNT.type = getUnknownExtensionSequence();
      unknownExtensionSequenceNT.xerEffective = null;
      unknownExtensionSequenceNT.isMandatory = true;
      unknownExtensionSequenceNT.perOptionalityNumber = -1;
      unknownExtensionSequenceNT.atNotationId = -1;
      unknownExtensionSequenceNT.allowedBerTag = null;
      unknownExtensionSequenceNT.defaultValue = null;
      
      UNKNOWN_EXTENSION_NAMED_ITEM = new SetSeqExtensionAddition();
      UNKNOWN_EXTENSION_NAMED_ITEM.fieldNumber = -1;
      UNKNOWN_EXTENSION_NAMED_ITEM.perExtensionNumber = -1;
      UNKNOWN_EXTENSION_NAMED_ITEM.optionality = 1;
      UNKNOWN_EXTENSION_NAMED_ITEM.isGroup = false;
      
      // one mandatory field: only the leading bit of the mask is set
      UNKNOWN_EXTENSION_NAMED_ITEM.mandatoryMask = new ByteString(new byte[]{(byte)(1 << 7)});
      UNKNOWN_EXTENSION_NAMED_ITEM.allowedXerTag = null;
      UNKNOWN_EXTENSION_NAMED_ITEM.allowedBerTag = null;
      
      // The PER counts match the single mandatory field: no optional field and no extension.
      UNKNOWN_EXTENSION_NAMED_ITEM.perCoding = new PerSetSeqCoding();
      UNKNOWN_EXTENSION_NAMED_ITEM.perCoding.mandatoryCount = 1;
      UNKNOWN_EXTENSION_NAMED_ITEM.perCoding.optionalCount = 0;
      UNKNOWN_EXTENSION_NAMED_ITEM.perCoding.extensionCount = 0;
            
      UNKNOWN_EXTENSION_NAMED_ITEM.root = new SetSeqNamedType[] {unknownExtensionSequenceNT};
    }

    return UNKNOWN_EXTENSION_NAMED_ITEM;
  }
  
  /**
   * Builds the shared, non-extensible sequence of three mandatory root fields: an ENUMERATED
   * "rule" with eight named values numbered 0 to 7, an INTEGER "perRank" and an OCTET STRING
   * "encoding". None of the fields has a BER tag, a default or an at-notation id.
   */
  protected static Sequence getUnknownExtensionSequence()
  {
    // built lazily on first use
    if(UNKNOWN_EXTENSION_SEQUENCE == null)
    {
      Enumerated ruleT = new Enumerated();
      ruleT.isConstraintExtensible = false;
      ruleT.hasCanonicalRoot = true;
      ruleT.isExtensible = false;
      ruleT.root = new NamedEnumerated[] { new NamedEnumerated("NOER", 0), new NamedEnumerated("PER", 1), new NamedEnumerated("UPER", 2),
        new NamedEnumerated("BER", 3), new NamedEnumerated("DER", 4), new NamedEnumerated("XER", 5), new NamedEnumerated("CXER", 6),
          new NamedEnumerated("EXER", 7)};
      ruleT.extensions = new NamedEnumerated[0];
      
      // Bounds 0 to 7 cover exactly the eight root values listed above.
      ruleT.perNumber = new PerSmallEffectiveNumberConstraint(0, 7, false, 3, 3, 3, 3);
      
      SetSeqNamedType ruleNT = new SetSeqNamedType();
      ruleNT.fieldNumber = 0;
      ruleNT.asnName = "rule";
      ruleNT.javaName = "rule";
      ruleNT.xerTag = new XerTag("rule");
      ruleNT.berTag = null;
      ruleNT.asnTypeName = "ENUMERATED";
      ruleNT.javaTypeName = "ENUMERATED";
      ruleNT.type = ruleT;
      ruleNT.xerEffective = null;
      ruleNT.isMandatory = true;
      ruleNT.perOptionalityNumber = -1;
      ruleNT.atNotationId = -1;
      ruleNT.allowedBerTag = null;
      ruleNT.defaultValue = null;

      IntInteger perRankT = new IntInteger();
      perRankT.isConstraintExtensible = false;
      perRankT.name = new NamedInteger[0];
      // The lower bound of 0 keeps perRank non-negative, with Integer.MAX_VALUE as the upper
      // bound.
      perRankT.perNumber = new PerSmallEffectiveNumberConstraint(0, Integer.MAX_VALUE, false, 1, 0, 1, 0);
      
      SetSeqNamedType perRankNT = new SetSeqNamedType();
      perRankNT.fieldNumber = 1;
      perRankNT.asnName = "perRank";
      perRankNT.javaName = "perRank";
      perRankNT.xerTag = new XerTag("perRank");
      perRankNT.berTag = null;
      perRankNT.asnTypeName = "INTEGER";
      perRankNT.javaTypeName = "INTEGER";
      perRankNT.type = perRankT;
      perRankNT.xerEffective = null;
      perRankNT.isMandatory = true;
      perRankNT.perOptionalityNumber = -1;
      perRankNT.atNotationId = -1;
      perRankNT.allowedBerTag = null;
      perRankNT.defaultValue = null;

      OctetString encodingT = new OctetString();
      encodingT.isConstraintExtensible = false;
      // The length bounds allow any encoding length from 0 to Integer.MAX_VALUE.
      encodingT.perLength = new PerSmallEffectiveNumberConstraint(0, Integer.MAX_VALUE, false, 0, 0, 0, 0);
      
      SetSeqNamedType encodingNT = new SetSeqNamedType();
      encodingNT.fieldNumber = 2;
      encodingNT.asnName = "encoding";
      encodingNT.javaName = "encoding";
      encodingNT.xerTag = new XerTag("encoding");
      encodingNT.berTag = null;
      encodingNT.asnTypeName = "OCTET STRING";
      encodingNT.javaTypeName = "OctetString";
      encodingNT.type = encodingT;
      encodingNT.xerEffective = null;
      encodingNT.isMandatory = true;
      encodingNT.perOptionalityNumber = -1;
      encodingNT.atNotationId = -1;
      encodingNT.allowedBerTag = null;
      encodingNT.defaultValue = null;

      UNKNOWN_EXTENSION_SEQUENCE = new Sequence();
      UNKNOWN_EXTENSION_SEQUENCE.isConstraintExtensible = false;
      UNKNOWN_EXTENSION_SEQUENCE.isExtensible = false;
      // With root2Count 0, all three fields sit in the first root part, so rootCount is 3 and
      // field numbers 0 to 2 index root directly.
      UNKNOWN_EXTENSION_SEQUENCE.root1Count = 3;
      UNKNOWN_EXTENSION_SEQUENCE.root2Count = 0;
      UNKNOWN_EXTENSION_SEQUENCE.extensionCount = 0;
      UNKNOWN_EXTENSION_SEQUENCE.atNotationId = null;
      UNKNOWN_EXTENSION_SEQUENCE.root2AllowedXerTag = null;
      UNKNOWN_EXTENSION_SEQUENCE.root2AllowedBerTag = null;
      UNKNOWN_EXTENSION_SEQUENCE.root = new SetSeqNamedType[] { ruleNT, perRankNT, encodingNT };
      // An empty array rather than null, with extensionCount 0, means the extension loops never
      // index into it.
      UNKNOWN_EXTENSION_SEQUENCE.extensions = new SetSeqExtensionAddition[0];
      
      UNKNOWN_EXTENSION_SEQUENCE.perCoding = new PerSetSeqCoding();
      UNKNOWN_EXTENSION_SEQUENCE.perCoding.mandatoryCount = 3;
      UNKNOWN_EXTENSION_SEQUENCE.perCoding.optionalCount = 0;
      UNKNOWN_EXTENSION_SEQUENCE.perCoding.extensionCount = 0;
    }
    
    return UNKNOWN_EXTENSION_SEQUENCE;
  }
  
  /**
   * Copies count ids, starting at offset, into a new zero-based array; for example, offset 2 and
   * count 3 copy value[2..4] into result[0..2]. Returns null when the type has no at-notation ids.
   */
  public int[] getAtNotationIdList()
  {
    if(atNotationId != null)
    {
      int result[] = new int[atNotationId.count];
      for(int i = atNotationId.offset; i < atNotationId.offset + atNotationId.count; i++)
      {
        result[i - atNotationId.offset] = atNotationId.value[i];
      }
      return result;
    }
    return null;
  }
}
