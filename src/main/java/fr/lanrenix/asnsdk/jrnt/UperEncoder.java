/*
 * Encodes one value tree into unaligned packed bits by walking the runtime type tree as a visitor.
 * The static encode entry builds an encoder, lets the type assignment accept it, and then writes
 * the collected bits to the stream. Each visit checks that inValue has the nature of the visited
 * type and writes its bits into currentPerItem. Constructed types point inValue at each component
 * before recursing and set it back afterwards. currentPerItem is swapped to nested items for open
 * types and contained encodings, and context.valuePath is pushed and popped so that errors can be
 * located. The helpers at the end build the bit layouts of the ISO 8601 time types.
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
import fr.lanrenix.asnsdk.jrnt.per.UnalignedPerItem;
import fr.lanrenix.asnsdk.jrnt.per.UnalignedReminder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * RuntimeEncoder class which implements the unaligned packed encoding rules (UPER).
 * This class is used by the runtime part of jrnt.
 */
public class UperEncoder extends RuntimeEncoder {

    /**
     * The value that the current visit encodes. Visits of constructed types set it to each
     * component before recursing and reset it to their own value when they finish, so a parent
     * sees its own value again after any child visit.
     */
    protected IValue inValue;
    /**
     * Root bit buffer created by visit(TypeAssignment). encode writes it to the stream, and its
     * bit length decides whether a lone zero byte is emitted instead.
     */
    protected UnalignedPerItem outPerItem;
    /**
     * Buffer that the encoding methods write to. It starts equal to outPerItem and is replaced by
     * nested items around open types and contained encodings; each replacement is undone by
     * restoring the saved item.
     */
    protected UnalignedPerItem currentPerItem;
    
    /**
     * Encodes value with the type assignment at typeIndex, writes it to os and returns the number
     * of bytes reported by unalignedWrite, or 1 for an empty encoding. Any exception is handed to
     * handleException; if that returns normally, the result is whatever re held at the failure,
     * which is 0 when nothing was written yet.
     */
    public static int encode(Context context, int typeIndex, IValue value,OutputStream os) throws Asn1ValueException,IOException {
        int re=0;
        UperEncoder uperEncoder=new UperEncoder(context, value);
        try {
            // Preparation runs before the tree walk. The walk only fills outPerItem, so nothing
            // reaches os until the whole value has been encoded.
            workBeforeEncoding(context,typeIndex,value);
            AbstractSyntax abs=(AbstractSyntax) context.getAbstractSyntax();
            TypeAssignment typeAss=abs.getTypeAssignment(typeIndex);
            // Runs the visitor from the root. visit(TypeAssignment) pads the result to a whole
            // number of octets, so the bit length tested below is a multiple of 8.
            typeAss.accept(uperEncoder);
            if (context.isEncodingTraceWhileEncoding()) {
                // When tracing is enabled, os is replaced by the stream the tracer returns, so the
                // bytes written below pass through it. The same service is looked up again after
                // writing in order to stop the trace.
                IEncodingTracer det = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                os=det.startEncodingTrace(context,os);
            }
            // The stream state stays undefined while the bytes are written and becomes final only
            // after the length has been recorded.
            context.setStreamState(Context.STREAM_STATE_UNDEFINED);
            UnalignedReminder re1=new UnalignedReminder();
            // An empty encoding, such as a lone NULL, still produces one zero octet, so the output
            // is never empty.
            if (uperEncoder.outPerItem.getBitLength()!=0) {
                re=uperEncoder.outPerItem.unalignedWrite(os,re1);
            } else {
                // write a null byte
                re=1;
                os.write(0);
            }
            // The recorded length is the byte count from the write, or 1 in the empty case.
            context.setEncodingLength(re);
            context.setStreamState(Context.STREAM_STATE_FINAL);
            if (context.isEncodingTraceWhileEncoding()) {
                IEncodingTracer det = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                det.stopEncodingTrace(context,os);
            }
        } catch (Exception javaExc) {
            // Every failure, including IO errors from os, goes through handleException.
            handleException(context, javaExc);
        }
        return re;
    }

    //---------------------------------------------------
    // Protected constructor
    //---------------------------------------------------
    
    protected UperEncoder(Context context,IValue value) {
        super(context);
        // The constructor only records the root value; the bit buffers are created later by
        // visit(TypeAssignment).
        inValue=value;
    }
    
    //---------------------------------------------------
    // Visitor methods for runtime type tree
    //---------------------------------------------------

    public void visit(TypeAssignment runtime) throws Exception {
        context.valuePath.push(runtime);
        // A fresh root buffer is created for each assignment visited and made current before the
        // type is descended into.
        outPerItem=new UnalignedPerItem();
        currentPerItem=outPerItem;
        runtime.type.accept(this);
        // Number of bits past the last full octet. For example, 13 bits give reE 5, so 3 zero bits
        // are appended and 3 is recorded as the padding count.
        int reE=(outPerItem.getBitLength()) & 7;
        if (reE!=0) {
            // encode padding
            currentPerItem.encodeUnalignedOneOctetBitField(0, 8-reE);
            context.setPaddingBitCount((short)(8-reE));
        } else {
            context.setPaddingBitCount((short)0);
        }
        // The value path is cleared once the encoding is complete, so entries pushed during this
        // walk do not remain in the context.
        context.valuePath.clear(true);
    }

    public void visit(JrntBoolean runtime) throws Exception {
        if (!inValue.asnIsNature(IType.NATURE_BOOLEAN)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IBooleanValue localValue=(IBooleanValue) inValue;
        boolean value=localValue.asnGetBooleanValue(context);
        // A boolean takes one bit: 1 for true, 0 for false.
        if (value) {
            currentPerItem.encodeBitOne();
        } else {
            currentPerItem.encodeBitZero();
        }
    }

    public void visit(Null runtime) throws Exception {
        // NULL writes no bits; only the nature check runs.
        if (!inValue.asnIsNature(IType.NATURE_NULL)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
    }
    
    public void visit(IntInteger runtime) throws Exception {
        if (!inValue.asnIsNature(IType.NATURE_INT_INTEGER)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IIntIntegerValue localValue=(IIntIntegerValue) inValue;
        int value=localValue.asnGetIntValue(context);
        // coding comes from the precomputed constraint. On an extensible type, a value outside
        // lb..ub writes a leading 1 bit and is forced to coding 0, the unconstrained whole number.
        // A value inside the range writes a leading 0 bit and keeps its coding.
        int coding=runtime.perNumber.codingUper;
        // check extensibility
        if (runtime.perNumber.isExtensible) {
            if (value<runtime.perNumber.lb || value>runtime.perNumber.ub) {
                coding=0;
                currentPerItem.encodeBitOne();
            } else {
                currentPerItem.encodeBitZero();
            }
        }
        switch (coding) {
        // Case 2 writes nothing: the value does not appear in the bits at all.
        case 2:
            break;
        case 3:
            // The offset from lb goes in codingUperParam bits. For lb 10, value 13 and
            // codingUperParam 3, the bits 011 are written.
            currentPerItem.encodeUnalignedOneOctetBitField(value-runtime.perNumber.lb, runtime.perNumber.codingUperParam);
            break;
        case 4:
            // The subtraction is done in long so that a wide range does not overflow. For example,
            // value Integer.MAX_VALUE with lb -1 gives 2147483648.
            currentPerItem.encodeUnalignedSmallBitField((long)value-runtime.perNumber.lb, runtime.perNumber.codingUperParam);
            break;
        case 1:
            // Only the offset above lb is passed; the helper decides the layout of the
            // semi-constrained form.
            currentPerItem.encodeUnalignedSemiConstraintWholeNumber((long)value-runtime.perNumber.lb);
            break;
        case 0:
            // The raw value is passed, not an offset, since no lower bound applies in this form.
            currentPerItem.encodeUnalignedUnconstraintWholeNumber(value);
            break;
        default:
            // this code should not be reached
            throw new DysfunctionException("the coding uper value is invalid");
        }
    }
    
    public void visit(SequenceOf runtime) throws Exception {
        // The nature is taken from the runtime type, so SetOf values, which reach this method
        // through visit(SetOf), are checked against their own nature.
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        ISetSeqOfValue localValue=(ISetSeqOfValue) inValue;
        int nbElement=localValue.asnGetSetSeqOfCount(context);
        PerSmallEffectiveNumberConstraint p=runtime.perLength;
        // coding is taken from the length constraint. Extension handling matches the integer case:
        // a count outside lb..ub on an extensible type writes a 1 bit and switches to the
        // fragmented form.
        int coding=p.codingUper;
        // check extensibility
        if (p.isExtensible) {
            if (nbElement<p.lb || nbElement>p.ub) {
                coding=0;
                currentPerItem.encodeBitOne();
            } else {
                currentPerItem.encodeBitZero();
            }
        }
        Type elementType=runtime.namedType.type;
        switch (coding) {
        // Case 1 writes no count; only the elements follow.
        case 1:
            break;
        case 2:
            // The count minus lb goes in codingUperParam bits. For lb 2, 5 elements and
            // codingUperParam 3, the bits are 011.
            currentPerItem.encodeUnalignedOneOctetBitField(nbElement-p.lb, runtime.perLength.codingUperParam);
            break;
        case 3:
            // Same offset as case 2, written through the wider small-bit-field writer.
            currentPerItem.encodeUnalignedSmallBitField(nbElement-p.lb, runtime.perLength.codingUperParam);
            break;
        case 0:
            {
                // fragmented length: loop while a full fragment was written
                int encodedLength=0;
                int toEncode;
                // Each pass writes a length for the remaining elements, then exactly
                // fragmentLength elements, which is the count the helper returned. The loop
                // repeats only while the remainder before the pass exceeded 16383, so a remainder
                // of 16383 or fewer finishes in one pass.
                do {
                    toEncode=nbElement-encodedLength;
                    int fragmentLength=currentPerItem.encodeUnalignedSemiConstraintWholeLength(toEncode);
                    context.valuePath.push(runtime.namedType); // minimal push
                    context.valuePath.pop();
                    for (int countItem=0;countItem<fragmentLength;countItem++) {
                        context.valuePath.pushNewOcc(runtime.namedType); // occurrence # countItem
                        // Elements are fetched by absolute index: the position in the whole list
                        // is encodedLength plus the index within this fragment.
                        inValue=localValue.asnGetSetSeqOfValue(context,encodedLength+countItem);
                        // A null element is rejected rather than skipped, because the length
                        // already written promises that many elements.
                        if (inValue==null) {
                            throw new InvalidValueException("the Set/Sequence Of value must not contain a null element",context.valuePath);
                        }
                        elementType.accept(this);
                        context.valuePath.pop();
                    }
                    encodedLength+=fragmentLength;
                } while (toEncode>16383);
                // The list value is restored before the early return, since inValue now holds the
                // last element.
                inValue=localValue;
                return;
            }
        default:
            // this code should not be reached
            throw new DysfunctionException("the coding uper value is invalid");
        }
        context.valuePath.push(runtime.namedType); // minimal push
        context.valuePath.pop();
        // The non-fragmented forms write the elements one after another, with no separator between
        // them.
        for (int countItem=0;countItem<nbElement;countItem++) {
            context.valuePath.pushNewOcc(runtime.namedType); // occurrence # countItem
            inValue=localValue.asnGetSetSeqOfValue(context,countItem);
            if (inValue==null) {
                throw new InvalidValueException("the Set/Sequence Of value must not contain a null element",context.valuePath);
            }
            elementType.accept(this);
            context.valuePath.pop();
        }
        inValue=localValue;
    }

    public void visit(SetOf runtime) throws Exception {
        // SET OF is handled by the SEQUENCE OF visit. Elements are written in the order the value
        // returns them, with no reordering.
        visit((SequenceOf) runtime);
    }

    public void visit(Real runtime) throws Exception {
        if (!inValue.asnIsNature(IType.NATURE_REAL)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IOctetStringValue localValue=(IOctetStringValue) inValue;
        // The real arrives as octets. It is rebased if needed and converted before being written
        // with an unconstrained length.
        byte[] value=localValue.asnGetOSValue(context);
        // check for the compliance of the base
        if (runtime.forbiddenBase!=0 && 
                (runtime.forbiddenBase==RealToolkit.getType(value))) {
            // Rebasing happens only when the type forbids a base and RealToolkit.getType reports
            // exactly that base for the value. A forbiddenBase of 0 turns the check off.
            value=RealToolkit.changeBase(value, runtime.forbiddenBase);
        }
        // berToDer is applied to every real, rebased or not, before the octets are written.
        value=RealToolkit.berToDer(value);
        currentPerItem.encodeUnalignedUnconstraintOctetString(value,0);
    }

    public void visit(Time runtime) throws Exception {
        
        short nature=runtime.getNature();
        if (!inValue.asnIsNature(nature)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IUnicodeStringValue localValue=(IUnicodeStringValue) inValue;
        // The string is canonized by the toolkit matching the type (UTCTime or the other form)
        // before conversion to ASCII bytes.
        String value=localValue.asnGetUSValue(context);
        if (runtime.stringType==IType.NATURE_UTC_TIME) {
            value=UtcTimeToolkit.canonize(value);
        } else {
            value=GeneralizedTimeToolkit.canonize(context, value);
        }
        byte[] items=UnicodeStringValue.convertStringToAsciiBytes(value);
        // The length is written once, before all the characters; this path has no fragment loop.
        currentPerItem.encodeUnalignedSingleFragmentSemiCstWholeLength(items.length);
        for (int count=0;count<items.length;count++) {
            // Each character takes 7 bits. For example, '2' (0x32) becomes 0110010.
            currentPerItem.encodeUnalignedSmallBitField(items[count],7);
        }
        
    }
    
    public void visit(Enumerated runtime) throws Exception {
        if (!inValue.asnIsNature((runtime.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        boolean enumFound=false;
        int value;
        // A non-extensible type reads the value directly. An extensible one first asks whether the
        // value is an unknown extension.
        if (!runtime.isExtensible) {
            IEnumeratedValue localValue=(IEnumeratedValue) inValue;
            value=localValue.asnGetEnumeratedValue(context);
        } else {
            IExtEnumeratedValue localValue=(IExtEnumeratedValue) inValue;
            UnknownExtensionValue uue=localValue.asnGetUnknownEnumeratedExtension(context);
            // An unknown extension carries only its rank: a 1 bit and the rank as a normally small
            // number, after which the method ends without consulting the root list. A rule other
            // than 2 on it is refused.
            if (uue!=null) {
                if (uue.rule!=2) {
                    throw new InvalidValueException("the encoding rule mismatch on unknown extension",context.valuePath);
                }
                currentPerItem.encodeBitOne(); 
                currentPerItem.encodeUnalignedNormallySmallInteger(uue.perRank);
                return;
            }
            value=localValue.asnGetEnumeratedValue(context);
        }
        // index ends as the position of the value in the root list, and that position is what gets
        // encoded, not the value itself.
        int index=-1;
        // check that the identifier belongs to the root items
        // or that the canonical root values apply
        if (!runtime.hasCanonicalRoot) {
            // Without a canonical root, the list is searched for the value. For root values 5, 10
            // and 20 and value 10, the index written is 1. If nothing matches, index ends at
            // root.length and enumFound stays false.
            for (index=0;index<runtime.root.length;index++) {
                NamedEnumerated namedEnum=runtime.root[index];
                if (namedEnum.value==value) {
                    enumFound=true;
                    break;
                }
            }
        } else {
            // canonical root values
            if (value<runtime.root.length && value>=0) {
                enumFound=true;
                index=value;
            }
        }
        
        if (!enumFound) {
            // check that the identifier belongs to one of the extension items (instead of an unknown extension)
            for (index=0;index<runtime.extensions.length;index++) {
                NamedEnumerated namedEnum=runtime.extensions[index];
                if (namedEnum.value==value) {
                    currentPerItem.encodeBitOne(); 
                    currentPerItem.encodeUnalignedNormallySmallInteger(index);
                    return;
                }
            }
        }
        // Reaching here with no match in either list means the value does not belong to the type.
        if (false==enumFound) {
            throw new InvalidValueException("the value has an invalid enumerated value",context.valuePath);
        }
        // conform to the root items
        if (runtime.perNumber.isExtensible) {
            // not an unknown extension
            currentPerItem.encodeBitZero(); 
        }
        // use the standard rule
        int coding=runtime.perNumber.codingUper;
        // Only cases 2, 3 and 4 are valid for an enumeration. Case 2 writes no index bits.
        switch (coding) {
        case 2:
            break;
        case 3:
            // The root position goes in codingUperParam bits. With four roots and codingUperParam
            // 2, index 3 is written as 11.
            currentPerItem.encodeUnalignedOneOctetBitField(index, runtime.perNumber.codingUperParam);
            break;
        case 4:
            currentPerItem.encodeUnalignedSmallBitField(index, runtime.perNumber.codingUperParam);
            break;
        default:
            // this code should not be reached
            throw new DysfunctionException("the coding uper value is invalid");
        }
    }
    
    public void visit(BitString runtime) throws Exception {
        if (!inValue.asnIsNature(IType.NATURE_BIT_STRING)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IBitStringValue localValue=(IBitStringValue) inValue;
        // The bytes and the bit count come separately; bits of the last byte beyond bitCount are
        // not to be written, which is why case 2 shifts them away.
        byte[] value=localValue.asnGetBSValue(context);
        int bitCount=localValue.asnGetBSBitCount(context);
        // with named bits, adjust the bit count to the significant/constrained length
        // and widen the byte buffer if needed
        if (runtime.hasNamedBits) {
            // With named bits, the count is replaced by the significant length and then adjusted
            // to the constraint. The buffer is widened with zero bytes so that reading newBitCount
            // bits stays inside it; for example, 20 bits need 3 octets, so a 2-octet value is
            // copied into a zeroed 3-octet array.
            int newBitCount=runtime.getSignificativeLength(context,value,bitCount);
            newBitCount=runtime.getConstrainedLength(newBitCount);
            int newOctetLength=(newBitCount+7)>>3;
            if (newOctetLength>value.length) {
                byte[] tmpValue=new byte[newOctetLength];
                System.arraycopy(value,0,tmpValue,0,value.length);
                value=tmpValue;
            }
            bitCount=newBitCount;
        }
        PerSmallEffectiveNumberConstraint p=runtime.perLength;
        int coding=p.codingUper;
        // check extensibility
        if (p.isExtensible) {
            // A bit count outside lb..ub on an extensible type writes a 1 bit and switches to the
            // fragmented form.
            if (bitCount<p.lb || bitCount>p.ub) {
                coding=0;
                currentPerItem.encodeBitOne();
            } else {
                currentPerItem.encodeBitZero();
            }
        }
        switch (coding) {
        // Case 1 writes neither a length nor any bits.
        case 1:
            break;
        case 2:
            // beware to mask the last byte 
            if (bitCount<=8) {
                // Up to 8 bits are taken right-aligned from the first byte. For bitCount 3 and
                // value[0] 0xA0, the shift by 5 gives 5, which is written as 101.
                currentPerItem.encodeUnalignedOneOctetBitField(
                        ((int)value[0]&0xff)>>>(8-bitCount), bitCount);
            } else {
                currentPerItem.encodeUnalignedLargeBitField(
                        value, 0, bitCount);
            }
            break;
        case 3:
            // Case 3 writes the bits with no length in front.
            currentPerItem.encodeUnalignedLargeBitField(
                    value, 0, bitCount);
            break;
        case 0:
            {
                int encodedLength=0;
                int toEncode;
                do {
                    // Each pass writes one length for the remaining bits, then fragmentLength bits
                    // read from byte encodedLength>>3 of the value. The loop runs again only while
                    // the remainder before the pass exceeded 16383.
                    toEncode=bitCount-encodedLength;
                    int fragmentLength=currentPerItem.encodeUnalignedSemiConstraintWholeLength(toEncode);
                    currentPerItem.encodeUnalignedLargeBitField(
                        value, encodedLength>>3, fragmentLength);
                    encodedLength+=fragmentLength;
                } while (toEncode>16383);
                break;
            }
        case 4:
            // Cases 4 and 5 write the count minus lb in codingUperParam bits, then the bits
            // themselves when there are any. A zero-length string writes only the count.
            currentPerItem.encodeUnalignedOneOctetBitField(bitCount - p.lb, p.codingUperParam);
            if (bitCount!=0) {
                currentPerItem.encodeUnalignedLargeBitField(value, 0, bitCount);
            }
            break;
        case 5:
            currentPerItem.encodeUnalignedSmallBitField(bitCount - p.lb, p.codingUperParam);
            if (bitCount!=0) {
                currentPerItem.encodeUnalignedLargeBitField(value, 0, bitCount);
            }
            break;
        default:
            // this code should not be reached
            throw new DysfunctionException("the coding uper value is invalid");
        }
    }

    public void visit(ContainingBitString runtime) throws Exception {
        if (!inValue.asnIsNature(IType.NATURE_CONTAINING_BIT_STRING)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IContainingBitStringValue localValue=(IContainingBitStringValue) inValue;
        byte[] value;
        int bitCount;
        // Content that is already encoded is used as is, with its own bit count. Decoded content
        // is first encoded into a separate buffer.
        if (!localValue.asnIsDecodedValue(context)) {
            value=localValue.asnGetEncodedValue(context);
            bitCount=localValue.asnGetCBSBitCount(context);
            // no padding bits
        } else {
            // -------------------------------------------------
            // encode the decoded value with a sub encoder
            // -------------------------------------------------
            int index=localValue.asnGetDecodedTypeIndex(context);
            AbstractSyntax abs=(AbstractSyntax)context.getAbstractSyntax();
            // The decoded value's type index must name an existing type assignment of the abstract
            // syntax.
            if (index>=abs.typeAssignment.length) {
                throw new InvalidValueException("the typeAssignment of the " +
                		"value does not match the content constraint",context.valuePath);
            }
            TypeAssignment containingTypeAss=abs.typeAssignment[index];
            
            // When encodedByValue is set, the decoded form is refused with an
            // InvalidValueException.
            if (runtime.encodedByValue!=null) {
                throw new InvalidValueException("containing bit string in decoded form expected",context.valuePath);
            }
            // create a temp unaligned per item
            UnalignedPerItem saveItem=currentPerItem;
            // The inner encoding goes to its own buffer so its bit length can be measured before
            // the outer length is written. currentPerItem is set back to saveItem afterwards, so
            // the outer bits continue where they stopped.
            currentPerItem=new UnalignedPerItem();
            UnalignedPerItem workItem=currentPerItem;
            inValue=localValue.asnGetDecodedValue(context);
            context.valuePath.push(containingTypeAss);
            Type type=(Type)containingTypeAss.getType(context);
            type.accept(this);
            // bitCount is read after the padding, so it includes the padding bits.
            currentPerItem.encodePadding(); // encode padding
            bitCount=workItem.getBitLength();
            // The inner bits are flushed into a byte array, which then serves as the string value.
            ByteArrayOutputStream os=new ByteArrayOutputStream(bitCount>>3);
            UnalignedReminder ureminder=new UnalignedReminder();
            workItem.unalignedWrite(os, ureminder);
            value=os.toByteArray();
            context.valuePath.pop();
            // restore previous item
            currentPerItem=saveItem;
            // inValue is restored so that the rest of the outer type sees its own value again.
            inValue=localValue;
        }
        // From here on, the encoding is the same as for a plain BIT STRING, using the measured or
        // given bitCount.
        PerSmallEffectiveNumberConstraint p=runtime.perLength;
        int coding=p.codingUper;
        // check extensibility
        if (p.isExtensible) {
            if (bitCount<p.lb || bitCount>p.ub) {
                coding=0;
                currentPerItem.encodeBitOne();
            } else {
                currentPerItem.encodeBitZero();
            }
        }
        switch (coding) {
        case 1:
            break;
        case 2:
            // beware to mask the last byte 
            if (bitCount<=8) {
                currentPerItem.encodeUnalignedOneOctetBitField(
                        ((int)value[0]&0xff)>>>(8-bitCount), bitCount);
            } else {
                currentPerItem.encodeUnalignedLargeBitField(
                        value, 0, bitCount);
            }
            break;
        case 3:
            currentPerItem.encodeUnalignedLargeBitField(
                    value, 0, bitCount);
            break;
        case 0:
            {
                int encodedLength=0;
                int toEncode;
                do {
                    toEncode=bitCount-encodedLength;
                    int fragmentLength=currentPerItem.encodeUnalignedSemiConstraintWholeLength(toEncode);
                    currentPerItem.encodeUnalignedLargeBitField(
                        value, encodedLength>>3, fragmentLength);
                    encodedLength+=fragmentLength;
                } while (toEncode>16383);
                break;
            }
        case 4:
            currentPerItem.encodeUnalignedOneOctetBitField(bitCount - p.lb, p.codingUperParam);
            if (bitCount!=0) {
                currentPerItem.encodeUnalignedLargeBitField(value, 0, bitCount);
            }
            break;
        case 5:
            currentPerItem.encodeUnalignedSmallBitField(bitCount - p.lb, p.codingUperParam);
            if (bitCount!=0) {
                currentPerItem.encodeUnalignedLargeBitField(value, 0, bitCount);
            }
            break;
        default:
            // this code should not be reached
            throw new DysfunctionException("the coding uper value is invalid");
        }
    }

    public void visit(OctetString runtime) throws Exception {
        if (!inValue.asnIsNature(IType.NATURE_OCTET_STRING)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IOctetStringValue localValue=(IOctetStringValue) inValue;
        byte[] value=localValue.asnGetOSValue(context);
        PerSmallEffectiveNumberConstraint p=runtime.perLength;
        int coding=p.codingUper;
        // The length is counted in octets, so lb and ub of the constraint are octet counts here.
        int length=value.length;
        // check extensibility
        if (p.isExtensible) {
            if (length<p.lb || length>p.ub) {
                coding=0;
                currentPerItem.encodeBitOne();
            } else {
                currentPerItem.encodeBitZero();
            }
        }
        switch (coding) {
        case 1:
            break;
        case 2:
            // Case 2 writes the octets with no length. A single octet uses the one-octet field;
            // longer strings use the bit-field writer with length<<3 bits, so 3 octets give 24
            // bits.
            if (length==1) {
                currentPerItem.encodeUnalignedOneOctetBitField(value[0], 8);
            } else {
                currentPerItem.encodeUnalignedLargeBitField(value, 0, length<<3);
            }
            break;
        case 3:
            // Case 3 also writes no length, through the octet-string writer.
            currentPerItem.encodeUnalignedOctetString(value, 0, length);
            break;
        case 4:
            // Cases 4 and 5 prefix the octets with the length minus lb in codingUperParam bits. An
            // empty string writes only that prefix.
            currentPerItem.encodeUnalignedOneOctetBitField(length - p.lb, p.codingUperParam);
            if (length!=0) {
                currentPerItem.encodeUnalignedOctetString(value, 0, length);
            }
            break;
        case 5:
            currentPerItem.encodeUnalignedSmallBitField(length - p.lb, p.codingUperParam);
            if (length!=0) {
                currentPerItem.encodeUnalignedOctetString(value, 0, length);
            }
            break;
        case 0:
            // Case 0, which also covers out-of-range lengths on an extensible type, leaves the
            // length and its layout to the helper.
            currentPerItem.encodeUnalignedUnconstraintOctetString(value, 0);
            break;
        default:
            // this code should not be reached
            throw new DysfunctionException("the coding uper value is invalid");
        }
    }

    public void visit(ContainingOctetString runtime) throws Exception {
        if (!inValue.asnIsNature(IType.NATURE_CONTAINING_OCTET_STRING)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        // The content is read through the open-type interface. Given octets are used directly; a
        // decoded value is encoded into a padded inner buffer and flushed to bytes first, as in
        // the containing BIT STRING.
        IOpenTypeValue localValue=(IOpenTypeValue) inValue;
        byte[] value;
        if (!localValue.asnIsDecodedValue(context)) {
            value=localValue.asnGetEncodedValue(context);
            // no padding bits
        } else {
            // -------------------------------------------------
            // encode the decoded value with a sub encoder
            // -------------------------------------------------
            int index=localValue.asnGetDecodedTypeIndex(context);
            
            AbstractSyntax abs=(AbstractSyntax)context.getAbstractSyntax();
            if (index>=abs.typeAssignment.length) {
                throw new InvalidValueException("the typeAssignment of the " +
                        "value does not match the content constraint",context.valuePath);
            }
            TypeAssignment containingTypeAss=abs.typeAssignment[index];
            
            if (runtime.encodedByValue!=null) {
                throw new InvalidValueException("containing octet string in decoded form expected",context.valuePath);
            }
            // create a temp unaligned per item
            UnalignedPerItem saveItem=currentPerItem;
            // The inner buffer replaces currentPerItem only while the contained value is encoded.
            // It is set back to saveItem before the outer length is written.
            currentPerItem=new UnalignedPerItem();
            UnalignedPerItem workItem=currentPerItem;
            inValue=localValue.asnGetDecodedValue(context);
            context.valuePath.push(containingTypeAss);
            Type type=(Type)containingTypeAss.getType(context);
            type.accept(this);
            int bitCount=workItem.getBitLength();
            currentPerItem.encodePadding(); // encode padding
            bitCount=workItem.getBitLength();
            ByteArrayOutputStream os=new ByteArrayOutputStream(bitCount>>3);
            UnalignedReminder ureminder=new UnalignedReminder();
            workItem.unalignedWrite(os, ureminder);
            value=os.toByteArray();
            context.valuePath.pop();
            // restore previous item
            currentPerItem=saveItem;
            inValue=localValue;
        }
        
        // The resulting octets are written exactly like an OCTET STRING with the same length
        // constraint.
        PerSmallEffectiveNumberConstraint p=runtime.perLength;
        int coding=p.codingUper;
        int length=value.length;
        // check extensibility
        if (p.isExtensible) {
            if (length<p.lb || length>p.ub) {
                coding=0;
                currentPerItem.encodeBitOne();
            } else {
                currentPerItem.encodeBitZero();
            }
        }
        switch (coding) {
        case 1:
            break;
        case 2:
            if (length==1) {
                currentPerItem.encodeUnalignedOneOctetBitField(value[0], 8);
            } else {
                currentPerItem.encodeUnalignedLargeBitField(value, 0, length<<3);
            }
            break;
        case 3:
            currentPerItem.encodeUnalignedOctetString(value, 0, length);
            break;
        case 4:
            currentPerItem.encodeUnalignedOneOctetBitField(length - p.lb, p.codingUperParam);
            if (length!=0) {
                currentPerItem.encodeUnalignedOctetString(value, 0, length);
            }
            break;
        case 5:
            currentPerItem.encodeUnalignedSmallBitField(length - p.lb, p.codingUperParam);
            if (length!=0) {
                currentPerItem.encodeUnalignedOctetString(value, 0, length);
            }
            break;
        case 0:
            currentPerItem.encodeUnalignedUnconstraintOctetString(value, 0);
            break;
        default:
            // this code should not be reached
            throw new DysfunctionException("the coding uper value is invalid");
        }
    }

    public void visit(ObjectIdentifier runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IOctetStringValue localValue=(IOctetStringValue) inValue;
        // The identifier is taken in its octet form and written with an unconstrained length; no
        // constraint is applied.
        byte[] value=localValue.asnGetOSValue(context);
        currentPerItem.encodeUnalignedUnconstraintOctetString(value,0);
    }

    public void visit(Choice runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IChoiceValue localValue=(IChoiceValue) inValue;
        // An unknown extension held by the value is written as a 1 bit, then its rank as a
        // normally small number, then its stored bytes inside an open type. A rule other than 2 is
        // refused.
        if (runtime.isExtensible) {
            UnknownExtensionValue uue= 
                ((IExtChoiceValue)localValue).asnGetUnknownChoiceExtension(context);
            if (uue!=null) {
                if (uue.rule!=2) {
                    throw new InvalidValueException("the encoding rule mismatch on unknown extension",context.valuePath);
                }
                currentPerItem.encodeBitOne(); 
                currentPerItem.encodeUnalignedNormallySmallInteger(uue.perRank);
                
                // open type
                UnalignedPerItem saveItem=currentPerItem;
                // addOpenType returns a nested item for the open-type content. closeOpenType
                // returns the item to continue with, which is assigned back to currentPerItem.
                currentPerItem=(UnalignedPerItem) currentPerItem.addOpenType();
                // write the octet string to this item
                currentPerItem.encodeUnalignedOctetString(uue.encoding, 0, uue.encoding.length);
                currentPerItem=currentPerItem.closeOpenType(saveItem);

                return;
            }
        }
        // The alternative chosen in the value is matched against the type's named alternatives; no
        // match is a structure error.
        IChoiceNamedType iChoiceNamedType=localValue.asnGetChoiceNamedType(context,runtime.namedType);
        if (iChoiceNamedType==null) {
            throw new InvalidStructureException("the value has an invalid choice alternative",context.valuePath);
        }
        short alternative=iChoiceNamedType.getFieldNumber(context);
        
        // Alternatives numbered rootCount or higher are extensions and get a leading 1 bit; root
        // alternatives get a 0 bit.
        if (runtime.isExtensible) {
            if (alternative>=runtime.rootCount) {
                currentPerItem.encodeBitOne();
            } else {
                currentPerItem.encodeBitZero();
            }
        }
        Type elementType;
        // alternative indexes namedType directly, so the field number returned by the value must
        // be a position in that array.
        ChoiceNamedType namedType=runtime.namedType[alternative];
        elementType=namedType.type;
        // Root alternatives write perChoiceNumber in codingUperParam bits, so perChoiceNumber 2
        // with codingUperParam 2 is written as 10. Case 2 writes no index. The value itself
        // follows directly.
        if (alternative<runtime.rootCount) {
            switch (runtime.perNumber.codingUper) {
            case 2:
                break;
            case 3:
                currentPerItem.encodeUnalignedOneOctetBitField(namedType.perChoiceNumber, runtime.perNumber.codingUperParam);
                break;
            case 4:
                currentPerItem.encodeUnalignedSmallBitField(namedType.perChoiceNumber, runtime.perNumber.codingUperParam);
                break;
            default:
                // this code should not be reached
                throw new DysfunctionException("the coding uper value is invalid");
            }
            context.valuePath.push(namedType);
            inValue=localValue.asnGetChoiceValue(context);
            elementType.accept(this);
            context.valuePath.pop();
        } else {
            // normally small integer
            currentPerItem.encodeUnalignedNormallySmallInteger(namedType.perChoiceNumber-runtime.rootCount);

            // open type
            UnalignedPerItem saveItem=currentPerItem;
            // Extension alternatives are numbered from 0 after the root: rootCount 3 and
            // perChoiceNumber 4 give 1 as the normally small number written above. Their value is
            // carried inside an open type.
            currentPerItem=(UnalignedPerItem) currentPerItem.addOpenType();
            
            context.valuePath.push(namedType);
            inValue=localValue.asnGetChoiceValue(context);
            elementType.accept(this);
            context.valuePath.pop();
            
            currentPerItem=currentPerItem.closeOpenType(saveItem);
        }
        // inValue is reset to the choice value, whichever branch ran.
        inValue=localValue;
    }

    public void visit(Sequence runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        ISetSeqValue localValue=(ISetSeqValue) inValue;
        
        // presence bits of the extension additions (known and unknown)
        byte[] extensionBits=null;
        // lastBitOne ends as one more than the highest marked extension index, which is the length
        // of the presence bitmap to write. It stays 0 when no extension is present.
        int lastBitOne=0;
        Type elementType=null;
        if (runtime.isExtensible) {
            // check for unknown extensions
            int unknownExtCount=((IExtSetSeqValue)localValue). asnGetUnknownSetSeqExtensionCount(context);
            // Without unknown extensions, the bitmap has room for every known addition. With them,
            // it is sized from the perRank of the last unknown entry as (perRank+8)>>3 octets, so
            // perRank 9 gives 2 octets covering bits 0 to 15.
            if (unknownExtCount==0) {
                extensionBits=new byte[(runtime.extensionCount+7)>>3];
            } else {
                UnknownExtensionValue uue=((IExtSetSeqValue)localValue). asnGetUnknownSetSeqExtension(context,(short)(unknownExtCount-1));
                int maxPerRank=uue.perRank;
                extensionBits=new byte[(maxPerRank+8)>>3];
            }
            // check for the extension presence
            for (int i=0;i<runtime.extensionCount;i++) {
                // First pass: decide which known additions will be encoded, and mark each one in
                // extensionBits at its position i.
                SetSeqExtensionAddition extNamedType=runtime.extensions[i];
                boolean extFound;
                // A group counts as found when the value reports it present; a single addition
                // counts as found when its value is not null.
                if (extNamedType.isGroup) {
                    extFound=((IExtSetSeqValue)localValue).asnIsSetSeqGroupPresent(context, extNamedType);
                } else {
                    extFound=((IExtSetSeqValue)localValue).asnGetSetSeqValue(context, extNamedType.root[0])!=null;
                }
                if (extFound) {
                    // elementType is taken from the first member. Group members replace it with
                    // their own type in the default check.
                    elementType=extNamedType.root[0].type;
                    boolean isPresent=false;
                    // A group is kept as soon as a member is mandatory, or an optional member
                    // holds a value that is not omitted as a default. A group whose optional
                    // members are all absent or equal to their defaults is left out of the bitmap.
                    if (extNamedType.isGroup) {
                        // search into the root items
                        for (int k=0;k<extNamedType.root.length;k++) {
                            SetSeqNamedType namedType=extNamedType.root[k];
                            elementType=namedType.type;
                            if (namedType.isMandatory) {
                                isPresent=true;
                                break;
                            }
                            inValue=((IExtSetSeqValue)localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType);
                            // optionally check for default value
                            if (inValue!=null) {
                                // A value is written when it has no default, when default
                                // suppression is off and isPERSimpleType is false, or when it
                                // differs from its default. The same test guards every optional
                                // component below.
                                if (namedType.defaultValue==null || 
                                        (!context.isDefaultSuppressionWhileEncoding() 
                                          && !elementType.isPERSimpleType()) 
                                        || !elementType.equalValues(context, namedType.defaultValue, inValue) ) {
                                    isPresent=true;
                                    break;
                                    
                                }
                            }
                        }
                        if (!isPresent) {
                            //all optional addition with default value is omitted
                            continue;
                        }
                    } else {
                        // A single addition is dropped when it has a default, either suppression
                        // is on or its type is PER simple, and it equals that default. This is the
                        // exact negation of the test used for the other components.
                        inValue=((IExtSetSeqValue)localValue).asnGetSetSeqValue(context, extNamedType.root[0]);
                        // optionnaly omit the default value if present !!!
                        if ((extNamedType.root[0].defaultValue!=null) && (context.isDefaultSuppressionWhileEncoding() 
                                || elementType.isPERSimpleType()) 
                                && elementType.equalValues(context, extNamedType.root[0].defaultValue, inValue) ) {
                            continue;
                        }
                    }
                    // this component must be coded
                    setBitOne(extensionBits,i);
                    // Bits are set in rising order of i, so lastBitOne tracks the highest known
                    // addition kept.
                    lastBitOne=i+1;
                }
                
            }
            // Unknown extensions are marked at their own perRank. lastBitOne takes the rank of the
            // last one processed plus one, replacing the value left by the known additions.
            for (int j=0;j<unknownExtCount;j++) {
                UnknownExtensionValue unknownVal=((IExtSetSeqValue)localValue). asnGetUnknownSetSeqExtension(context,(short)j);
                setBitOne(extensionBits,unknownVal.perRank);
                lastBitOne=unknownVal.perRank+1;
            }
            // The extension bit written before the root says whether any addition follows; it is 1
            // only when at least one bit was marked.
            if (lastBitOne!=0) {
                currentPerItem.encodeBitOne();
            } else {
                currentPerItem.encodeBitZero();
            }
        }
        // The optional bitmap has one bit per non-mandatory root component, placed at
        // perOptionalityNumber. A component equal to its default, when omitted, keeps its bit at
        // 0.
        int optionalCount=runtime.perCoding.optionalCount;
        if (optionalCount>0) {
            // get the optional/default bit string
            byte[] optionalBits=new byte[(optionalCount+7)>>3];
            // check the presence of the root items
            for (int i=0;i<runtime.root.length;i++) {
                SetSeqNamedType namedType=runtime.root[i];
                if (!namedType.isMandatory) {
                    inValue=localValue.asnGetSetSeqValue(context, namedType);
                    if (inValue!=null) {
                        // check if the item is equal to default 
                        elementType=namedType.type;
                        if (namedType.defaultValue==null || 
                                (!context.isDefaultSuppressionWhileEncoding()  
                                        && !elementType.isPERSimpleType()) 
                                || !elementType.equalValues(context, namedType.defaultValue, inValue)) {
                            setBitOne(optionalBits,namedType.perOptionalityNumber);
                        }
                    }
                }
            }
            // Exactly optionalCount bits are written. For 3 optional components with the first and
            // third present, the bits are 101.
            currentPerItem.encodeUnalignedLargeBitField(optionalBits,0,optionalCount);
        }
        // encode the root components in the right order
        // and encode all the known present fields
        elementType=null;
        // Root components are written in declaration order. An absent non-mandatory component
        // writes nothing; an absent mandatory one fails.
        for (int i=0;i<runtime.root.length;i++) {
            SetSeqNamedType namedType=runtime.root[i];
            elementType=namedType.type;
            inValue=localValue.asnGetSetSeqValue(context, namedType);
            if (inValue!=null) {
                if (namedType.defaultValue==null || 
                        (!context.isDefaultSuppressionWhileEncoding() 
                                && !elementType.isPERSimpleType()) || !elementType.equalValues(context, namedType.defaultValue, inValue)) {
                    context.valuePath.push(namedType); // minimal push
                    elementType.accept(this);
                    context.valuePath.pop();
                }
             

            } else if (namedType.isMandatory){
                    throw new InvalidStructureException("the value has a mandatory field missing",context.valuePath);
            }
        }
        // produce the output
        if (runtime.isExtensible) {
            // Additions are written only when the bitmap has a bit set, matching the extension bit
            // written before the root.
            if (lastBitOne!=0) {
                // write the extension bit string value
                currentPerItem.encodeUnalignedNormallySmallLength(lastBitOne);
                // The bitmap length lastBitOne is written first, then that many bits. Up to 8 bits
                // come from one shifted octet: lastBitOne 3 with extensionBits[0] 0xA0 gives
                // 0xA0>>5 = 5, written as 101.
                if (lastBitOne<=8) {
                    currentPerItem.encodeUnalignedOneOctetBitField(((int)extensionBits[0]&0xff)>>(8-lastBitOne), lastBitOne);
                } else if (lastBitOne>65535) {
                    // Bitmaps longer than 65535 bits are refused with a LimitationException.
                    throw new LimitationException("the capacity of the Java short type " +
                        "is exceeded",context.valuePath);
                } else {
                    currentPerItem.encodeUnalignedLargeBitField(extensionBits, 0, lastBitOne);
                }
                // write the open type of the extensions                
                for (int count=0;count<runtime.extensionCount;count++) {
                    // Second pass: each kept addition is written inside its own open type, in
                    // extension order.
                    SetSeqExtensionAddition extNamedType=runtime.extensions[count];
                    if (extNamedType.isGroup) {
                        // Presence is taken from the bitmap built above, so a group left out of
                        // it is not written here.
                        if ((extensionBits[count>>3]&(0x80>>(count&7)))!=0) {
                            // open type alignment
                            UnalignedPerItem saveItem=currentPerItem;
                            currentPerItem=(UnalignedPerItem) currentPerItem.addOpenType();

                            // Inside the group's open type, the group writes its own optional
                            // bitmap sized by its perCoding, using the same default test, and then
                            // its members in order.
                            int grpOptionalCounter=extNamedType.perCoding.optionalCount;
                            if (grpOptionalCounter>0) {
                                byte[] optionalBits=new byte[(grpOptionalCounter+7)>>3];
                                for (int k=0;k<extNamedType.root.length;k++) {
                                    SetSeqNamedType namedType=extNamedType.root[k];
                                    if (!namedType.isMandatory) {
                                        // check if the item is equal to default 
                                        elementType=namedType.type;
                                        inValue=((IExtSetSeqValue)localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType);
                                        if(inValue!=null) {
                                            if (namedType.defaultValue==null 
                                                    || (!context.isDefaultSuppressionWhileEncoding()
                                                            && !elementType.isPERSimpleType()) 
                                                    || !elementType.equalValues(context, namedType.defaultValue, inValue)) {
                                                setBitOne(optionalBits,namedType.perOptionalityNumber);
                                            }
                                        }
                                    }
                                }
                                // The group bitmap follows the same three-way split as the
                                // extension bitmap: up to 8 bits from one shifted octet, 65536 or
                                // more refused, otherwise the bit-field writer.
                                if (grpOptionalCounter<=8) {
                                    currentPerItem.encodeUnalignedOneOctetBitField(((int)optionalBits[0]&0xff)>>(8-grpOptionalCounter), grpOptionalCounter);
                                } else if (grpOptionalCounter>=65536) {
                                    throw new LimitationException("the capacity of " +
                                        "the Java short type is exceeded",context.valuePath);
                                } else {
                                    currentPerItem.encodeUnalignedLargeBitField(optionalBits,0,grpOptionalCounter);
                                }
                            }

                            for (int groupCount=0;groupCount<extNamedType.root.length;groupCount++) {
                                SetSeqNamedType namedType=extNamedType.root[groupCount];
                                elementType=namedType.type;

                                inValue=((IExtSetSeqValue)localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType);
                                if (inValue!=null) {
                                    if (namedType.defaultValue==null || 
                                            (!context.isDefaultSuppressionWhileEncoding()
                                                    && !elementType.isPERSimpleType()) 
                                               || !elementType.equalValues(context, namedType.defaultValue, inValue)) {
                                        context.valuePath.push(namedType); // minimal push
                                        elementType.accept(this);
                                        context.valuePath.pop();
                                    }
                                } else if (namedType.isMandatory){
                                        throw new InvalidStructureException("the value has a mandatory field missing",context.valuePath);
                                }
                            }
                            
                            currentPerItem=currentPerItem.closeOpenType(saveItem);
                        }
                    } else {
                        // A single addition repeats the presence and default test here rather than
                        // reading the bitmap. Its value then goes inside an open type.
                        SetSeqNamedType namedType=extNamedType.root[0];
                        elementType=namedType.type;
                        inValue=localValue.asnGetSetSeqValue(context, namedType);
                        if ((inValue!=null) && (namedType.defaultValue==null || 
                                (!context.isDefaultSuppressionWhileEncoding() 
                                          && !elementType.isPERSimpleType()) 
                                || !elementType.equalValues(context, namedType.defaultValue, inValue))) {
                            UnalignedPerItem saveItem=currentPerItem;
                            currentPerItem=(UnalignedPerItem) currentPerItem.addOpenType();
                            context.valuePath.push(namedType);
                            elementType.accept(this);
                            context.valuePath.pop();
                            currentPerItem=currentPerItem.closeOpenType(saveItem);
                        }
                    }
                }
                // unknownExtensions
                int countExt=((IExtSetSeqValue)localValue).asnGetUnknownSetSeqExtensionCount(context);
                // Unknown extensions follow all known ones, each as its stored bytes inside an
                // open type. Null entries are skipped, and a rule other than 2 fails.
                for (short i=0;i<countExt;i++) {
                    UnknownExtensionValue uue= ((IExtSetSeqValue)localValue).asnGetUnknownSetSeqExtension(context, i);
                    if (uue!=null) {
                        if (uue.rule!=2) {
                            throw new InvalidValueException("the encoding rule mismatch on unknown extension",context.valuePath);
                        }
                        UnalignedPerItem saveItem=currentPerItem;
                        currentPerItem=(UnalignedPerItem) currentPerItem.addOpenType();
                        currentPerItem.encodeUnalignedOctetString(uue.encoding, 0, uue.encoding.length);
                        currentPerItem=currentPerItem.closeOpenType(saveItem);
                    }
                }
            }
        } 
        // The sequence value is restored because the component visits left inValue on the last
        // component read.
        inValue=localValue;
    }
    
    /** 
     * Utilitary function to set the bit to one in a bit string value
     * NB : we need the function because the optional bit string must
     * not be TRIMMED
     */
    private void setBitOne(byte[] bitString, int index) {
        // Bits count from the most significant one. Index 9 ORs 0x40 into byte 1, while index 8
        // assigns 0x80 to byte 1 outright, replacing whatever that byte held.
        if ((index&7)==0) {
            bitString[index>>3]=(byte) 0x80;
        } else {
            bitString[index>>3]|=(byte) (0x80>>(index&7));
        }
    }
    
    /**
     * SET follows the same steps as SEQUENCE with two differences: null unknown-extension entries
     * are skipped when the bitmap is built, and root components are written in a precomputed
     * canonical order.
     */
    public void visit(Set runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        ISetSeqValue localValue=(ISetSeqValue) inValue;
        
        // presence bits of the extension additions (known and unknown)
        byte[] extensionBits=null;
        int lastBitOne=0;
        Type elementType=null;
        if (runtime.isExtensible) {
            // check for unknown extensions
            int unknownExtCount=((IExtSetSeqValue)localValue). asnGetUnknownSetSeqExtensionCount(context);
            if (unknownExtCount==0) {
                extensionBits=new byte[(runtime.extensionCount+7)>>3];
            } else {
                UnknownExtensionValue uue=((IExtSetSeqValue)localValue). asnGetUnknownSetSeqExtension(context,(short)(unknownExtCount-1));
                int maxPerRank=uue.perRank;
                extensionBits=new byte[(maxPerRank+8)>>3];
            }
            // check for the extension presence
            for (int i=0;i<runtime.extensionCount;i++) {
                SetSeqExtensionAddition extNamedType=runtime.extensions[i];
                boolean extFound;
                if (extNamedType.isGroup) {
                    extFound=((IExtSetSeqValue)localValue).asnIsSetSeqGroupPresent(context, extNamedType);
                } else {
                    extFound=((IExtSetSeqValue)localValue).asnGetSetSeqValue(context, extNamedType.root[0])!=null;
                }
                if (extFound) {
                    elementType=extNamedType.root[0].type;
                    boolean isPresent=false;
                    if (extNamedType.isGroup) {
                        // search into the root items
                        for (int k=0;k<extNamedType.root.length;k++) {
                            SetSeqNamedType namedType=extNamedType.root[k];
                            if (namedType.isMandatory) {
                                isPresent=true;
                                break;
                            }
                            inValue=((IExtSetSeqValue)localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType);
                            elementType=namedType.type;
                            // optionnaly check for default value
                            if (inValue!=null) {
                                if (namedType.defaultValue==null || 
                                        (!context.isDefaultSuppressionWhileEncoding() 
                                          && !elementType.isPERSimpleType()) 
                                        || !elementType.equalValues(context, namedType.defaultValue, inValue) ) {
                                    isPresent=true;
                                    break;
                                    
                                }
                            }
                        }
                        if (!isPresent) {
                            //all optional addition with default value is omitted
                            continue;
                        }
                    } else {
                        inValue=((IExtSetSeqValue)localValue).asnGetSetSeqValue(context, extNamedType.root[0]);
                        // optionnaly omit the default value if present !!!
                        if ((extNamedType.root[0].defaultValue!=null) && (context.isDefaultSuppressionWhileEncoding() 
                                || elementType.isPERSimpleType()) 
                                && elementType.equalValues(context, extNamedType.root[0].defaultValue, inValue) ) {
                            continue;
                        }
                    }
                    // this component must be coded
                    setBitOne(extensionBits,i);
                    lastBitOne=i+1;
                }
                
            }
            for (int j=0;j<unknownExtCount;j++) {
                UnknownExtensionValue unknownVal=((IExtSetSeqValue)localValue). asnGetUnknownSetSeqExtension(context,(short)j);
                // A null unknown entry neither sets a bit nor changes lastBitOne.
                if (unknownVal!=null) {
	                setBitOne(extensionBits,unknownVal.perRank);
	                lastBitOne=unknownVal.perRank+1;
	            }
            }
            if (lastBitOne!=0) {
                currentPerItem.encodeBitOne();
            } else {
                currentPerItem.encodeBitZero();
            }
        }
        int optionalCount=runtime.perCoding.optionalCount;
        if (optionalCount>0) {
            // get the optional/default bit string
            byte[] optionalBits=new byte[(optionalCount+7)>>3];
            // check the presence of the root items
            for (int i=0;i<runtime.root.length;i++) {
                SetSeqNamedType namedType=runtime.root[i];
                if (!namedType.isMandatory) {
                    inValue=localValue.asnGetSetSeqValue(context, namedType);
                    if (inValue!=null) {
                        // check if the item is equal to default 
                        elementType=namedType.type;
                        if (namedType.defaultValue==null || 
                                (!context.isDefaultSuppressionWhileEncoding()  
                                        && !elementType.isPERSimpleType()) 
                                || !elementType.equalValues(context, namedType.defaultValue, inValue)) {
                            setBitOne(optionalBits,namedType.perOptionalityNumber);
                        }
                    }
                }
            }
            currentPerItem.encodeUnalignedLargeBitField(optionalBits,0,optionalCount);
        }
        // encode the root components in the right canonical order
        // and encode all the known present fields
        elementType=null;
        // order.value holds root indexes; entries order.offset to order.offset+count-1 give the
        // writing order. When staticCanonicalOrder is null, the root loop does not run at all.
        ShortString order=runtime.staticCanonicalOrder;
        if (order!=null) {
            for (int i=order.offset;i<order.offset+order.count;i++) {
                SetSeqNamedType namedType=runtime.root[order.value[i]];
	            elementType=namedType.type;
	            inValue=localValue.asnGetSetSeqValue(context, namedType);
	            if (inValue!=null) {
	                if (namedType.defaultValue==null || 
	                        (!context.isDefaultSuppressionWhileEncoding() 
	                                && !elementType.isPERSimpleType()) || !elementType.equalValues(context, namedType.defaultValue, inValue)) {
	                    context.valuePath.push(namedType); // minimal push
	                    elementType.accept(this);
	                    context.valuePath.pop();
	                }
	             
	
	            } else if (namedType.isMandatory){
	                    throw new InvalidStructureException("the value has a mandatory field missing",context.valuePath);
	            }
            }
        }
        // produce the output
        if (runtime.isExtensible) {
            if (lastBitOne!=0) {
                // write the extension bit string value
                currentPerItem.encodeUnalignedNormallySmallLength(lastBitOne);
                if (lastBitOne<=8) {
                    currentPerItem.encodeUnalignedOneOctetBitField(((int)extensionBits[0]&0xff)>>(8-lastBitOne), lastBitOne);
                } else if (lastBitOne>65535) {
                    throw new LimitationException("the capacity of the Java short type " +
                        "is exceeded",context.valuePath);
                } else {
                    currentPerItem.encodeUnalignedLargeBitField(extensionBits, 0, lastBitOne);
                }
                // write the open type of the extensions                
                for (int count=0;count<runtime.extensionCount;count++) {
                    SetSeqExtensionAddition extNamedType=runtime.extensions[count];
                    if (extNamedType.isGroup) {
                        // Group presence is read back from the bitmap built in the first pass, so
                        // a group dropped there writes no open type.
                        if ((extensionBits[count>>3]&(0x80>>(count&7)))!=0) {
                            // open type alignment
                            UnalignedPerItem saveItem=currentPerItem;
                            currentPerItem=(UnalignedPerItem) currentPerItem.addOpenType();

                            int grpOptionalCounter=extNamedType.perCoding.optionalCount;
                            if (grpOptionalCounter>0) {
                                byte[] optionalBits=new byte[(grpOptionalCounter+7)>>3];
                                for (int k=0;k<extNamedType.root.length;k++) {
                                    SetSeqNamedType namedType=extNamedType.root[k];
                                    if (!namedType.isMandatory) {
                                        // check if the item is equal to default 
                                        elementType=namedType.type;
                                        inValue=((IExtSetSeqValue)localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType);
                                        if(inValue!=null) {
                                            if (namedType.defaultValue==null 
                                                    || (!context.isDefaultSuppressionWhileEncoding()
                                                            && !elementType.isPERSimpleType()) 
                                                    || !elementType.equalValues(context, namedType.defaultValue, inValue)) {
                                                setBitOne(optionalBits,namedType.perOptionalityNumber);
                                            }
                                        }
                                    }
                                }
                                if (grpOptionalCounter<=8) {
                                    currentPerItem.encodeUnalignedOneOctetBitField(((int)optionalBits[0]&0xff)>>(8-grpOptionalCounter), grpOptionalCounter);
                                } else if (grpOptionalCounter>=65536) {
                                    throw new LimitationException("the capacity of " +
                                        "the Java short type is exceeded",context.valuePath);
                                } else {
                                    currentPerItem.encodeUnalignedLargeBitField(optionalBits,0,grpOptionalCounter);
                                }
                            }

                            for (int groupCount=0;groupCount<extNamedType.root.length;groupCount++) {
                                SetSeqNamedType namedType=extNamedType.root[groupCount];
                                elementType=namedType.type;

                                inValue=((IExtSetSeqValue)localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType);
                                if (inValue!=null) {
                                    if (namedType.defaultValue==null || 
                                            (!context.isDefaultSuppressionWhileEncoding()
                                                    && !elementType.isPERSimpleType()) 
                                               || !elementType.equalValues(context, namedType.defaultValue, inValue)) {
                                        context.valuePath.push(namedType); // minimal push
                                        elementType.accept(this);
                                        context.valuePath.pop();
                                    }
                                } else if (namedType.isMandatory){
                                        throw new InvalidStructureException("the value has a mandatory field missing",context.valuePath);
                                }
                            }
                            
                            currentPerItem=currentPerItem.closeOpenType(saveItem);
                        }
                    } else {
                        SetSeqNamedType namedType=extNamedType.root[0];
                        elementType=namedType.type;
                        inValue=localValue.asnGetSetSeqValue(context, namedType);
                        if ((inValue!=null) && (namedType.defaultValue==null || 
                                (!context.isDefaultSuppressionWhileEncoding() 
                                          && !elementType.isPERSimpleType()) 
                                || !elementType.equalValues(context, namedType.defaultValue, inValue))) {
                            UnalignedPerItem saveItem=currentPerItem;
                            currentPerItem=(UnalignedPerItem) currentPerItem.addOpenType();
                            context.valuePath.push(namedType);
                            elementType.accept(this);
                            context.valuePath.pop();
                            currentPerItem=currentPerItem.closeOpenType(saveItem);
                        }
                    }
                }
                // unknownExtensions
                int countExt=((IExtSetSeqValue)localValue).asnGetUnknownSetSeqExtensionCount(context);
                for (short i=0;i<countExt;i++) {
                    UnknownExtensionValue uue= ((IExtSetSeqValue)localValue).asnGetUnknownSetSeqExtension(context, i);
                    if (uue!=null) {
                        if (uue.rule!=2) {
                            throw new InvalidValueException("the encoding rule mismatch on unknown extension",context.valuePath);
                        }
                        UnalignedPerItem saveItem=currentPerItem;
                        currentPerItem=(UnalignedPerItem) currentPerItem.addOpenType();
                        currentPerItem.encodeUnalignedOctetString(uue.encoding, 0, uue.encoding.length);
                        currentPerItem=currentPerItem.closeOpenType(saveItem);
                    }
                }
            }
        } 
        inValue=localValue;
    }
 
    
    public void visit(External runtime) throws Exception {
        // EXTERNAL is encoded through its associated sequence type.
        visit(runtime.sequence);
    }

    public void visit(EmbeddedPdv runtime) throws Exception {
        if (!inValue.asnIsNature(IType.NATURE_SEQUENCE)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        // In the predefined case, only the second component of the sequence value is encoded,
        // directly with its own type and without a valuePath entry. Every other case encodes the
        // whole sequence.
        if (runtime.perCase.isPredefinedCase) {
            // two clauses : only evaluate the second
            SetSeqNamedType namedType=runtime.sequence.root[1];
            ISetSeqValue localValue=(ISetSeqValue) inValue;
            inValue=localValue.asnGetSetSeqValue(context, namedType);
            // That component is required here; a missing one fails rather than writing nothing.
            if (inValue==null) {
                throw new InvalidStructureException("the value has a mandatory field missing",context.valuePath);
            }
             
            namedType.type.accept(this);
            // set back the original value
            inValue=localValue;
        } else {
            visit(runtime.sequence);
        }
    }

    public void visit(InstanceOf runtime) throws Exception {
        // INSTANCE OF is encoded as its associated sequence.
        visit(runtime.sequence);
    }
    
    public void visit(UnrestrictedCharacterString runtime) throws Exception {
        if (!inValue.asnIsNature(IType.NATURE_SEQUENCE)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        // Same split as EMBEDDED PDV: the predefined case writes only the value of the second
        // component.
        if (runtime.perCase.isPredefinedCase) {
            // two clauses : only evaluate the second
            SetSeqNamedType namedType=runtime.sequence.root[1];
            ISetSeqValue localValue=(ISetSeqValue) inValue;
            inValue=localValue.asnGetSetSeqValue(context, namedType);
            if (inValue==null) {
                throw new InvalidStructureException("the value has a mandatory field missing",context.valuePath);
            }
            
            namedType.type.accept(this);
            // set back the original value
            inValue=localValue;
        } else {
            visit(runtime.sequence);
        }
    }
    
    public void visit(KnownMultiplierCharacterString runtime) throws Exception {
        short nature=runtime.getNature();
        if (!inValue.asnIsNature(nature)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IUnicodeStringValue localValue=(IUnicodeStringValue) inValue;
        
        String value=localValue.asnGetUSValue(context);
        PerSmallEffectiveNumberConstraint p=runtime.perLength;
        
        // coding comes from the length constraint, and the length compared with lb and ub is
        // counted in characters, not bytes.
        int coding=p.codingUper;
        // characterSize is the byte width of one character in the converted array: 2 for
        // BMPString, 4 for UniversalString, 1 otherwise. For example, 6 bytes of BMPString are 3
        // characters.
        int characterSize=1;
        if (nature==IType.NATURE_BMP_STRING) {
            characterSize=2;
        } else if (nature==IType.NATURE_UNIVERSAL_STRING) {
            characterSize=4;
        } 
        byte[] bytesValue=UnicodeStringValue.convertStringToBytes(context, value, nature);
        int bytesCount=bytesValue.length;
        int length=bytesCount/characterSize;
        
        if (p.isExtensible) {
            if (length<p.lb || length>p.ub) {
                coding=0;
                currentPerItem.encodeBitOne();
            } else {
                currentPerItem.encodeBitZero();
            }
        }
        switch (coding) {
        // Case 1 writes nothing at all, neither a length nor any characters.
        case 1:
            return;
        case 2:
            // When the alphabet needs the full character width, the converted bytes are copied
            // verbatim. Otherwise the break leads to per-character encoding after the switch.
            if (runtime.perAlphabet.numberOfBitsUper==(8*characterSize)) {
                currentPerItem.encodeUnalignedOctetString(bytesValue, 0, bytesCount);
                return;
            }
            break;
        case 3:
            if (runtime.perAlphabet.numberOfBitsUper==(8*characterSize)) {
                currentPerItem.encodeUnalignedOctetString(bytesValue, 0, bytesCount);
                return;
            }
            break;
        case 4:
            // Cases 4 and 5 write the length minus lb in codingUperParam bits first, then the
            // characters by one of the two routes.
            currentPerItem.encodeUnalignedOneOctetBitField(length - p.lb, p.codingUperParam);
            if (runtime.perAlphabet.numberOfBitsUper==(8*characterSize)) {
                currentPerItem.encodeUnalignedOctetString(bytesValue, 0, bytesCount);
                return;
            }
            break;
        case 5:
            currentPerItem.encodeUnalignedSmallBitField(length - p.lb, p.codingUperParam);
            if (runtime.perAlphabet.numberOfBitsUper==(8*characterSize)) {
                currentPerItem.encodeUnalignedOctetString(bytesValue, 0, bytesCount);
                return;
            }
            break;
        case 0:
            {
                // beware with the fragmentation
                int encodedLength=0;
                int toEncode;
                do {
                    // Fragments count characters, so encodedLength is passed as a character
                    // offset; the helper converts it to bytes.
                    toEncode=length-encodedLength;
                    int fragmentLength=currentPerItem.encodeUnalignedSemiConstraintWholeLength(toEncode);
                    encodeUnalignedKnownMultiplierCharacters(runtime,bytesValue,characterSize,encodedLength,fragmentLength);
                    encodedLength+=fragmentLength;
                } while (toEncode>16383);
                return;
            }
        default:
            // this code should not be reached
            throw new DysfunctionException("the coding uper value is invalid");
        }
        // Reached from cases 2 to 5 when characters must be written one by one: all length
        // characters, starting at offset 0.
        encodeUnalignedKnownMultiplierCharacters(runtime,bytesValue,characterSize,0,length);
    }
    
    /**
     * Writes count characters starting at character offset, each in perAlphabet.numberOfBitsUper
     * bits. Multi-byte characters are assembled big-endian from charSize bytes. With a packed
     * alphabet, each character is first mapped to its index through the alphabet intervals.
     */
    private void encodeUnalignedKnownMultiplierCharacters(KnownMultiplierCharacterString runtime,byte[] value,int charSize,int offset,int count) throws Exception {
        if ((charSize>1) || (runtime.perAlphabet.isPackedUper)) {
            offset=offset*charSize;
            while (count>0) {
                // The first byte is read unsigned, so characters at or above 0x80 in their
                // leading byte stay positive.
                long charValue=(0xff&value[offset]);
                for (int j=1;j<charSize;j++) {
                    charValue<<=8;
                    offset++;
                    charValue+=(0xff&value[offset]);
                }
                offset++;
                if (runtime.perAlphabet.isPackedUper) {
                    // lookup the encoding values
                    for (int j=0;j<runtime.perAlphabet.interval.length;j++) {
                        PerAlphabetInterval interval=runtime.perAlphabet.interval[j];
                        if (charValue<=interval.vub && charValue>=interval.vlb) {
                            // The first interval containing the character maps it to
                            // interval.offset plus its distance from vlb. For an interval
                            // 0x41..0x5A with offset 0, 'C' (0x43) becomes 2. A character in no
                            // interval keeps its own code.
                            charValue=charValue+interval.offset-interval.vlb;
                            break;
                        }
                    }
                }                
                currentPerItem.encodeUnalignedSmallBitField(charValue,runtime.perAlphabet.numberOfBitsUper);
                count--;
            }
        } else {
            // Unpacked single-byte characters are written straight from the bytes, so offset is
            // already a byte index here.
            for (int i=offset;i<offset+count;i++) {
                currentPerItem.encodeUnalignedSmallBitField(value[i],runtime.perAlphabet.numberOfBitsUper);
            }
        }
    }
    
    public void visit(NonKnownMultiplierCharacterString runtime) throws Exception {

        short nature=runtime.getNature();
        if (!inValue.asnIsNature(nature)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        byte[] value;
        // UTF8String and the two IRI kinds are converted from their string form; other kinds are
        // taken as stored octets. Either way, the bytes get an unconstrained length and no
        // character constraint is applied.
        if (nature==IType.NATURE_UTF8_STRING 
                || nature==IType.NATURE_OID_IRI 
                || nature==IType.NATURE_RELATIVE_OID_IRI) {
            IUnicodeStringValue localValue=(IUnicodeStringValue) inValue;
            String valueStr=localValue.asnGetUSValue(context);
            value=UnicodeStringValue.convertStringToUnicode(context, valueStr, 
                    36);
        } else {
            IOctetStringValue localValue=(IOctetStringValue) inValue;
            value=localValue.asnGetOSValue(context);
        }
        currentPerItem.encodeUnalignedUnconstraintOctetString(value,0);
    }

    public void visit(OpenTypeFieldType runtime) throws Exception {
        // check the entering inValue -> must be openType
        if (!inValue.asnIsNature(IType.NATURE_OPEN_TYPE)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IOpenTypeValue localValue=(IOpenTypeValue) inValue;
        // The whole content, given or encoded here, goes into a nested open-type item, which
        // closeOpenType folds back before saveItem becomes current again.
        UnalignedPerItem saveItem=currentPerItem;
        currentPerItem=(UnalignedPerItem) currentPerItem.addOpenType();
        if (!localValue.asnIsDecodedValue(context)) {
            // Pre-encoded content is copied only when its rule tag is 2; any other tag fails
            // before any bytes are copied.
            short rule=localValue.asnGetEncodedRule(context);
            byte[] encoding=localValue.asnGetEncodedValue(context);
            // check that the encoding rule is the unaligned PER one
            if (rule==2) {
                currentPerItem.encodeUnalignedOctetString(encoding, 0, encoding.length);
            } else {
                throw new InvalidValueException("the encoding rule mismatch on open type",context.valuePath);
            }
        } else {
            // -------------------------------------------------
            // encode the decoded value
            // -------------------------------------------------
            int index=localValue.asnGetDecodedTypeIndex(context);
            IValue value=localValue.asnGetDecodedValue(context);
            AbstractSyntax abs=(AbstractSyntax)context.getAbstractSyntax();
            // The index must name an existing type assignment. The content is then encoded with
            // that assignment's type, with inValue set to the contained value.
            if (index>=abs.typeAssignment.length) {
                throw new InvalidValueException("the type in the open type is not a valid message type",context.valuePath);
            }
            TypeAssignment openTypeAss=abs.typeAssignment[index];
            inValue=value;
            context.valuePath.push(openTypeAss);
            Type type=(Type)openTypeAss.getType(context);
            type.accept(this);
            context.valuePath.pop();
            inValue=localValue;
        }
        currentPerItem=currentPerItem.closeOpenType(saveItem);
    }

    public void visit(LongInteger runtime) throws Exception {
        if (!inValue.asnIsNature(IType.NATURE_LONG_INTEGER)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        ILongIntegerValue localValue=(ILongIntegerValue) inValue;
        long value=localValue.asnGetLongValue(context);
        int coding=runtime.perNumber.codingUper;
        // The bounds are stored as LongIntegerValue objects. lb is read for every coding, while ub
        // is read only for the extension check.
        long lb=((LongIntegerValue)runtime.perNumber.lb).value;
        // check extensibility
        if (runtime.perNumber.isExtensible) {
            long ub=((LongIntegerValue)runtime.perNumber.ub).value;
            if (value<lb || value>ub) {
                coding=0;
                currentPerItem.encodeBitOne();
            } else {
                currentPerItem.encodeBitZero();
            }
        }
        switch (coding) {
        case 2:
            break;
        case 3:
            currentPerItem.encodeUnalignedOneOctetBitField((int)(value-lb), runtime.perNumber.codingUperParam);
            break;
        case 4:
            // The offset goes in codingUperParam bits. For lb 100, value 105 and codingUperParam
            // 3, the bits 101 are written.
            currentPerItem.encodeUnalignedSmallBitField(value-lb, runtime.perNumber.codingUperParam);
            break;
        case 1:
            currentPerItem.encodeUnalignedSemiConstraintWholeNumber(value-lb);
            break;
        case 0:
            currentPerItem.encodeUnalignedUnconstraintWholeNumber(value);
            break;
        default:
            // this code should not be reached
            throw new DysfunctionException("the coding uper value is invalid");
        }
        
    }

    public void visit(HugeInteger runtime) throws Exception {
        if (!inValue.asnIsNature(IType.NATURE_HUGE_INTEGER)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IOctetStringValue localValue=(IOctetStringValue) inValue;
        // The value is a byte array, compared with the bounds by HugeInteger.compareValues.
        // Offsets above lb are computed by substractValues into a new byte array.
        byte[] value=localValue.asnGetOSValue(context);
        ByteString lb=((HugeIntegerValue)runtime.perNumber.lb).value;
        int coding=runtime.perNumber.codingUper;
        // check extensibility
        if (runtime.perNumber.isExtensible) {
            ByteString ub=((HugeIntegerValue)runtime.perNumber.ub).value;
            if (HugeInteger.compareValues(value,lb)<0 
                    || HugeInteger.compareValues(value,ub)>0) {
                coding=0;
                currentPerItem.encodeBitOne();
            } else {
                currentPerItem.encodeBitZero();
            }
        }
        switch (coding) {
        case 2:
            break;
        case 3:
            byte[] sub=HugeInteger.substractValues(value, lb.value,lb.offset, lb.count);
            // Only the last octet of the difference is written, in codingUperParam bits.
            currentPerItem.encodeUnalignedOneOctetBitField(sub[sub.length-1], runtime.perNumber.codingUperParam);
            break;
        case 4:
            sub=HugeInteger.substractValues(value, lb.value,lb.offset, lb.count);
            // When the difference has at least codingUperParam bits, its low codingUperParam bits
            // are written. For example, codingUperParam 12 with a 3-octet difference gives first
            // 1: the low 4 bits of sub[1], then all 8 bits of sub[2].
            if ((sub.length<<3)>=runtime.perNumber.codingUperParam) {
	            int first=sub.length-1-(runtime.perNumber.codingUperParam>>3);
	            if ((runtime.perNumber.codingUperParam & 7)!=0) {			        
			        currentPerItem.encodeUnalignedOneOctetBitField(
			                sub[first], runtime.perNumber.codingUperParam & 7);
	            }
		        currentPerItem.encodeUnalignedLargeBitField(
		        		sub, first+1, (sub.length-1-first)<<3);
                    
            } else {
                // complete with zero bits.
                for (int i=runtime.perNumber.codingUperParam-(sub.length<<3);i>0;i--) {
                    // A shorter difference is left-padded with zero bits: codingUperParam 12 and a
                    // 1-octet difference give 4 zero bits followed by its 8 bits.
                    currentPerItem.encodeBitZero();
                }
                currentPerItem.encodeUnalignedLargeBitField(sub, 0, sub.length<<3);
            }
            break;
        case 1:
            sub=HugeInteger.substractValues(value, lb.value,lb.offset, lb.count);
            currentPerItem.encodeUnalignedSemiConstraintHugeNumber(sub);
            break;
        case 0:
            // Unconstrained values go through removeNonSignficativeBytes and are then written as
            // an octet string with an unconstrained length.
            value=HugeInteger.removeNonSignficativeBytes(value);
            currentPerItem.encodeUnalignedUnconstraintOctetString(value, 0);
            break;
        default:
            // this code should not be reached
            throw new DysfunctionException("the coding uper value is invalid");
        }
        
    }

    //---------------------------------------------------
    // Helpers and visitor methods for the ISO 8601 time types
    //---------------------------------------------------


    protected void uperEncodeYear(IISO8601DateValue value) throws Exception {
        // Chooses the year layout by range. 2005 to 2020 give year-2005 in 6 bits, so 2010 is
        // 000101; that value is below 16, so its first two bits are 00, which keeps it apart from
        // the prefixes 01, 10 and 11. 2021 to 2276 give 01 then year-2021 in 8 bits, so 2030 is 01
        // 00001001. 1749 to 2004 give 10 then year-1749 in 8 bits. Any other year gives 11 and an
        // unconstrained whole number.
        long year=value.asnGetYear(context);
        
        if (year > 2020L) {
            if (year <= 2276L) {
                currentPerItem.encodeUnalignedOneOctetBitField(1, 2);
                currentPerItem.encodeUnalignedOneOctetBitField((int)(year - 2021L), 8);
            } else {
                currentPerItem.encodeUnalignedOneOctetBitField(3, 2);
                currentPerItem.encodeUnalignedUnconstraintWholeNumber(year);
            }
        } else if (year >= 2005L) {
            int n = (int)((year - 2005L) & 0x0f);
            currentPerItem.encodeUnalignedOneOctetBitField(n, 6);
        } else if (year >= 1749L) {
            currentPerItem.encodeUnalignedOneOctetBitField(2, 2);
            currentPerItem.encodeUnalignedOneOctetBitField((int)(year - 1749L), 8);
        } else {
            currentPerItem.encodeUnalignedOneOctetBitField(3, 2);
            currentPerItem.encodeUnalignedUnconstraintWholeNumber(year);
        }
    }
    
    protected void uperEncodeAnyYear(IISO8601DateValue value) throws Exception {
        // Years with no range restriction use the unconstrained whole number form, with no prefix
        // bits.
        currentPerItem.encodeUnalignedUnconstraintWholeNumber( value.asnGetYear(context));
    }
    
    protected void uperEncodeDayInYear(IISO8601DateValue value) throws Exception {
        byte[] number = new byte[2];
        // The 9-bit day-of-year field holds day-1 split over two octets. Day 300 gives 299, stored
        // as 0x95 then 0x80, of which the first 9 bits, 100101011, are written.
        int day0 = value.asnGetDay(context)-1;

        number[0] = (byte) ((day0 & 0x1ff) >> 1);
        number[1] = (byte) ((day0 & 0x01) << 7);
        currentPerItem.encodeUnalignedLargeBitField(number, 0, 9);
    }
    
    protected void uperEncodeMonthDay(IISO8601DateValue value) throws Exception {
        byte[] number = new byte[2];
        // 9 bits: month-1 in 4 bits, then day-1 in 5. March 15 gives 0010 then 01110, built as the
        // octets 0x27 and 0x00.
        int day0 = value.asnGetDay(context)-1;
        
        number[0] = (byte) ((((value.asnGetMonth(context)-1) & 0x0f) << 4) |
                         ((day0 & 0x1f) >> 1));
        number[1] = (byte) ((day0 & 0x01) << 7);
        currentPerItem.encodeUnalignedLargeBitField(number, 0, 9);
    }
    
    protected void uperEncodeWeekDay(IISO8601DateValue value) throws Exception {
        byte[] number = new byte[2];
        // 9 bits: week-1 in 6 bits, then day-1 in 3. Week 10, day 3 gives 001001 then 010.
        int day0 = value.asnGetDay(context)-1;

        number[0] = (byte) ((((value.asnGetWeek(context)-1) & 0x3f) << 2) |
                         ((day0 & 0x07) >> 1));
        number[1] = (byte) ((day0 & 0x01) << 7);
        currentPerItem.encodeUnalignedLargeBitField(number, 0, 9);
    }
    
    protected void uperEncodeHourMinute(IISO8601TimeOfDayValue value) throws Exception {
        byte[] number = new byte[2];
        // 11 bits: hour in 5, then minute in 6. 13:45 gives 01101 then 101101, built as 0x6D and
        // 0xA0.
        int min = value.asnGetMinute(context);
        
        number[0] = (byte) (((value.asnGetHour(context) & 0x1f) << 3) |
                         ((min & 0x3f) >> 3));
        number[1] = (byte) ((min & 0x07) << 5);
        currentPerItem.encodeUnalignedLargeBitField(number, 0, 11);
    }
    
    protected void uperEncodeTimeInDay(IISO8601TimeOfDayValue value) throws Exception {
        byte[] number = new byte[3];
        // 17 bits: hour in 5, minute in 6 and second in 6, packed across three octets, with the
        // lowest second bit in the top bit of the third octet.
        int min = value.asnGetMinute(context);
        int sec = value.asnGetSecond(context);        
        
        number[0] = (byte) (((value.asnGetHour(context) & 0x1f) << 3) |
                         ((min & 0x3f) >> 3));
        number[1] = (byte) (((min & 0x07) << 5) |
                         ((sec & 0x3f) >> 1));
        number[2] = (byte) ((sec & 0x01) << 7);
        currentPerItem.encodeUnalignedLargeBitField(number, 0, 17);
    }
    
    protected void uperEncodeTimeDifference(IISO8601TimeOfDayValue value) throws Exception {
        byte[] number = new byte[2]; 
        // The bits are: minutes present, sign, 4 bits of hour difference and, only when minutes
        // are present, 6 bits of minutes-1. Without minutes, 6 bits are written with a leading 0.
        // -05:30 gives the 12 bits 1 1 0101 011101, from the octets 0xD5 and 0xD0.
        int hourdiff=value.asnGetDiffHour(context);
        int mindiff=value.asnGetDiffMinute(context);

        if (value.asnIsDiffNegative(context)) {
            number[0] = (byte) (0x40 | ((hourdiff & 0x0f) << 2));
        } else {
            number[0] = (byte) ((hourdiff & 0x0f) << 2);
        }
        if (mindiff > 0) {
            mindiff--;
            number[0] |= 0x80;
            number[0] |= ((mindiff & 0x3f) >> 4);
            number[1] = (byte) ((mindiff & 0x0f) << 4);
            currentPerItem.encodeUnalignedLargeBitField(number, 0, 12);
        } else {
            currentPerItem.encodeUnalignedLargeBitField(number, 0, 6);
        }
    }
    
    protected void uperEncodeTimeFraction(IISO8601TimeOfDayValue value) throws Exception {
        long fraction = value.asnGetTimeOfDayFraction(context);
        // Fractions below 1000 take 11 bits, whose top bit is then 0 because 999 needs only 10
        // bits. Larger fractions write a 1 bit followed by an unconstrained whole number, so the
        // first bit tells the two forms apart.
        boolean isExtended = (fraction >= 1000L);
        
        if (isExtended) {
            currentPerItem.encodeUnalignedOneOctetBitField(1, 1);
            currentPerItem.encodeUnalignedUnconstraintWholeNumber(fraction);
        } else {
            currentPerItem.encodeUnalignedSmallBitField((int)fraction, 11);
        }
    }
    
    protected void uperEncodeRecurrence(Settings settings, long value) throws Exception {
        // A single 0 bit is written when settings.recurrence is 1 or the value is Long.MAX_VALUE.
        // Otherwise a 1 bit is followed by the count as an unconstrained whole number.
        if ((settings.recurrence == 1) || (value == Long.MAX_VALUE)) {
            currentPerItem.encodeUnalignedOneOctetBitField(0, 1);
        } else {
            currentPerItem.encodeUnalignedOneOctetBitField(1, 1);
            currentPerItem.encodeUnalignedUnconstraintWholeNumber(value);
        }
    }

    protected void uperEncodeDurationField(long value, int nb, long max) throws Exception {
        // Values up to max fit the nb-bit field; larger ones write a single 1 bit and then an
        // unconstrained whole number. For years, with max 31 in 6 bits, 12 years give 001100.
        if (value <= max) {
            currentPerItem.encodeUnalignedOneOctetBitField((int)value, nb);
        } else {
            currentPerItem.encodeUnalignedOneOctetBitField(1, 1);
            currentPerItem.encodeUnalignedUnconstraintWholeNumber(value);
        }
    }

    protected void uperEncodeDate(byte coding, IISO8601DateValue value) throws Exception {
        // Codings 1 and 2 write the century, in 7 bits or unconstrained. Codings 3 to 14 write a
        // year followed by nothing, a month, a month and day, a day of the year, a week, or a week
        // and day; odd codings use uperEncodeYear and even ones uperEncodeAnyYear. Any other
        // coding is an invalid value.
        switch (coding) {
            case 1:
                {
                    currentPerItem.encodeUnalignedOneOctetBitField((int)(value.asnGetCentury(context)), 7);
                }
                break;
            case 2:
                {
                    currentPerItem.encodeUnalignedUnconstraintWholeNumber(value.asnGetCentury(context));
                }
                break;
            case 3:
                {
                    uperEncodeYear(value);
                }
                break;
            case 4:
                {
                    uperEncodeAnyYear(value);
                }
                break;
            case 5:
                {
                    uperEncodeYear(value);
                    // Month-1 goes in 4 bits, so December is written as 1011.
                    currentPerItem.encodeUnalignedOneOctetBitField(value.asnGetMonth(context)-1, 4);
                }
                break;
            case 6:
                {
                    uperEncodeAnyYear(value);
                    currentPerItem.encodeUnalignedOneOctetBitField(value.asnGetMonth(context)-1, 4);
                }
                break;
            case 7:
                {
                    uperEncodeYear(value);
                    uperEncodeMonthDay(value);
                }
                break;
            case 8:
                {
                    uperEncodeAnyYear(value);
                    uperEncodeMonthDay(value);
                }
                break;
            case 9:
                {
                    uperEncodeYear(value);
                    uperEncodeDayInYear(value);
                }
                break;
            case 10:
                {
                    uperEncodeAnyYear(value);
                    uperEncodeDayInYear(value);
                }
                break;
            case 11:
                {
                    uperEncodeYear(value);
                    // Week-1 goes in 6 bits, so week 53 is written as 110100.
                    currentPerItem.encodeUnalignedOneOctetBitField(value.asnGetWeek(context)-1, 6);
                }
                break;
            case 12:
                {
                    uperEncodeAnyYear(value);
                    currentPerItem.encodeUnalignedOneOctetBitField(value.asnGetWeek(context)-1, 6);
                }
                break;
            case 13:
                {
                    uperEncodeYear(value);
                    uperEncodeWeekDay(value);
                }
                break;
            case 14:
                {
                    uperEncodeAnyYear(value);
                    uperEncodeWeekDay(value);
                }
                break;
            default:
                throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
    }

    protected void uperEncodeDateType(byte coding, Settings settings, IISO8601DateValue value) throws Exception {
        // Coding 54 is resolved to the concrete coding chosen for this value. coding-1 then goes
        // in 4 bits, so coding 7 gives 0110, before the date fields.
        if (coding == 54) {
            coding = ISO8601TimeToolkit.getDateCoding (settings, value);
        }

        currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 4);
        uperEncodeDate(coding, value);
    }

    protected void uperEncodeDateMixedEnc(Settings settings, IISO8601DateValue value) throws Exception {
        byte coding = ISO8601TimeToolkit.getDateCoding (settings, value);

        // The mixed form writes coding-1 in 6 bits instead of 4, so coding 13 gives 001100.
        currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 6);
        uperEncodeDate(coding, value);
    }

    public void visit(Date runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        // Only the first coding of the constraint decides the form. The settings lookup must
        // succeed even for a fixed coding, which does not use the result.
        byte coding = runtime.settingsConstraint.coding[0];
        IISO8601DateValue value = (IISO8601DateValue)inValue;
        Settings setting = ISO8601TimeToolkit.getSettingsDate(runtime.settingsConstraint, value, false);
        if (setting == null) {
            throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
        
        if (coding == 54) {
            uperEncodeDateMixedEnc(setting, value);
        } else {
            uperEncodeDate(coding, value);
        }
    }
    
    protected void uperEncodeTimeOfDay(byte coding, IISO8601TimeOfDayValue value) throws Exception {
        // The codings pair up by content: hour alone, hour and minute, or hour, minute and second,
        // each optionally with a fraction. A time difference is added on codings 17, 20, 23, 26,
        // 29 and 32.
        switch (coding) {
            case 15:
            case 16:
                {
                    currentPerItem.encodeUnalignedOneOctetBitField(value.asnGetHour(context), 5);
                }
                break;
            case 17:
                {
                    currentPerItem.encodeUnalignedOneOctetBitField(value.asnGetHour(context), 5);
                    uperEncodeTimeDifference(value);
                }
                break;
            case 18:
            case 19:
                {
                    uperEncodeHourMinute(value);
                }
                break;
            case 20:
                {
                    uperEncodeHourMinute(value);
                    uperEncodeTimeDifference(value);
                }
                break;
            case 21:
            case 22:
                {
                    uperEncodeTimeInDay(value);
                }
                break;
            case 23:
                {
                    uperEncodeTimeInDay(value);
                    uperEncodeTimeDifference(value);
                }
                break;
            case 24:
            case 25:
                {
                    currentPerItem.encodeUnalignedOneOctetBitField(value.asnGetHour(context), 5);
                    uperEncodeTimeFraction(value);
                }
                break;
            case 26:
                {
                    currentPerItem.encodeUnalignedOneOctetBitField(value.asnGetHour(context), 5);
                    uperEncodeTimeFraction(value);
                    uperEncodeTimeDifference(value);
                }
                break;
            case 27:
            case 28:
                {
                    uperEncodeHourMinute(value);
                    uperEncodeTimeFraction(value);
                }
                break;
            case 29:
                {
                    uperEncodeHourMinute(value);
                    uperEncodeTimeFraction(value);
                    uperEncodeTimeDifference(value);
                }
                break;
            case 30:
            case 31:
                {
                    uperEncodeTimeInDay(value);
                    uperEncodeTimeFraction(value);
                }
                break;
            case 32:
                {
                    uperEncodeTimeInDay(value);
                    uperEncodeTimeFraction(value);
                    uperEncodeTimeDifference(value);
                }
                break;
            default:
                throw new InvalidValueException("invalid TIME value",context.valuePath);
       }
    }
    
    protected void uperEncodeTimeOfDayMixedEnc(Settings settings, IISO8601TimeOfDayValue value) throws Exception {
        int fractionDigits = 0;
        byte coding = ISO8601TimeToolkit.getTimeOfDayCoding (settings, value);

        // coding-1 goes in 6 bits. Codings 24 and above carry a fraction whose digit count comes
        // from the settings when positive, otherwise from the value; it is written as digits-1
        // before the time fields, and zero digits is an invalid value.
        currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 6);
        
        if (coding >= 24) {
            if (settings.fractionValue > 0) {
                fractionDigits = settings.fractionValue;
            } else {
                fractionDigits = value.asnGetTimeOfDayFractionDigits(context);
            }
            if (fractionDigits > 0) {
                currentPerItem.encodeUnalignedSemiConstraintWholeNumber(fractionDigits-1);
            } else {
                throw new InvalidValueException("invalid TIME value",context.valuePath);
            }
        }
       
        uperEncodeTimeOfDay(coding, value);
    }
    
    protected void uperEncodeTimeType(byte coding, Settings settings, IISO8601TimeOfDayValue value) throws Exception {
        int fractionDigits = 0;
        
        // Coding 54 is resolved for the value. One bit then says whether a fraction digit count
        // follows, and coding-15 goes in 5 bits, so coding 20 gives 00101.
        if (coding == 54) {
            coding = ISO8601TimeToolkit.getTimeOfDayCoding (settings, value);
        }
        
        if (coding >= 24) {
            if (settings.fractionValue > 0) {
                fractionDigits = settings.fractionValue;
            } else {
                fractionDigits = value.asnGetTimeOfDayFractionDigits(context);
            }
        }

        // Codings below 24 leave fractionDigits at 0, so they write the 0 bit and no count.
        if (fractionDigits > 0) {
            currentPerItem.encodeUnalignedOneOctetBitField(1, 1);
            currentPerItem.encodeUnalignedSemiConstraintWholeNumber(fractionDigits-1);
        } else {
            currentPerItem.encodeUnalignedOneOctetBitField(0, 1);
        }

        currentPerItem.encodeUnalignedOneOctetBitField(coding - 15, 5);
        uperEncodeTimeOfDay(coding, value);
    }

    public void visit(TimeOfDay runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        // Same scheme as the date: the first coding picks the fixed or mixed form, and the
        // settings lookup must succeed in both cases.
        byte coding = runtime.settingsConstraint.coding[0];
        IISO8601TimeOfDayValue value = (IISO8601TimeOfDayValue)inValue;
        Settings setting = ISO8601TimeToolkit.getSettingsTimeOfDay(runtime.settingsConstraint, value, false);
        if (setting == null) {
            throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
        
        if (coding == 54) {
            uperEncodeTimeOfDayMixedEnc(setting, value);
        } else {
            uperEncodeTimeOfDay(coding, value);
        }
    }
    
    protected void uperEncodeDateTime(byte[] codings, IISO8601DateTimeValue value) throws Exception {
        // The date uses codings[1] and the time codings[2]; codings[0] is not read here.
        uperEncodeDate(codings[1], value.asnGetDate(context));
        uperEncodeTimeOfDay(codings[2], value.asnGetTime (context));
    }

    protected void uperEncodeDateTimeMixedEnc(byte[] codings, Settings settings, 
            IISO8601DateTimeValue value, boolean alternativeAlreadyCoded) throws Exception {
        // The 6-bit alternative number 32 is written only when the caller has not already written
        // an interval alternative. The date and the time each carry their own type header after
        // it.
        if (!alternativeAlreadyCoded) {
            currentPerItem.encodeUnalignedOneOctetBitField(32, 6); // DateTime enumeration
        }
        
        uperEncodeDateType(codings[1], settings, value.asnGetDate(context));
        uperEncodeTimeType(codings[2], settings, value.asnGetTime (context));
    }
    
    public void visit(DateTime runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IISO8601DateTimeValue value = (IISO8601DateTimeValue)inValue;

        // The constraint's mixed flag selects headers and per-value codings. Otherwise the fixed
        // codings are written with no header.
        if (runtime.settingsConstraint.isMixed) {
            Settings setting = ISO8601TimeToolkit.getSettingsDateTime(runtime.settingsConstraint, value, false);
            if (setting == null) {
                throw new InvalidValueException("invalid TIME value",context.valuePath);
            }
            uperEncodeDateTimeMixedEnc(runtime.settingsConstraint.coding, setting, value, false);
        } else {
            uperEncodeDateTime(runtime.settingsConstraint.coding, value);
        }
    }
    
    protected void uperEncodeStartEnd(byte[] codings, Settings settings, 
            IISO8601StartEndValue value) throws Exception {
        byte coding = codings[0];
        
        // codings with recurrence are 10 above the plain ones
        if (coding >= 44) {
            uperEncodeRecurrence(settings, value.asnGetRecurrence(context));
            coding -= 10;
        }
        
        // Coding 34 writes two dates, 35 two times of day and 36 two date-times, start first; any
        // other coding is invalid.
        switch (coding) {
            case 34:
                {
                    uperEncodeDate(codings[1], value.asnGetStart(context).asnGetDate (context));
                    uperEncodeDate(codings[1], value.asnGetEnd(context).asnGetDate (context));
                }
                break;
            case 35:
                {
                    uperEncodeTimeOfDay(codings[2], value.asnGetStart(context).asnGetTime (context));
                    uperEncodeTimeOfDay(codings[2], value.asnGetEnd(context).asnGetTime (context));
                }
                break;
            case 36:
                {
                    uperEncodeDateTime(codings, value.asnGetStart(context));
                    uperEncodeDateTime(codings, value.asnGetEnd(context));
                }
                break;
             default:
                throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
    }
    protected void uperEncodeStartEndMixedEnc(byte[] codings, Settings settings, 
            IISO8601StartEndValue value, byte basic) throws Exception {
        boolean isDate;
        boolean isTime;
        byte coding = codings[0];
        
        // With coding 54, the form is derived from the start point. It has a date part unless
        // sePoint is 2 and a time part unless sePoint is 1, each only when present with a nonzero
        // type. Date and time give 36, date only 34, time only 35.
        if (coding == 54) {
            isDate = (settings.sePoint != 2) && 
                     (value.asnGetStart(context).asnGetDate (context) != null) && 
                     (value.asnGetStart(context).asnGetDate (context).asnGetDateType(context) != 0);
            isTime = (settings.sePoint != 1) && 
                     (value.asnGetStart(context).asnGetTime (context) != null) && 
                     (value.asnGetStart(context).asnGetTime (context).asnGetTimeOfDayType(context) != 0);
        
            if (isDate) 
                coding = (isTime) ? (byte)36 : (byte)34;
            else if (isTime)
                coding = 35;
            else 
                throw new InvalidValueException("invalid TIME value",context.valuePath);

            // basic 0 lets the value decide: 5 when it has a recurrence, else 4. basic 5 raises
            // the coding by 10, so a date-time interval with recurrence becomes 46 and is written
            // as 45 in 6 bits.
            if (basic == 0) {
                basic = (value.asnHasRecurrence(context)) ? (byte)5 : (byte)4;
            }

            if (basic == 5) 
                coding += 10;
        }
        
        currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 6);
        // A coding of 44 or more, given or derived, writes the recurrence right after the header
        // and is brought back into the range 34 to 36.
        if (coding >= 44) {
            uperEncodeRecurrence(settings, value.asnGetRecurrence(context));
            coding -= 10;
        }
        
        switch (coding) {
            case 34:
                {
                    // In the mixed form, each point carries its own type header through the
                    // DateType, TimeType or mixed date-time helpers.
                    uperEncodeDateType(codings[1], settings, value.asnGetStart(context).asnGetDate (context));
                    uperEncodeDateType(codings[1], settings, value.asnGetEnd(context).asnGetDate (context));
                }
                break;
            case 35:
                {
                    uperEncodeTimeType(codings[2], settings, value.asnGetStart(context).asnGetTime (context));
                    uperEncodeTimeType(codings[2], settings, value.asnGetEnd(context).asnGetTime (context));
                }
                break;
            case 36:
                {
                    uperEncodeDateTimeMixedEnc(codings, settings, value.asnGetStart(context), true);
                    uperEncodeDateTimeMixedEnc(codings, settings, value.asnGetEnd(context), true);
                }
                break;
             default:
                throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
    }

    public void visit(StartEnd runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IISO8601StartEndValue value = (IISO8601StartEndValue)inValue;
        // The settings lookup must succeed; setting.basic is passed on so the mixed path knows
        // whether a recurrence is expected.
        Settings setting = ISO8601TimeToolkit.getSettingsStartEnd(runtime.settingsConstraint, value, false);
        if (setting == null) {
            throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
        
        if (runtime.settingsConstraint.isMixed) {
            uperEncodeStartEndMixedEnc(runtime.settingsConstraint.coding, setting, 
                    value, setting.basic);
        } else {
            uperEncodeStartEnd(runtime.settingsConstraint.coding, setting, value);
        }
    }

    protected void uperEncodeDuration(Settings settings, IISO8601DurationValue value, byte basic) throws Exception {
        // optional collects presence flags: 0x80 years, 0x40 months, 0x20 weeks, 0x10 days, 0x08
        // hours, 0x04 minutes, 0x02 seconds and 0x01 fraction. It is written as 8 bits, and the
        // flagged fields follow in that order.
        byte optional = 0;
        int extensionBit;
        boolean last;
        
        // A recurrence is written when basic is 5, or when basic is 0 and the value has one.
        // Callers that pass 4 get none.
        if (((basic == 0) && value.asnHasRecurrence(context)) || 
            ((basic == 5))) {
            uperEncodeRecurrence(settings, value.asnGetRecurrence(context));
        }

        // from the accuracy, fall through to the larger units
        last = true;
        // The accuracy selects the smallest unit, and the cases fall through to larger ones. A
        // unit is flagged when it is nonzero or when no smaller unit has been flagged yet.
        // Example: accuracy 2 with 0 hours, 3 days and no months or years flags hours because last
        // is still true and days because they are nonzero, giving 0x18. Accuracy 0 always flags
        // seconds, and accuracy 6 flags weeks alone.
        switch(value.asnGetAccuracy(context)) {
            case 0:
                optional |= 0x02;
                last = false;
            case 1:
                if ((value.asnGetMinutes(context) != 0L) || last) {
                    optional |= 0x04;
                    last = false;
                }
            case 2:
                if ((value.asnGetHours(context) != 0L) || last) {
                    optional |= 0x08;
                    last = false;
                }
            case 3:
                if ((value.asnGetDays(context) != 0L) || last) {
                    optional |= 0x10;
                    last = false;
                }
            case 4:
                if ((value.asnGetMonths(context) != 0L) || last) {
                    optional |= 0x40;
                    last = false;
                }
            case 5:
                if ((value.asnGetYears(context) != 0L) || last) {
                    optional |= 0x80;
                    last = false;
                }
                break;
            case 6:
                optional |= 0x20;
                last = false;
                break;
            default: 
                throw new InvalidValueException("invalid TIME value",context.valuePath);
        }

        if (last) 
            throw new InvalidValueException("invalid TIME value",context.valuePath);
        
        // Any positive fraction digit count adds the fraction flag, whatever the accuracy.
        if (value.asnGetFractionDigits(context) > 0) 
            optional |= 0x01;
        
        currentPerItem.encodeUnalignedOneOctetBitField(optional, 8);

        if ((optional & 0x80) != 0) 
            uperEncodeDurationField(value.asnGetYears   (context),   6,    31);
        if ((optional & 0x40) != 0) 
            uperEncodeDurationField(value.asnGetMonths  (context),   5,    15);
        if ((optional & 0x20) != 0) 
            uperEncodeDurationField(value.asnGetWeeks   (context),   7,    63);
        if ((optional & 0x10) != 0) 
            uperEncodeDurationField(value.asnGetDays    (context),   6,    31);
        if ((optional & 0x08) != 0) 
            uperEncodeDurationField(value.asnGetHours   (context),   6,    31);
        if ((optional & 0x04) != 0) 
            uperEncodeDurationField(value.asnGetMinutes (context),   7,    63);
        if ((optional & 0x02) != 0) 
            uperEncodeDurationField(value.asnGetSeconds (context),   7,    63);
        if ((optional & 0x01) != 0) {
            long fraction = value.asnGetFraction(context);
            int  fractionDigits = value.asnGetFractionDigits(context);
            // The digit count uses 3 bits holding digits-1 for 1 to 3 digits, otherwise a 1 bit
            // and an unconstrained number. The fraction minus 1 uses 11 bits below 1000, otherwise
            // a 1 bit and an unconstrained number. For 2 digits and fraction 50, the bits are 001
            // then 00000110001.
            extensionBit  = fraction >= 1000L ? 1 : 0;
            
            if (fractionDigits < 4) {
                currentPerItem.encodeUnalignedOneOctetBitField(fractionDigits-1, 3);
            } else {
                currentPerItem.encodeUnalignedOneOctetBitField(1, 1);
                currentPerItem.encodeUnalignedUnconstraintWholeNumber(fractionDigits-1);
            }

            if (extensionBit == 0) {
                currentPerItem.encodeUnalignedSmallBitField((int)fraction-1, 11);
            } else {
                currentPerItem.encodeUnalignedOneOctetBitField(extensionBit, 1);
                currentPerItem.encodeUnalignedUnconstraintWholeNumber(fraction-1L);
            }
        }
    }

    public void visit(Duration runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IISO8601DurationValue value = (IISO8601DurationValue)inValue;
        Settings setting = ISO8601TimeToolkit.getSettingsDuration(
                runtime.settingsConstraint, value, false);
        if (setting == null) {
            throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
        
        // The encoding uses the first settings entry of the constraint and its basic value; the
        // settings looked up above only have to exist.
        Settings settings = runtime.settingsConstraint.settings[0];
        uperEncodeDuration(settings, value, settings.basic);
    }
    
    protected void uperEncodeStartDuration(byte[] codings, Settings settings, 
            IISO8601StartDurationValue value) throws Exception {
        IISO8601DurationValue duration;
        byte coding = codings[0];
        
        duration = value.asnGetDuration(context);
        // Codings 48 and above carry a recurrence taken from the duration, written before the
        // start point. The duration itself is then written with basic 4, so its helper adds no
        // second recurrence.
        if (coding >= 48) {
            uperEncodeRecurrence(settings, duration.asnGetRecurrence(context));
            coding -= 10;
        }
        
        // Coding 38 is a date start point, 39 a time of day and 40 a date-time.
        switch (coding) {
            case 38:
                {
                    uperEncodeDate(codings[1], value.asnGetStartPoint(context).asnGetDate(context));
                }
                break;
            case 39:
                {
                    uperEncodeTimeOfDay(codings[2], value.asnGetStartPoint(context).asnGetTime(context));
                }
                break;
            case 40:
                {
                    uperEncodeDateTime(codings, value.asnGetStartPoint(context));
                }
                break;
            default: 
                throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
        uperEncodeDuration(settings, duration, (byte)4);
    }

    protected void uperEncodeStartDurationMixedEnc(byte[] codings, Settings settings, 
            IISO8601StartDurationValue value, byte basic) throws Exception {
        boolean isDate;
        boolean isTime;
        IISO8601DurationValue duration;
        byte coding = codings[0];

        duration = value.asnGetDuration(context);
        // Same derivation as the mixed start-end form: 38, 39 or 40 from the start point, plus 10
        // when basic resolves to 5.
        if (coding == 54) {
            isDate = (settings.sePoint != 2) && 
                     (value.asnGetStartPoint(context).asnGetDate (context) != null) && 
                     (value.asnGetStartPoint(context).asnGetDate (context).asnGetDateType(context) != 0);
            isTime = (settings.sePoint != 1) && 
                     (value.asnGetStartPoint(context).asnGetTime (context) != null) && 
                     (value.asnGetStartPoint(context).asnGetTime (context).asnGetTimeOfDayType(context) != 0);
        
            if (isDate) 
                coding = (isTime) ? (byte)40 : (byte)38;
            else if (isTime)
                coding = 39;
            else 
                throw new InvalidValueException("invalid TIME value",context.valuePath);

            if (basic == 0) {
                basic = (duration.asnHasRecurrence(context)) ? (byte)5 : (byte)4;
            }

            if (basic == 5) 
                coding += 10;
        }
        
        currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 6);

        // Here the recurrence follows from basic being 5, not from the value of the coding.
        if (basic == 5) {
            uperEncodeRecurrence(settings, duration.asnGetRecurrence(context));
            coding -= 10;
        }
        
        switch (coding) {
            case 38:
                {
                    uperEncodeDateType(codings[1], settings, value.asnGetStartPoint(context).asnGetDate(context));
                }
            break;
            case 39:
                {
                    uperEncodeTimeType(codings[2], settings, value.asnGetStartPoint(context).asnGetTime(context));
                }
            break;
            case 40:
                {
                    uperEncodeDateTimeMixedEnc(codings, settings, value.asnGetStartPoint(context), true);
                }
            break;
            default: 
                throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
        uperEncodeDuration(settings, duration, (byte)4);
    }

    public void visit(StartDuration runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IISO8601StartDurationValue value = (IISO8601StartDurationValue)inValue;
        Settings setting = ISO8601TimeToolkit.getSettingsStartDuration(
                runtime.settingsConstraint, value, false);
        if (setting == null) {
            throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
        if (runtime.settingsConstraint.isMixed) {
            uperEncodeStartDurationMixedEnc(runtime.settingsConstraint.coding, setting, value, setting.basic);
        } else {
            uperEncodeStartDuration(runtime.settingsConstraint.coding, setting, value);
        }
    }

    protected void uperEncodeDurationEnd(byte[] codings, Settings settings, 
            IISO8601DurationEndValue value) throws Exception {
        IISO8601DurationValue duration;
        byte coding = codings[0];
        
        duration = value.asnGetDuration(context);
        // Codings 51 and above carry a recurrence. Unlike the start-duration form, the duration is
        // written before the end point.
        if (coding >= 51) {
            uperEncodeRecurrence(settings, duration.asnGetRecurrence(context));
            coding -= 10;
        }
        
        uperEncodeDuration(settings, duration, (byte)4);
        
        // Coding 41 is a date end point, 42 a time of day and 43 a date-time.
        switch (coding) {
            case 41:
                {
                    uperEncodeDate(codings[1], value.asnGetEndPoint(context).asnGetDate(context));
                }
                break;
            case 42:
                {
                    uperEncodeTimeOfDay(codings[2], value.asnGetEndPoint(context).asnGetTime(context));
                }
                break;
            case 43:
                {
                    uperEncodeDateTime(codings, value.asnGetEndPoint(context));
                }
                break;
             default:
                throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
    }

    protected void uperEncodeDurationEndMixedEnc(byte[] codings, Settings settings, 
            IISO8601DurationEndValue value, byte basic) throws Exception {
        boolean isDate;
        boolean isTime;
        byte coding = codings[0];
        IISO8601DurationValue duration;
        
        duration = value.asnGetDuration(context);
        // The form 41, 42 or 43 is derived from the end point and raised by 10 when basic resolves
        // to 5. After the 6-bit header and the optional recurrence, the duration comes before the
        // end point.
        if (coding == 54) {
            isDate = (settings.sePoint != 2) && 
                     (value.asnGetEndPoint(context).asnGetDate (context) != null) && 
                     (value.asnGetEndPoint(context).asnGetDate (context).asnGetDateType(context) != 0);
            isTime = (settings.sePoint != 1) && 
                     (value.asnGetEndPoint(context).asnGetTime (context) != null) && 
                     (value.asnGetEndPoint(context).asnGetTime (context).asnGetTimeOfDayType(context) != 0);
        
            if (isDate) 
                coding = (isTime) ? (byte)43 : (byte)41;
            else if (isTime)
                coding = 42;
            else 
                throw new InvalidValueException("invalid TIME value",context.valuePath);

            if (basic == 0) {
                basic = (duration.asnHasRecurrence(context)) ? (byte)5 : (byte)4;
            }

            if (basic == 5) 
                coding += 10;
        }
        
        currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 6);

        if (basic == 5) {
            uperEncodeRecurrence(settings, duration.asnGetRecurrence(context));
            coding -= 10;
        }
        
        uperEncodeDuration(settings, duration, (byte)4);

        switch (coding) {
            case 41:
                {
                    uperEncodeDateType(codings[1], settings, value.asnGetEndPoint(context).asnGetDate(context));
                }
                break;
            case 42:
                {
                    uperEncodeTimeType(codings[2], settings, value.asnGetEndPoint(context).asnGetTime(context));
                }
                break;
            case 43:
                {
                    uperEncodeDateTimeMixedEnc(codings, settings, value.asnGetEndPoint(context), true);
                }
                break;
             default:
                throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
    }

    public void visit(DurationEnd runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IISO8601DurationEndValue value = (IISO8601DurationEndValue)inValue;
        Settings setting = ISO8601TimeToolkit.getSettingsDurationEnd(runtime.settingsConstraint, value, false);
        if (setting == null) {
            throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
        if (runtime.settingsConstraint.isMixed) {
            uperEncodeDurationEndMixedEnc(runtime.settingsConstraint.coding, setting, value, setting.basic);
        } else {
            uperEncodeDurationEnd(runtime.settingsConstraint.coding, setting, value);
        }
    }

    protected void uperEncodeInterval(byte[] codings, Settings settings, 
                                       IISO8601TimeValue time, byte basic) throws Exception {
        // The value's time type selects the interval form: 4 start-end, 6 start-duration and 7
        // duration-end go to the mixed helpers, and 5 is a duration alone.
        switch (time.asnGetTimeType(context)) {
            case 4:
                uperEncodeStartEndMixedEnc(codings, settings, 
                        (IISO8601StartEndValue)time.asnGetTimeValue (context), basic);
                break;
            case 5:
                IISO8601DurationValue value = (IISO8601DurationValue)time.asnGetTimeValue(context);
                // A lone duration uses coding 37, or 47 when basic resolves to 5, written as
                // coding-1 in 6 bits. The duration helper then writes the recurrence itself when
                // basic is 5.
                byte coding = 37;
                if (basic == 0) {
                    basic = (value.asnHasRecurrence(context)) ? (byte)5 : (byte)4;
                }
                if (basic == 5)
                    coding = 47;
                currentPerItem.encodeUnalignedOneOctetBitField(coding - 1, 6);
                uperEncodeDuration(settings, value, basic);
                break;
            case 6:
                uperEncodeStartDurationMixedEnc(codings, settings, 
                        (IISO8601StartDurationValue)time.asnGetTimeValue(context), basic);
                break;
            case 7:
                uperEncodeDurationEndMixedEnc(codings, settings, 
                        (IISO8601DurationEndValue)time.asnGetTimeValue(context), basic);
                break;
            default: 
                throw new InvalidValueException("invalid Interval value",context.valuePath);
        }
    }
    
    public void visit(Interval runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IISO8601IntervalValue value = (IISO8601IntervalValue)inValue;
        Settings setting = ISO8601TimeToolkit.getSettingsInterval(runtime.settingsConstraint, value, false);
        if (setting == null) {
            throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
        // A plain interval passes basic 4, so no recurrence is written for it.
        uperEncodeInterval(runtime.settingsConstraint.coding, setting, value, (byte)4);
    }

    public void visit(RecInterval runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IISO8601IntervalValue value = (IISO8601IntervalValue)inValue;
        Settings setting = ISO8601TimeToolkit.getSettingsRecInterval(runtime.settingsConstraint, value, false);
        if (setting == null) {
            throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
        // A recurring interval passes basic 5, which forces the recurrence forms.
        uperEncodeInterval(runtime.settingsConstraint.coding, setting, value, (byte)5);
    }

    public void visit(ISO8601Time runtime) throws Exception {
        if (!inValue.asnIsNature(runtime.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",context.valuePath);
        }
        IISO8601TimeValue value = (IISO8601TimeValue)inValue;
        Settings setting = ISO8601TimeToolkit.getSettingsISO8601Time(runtime.settingsConstraint, value, false);
        if (setting == null) {
            throw new InvalidValueException("invalid TIME value",context.valuePath);
        }
       
        // Time types 1, 2 and 3 use the mixed date, time-of-day and date-time forms, the last one
        // with its 6-bit header. Anything else is treated as an interval with basic 0, which lets
        // each value decide about recurrence.
        switch (value.asnGetTimeType(context)) {
            case 1:
                uperEncodeDateMixedEnc(setting, 
                        (IISO8601DateValue)value.asnGetTimeValue(context));
                break;
            case 2:
                uperEncodeTimeOfDayMixedEnc(setting, 
                        (IISO8601TimeOfDayValue)value.asnGetTimeValue(context));
                break;
            case 3:
                uperEncodeDateTimeMixedEnc(runtime.settingsConstraint.coding, setting, 
                        (IISO8601DateTimeValue)value.asnGetTimeValue(context), 
                        false);
                break;
            default:
                uperEncodeInterval(runtime.settingsConstraint.coding, setting, value, (byte)0);
                break;
        }
    }
    
    //---------------------------------------------------
    // OID-IRI types are encoded as non known-multiplier character strings
    //---------------------------------------------------
    public void visit(OidIRI runtime) throws Exception {
        // OID-IRI values go through the non-known-multiplier string path, which converts their
        // string form and writes it with an unconstrained length.
        visit((NonKnownMultiplierCharacterString)runtime);
    }

    public void visit(RelativeOidIRI runtime) throws Exception {
        // Relative OID-IRI values share the same string path.
        visit((NonKnownMultiplierCharacterString)runtime);
    }

}
