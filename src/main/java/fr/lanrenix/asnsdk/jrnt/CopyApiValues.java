/*
 * Copies the content of one ASN.1 value into another of the same type by walking the runtime type
 * tree with a visitor. copyFrom looks up the type assignment by index and starts the walk. Every
 * visit method except the one for type assignments first checks that both values have the node's
 * nature. Simple content is then copied into fresh arrays or strings; for structured types the
 * shared value1/value2 cursors are moved onto matching components, the walk recurses, and the
 * cursors are put back. Components, elements, groups and unknown extensions set only in the
 * destination are removed or replaced, so the destination follows the source. The ISO 8601 time
 * helpers dispatch on the source's time-type code and rebuild the destination through the setter
 * matching that code.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.vi.IAbstractSyntax;
import fr.lanrenix.asnsdk.japi.vi.IBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IBooleanValue;
import fr.lanrenix.asnsdk.japi.vi.IChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.IContainingBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IExtChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.IExtEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IExtSetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateTimeValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601IntervalValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartDurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeOfDayValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;
import fr.lanrenix.asnsdk.japi.vi.IIntIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.ILongIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IOpenTypeValue;
import fr.lanrenix.asnsdk.japi.vi.IRealValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IValueFactory;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * copy the content of value given through api
 * 
 *
 */
public class CopyApiValues extends RuntimeVisitor
{
   /**
    * Destination cursor. It starts at the top-level target, and the structured copies repoint it
    * at each component, element or alternative being copied, then reset it to the enclosing value
    * before returning. Every visit method reads the value to fill only from here.
    */
   private IValue value1; // object to copy in
   /**
    * Source cursor, moved in step with value1. checkNodeNature rejects a null here, so an absent
    * source component must be handled by the caller before recursing.
    */
   private IValue value2; // object to copy from
   /**
    * Passed to every getter and setter on the values, and used to reach the abstract syntax and
    * the value factory.
    */
   private Context context;
   
   /**
    * constructor
    * @param context the context giving the associated abstract syntax
    * @param value1 object to copy in
    * @param value2 object to copy from
    */
   public CopyApiValues(Context context, IValue value1, IValue value2)
   {
      // The parent visitor gets the context as well; this class keeps its own reference because
      // all the value API calls below require it.
      super(context);
      this.context = context;
      this.value1 = value1;
      this.value2 = value2;
   }
   
   /**
    * copy value from
    */
   public static void copyFrom(Context context, int typeIndex, IValue value1, IValue value2) throws Exception
   {
      // The type index selects the assignment whose tree drives the walk. value1 is filled from
      // value2, and both must already be values of that type, or checkNodeNature throws at the
      // first node.
      AbstractSyntax abstractSyntax = (AbstractSyntax)context.getAbstractSyntax();
      TypeAssignment typeAss = abstractSyntax.getTypeAssignment(typeIndex);
      
      // A new visitor is built per call because its cursor fields change during the walk, so one
      // instance should not serve two copies at once.
      CopyApiValues copy_operator = new CopyApiValues(context, value1, value2);
      try
      {
         typeAss.accept(copy_operator);
      }
      catch(Asn1ValueException ae)
      {
         // Value errors, such as a nature mismatch or a null source, are rethrown unchanged; any
         // other exception is passed to handleException instead.
         throw ae;
      }
      catch(Exception e)
      {
         handleException(context, e);
      }
   }
   
   /**
    * Runs at the top of each type visit. The source must be non-null (it has its own message), and
    * the destination must be non-null with both values reporting the expected nature. For example,
    * a boolean destination and an integer source at the same node fail with the different-nature
    * message.
    */
   private void checkNodeNature(short nodeNature) throws Exception
   {
      // value2 must be set
      if(value2 == null)
      {
         throw new Asn1ValueException("copy from null value");
      }
      // both values must be set and of the same nature
      if(value1!=null && value1.asnIsNature(nodeNature) && value2.asnIsNature(nodeNature))
      {
         return;
      }
      throw new Asn1ValueException("copy with different nature of values");
   }
   
   /**
    * Copies through the octet-string accessors and is used for huge integers, object identifiers,
    * octet strings and byte-based character strings. The destination receives its own array rather
    * than the array returned by the source.
    */
   private void copyByteArray(IValue v1, IValue v2) throws Exception
   {
      byte[] value_to_copy = ((IOctetStringValue)v2).asnGetOSValue(context);
      byte[] resultingValue = new byte[value_to_copy.length];
      System.arraycopy(value_to_copy, 0, resultingValue, 0, value_to_copy.length);
      ((IOctetStringValue)v1).asnSetOSValue(context, resultingValue);
   }
   
   /**
    * Used for known-multiplier strings, UTF8 strings and the OID IRI forms. new String gives the
    * destination a distinct instance with the same characters.
    */
   private void copyStringValue(IValue v1, IValue v2) throws Exception
   {
      String valueToCopy = ((IUnicodeStringValue)v2).asnGetUSValue(context);
      String newString = new String(valueToCopy);
      ((IUnicodeStringValue)v1).asnSetUSValue(context, newString);
   }
   
   /**
    * copy unknown extension value 2 in unknonw extension value 1
    * 
    * @param valExt1 unknown extension wherein informations will be set
    * @param valExt2 unknown extension from which informations will be copied
    * 
    * @throws exceptions
    */
   private void copyUnknownExtensionValue(UnknownExtensionValue valExt1, UnknownExtensionValue valExt2) throws Exception
   {
      // The rule and rank are copied as they are; only the encoding bytes get a new array, so the
      // two extension objects share no array.
      valExt1.rule = valExt2.rule;
      valExt1.perRank = valExt2.perRank;
      
      // copy the encoding
      valExt1.encoding = new byte[valExt2.encoding.length];
      System.arraycopy(valExt2.encoding, 0, valExt1.encoding, 0, valExt2.encoding.length);
   }
   
   private void copySequence(Sequence runtimeNode) throws Exception
   {
      // Decided from the source before the loops, which overwrite value2 with component values.
      // The unknown-extension step at the end relies on this flag.
      boolean lookForUnknownExtension = (value2 instanceof IExtSetSeqValue);
      
      // The container values are kept in locals because value1 and value2 become per-component
      // cursors inside the loops and are restored from these at the end.
      ISetSeqValue localValue1 = (ISetSeqValue)value1;
      ISetSeqValue localValue2 = (ISetSeqValue)value2;
      
      // first deal with normal root part
      int rootCount = runtimeNode.root1Count + runtimeNode.root2Count;
      // The root array holds both root parts back to back, so one index covers them. For example,
      // root1Count 2 and root2Count 1 visit root[0], root[1] and root[2].
      for(int count=0 ; count<rootCount ; count++)
      {
         SetSeqNamedType namedType = runtimeNode.root[count];
         value1 = localValue1.asnGetSetSeqValue(context, namedType);
         value2 = localValue2.asnGetSetSeqValue(context, namedType);
         if(value2 != null) // if val2 not set, unset it in value1
         {
            if(value1 == null) // value1 not set => set it
            {
               value1 = localValue1.asnSetNewSetSeqValue(context, namedType);
            }
            // Recursion reads value1 and value2, so both must point at this component here. The
            // component type's visit does the nature check and the actual copy.
            namedType.type.accept(this);
         }
         else // value2 not set
         {
            // An absent source component clears the matching destination component, so optional
            // fields set only in the destination do not survive the copy.
            localValue1.asnUnsetSetSeqValue(context, namedType);
         }
      }
      
      // then deal with extensions
      for(int count=0 ; count<runtimeNode.extensionCount ; count++)
      {
         SetSeqExtensionAddition extension = runtimeNode.extensions[count];
         
         // A non-group extension addition is read from root[0] only and is copied like a root
         // component.
         if(extension.isGroup == false)
         {
            SetSeqNamedType namedType = extension.root[0];
            value1 = localValue1.asnGetSetSeqValue(context, namedType);
            value2 = localValue2.asnGetSetSeqValue(context, namedType);
            if(value2 != null) // if val2 not set, unset it in value1
            {
               if(value1 == null) // value1 not set => set it
               {
                  value1 = localValue1.asnSetNewSetSeqValue(context, namedType);
               }
               namedType.type.accept(this);
            }
            else // value2 not set
            {
               localValue1.asnUnsetSetSeqValue(context, namedType);
            }
         }
         else // group case
         {
            // is group present in value2 ?
            if(((IExtSetSeqValue)localValue2).asnIsSetSeqGroupPresent(context, extension))
            {
               // The group is present in the source, so each member is copied through the
               // group-aware accessors, using the same create, recurse or unset logic as root
               // components.
               for(int i=0 ; i<extension.root.length ; i++)
               {
                  SetSeqNamedType namedType = extension.root[i];
                  value1 = ((IExtSetSeqValue)localValue1).asnGetSetSeqGroupValue(context, extension, namedType);
                  value2 = ((IExtSetSeqValue)localValue2).asnGetSetSeqGroupValue(context, extension, namedType);
                  if(value2 != null) // if val2 not set, unset it in value1
                  {
                     if(value1 == null) // value1 not set => set it
                     {
                        value1 = ((IExtSetSeqValue)localValue1).asnSetNewSetSeqGroupValue(context, extension, namedType);
                     }
                     namedType.type.accept(this);
                  }
                  else // value2 not set
                  {
                     ((IExtSetSeqValue)localValue1).asnUnsetSetSeqGroupValue(context, extension, namedType);
                  }
               }
            }
            else
            {
               // The group is absent from the source, so a group present in the destination is
               // removed as a whole through the group-level unset.
               if(((IExtSetSeqValue)localValue1).asnIsSetSeqGroupPresent(context, extension))
               {
                  ((IExtSetSeqValue)localValue1).asnUnsetSetSeqGroupValue(context, extension);
               }
            }
         }
      }
      
      // Unknown extensions are replaced rather than merged: the destination's are dropped first,
      // then each of the source's is copied in order.
      if(lookForUnknownExtension)
      {
         IExtSetSeqValue localValueExt1 = (IExtSetSeqValue)localValue1;
         IExtSetSeqValue localValueExt2 = (IExtSetSeqValue)localValue2;
         
         // remove unknown extension from value1
         int unknownCount1 = localValueExt1.asnGetUnknownSetSeqExtensionCount(context);
         int unknownCount2 = localValueExt2.asnGetUnknownSetSeqExtensionCount(context);
         
         // Removal is skipped when the destination has none.
         if(unknownCount1 != 0)
         {
            localValueExt1.asnRemoveAllUnknownSetSeqExtension(context);
         }
         
         // copy unknown extension from value2 to value1
         if(unknownCount2 != 0)
         {
            for(int count=0 ; count<unknownCount2 ; count++)
            {
               // The loop counter is passed as a short index, which holds for counts up to 32767.
               UnknownExtensionValue ext2 = localValueExt2.asnGetUnknownSetSeqExtension(context, (short)count);
               // Each extension is copied into a new object before being added, so the destination
               // never holds the source's extension object.
               UnknownExtensionValue ext1 = new UnknownExtensionValue();
               copyUnknownExtensionValue(ext1, ext2);
               localValueExt1.asnAddUnknownSetSeqExtension(context, ext1);
            }
         }
      }
      // The cursors are restored to the containers so the caller sees the same state it had before
      // this call.
      value1 = localValue1;
      value2 = localValue2;
   }
   
   private void copyChoice(Choice runtimeNode) throws Exception
   {
      // Copies only the selected alternative; the nature check and unknown-extension handling are
      // done by visit(Choice) before this is called.
      IChoiceValue localValue1 = (IChoiceValue)value1;
      IChoiceValue localValue2 = (IChoiceValue)value2;
      // get field number corresponding to the value
      ChoiceNamedType alt1 = (ChoiceNamedType)localValue1.asnGetChoiceNamedType(context, runtimeNode.namedType);
      // alt1 and alt2 are the alternatives each value currently selects, looked up among this
      // node's alternatives.
      ChoiceNamedType alt2 = (ChoiceNamedType)localValue2.asnGetChoiceNamedType(context, runtimeNode.namedType);
      // and get the value
      value2 = localValue2.asnGetChoiceValue(context);
      // The destination's inner value is reused only when it already holds the same alternative. A
      // destination on field 1 with a source on field 3 gets a new field-3 value, while 3 and 3
      // overwrite the existing one in place. A null alt1 also takes the new-value path.
      if(alt1 != null && alt1.fieldNumber == alt2.fieldNumber) // same alternatives
      {
         value1 = localValue1.asnGetChoiceValue(context);
      }
      else
      {
         value1 = localValue1.asnSetNewChoiceValue(context, alt2);
      }
      // The source alternative's type drives the recursion, since value1 now holds that
      // alternative either way.
      alt2.type.accept(this);
      value1 = localValue1;
      value2 = localValue2;
   }
   
   private void copySequenceOf(SequenceOf runtimeNode) throws Exception
   {
      // The count is read before the destination is cleared; a count of 0 leaves the destination
      // empty.
      int length2 = ((ISetSeqOfValue)value2).asnGetSetSeqOfCount(context); // get nb of value to copy
      
      IValue localValue1 = value1;
      IValue localValue2 = value2;
      
      ((ISetSeqOfValue)localValue1).asnRemoveAllSetSeqOfValue(context); // remove all previous value
      // Elements are rebuilt in order: each source element gets a freshly appended destination
      // element, which the element type's visit then fills. Three source elements give exactly
      // three destination elements, whatever the destination held before.
      for(int count=0 ; count<length2 ; count++)
      {
         value2 = ((ISetSeqOfValue)localValue2).asnGetSetSeqOfValue(context, count);
         value1 = ((ISetSeqOfValue)localValue1).asnAddNewSetSeqOfValue(context, runtimeNode.namedType);
         runtimeNode.namedType.type.accept(this);
      }
      value1 = localValue1;
      value2 = localValue2;
   }
   
   /**
    * Handles open types and containing strings, whose source holds either a decoded value with a
    * type index or raw encoded bytes with a rule. bitCount is used only on the encoded path.
    */
   private void copyOpenType(int bitCount) throws Exception
   {
      boolean isDecoded2 = ((IOpenTypeValue)value2).asnIsDecodedValue(context);
      if(isDecoded2 == true)
      {
         // The type index stored in the source selects the assignment that describes the decoded
         // value.
         int index2 = ((IOpenTypeValue)value2).asnGetDecodedTypeIndex(context);
         
         IAbstractSyntax abstractSyntax = context.getAbstractSyntax();
         IValue localValue1 = value1;
         IValue localValue2 = value2;
         TypeAssignment openTypeAss = ((AbstractSyntax)abstractSyntax).typeAssignment[index2];
         IValueFactory valueFactory = context.getValueFactory();
         // A new destination value of that type is created through the factory and attached under
         // the same index before recursion, so the decoded copy is filled in place inside the
         // destination.
         value1 = valueFactory.asnCreateValue(context, openTypeAss);
         value2 = ((IOpenTypeValue)localValue2).asnGetDecodedValue(context);
         ((IOpenTypeValue)localValue1).asnSetDecodedValue(context, index2, value1);
         // This goes through visit(TypeAssignment), which forwards to the assigned type.
         openTypeAss.accept(this);
         value1 = localValue1;
         value2 = localValue2;
      }
      else // encoded value
      {
         // Encoded case: the rule is copied as it is and the bytes go into a new array, together
         // with the caller's bit count.
         short encodedRule2 = ((IOpenTypeValue)value2).asnGetEncodedRule(context);
         byte[] encodedValue2  = ((IOpenTypeValue)value2).asnGetEncodedValue(context);
         
         byte[] encodedValue1 = new byte[encodedValue2.length];
         System.arraycopy(encodedValue2, 0, encodedValue1, 0, encodedValue2.length);
         
         ((IOpenTypeValue)value1).asnSetEncodedValue(context, encodedRule2, encodedValue1, bitCount);
      }
   }
   
   /**
    * The source's date-type code picks which fields are read and which destination setter is
    * called, so the destination takes the same form. Code 0 copies nothing, and any unlisted code
    * throws.
    */
   private void copyDateValue(IISO8601DateValue v1, IISO8601DateValue v2) throws Exception
   {
      byte valType = v2.asnGetDateType(context);
      switch(valType)
      {
         case 0 : break; // nothing to copy
         case 1 : v1.asnSetC(context, v2.asnGetCentury(context)); break;
         case 2 : v1.asnSetY(context, v2.asnGetYear(context)); break;
         case 6 : v1.asnSetYM(context, v2.asnGetYear(context), v2.asnGetMonth(context)); break;
         case 10 : v1.asnSetYW(context, v2.asnGetYear(context), v2.asnGetWeek(context)); break;
         case 18 : v1.asnSetYD(context, v2.asnGetYear(context), v2.asnGetDay(context)); break;
         // The day is narrowed to byte for the month and week forms, while the year-day form at
         // code 18 passes it without a cast.
         case 22 : v1.asnSetYMD(context, v2.asnGetYear(context), v2.asnGetMonth(context), (byte)v2.asnGetDay(context));
            break;
         case 26 : v1.asnSetYWD(context, v2.asnGetYear(context), v2.asnGetWeek(context), (byte)v2.asnGetDay(context));
            break;
         default : throw new Asn1ValueException("copy internal error with unknown date value type ("+valType+")");
      }
   }
   
   /**
    * Same dispatch pattern as copyDateValue: the source's code selects the getters and the
    * matching setter. Code 0 copies nothing, and unlisted codes throw.
    */
   private void copyTimeOfDayValue(IISO8601TimeOfDayValue v1, IISO8601TimeOfDayValue v2) throws Exception
   {
      byte timeOfDayType = v2.asnGetTimeOfDayType(context);
      switch(timeOfDayType)
      {
         case 0 : break; // nothing to copy
         case 17 : v1.asnSetHL(context, v2.asnGetHour(context)); break;
         case 19 : v1.asnSetHML(context, v2.asnGetHour(context), v2.asnGetMinute(context)); break;
         case 23 : v1.asnSetHMSL(context, v2.asnGetHour(context), v2.asnGetMinute(context), v2.asnGetSecond(context)); break;
         // A fraction is carried as a value plus its digit count, both read from the source.
         case 25 : v1.asnSetHFnL(context, v2.asnGetHour(context), v2.asnGetTimeOfDayFraction(context), v2.asnGetTimeOfDayFractionDigits(context)); break;
         case 27 : v1.asnSetHMFnL(context, v2.asnGetHour(context), v2.asnGetMinute(context), v2.asnGetTimeOfDayFraction(context), v2.asnGetTimeOfDayFractionDigits(context)); break;
         case 31 : v1.asnSetHMSFnL(context, v2.asnGetHour(context), v2.asnGetMinute(context), v2.asnGetSecond(context), v2.asnGetTimeOfDayFraction(context), v2.asnGetTimeOfDayFractionDigits(context)); break;
         case 33 : v1.asnSetHZ(context, v2.asnGetHour(context)); break;
         case 35 : v1.asnSetHMZ(context, v2.asnGetHour(context), v2.asnGetMinute(context)); break;
         case 39 : v1.asnSetHMSZ(context, v2.asnGetHour(context), v2.asnGetMinute(context), v2.asnGetSecond(context)); break;
         case 41 : v1.asnSetHFnZ(context, v2.asnGetHour(context), v2.asnGetTimeOfDayFraction(context), v2.asnGetTimeOfDayFractionDigits(context)); break;
         case 43 : v1.asnSetHMFnZ(context, v2.asnGetHour(context), v2.asnGetMinute(context), v2.asnGetTimeOfDayFraction(context), v2.asnGetTimeOfDayFractionDigits(context)); break;
         case 47 : v1.asnSetHMSFnZ(context, v2.asnGetHour(context), v2.asnGetMinute(context), v2.asnGetSecond(context), v2.asnGetTimeOfDayFraction(context), v2.asnGetTimeOfDayFractionDigits(context)); break;
         // These forms also carry a sign flag and an hour and minute difference, all taken from
         // the source.
         case 65 : v1.asnSetHLD(context, v2.asnGetHour(context), v2.asnIsDiffNegative(context), v2.asnGetDiffHour(context), v2.asnGetDiffMinute(context));
            break;
         case 67 : v1.asnSetHMLD(context, v2.asnGetHour(context), v2.asnGetMinute(context), v2.asnIsDiffNegative(context), v2.asnGetDiffHour(context), v2.asnGetDiffMinute(context));
            break;
         case 71 : v1.asnSetHMSLD(context, v2.asnGetHour(context), v2.asnGetMinute(context), v2.asnGetSecond(context), v2.asnIsDiffNegative(context), v2.asnGetDiffHour(context), v2.asnGetDiffMinute(context));
            break;
         case 73 : v1.asnSetHFnLD(context, v2.asnGetHour(context), v2.asnGetTimeOfDayFraction(context), v2.asnGetTimeOfDayFractionDigits(context), v2.asnIsDiffNegative(context), v2.asnGetDiffHour(context), v2.asnGetDiffMinute(context));
            break;
         case 75 : v1.asnSetHMFnLD(context, v2.asnGetHour(context), v2.asnGetMinute(context), v2.asnGetTimeOfDayFraction(context), v2.asnGetTimeOfDayFractionDigits(context), v2.asnIsDiffNegative(context), v2.asnGetDiffHour(context), v2.asnGetDiffMinute(context));
            break;
         case 79 : v1.asnSetHMSFnLD(context, v2.asnGetHour(context), v2.asnGetMinute(context), v2.asnGetSecond(context), v2.asnGetTimeOfDayFraction(context), v2.asnGetTimeOfDayFractionDigits(context), v2.asnIsDiffNegative(context), v2.asnGetDiffHour(context), v2.asnGetDiffMinute(context));
            break;
         default : throw new Asn1ValueException("copy internal error with unknown time type value ("+timeOfDayType+")");
      }
   }
   
   private void copyDateTimeValue(IISO8601DateTimeValue v1, IISO8601DateTimeValue v2) throws Exception
   {
      // Both parts are read before the destination is reset. Either may be null, and a null part
      // is simply not copied.
      IISO8601DateValue v2date = v2.asnGetDate(context);
      IISO8601TimeOfDayValue v2time = v2.asnGetTime(context);
      // The destination's parts are fetched after this reset, so the copies land in the parts it
      // holds now.
      v1.asnSetNewDateTime(context);
      if(v2date != null) copyDateValue(v1.asnGetDate(context), v2date);
      if(v2time != null) copyTimeOfDayValue(v1.asnGetTime(context), v2time);
   }
   
   private void copyDurationValue(IISO8601DurationValue v1, IISO8601DurationValue v2) throws Exception
   {
      // The destination is recreated with code 5, the code copyTimeValue routes to durations, and
      // the source's recurrence flag. The recurrence value is then copied if present, followed by
      // the components.
      int v2Accuracy = v2.asnGetAccuracy(context);
      boolean v2Recurrence = v2.asnHasRecurrence(context);
      v1.asnSetNewTimeValue(context, (byte)5, v2Recurrence);
      if(v2Recurrence) v1.asnSetRecurrence(context, v2.asnGetRecurrence(context));
      // Accuracy up to 5 uses the full component setter; anything higher, such as 6, uses the
      // weeks form with its fraction.
      if(v2Accuracy<=5)
      {
         v1.asnSetDuration(context, v2Accuracy, v2.asnGetYears(context), v2.asnGetMonths(context), v2.asnGetDays(context), v2.asnGetHours(context), v2.asnGetMinutes(context), v2.asnGetSeconds(context), v2.asnGetFraction(context), v2.asnGetFractionDigits(context));
      }
      else
      {
         v1.asnSetDuration(context, v2.asnGetWeeks(context), v2.asnGetFraction(context), v2.asnGetFractionDigits(context));
      }
   }
   
   private void copyIntervalValue(IValue v1, IValue v2) throws Exception
   {
      IISO8601IntervalValue val1 = (IISO8601IntervalValue)v1;
      IISO8601IntervalValue val2 = (IISO8601IntervalValue)v2;
      
      // The interval code and recurrence flag come from the source and recreate the destination,
      // so its inner value has the source's kind before copyTimeValue fills it.
      byte intervalType = ((IISO8601TimeValue)v2).asnGetTimeType(context);
      boolean val2Recurrence = val2.asnHasRecurrence(context);
      val1.asnSetNewTimeValue(context, intervalType, val2Recurrence);
      if(val2Recurrence) val1.asnSetRecurrence(context, val2.asnGetRecurrence(context));
      copyTimeValue(val1.asnGetTimeValue(context), val2.asnGetTimeValue(context));
   }
   
   private void copyISO8601TimeValue(IValue v1, IValue v2) throws Exception
   {
      IISO8601TimeValue val1 = (IISO8601TimeValue)v1;
      IISO8601TimeValue val2 = (IISO8601TimeValue)v2;
      
      byte timeType = val2.asnGetTimeType(context);
      boolean recurrence = false;
      // Codes 4 to 12 have an inner value read as an interval, whose recurrence flag is needed to
      // recreate the destination. For other codes the destination is created without recurrence.
      if(timeType>=4 && timeType<=12)
      {
         IISO8601IntervalValue val = (IISO8601IntervalValue)val2.asnGetTimeValue(context);
         recurrence = val.asnHasRecurrence(context);
      }
      // The destination is recreated with the source's code, then the inner values are copied, and
      // copyTimeValue dispatches on them.
      val1.asnSetNewTimeValue(context, timeType, recurrence);
      copyTimeValue(val1.asnGetTimeValue(context), val2.asnGetTimeValue(context));
   }
   
   private void copyTimeValue(IValue v1, IValue v2) throws Exception
   {
      // The source's code chooses the branch. v1 is cast to the same kind because both callers
      // have just recreated the destination with that code.
      byte timeType = ((IISO8601TimeValue)v2).asnGetTimeType(context);
      switch(timeType)
      {
         case 1 : copyDateValue((IISO8601DateValue)v1, (IISO8601DateValue)v2); break;
         case 2 : copyTimeOfDayValue((IISO8601TimeOfDayValue)v1, (IISO8601TimeOfDayValue)v2); break;
         case 3 : copyDateTimeValue((IISO8601DateTimeValue)v1, (IISO8601DateTimeValue)v2); break;
         // Each pair of codes shares one branch. Here the recurrence is copied only when the
         // source has one, and then the start and end date-times are copied.
         case 4 :
         case 8 : IISO8601StartEndValue val2 = (IISO8601StartEndValue)v2; boolean val2Recurrence = val2.asnHasRecurrence(context);
                  IISO8601StartEndValue val1 = (IISO8601StartEndValue)v1; if(val2Recurrence) val1.asnSetRecurrence(context, val2.asnGetRecurrence(context));
                  copyDateTimeValue(val1.asnGetStart(context), val2.asnGetStart(context));
                  copyDateTimeValue(val1.asnGetEnd(context), val2.asnGetEnd(context));
                  break;
         case 5 :
         // val2Recurrence was declared in the case 4 branch. A switch body is one scope, so the
         // variable is reused here and assigned before it is read.
         case 9 : IISO8601DurationValue duration2 = (IISO8601DurationValue)v2; val2Recurrence = duration2.asnHasRecurrence(context);
                  IISO8601DurationValue duration1 = (IISO8601DurationValue)v1; if(val2Recurrence) duration1.asnSetRecurrence(context, duration2.asnGetRecurrence(context));
                  // copyDurationValue recreates the destination duration and copies the recurrence
                  // again, after the copy made just above.
                  copyDurationValue((IISO8601DurationValue)v1, (IISO8601DurationValue)v2);
                  break;
         case 6 :
         // The start point is copied first, then the duration.
         case 10: IISO8601StartDurationValue startDuration2 = (IISO8601StartDurationValue)v2; val2Recurrence = startDuration2.asnHasRecurrence(context);
                  IISO8601StartDurationValue startDuration1 = (IISO8601StartDurationValue)v1; if(val2Recurrence) startDuration1.asnSetRecurrence(context, startDuration2.asnGetRecurrence(context));
                  copyDateTimeValue(startDuration1.asnGetStartPoint(context), startDuration2.asnGetStartPoint(context));
                  copyDurationValue(startDuration1.asnGetDuration(context), startDuration2.asnGetDuration(context));
                  break;
         case 7 :
         // The duration is copied first, then the end point.
         case 11: IISO8601DurationEndValue durationEnd2 = (IISO8601DurationEndValue)v2; val2Recurrence = durationEnd2.asnHasRecurrence(context);
                  IISO8601DurationEndValue durationEnd1 = (IISO8601DurationEndValue)v1; if(val2Recurrence) durationEnd1.asnSetRecurrence(context, durationEnd2.asnGetRecurrence(context));
                  copyDurationValue(durationEnd1.asnGetDuration(context), durationEnd2.asnGetDuration(context));
                  copyDateTimeValue(durationEnd1.asnGetEndPoint(context), durationEnd2.asnGetEndPoint(context));
                  break;
         // Code 12 recreates the inner interval and comes back into copyTimeValue for its content.
         case 12: copyIntervalValue(v1, v2); break;
         // Code 13 wraps another time value. Its inner values are copied through
         // copyISO8601TimeValue, which recreates the destination's inner value with the source's
         // code.
         case 13: IISO8601TimeValue time1 = (IISO8601TimeValue)v1; IISO8601TimeValue time2= (IISO8601TimeValue)v2; copyISO8601TimeValue(time1.asnGetTimeValue(context), time2.asnGetTimeValue(context)); break;
         default : throw new Asn1ValueException("copy an unknown time value");
      }
   }
   
   /***********************************************************************
    * redefine visitor
    **********************************************************************/
   
   public void visit(TypeAssignment runtimeNode) throws Exception
   {
      // Forwards to the assigned type. copyFrom and the decoded open-type copy both enter the tree
      // here, and unlike the other visits this one runs no nature check.
      runtimeNode.type.accept(this);
   }
   
   public void visit(JrntBoolean runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      ((IBooleanValue)value1).asnSetBooleanValue(context, ((IBooleanValue)value2).asnGetBooleanValue(context));
   }
   
   public void visit(Null runtimeNode) throws Exception
   {
      // A null carries no content, so the nature check is the whole copy.
      checkNodeNature(runtimeNode.getNature());
   }
   
   public void visit(IntInteger runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      ((IIntIntegerValue)value1).asnSetIntValue(context, ((IIntIntegerValue)value2).asnGetIntValue(context));
   }
   
   public void visit(LongInteger runtimeNode) throws Exception
   {
      // Integers are copied through the int or the long accessor, depending on which integer node
      // the type uses.
      checkNodeNature(runtimeNode.getNature());
      ((ILongIntegerValue)value1).asnSetLongValue(context, ((ILongIntegerValue)value2).asnGetLongValue(context));
   }
   
   public void visit(HugeInteger runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      // Huge integers are copied as raw bytes through the octet-string accessors.
      copyByteArray(value1, value2);
   }
   
   public void visit(BitString runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      
      IBitStringValue localValue = (IBitStringValue)value2;
      // The bit count is passed along with the bytes, so the destination gets the source's exact
      // length rather than one inferred from the array size.
      int nbBits = localValue.asnGetBSBitCount(context);
      byte[] byteArray = localValue.asnGetBSValue(context);
      byte[] resultingValue = new byte[byteArray.length];
      System.arraycopy(byteArray, 0, resultingValue, 0, byteArray.length);
      ((IBitStringValue)value1).asnSetBSValue(context, resultingValue, nbBits);
   }
   
   public void visit(KnownMultiplierCharacterString runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copyStringValue(value1, value2);
   }
   
   public void visit(NonKnownMultiplierCharacterString runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      // UTF8 strings go through the string accessors; every other string type of this node is
      // copied as bytes.
      if(value2.asnIsNature(IType.NATURE_UTF8_STRING))
      {
         copyStringValue(value1, value2);
      }
      else
      {
         copyByteArray(value1, value2);
      }
   }

   public void visit(Time runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      
      String timeValue = null;
      // The destination receives the canonical form of the source text, produced by the toolkit
      // that matches the node's nature, which need not be the same characters.
      if(runtimeNode.getNature() == IType.NATURE_GENERALIZED_TIME)
      {
         timeValue = GeneralizedTimeToolkit.canonize(context, ((IUnicodeStringValue)value2).asnGetUSValue(context));
      }
      else
      {
         timeValue = UtcTimeToolkit.canonize(((IUnicodeStringValue)value2).asnGetUSValue(context));
      }
      ((IUnicodeStringValue)value1).asnSetUSValue(context, timeValue);
   }
   
   public void visit(Enumerated runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      // Only extensible enumerations are checked for an unknown extension; for them the source
      // decides whether an unknown extension or a known value is copied.
      if(runtimeNode.isExtensible)
      {
         IExtEnumeratedValue enumValue2 = (IExtEnumeratedValue)value2;
         if(enumValue2.asnIsUnknownEnumeratedExtension(context))
         {
            // The unknown extension is copied into a new object with its own encoding array.
            UnknownExtensionValue ext2 = ((IExtEnumeratedValue)value2).asnGetUnknownEnumeratedExtension(context);
            UnknownExtensionValue ext1 = new UnknownExtensionValue();
            copyUnknownExtensionValue(ext1, ext2);
            ((IExtEnumeratedValue)value1).asnSetUnknownEnumeratedExtension(context, ext1);
         }
         else
         {
            ((IEnumeratedValue)value1).asnSetEnumeratedValue(context, ((IEnumeratedValue)value2).asnGetEnumeratedValue(context));
         }
      }
      else
      {
         ((IEnumeratedValue)value1).asnSetEnumeratedValue(context, ((IEnumeratedValue)value2).asnGetEnumeratedValue(context));
      }
   }
   
   public void visit(ObjectIdentifier runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copyByteArray(value1, value2);
   }
   
   public void visit(OctetString runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copyByteArray(value1, value2);
   }
   
   public void visit(Real runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      // The source's bytes are converted by RealToolkit.berToDer before being copied into a fresh
      // array.
      byte[] realValue = RealToolkit.berToDer(((IRealValue)value2).asnGetOSValue(context));
      byte[] newRealValue = new byte[realValue.length];
      System.arraycopy(realValue, 0, newRealValue, 0, realValue.length);
      ((IRealValue)value1).asnSetOSValue(context, newRealValue);
   }

   public void visit(Sequence runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      // Sets and sequences share copySequence.
      copySequence(runtimeNode);
   }
   
   public void visit(EmbeddedPdv runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      // These types are copied through their associated sequence node, after the nature check on
      // the outer node itself.
      copySequence(runtimeNode.sequence);
   }
   
   public void visit(External runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copySequence(runtimeNode.sequence);
   }
   
   public void visit(InstanceOf runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copySequence(runtimeNode.sequence);
   }
   
   public void visit(Set runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copySequence(runtimeNode);
   }
   
   public void visit(UnrestrictedCharacterString runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copySequence(runtimeNode.sequence);
   }
   
   public void visit(Choice runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      
      IExtChoiceValue localValue1, localValue2;
      UnknownExtensionValue ext1, ext2;
      
      // The destination's value class decides whether extension handling applies; when it does,
      // the source is cast to the extensible interface too.
      if(value1 instanceof IExtChoiceValue == false)
      {
         copyChoice(runtimeNode);
      }
      else
      {
         localValue1 = (IExtChoiceValue)value1;
         localValue2 = (IExtChoiceValue)value2;
         
         // If the source holds an unknown extension, only that extension is copied and copyChoice
         // is not run.
         if(localValue2.asnIsUnknownChoiceExtension(context))
         {
            ext2 = localValue2.asnGetUnknownChoiceExtension(context);
            ext1 = new UnknownExtensionValue();
            copyUnknownExtensionValue(ext1, ext2);
            localValue1.asnSetUnknownChoiceExtension(context, ext1);
         }
         else
         {
            // Otherwise any unknown extension left in the destination is removed before the known
            // alternative is copied.
            if(localValue1.asnIsUnknownChoiceExtension(context))
            {
               // void choice1's unknown extension
               localValue1.asnRemoveUnknownChoiceExtension(context);
            }
            
            copyChoice(runtimeNode);
         }
      }
   }
   
   public void visit(SequenceOf runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      // Sequence-of and set-of share copySequenceOf.
      copySequenceOf(runtimeNode);
   }
   
   public void visit(SetOf runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copySequenceOf(runtimeNode);
   }
   
   public void visit(OpenTypeFieldType runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      // Bit count 0 is passed for contents that are not bit strings.
      copyOpenType(0);
   }
   
   public void visit(ContainingOctetString runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copyOpenType(0);
   }
   
   public void visit(ContainingBitString runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      int bitCount = 0;
      // The bit count is read only for an encoded source; a decoded source passes 0, which the
      // decoded path of copyOpenType does not use.
      if(((IContainingBitStringValue)value2).asnIsDecodedValue(context) == false)
      {
         bitCount = ((IContainingBitStringValue)value2).asnGetCBSBitCount(context);
      }
      copyOpenType(bitCount);
   }
   
   public void visit(OidIRI runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      // OID IRI values are copied as strings.
      copyStringValue(value1, value2);
   }

   public void visit(RelativeOidIRI runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copyStringValue(value1, value2);
   }
   
   public void visit(Date runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      // Each ISO 8601 time node recreates the destination with the source's time-type code through
      // copyISO8601TimeValue.
      copyISO8601TimeValue(value1, value2);
   }
   
   public void visit(TimeOfDay runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copyISO8601TimeValue(value1, value2);
   }
   
   public void visit(DateTime runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copyISO8601TimeValue(value1, value2);
   }
   
   public void visit(StartEnd runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copyISO8601TimeValue(value1, value2);
   }
   
   public void visit(Duration runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copyISO8601TimeValue(value1, value2);
   }
   
   public void visit(StartDuration runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copyISO8601TimeValue(value1, value2);
   }
   
   public void visit(DurationEnd runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copyISO8601TimeValue(value1, value2);
   }
   
   public void visit(Interval runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      // Interval nodes go through copyIntervalValue, which recreates the destination with the
      // source's interval code and recurrence before copying the content.
      copyIntervalValue(value1, value2);
   }
   
   public void visit(RecInterval runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copyIntervalValue(value1, value2);
   }
   
   public void visit(ISO8601Time runtimeNode) throws Exception
   {
      checkNodeNature(runtimeNode.getNature());
      copyISO8601TimeValue(value1, value2);
   }
}
