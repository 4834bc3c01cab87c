/*
 * Encodes an abstract ASN.1 value into PER bits by walking the runtime type tree as a visitor. The
 * static encode method builds one encoder per call, visits the type assignment at the given index,
 * and writes the collected bits to the stream. It then records the length and the stream state in
 * the context, and sends any failure to handleException. Most visits check that inValue has the
 * nature their type expects and write into currentPerItem; constructed types set inValue to each
 * component or element before visiting its type and restore it afterwards. Open types, extension
 * additions and containing strings redirect currentPerItem to a nested item and put the saved item
 * back when done, so that pairing must be kept. The protected perEncode helpers pack ISO 8601
 * dates, times, durations and intervals into coding selectors and fixed-width bit fields.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DysfunctionException;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.LimitationException;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.si.IEncodingTracer;
import fr.lanrenix.asnsdk.japi.vi.IBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IBooleanValue;
import fr.lanrenix.asnsdk.japi.vi.IChoiceNamedType;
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
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.jrnt.per.AlignedPerItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * 
 * Visitor used to encode a value in PER.
 * 
 */
public class PerEncoder extends RuntimeEncoder
{

   /** in value */
   protected IValue inValue;

   /** output item */
   protected AlignedPerItem outPerItem;

   /** current item */
   protected AlignedPerItem currentPerItem;

   /**
    * Static encode method
    * 
    * @param context the encoding context
    * @param index type assignment index
    * @param inValue the abstract value to encode
    * @param stream the OutpuStream to fill with the generated encoding
    * @return the length of the encoding
    * @throws Asn1ValueException
    * @throws IOException
    */
   public static int encode(Context context, int index, IValue inValue, OutputStream stream) throws Asn1ValueException, IOException
   {
      // Starts at 0 and is set only by the write step. If handleException returns instead of
      // throwing, the caller gets 0 for a failure before that step and the written length for a
      // failure after it.
      int length = 0;
      // A new encoder is built for each call because the visit methods rewrite its inValue and
      // currentPerItem fields as they descend through the value.
      PerEncoder encoder = new PerEncoder(context, inValue);
      try
      {
         // work before encoding
         workBeforeEncoding(context, index, inValue);
         // look for the type to encode
         AbstractSyntax abs = (AbstractSyntax) context.getAbstractSyntax();
         // The index selects the type assignment from the context's abstract syntax. Visiting it
         // creates outPerItem and fills it with the whole bit encoding before anything is written
         // to the stream.
         TypeAssignment typeAss = abs.getTypeAssignment(index);
         // visitor's application
         typeAss.accept(encoder);
         // trace :
         if (context.isEncodingTraceWhileEncoding())
         {
            // When tracing is on, the stream is replaced by the one the tracer returns, so the
            // bytes written below pass through it. The same tracer service is fetched again
            // afterwards to stop the trace on that stream.
            IEncodingTracer tracer;
            tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
            stream = tracer.startEncodingTrace(context, stream);
         }
         // update state
         context.setStreamState(Context.STREAM_STATE_UNDEFINED);
         // write bytes
         if (encoder.outPerItem.getBitLength() != 0)
            length = encoder.outPerItem.alignedWrite(stream);
         else
         {
            // An encoding of zero bits, such as a top-level NULL, is still written as one zero
            // octet, so the output is never empty and the reported length is 1.
            length = 1;
            stream.write(0);
         }
         // update encoding length
         context.setEncodingLength(length);
         // update state
         context.setStreamState(Context.STREAM_STATE_FINAL);
         // trace :
         if (context.isEncodingTraceWhileEncoding())
         {
            IEncodingTracer tracer;
            tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
            // The stop call gets the stream that startEncodingTrace returned, and it runs only
            // after the length and the final stream state have been stored in the context.
            tracer.stopEncodingTrace(context, stream);
         }
      }
      catch (Exception e)
      {
         // Every exception from preparation, visiting, tracing or writing lands here, including
         // IOException from the stream and the structure, value and limitation errors thrown by
         // the visit methods.
         handleException(context, e);
      }
      return length;
   }

   /**
    * Constructor
    * 
    * @param context the context to use
    * @param inValue the abstract value to encode
    */
   protected PerEncoder(Context context, IValue inValue)
   {
      // Only the value is kept here. outPerItem and currentPerItem stay null until
      // visit(TypeAssignment) creates the root item, so a visit has to start from a type
      // assignment.
      super(context);
      this.inValue = inValue;
   }

   /*************************** TypeAssignment ******************************/

   public void visit(TypeAssignment runtimeNode) throws Exception
   {
      // The assignment becomes the root of the value path that every error below reports. The path
      // is cleared once the whole value has been written.
      context.valuePath.push(runtimeNode);

      // initialize output item
      outPerItem = new AlignedPerItem();
      // currentPerItem starts out as the root item. Nested open types and containing strings point
      // it elsewhere for a while and restore it, so after the type visit it refers to outPerItem
      // again.
      currentPerItem = outPerItem;

      // visit the type
      runtimeNode.type.accept(this);

      // count the padding
      context.setPaddingBitCount(outPerItem.getPadding());

      // encode padding
      currentPerItem.encodePadding();

      // By now the padding count has been stored in the context, read before encodePadding added
      // the final alignment bits. outPerItem therefore holds whole octets, ready for alignedWrite
      // in encode.
      context.valuePath.clear(true);
   }

   /*************************** Built-in types ******************************/

   /*************************** Boolean ******************************/

   public void visit(JrntBoolean runtimeNode) throws Exception
   {

      // Each visit first compares the value's nature with the type's and throws
      // InvalidStructureException with the current value path on a mismatch; that check guards the
      // cast that follows. A BOOLEAN then takes exactly one bit: 1 for TRUE and 0 for FALSE.
      if (!inValue.asnIsNature(IType.NATURE_BOOLEAN))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IBooleanValue localValue = (IBooleanValue) inValue;
      boolean booleanValue = localValue.asnGetBooleanValue(context);

      // put TRUE or FALSE content
      if (booleanValue)
         currentPerItem.encodeBitOne();
      else
         currentPerItem.encodeBitZero();
   }

   /*************************** Integers ******************************/

   public void visit(IntInteger runtimeNode) throws Exception
   {
      // The style comes from the precomputed PER number constraint. 0 is unconstrained, 1 is
      // semi-constrained from lb, 2 writes no bits, 3 is a bit field of codingPerParam bits, 4 is
      // one aligned octet, 5 is two aligned octets, and 6 is an aligned number sized by
      // codingPerParam.
      if (!inValue.asnIsNature(IType.NATURE_INT_INTEGER))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IIntIntegerValue localValue = (IIntIntegerValue) inValue;
      int intValue = localValue.asnGetIntValue(context);

      // initialize encoding style
      int encodingStyle = runtimeNode.perNumber.codingPer;

      // if extensible look if extension or not
      if (runtimeNode.perNumber.isExtensible)
      {
         // With an extensible constraint, a value outside lb..ub sets the extension bit and
         // switches to style 0, which writes the raw value rather than an offset. For lb 0, ub 7
         // and value 9 the output is bit 1 followed by an unconstrained 9; value 5 gives bit 0 and
         // then the root style.
         if (intValue < runtimeNode.perNumber.lb || intValue > runtimeNode.perNumber.ub)
         {
            // set only extension
            encodingStyle = 0;
            // put bit field
            currentPerItem.encodeBitOne();
         }
         else
         {
            // put bit field
            currentPerItem.encodeBitZero();
         }
      }

      // dispatch
      switch (encodingStyle)
      {
         case 0:
            currentPerItem.encodeAlignedUnconstraintWholeNumber(intValue);
            break;
         case 1:
            // The subtraction is done in long so it cannot overflow. With lb -10 and value
            // Integer.MAX_VALUE the offset is 2147483657, one more than an int can hold.
            currentPerItem.encodeAlignedSemiConstraintWholeNumber((long) intValue - runtimeNode.perNumber.lb);
            break;
         case 2:
            // A style 2 value contributes no bits at all.
            break;
         case 3:
            // The offset from lb is written in codingPerParam bits: for lb 10, value 13 and
            // codingPerParam 3 the field is 011.
            currentPerItem.encodeUnalignedOneOctetBitField(intValue - runtimeNode.perNumber.lb, runtimeNode.perNumber.codingPerParam);
            break;
         case 4:
            // Styles 4 and 5 write the offset from lb in one or two octets starting on an octet
            // boundary. They take an int, so the offset is not widened here.
            currentPerItem.encodeAlignedOneOctetNumber(intValue - runtimeNode.perNumber.lb);
            break;
         case 5:
            currentPerItem.encodeAlignedTwoOctetsNumber(intValue - runtimeNode.perNumber.lb);
            break;
         case 6:
            // Both operands are widened to long before subtracting, as in style 1, and
            // codingPerParam tells the item how many octets the number spans.
            currentPerItem.encodeAlignedNOctetsNumber(((long) intValue - (long) runtimeNode.perNumber.lb),
                  runtimeNode.perNumber.codingPerParam);
            break;
         default:
            // Any other style means the constraint tables hold a value this encoder has no branch
            // for. This is reported as a DysfunctionException rather than as a value error.
            throw new DysfunctionException("the coding per value is invalid");
      }
   }

   public void visit(HugeInteger runtimeNode) throws Exception
   {
      // A HUGE INTEGER value is read through its octet-string interface as a byte array. It is
      // compared and offset with the HugeInteger helpers, while the bounds come as ByteString
      // slices of the constraint values.
      if (!inValue.asnIsNature(IType.NATURE_HUGE_INTEGER))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IOctetStringValue localValue = (IOctetStringValue) inValue;
      byte[] hugeValue = localValue.asnGetOSValue(context);

      // initialize encoding style
      int encodingStyle = runtimeNode.perNumber.codingPer;

      // get lb constraint
      ByteString lb = ((HugeIntegerValue) runtimeNode.perNumber.lb).value;

      // if extensible look if extension or not
      if (runtimeNode.perNumber.isExtensible)
      {
         ByteString ub = ((HugeIntegerValue) runtimeNode.perNumber.ub).value;
         // The root test is lb <= value <= ub, using compareValues results below zero, zero and
         // above zero. Any value outside that range sets the extension bit and falls back to style
         // 0.
         if (HugeInteger.compareValues(hugeValue, lb) >= 0 && HugeInteger.compareValues(hugeValue, ub) <= 0)
         {
            // put bit field
            currentPerItem.encodeBitZero();
         }
         else
         {
            // set only extension
            encodingStyle = 0;
            // put bit field
            currentPerItem.encodeBitOne();
         }
      }

      // dispatch
      byte[] tmpHuge;
      switch (encodingStyle)
      {
         case 0:
            // Style 0 writes the value itself, not an offset. Leading bytes that carry no value
            // are dropped first, and the rest is written as an octet string with its own length.
            hugeValue = HugeInteger.removeNonSignficativeBytes(hugeValue);
            currentPerItem.encodeAlignedUnconstraintOctetString(hugeValue, 0);
            break;
         case 1:
            // Styles 1 to 9 first subtract lb from the value. The ByteString supplies its backing
            // array, offset and count so that only the lb slice is used.
            tmpHuge = HugeInteger.substractValues(hugeValue, lb.value, lb.offset, lb.count);
            currentPerItem.encodeAlignedSemiConstraintHugeNumber(tmpHuge);
            break;
         case 2:
            break;
         case 3:
            tmpHuge = HugeInteger.substractValues(hugeValue, lb.value, lb.offset, lb.count);
            // Styles 3 and 4 take only the last byte of the difference; for lb 100 and value 103
            // that byte is 3.
            currentPerItem.encodeUnalignedOneOctetBitField(tmpHuge[tmpHuge.length - 1], runtimeNode.perNumber.codingPerParam);
            break;
         case 4:
            tmpHuge = HugeInteger.substractValues(hugeValue, lb.value, lb.offset, lb.count);
            currentPerItem.encodeAlignedOneOctetNumber(tmpHuge[tmpHuge.length - 1]);
            break;
         case 5:
            tmpHuge = HugeInteger.substractValues(hugeValue, lb.value, lb.offset, lb.count);
            // Style 5 rebuilds a 16-bit offset from the last two bytes, masking each one to avoid
            // sign extension. Trailing bytes 0x01 and 0x2C give 0x012C, which is 300. The
            // difference must therefore be at least two bytes long.
            int intSub = ((tmpHuge[tmpHuge.length - 2] & 0xFF) << 8) | (tmpHuge[tmpHuge.length - 1] & 0xFF);
            currentPerItem.encodeAlignedTwoOctetsNumber(intSub);
            break;
         case 6:
            tmpHuge = HugeInteger.substractValues(hugeValue, lb.value, lb.offset, lb.count);
            // Styles 6 to 9 pass the whole difference array to item methods that size the output
            // themselves. Style 9 writes it as an octet string with a length, like style 0 but
            // offset from lb.
            currentPerItem.encodeAlignedOneOctetBitsHugeNumber(tmpHuge, runtimeNode.perNumber.codingPerParam);
            break;
         case 7:
            tmpHuge = HugeInteger.substractValues(hugeValue, lb.value, lb.offset, lb.count);
            currentPerItem.encodeAlignedOneOctetHugeNumber(tmpHuge);
            break;
         case 8:
            tmpHuge = HugeInteger.substractValues(hugeValue, lb.value, lb.offset, lb.count);
            currentPerItem.encodeAlignedTwoOctetsHugeNumber(tmpHuge);
            break;
         case 9:
            tmpHuge = HugeInteger.substractValues(hugeValue, lb.value, lb.offset, lb.count);
            currentPerItem.encodeAlignedUnconstraintOctetString(tmpHuge, 0);
            break;
         default:
            throw new DysfunctionException("the coding per value is invalid");
      }
   }

   public void visit(LongInteger runtimeNode) throws Exception
   {
      // Same scheme as the int case with 64-bit values. lb is read once up front because styles 1
      // and 3 to 6 all subtract it.
      if (!inValue.asnIsNature(IType.NATURE_LONG_INTEGER))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      ILongIntegerValue localValue = (ILongIntegerValue) inValue;
      long longValue = localValue.asnGetLongValue(context);

      // initialize encoding style
      int encodingStyle = runtimeNode.perNumber.codingPer;

      // get lb constraint
      long lb = ((LongIntegerValue) runtimeNode.perNumber.lb).value;

      // if extensible, look if extension or not
      if (runtimeNode.perNumber.isExtensible)
      {
         long ub = ((LongIntegerValue) runtimeNode.perNumber.ub).value;
         // Out-of-root values, such as 9 with bounds 0..7, set the extension bit and are written
         // raw and unconstrained. In-root values write bit 0 and keep the root style.
         if (longValue >= lb && longValue <= ub)
         {
            // put bit field
            currentPerItem.encodeBitZero();
         }
         else
         {
            // set only extension
            encodingStyle = 0;
            // put bit field
            currentPerItem.encodeBitOne();
         }
      }

      // dispatch
      switch (encodingStyle)
      {
         case 0:
            currentPerItem.encodeAlignedUnconstraintWholeNumber(longValue);
            break;
         case 1:
            currentPerItem.encodeAlignedSemiConstraintWholeNumber(longValue - lb);
            break;
         case 2:
            break;
         case 3:
            // Styles 3 to 5 narrow the difference to int for the item methods. Only the low 32
            // bits survive, which still covers every offset that one or two octets can hold.
            currentPerItem.encodeUnalignedOneOctetBitField((int) (longValue - lb), runtimeNode.perNumber.codingPerParam);
            break;
         case 4:
            currentPerItem.encodeAlignedOneOctetNumber((int) (longValue - lb));
            break;
         case 5:
            currentPerItem.encodeAlignedTwoOctetsNumber((int) (longValue - lb));
            break;
         case 6:
            // Style 6 keeps the full long difference, and codingPerParam sizes the field.
            currentPerItem.encodeAlignedNOctetsNumber(longValue - lb, runtimeNode.perNumber.codingPerParam);
            break;
         default:
            throw new DysfunctionException("the coding per value is invalid");
      }
   }

   /*************************** Real ******************************/

   public void visit(Real runtimeNode) throws Exception
   {

      // REAL values arrive as encoded octets rather than as a number. The encoding is normalised
      // and then written as an octet string with an unconstrained length.
      if (!inValue.asnIsNature(IType.NATURE_REAL))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IOctetStringValue localValue = (IOctetStringValue) inValue;
      byte[] realEncoding = localValue.asnGetOSValue(context);

      // change the base when the encoding uses the forbidden base
      if (runtimeNode.forbiddenBase != 0 && runtimeNode.forbiddenBase == RealToolkit.getType(realEncoding))
      {
         // When the type forbids one base and RealToolkit reports that the value's encoding uses
         // exactly that base, the encoding is rewritten in another base first; forbiddenBase 0
         // excludes no base. The result is then converted from BER to DER so that equal values
         // give equal bytes.
         realEncoding = RealToolkit.changeBase(realEncoding, runtimeNode.forbiddenBase);
      }

      // transform to DER
      realEncoding = RealToolkit.berToDer(realEncoding);

      // put octet string
      currentPerItem.encodeAlignedUnconstraintOctetString(realEncoding, 0);
   }

   /*************************** Enumerated ******************************/

   public void visit(Enumerated runtimeNode) throws Exception
   {

      // The nature comes from the node, because extensible and non-extensible enumerations are
      // read through different value interfaces, chosen just below.
      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      int enumValue;

      // A non-extensible enumeration needs only its numeric value. An extensible one must first be
      // checked for an unknown extension that has no named value in this type.
      if (!runtimeNode.isExtensible)
      {
         IEnumeratedValue localValue = (IEnumeratedValue) inValue;
         enumValue = localValue.asnGetEnumeratedValue(context);
      }
      else
      {
         IExtEnumeratedValue extLocalValue = (IExtEnumeratedValue) inValue;
         // An unknown extension carries its rank and the rule it was encoded with. Only rule 1 is
         // accepted, and it is written as extension bit 1 plus its rank as a normally small
         // number, with no lookup in the lists.
         UnknownExtensionValue unknownExtension = extLocalValue.asnGetUnknownEnumeratedExtension(context);

         // search for a unknown extension
         if (unknownExtension != null)
         {
            // check encoding rule
            if (unknownExtension.rule != 1)
            {
               throw new InvalidValueException("the encoding rule mismatch on unknown extension", context.valuePath);
            }
            // set root/extension bit field
            currentPerItem.encodeBitOne();
            // put extension index
            currentPerItem.encodeAlignedNormallySmallInteger(unknownExtension.perRank);
            return;
         }

         // continue to look the first value
         enumValue = extLocalValue.asnGetEnumeratedValue(context);
      }

      // looking for enum value
      boolean isRoot = false;
      // index starts at -1 but is reassigned by whichever search runs, and isRoot records whether
      // it ended up as a root position.
      int index = -1;
      // search root first - value position
      if (!runtimeNode.hasCanonicalRoot)
      { // scan all root value
         // Without a canonical root, the value is matched against each root item's number, and
         // index becomes that item's position. For root items a(5), b(9), c(12) and value 9, index
         // is 1. If nothing matches, the loop leaves index at root.length and isRoot false.
         for (index = 0; index < runtimeNode.root.length; index++)
         {
            NamedEnumerated namedEnum = runtimeNode.root[index];
            if (namedEnum.value == enumValue)
            {
               isRoot = true;
               break;
            }
         }
      }
      else
      {
         // the value has the index (optimization)
         if (enumValue < runtimeNode.root.length && enumValue >= 0)
         {
            // With a canonical root the value already is its position, so 0 <= value < root.length
            // is enough. Value 2 with three root items gives index 2 directly.
            isRoot = true;
            index = enumValue;
         }
      }
      // Only values missing from the root reach the extension list. There the position in that
      // list, not the value, is written as a normally small number after extension bit 1, and the
      // method returns.
      if (!isRoot)
      {
         // search extension second
         for (index = 0; index < runtimeNode.extensions.length; index++)
         {
            NamedEnumerated namedEnum = runtimeNode.extensions[index];
            if (namedEnum.value == enumValue)
            {
               // set root/extension bit field
               currentPerItem.encodeBitOne();
               // put extension index
               currentPerItem.encodeAlignedNormallySmallInteger(index);
               // ok
               return;
            }
         }
      }
      // A value found in neither list is rejected. Past this test, index is a valid root position.
      if (false == isRoot)
      {
         // invalid content (NOK)
         throw new InvalidValueException("the value has an invalid enumerated value", context.valuePath);
      }

      // A root value carries extension bit 0 only when the PER constraint is extensible. The
      // position is then written in the style chosen for the root count.
      if (runtimeNode.perNumber.isExtensible)
      {
         // set root/extension bit field
         currentPerItem.encodeBitZero();
      }

      // initialize encoding style
      int encodingStyle = runtimeNode.perNumber.codingPer;
      // dispatch
      switch (encodingStyle)
      {
         // Style 2 writes no bits for the position. Styles 3 to 6 write the position itself, since
         // root positions start at 0; for index 1 and codingPerParam 2, style 3 writes 01.
         case 2:
            break;
         case 3:
            currentPerItem.encodeUnalignedOneOctetBitField(index, runtimeNode.perNumber.codingPerParam);
            break;
         case 4:
            currentPerItem.encodeAlignedOneOctetNumber(index);
            break;
         case 5:
            currentPerItem.encodeAlignedTwoOctetsNumber(index);
            break;
         case 6:
            currentPerItem.encodeAlignedNOctetsNumber(index, runtimeNode.perNumber.codingPerParam);
            break;
         default:
            throw new DysfunctionException("the coding per value is invalid");
      }
   }

   /*************************** Null ******************************/

   public void visit(Null runtimeNode) throws Exception
   {

      // NULL contributes no bits, so only the nature check is made.
      if (!inValue.asnIsNature(IType.NATURE_NULL))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      // nothing to do
   }

   /*************************** SequenceOf SetOf ******************************/

   public void visit(SetOf runtimeNode) throws Exception
   {
      // idem SequenceOf
      visit((SequenceOf) runtimeNode);
   }

   public void visit(SequenceOf runtimeNode) throws Exception
   {
      // The element count drives the length encoding. Each element is then fetched by position and
      // visited with the single element type, overwriting inValue, which is reset to the
      // collection value at the end.
      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      ISetSeqOfValue localValue = (ISetSeqOfValue) inValue;
      int nbElement = localValue.asnGetSetSeqOfCount(context);

      // The list styles are: 0 a fragmented unconstrained length, 1 no length, 2 a bit field of
      // codingPerParam bits, 3 one aligned octet, and 4 two aligned octets. Styles 2 to 4 write
      // the count minus lb.
      PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;

      // initialize encoding style
      int encodingStyle = perLen.codingPer;

      // if extensible look extension or not
      if (perLen.isExtensible)
      {
         // With an extensible size constraint, a count outside lb..ub writes bit 1 and forces the
         // fragmented form. A count of 12 with bounds 1..10 is therefore written with an
         // unconstrained length.
         if (nbElement < perLen.lb || nbElement > perLen.ub)
         {
            currentPerItem.encodeBitOne();
            // set only extension when UNCONSTRAINED
            encodingStyle = 0;
         }
         else
         {
            currentPerItem.encodeBitZero();
         }
      }

      // The element type is fetched once and reused for every element, since all elements share
      // it.
      Type elementType = runtimeNode.namedType.type;

      // dispatch
      switch (encodingStyle)
      {
         case 0:
            // encode length and value fragment(s)
            int encodedLength = 0;
            int toEncode;
            do
            {
               // Each pass asks the item for a length determinant covering what remains. The call
               // returns how many elements that determinant announces, which can be fewer than
               // toEncode when the remainder is large.
               toEncode = nbElement - encodedLength;
               // encode length
               int fragmentLength = currentPerItem.encodeAlignedSemiConstraintWholeLength(toEncode);

               // position the value path on the element definition
               context.valuePath.push(runtimeNode.namedType);
               context.valuePath.pop();

               // encode fragment value
               for (int countItem = 0; countItem < fragmentLength; countItem++)
               {
                  // Every element gets its own occurrence entry on the value path, so an error
                  // names the failing position. A null element stops the encoding with
                  // InvalidValueException.
                  context.valuePath.pushNewOcc(runtimeNode.namedType);
                  inValue = localValue.asnGetSetSeqOfValue(context, encodedLength + countItem);
                  if (inValue == null)
                  {
                     throw new InvalidValueException("the Set/Sequence Of value must not contain a null element", context.valuePath);
                  }
                  elementType.accept(this);
                  context.valuePath.pop();
               }
               // The loop test uses the amount that remained before this pass. With 20000 elements
               // it runs again after a partial fragment. When a pass covers everything that
               // remained and that amount was above 0x3FFF, one more pass runs with 0 remaining,
               // writing a final empty length.
               encodedLength += fragmentLength;
            }
            // repeat while the remaining length was 16K or more
            while (toEncode > 0x3FFF);
            // This branch has already written every element, so it returns instead of falling
            // through to the element loop below.
            return;

         case 1:
            // Style 1 writes no count, and the elements follow directly.
            break;

         case 2:
            // encode length (without unused bits)
            currentPerItem.encodeUnalignedOneOctetBitField(nbElement - perLen.lb, perLen.codingPerParam);
            // The count is offset by lb: for lb 2, five elements and codingPerParam 3, the field
            // is 011.
            break;

         case 3:
            // encode length
            currentPerItem.encodeAlignedOneOctetNumber(nbElement - perLen.lb);
            break;

         case 4:
            // encode length
            currentPerItem.encodeAlignedTwoOctetsNumber(nbElement - perLen.lb);
            break;

         default:
            throw new DysfunctionException("the coding per value is invalid");
      }

      // position the value path on the element definition
      context.valuePath.push(runtimeNode.namedType);
      context.valuePath.pop();

      // encode fragment value
      for (int countItem = 0; countItem < nbElement; countItem++)
      {
         // For the non-fragmented styles, all elements follow the count in order, with the same
         // null check and value path handling as the fragmented branch.
         context.valuePath.pushNewOcc(runtimeNode.namedType);
         inValue = localValue.asnGetSetSeqOfValue(context, countItem);
         if (inValue == null)
         {
            throw new InvalidValueException("the Set/Sequence Of value must not contain a null element", context.valuePath);
         }
         elementType.accept(this);
         context.valuePath.pop();
      }

      // Restoring inValue lets the caller, which may be iterating over its own components, keep
      // using the value it handed in.
      inValue = localValue;
   }

   /*************************** Sequence ******************************/

   public void visit(Sequence runtimeNode) throws Exception
   {

      // A SEQUENCE is written as an optional extension bit, then the presence bitmap for OPTIONAL
      // and DEFAULT components, then the root components. When any extension is present, the
      // extension bitmap and each present addition follow, each addition wrapped in an open type.
      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      ISetSeqValue localValue = (ISetSeqValue) inValue;
      // extensionBits is a bitmap indexed by addition position, filled from the top bit of each
      // byte. lastBitOne is the number of bitmap bits to emit, and elementType tracks the type
      // whose default is being compared.
      byte[] extensionBits = null;
      int lastBitOne = 0;
      Type elementType = null;
      if (runtimeNode.isExtensible)
      {

         // compute extension bits
         // -- init bit buffer accordingly to the highest rank for extensions
         int unknownExtCount = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtensionCount(context);
         // The bitmap is sized for the known additions: with 10 of them it needs (10 + 7) >> 3 = 2
         // bytes.
         if (unknownExtCount == 0)
         {
            extensionBits = new byte[(runtimeNode.extensionCount + 7) >> 3];
         }
         else
         {
            // get the unknown extension with the highest rank for per special number
            // sort is supposed
            int maxPerRank = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtension(context, (short) (unknownExtCount - 1)).perRank;
            // With unknown extensions the size follows the highest rank, taken from the last one,
            // which assumes ranks come sorted in ascending order. Rank 9 gives (9 + 8) >> 3 = 2
            // bytes, enough for bit index 9.
            extensionBits = new byte[(maxPerRank + 8) >> 3];
         }
         // -- scan known extensions
         for (int i = 0; i < runtimeNode.extensionCount; i++)
         {
            // is present ?
            boolean extFound;
            SetSeqExtensionAddition extNamedType = runtimeNode.extensions[i];
            // A group is asked as a whole whether it is present. A single addition is present when
            // its value getter returns non-null.
            if (extNamedType.isGroup)
            {
               extFound = ((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent(context, extNamedType);
            }
            else
            {
               extFound = localValue.asnGetSetSeqValue(context, extNamedType.root[0]) != null;
            }

            if (extFound)
            {
               // is present and with default
               elementType = extNamedType.root[0].type;
               // Inside a present group, one mandatory member is enough for the group to be
               // emitted. Otherwise at least one optional member must have a value that is not
               // suppressed as equal to its default; if none does, the group gets no bitmap bit.
               if (extNamedType.isGroup)
               {
                  // check if group content contains a mandatory field
                  boolean isPresent = false;
                  for (int k = 0; k < extNamedType.root.length; k++)
                  {
                     SetSeqNamedType namedType = extNamedType.root[k];
                     if (namedType.isMandatory)
                     {
                        // one mandatory field is present, the group must be present
                        isPresent = true;
                        break;
                     }
                     // get the value from value
                     inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType);
                     elementType = namedType.type;
                     // continue to look if a one value is object present by default ?
                     if (inValue == null || namedType.defaultValue != null
                           && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                           && elementType.equalValues(context, namedType.defaultValue, inValue))
                     {
                        // A member counts as absent when its value is null, or when it equals its
                        // declared default and suppression applies. Suppression applies when the
                        // context asks for it or when the member's type is PER-simple; in the
                        // second case the default is left out regardless of the context setting.
                        continue;
                     }
                     isPresent = true;
                     break;
                  }
                  if (!isPresent)
                  {
                     continue; // ko, present by missing
                  }
               }
               else
               {
                  // A single addition equal to its default is treated like an absent one and gets
                  // no bit, under the same suppression condition as the root components.
                  inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqValue(context, extNamedType.root[0]);
                  if (extNamedType.root[0].defaultValue != null
                        && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                        && elementType.equalValues(context, extNamedType.root[0].defaultValue, inValue))
                  {
                     continue; // ko, present by default
                  }
               }

               // set bit and position
               setBitOne(extensionBits, i);
               // Bits are set at the addition's position, and lastBitOne becomes that position
               // plus one, so with additions 0 and 3 present the bitmap has four meaningful bits,
               // 1001. setBitOne assigns 0x80 outright when the index is a multiple of 8 and ORs
               // in the mask otherwise, e.g. index 10 sets 0x20 in byte 1. Bits within one byte
               // must therefore be set from the lowest index up.
               lastBitOne = i + 1;
            }
         }
         // loop for unknown extension
         for (int j = 0; j < unknownExtCount; j++)
         {
            // Each unknown extension sets the bit at its recorded rank and overwrites lastBitOne
            // in turn. The highest rank must come last for the bitmap length to cover every set
            // bit.
            UnknownExtensionValue unknownVal = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtension(context, (short) j);
            // -- set bit as is present
            setBitOne(extensionBits, unknownVal.perRank);
            lastBitOne = unknownVal.perRank + 1;
         }

         // put bit extension field (after optional field)
         if (lastBitOne != 0)
            currentPerItem.encodeBitOne();
         else
            currentPerItem.encodeBitZero();
      }

      // The extension marker has just been written ahead of the presence bitmap: 1 when at least
      // one bitmap bit is set. optionalCount is the number of OPTIONAL or DEFAULT root components,
      // and also the width of the bitmap.
      int optionalCount = runtimeNode.perCoding.optionalCount;

      // scan set/seq name type
      // compute optional bitfield content
      if (optionalCount > 0)
      {
         // Each optional root component owns the bit given by its perOptionalityNumber. With three
         // optional components of which only the second is present and differs from its default,
         // the bitmap written is 010.
         byte[] optionalBits = new byte[(optionalCount + 7) >> 3];
         for (int i = 0; i < runtimeNode.root.length; i++)
         {
            SetSeqNamedType namedType = runtimeNode.root[i];
            // Mandatory components have no bit and are skipped here; their presence is checked in
            // the encoding loop below.
            if (namedType.isMandatory)
            {
               // just set a bit
               continue;
            }
            // Get value field or defaulted value when ASN.1 DEFAULT is present for the namedType
            inValue = localValue.asnGetSetSeqValue(context, namedType);
            // is present ?
            if (inValue == null)
            {
               // ko, present by missing
               continue;
            }
            else
            {
               // is present, but, with possibly a default
               elementType = namedType.type;
               // A present value equal to its default gets bit 0 when suppression applies. The
               // encoding loop skips it with the same test, so the bitmap and the content stay
               // consistent.
               if (namedType.defaultValue != null
                     && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                     && elementType.equalValues(context, namedType.defaultValue, inValue))
               {
                  // ko, present by default
                  continue;
               }
            }
            // set bit
            setBitOne(optionalBits, namedType.perOptionalityNumber);
         }
         // put bit field
         currentPerItem.encodeUnalignedLargeBitField(optionalBits, 0, optionalCount);
      }

      // scan set/seq name type
      elementType = null;
      // Root components are written in declaration order. Each present one is visited with inValue
      // set to its value, and a missing mandatory component throws InvalidStructureException.
      for (int i = 0; i < runtimeNode.root.length; i++)
      {
         SetSeqNamedType namedType = runtimeNode.root[i];
         // Get value field or defaulted value when ASN.1 DEFAULT is present for the namedType
         elementType = namedType.type;
         inValue = localValue.asnGetSetSeqValue(context, namedType);
         // is present ?
         if (inValue != null)
         {
            // present by value or default value
            if (namedType.defaultValue != null
                  && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                  && elementType.equalValues(context, namedType.defaultValue, inValue))
            {
               // ko, present by default
               continue;
            }
         }
         else
         {
            // not present : check mandatory ?
            if (namedType.isMandatory)
            {
               throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
            }
            // ko, present by missing
            continue;
         }

         // encode value
         // Push
         context.valuePath.push(namedType);
         // encode "value" using visitor
         elementType.accept(this);
         // Pop
         context.valuePath.pop();
      }

      // encode extensions when found
      if (runtimeNode.isExtensible && lastBitOne != 0)
      {

         // encode extension bit field
         currentPerItem.encodeAlignedNormallySmallLength(lastBitOne);
         // put bit field
         if (lastBitOne <= 8)
         {
            // fix bit-field
            currentPerItem.encodeUnalignedOneOctetBitField((extensionBits[0] & 0xff) >> (8 - lastBitOne), lastBitOne);
         }
         else if (lastBitOne <= 65535)
         {
            // put bit field (remaining 8 bits)
            currentPerItem.encodeUnalignedLargeBitField(extensionBits, 0, lastBitOne);
         }
         else
         {
            // KO
            throw new LimitationException("the capacity of the Java short type is exceeded", context.valuePath);
         }

         // scan extensions
         for (int count = 0; count < runtimeNode.extensionCount; count++)
         {
            // The extension bitmap has now been written with its bit count as a normally small
            // length. Up to 8 bits come from the top of the first byte, so lastBitOne 3 with first
            // byte 0xA0 gives 0xA0 >> 5, written 101. Each present known addition then follows in
            // position order.
            SetSeqExtensionAddition extNamedType = runtimeNode.extensions[count];
            AlignedPerItem saveItem;
            if (extNamedType.isGroup)
            {
               // The group is written only when its bit was set in the extension bitmap above.
               if ((extensionBits[count >> 3] & (0x80 >> (count & 7))) == 0)
               {
                  continue;
               }
               // encode open type
               saveItem = currentPerItem;
               // Each addition is written inside an open type. The current item is saved,
               // addOpenType returns a nested item for the content, and closeOpenType with the
               // saved item attaches it and returns the outer item; every path that opens one must
               // close it.
               currentPerItem = currentPerItem.addOpenType();
               // encode group optional bits
               int grpOptionalCounter = extNamedType.perCoding.optionalCount;
               if (grpOptionalCounter > 0)
               {
                  // A group carries its own presence bitmap for its optional members, built with
                  // the same absence and default tests as the root bitmap. A bitmap of up to 8
                  // bits is written as one field, so 3 bits from first byte 0x40 give 0x40 >> 5,
                  // written 010.
                  byte[] optionalBits = new byte[(grpOptionalCounter + 7) >> 3];
                  // scan set/seq name type
                  for (int k = 0; k < extNamedType.root.length; k++)
                  {
                     SetSeqNamedType namedType = extNamedType.root[k];
                     if (namedType.isMandatory)
                     {
                        // just set a bit
                        continue;
                     }
                     // Get value field or defaulted value when ASN.1 DEFAULT is present for the namedType
                     elementType = namedType.type;
                     inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType);
                     // is present ?
                     if (inValue == null)
                     {
                        // ko, present by missing
                        continue;
                     }
                     if (namedType.defaultValue != null
                           && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                           && elementType.equalValues(context, namedType.defaultValue, inValue))
                     {
                        // ko, present by default
                        continue;
                     }
                     // set bit
                     setBitOne(optionalBits, namedType.perOptionalityNumber);
                  }
                  // put bit field
                  if (grpOptionalCounter <= 8)
                  {
                     // encode group bit 1 octet wide
                     currentPerItem.encodeUnalignedOneOctetBitField((optionalBits[0] & 0xff) >> (8 - grpOptionalCounter), grpOptionalCounter);
                  }
                  else if (grpOptionalCounter < 65536)
                  {
                     // encode group bit field
                     currentPerItem.encodeUnalignedLargeBitField(optionalBits, 0, grpOptionalCounter);
                  }
                  else
                  {
                     // KO
                     throw new LimitationException("the capacity of the Java short type is exceeded", context.valuePath);
                  }
               }
               // scan group values
               for (int groupCount = 0; groupCount < extNamedType.root.length; groupCount++)
               {
                  // Group members are then written in order, skipping absent or defaulted ones and
                  // rejecting a missing mandatory member.
                  SetSeqNamedType namedType = extNamedType.root[groupCount];
                  elementType = namedType.type;
                  // Get value field or defaulted value when ASN.1 DEFAULT is present for the namedType
                  inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType);
                  // is present ?
                  if (inValue == null)
                  {
                     // not present : check mandatory ?
                     if (namedType.isMandatory)
                     {
                        throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
                     }
                     // ko, present by missing
                     continue;
                  }
                  else
                  {
                     // present by value or default value
                     if (namedType.defaultValue != null
                           && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                           && elementType.equalValues(context, namedType.defaultValue, inValue))
                     {
                        // ko, present by default
                        continue;
                     }
                  }
                  // encode value
                  // Push
                  context.valuePath.push(namedType);
                  elementType.accept(this);
                  // Pop
                  context.valuePath.pop();
               }
               // close the open type
               currentPerItem = currentPerItem.closeOpenType(saveItem);
            }
            else
            {
               // optional
               SetSeqNamedType namedType = extNamedType.root[0];
               // A single addition is tested again for presence and default rather than read from
               // the bitmap. The test matches the one that set the bit, so only additions with a
               // set bit get an open type.
               elementType = namedType.type;
               // Get value field or defaulted value when ASN.1 DEFAULT is present for the namedType
               inValue = localValue.asnGetSetSeqValue(context, namedType);
               // is present ?
               if (inValue != null)
               {
                  // present by value or default value
                  if (namedType.defaultValue != null
                        && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                        && elementType.equalValues(context, namedType.defaultValue, inValue))
                  {
                     // ko, present by default
                     continue;
                  }
               }
               else
               {
                  // ko, present by missing
                  continue;
               }

               // encode open type
               saveItem = currentPerItem;
               currentPerItem = currentPerItem.addOpenType();
               // encode value
               // Push
               context.valuePath.push(namedType);
               elementType.accept(this);
               // Pop
               context.valuePath.pop();
               // close the open type
               currentPerItem = currentPerItem.closeOpenType(saveItem);
            }
         }
         // unknown extensions
         int countExt = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtensionCount(context);
         // Unknown extensions follow all known ones, each copying its stored encoding octets into
         // its own open type. An encoding made under any rule other than 1 is rejected, because
         // its bytes are copied unchanged.
         for (short j = 0; j < countExt; j++)
         {
            UnknownExtensionValue unknownExtension = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtension(context, j);

            // search for a unknown extension
            if (unknownExtension != null)
            {
               // check encoding rule
               if (unknownExtension.rule != 1)
               {
                  throw new InvalidValueException("the encoding rule mismatch on unknown extension", context.valuePath);
               }

               // encode open type
               AlignedPerItem saveItem = currentPerItem;
               currentPerItem = currentPerItem.addOpenType();

               // put octet string
               currentPerItem.encodeAlignedOctetString(unknownExtension.encoding, 0, unknownExtension.encoding.length);

               // close the open type
               currentPerItem = currentPerItem.closeOpenType(saveItem);
            }
         }
      }

      // inValue was reused for every component and is restored to the SEQUENCE value for the
      // caller.
      inValue = localValue;
   }

   /**
    * Set a bit to one at the specified position in the bit string
    * 
    * @param bitString the bit string (array of bytes) to work
    * @param index the position to set
    */
   private void setBitOne(byte[] bitString, int index)
   {
      // fix first octet
      if ((index & 7) == 0)
         bitString[index >> 3] = (byte) 0x80;
      else
         bitString[index >> 3] |= 0x80 >> (index & 7);
   }

   /*************************** Set ******************************/

   /**
    * Encoding of a Set value
    */
   public void visit(Set runtimeNode) throws Exception
   {

      // A SET is encoded like a SEQUENCE: extension marker, presence bitmap, root components, then
      // extensions. The difference is that root components are visited in the order listed by
      // staticCanonicalOrder rather than in declaration order.
      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      ISetSeqValue localValue = (ISetSeqValue) inValue;

      // extension bitfield
      byte[] extensionBits = null;
      // position of last extension
      int lastBitOne = 0;
      Type elementType = null;

      // extension encoding
      if (runtimeNode.isExtensible)
      {

         // compute extension bits
         // -- init bit buffer accordingly to the highest rank for extensions
         int unknownExtCount = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtensionCount(context);
         if (unknownExtCount == 0)
         {
            // The bitmap is sized as in the SEQUENCE case, with one bit per known addition rounded
            // up to whole bytes.
            extensionBits = new byte[(runtimeNode.extensionCount + 7) >> 3];
         }
         else
         {
            // get the unknown extension with the highest rank for per special number
            // sort is supposed
            int maxPerRank = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtension(context, (short) (unknownExtCount - 1)).perRank;
            // With unknown extensions, the last one's rank decides the size, so the returned
            // extensions need ascending ranks.
            extensionBits = new byte[(maxPerRank + 8) >> 3];
         }
         // -- scan known extensions
         for (int i = 0; i < runtimeNode.extensionCount; i++)
         {
            // is present ?
            boolean extFound;
            SetSeqExtensionAddition extNamedType = runtimeNode.extensions[i];
            if (extNamedType.isGroup)
            {
               extFound = ((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent(context, extNamedType);
            }
            else
            {
               extFound = localValue.asnGetSetSeqValue(context, extNamedType.root[0]) != null;
            }

            if (extFound)
            {
               // is present and with default
               elementType = extNamedType.root[0].type;
               // Groups and single additions are tested for presence and default as in SEQUENCE,
               // so a group made only of defaulted or absent optional members gets no bit.
               if (extNamedType.isGroup)
               {
                  // check if group content contains a mandatory field
                  boolean isPresent = false;
                  for (int k = 0; k < extNamedType.root.length; k++)
                  {
                     SetSeqNamedType namedType = extNamedType.root[k];
                     if (namedType.isMandatory)
                     {
                        // one mandatory field is present, the group must be present
                        isPresent = true;
                        break;
                     }
                     // get the value from value
                     inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType);
                     elementType = namedType.type;
                     // continue to look if a one value is object present by default ?
                     if (inValue == null || namedType.defaultValue != null
                           && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                           && elementType.equalValues(context, namedType.defaultValue, inValue))
                     {
                        continue;
                     }
                     isPresent = true;
                     break;
                  }
                  if (!isPresent)
                  {
                     continue; // ko, present by missing
                  }
               }
               else
               {
                  inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqValue(context, extNamedType.root[0]);
                  if (extNamedType.root[0].defaultValue != null
                        && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                        && elementType.equalValues(context, extNamedType.root[0].defaultValue, inValue))
                  {
                     continue; // ko, present by default
                  }
               }
               // set bit and position
               setBitOne(extensionBits, i);
               lastBitOne = i + 1;
            }
         }

         // loop for unknown extension
         for (int j = 0; j < unknownExtCount; j++)
         {
            UnknownExtensionValue unknownVal = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtension(context, (short) j);

            // Here a null unknown extension is skipped, and each non-null one marks its rank in
            // the bitmap.
            if (unknownVal != null)
            {
               // -- set bit as is present
               setBitOne(extensionBits, unknownVal.perRank);
               lastBitOne = unknownVal.perRank + 1;
            }
         }

         // put bit extension field (after optional field)
         if (lastBitOne != 0)
            currentPerItem.encodeBitOne();
         else
            currentPerItem.encodeBitZero();
      }

      // optional encoding : creation of to the optional bit field
      int optionalCount = runtimeNode.perCoding.optionalCount;

      // scan set/seq name type
      // compute optional bitfield content
      if (optionalCount > 0)
      {
         // Root presence bits are placed by perOptionalityNumber, independently of the order in
         // which the components are written afterwards.
         byte[] optionalBits = new byte[(optionalCount + 7) >> 3];
         for (int i = 0; i < runtimeNode.root.length; i++)
         {
            SetSeqNamedType namedType = runtimeNode.root[i];
            if (namedType.isMandatory)
            {
               // just set a bit
               continue;
            }
            // Get value field or defaulted value when ASN.1 DEFAULT is present for the namedType
            inValue = localValue.asnGetSetSeqValue(context, namedType);
            // is present ?
            if (inValue == null)
            {
               // ko, present by missing
               continue;
            }
            else
            {
               // is present, but, with possibly a default
               elementType = namedType.type;
               if (namedType.defaultValue != null
                     && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                     && elementType.equalValues(context, namedType.defaultValue, inValue))
               {
                  // ko, present by default
                  continue;
               }
            }
            // set bit
            setBitOne(optionalBits, namedType.perOptionalityNumber);
         }
         // put bit field
         currentPerItem.encodeUnalignedLargeBitField(optionalBits, 0, optionalCount);
      }

      // scan set/seq name types
      elementType = null;
      // static canonical ordering

      ShortString order = runtimeNode.staticCanonicalOrder;

      // static ordering
      if (order != null)
      {
         // scan in the appropriate order
         for (int i = order.offset; i < order.offset + order.count; i++)
         {
            // order.value holds root indexes starting at order.offset for order.count entries.
            // With entries 2, 0, 1 the third root component is written first. The presence and
            // default tests match the bitmap loop above.
            SetSeqNamedType namedType = runtimeNode.root[order.value[i]];
            // Get value field or defaulted value when ASN.1 DEFAULT is present for the namedType
            elementType = namedType.type;
            inValue = localValue.asnGetSetSeqValue(context, namedType);
            // is present ?
            if (inValue != null)
            {
               // present by value or default value
               if (namedType.defaultValue != null
                     && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                     && elementType.equalValues(context, namedType.defaultValue, inValue))
               {
                  // ko, present by default, just skip
                  continue;
               }
            }
            else
            {
               // not present : check mandatory ?
               if (namedType.isMandatory)
               {
                  throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
               }
               // ko, present by missing, just skip
               continue;
            }

            // encode value
            // Push
            context.valuePath.push(namedType);
            // encode "value" using visitor
            elementType.accept(this);
            // Pop
            context.valuePath.pop();
         }
      }

      // encode extensions when found
      if (runtimeNode.isExtensible && lastBitOne != 0)
      {

         // encode extension bit field
         currentPerItem.encodeAlignedNormallySmallLength(lastBitOne);

         // put bit field
         if (lastBitOne <= 8)
         {
            // fix bit-field
            currentPerItem.encodeUnalignedOneOctetBitField((extensionBits[0] & 0xff) >> (8 - lastBitOne), lastBitOne);
         }
         else if (lastBitOne <= 65535)
         {
            // put bit field (remaining 8 bits)
            currentPerItem.encodeUnalignedLargeBitField(extensionBits, 0, lastBitOne);
         }
         else
         {
            // KO
            throw new LimitationException("the capacity of the Java short type is exceeded", context.valuePath);
         }
         // scan extensions
         for (int count = 0; count < runtimeNode.extensionCount; count++)
         {
            // Extensions are written in declaration position order, not in canonical order, each
            // inside its own open type.
            SetSeqExtensionAddition extNamedType = runtimeNode.extensions[count];
            AlignedPerItem saveItem;
            if (extNamedType.isGroup)
            {
               if ((extensionBits[count >> 3] & (0x80 >> (count & 7))) == 0)
               {
                  continue;
               }
               // encode open type
               saveItem = currentPerItem;
               currentPerItem = currentPerItem.addOpenType();
               // encode group optional bits
               int grpOptionalCounter = extNamedType.perCoding.optionalCount;
               if (grpOptionalCounter > 0)
               {
                  // A group's optional-member bitmap is built and sized as in SEQUENCE, written as
                  // one field for up to 8 bits and as a large bit field above that.
                  byte[] optionalBits = new byte[(grpOptionalCounter + 7) >> 3];
                  // scan set/seq name type
                  for (int k = 0; k < extNamedType.root.length; k++)
                  {
                     SetSeqNamedType namedType = extNamedType.root[k];
                     if (namedType.isMandatory)
                     {
                        // just set a bit
                        continue;
                     }
                     // Get value field or defaulted value when ASN.1 DEFAULT is present for the namedType
                     elementType = namedType.type;
                     inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType);
                     // is present ?
                     if (inValue == null)
                     {
                        // ko, present by missing
                        continue;
                     }
                     if (namedType.defaultValue != null
                           && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                           && elementType.equalValues(context, namedType.defaultValue, inValue))
                     {
                        // ko, present by default
                        continue;
                     }
                     // set bit
                     setBitOne(optionalBits, namedType.perOptionalityNumber);
                  }
                  // put bit field
                  if (grpOptionalCounter <= 8)
                  {
                     // encode group bit 1 octet wide
                     currentPerItem.encodeUnalignedOneOctetBitField((optionalBits[0] & 0xff) >> (8 - grpOptionalCounter), grpOptionalCounter);
                  }
                  else if (grpOptionalCounter < 65536)
                  {
                     // encode group bit field
                     currentPerItem.encodeUnalignedLargeBitField(optionalBits, 0, grpOptionalCounter);
                  }
                  else
                  {
                     // KO
                     throw new LimitationException("the capacity of the Java short type is exceeded", context.valuePath);
                  }
               }
               // scan group values
               for (int groupCount = 0; groupCount < extNamedType.root.length; groupCount++)
               {
                  // Group members follow their bitmap in order; absent or defaulted members are
                  // skipped and a missing mandatory one is rejected.
                  SetSeqNamedType namedType = extNamedType.root[groupCount];
                  elementType = namedType.type;
                  // Get value field or defaulted value when ASN.1 DEFAULT is present for the namedType
                  inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType);
                  // is present ?
                  if (inValue == null)
                  {
                     // not present : check mandatory ?
                     if (namedType.isMandatory)
                     {
                        throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
                     }
                     // ko, present by missing
                     continue;
                  }
                  else
                  {
                     // present by value or default value
                     if (namedType.defaultValue != null
                           && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                           && elementType.equalValues(context, namedType.defaultValue, inValue))
                     {
                        // ko, present by default
                        continue;
                     }
                  }

                  // encode value
                  // Push
                  context.valuePath.push(namedType);
                  elementType.accept(this);
                  // Pop
                  context.valuePath.pop();
               }
               // close the open type
               currentPerItem = currentPerItem.closeOpenType(saveItem);
            }
            else
            {
               // optional
               SetSeqNamedType namedType = extNamedType.root[0];
               // A single addition is tested for presence and default again, with the same result
               // as the bitmap pass.
               elementType = namedType.type;
               // Get value field or defaulted value when ASN.1 DEFAULT is present for the namedType
               inValue = localValue.asnGetSetSeqValue(context, namedType);
               // is present ?
               if (inValue != null)
               {
                  // present by value or default value
                  if (namedType.defaultValue != null
                        && (context.isDefaultSuppressionWhileEncoding() || elementType.isPERSimpleType())
                        && elementType.equalValues(context, namedType.defaultValue, inValue))
                  {
                     // ko, present by default
                     continue;
                  }
               }
               else
               {
                  // ko, present by missing
                  continue;
               }

               // encode open type
               saveItem = currentPerItem;
               currentPerItem = currentPerItem.addOpenType();
               // encode value
               // Push
               context.valuePath.push(namedType);
               elementType.accept(this);
               // Pop
               context.valuePath.pop();
               // close the open type
               currentPerItem = currentPerItem.closeOpenType(saveItem);
            }
         }
         // unknown extensions
         int countExt = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtensionCount(context);
         // Unknown extensions come last, each with rule 1 required and its octets copied into an
         // open type.
         for (short j = 0; j < countExt; j++)
         {
            UnknownExtensionValue unknownExtension = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtension(context, j);

            if (unknownExtension != null)
            {
               // check encoding rule
               if (unknownExtension.rule != 1)
               {
                  throw new InvalidValueException("the encoding rule mismatch on unknown extension", context.valuePath);
               }

               // encode open type
               AlignedPerItem saveItem = currentPerItem;
               currentPerItem = currentPerItem.addOpenType();

               // put octet string
               currentPerItem.encodeAlignedOctetString(unknownExtension.encoding, 0, unknownExtension.encoding.length);

               // close the open type
               currentPerItem = currentPerItem.closeOpenType(saveItem);
            }
         }
      }

      // inValue is restored to the SET value for the caller.
      inValue = localValue;
   }

   /**************************
    * Choice ******************************
    */

   public void visit(Choice runtimeNode) throws Exception
   {

      // A CHOICE writes an optional extension bit, then the alternative's number, then the
      // alternative's value. Extension alternatives and unknown extensions are wrapped in open
      // types.
      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IChoiceValue localValue = (IChoiceValue) inValue;

      // extension encoding
      if (runtimeNode.isExtensible)
      {
         // pre-compute and test if the choice alternative is an unknown extension
         UnknownExtensionValue unknownExtension = ((IExtChoiceValue) localValue).asnGetUnknownChoiceExtension(context);

         // search for a unknown extension
         if (unknownExtension != null)
         {
            // check encoding rule
            if (unknownExtension.rule != 1)
            {
               throw new InvalidValueException("the encoding rule mismatch on unknown extension", context.valuePath);
            }

            // set root/extension bit field
            currentPerItem.encodeBitOne();
            // put extension index
            currentPerItem.encodeAlignedNormallySmallInteger(unknownExtension.perRank);

            // encode open type
            AlignedPerItem saveItem = currentPerItem;
            // An unknown alternative writes bit 1, its rank as a normally small number, and its
            // stored octets as an open type. It then returns without looking at the known
            // alternatives.
            currentPerItem = currentPerItem.addOpenType();
            // put octet string
            currentPerItem.encodeAlignedOctetString(unknownExtension.encoding, 0, unknownExtension.encoding.length);
            // close the open type
            currentPerItem = currentPerItem.closeOpenType(saveItem);

            return;
         }
      }

      // search alternative by name (should be found)
      IChoiceNamedType iChoiceNamedType = localValue.asnGetChoiceNamedType(context, runtimeNode.namedType);

      // The value names its alternative through the type's namedType table, and a value whose
      // alternative is not found there is rejected.
      if (iChoiceNamedType == null)
      {
         // invalid content
         throw new InvalidStructureException("the value has an invalid choice alternative", context.valuePath);
      }

      // get field number (index in the ASN.1 list)
      short alternative = iChoiceNamedType.getFieldNumber(context);

      if (runtimeNode.isExtensible)
      {
         // put bit field
         if (alternative >= runtimeNode.rootCount)
         {
            // extension
            currentPerItem.encodeBitOne();
         }
         else
         {
            // root
            currentPerItem.encodeBitZero();
         }
      }

      // namedType is indexed by field number, and positions from rootCount on are the extension
      // alternatives. perChoiceNumber is the number actually written.
      ChoiceNamedType namedType = runtimeNode.namedType[alternative];
      Type elementType = namedType.type;

      // root encoding
      if (alternative < runtimeNode.rootCount)
      {
         // Root alternatives write perChoiceNumber in the constraint's style: 2 writes nothing, 3
         // a bit field, 4 one octet, 5 two octets, and 6 a sized number. With style 3 and 3 bits,
         // number 4 is written 100.
         switch (runtimeNode.perNumber.codingPer)
         {
            case 2:
               break;
            case 3:
               currentPerItem.encodeUnalignedOneOctetBitField(namedType.perChoiceNumber, runtimeNode.perNumber.codingPerParam);
               break;
            case 4:
               currentPerItem.encodeAlignedOneOctetNumber(namedType.perChoiceNumber);
               break;
            case 5:
               currentPerItem.encodeAlignedTwoOctetsNumber(namedType.perChoiceNumber);
               break;
            case 6:
               currentPerItem.encodeAlignedNOctetsNumber(namedType.perChoiceNumber, runtimeNode.perNumber.codingPerParam);
               break;
            default:
               throw new DysfunctionException("the coding per value is invalid");
         }

         // Push
         context.valuePath.push(namedType);

         // put value
         inValue = localValue.asnGetChoiceValue(context);
         // encode "value" using visitor
         elementType.accept(this);

         // Pop
         context.valuePath.pop();
      }
      else
      {
         // extension encoding
         // put normally small
         currentPerItem.encodeAlignedNormallySmallInteger(namedType.perChoiceNumber - runtimeNode.rootCount);

         // encode open type
         AlignedPerItem saveItem = currentPerItem;
         // An extension alternative writes its number relative to rootCount as a normally small
         // number: rootCount 3 and perChoiceNumber 4 give 1. Its value then goes inside an open
         // type.
         currentPerItem = currentPerItem.addOpenType();

         // Push
         context.valuePath.push(namedType);
         // put value
         inValue = localValue.asnGetChoiceValue(context);
         // encode "value" using visitor
         elementType.accept(this);
         // Pop
         context.valuePath.pop();

         // close the open type
         currentPerItem = currentPerItem.closeOpenType(saveItem);
      }
      // inValue held the chosen alternative's value during the visit and is restored for the
      // caller.
      inValue = localValue;
   }

   /*************************** OctetString ******************************/

   public void visit(OctetString runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(IType.NATURE_OCTET_STRING))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IOctetStringValue localValue = (IOctetStringValue) inValue;
      byte[] content = localValue.asnGetOSValue(context);

      // The octet count is checked against the size constraint and written in the constraint's
      // style. 0 is an unconstrained length with content, 1 writes nothing, 2 is unaligned content
      // without a length, 3 is aligned content without a length, and 4 to 6 write a length offset
      // from lb followed by aligned content.
      PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;

      // initialize encoding style
      int encodingStyle = perLen.codingPer;

      // length is the octet count. Under an extensible constraint, a count outside lb..ub writes
      // bit 1 and switches to style 0.
      int length = content.length;

      // if extensible look extension or not
      if (perLen.isExtensible)
      {
         if (length < perLen.lb || length > perLen.ub)
         {
            currentPerItem.encodeBitOne();
            // set only extension when UNCONSTRAINED
            encodingStyle = 0;
         }
         else
         {
            currentPerItem.encodeBitZero();
         }
      }

      // dispatch
      switch (encodingStyle)
      {
         case 0:
            currentPerItem.encodeAlignedUnconstraintOctetString(content, 0);
            break;

         case 1:
            break;

         case 2:
            // write unused bits
            if (length == 1)
            {
               // A single octet is written as an 8-bit field and longer content as a bit field of
               // length times 8 bits, both without alignment.
               currentPerItem.encodeUnalignedOneOctetBitField(content[0], 8);
            }
            else
            {
               currentPerItem.encodeUnalignedLargeBitField(content, 0, length << 3);
            }
            break;

         case 3: // write octets
            currentPerItem.encodeAlignedOctetString(content, 0, length);
            break;

         case 4: // write length
            currentPerItem.encodeUnalignedOneOctetBitField(length - perLen.lb, perLen.codingPerParam);
            // For styles 4 to 6, an empty string writes only the length field. With lb 0 and three
            // octets, style 5 writes 0x03 and then the three octets on an octet boundary.
            if (length != 0)
            {
               // write octets
               currentPerItem.encodeAlignedOctetString(content, 0, length);
            }
            break;

         case 5: // write length
            currentPerItem.encodeAlignedOneOctetNumber(length - perLen.lb);
            if (length != 0)
            {
               // write octets
               currentPerItem.encodeAlignedOctetString(content, 0, length);
            }
            break;

         case 6: // write length
            currentPerItem.encodeAlignedTwoOctetsNumber(length - perLen.lb);
            if (length != 0)
            {
               // write octets
               currentPerItem.encodeAlignedOctetString(content, 0, length);
            }
            break;

         default:
            throw new DysfunctionException("the coding per value is invalid");
      }
   }

   /*************************** BitString ******************************/

   public void visit(BitString runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(IType.NATURE_BIT_STRING))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IBitStringValue localValue = (IBitStringValue) inValue;
      byte[] bsBytes = localValue.asnGetBSValue(context);
      int bitLen = localValue.asnGetBSBitCount(context);

      // With named bits, trailing zero bits are handled by the type: getSignificativeLength trims
      // the count to the last set bit, and getConstrainedLength adjusts it to the size constraint,
      // which can make it longer than the value.
      if (runtimeNode.hasNamedBits)
      {
         // add the approriate trailing 0 if necessary
         int newBitCount = runtimeNode.getSignificativeLength(context, bsBytes, bitLen);
         newBitCount = runtimeNode.getConstrainedLength(newBitCount);

         // compute new octet length
         int newOctetLength = (newBitCount + 7) >> 3;

         // When the new count needs more bytes than the value holds, the bytes are copied into a
         // larger zero-filled array. 3 bits stretched to 12 need (12 + 7) >> 3 = 2 bytes, so one
         // zero byte is appended.
         if (newOctetLength > bsBytes.length)
         {
            byte[] tmpValue = new byte[newOctetLength];
            System.arraycopy(bsBytes, 0, tmpValue, 0, bsBytes.length);
            bsBytes = tmpValue;
         }
         // set the new choosen bit length
         bitLen = newBitCount;
      }

      PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;

      // initialize encoding style
      int encodingStyle = perLen.codingPer;

      // if extensible look extension or not
      if (perLen.isExtensible)
      {
         // bitLen is compared in bits with the size bounds. Outside them, an extensible constraint
         // writes bit 1 and the fragmented form.
         if (bitLen < perLen.lb || bitLen > perLen.ub)
         {
            currentPerItem.encodeBitOne();
            // set only extension when UNCONSTRAINED
            encodingStyle = 0;
         }
         else
         {
            currentPerItem.encodeBitZero();
         }
      }

      // dispatch
      switch (encodingStyle)
      {
         case 0:
            // encode length and value fragment(s)
            int encodedLength = 0;
            int toEncode;
            do
            {
               // Fragment lengths here are bit counts. The source byte offset encodedLength >> 3
               // relies on every earlier fragment covering whole octets.
               toEncode = bitLen - encodedLength;

               // encode length
               int fragmentLength = currentPerItem.encodeAlignedSemiConstraintWholeLength(toEncode);

               // encode fragment value
               currentPerItem.encodeAlignedLargeBitField(bsBytes, encodedLength >> 3, fragmentLength);

               encodedLength += fragmentLength;
            }
            // repeat while the remaining length was 16K or more
            while (toEncode > 0x3FFF);
            break;

         case 1:
            break;

         case 2:
            // write unused bits
            if (bitLen <= 8)
            {
               // Up to 8 bits are taken from the top of the first byte: 5 bits from 0xA8 give 0xA8
               // >>> 3 = 0x15, written 10101.
               currentPerItem.encodeUnalignedOneOctetBitField((bsBytes[0] & 0xff) >>> (8 - bitLen), bitLen);
            }
            else
            {
               currentPerItem.encodeUnalignedLargeBitField(bsBytes, 0, bitLen);
            }
            break;

         case 3: // write value
            // Style 3 writes the bits aligned with no length. Styles 4 to 6 first add a length
            // offset from lb and skip the content when it has no bits.
            currentPerItem.encodeAlignedLargeBitField(bsBytes, 0, bitLen);
            break;

         case 4: // write length
            currentPerItem.encodeUnalignedOneOctetBitField(bitLen - perLen.lb, perLen.codingPerParam);
            if (bitLen != 0)
            {
               // write value
               currentPerItem.encodeAlignedLargeBitField(bsBytes, 0, bitLen);
            }
            break;

         case 5: // write length
            currentPerItem.encodeAlignedOneOctetNumber(bitLen - perLen.lb);
            if (bitLen != 0)
            {
               // write value
               currentPerItem.encodeAlignedLargeBitField(bsBytes, 0, bitLen);
            }
            break;

         case 6: // write length
            currentPerItem.encodeAlignedTwoOctetsNumber(bitLen - perLen.lb);
            if (bitLen != 0)
            {
               // write value
               currentPerItem.encodeAlignedLargeBitField(bsBytes, 0, bitLen);
            }
            break;

         default:
            throw new DysfunctionException("the coding per value is invalid");
      }
   }

   /*************************** Containing BitString TypeByTypeId ******************************/

   public void visit(ContainingBitString runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(IType.NATURE_CONTAINING_BIT_STRING))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IContainingBitStringValue localValue = (IContainingBitStringValue) inValue;
      byte[] bas;
      int bitLen;

      // The contained value comes either as bits already encoded or as a decoded value with a type
      // index. A decoded value is first encoded here into a separate item.
      if (!localValue.asnIsDecodedValue(context))
      {
         // bit string value
         bas = localValue.asnGetEncodedValue(context);
         bitLen = localValue.asnGetCBSBitCount(context);
      }
      else
      {
         // typed value
         int index = localValue.asnGetDecodedTypeIndex(context);
         AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
         // A type index past the abstract syntax's assignment table is rejected before it is used.
         if (index >= abstractSyntax.typeAssignment.length)
         {
            throw new InvalidValueException("the typeAssignment of the value does not match the content constraint", context.valuePath);
         }
         TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];

         // check encoding type
         if (runtimeNode.encodedByValue != null)
         {
            // A constraint naming an encoding (encodedByValue) is met only by a value given in
            // encoded form, so a decoded value is rejected here.
            throw new InvalidValueException("containing bit string in decoded form expected", context.valuePath);
         }

         // save state
         AlignedPerItem saveItem = currentPerItem;

         // initialize internal item
         currentPerItem = new AlignedPerItem();

         // The nested value is written into a fresh root item, not an open type. currentPerItem is
         // swapped, workItem keeps hold of the new item, and the outer item is put back once the
         // bytes have been extracted.
         AlignedPerItem workItem = currentPerItem;

         // select and set in typedValue
         inValue = localValue.asnGetDecodedValue(context);

         // sub-encoding
         // Push
         context.valuePath.push(containingTypeAss);
         // work with containingTypeAss during visit
         Type type = (Type) containingTypeAss.getType(context);
         type.accept(this);
         // encode padding
         currentPerItem.encodePadding();

         // encode internal value
         bitLen = workItem.getBitLength();
         // bitLen is measured after the padding is added. The buffer is presized to bitLen >> 3
         // bytes before alignedWrite copies the nested encoding into it.
         ByteArrayOutputStream outStream = new ByteArrayOutputStream(bitLen >> 3);
         workItem.alignedWrite(outStream);
         // fill byte array
         bas = outStream.toByteArray();

         // Pop
         context.valuePath.pop();

         // restore state
         currentPerItem = saveItem;
         // The outer item is already back in place; restoring inValue returns the visitor to the
         // containing value.
         inValue = localValue;
      }

      PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;

      // initialize encoding style
      int encodingStyle = perLen.codingPer;

      // if extensible, look if extension or not
      if (perLen.isExtensible)
      {
         // From here the bits are treated like a plain BIT STRING of bitLen bits, with the same
         // styles and fragmentation.
         if (bitLen < perLen.lb || bitLen > perLen.ub)
         {
            currentPerItem.encodeBitOne();
            // set only extension when UNCONSTRAINED
            encodingStyle = 0;
         }
         else
         {
            currentPerItem.encodeBitZero();
         }
      }

      // dispatch
      switch (encodingStyle)
      {
         case 0:
            // encode length and value fragment(s)
            int encodedLength = 0;
            int toEncode;
            do
            {
               toEncode = bitLen - encodedLength;

               // encode length
               int fragmentLength = currentPerItem.encodeAlignedSemiConstraintWholeLength(toEncode);

               // encode fragment value
               currentPerItem.encodeAlignedLargeBitField(bas, encodedLength >> 3, fragmentLength);

               encodedLength += fragmentLength;
            }
            // repeat while the remaining length was 16K or more
            while (toEncode > 0x3FFF);
            break;

         case 1:
            break;

         case 2:
            // write unused bits (up to 8 bits)
            if (bitLen <= 8)
            {
               currentPerItem.encodeUnalignedOneOctetBitField((bas[0] & 0xff) >>> (8 - bitLen), bitLen);
            }
            else
            {
               currentPerItem.encodeUnalignedLargeBitField(bas, 0, bitLen);
            }
            break;

         case 3: // write value
            currentPerItem.encodeAlignedLargeBitField(bas, 0, bitLen);
            break;

         case 4: // write length using a relative difference as a bit field
            currentPerItem.encodeUnalignedOneOctetBitField(bitLen - perLen.lb, perLen.codingPerParam);
            if (bitLen != 0)
            {
               // write value
               currentPerItem.encodeAlignedLargeBitField(bas, 0, bitLen);
            }
            break;

         case 5: // write length using a relative difference on one octet
            currentPerItem.encodeAlignedOneOctetNumber(bitLen - perLen.lb);
            if (bitLen != 0)
            {
               // write value
               currentPerItem.encodeAlignedLargeBitField(bas, 0, bitLen);
            }
            break;

         case 6: // write length using a relative difference on two octet
            currentPerItem.encodeAlignedTwoOctetsNumber(bitLen - perLen.lb);
            if (bitLen != 0)
            {
               // write value
               currentPerItem.encodeAlignedLargeBitField(bas, 0, bitLen);
            }
            break;

         default:
            throw new DysfunctionException("the coding per value is invalid");
      }
   }

   /*************************** Containing OctetString TypeByTypeId ******************************/

   public void visit(ContainingOctetString runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(IType.NATURE_CONTAINING_OCTET_STRING))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IOpenTypeValue localValue = (IOpenTypeValue) inValue;
      byte[] bas;
      // A value in encoded form is written as it is. A decoded one is first encoded into its own
      // item and turned into bytes.
      boolean isDecoded = localValue.asnIsDecodedValue(context);

      if (!isDecoded)
      {
         // octet string value
         bas = localValue.asnGetEncodedValue(context);
      }
      else
      {
         // typed value
         int index = localValue.asnGetDecodedTypeIndex(context);
         AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
         if (index >= abstractSyntax.typeAssignment.length)
         {
            // An out-of-range type index is rejected before the assignment table is read.
            throw new InvalidValueException("the typeAssignment of the value does not match the content constraint", context.valuePath);
         }
         TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];

         // check encoding type
         if (runtimeNode.encodedByValue != null)
         {
            // As for the bit string form, a constraint that names an encoding accepts only encoded
            // values.
            throw new InvalidValueException("containing octet string in decoded form expected", context.valuePath);
         }

         // save state
         AlignedPerItem saveItem = currentPerItem;

         // initialize internal item
         currentPerItem = new AlignedPerItem();

         // The nested encoding uses a new root item so its bytes can be measured and copied. The
         // outer item and value are restored afterwards.
         AlignedPerItem workItem = currentPerItem;

         // select and set in typedValue
         inValue = localValue.asnGetDecodedValue(context);

         // sub-encoding
         // Push
         context.valuePath.push(containingTypeAss);
         // work with containingTypeAss during visit
         Type type = (Type) containingTypeAss.getType(context);
         type.accept(this);
         // encode padding
         currentPerItem.encodePadding();

         // encode internal value
         int bitLen = workItem.getBitLength();
         // The buffer is presized to bitLen >> 3 bytes, and alignedWrite emits the padded nested
         // encoding into it.
         ByteArrayOutputStream outStream = new ByteArrayOutputStream(bitLen >> 3);
         workItem.alignedWrite(outStream);
         // fill bas
         bas = outStream.toByteArray();

         // Pop
         context.valuePath.pop();

         // restore state
         currentPerItem = saveItem;
         // Once bas holds the nested bytes, the containing value becomes current again.
         inValue = localValue;
      }

      PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;

      // initialize encoding style
      int encodingStyle = perLen.codingPer;

      // if extensible, look if extension or not
      int length = bas.length;
      // length counts octets. Outside the bounds of an extensible constraint it writes bit 1 and
      // the unconstrained form.
      if (perLen.isExtensible)
      {
         if (length < perLen.lb || length > perLen.ub)
         {
            currentPerItem.encodeBitOne();
            // set only extension when UNCONSTRAINED
            encodingStyle = 0;
         }
         else
         {
            currentPerItem.encodeBitZero();
         }
      }

      // dispatch
      switch (encodingStyle)
      {
         // From here the octets follow the OCTET STRING styles, including style 2 writing a single
         // octet as an 8-bit field.
         case 0:
            currentPerItem.encodeAlignedUnconstraintOctetString(bas, 0);
            break;

         case 1:
            break;

         case 2:
            // write unused bits
            if (length == 1)
            {
               currentPerItem.encodeUnalignedOneOctetBitField(bas[0], 8);
            }
            else
            {
               currentPerItem.encodeUnalignedLargeBitField(bas, 0, length << 3);
            }
            break;

         case 3: // write octets
            currentPerItem.encodeAlignedOctetString(bas, 0, length);
            break;

         case 4: // write length
            currentPerItem.encodeUnalignedOneOctetBitField(length - perLen.lb, perLen.codingPerParam);
            if (length != 0)
            {
               // write octets
               currentPerItem.encodeAlignedOctetString(bas, 0, length);
            }
            break;

         case 5: // write length
            currentPerItem.encodeAlignedOneOctetNumber(length - perLen.lb);
            if (length != 0)
            {
               // write octets
               currentPerItem.encodeAlignedOctetString(bas, 0, length);
            }
            break;

         case 6: // write length
            currentPerItem.encodeAlignedTwoOctetsNumber(length - perLen.lb);
            if (length != 0)
            {
               // write octets
               currentPerItem.encodeAlignedOctetString(bas, 0, length);
            }
            break;

         default:
            throw new DysfunctionException("the coding per value is invalid");
      }
   }

   /**
    * Encode known multiplier characters
    */
   private void encodeAlignedKnownMultiplierCharacters(KnownMultiplierCharacterString runtimeNode, byte[] valueBytes, int charSize, int offset,
         int count) throws Exception
   {
      // Characters from offset, for count positions, are written with numberOfBitsPer bits each.
      // Single-byte characters in an unpacked alphabet are written byte by byte, so with a 7-bit
      // alphabet 'A' (0x41) becomes 1000001.
      if (charSize <= 1 && !runtimeNode.perAlphabet.isPackedPer)
      {
         // fit in a byte
         for (int i = offset; i < (offset + count); i++)
         {
            currentPerItem.encodeUnalignedSmallBitField(valueBytes[i], runtimeNode.perAlphabet.numberOfBitsPer);
         }
      }
      else
      {
         // size on n bytes, PackedPER
         int i = offset * charSize;
         // Wider characters, or any packed alphabet, are first assembled from charSize bytes, most
         // significant first. i starts at offset times charSize because offset counts characters,
         // so a BMP string at offset 3 starts at byte 6.
         for (; count > 0; count--)
         {
            // Every byte is masked with 0xFF, so charValue is never negative.
            long charValue = 0xFF & valueBytes[i];
            for (int j = 1; j < charSize; j++)
            {
               charValue = charValue << 8;
               ++i;
               charValue = charValue + (0xFF & valueBytes[i]);
            }
            ++i;
            if (runtimeNode.perAlphabet.isPackedPer)
            {
               // compute presentation char index (packed situation)
               for (int j = 0; j < runtimeNode.perAlphabet.interval.length; j++)
               {
                  PerAlphabetInterval interval = runtimeNode.perAlphabet.interval[j];
                  // In a packed alphabet each code is remapped to its index: the interval
                  // containing it shifts it by offset - vlb. With an interval vlb 0x41, vub 0x5A
                  // and offset 10, 'C' (0x43) becomes 12. A code in no interval is written
                  // unchanged.
                  if (charValue <= interval.vub && charValue >= interval.vlb)
                  {
                     charValue = charValue + interval.offset - interval.vlb;
                     break;
                  }
               }
            }
            // write index to buffer
            currentPerItem.encodeUnalignedSmallBitField(charValue, runtimeNode.perAlphabet.numberOfBitsPer);
         }
      }
   }

   /*************************** String ******************************/

   public void visit(KnownMultiplierCharacterString runtimeNode) throws Exception
   {

      // Strings are converted to bytes in the type's fixed width, so the length in characters is
      // the byte count divided by that width.
      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
      String valueString = localValue.asnGetUSValue(context);

      PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;

      // initialize encoding style
      int encodingStyle = perLen.codingPer;

      // test value
      int charSize = 1;

      // set character size
      short nature = runtimeNode.getNature();
      // The width is one byte by default, two for BMPString and four for UniversalString; a
      // six-character BMPString thus yields 12 bytes and length 6.
      if (nature == IType.NATURE_BMP_STRING)
      {
         // BMP string on two bytes
         charSize = 2;
      }
      else if (nature == IType.NATURE_UNIVERSAL_STRING)
      {
         // UNIVERSAL string on four bytes
         charSize = 4;
      }

      byte[] bytesValue = UnicodeStringValue.convertStringToBytes(context, valueString, nature);
      int bytesCount = bytesValue.length;
      // character count
      int length = bytesCount / charSize;

      // if extensible, look if extension or not
      if (perLen.isExtensible)
      {
         // Under an extensible size constraint, a character count outside lb..ub writes bit 1 and
         // forces the fragmented form.
         if (length < perLen.lb || length > perLen.ub)
         {
            currentPerItem.encodeBitOne();
            // set only extension when UNCONSTRAINED
            encodingStyle = 0;
         }
         else
         {
            currentPerItem.encodeBitZero();
         }
      }

      // dispatch
      switch (encodingStyle)
      {
         // The fragmented style pads to an octet boundary first and counts lengths in characters.
         // Each fragment's characters go through the character helper from the fragment's start
         // position.
         case 0:
            // align
            currentPerItem.encodePadding();
            // encode length and value fragment(s)
            int encodedLength = 0;
            int toEncode;
            do
            {
               toEncode = length - encodedLength;

               // encode length
               int fragmentLength = currentPerItem.encodeAlignedSemiConstraintWholeLength(toEncode);

               // encode fragment value
               encodeAlignedKnownMultiplierCharacters(runtimeNode, bytesValue, charSize, encodedLength, fragmentLength);

               encodedLength += fragmentLength;
            }
            // repeat while the remaining length was 16K or more
            while (toEncode > 0x3FFF);
            return;

         case 1: // no action
            // Style 1 writes nothing for the string.
            return;

         case 2: // case no bits per length
            // When each character uses its full width, e.g. 16 bits for a BMPString, the converted
            // bytes are copied as they are. Otherwise each character goes through the helper below
            // with numberOfBitsPer bits.
            if (runtimeNode.perAlphabet.numberOfBitsPer == (8 * charSize))
            {
               currentPerItem.encodeUnalignedOctetString(bytesValue, 0, bytesCount);
               return;
            }
            break;

         case 3: // no length, aligned string
            if (runtimeNode.perAlphabet.numberOfBitsPer == (8 * charSize))
            {
               currentPerItem.encodeAlignedOctetString(bytesValue, 0, bytesCount);
               return;
            }
            // The aligned styles pad to an octet boundary before writing character by character,
            // so characters start on a byte edge; the unaligned styles 2 and 4 do not pad.
            currentPerItem.encodePadding();
            break;

         case 4: // length as bit field, unaligned string
            // Styles 4 and 5 write the length offset from lb as a bit field of codingPerParam
            // bits, and styles 6 and 7 as one or two aligned octets. With lb 1, four characters
            // and style 6, the octet is 3.
            currentPerItem.encodeUnalignedOneOctetBitField(length - perLen.lb, perLen.codingPerParam);
            if (runtimeNode.perAlphabet.numberOfBitsPer == (8 * charSize))
            {
               currentPerItem.encodeUnalignedOctetString(bytesValue, 0, bytesCount);
               return;
            }
            break;

         case 5: // length as bit field, aligned string
            currentPerItem.encodeUnalignedOneOctetBitField(length - perLen.lb, perLen.codingPerParam);
            if (runtimeNode.perAlphabet.numberOfBitsPer == (8 * charSize))
            {
               currentPerItem.encodeAlignedOctetString(bytesValue, 0, bytesCount);
               return;
            }
            currentPerItem.encodePadding();
            break;

         case 6: // one octet for length is aligned on octet
            currentPerItem.encodeAlignedOneOctetNumber(length - perLen.lb);
            if (runtimeNode.perAlphabet.numberOfBitsPer == (8 * charSize))
            {
               currentPerItem.encodeAlignedOctetString(bytesValue, 0, bytesCount);
               return;
            }
            currentPerItem.encodePadding();
            break;

         case 7: // two octets for length are aligned
            currentPerItem.encodeAlignedTwoOctetsNumber(length - perLen.lb);
            if (runtimeNode.perAlphabet.numberOfBitsPer == (8 * charSize))
            {
               currentPerItem.encodeAlignedOctetString(bytesValue, 0, bytesCount);
               return;
            }
            currentPerItem.encodePadding();
            break;

         default:
            throw new DysfunctionException("the coding per value is invalid");
      }

      // encode values
      encodeAlignedKnownMultiplierCharacters(runtimeNode, bytesValue, charSize, 0, length);
   }

   public void visit(NonKnownMultiplierCharacterString runtimeNode) throws Exception
   {

      short nature = runtimeNode.getNature();
      if (!inValue.asnIsNature(nature))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      byte[] bytesValue;
      // UTF8String and the two IRI types come as strings and are converted with
      // convertStringToUnicode, while the other natures already hold their octets. Either way the
      // bytes are written with an unconstrained length in octets.
      if (nature == IType.NATURE_UTF8_STRING || nature == IType.NATURE_OID_IRI || nature == IType.NATURE_RELATIVE_OID_IRI)
      {
         IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
         String valueString = localValue.asnGetUSValue(context);
         bytesValue = UnicodeStringValue.convertStringToUnicode(context, valueString, 36);
      }
      else
      {
         IOctetStringValue localValue = (IOctetStringValue) inValue;
         bytesValue = localValue.asnGetOSValue(context);
      }

      currentPerItem.encodeAlignedUnconstraintOctetString(bytesValue, 0);
   }

   /*************************** Time ******************************/

   public void visit(Time runtimeNode) throws Exception
   {

      short nature = runtimeNode.getNature();
      if (!inValue.asnIsNature(nature))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
      // UTCTime and GeneralizedTime strings are first put into canonical form, then written as
      // ASCII bytes with an unconstrained length, so two spellings of the same time give the same
      // bytes.
      String value = localValue.asnGetUSValue(context);

      // canonize time string
      value = (runtimeNode.stringType == IType.NATURE_UTC_TIME) ? UtcTimeToolkit.canonize(value) : GeneralizedTimeToolkit.canonize(context, value);

      // PER Alignment
      currentPerItem.encodeAlignedUnconstraintOctetString(UnicodeStringValue.convertStringToAsciiBytes(value), 0);
   }

   /*************************** ObjectIdentifier ******************************/

   public void visit(ObjectIdentifier runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IOctetStringValue localValue = (IOctetStringValue) inValue;
      // The value already holds the identifier's content octets, which are written with an
      // unconstrained length.
      byte[] encoding = localValue.asnGetOSValue(context);

      // put content
      currentPerItem.encodeAlignedUnconstraintOctetString(encoding, 0);
   }

   /*************************** UnrestrictedCharacterString ******************************/

   public void visit(UnrestrictedCharacterString runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(IType.NATURE_SEQUENCE))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      // In the predefined case only the second component of the underlying SEQUENCE, root[1], is
      // encoded, and its value must be present. Otherwise the whole SEQUENCE is encoded.
      if (runtimeNode.perCase.isPredefinedCase)
      {

         SetSeqNamedType namedType = runtimeNode.sequence.root[1];
         // of-value encoding
         ISetSeqValue localValue = (ISetSeqValue) inValue;
         // valuePath of StringSyntax component of syntaxes SequenceValue
         inValue = localValue.asnGetSetSeqValue(context, namedType);
         if (inValue == null)
         {
            throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
         }
         namedType.type.accept(this);
         inValue = localValue;
      }
      else
      {
         // common encoding : sequence encoding
         visit(runtimeNode.sequence);
      }
   }

   /*************************** External ******************************/

   public void visit(External runtimeNode) throws Exception
   {
      // encode the external analagouly to a sequence
      visit(runtimeNode.sequence);
   }

   /*************************** EmbeddedPdv ******************************/

   public void visit(EmbeddedPdv runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(IType.NATURE_SEQUENCE))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      // As for the unrestricted string, the predefined case encodes only root[1] of the SEQUENCE,
      // and any other case encodes all of it.
      if (runtimeNode.perCase.isPredefinedCase)
      {

         SetSeqNamedType namedType = runtimeNode.sequence.root[1];
         // of-value encoding
         ISetSeqValue localValue = (ISetSeqValue) inValue;
         // valuePath of StringSyntax component of syntaxes SequenceValue
         inValue = localValue.asnGetSetSeqValue(context, namedType);
         if (inValue == null)
         {
            throw new InvalidStructureException("the value has a mandatory field missing", context.valuePath);
         }
         namedType.type.accept(this);
         inValue = localValue;
      }
      else
      {
         // common encoding : sequence encoding
         visit(runtimeNode.sequence);
      }
   }

   /*************************** Instance of **********************************/
   public void visit(InstanceOf runtimeNode) throws Exception
   {
      // encode the instance-of analogously to a sequence
      visit(runtimeNode.sequence);
   }

   /*************************** OpenTypeFieldType ******************************/

   public void visit(OpenTypeFieldType runtimeNode) throws Exception
   {

      // An open type field goes inside an open-type wrapper. A nested item is opened before either
      // form of the value is written and closed at the end.
      if (!inValue.asnIsNature(IType.NATURE_OPEN_TYPE))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IOpenTypeValue localValue = (IOpenTypeValue) inValue;
      // encode open type
      // start a new item
      AlignedPerItem saveItem = currentPerItem;
      currentPerItem = currentPerItem.addOpenType();

      // A value still in encoded form must have been encoded with rule 1, and its octets are
      // copied unchanged into the wrapper.
      if (!localValue.asnIsDecodedValue(context))
      {
         // get rule and encoding
         short rule = localValue.asnGetEncodedRule(context);
         byte[] encoding = localValue.asnGetEncodedValue(context);

         // check encoding rule
         if (rule != 1)
         {
            throw new InvalidValueException("the encoding rule mismatch on open type", context.valuePath);
         }

         // put octet string
         currentPerItem.encodeAlignedOctetString(encoding, 0, encoding.length);
      }
      else
      {
         int index = localValue.asnGetDecodedTypeIndex(context);
         IValue value = localValue.asnGetDecodedValue(context);
         AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
         // A decoded value names a type assignment by index, and an index past the table is
         // rejected as not a valid message type.
         if (index >= abstractSyntax.typeAssignment.length)
         {
            throw new InvalidValueException("the type in the open type is not a valid message type", context.valuePath);
         }
         TypeAssignment openTypeAss = abstractSyntax.typeAssignment[index];
         // inValue is switched to the carried value for the visit and back to the open type value
         // afterwards. The type assignment itself, not only its type, goes on the value path so
         // errors report it.
         inValue = value;
         // sub-encoding
         // Push
         context.valuePath.push(openTypeAss);
         // work with openType during visit (keep TypeAss for reporting!!!)
         Type type = (Type) openTypeAss.getType(context);
         // visit the value with the type
         type.accept(this);
         // Pop
         context.valuePath.pop();
         // back to the value sequence
         inValue = localValue;
      }

      // close and attach the open type
      currentPerItem = currentPerItem.closeOpenType(saveItem);
   }

   /*************************** TIME date *********************************/

   protected void perEncodeYear(IISO8601DateValue date) throws Exception
   {
      long year = date.asnGetYear(context);

      // Years start with a 2-bit selector: 1 for 2021..2276 in one octet, 2 for 1749..2004 in one
      // octet, and 3 for any other year as an unconstrained number. Years 2005..2020 use 6 bits
      // whose top two are 0, so selector 0 and a 4-bit offset share one field; 2010 gives 000101.
      if (year > 2020)
      {
         if (year <= 2276)
         {
            // encode year from 2021..2276 on 1 octet
            // first : dateLength
            currentPerItem.encodeUnalignedOneOctetBitField(1, 2);
            // 2030 gives selector 01 and then the octet 9.
            currentPerItem.encodeAlignedOneOctetNumber((int) year - 2021);
         }
         else
         {
            // encode as an unconstrained whole number
            currentPerItem.encodeUnalignedOneOctetBitField(3, 2);
            currentPerItem.encodeAlignedUnconstraintWholeNumber(year);
         }
      }
      else if (year >= 2005)
      {
         // encode year from 2005..2020
         int n = (int) ((year - 2005) & 15);
         // encode in 6 bits
         currentPerItem.encodeUnalignedOneOctetBitField(n, 6);
      }
      else if (year >= 1749)
      {
         // encode year from 1749..2004 on 1 octet
         // first : dateLength
         currentPerItem.encodeUnalignedOneOctetBitField(2, 2);
         // 1900 gives selector 10 and then the octet 151.
         currentPerItem.encodeAlignedOneOctetNumber((int) year - 1749);
      }
      else
      {
         // encode as an unconstrained whole number
         currentPerItem.encodeUnalignedOneOctetBitField(3, 2);
         // Years before 1749, such as 1500, and years after 2276 take selector 11 followed by the
         // full year.
         currentPerItem.encodeAlignedUnconstraintWholeNumber(year);
      }
   }

   protected void perEncodeAnyYear(IISO8601DateValue date) throws Exception
   {
      // A year with no range limit is written as an unconstrained whole number with no selector.
      long year = date.asnGetYear(context);

      currentPerItem.encodeAlignedUnconstraintWholeNumber(year);
   }

   protected void perEncodeMonthDay(IISO8601DateValue date) throws Exception
   {
      byte[] number = new byte[2];
      int day0 = date.asnGetDay(context) - 1;

      // Month and day of month share a 9-bit field: month - 1 in 4 bits, then day - 1 in 5 bits,
      // split over two bytes. For 31 December, 11 and 30 give 0xBF and 0x00, which read as 1011
      // 11110.
      number[0] = (byte) (((date.asnGetMonth(context) - 1) & 15) << 4 | (day0 & 31) >> 1);
      number[1] = (byte) ((day0 & 1) << 7);
      currentPerItem.encodeUnalignedLargeBitField(number, 0, 9);
   }

   protected void perEncodeWeekDay(IISO8601DateValue date) throws Exception
   {
      byte[] number = new byte[2];
      int day0 = date.asnGetDay(context) - 1;

      // Week - 1 takes 6 bits and day of week - 1 takes 3, again 9 bits in all. Week 53, day 7
      // give 110100 and 110, stored as 0xD3 and then 0x00.
      number[0] = (byte) (((date.asnGetWeek(context) - 1) & 63) << 2 | (day0 & 7) >> 1);
      number[1] = (byte) ((day0 & 1) << 7);
      currentPerItem.encodeUnalignedLargeBitField(number, 0, 9);
   }

   protected void perEncodeHourMinute(IISO8601TimeOfDayValue time) throws Exception
   {
      byte[] number = new byte[2];
      int min = time.asnGetMinute(context);

      // Hour in 5 bits and minute in 6 bits make an 11-bit field. 23:59 gives 10111 and 111011,
      // stored as 0xBF and 0x60.
      number[0] = (byte) ((time.asnGetHour(context) & 31) << 3 | (min & 63) >> 3);
      number[1] = (byte) ((min & 7) << 5);
      currentPerItem.encodeUnalignedLargeBitField(number, 0, 11);
   }

   protected void perEncodeTimeInDay(IISO8601TimeOfDayValue time) throws Exception
   {
      byte[] number = new byte[3];
      int min = time.asnGetMinute(context);
      int sec = time.asnGetSecond(context);

      // Hour 5, minute 6 and second 6 bits make 17 bits over three bytes, and the last byte holds
      // only the lowest bit of the second. 12:30:45 gives 01100 011110 101101.
      number[0] = (byte) ((time.asnGetHour(context) & 31) << 3 | (min & 63) >> 3);
      number[1] = (byte) ((min & 7) << 5 | (sec & 63) >> 1);
      number[2] = (byte) ((sec & 1) << 7);
      currentPerItem.encodeUnalignedLargeBitField(number, 0, 17);
   }

   protected void perEncodeTimeDifference(IISO8601TimeOfDayValue time) throws Exception
   {
      byte[] number = new byte[2];
      // The difference is packed from the top bit down: a minutes-present flag, a sign bit set
      // when negative, 4 bits of hours, then, only when minutes are non-zero, 6 bits of minutes
      // minus 1. So -05:30 gives 1 1 0101 011101 in 12 bits, stored as 0xD5 and 0xD0, while +02:00
      // gives 0 0 0010 in 6 bits.
      int hourdiff = time.asnGetDiffHour(context);
      int mindiff = time.asnGetDiffMinute(context);

      // hour difference : 1 sign bit + 4 bits
      if (time.asnIsDiffNegative(context))
         number[0] = (byte) (0x40 | ((hourdiff & 0x0F) << 2));
      else
         number[0] = (byte) ((hourdiff & 0x0F) << 2);

      if (mindiff > 0)
      {
         mindiff--;
         // minute presence bit and minute value
         number[0] |= 0x80;
         number[0] |= (mindiff & 0x3F) >> 4;
         number[1] = (byte) ((mindiff & 0x0F) << 4);

         currentPerItem.encodeUnalignedLargeBitField(number, 0, 12);
      }
      else
         currentPerItem.encodeUnalignedLargeBitField(number, 0, 6);
   }

   protected void perEncodeTimeFraction(IISO8601TimeOfDayValue time) throws Exception
   {
      // Fractions below 1000 write extension bit 0 and two octets; larger ones write bit 1 and an
      // unconstrained number. So 250 becomes 0 and then 0x00FA, and 12345 becomes 1 and then the
      // unconstrained value.
      long fraction = time.asnGetTimeOfDayFraction(context);

      // set extension bit
      boolean isExtended = (fraction >= 1000);

      if (isExtended)
      {
         currentPerItem.encodeUnalignedOneOctetBitField(1, 1);
         currentPerItem.encodeAlignedUnconstraintWholeNumber(fraction);
      }
      else
      {
         currentPerItem.encodeUnalignedOneOctetBitField(0, 1);
         currentPerItem.encodeAlignedTwoOctetsNumber((int) fraction);
      }
   }

   protected void perEncodeRecurrence(Settings settings, long recurrence) throws Exception
   {
      // One recurrence bit is written: 0 when the settings fix the recurrence to 1 or the value is
      // Long.MAX_VALUE, with no count after it. Otherwise it is bit 1 and the count as an
      // unconstrained number, so a count of 5 writes 1 and then 5.
      if (settings.recurrence == 1 || recurrence == Long.MAX_VALUE)
      {
         // set 0
         currentPerItem.encodeUnalignedOneOctetBitField(0, 1);
      }
      else
      {
         // set 1
         currentPerItem.encodeUnalignedOneOctetBitField(1, 1);
         currentPerItem.encodeAlignedUnconstraintWholeNumber(recurrence);
      }
   }

   protected void perEncodeDurationField(long val, int nb, long max) throws Exception
   {
      // At every call site max is 2^(nb-1) - 1, so a value that fits leaves the top bit of its
      // nb-bit field at 0, and larger values start with a 1 bit followed by an unconstrained
      // number. With nb 6 and max 31, 20 days writes 010100 and 40 days writes 1 and then 40.
      if (val <= max)
      {
         currentPerItem.encodeUnalignedOneOctetBitField((int) val, nb);
      }
      else
      {
         currentPerItem.encodeUnalignedOneOctetBitField(1, 1);
         currentPerItem.encodeAlignedUnconstraintWholeNumber(val);
      }
   }

   protected void perEncodeDate(byte coding, IISO8601DateValue date) throws Exception
   {
      // The coding picks the date fields. 1 is the century in 7 bits and 2 an unconstrained
      // century. After that come pairs where the odd member uses perEncodeYear and the even member
      // an unconstrained year: 3/4 year only, 5/6 plus month - 1 in 4 bits, 7/8 plus month and
      // day, 9/10 plus day of year - 1 in two octets, 11/12 plus week - 1 in 6 bits, 13/14 plus
      // week and day of week.
      switch (coding)
      {
         case 1:
            currentPerItem.encodeUnalignedOneOctetBitField((int) date.asnGetCentury(context), 7);
            break;

         case 2:
            currentPerItem.encodeAlignedUnconstraintWholeNumber(date.asnGetCentury(context));
            break;

         case 3:
            perEncodeYear(date);
            break;

         case 4:
            perEncodeAnyYear(date);
            break;

         case 5:
            perEncodeYear(date);
            currentPerItem.encodeUnalignedOneOctetBitField(date.asnGetMonth(context) - 1, 4);
            break;

         case 6:
            perEncodeAnyYear(date);
            currentPerItem.encodeUnalignedOneOctetBitField(date.asnGetMonth(context) - 1, 4);
            break;

         case 7:
            perEncodeYear(date);
            perEncodeMonthDay(date);
            break;

         case 8:
            perEncodeAnyYear(date);
            perEncodeMonthDay(date);
            break;

         case 9:
            perEncodeYear(date);
            currentPerItem.encodeAlignedTwoOctetsNumber(date.asnGetDay(context) - 1);
            break;

         case 10:
            perEncodeAnyYear(date);
            currentPerItem.encodeAlignedTwoOctetsNumber(date.asnGetDay(context) - 1);
            break;

         case 11:
            perEncodeYear(date);
            currentPerItem.encodeUnalignedOneOctetBitField(date.asnGetWeek(context) - 1, 6);
            break;

         case 12:
            perEncodeAnyYear(date);
            currentPerItem.encodeUnalignedOneOctetBitField(date.asnGetWeek(context) - 1, 6);
            break;

         case 13:
            perEncodeYear(date);
            perEncodeWeekDay(date);
            break;

         case 14:
            perEncodeAnyYear(date);
            perEncodeWeekDay(date);
            break;

         default:
            throw new InvalidValueException("invalid TIME value", context.valuePath);
      }
   }

   protected void perEncodeDateType(byte coding, Settings settings, IISO8601DateValue date) throws Exception
   {
      // Coding 54 is resolved from the settings and the value. The chosen coding minus 1 is
      // written in 4 bits before the fields, so coding 7 writes 0110.
      if (coding == 54)
         coding = ISO8601TimeToolkit.getDateCoding(settings, date);

      currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 4);
      perEncodeDate(coding, date);
   }

   protected void perEncodeDateMixedEnc(Settings settings, IISO8601DateValue date) throws Exception
   {
      // In the mixed form the coding is derived from the value and written minus 1 in 6 bits, so
      // coding 7 writes 000110.
      byte coding = ISO8601TimeToolkit.getDateCoding(settings, date);
      currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 6);

      perEncodeDate(coding, date);
   }

   public void visit(Date runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(runtimeNode.getNature()))
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);

      // A node whose first coding is 54 writes its own selector through the mixed form; any other
      // coding is fixed by the type, and only the fields are written. A null settings result means
      // the value fits none of the allowed settings.
      byte coding = runtimeNode.settingsConstraint.coding[0];
      IISO8601DateValue date = (IISO8601DateValue) inValue;

      Settings setting = ISO8601TimeToolkit.getSettingsDate(runtimeNode.settingsConstraint, date, false);
      if (setting == null)
         throw new InvalidValueException("invalid TIME value", context.valuePath);

      if (coding == 54)
         perEncodeDateMixedEnc(setting, date);
      else
         perEncodeDate(coding, date);
   }

   protected void perEncodeTimeOfDay(byte coding, IISO8601TimeOfDayValue time) throws Exception
   {
      // Codings 15 to 32 select the time fields, in pairs that write the same bits: hour alone,
      // hour and minute, or hour, minute and second. Every third coding adds the time difference
      // last, and codings from 24 on put a fraction between the clock fields and the difference.
      switch (coding)
      {
         case 15:
         case 16:
            currentPerItem.encodeUnalignedOneOctetBitField(time.asnGetHour(context), 5);
            break;

         case 17:
            currentPerItem.encodeUnalignedOneOctetBitField(time.asnGetHour(context), 5);
            perEncodeTimeDifference(time);
            break;

         case 18:
         case 19:
            perEncodeHourMinute(time);
            break;

         case 20:
            perEncodeHourMinute(time);
            perEncodeTimeDifference(time);
            break;

         case 21:
         case 22:
            perEncodeTimeInDay(time);
            break;

         case 23:
            perEncodeTimeInDay(time);
            perEncodeTimeDifference(time);
            break;

         case 24:
         case 25:
            currentPerItem.encodeUnalignedOneOctetBitField(time.asnGetHour(context), 5);
            perEncodeTimeFraction(time);
            break;

         case 26:
            currentPerItem.encodeUnalignedOneOctetBitField(time.asnGetHour(context), 5);
            perEncodeTimeFraction(time);
            perEncodeTimeDifference(time);
            break;

         case 27:
         case 28:
            perEncodeHourMinute(time);
            perEncodeTimeFraction(time);
            break;

         case 29:
            perEncodeHourMinute(time);
            perEncodeTimeFraction(time);
            perEncodeTimeDifference(time);
            break;

         case 30:
         case 31:
            perEncodeTimeInDay(time);
            perEncodeTimeFraction(time);
            break;

         case 32:
            perEncodeTimeInDay(time);
            perEncodeTimeFraction(time);
            perEncodeTimeDifference(time);
            break;

         default:
            throw new InvalidValueException("invalid TIME value", context.valuePath);
      }
   }

   protected void perEncodeTimeOfDayMixedEnc(Settings settings, IISO8601TimeOfDayValue time) throws Exception
   {
      int fractionDigits = 0;
      // The coding minus 1 takes 6 bits. Codings from 24 on are followed by the fraction digit
      // count minus 1 as a semi-constrained number, taken from the settings when they fix it and
      // from the value otherwise. Three digits write 2, and zero digits are rejected.
      byte coding = ISO8601TimeToolkit.getTimeOfDayCoding(settings, time);

      currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 6);
      // codings from 24 carry a fraction
      if (coding >= 24)
      {
         if (settings.fractionValue > 0)
            fractionDigits = settings.fractionValue;
         else
            fractionDigits = time.asnGetTimeOfDayFractionDigits(context);

         // encode fraction digits only
         if (fractionDigits > 0)
            currentPerItem.encodeAlignedSemiConstraintWholeNumber(fractionDigits - 1);
         else
            throw new InvalidValueException("invalid TIME value", context.valuePath);
      }
      perEncodeTimeOfDay(coding, time);
   }

   protected void perEncodeTimeType(byte coding, Settings settings, IISO8601TimeOfDayValue time) throws Exception
   {
      // Here a presence bit comes before the digit count: 1 followed by digits - 1, or 0 alone.
      // The coding is then written relative to 15 in 5 bits, so coding 21 writes 00110; codings
      // below 24 give the 0 bit.
      int fractionDigits = 0;

      if (coding == 54)
         coding = ISO8601TimeToolkit.getTimeOfDayCoding(settings, time);

      // codings from 24 carry a fraction
      if (coding >= 24)
      {
         if (settings.fractionValue > 0)
            fractionDigits = settings.fractionValue;
         else
            fractionDigits = time.asnGetTimeOfDayFractionDigits(context);
      }

      if (fractionDigits > 0)
      {
         currentPerItem.encodeUnalignedOneOctetBitField(1, 1);
         currentPerItem.encodeAlignedSemiConstraintWholeNumber(fractionDigits - 1);
      }
      else
      {
         currentPerItem.encodeUnalignedOneOctetBitField(0, 1);
      }
      currentPerItem.encodeUnalignedOneOctetBitField(coding - 15, 5);

      perEncodeTimeOfDay(coding, time);
   }

   public void visit(TimeOfDay runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      // As for DATE, coding 54 means a mixed form with its own selector, and any other coding
      // writes only the time fields.
      byte coding = runtimeNode.settingsConstraint.coding[0];
      IISO8601TimeOfDayValue time = (IISO8601TimeOfDayValue) inValue;

      Settings setting = ISO8601TimeToolkit.getSettingsTimeOfDay(runtimeNode.settingsConstraint, time, false);
      if (setting == null)
         throw new InvalidValueException("invalid TIME value", context.valuePath);

      if (coding == 54)
         perEncodeTimeOfDayMixedEnc(setting, time);
      else
         perEncodeTimeOfDay(coding, time);
   }

   protected void perEncodeDateTime(byte[] codings, IISO8601DateTimeValue dateTime) throws Exception
   {
      // The fixed form writes the date fields under codings[1], then the time fields under
      // codings[2], with no selectors.
      perEncodeDate(codings[1], dateTime.asnGetDate(context));
      perEncodeTimeOfDay(codings[2], dateTime.asnGetTime(context));
   }

   protected void perEncodeDateTimeMixedEnc(byte[] codings, Settings settings, IISO8601DateTimeValue dateTime, boolean alternativeAlreadyCoded)
         throws Exception
   {
      // The 6-bit selector value 32 is written only when the caller has not already written one.
      // The start-end, start-duration and duration-end paths pass true because their own selector
      // comes before the points.
      if (!alternativeAlreadyCoded)
         currentPerItem.encodeUnalignedOneOctetBitField(32, 6);

      // Each half then carries its own 4-bit date coding, or fraction flag and 5-bit time coding,
      // through the Type helpers.
      perEncodeDateType(codings[1], settings, dateTime.asnGetDate(context));
      perEncodeTimeType(codings[2], settings, dateTime.asnGetTime(context));
   }

   public void visit(DateTime runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IISO8601DateTimeValue dateTime = (IISO8601DateTimeValue) inValue;

      // Unlike DATE and TIME-OF-DAY, the mixed choice is read from isMixed, and the settings are
      // needed only on that path.
      if (runtimeNode.settingsConstraint.isMixed)
      {
         Settings setting = ISO8601TimeToolkit.getSettingsDateTime(runtimeNode.settingsConstraint, dateTime, false);
         if (setting == null)
            throw new InvalidValueException("invalid TIME value", context.valuePath);
         perEncodeDateTimeMixedEnc(runtimeNode.settingsConstraint.coding, setting, dateTime, false);
      }
      else
         perEncodeDateTime(runtimeNode.settingsConstraint.coding, dateTime);
   }

   protected void perEncodeStartEnd(byte[] codings, Settings settings, IISO8601StartEndValue startEnd) throws Exception
   {
      byte coding = codings[0];

      // recurring variants are offset by 10
      if (coding >= 44)
      {
         // Codings 44 and above are the recurring start-end forms: the recurrence is written first
         // and 10 is subtracted, so 46 becomes 36, a pair of date-times.
         perEncodeRecurrence(settings, startEnd.asnGetRecurrence(context));
         coding -= 10;
      }

      // 34 writes the start and end dates, 35 both times of day, and 36 both date-times, all with
      // the fixed codings[1] and codings[2].
      switch (coding)
      {
         case 34:
            perEncodeDate(codings[1], startEnd.asnGetStart(context).asnGetDate(context));
            perEncodeDate(codings[1], startEnd.asnGetEnd(context).asnGetDate(context));
            break;

         case 35:
            perEncodeTimeOfDay(codings[2], startEnd.asnGetStart(context).asnGetTime(context));
            perEncodeTimeOfDay(codings[2], startEnd.asnGetEnd(context).asnGetTime(context));
            break;

         case 36:
            perEncodeDateTime(codings, startEnd.asnGetStart(context));
            perEncodeDateTime(codings, startEnd.asnGetEnd(context));
            break;

         default:
            throw new InvalidValueException("invalid TIME value", context.valuePath);
      }
   }

   protected void perEncodeStartEndMixedEnc(byte[] codings, Settings settings, IISO8601StartEndValue startEnd, byte basic) throws Exception
   {
      byte coding = codings[0];
      if (coding == 54)
      {
         // With coding 54 the form is chosen from the start point. Date fields count only if the
         // settings allow them (sePoint not 2) and the date has a non-zero type; time fields
         // likewise need sePoint not 1. Both give 36, date only 34, time only 35, and neither is
         // rejected.
         boolean isDate = settings.sePoint != 2 && startEnd.asnGetStart(context).asnGetDate(context) != null
               && startEnd.asnGetStart(context).asnGetDate(context).asnGetDateType(context) != 0;
         boolean isTime = settings.sePoint != 1 && startEnd.asnGetStart(context).asnGetTime(context) != null
               && startEnd.asnGetStart(context).asnGetTime(context).asnGetTimeOfDayType(context) != 0;

         if (isDate)
         {
            if (isTime)
               coding = (byte) 36;
            else
               coding = (byte) 34;
         }
         else if (isTime)
            coding = (byte) 35;
         else
            throw new InvalidValueException("invalid TIME value", context.valuePath);

         // basic 0 means the caller left recurrence open, so the value decides. basic 5 then
         // shifts the coding by 10, so a recurring pair of date-times becomes 46 and is written as
         // 45 in 6 bits.
         if (basic == 0)
            basic = (startEnd.asnHasRecurrence(context)) ? (byte) 5 : (byte) 4;

         if (basic == 5)
            coding += (byte) 10;
      }
      currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 6);

      // recurring variants are offset by 10
      if (coding >= 44)
      {
         // After the selector come the recurrence, when the coding is a recurring one, and the two
         // points, each point with its own date or time coding through the Type helpers.
         perEncodeRecurrence(settings, startEnd.asnGetRecurrence(context));
         coding -= 10;
      }

      switch (coding)
      {
         case 34:
            perEncodeDateType(codings[1], settings, startEnd.asnGetStart(context).asnGetDate(context));
            perEncodeDateType(codings[1], settings, startEnd.asnGetEnd(context).asnGetDate(context));
            break;

         case 35:
            perEncodeTimeType(codings[2], settings, startEnd.asnGetStart(context).asnGetTime(context));
            perEncodeTimeType(codings[2], settings, startEnd.asnGetEnd(context).asnGetTime(context));
            break;

         case 36:
            perEncodeDateTimeMixedEnc(codings, settings, startEnd.asnGetStart(context), true);
            perEncodeDateTimeMixedEnc(codings, settings, startEnd.asnGetEnd(context), true);
            break;

         default:
            throw new InvalidValueException("invalid TIME value", context.valuePath);
      }
   }

   public void visit(StartEnd runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IISO8601StartEndValue startEnd = (IISO8601StartEndValue) inValue;

      Settings setting = ISO8601TimeToolkit.getSettingsStartEnd(runtimeNode.settingsConstraint, startEnd, false);
      if (setting == null)
         throw new InvalidValueException("invalid TIME value", context.valuePath);

      // isMixed selects the selector-carrying form, which also receives the settings' basic value
      // to decide on recurrence.
      if (runtimeNode.settingsConstraint.isMixed)
         perEncodeStartEndMixedEnc(runtimeNode.settingsConstraint.coding, setting, startEnd, setting.basic);
      else
         perEncodeStartEnd(runtimeNode.settingsConstraint.coding, setting, startEnd);
   }

   protected void perEncodeDuration(Settings settings, IISO8601DurationValue duration, byte basic) throws Exception
   {
      byte optional = 0;
      boolean last = true;

      // Recurrence is written when the caller asks for it with basic 5, or with basic 0 when the
      // value has one. basic 4, used for the duration inside start-duration and duration-end
      // forms, writes none.
      if ((basic == 0 && duration.asnHasRecurrence(context)) || basic == 5)
         perEncodeRecurrence(settings, duration.asnGetRecurrence(context));

      // compute the presence bits, falling through from the accuracy upwards
      switch (duration.asnGetAccuracy(context))
      {
         case 0:
            // Accuracy 0 sets the seconds bit unconditionally and clears last, so minutes and
            // larger units appear only when non-zero.
            optional |= 0x02;
            last = false;
         case 1:
            if (duration.asnGetMinutes(context) != 0 || last)
            {
               optional |= 0x04;
               last = false;
            }
         case 2:
            // Example: accuracy 2 with hours 0, days 3, months 0 and years 1 sets 0x08 because
            // last is still true, sets 0x10 for the days, skips the months and sets 0x80, giving
            // 0x98.
            if (duration.asnGetHours(context) != 0 || last)
            {
               optional |= 0x08;
               last = false;
            }
         case 3:
            if (duration.asnGetDays(context) != 0 || last)
            {
               optional |= 0x10;
               last = false;
            }
         case 4:
            if (duration.asnGetMonths(context) != 0 || last)
            {
               optional |= 0x40;
               last = false;
            }
         case 5:
            if (duration.asnGetYears(context) != 0 || last)
            {
               optional |= 0x80;
               last = false;
            }
            break;

         case 6:
            // Accuracy 6 is a weeks-only duration: only the weeks bit is set, and no other unit is
            // looked at.
            optional |= 0x20;
            last = false;
            break;

         default:
            throw new InvalidValueException("invalid TIME value", context.valuePath);
      }

      // The presence bits are 0x80 years, 0x40 months, 0x20 weeks, 0x10 days, 0x08 hours, 0x04
      // minutes, 0x02 seconds and 0x01 fraction. The fraction bit depends only on the digit count,
      // and the map is then written as one 8-bit field.
      if (duration.asnGetFractionDigits(context) > 0)
         optional |= 0x01;

      currentPerItem.encodeUnalignedOneOctetBitField(optional, 8);

      // Each present unit is written in map order, with a width that leaves room for the overflow
      // flag: 6 bits up to 31 for years, days and hours, 5 bits up to 15 for months, and 7 bits up
      // to 63 for weeks, minutes and seconds.
      if ((optional & 0x80) != 0)
         perEncodeDurationField(duration.asnGetYears(context), 6, 31);
      if ((optional & 0x40) != 0)
         perEncodeDurationField(duration.asnGetMonths(context), 5, 15);
      if ((optional & 0x20) != 0)
         perEncodeDurationField(duration.asnGetWeeks(context), 7, 63);
      if ((optional & 0x10) != 0)
         perEncodeDurationField(duration.asnGetDays(context), 6, 31);
      if ((optional & 0x08) != 0)
         perEncodeDurationField(duration.asnGetHours(context), 6, 31);
      if ((optional & 0x04) != 0)
         perEncodeDurationField(duration.asnGetMinutes(context), 7, 63);
      if ((optional & 0x02) != 0)
         perEncodeDurationField(duration.asnGetSeconds(context), 7, 63);
      if ((optional & 0x01) != 0)
      {
         long fraction = duration.asnGetFraction(context);
         int fractionDigits = duration.asnGetFractionDigits(context);
         int extensionBit = (fraction >= 1000) ? 1 : 0;

         // Digit counts 1 to 3 are written minus 1 in 3 bits whose top bit is 0; 4 or more write
         // bit 1 and digits - 1 unconstrained. The fraction follows as an extension bit plus
         // fraction - 1, in two octets below 1000 or unconstrained otherwise. Fraction 5 with one
         // digit writes 000, 0 and 0x0004.
         if (fractionDigits < 4)
            currentPerItem.encodeUnalignedOneOctetBitField(fractionDigits - 1, 3);
         else
         {
            currentPerItem.encodeUnalignedOneOctetBitField(1, 1);
            currentPerItem.encodeAlignedUnconstraintWholeNumber(fractionDigits - 1);
         }

         currentPerItem.encodeUnalignedOneOctetBitField(extensionBit, 1);
         if (extensionBit == 0)
         {
            currentPerItem.encodeAlignedTwoOctetsNumber((int) fraction - 1);
         }
         else
         {
            currentPerItem.encodeAlignedUnconstraintWholeNumber(fraction - 1);
         }
      }

   }

   public void visit(Duration runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IISO8601DurationValue duration = (IISO8601DurationValue) inValue;

      // getSettingsDuration only validates the value here. The encoding uses the first settings
      // entry of the constraint and its basic value to decide on recurrence.
      Settings setting = ISO8601TimeToolkit.getSettingsDuration(runtimeNode.settingsConstraint, duration, false);

      if (setting == null)
         throw new InvalidValueException("invalid TIME value", context.valuePath);

      Settings settings = runtimeNode.settingsConstraint.settings[0];
      perEncodeDuration(settings, duration, settings.basic);
   }

   protected void perEncodeStartDuration(byte[] codings, Settings settings, IISO8601StartDurationValue startDuration) throws Exception
   {
      IISO8601DurationValue duration = startDuration.asnGetDuration(context);
      byte coding = codings[0];

      // recurring variants are offset by 10
      if (coding >= 48)
      {
         // Codings 48 and above are recurring forms. The duration's recurrence is written first
         // and 10 is subtracted; then 38, 39 or 40 writes the start point as a date, a time or a
         // date-time.
         perEncodeRecurrence(settings, duration.asnGetRecurrence(context));
         coding -= 10;
      }

      switch (coding)
      {
         case 38:
            perEncodeDate(codings[1], startDuration.asnGetStartPoint(context).asnGetDate(context));
            break;

         case 39:
            perEncodeTimeOfDay(codings[2], startDuration.asnGetStartPoint(context).asnGetTime(context));
            break;

         case 40:
            perEncodeDateTime(codings, startDuration.asnGetStartPoint(context));
            break;

         default:
            throw new InvalidValueException("invalid TIME value", context.valuePath);
      }

      // The duration follows the start point with basic 4, so its recurrence is not written a
      // second time.
      perEncodeDuration(settings, duration, (byte) 4);
   }

   protected void perEncodeStartDurationMixedEnc(byte[] codings, Settings settings, IISO8601StartDurationValue startDuration, byte basic)
         throws Exception
   {
      IISO8601DurationValue duration = startDuration.asnGetDuration(context);
      byte coding = codings[0];

      if (coding == 54)
      {
         // Coding 54 picks 40, 38 or 39 from the start point in the same way as for start-end, and
         // basic 5 adds 10 to it.
         boolean isDate = settings.sePoint != 2 && startDuration.asnGetStartPoint(context).asnGetDate(context) != null
               && startDuration.asnGetStartPoint(context).asnGetDate(context).asnGetDateType(context) != 0;
         boolean isTime = settings.sePoint != 1 && startDuration.asnGetStartPoint(context).asnGetTime(context) != null
               && startDuration.asnGetStartPoint(context).asnGetTime(context).asnGetTimeOfDayType(context) != 0;

         if (isDate)
         {
            if (isTime)
               coding = (byte) 40;
            else
               coding = (byte) 38;
         }
         else if (isTime)
            coding = (byte) 39;
         else
            throw new InvalidValueException("invalid TIME value", context.valuePath);

         if (basic == 0)
            basic = (duration.asnHasRecurrence(context)) ? (byte) 5 : (byte) 4;

         if (basic == 5)
            coding += (byte) 10;
      }
      currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 6);

      // With basic 5 the recurrence is written after the selector and before the start point, and
      // the coding drops back to its non-recurring number.
      if (basic == 5)
      {
         perEncodeRecurrence(settings, duration.asnGetRecurrence(context));
         coding -= 10;
      }

      switch (coding)
      {
         case 38:
            perEncodeDateType(codings[1], settings, startDuration.asnGetStartPoint(context).asnGetDate(context));
            break;

         case 39:
            perEncodeTimeType(codings[2], settings, startDuration.asnGetStartPoint(context).asnGetTime(context));
            break;

         case 40:
            perEncodeDateTimeMixedEnc(codings, settings, startDuration.asnGetStartPoint(context), true);
            break;

         default:
            throw new InvalidValueException("invalid TIME value", context.valuePath);
      }

      perEncodeDuration(settings, duration, (byte) 4);
   }

   public void visit(StartDuration runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(runtimeNode.getNature()))
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);

      IISO8601StartDurationValue startDuration = (IISO8601StartDurationValue) inValue;

      Settings setting = ISO8601TimeToolkit.getSettingsStartDuration(runtimeNode.settingsConstraint, startDuration, false);
      if (setting == null)
         throw new InvalidValueException("invalid TIME value", context.valuePath);

      // As for start-end, isMixed chooses the selector-carrying form and passes along the
      // settings' basic value.
      if (runtimeNode.settingsConstraint.isMixed)
         perEncodeStartDurationMixedEnc(runtimeNode.settingsConstraint.coding, setting, startDuration, setting.basic);
      else
         perEncodeStartDuration(runtimeNode.settingsConstraint.coding, setting, startDuration);
   }

   protected void perEncodeDurationEnd(byte[] codings, Settings settings, IISO8601DurationEndValue durationEnd) throws Exception
   {
      IISO8601DurationValue duration = durationEnd.asnGetDuration(context);
      byte coding = codings[0];

      // recurring variants are offset by 10
      if (coding >= 51)
      {
         // Codings 51 and above are recurring forms. After the recurrence, the duration comes
         // before the end point, the reverse of the start-duration order.
         perEncodeRecurrence(settings, duration.asnGetRecurrence(context));
         coding -= 10;
      }

      perEncodeDuration(settings, duration, (byte) 4);

      // 41, 42 and 43 write the end point as a date, a time or a date-time.
      switch (coding)
      {
         case 41:
            perEncodeDate(codings[1], durationEnd.asnGetEndPoint(context).asnGetDate(context));
            break;

         case 42:
            perEncodeTimeOfDay(codings[2], durationEnd.asnGetEndPoint(context).asnGetTime(context));
            break;

         case 43:
            perEncodeDateTime(codings, durationEnd.asnGetEndPoint(context));
            break;

         default:
            throw new InvalidValueException("invalid TIME value", context.valuePath);
      }
   }

   protected void perEncodeDurationEndMixedEnc(byte[] codings, Settings settings, IISO8601DurationEndValue durationEnd, byte basic) throws Exception
   {
      IISO8601DurationValue duration = durationEnd.asnGetDuration(context);
      byte coding = codings[0];

      if (coding == 54)
      {
         // Coding 54 picks 43, 41 or 42 from the end point's date and time parts, gated by sePoint
         // like the other mixed forms.
         boolean isDate = settings.sePoint != 2 && durationEnd.asnGetEndPoint(context).asnGetDate(context) != null
               && durationEnd.asnGetEndPoint(context).asnGetDate(context).asnGetDateType(context) != 0;
         boolean isTime = settings.sePoint != 1 && durationEnd.asnGetEndPoint(context).asnGetTime(context) != null
               && durationEnd.asnGetEndPoint(context).asnGetTime(context).asnGetTimeOfDayType(context) != 0;

         if (isDate)
         {
            if (isTime)
               coding = (byte) 43;
            else
               coding = (byte) 41;
         }
         else if (isTime)
            coding = (byte) 42;
         else
            throw new InvalidValueException("invalid TIME value", context.valuePath);

         if (basic == 0)
            basic = (duration.asnHasRecurrence(context)) ? (byte) 5 : (byte) 4;

         if (basic == 5)
            coding += (byte) 10;
      }
      currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 6);

      if (basic == 5)
      {
         perEncodeRecurrence(settings, duration.asnGetRecurrence(context));
         coding -= 10;
      }

      // The duration is written with basic 4, since any recurrence has already been written just
      // after the selector.
      perEncodeDuration(settings, duration, (byte) 4);

      switch (coding)
      {
         case 41:
            perEncodeDateType(codings[1], settings, durationEnd.asnGetEndPoint(context).asnGetDate(context));
            break;

         case 42:
            perEncodeTimeType(codings[2], settings, durationEnd.asnGetEndPoint(context).asnGetTime(context));
            break;

         case 43:
            perEncodeDateTimeMixedEnc(codings, settings, durationEnd.asnGetEndPoint(context), true);
            break;

         default:
            throw new InvalidValueException("invalid TIME value", context.valuePath);
      }
   }

   public void visit(DurationEnd runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IISO8601DurationEndValue durationEnd = (IISO8601DurationEndValue) inValue;

      Settings setting = ISO8601TimeToolkit.getSettingsDurationEnd(runtimeNode.settingsConstraint, durationEnd, false);
      if (setting == null)
         throw new InvalidValueException("invalid TIME value", context.valuePath);

      // isMixed again chooses between the selector form, which takes the settings' basic value,
      // and the fixed form.
      if (runtimeNode.settingsConstraint.isMixed)
         perEncodeDurationEndMixedEnc(runtimeNode.settingsConstraint.coding, setting, durationEnd, setting.basic);
      else
         perEncodeDurationEnd(runtimeNode.settingsConstraint.coding, setting, durationEnd);
   }

   protected void perEncodeInterval(byte[] codings, Settings settings, IISO8601TimeValue interval, byte basic) throws Exception
   {

      // The value's time type selects the form: 4 start-end, 5 a lone duration, 6 start-duration,
      // 7 duration-end. Each path writes its own 6-bit selector, and basic says whether recurrence
      // is off (4), on (5) or read from the value (0).
      switch (interval.asnGetTimeType(context))
      {
         case 4:
            perEncodeStartEndMixedEnc(codings, settings, (IISO8601StartEndValue) interval.asnGetTimeValue(context), basic);
            break;

         case 5:
            IISO8601DurationValue duration = (IISO8601DurationValue) interval.asnGetTimeValue(context);
            // A lone duration uses selector 37, or 47 when recurring, written minus 1 in 6 bits,
            // so a recurring duration writes 46. The duration then writes its recurrence itself
            // because basic is 5.
            byte coding = 37;

            if (basic == 0)
               basic = (duration.asnHasRecurrence(context)) ? (byte) 5 : (byte) 4;
            if (basic == 5)
               coding = 47;

            currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 6);

            perEncodeDuration(settings, duration, basic);
            break;

         case 6:
            perEncodeStartDurationMixedEnc(codings, settings, (IISO8601StartDurationValue) interval.asnGetTimeValue(context), basic);
            break;

         case 7:
            perEncodeDurationEndMixedEnc(codings, settings, (IISO8601DurationEndValue) interval.asnGetTimeValue(context), basic);
            break;

         default:
            throw new InvalidValueException("invalid Interval value", context.valuePath);
      }
   }

   public void visit(Interval runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IISO8601IntervalValue interval = (IISO8601IntervalValue) inValue;

      Settings setting = ISO8601TimeToolkit.getSettingsInterval(runtimeNode.settingsConstraint, interval, false);
      if (setting == null)
         throw new InvalidValueException("invalid TIME value", context.valuePath);

      // Plain intervals pass basic 4, so no recurrence is encoded and selectors keep their
      // non-recurring numbers.
      perEncodeInterval(runtimeNode.settingsConstraint.coding, setting, interval, (byte) 4);
   }

   public void visit(RecInterval runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IISO8601IntervalValue interval = (IISO8601IntervalValue) inValue;

      Settings setting = ISO8601TimeToolkit.getSettingsRecInterval(runtimeNode.settingsConstraint, interval, false);
      if (setting == null)
         throw new InvalidValueException("invalid TIME value", context.valuePath);

      // Recurring intervals pass basic 5, which adds 10 to each form's selector and writes the
      // recurrence.
      perEncodeInterval(runtimeNode.settingsConstraint.coding, setting, interval, (byte) 5);
   }

   public void visit(ISO8601Time runtimeNode) throws Exception
   {

      if (!inValue.asnIsNature(runtimeNode.getNature()))
      {
         throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
      }

      IISO8601TimeValue time = (IISO8601TimeValue) inValue;

      Settings setting = ISO8601TimeToolkit.getSettingsISO8601Time(runtimeNode.settingsConstraint, time, false);
      if (setting == null)
         throw new InvalidValueException("invalid TIME value", context.valuePath);

      // A general TIME value picks its encoding from the kind it holds: 1 a date, 2 a time of day,
      // 3 a date-time, each through its mixed form with a selector. All other kinds go to the
      // interval path with basic 0, so the value decides on recurrence.
      switch (time.asnGetTimeType(context))
      {
         case 1:
            perEncodeDateMixedEnc(setting, (IISO8601DateValue) time.asnGetTimeValue(context));
            break;
         case 2:
            perEncodeTimeOfDayMixedEnc(setting, (IISO8601TimeOfDayValue) time.asnGetTimeValue(context));
            break;
         case 3:
            perEncodeDateTimeMixedEnc(runtimeNode.settingsConstraint.coding, setting, (IISO8601DateTimeValue) time.asnGetTimeValue(context), false);
            break;
         default:
            perEncodeInterval(runtimeNode.settingsConstraint.coding, setting, time, (byte) 0);
            break;
      }
   }

   /*************************** OID IRI types **********************************/

   public void visit(OidIRI runtimeNode) throws Exception
   {
      // OID-IRI and relative OID-IRI values go through the non-known-multiplier string path, which
      // converts them from their string form and writes them with an unconstrained length.
      visit((NonKnownMultiplierCharacterString) runtimeNode);
   }

   public void visit(RelativeOidIRI runtimeNode) throws Exception
   {
      visit((NonKnownMultiplierCharacterString) runtimeNode);
   }

}
