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
import fr.lanrenix.asnsdk.japi.vi.ISetSeqExtensionGroup;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.jrnt.per.PerInputStream;
import fr.lanrenix.asnsdk.jrnt.per.UnalignedPerDecoding;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * UperDecoder is the Unaligned PER decoder. It decodes an incoming stream following the Unaligned PER rules
 * defined in ITU-T Rec. X.691 (ISO/IEC 8825-2).
 *
 * @see TypeAssignment
 * @see UnalignedPerDecoding
 */

public class UperDecoder extends RuntimeDecoder {

    // The input Stream
    protected InputStream inStream;

    // The Value associated to the Node
    protected IValue outValue;

    // The Unaligned Per Decoder
    protected UnalignedPerDecoding decoder;

    // Management required by AT context sensitive Constraints
    protected AtNotationContext atNotationContext;

    // Offsets to set to the Values
    private int additionalOffset = 0;

    /**
     * This is the bit counterpart of additionalOffset: it shifts the first and last bit positions
     * recorded for values decoded by a nested decoder. Every place that raises it saves and
     * restores it around the nested decode.
     */
    private short additionalBit = 0;

    // Management required by segmentation
    private boolean isFragmentedLength = false;

    // Flag indicating that the decoding reuses the already decoded Values in order to set their offsets
    protected boolean decodeToSetOffset;

    // Time Management 
    protected boolean timeDiffIsNegative;

    /**
     * hourDiff, minDiff and timeDiffIsNegative are outputs of uperDecodeTimeDifference. Callers
     * read them right after each call, which overwrites the previous difference.
     */
    protected byte hourDiff;

    /**
     * Stays 0 when the time difference carries no minutes.
     */
    protected byte minDiff;

    /**
     * Decoding process initialization and call to the RuntimeDecoder methods to execute some work before and after the decoding.
     * 
     * @param context The context associated with the Decoder.
     * @param typeIndex The index of the TypeAssignment to decode.
     * @param value The Value to be decoded.
     * @param inputStream The input Stream.
     * @param pduLen The expected length of the PDU to decode (e.g. the Value).
     * @return The number of bytes read.
     * @throws Asn1ValueException if an error occurs during the decoding process.
     * @throws IOException if an input/output error occurs.
     */
    public static int decode(Context context, int typeIndex, IValue value, InputStream inputStream, int pduLen)
            throws Asn1ValueException, IOException {

        // Declared outside the try so the closing length lines can still read the decoder after
        // handleException has dealt with a failure.
        UperDecoder uperDecoder;
        int retCode = 0;

        /* Initialize UperDecoder */
        uperDecoder = new UperDecoder(context, value, inputStream);

        // There are two levels of handling. The inner catch undoes per-decode state (value path,
        // trace, and workAfterDecoding told false) and rethrows; the outer catch hands every
        // failure, including setup failures, to handleException.
        try {

            /* Work before decoding */
            workBeforeDecoding(context, typeIndex);

            /* Get TypeAssignment to decode */
            AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
            TypeAssignment typeAss = abstractSyntax.getTypeAssignment(typeIndex);

            // Trace 
            if (context.isEncodingTraceWhileDecoding()) {
                IEncodingTracer service = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                // The tracer may wrap the stream, so this must happen before the
                // UnalignedPerDecoding below is built on uperDecoder.inStream.
                uperDecoder.inStream = service.startDecodingTrace(context, uperDecoder.inStream);
            }

            // Initialize UnalignedPerDecoding
            uperDecoder.decoder = new UnalignedPerDecoding(context, uperDecoder.inStream, pduLen, 0);
            // The stream state stays undefined during decoding and becomes final only on the
            // success path.
            context.setStreamState(Context.STREAM_STATE_UNDEFINED);

            try {

                /* Decode TypeAssignment */
                typeAss.accept(uperDecoder);

                // Read at least one octet of input
                if (uperDecoder.decoder.bytesRead == 0) {
                    // Unaligned PER encodes an empty value as a single octet, so a PDU that used
                    // no bits still accounts for one octet.
                    uperDecoder.decoder.readOneByte();
                }
            } catch (Exception ex) {

                // Cleanup the valuePath
                context.valuePath.clear(false);

                if (context.isEncodingTraceWhileDecoding()) {

                    IEncodingTracer service = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                    service.stopDecodingTrace(context, uperDecoder.inStream);
                }

                // Work after a failed decoding
                workAfterDecoding(context, typeIndex, value, false);

                // Rethrown so the outer catch also handles it; workAfterDecoding has already been
                // told the decode failed.
                throw ex;
            }

            // Update the stream state
            context.setStreamState(Context.STREAM_STATE_FINAL);

            if (context.isEncodingTraceWhileDecoding()) {

                IEncodingTracer service = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                service.stopDecodingTrace(context, uperDecoder.inStream);
            }

            // Work after a successful decoding
            workAfterDecoding(context, typeIndex, value, true);
        } catch (Exception javaExc) {
            // Whether the failure propagates depends on handleException. If it returns, the method
            // goes on to report the octets read so far.
            handleException(context, javaExc);
        }

        /* Return encoded value length */
        context.setEncodingLength(uperDecoder.decoder.bytesRead);

        // Both the context encoding length and the return value count whole or partial octets
        // consumed, including the octet that holds the final padding.
        retCode = uperDecoder.decoder.bytesRead;

        return retCode;
    }

    /**
     * Protected constructor used by the static decode() method.
     */
    protected UperDecoder(Context context, IValue value, InputStream inputStream) {
        super(context);

        outValue = value;
        inStream = inputStream;
        atNotationContext = new AtNotationContext();
        // Read once here. Every containing string and open type checks it to choose between
        // creating decoded values and reusing existing ones.
        decodeToSetOffset = context.isDecodeToSetOffset();
    }

    //------------------------------------------------------------------------
    // Type assignment
    //------------------------------------------------------------------------

    /**
     * Decode a TypeAssignment and set the offsets of the decoded Value.
     * 
     * @param runtimeNode The TypeAssigment node.
     * @throws Exception Any exception triggered while decoding the TypeAssignment.
     */
    public void visit(TypeAssignment runtimeNode) throws Exception {

        // Offsets of the Value
        int beginOffset = decoder.bytesRead;
        // The start position is taken before the value path push and the decode. Afterwards, the
        // padding count is 8 minus the bits used in the last octet, taken before decodePadding
        // consumes them: 3 used bits give 5 padding bits, and a full octet gives 0.
        short firstBit = (short) decoder.usedBitCount;

        // Set the context value path
        context.valuePath.push(runtimeNode);

        // Decode the corresponding Type 
        runtimeNode.type.accept(this);

        // Set the value offset
        outValue.asnSetOffset(beginOffset, decoder.bytesRead, firstBit, decoder.usedBitCount);

        // Update the padding bit count in the context
        context.setPaddingBitCount((short) (8 - decoder.usedBitCount));

        // Padding at the end of the octet
        decoder.decodePadding();

        // Cleanup the value path
        context.valuePath.clear(true);
    }

    //------------------------------------------------------------------------
    //
    // Useful types  
    //
    //------------------------------------------------------------------------

    /**
     * Decode a Boolean node.
     * 
     * @param runtimeNode The Boolean node.
     * @throws Exception Any exception triggered while decoding the Boolean node.
     */
    public void visit(JrntBoolean runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(IType.NATURE_BOOLEAN)) {
            // Every visit starts with this nature check, so a value object of the wrong kind fails
            // before any bit of it is read.
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Set Boolean data
        IBooleanValue localValue = (IBooleanValue) outValue;
        localValue.asnSetBooleanValue(context, decoder.decodeBoolean());
    }

    /**
     * Decode a Null node. It verifies that the associate value is a NullValue.
     * 
     * @param runtimeNode The Null node.
     * @throws Exception Any exception triggered while decoding the Null node.
     */
    public void visit(Null runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(IType.NATURE_NULL)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Nothing to decode
    }

    //------------------------------------------------------------------------
    // Integer 
    //------------------------------------------------------------------------

    /**
     * Decode an IntInteger node.
     * 
     * @param runtimeNode The IntInteger node.
     * @throws Exception Any exception triggered while decoding the IntInteger node.
     * 
     */
    public void visit(IntInteger runtimeNode) throws Exception {

        int coding;
        int intVal;
        long longVal;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(IType.NATURE_INT_INTEGER)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        IIntIntegerValue localValue = (IIntIntegerValue) outValue;

        // codingUper selects how the value sits in the stream. 0 is unconstrained. 1 is a
        // semi-constrained offset from lb. 2 reads no bits. 3 and 4 are an offset from lb on
        // codingUperParam bits, read as a one-octet field or a small bit field.
        coding = runtimeNode.perNumber.codingUper;

        // Value outside the root of an extensible constraint: unconstrained coding
        if (runtimeNode.perNumber.isExtensible && decoder.decodeBoolean()) {
            // The extension bit is read first, and only when the constraint is extensible. A set
            // bit makes the value unconstrained whatever the root coding.
            coding = 0;
        }

        switch (coding) {
            case 1:

                longVal = decoder.decodeUnalignedSemiConstraintWholeNumber();
                // The semi-constrained offset is added to lb. A negative offset, or one that would
                // carry the sum past Integer.MAX_VALUE, is refused: with lb 10, any offset above
                // Integer.MAX_VALUE - 10 throws.
                if (longVal < 0 || (Integer.MAX_VALUE - longVal) < runtimeNode.perNumber.lb) {
                    throw new LimitationException("the capacity of the Java int type is exceeded", context.valuePath);
                }
                intVal = (int) (longVal + runtimeNode.perNumber.lb);
                break;

            case 0:
                longVal = decoder.decodeUnalignedUnconstraintWholeNumber();
                // The unconstrained form can carry any long, so it must fit the int range on its
                // own.
                if (longVal < Integer.MIN_VALUE || longVal > Integer.MAX_VALUE) {
                    throw new LimitationException("the capacity of the Java int type is exceeded", context.valuePath);
                }
                intVal = (int) longVal;
                break;

            case 2:
                // No bits are read; the value is the lower bound itself.
                intVal = runtimeNode.perNumber.lb;
                break;

            case 3:

                // Compute the int value
                intVal = decoder.decodeUnalignedOneOctetBitField(runtimeNode.perNumber.codingUperParam);
                // This guards only the upper side of lb plus the field value.
                if ((Integer.MAX_VALUE - intVal) < runtimeNode.perNumber.lb) {
                    throw new LimitationException("the capacity of the Java int type is exceeded", context.valuePath);
                }
                intVal += runtimeNode.perNumber.lb;
                break;

            case 4:

                // Compute the int value
                intVal = (int) decoder.decodeUnalignedSmallBitField(runtimeNode.perNumber.codingUperParam);
                if ((Integer.MAX_VALUE - intVal) < runtimeNode.perNumber.lb) {
                    throw new LimitationException("the capacity of the Java int type is exceeded", context.valuePath);
                }
                intVal += runtimeNode.perNumber.lb;
                break;
            default:
                // This is raised as a DysfunctionException rather than a value error because
                // codingUper comes from the schema tables, not from the stream.
                throw new DysfunctionException("the coding uper value is invalid");
        }

        // Set the Generic Value
        localValue.asnSetIntValue(context, intVal);
    }

    /**
     * Decode a LongInteger node.
     * 
     * @param runtimeNode The LongInteger node.
     * @throws Exception Any exception triggered while decoding the LongInteger node.
     * 
     */
    public void visit(LongInteger runtimeNode) throws Exception {

        int coding;
        long lb;
        long longVal;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(IType.NATURE_LONG_INTEGER)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        ILongIntegerValue localValue = (ILongIntegerValue) outValue;

        coding = runtimeNode.perNumber.codingUper;

        // Value outside the root of an extensible constraint: unconstrained coding
        if (runtimeNode.perNumber.isExtensible && decoder.decodeBoolean()) {
            coding = 0;
        }

        // The lower bound is held as a LongIntegerValue. It is unwrapped once for all cases,
        // including case 0, where it is unused.
        lb = ((LongIntegerValue) runtimeNode.perNumber.lb).value;

        switch (coding) {
            case 1:

                longVal = decoder.decodeUnalignedSemiConstraintWholeNumber();

                if (longVal >= 0) {
                    // With a non-negative offset, only a non-negative lb can push the sum past
                    // Long.MAX_VALUE. For example, lb 100 overflows with any offset above
                    // Long.MAX_VALUE - 100.
                    if (((lb >= 0) && ((Long.MAX_VALUE - longVal) < lb))) {
                        throw new LimitationException("the capacity of the Java long type is exceeded", context.valuePath);
                    }
                } // if longVal is < 0
                else {
                    if ((lb >= 0) || ((Long.MIN_VALUE - longVal) < lb)) {
                        throw new LimitationException("the capacity of the Java long type is exceeded", context.valuePath);
                    }
                }

                longVal += lb;
                break;

            case 0:
                // No range check is needed here, since the unconstrained value already arrives as
                // a long.
                longVal = decoder.decodeUnalignedUnconstraintWholeNumber();
                break;

            case 2:
                longVal = lb;
                break;

            case 3:

                longVal = decoder.decodeUnalignedOneOctetBitField(runtimeNode.perNumber.codingUperParam);
                if ((lb >= 0) && ((Long.MAX_VALUE - longVal) < lb)) {
                    throw new LimitationException("the capacity of the Java long type is exceeded", context.valuePath);
                }

                longVal += lb;
                break;

            case 4:

                longVal = decoder.decodeUnalignedSmallBitField(runtimeNode.perNumber.codingUperParam);
                if ((lb >= 0) && ((Long.MAX_VALUE - longVal) < lb)) {
                    throw new LimitationException("the capacity of the Java long type is exceeded", context.valuePath);
                }

                longVal += lb;
                break;
            default:
                throw new DysfunctionException("the coding uper value is invalid");
        }

        // Set the Generic Value
        localValue.asnSetLongValue(context, longVal);
    }

    /**
     * Decode a HugeInteger node.
     * 
     * @param runtimeNode The HugeInteger node.
     * @throws Exception Any exception triggered while decoding the HugeInteger node.
     * 
     */
    public void visit(HugeInteger runtimeNode) throws Exception {

        int coding;
        byte[] hugeValue;
        ByteString lb;
        byte[] decodedValue;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(IType.NATURE_HUGE_INTEGER)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // A HUGE integer is carried as an octet string. lb is a ByteString slice (value, offset,
        // count), and results are built with HugeInteger.addValues.
        IOctetStringValue localValue = (IOctetStringValue) outValue;

        coding = runtimeNode.perNumber.codingUper;

        // Value outside the root of an extensible constraint: unconstrained coding
        if (runtimeNode.perNumber.isExtensible && decoder.decodeBoolean()) {
            coding = 0;
        }

        lb = ((HugeIntegerValue) runtimeNode.perNumber.lb).value;

        switch (coding) {
            case 1:

                decodedValue = decoder.decodeUnalignedSemiConstraintWholeHugeNumber();

                // Compute the hugeValue
                hugeValue = HugeInteger.addValues(decodedValue, lb.value, lb.offset, lb.count);
                break;

            case 0:

                // Get the huge integer array at the bit position to decode 
                hugeValue = decoder.decodeUnalignedUnconstraintWholeHugeNumber();
                break;

            case 2:

                // Only the lb slice is copied into a new array, so the stored value does not share
                // the schema's array.
                hugeValue = new byte[lb.count];
                System.arraycopy(lb.value, lb.offset, hugeValue, 0, lb.count);
                break;

            case 3:

                // Compute the value
                int intVal = decoder.decodeUnalignedOneOctetBitField(runtimeNode.perNumber.codingUperParam);

                // Create the array to add to the LB
                decodedValue = new byte[2];
                // The field is placed after a zero octet and then added to lb. For example, a
                // field value of 200 gives {0x00, 0xC8}.
                decodedValue[0] = 0;
                decodedValue[1] = (byte) intVal;

                hugeValue = HugeInteger.addValues(decodedValue, lb.value, lb.offset, lb.count);
                break;

            case 4:

                // The codingUperParam bits are split into a leading partial octet of param & 7
                // bits plus whole octets, and octCount always leaves room for one extra leading
                // octet. With param 20: bitCount 4 and octCount 3, so 4 bits go to octet 0 and 16
                // bits to octets 1 and 2. With param 16: bitCount 0 and octCount 3, so octet 0
                // stays zero and 16 bits fill octets 1 and 2.
                int bitCount = runtimeNode.perNumber.codingUperParam & 0x07;

                int octCount = (runtimeNode.perNumber.codingUperParam + 8) >> 3;

                // Create the array to add to the LB
                decodedValue = new byte[octCount];

                // If first octet is partial
                if (bitCount != 0) {
                    decodedValue[0] = (byte) decoder.decodeUnalignedOneOctetBitField(bitCount);

                    byte[] tmpHuge = decoder.decodeUnalignedLargeBitField(runtimeNode.perNumber.codingUperParam - bitCount);
                    System.arraycopy(tmpHuge, 0, decodedValue, 1, octCount - 1);
                } else {
                    decodedValue[0] = 0;

                    byte[] tmpHuge = decoder.decodeUnalignedLargeBitField((octCount - 1) << 3);
                    System.arraycopy(tmpHuge, 0, decodedValue, 1, octCount - 1);

                }

                hugeValue = HugeInteger.addValues(decodedValue, lb.value, lb.offset, lb.count);
                break;
            default:
                throw new DysfunctionException("the coding uper value is invalid");
        }

        // Set hugeValue
        localValue.asnSetOSValue(context, hugeValue);
    }

    //------------------------------------------------------------------------
    // Enumerated 
    //------------------------------------------------------------------------

    /**
     * Decode an Enumerated node. Handle the Extensions.
     * 
     * @param runtimeNode The Enumerated node.
     * @throws Exception Any exception triggered while decoding the Enumerated node.
     * 
     */
    public void visit(Enumerated runtimeNode) throws Exception {

        int index;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Extension
        if (runtimeNode.perNumber.isExtensible && decoder.decodeBoolean()) {

            // These offsets are taken after the extension bit, so a recorded unknown extension
            // covers only its index.
            int beginOffset = decoder.bytesRead;
            short firstBit = (short) decoder.usedBitCount;

            // Normally Small Integer
            index = (int) decoder.decodeUnalignedNormallySmallInteger();

            // A known extension is received
            if (index < runtimeNode.extensions.length) {

                // Get the value of the Extension
                int enumValue = runtimeNode.extensions[index].value;

                // Set the value of the Enumerated
                ((IEnumeratedValue) outValue).asnSetEnumeratedValue(context, enumValue);
            } // An enumeration unknown by the protocol is received
            else {
                // Create the UnknownExtensionValue
                UnknownExtensionValue unknownExtension = new UnknownExtensionValue();

                // Set the attributes
                unknownExtension.rule = 2;
                // perRank keeps the received index so the unknown item can be identified. The cast
                // keeps only the low 16 bits of the index.
                unknownExtension.perRank = (short) index;

                // Set the unknown extension in the value 
                ((IExtEnumeratedValue) outValue).asnSetUnknownEnumeratedExtension(context, unknownExtension);

                // Offsets are mapped onto the outer stream with additionalOffset, or recorded as
                // all zero inside a fragmented open type.
                if (isFragmentedLength) {
                    ((IExtEnumeratedValue) outValue).asnSetUnknownEnumeratedExtensionOffset(0, 0, 0, 0);
                } else {
                    ((IExtEnumeratedValue) outValue).asnSetUnknownEnumeratedExtensionOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit,
                            decoder.usedBitCount);
                }
            }
        }

        else {
            // Decode the index of the root item
            switch (runtimeNode.perNumber.codingUper) {
                // Root indexes use the same coding values as integers but have no lower bound. A
                // root with a single item reads no bits.
                case 2:
                    index = 0;
                    break;
                case 3:
                    index = decoder.decodeUnalignedOneOctetBitField(runtimeNode.perNumber.codingUperParam);
                    break;
                case 4:
                    index = (int) decoder.decodeUnalignedSmallBitField(runtimeNode.perNumber.codingUperParam);
                    break;
                default:
                    throw new DysfunctionException("the coding uper value is invalid");
            }

            // Verify that the index is valid
            if (index < runtimeNode.root.length) {
                ((IEnumeratedValue) outValue).asnSetEnumeratedValue(context, runtimeNode.root[index].value);
            }
            // Invalid value 
            else {
                // A root index past the last root item is a stream error. An extension index, by
                // contrast, is kept as an unknown extension.
                throw new InvalidValueException("the value has an invalid enumerated value", decoder.bytesRead, context.valuePath);
            }
        }
    }

    //------------------------------------------------------------------------
    // Real   
    //------------------------------------------------------------------------

    /**
     * Decode a Real node. Call to ErrorHandler.handleError() if the format of the REAL is invalid.
     * 
     * @param runtimeNode The Real node.
     * @throws Exception Any exception triggered while decoding the Real node.
     * @see RealToolkit#checkBerFormat(byte[])
     * 
     */
    public void visit(Real runtimeNode) throws Exception {

        // The REAL content arrives as a defragmented octet string and is stored as raw octets;
        // checkBerFormat only validates it.
        byte[] realValue;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(IType.NATURE_REAL)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Get the IOctetStringValue representing the REAL
        IOctetStringValue localValue = (IOctetStringValue) outValue;

        // Call to Defragment 
        realValue = decoder.defragmentUnalignedOctetString();

        // Check the format of the REAL
        if (!RealToolkit.checkBerFormat(realValue)) {
            // If handleError returns under the decoding error mode, the content is stored
            // unchanged below.
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException("the REAL encoding is invalid", decoder.bytesRead, context.valuePath));
        }

        localValue.asnSetOSValue(context, realValue);
    }

    //------------------------------------------------------------------------
    // BitString   
    //------------------------------------------------------------------------

    /**
     * Decode a BitString node.
     * 
     * @param runtimeNode The BitString node.
     * @throws Exception Any exception triggered while decoding the BitString node.
     * 
     */
    public void visit(BitString runtimeNode) throws Exception {

        int bitNbr;
        byte[] bString;
        int coding;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(IType.NATURE_BIT_STRING)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Stays null only on codings that return early; every other path assigns it before
        // asnSetBSValue.
        bString = null;
        IBitStringValue localValue = (IBitStringValue) outValue;

        PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;

        // Length codings: 0 is unconstrained and possibly fragmented, 1 has no content, 2 and 3
        // are a fixed lb bits, and 4 and 5 are lb plus a length field of codingUperParam bits.
        coding = perLen.codingUper;

        // Length outside the root of an extensible constraint: unconstrained coding
        if (perLen.isExtensible && decoder.decodeBoolean()) {
            coding = 0;
        }

        switch (coding) {

            // Fixed size BitString
            case 2:

                bitNbr = perLen.lb;

                if (perLen.lb <= 8) {
                    // A short fixed string is read as one field and left-aligned in a single
                    // octet. For example, lb 3 with bits 101 gives 0xA0.
                    int shift = 8 - perLen.lb;

                    // Decode value
                    int value = decoder.decodeUnalignedOneOctetBitField(perLen.lb);

                    bString = new byte[]{(byte) (value << shift) };
                } else {
                    bString = decoder.decodeUnalignedLargeBitField(perLen.lb);
                }

                break;

            // Nothing to decode
            case 1:

                // Returns before asnSetBSValue, so the value object is not written.
                return;

            // Length on codingUperParam bits
            case 4:

                // The length field holds the excess over lb. For example, lb 2 with a field of 5
                // gives 7 bits.
                bitNbr = perLen.lb + decoder.decodeUnalignedOneOctetBitField(perLen.codingUperParam);

                // Get the bitString value 
                bString = decoder.decodeUnalignedLargeBitField(bitNbr);

                break;

            // Fixed size BitString
            case 3:

                bitNbr = perLen.lb;
                // Get the bitString value 
                bString = decoder.decodeUnalignedLargeBitField(bitNbr);

                break;

            // Length on codingUperParam bits (small bit field)
            case 5:

                bitNbr = perLen.lb + (int) decoder.decodeUnalignedSmallBitField(perLen.codingUperParam);

                // Get the bitString value 
                bString = decoder.decodeUnalignedLargeBitField(bitNbr);

                break;

            // Unconstrained length, possibly fragmented
            case 0:

                // A length below 0x4000 is the whole string. A length of 0x4000 or more announces
                // a fragment that is followed by another length, and the loop keeps reading until
                // a shorter one arrives.
                int fragmentLength = decoder.decodeUnalignedSingleFragmentSemiCstWholeLength();

                // If not fragmented
                if (fragmentLength < 0x4000) {
                    bitNbr = fragmentLength;

                    // Get the bitString value 
                    bString = decoder.decodeUnalignedLargeBitField(fragmentLength);
                } // Fragmented
                else {

                    bitNbr = 0;

                    do {

                        byte[] tmpbString;

                        // Get the tmpbString 
                        tmpbString = decoder.decodeUnalignedLargeBitField(fragmentLength);

                        // Compute the temporary bitNbr
                        int tmpbitNbr = bitNbr >> 3;

                        // tmpbitNbr was taken before this addition, so it is the octet index where
                        // the new fragment starts. Because the copy below starts on a whole octet,
                        // every fragment except the last must hold a multiple of 8 bits.
                        bitNbr += fragmentLength;

                        // Add the tmpbString to the bString 
                        if (bString == null) {
                            bString = tmpbString;
                        } else {

                            // Create the tmpbit string concatened with value.
                            byte[] tmp = new byte[(bitNbr + 7) >> 3];
                            // Fragments are joined on octet boundaries. For example, a first
                            // fragment of 16384 bits fills 2048 octets. A final fragment of 100
                            // bits then gives bitNbr 16484 and a new array of (16484 + 7) >> 3 =
                            // 2061 octets: 2048 are copied from bString and (100 + 7) >> 3 = 13
                            // from the fragment.
                            System.arraycopy(bString, 0, tmp, 0, tmpbitNbr);
                            System.arraycopy(tmpbString, 0, tmp, tmpbitNbr, (fragmentLength + 7) >> 3);
                            bString = tmp;
                        }

                        // Last bit String fragment ?
                        if (fragmentLength < 0x4000) {
                            break;
                        }
                        fragmentLength = decoder.decodeUnalignedSingleFragmentSemiCstWholeLength();

                    } while (true);
                }
                break;
            default:
                throw new DysfunctionException("the coding uper value is invalid");
        }

        // Set the Generic Value
        localValue.asnSetBSValue(context, bString, bitNbr);
    }

    //------------------------------------------------------------------------
    // ContainingBitString   
    //------------------------------------------------------------------------

    /**
     * Decode a ContainingBitString node.
     * 
     * @param runtimeNode The ContainingBitString node.
     * @throws Exception Any exception triggered while decoding the ContainingBitString node.
     * 
     */
    public void visit(ContainingBitString runtimeNode) throws Exception {

        int bitNbr;
        byte[] bString;
        int coding;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(IType.NATURE_CONTAINING_BIT_STRING)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        bString = null;

        IContainingBitStringValue localValue = (IContainingBitStringValue) outValue;

        PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;

        coding = perLen.codingUper;

        // Length outside the root of an extensible constraint: unconstrained coding
        if (perLen.isExtensible && decoder.decodeBoolean()) {
            coding = 0;
        }

        // This position is taken after the extension bit and before the length, so the offsets of
        // an encoded value include its length field.
        int beginOffset = decoder.bytesRead;
        short firstBit = (short) decoder.usedBitCount;

        switch (coding) {

            // Fixed size BitString
            case 2:

                bitNbr = perLen.lb;

                if (perLen.lb <= 8) {
                    int shift = 8 - perLen.lb;

                    // Decode value
                    int value = decoder.decodeUnalignedOneOctetBitField(perLen.lb);

                    bString = new byte[]{(byte) (value << shift) };
                } else {
                    bString = decoder.decodeUnalignedLargeBitField(perLen.lb);

                }
                break;

            // Nothing to decode
            case 1:

                return;

            // Length on codingUperParam bits
            case 4:

                bitNbr = perLen.lb + decoder.decodeUnalignedOneOctetBitField(perLen.codingUperParam);

                // Get the bitString value 
                bString = decoder.decodeUnalignedLargeBitField(bitNbr);

                break;

            // Fixed size BitString
            case 3:

                bitNbr = perLen.lb;

                // Get the bitString value 
                bString = decoder.decodeUnalignedLargeBitField(bitNbr);

                break;

            // Length on codingUperParam bits (small bit field)
            case 5:

                bitNbr = perLen.lb + (int) decoder.decodeUnalignedSmallBitField(perLen.codingUperParam);

                // Get the bitString value 
                bString = decoder.decodeUnalignedLargeBitField(bitNbr);

                break;

            // Unconstrained length, possibly fragmented
            case 0:

                int fragmentLength = decoder.decodeUnalignedSingleFragmentSemiCstWholeLength();

                // If not fragmented
                if (fragmentLength < 0x4000) {
                    bitNbr = fragmentLength;

                    // Get the bitString value 
                    bString = decoder.decodeUnalignedLargeBitField(fragmentLength);
                } // Fragmented
                else {

                    bitNbr = 0;

                    do {

                        byte[] tmpbString;

                        // Get the tmpbString 
                        tmpbString = decoder.decodeUnalignedLargeBitField(fragmentLength);

                        // Compute the temporary bitNbr
                        int tmpbitNbr = bitNbr >> 3;

                        bitNbr += fragmentLength;

                        // Add the tmpbString to the bString 
                        if (bString == null) {
                            bString = tmpbString;
                        } else {

                            // Create the tmpbit string concatened with value.
                            byte[] tmp = new byte[(bitNbr + 7) >> 3];
                            System.arraycopy(bString, 0, tmp, 0, tmpbitNbr);
                            System.arraycopy(tmpbString, 0, tmp, tmpbitNbr, (fragmentLength + 7) >> 3);
                            bString = tmp;
                        }

                        // Last bit String fragment ?
                        if (fragmentLength < 0x4000) {
                            break;
                        }
                        fragmentLength = decoder.decodeUnalignedSingleFragmentSemiCstWholeLength();

                    } while (true);

                }
                break;
            default:
                throw new DysfunctionException("the coding uper value is invalid");
        }

        // The contents are decoded in place only when four things hold: automatic decoding is on,
        // the node has no encodedByValue, the string is not empty, and, when re-decoding to set
        // offsets, a decoded value already exists. Otherwise the raw bits are kept as an encoded
        // value with their own offsets.
        if (context.isAutomaticDecoding() && runtimeNode.encodedByValue == null && bString.length != 0 && (!decodeToSetOffset || localValue.asnIsDecodedValue(context))) {

            TypeAssignment localTypeAss;

            localTypeAss = runtimeNode.containingTypeAss;

            // The offset state is saved because the nested decode below moves it. Every value
            // decoded inside the contents is positioned relative to it, and the saved values are
            // put back before returning.
            int savAdditionalOffset = additionalOffset;
            short savAdditionalBit = additionalBit;

            // Compute additionalOffset and AdditionalBit 
            additionalOffset = additionalOffset + decoder.bytesRead - ((bitNbr + 7) >> 3);
            // Here additionalOffset maps inner octet 0 onto the outer octet where the contents
            // begin. For example, an outer bytesRead of 10 after 3 content octets (bitNbr 20)
            // gives 7. beginOffset takes this value before the partial-octet correction below.
            beginOffset = additionalOffset;
            // The outer bit position inside the last octet (usedBitCount & 7) is added to
            // additionalBit, so bit positions read by the inner decoder can be shifted onto the
            // outer stream.
            additionalBit += (short) (decoder.usedBitCount & 0x07);

            // Last octet partially used: decrement the additional offset
            if (decoder.usedBitCount != 8) {
                // A partly used last octet is already counted in bytesRead, so the mapped start
                // moves back by one octet.
                additionalOffset--;

            }

            // If the decodedValue doesn't exist
            if (!decodeToSetOffset) {

                // Create the decoded Value
                outValue = context.getValueFactory().asnCreateValue(context, localTypeAss);

                // Set the decoded Value in the ContainingBitString value
                localValue.asnSetDecodedValue(context, localTypeAss.typeIndex, outValue);
            } // Get the decoded Value
            else {
                // When re-decoding to set offsets, the decoded value from the earlier pass is
                // reused, so only its offsets change and no new value is created.
                outValue = localValue.asnGetDecodedValue(context);
            }

            // Create the inputStream of the bString
            InputStream input = new ByteArrayInputStream(bString);

            // Initialize the innerDecoder
            UnalignedPerDecoding innerDecoder = new UnalignedPerDecoding(context, input, (bitNbr + 7) >> 3, 0);

            // From here on, every read goes through the decoder field, which now holds a decoder
            // over the contents alone. The outer decoder must be put back before returning, or the
            // rest of the PDU would be read from the contents.
            UnalignedPerDecoding saveDecoder = decoder;
            decoder = innerDecoder;

            // Set the valuePath
            context.valuePath.push(localTypeAss);

            // Decode the decodedValue
            localTypeAss.type.accept(this);

            // Set the offset
            if (isFragmentedLength) {
                outValue.asnSetOffset(0, 0, 0, 0);
            } else {
                // A start bit of 0 in additionalBit is recorded as 8. The end bit comes from the
                // outer decoder, since the contents end where the outer stream stands now.
                outValue.asnSetOffset(beginOffset, decoder.bytesRead + beginOffset, (additionalBit == 0) ? 8 : additionalBit, saveDecoder.usedBitCount + savAdditionalBit);
            }

            // Put back the savAdditionalOffset and AdditionalBit
            additionalOffset = savAdditionalOffset;
            additionalBit = savAdditionalBit;

            // Set the valuePath
            context.valuePath.pop();

            // outValue is pointed back at the container before returning, as every visit leaves
            // it.
            outValue = localValue;
            decoder = saveDecoder;
        } else {

            // Default encodedValue
            short rule;
            // 2 is the rule recorded when no encodedByValue supplies one. The same value is
            // written for every unknown extension and raw open type in this class.
            rule = 2;

            // Get rule in Type AT 
            if (runtimeNode.encodedByValue != null) {
                rule = runtimeNode.encodedByValue.getEncodingRule();

            }

            // Set the encodedValue in the Value 
            localValue.asnSetEncodedValue(context, rule, bString, bitNbr);

            // Set the offset
            if (isFragmentedLength) {
                outValue.asnSetOffset(0, 0, 0, 0);
            } else {
                localValue.asnSetEncodedValueOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit, decoder.usedBitCount + additionalBit);
            }
        }
    }

    //------------------------------------------------------------------------
    // OCTETSTRING   
    //------------------------------------------------------------------------

    /**
     * Decode a OctetString node.
     * 
     * @param runtimeNode The OctetString node.
     * @throws Exception Any exception triggered while decoding the OctetString node.
     * 
     */
    public void visit(OctetString runtimeNode) throws Exception {

        byte[] tmpVal;
        int coding;

        tmpVal = null;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(IType.NATURE_OCTET_STRING)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Decode OctetString 
        IOctetStringValue localValue = (IOctetStringValue) outValue;

        PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;

        // Length codings: 0 is unconstrained and possibly fragmented, 1 has no content, 2 is a
        // fixed one or two octets, 3 is a fixed lb octets, and 4 and 5 are lb plus a length field.
        coding = perLen.codingUper;

        // Length outside the root of an extensible constraint: unconstrained coding
        if (perLen.isExtensible && decoder.decodeBoolean()) {
            coding = 0;
        }

        // Decode the OctetString
        switch (coding) {

            // No fixed size
            case 0:
                tmpVal = decoder.defragmentUnalignedOctetString();
                break;

            // Nothing to decode
            case 1:

                // Returns without calling asnSetOSValue.
                return;

            // Fixed size of one or two octets
            case 2:

                // One Octet Value 
                if (perLen.lb == 1) {

                    // Allocate the octet string
                    tmpVal = new byte[1];

                    // Decode the octet value 
                    tmpVal[0] = (byte) decoder.decodeUnalignedOneOctetBitField(8);
                } else {

                    // Get the octet string
                    tmpVal = decoder.decodeUnalignedLargeBitField(16);
                }

                break;

            // Fixed size
            case 3:

                // Get the octet string
                tmpVal = decoder.decodeUnalignedOctetString(perLen.lb);

                break;

            // Length on codingUperParam bits
            case 4:

                // Decode the valence
                int decodedLength = perLen.lb + decoder.decodeUnalignedOneOctetBitField(perLen.codingUperParam);

                // Get the octet string
                tmpVal = decoder.decodeUnalignedOctetString(decodedLength);
                break;

            // Length on codingUperParam bits (small bit field)
            case 5:

                // Decode the valence
                decodedLength = perLen.lb + (int) decoder.decodeUnalignedSmallBitField(perLen.codingUperParam);

                // Get the octet string
                tmpVal = decoder.decodeUnalignedOctetString(decodedLength);
                break;
            default:
                throw new DysfunctionException("the coding uper value is invalid");
        }

        // Set the Generic Value
        localValue.asnSetOSValue(context, tmpVal);
    }

    //------------------------------------------------------------------------
    // ContainingOctetString  
    //------------------------------------------------------------------------

    /**
     * Decode a ContainingOctetString node. If automatic decoding applies, the contained Value is decoded,
     * otherwise the encoding is stored as an encoded Value.
     * 
     * @param runtimeNode The ContainingOctetString node.
     * @throws Exception Any exception triggered while decoding the ContainingOctetString node.
     * 
     */
    public void visit(ContainingOctetString runtimeNode) throws Exception {

        byte[] tmpVal;

        tmpVal = null;

        int coding;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(IType.NATURE_CONTAINING_OCTET_STRING)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Get the OpenType value
        IOpenTypeValue localValue = (IOpenTypeValue) outValue;

        PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;

        coding = perLen.codingUper;

        // Length outside the root of an extensible constraint: unconstrained coding
        if (perLen.isExtensible && decoder.decodeBoolean()) {
            coding = 0;
        }

        // As for a containing BIT STRING, this position is taken before the length, so
        // encoded-value offsets include it.
        int beginOffset = decoder.bytesRead;
        short firstBit = (short) decoder.usedBitCount;

        // Decode the OctetString
        switch (coding) {

            // No fixed size
            case 0:
                tmpVal = decoder.defragmentUnalignedOctetString();
                break;

            // Nothing to decode
            case 1:
                return;

            // Fixed size of one or two octets
            case 2:

                // One Octet Value 
                if (perLen.lb == 1) {

                    // Allocate the octet string
                    tmpVal = new byte[1];

                    // Decode the Octet value 
                    tmpVal[0] = (byte) decoder.decodeUnalignedOneOctetBitField(8);
                } else {
                    // Get the octet string
                    tmpVal = decoder.decodeUnalignedLargeBitField(16);
                }
                break;

            // Fixed size
            case 3:

                // Get the octet string
                tmpVal = decoder.decodeUnalignedOctetString(perLen.lb);
                break;

            // Length on codingUperParam bits
            case 4:

                // Decode the valence
                int decodedLength = perLen.lb + decoder.decodeUnalignedOneOctetBitField(perLen.codingUperParam);

                // Get the octet string
                tmpVal = decoder.decodeUnalignedOctetString(decodedLength);
                break;

            // Length on codingUperParam bits (small bit field)
            case 5:

                // Decode the valence
                decodedLength = perLen.lb + (int) decoder.decodeUnalignedSmallBitField(perLen.codingUperParam);

                // Get the octet string
                tmpVal = decoder.decodeUnalignedOctetString(decodedLength);
                break;
            default:
                throw new DysfunctionException("the coding uper value is invalid");
        }

        // The same rule applies as for a containing BIT STRING; an empty octet string is kept as
        // an encoded value.
        if (context.isAutomaticDecoding() && runtimeNode.encodedByValue == null && tmpVal.length != 0 && (!decodeToSetOffset || localValue.asnIsDecodedValue(context))) {

            TypeAssignment localTypeAss;

            localTypeAss = runtimeNode.containingTypeAss;

            int savAdditionalOffset = additionalOffset;
            short savAdditionalBit = additionalBit;

            // Compute additionalOffset and AdditionalBit 
            additionalOffset = additionalOffset + decoder.bytesRead - tmpVal.length;
            // tmpVal.length is the octet count of the contents, so additionalOffset becomes the
            // outer octet where they begin.
            beginOffset = additionalOffset;
            additionalBit += (short) (decoder.usedBitCount & 0x07);

            // Last octet partially used: decrement the additional offset
            if (decoder.usedBitCount != 8) {
                additionalOffset--;

            }

            // If the decodedValue doesn't exist
            if (!decodeToSetOffset) {
                // Create the decoded Value
                outValue = context.getValueFactory().asnCreateValue(context, localTypeAss);

                // Set the decoded Value in the ContainingOctetString value
                localValue.asnSetDecodedValue(context, localTypeAss.typeIndex, outValue);
            } // Get the decoded Value
            else {

                outValue = localValue.asnGetDecodedValue(context);
            }

            // Create the inputStream of the tmpVal
            InputStream input = new ByteArrayInputStream(tmpVal);

            // Initialize the innerDecoder
            UnalignedPerDecoding innerDecoder = new UnalignedPerDecoding(context, input, tmpVal.length, 0);

            UnalignedPerDecoding saveDecoder = decoder;
            decoder = innerDecoder;

            // Set the valuePath
            context.valuePath.push(localTypeAss);

            // Decode the decodedValue
            localTypeAss.type.accept(this);

            // Set the offset
            if (isFragmentedLength) {
                outValue.asnSetOffset(0, 0, 0, 0);
            } else {
                outValue.asnSetOffset(beginOffset, decoder.bytesRead + beginOffset, (additionalBit == 0) ? 8 : additionalBit, saveDecoder.usedBitCount + savAdditionalBit);
            }

            // Put back the savAdditionalOffset and AdditionalBit
            additionalOffset = savAdditionalOffset;
            additionalBit = savAdditionalBit;

            // Set the valuePath
            context.valuePath.pop();

            outValue = localValue;

            decoder = saveDecoder;
        } else {

            // Default encodedValue
            short rule;
            rule = 2;

            // Get rule in Type AT 
            if (runtimeNode.encodedByValue != null) {
                rule = runtimeNode.encodedByValue.getEncodingRule();

            }

            // Set the encodedValue in the Value 
            localValue.asnSetEncodedValue(context, rule, tmpVal, -1);

            // Set the offset
            if (isFragmentedLength) {
                outValue.asnSetOffset(0, 0, 0, 0);
            } else {
                localValue.asnSetEncodedValueOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit, decoder.usedBitCount + additionalBit);
            }
        }
    }

    //------------------------------------------------------------------------
    // ObjectIdentifier
    //------------------------------------------------------------------------

    /**
     * Decode a ObjectIdentifier node.
     * Call to the method ErrorHandler.handleError() if found an invalid OID encoding.
     * 
     * @param runtimeNode The ObjectIdentifier node.
     * @throws Exception Any exception triggered while decoding the ObjectIdentifier node.
     * @see OidConverter#isValid(byte[])
     * 
     */
    public void visit(ObjectIdentifier runtimeNode) throws Exception {

        byte[] tmpVal;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Get the IOctetStringValue representing the ObjectIdentifier
        IOctetStringValue localValue = (IOctetStringValue) outValue;

        // Defragment the BER encoding of the OID
        tmpVal = decoder.defragmentUnalignedOctetString();

        // Check the OID encoding
        if (!OidConverter.isValid(tmpVal)) {
            // Like REAL, the contents are BER octets checked by OidConverter. If handleError
            // returns, they are stored as received.
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
                    new InvalidValueException("the OID encoding is invalid", decoder.bytesRead, context.valuePath));
        }

        // Set the Value 
        localValue.asnSetOSValue(context, tmpVal);
    }

    //------------------------------------------------------------------------
    // UtcTime/GeneralizedTime    
    //------------------------------------------------------------------------

    /**
     * Decode a Time node.
     * Call to the method ErrorHandler.handleError() if found an invalid UTCTime or GeneralizedTime encoding.
     * 
     * @param runtimeNode The Time node.
     * @throws Exception Any exception triggered while decoding the Time node.
     * 
     */
    public void visit(Time runtimeNode) throws Exception {

        String value;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Get the IUnicodeStringValue representing the UTCTime/GeneralizedTime
        IUnicodeStringValue localValue = (IUnicodeStringValue) outValue;

        // Get the length of the UTCTime/GeneralizedTime
        int length = decoder.decodeUnalignedSingleFragmentSemiCstWholeLength();

        // Initialize the local Value
        byte[] tmpVal = new byte[length];

        // Get the UTCTime/GeneralizedTime
        for (int charLoop = 0; charLoop < length; charLoop++) {
            // Each character takes 7 bits, so a length of 13 consumes 91 bits.
            long charValue = decoder.decodeUnalignedSmallBitField(7);

            tmpVal[charLoop] = (byte) charValue;

        }

        // Create the string value
        value = UnicodeStringValue.convertAsciiBytesToString(tmpVal, 0, tmpVal.length);

        // Check the format of the UTCTime/GeneralizedTime
        if (outValue.asnIsNature(IType.NATURE_UTC_TIME)) {
            if (!UtcTimeToolkit.isValid(value)) {
                // The check is chosen by the value's nature. A failure goes through handleError,
                // and if that returns, the string is stored anyway.
                ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
                        new InvalidValueException("the UTCTime or GeneralizedTime encoding is invalid", decoder.bytesRead, context.valuePath));
            }
        } else {
            if (!GeneralizedTimeToolkit.isValid(value)) {
                ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
                        new InvalidValueException("the UTCTime or GeneralizedTime encoding is invalid", decoder.bytesRead, context.valuePath));
            }
        }

        localValue.asnSetUSValue(context, value);
    }

    //------------------------------------------------------------------------
    // Choice  
    //------------------------------------------------------------------------

    /**
     * Decode a Choice node. 
     * 
     * @param runtimeNode The Choice node.
     * @throws Exception Any exception triggered while decoding the Choice node.
     * 
     */
    public void visit(Choice runtimeNode) throws Exception {

        int altNumber;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Extension
        boolean isExtendedValue = runtimeNode.isExtensible && decoder.decodeBoolean();

        // Decode alternative number
        if (isExtendedValue) {
            // Extension alternatives are numbered after the root ones, so a normally small index
            // of 0 becomes rootCount.
            altNumber = (int) decoder.decodeUnalignedNormallySmallInteger() + runtimeNode.rootCount;
        } else {
            // Decode the index of the root alternative
            switch (runtimeNode.perNumber.codingUper) {
                // The root index is coded as for ENUMERATED. A single root alternative reads no
                // bits.
                case 2:
                    altNumber = 0;
                    break;
                case 3:
                    altNumber = decoder.decodeUnalignedOneOctetBitField(runtimeNode.perNumber.codingUperParam);
                    break;
                case 4:
                    altNumber = (int) decoder.decodeUnalignedSmallBitField(runtimeNode.perNumber.codingUperParam);
                    break;
                default:
                    throw new DysfunctionException("the coding uper value is invalid");
            }
        }

        IChoiceValue localValue = (IChoiceValue) outValue;

        // Get the canonical order of the alternatives
        ShortString canonical = runtimeNode.perCanonicalOrder;

        // Root indexes go through perCanonicalOrder to find their NamedType. Extension indexes,
        // below, index namedType directly.
        if (altNumber < canonical.count) {

            // Offsets of the alternative Value
            int beginOffset = decoder.bytesRead;
            short firstBit = (short) decoder.usedBitCount;

            // Get the NamedType of the alternative
            ChoiceNamedType namedType = runtimeNode.namedType[canonical.value[altNumber + canonical.offset]];

            // Set the new Choice value
            outValue = localValue.asnSetNewChoiceValue(context, namedType);

            // Set the valuePath
            context.valuePath.push(namedType);

            // Decode the alternative
            namedType.type.accept(this);

            if (isFragmentedLength) {
                outValue.asnSetOffset(0, 0, 0, 0);
            } else {
                // The alternative's offsets are mapped onto the outer stream, like every
                // component's.
                outValue.asnSetOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit, decoder.usedBitCount + additionalBit);
            }

            // outValue goes back to the CHOICE value, since callers expect it unchanged after a
            // visit.
            outValue = localValue;

            // Set the valuePath
            context.valuePath.pop();

        } // Known extension alternative
        else if (altNumber - runtimeNode.rootCount < runtimeNode.extensionCount) {

            // Get the NamedType of the alternative
            ChoiceNamedType namedType = runtimeNode.namedType[altNumber];

            // Stream receiving the open type content
            PerInputStream openTypeStream = new PerInputStream();

            // This is the outer octet count before the open type length. It anchors both the inner
            // decoder's count and the end check in decodeEndOpenType.
            int bytes = decoder.bytesRead;

            short savAdditionalBit = additionalBit;
            // additionalBit is raised with the bit position at the start of the open type, before
            // its length is read.
            additionalBit += (short) (decoder.usedBitCount & 0x07);

            int savAdditionalOffset = additionalOffset;

            boolean savIsFragmentedLength = isFragmentedLength;

            // Decode the open type
            short openTypeLengthLen = decoder.decodeUnalignedOpenType(openTypeStream);

            // A non-zero openTypeLengthLen is added to additionalOffset. Zero marks a fragmented
            // open type; everything decoded inside it then gets all-zero offsets until the flag is
            // restored.
            if (openTypeLengthLen != 0) {
                additionalOffset += openTypeLengthLen;

                // Last octet partially used: decrement the additional offset
                if (decoder.usedBitCount != 8) {
                    additionalOffset--;

                }
            } else {
                isFragmentedLength = true;
            }

            // Set the new Choice value
            outValue = localValue.asnSetNewChoiceValue(context, namedType);

            // Set the valuePath
            context.valuePath.push(namedType);

            UnalignedPerDecoding saveDecoder = decoder;

            // Decoder on the open type content
            decoder = new UnalignedPerDecoding(context, openTypeStream, openTypeStream.bytesCount + bytes, bytes);

            // These offsets come from the inner decoder. Its count must finish at bytes +
            // openTypeStream.bytesCount for the end check to pass.
            int beginOffset = decoder.bytesRead;
            short firstBit = (short) decoder.usedBitCount;

            // Decode the Type 
            namedType.type.accept(this);

            if (isFragmentedLength) {
                outValue.asnSetOffset(0, 0, 0, 0);
            } else {
                outValue.asnSetOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit, decoder.usedBitCount + additionalBit);
            }

            // The offset state and fragmentation flag are restored before the end check. The end
            // check still reads the inner decoder, so decoder itself is swapped back only after
            // it.
            additionalBit = savAdditionalBit;
            additionalOffset = savAdditionalOffset;
            isFragmentedLength = savIsFragmentedLength;

            outValue = localValue;

            // This must run while decoder is still the inner one. It consumes the padding and
            // fails unless the open type contents were used up exactly.
            decodeEndOpenType(openTypeStream, bytes);

            decoder = saveDecoder;

            // Set the valuePath
            context.valuePath.pop();
        } // Unknown extension alternative
        else {

            // Test that we are indeed an extensible constraint
            if (!runtimeNode.isExtensible) {
                // A root index beyond the alternatives of a non-extensible CHOICE ends here. In an
                // extensible CHOICE, any index past the known extensions is kept as raw octets.
                throw new InvalidStructureException("the value has an invalid choice alternative", decoder.bytesRead, context.valuePath);
            }

            // Offsets of the unknown extension
            int beginOffset = decoder.bytesRead;
            short firstBit = (short) decoder.usedBitCount;

            // Get the encoding of the unknown alternative
            byte[] tmpVal = decoder.defragmentUnalignedOctetString();

            // Create the UnknownExtensionValue
            UnknownExtensionValue unknownExtension = new UnknownExtensionValue();

            // Set the attributes
            unknownExtension.rule = 2;
            unknownExtension.encoding = tmpVal;
            // perRank is the index among the extension alternatives, not the overall alternative
            // number.
            unknownExtension.perRank = (short) (altNumber - runtimeNode.rootCount);

            // Set the unknown extension in the value 
            ((IExtChoiceValue) localValue).asnSetUnknownChoiceExtension(context, unknownExtension);

            if (isFragmentedLength) {
                ((IExtChoiceValue) localValue).asnSetUnknownChoiceExtensionOffset(0, 0, 0, 0);
            } else {
                ((IExtChoiceValue) localValue).asnSetUnknownChoiceExtensionOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit,
                        decoder.usedBitCount + additionalBit);
            }
        }
    }

    // Check that the whole open type encoding has been consumed
    private void decodeEndOpenType(PerInputStream input, int readBytes) throws Exception {
        // Decode the padding
        decoder.decodePadding();

        // Read at least one octet of input
        if (decoder.bytesRead == decoder.bytesAlreadyRead) {
            // An empty open type still occupies one octet, so one octet is read when nothing has
            // been consumed since the inner decoder started.
            decoder.readOneByte();
        }

        // The inner decoder must stop exactly at the last octet of the open type. Any other end
        // position is a structure error.
        if (decoder.bytesRead != (readBytes + input.bytesCount)) {
            throw new InvalidStructureException("the end of open type encoding is not reached", decoder.bytesRead, context.valuePath);
        }
    }
    
    //------------------------------------------------------------------------
    // SEQUENCE OF & SET OF  
    //------------------------------------------------------------------------

    /**
     * Decode a SequenceOf node.
     * 
     * @param runtimeNode The SequenceOf node.
     * @throws Exception Any exception triggered while decoding the SequenceOf node.
     * 
     */
    public void visit(SequenceOf runtimeNode) throws Exception {

        int nbItem;
        int coding;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;

        // Count codings: 1 is a fixed count of lb, 2 and 3 are lb plus a count field, and 0 is a
        // sequence of fragment counts.
        coding = perLen.codingUper;

        // Length outside the root of an extensible constraint: unconstrained coding
        if (perLen.isExtensible && decoder.decodeBoolean()) {
            coding = 0;
        }

        ISetSeqOfValue localValue = (ISetSeqOfValue) outValue;

        // Set the valuePath
        context.valuePath.push(runtimeNode.namedType);

        // Pop from the ValuePath
        context.valuePath.pop();

        switch (coding) {

            //-------------------------------------------------------------------
            // Fixed size SequenceOf
            //-------------------------------------------------------------------
            case 1:

                // A fixed count reads no bits.
                nbItem = perLen.lb;
                break;

            //-------------------------------------------------------------------
            // Short SequenceOf
            //-------------------------------------------------------------------
            case 2:

                // Decode the valence
                nbItem = decoder.decodeUnalignedOneOctetBitField(perLen.codingUperParam) + perLen.lb;
                break;

            //-------------------------------------------------------------------
            // Large SequenceOf
            //-------------------------------------------------------------------
            case 3:

                // Number of items in the SequenceOf
                nbItem = (int) decoder.decodeUnalignedSmallBitField(perLen.codingUperParam) + perLen.lb;
                break;

            //-------------------------------------------------------------------
            // Indefinite Fragment SequenceOf
            //-------------------------------------------------------------------
            case 0:

                int fragmentLength;

                do {
                    // Each fragment length is an item count, and the items follow directly. A
                    // count of 0x4000 or more means another count follows the items.
                    fragmentLength = decoder.decodeUnalignedSingleFragmentSemiCstWholeLength();

                    // A zero count ends the list without reading any items.
                    for (int countItem = fragmentLength; 0 != countItem; countItem--) {

                        // Offsets of the item Value
                        int beginOffset = decoder.bytesRead;
                        short firstBit = (short) decoder.usedBitCount;

                        // Set the valuePath
                        context.valuePath.pushNewOcc(runtimeNode.namedType);

                        // Decode the NamedType
                        outValue = localValue.asnAddNewSetSeqOfValue(context, runtimeNode.namedType);
                        runtimeNode.namedType.type.accept(this);

                        // Set the valuePath
                        context.valuePath.pop();

                        if (isFragmentedLength) {
                            outValue.asnSetOffset(0, 0, 0, 0);
                        } else {
                            outValue.asnSetOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit, decoder.usedBitCount + additionalBit);
                        }
                    }

                    // Encoding is finished
                } while (fragmentLength >= 0x4000);
                outValue = localValue;
                // A fragmented list is complete at this point; the loop below serves only counted
                // lists.
                return;
            default:
                throw new DysfunctionException("the coding uper value is invalid");
        }

        // Each item gets a new occurrence on the value path, a new entry from
        // asnAddNewSetSeqOfValue, and its own offsets.
        for (int countItem = nbItem; 0 != countItem; countItem--) {

            // Offsets of the item Value
            int beginOffset = decoder.bytesRead;
            short firstBit = (short) decoder.usedBitCount;

            // Set the valuePath
            context.valuePath.pushNewOcc(runtimeNode.namedType);

            // Decode the NamedType
            outValue = localValue.asnAddNewSetSeqOfValue(context, runtimeNode.namedType);
            runtimeNode.namedType.type.accept(this);

            // Set the valuePath
            context.valuePath.pop();

            if (isFragmentedLength) {
                outValue.asnSetOffset(0, 0, 0, 0);
            } else {
                outValue.asnSetOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit, decoder.usedBitCount + additionalBit);
            }
        }

        outValue = localValue;
    }

    /**
     * Dispatch to the SequenceOf visiting method.
     * 
     * @param runtimeNode The SetOf node.
     * @throws Exception Any exception triggered while decoding the SetOf node.
     * 
     */
    public void visit(SetOf runtimeNode) throws Exception {
        // SET OF uses the SEQUENCE OF encoding, and its items are added in the order received.
        visit((SequenceOf) runtimeNode);
    }

    //------------------------------------------------------------------------
    // Sequence 
    //------------------------------------------------------------------------

    /**
     * Decode a Sequence node.
     * 
     * @param runtimeNode The Sequence node.
     * @throws Exception Any exception triggered while decoding the Sequence node.
     * 
     */
    public void visit(Sequence runtimeNode) throws Exception {

        int optionalCounter;
        byte optionalBits[] = null;
        int optionalNumber;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        ISetSeqValue localValue = (ISetSeqValue) outValue;

        // Reset the @At notation values
        if (runtimeNode.atNotationId != null) {
            // Values used by @ notation are cleared at the start of each SEQUENCE, so constraints
            // read values from this one.
            atNotationContext.resetValues(runtimeNode.atNotationId);
        }

        // Extension
        boolean isExtendedValue = runtimeNode.isExtensible && decoder.decodeBoolean();

        // Decode the optional counter
        optionalCounter = runtimeNode.perCoding.optionalCount;

        // The extension bit is read before the presence bitmap. Reordering these reads would shift
        // every later field.
        if (optionalCounter > 0) {

            // one octet representation
            if (optionalCounter <= 8) {

                // Decode the optional bits
                optionalNumber = decoder.decodeUnalignedOneOctetBitField(optionalCounter);

                // Allocate the array of bytes
                // Align the LSB to MSB
                int shift = 8 - optionalCounter;
                // Up to 8 presence bits are left-aligned in one octet so testPresence can index
                // from bit 7. For example, the 3 bits 110 give 0xC0, and position 0 tests 0x80.
                optionalBits = new byte[]{(byte) (optionalNumber << shift)};
            } else {

                // Check the limitation
                if (optionalCounter >= 65536) {
                    // More than 8 presence bits are read as a bit string, and counts of 65536 or
                    // more are refused.
                    throw new LimitationException("the capacity of the Java short type is exceeded", context.valuePath);
                }

                // Decode the optional bitsString
                optionalBits = decoder.decodeUnalignedLargeBitField(optionalCounter);
            }
        }

        // Decode the root components
        for (int nbItem = 0; nbItem < runtimeNode.root.length; nbItem++) {

            // Get the current NamedType
            SetSeqNamedType namedType = runtimeNode.root[nbItem];

            // Should we decode or not this optional field ?
            boolean presence;
            presence = true;

            // Test if the current NamedType is present
            if (!namedType.isMandatory) {
                // testPresence needs optionalBits, which exists only when optionalCount is above
                // zero.
                presence = testPresence(optionalBits, namedType.perOptionalityNumber);
            }

            if (presence) {

                decodeNamedType(namedType, localValue);
            } else if (namedType.defaultValue != null) {
                // An absent DEFAULT component is built when default instantiation is on.
                // Otherwise, if @ notation is used, a temporary default is set so later
                // constraints can still read it.
                if (context.isDefaultInstantiationWhileDecoding()) {
                    buildDefaultNamedType(localValue, namedType);
                } // If @At notation is used then set a temporary default value
                else if (runtimeNode.atNotationId != null) {
                    namedType.buildTmpDefaultNamedType(localValue, context, atNotationContext);
                }
            }
        }

        if (runtimeNode.isExtensible) {
            if (isExtendedValue) {

                // Decode the extension count
                int extensionCounter = runtimeNode.extensionCount;
                int additionalCount = extensionCounter;
                // The received addition count may differ from the schema's. additionalCount is the
                // smaller of the two, while presence bits are read for every received addition.
                // For example, with 3 known and 5 received, additions 0 to 2 are decoded below and
                // 3 to 4 are kept as unknown extensions.
                int tmpAdditionalCount = decoder.decodeUnalignedNormallySmallLength();

                if (tmpAdditionalCount <= extensionCounter) {
                    additionalCount = tmpAdditionalCount;
                }

                byte[] extensionBits = decoder.decodeUnalignedLargeBitField(tmpAdditionalCount);

                for (int nbItem = 0; nbItem < additionalCount; nbItem++) {

                    // Presence is tested at perExtensionNumber, which is the addition's position
                    // in the received bitmap. testPresence reads the bitmap most significant bit
                    // first.
                    SetSeqExtensionAddition extensionAdd = runtimeNode.extensions[nbItem];

                    // Test if the current Extension is present ?
                    if (testPresence(extensionBits, extensionAdd.perExtensionNumber)) {

                        PerInputStream openTypeStream;
                        openTypeStream = new PerInputStream();
                        // Every present addition travels as an open type. The outer position and
                        // offset state are saved for it exactly as for a CHOICE extension.
                        int bytes = decoder.bytesRead;

                        short savAdditionalBit = additionalBit;
                        additionalBit += (short) (decoder.usedBitCount & 0x07);

                        int savAdditionalOffset = additionalOffset;
                        boolean savIsFragmentedLength = isFragmentedLength;

                        // Decode the open type
                        short openTypeLengthLen = decoder.decodeUnalignedOpenType(openTypeStream);

                        if (openTypeLengthLen != 0) {
                            additionalOffset += openTypeLengthLen;

                            // Last octet partially used: decrement the additional offset
                            if (decoder.usedBitCount != 8) {
                                additionalOffset--;

                            }
                        } else {
                            isFragmentedLength = true;
                        }

                        UnalignedPerDecoding saveDecoder = decoder;

                        // Decoder on the open type content
                        decoder = new UnalignedPerDecoding(context, openTypeStream, openTypeStream.bytesCount + bytes, bytes);

                        // Simple Extension
                        if (!extensionAdd.isGroup) {

                            // Get the current NamedType
                            SetSeqNamedType namedType = extensionAdd.root[0];
                            // A simple addition decodes its single component directly from the
                            // open type contents.
                            decodeNamedType(namedType, localValue);
                        } // Group Extension 
                        else {

                            // Decode the optional counter
                            optionalCounter = extensionAdd.perCoding.optionalCount;

                            // Group offsets start after the open type length, at the group's own
                            // presence bits.
                            int groupOffset = decoder.bytesRead;
                            short firstBit = (short) decoder.usedBitCount;

                            // The group has its own presence bitmap, which is read into
                            // optionalBits. The root bitmap is no longer needed at this point, so
                            // reusing the variable is harmless.
                            if (optionalCounter > 0) {

                                // one octet representation
                                if (optionalCounter <= 8) {

                                    // Align the LSB to MSB
                                    int shift = 8 - optionalCounter;

                                    // Decode the optional bits
                                    optionalNumber = decoder.decodeUnalignedOneOctetBitField(optionalCounter);
                                    optionalBits = new byte[]{(byte) (optionalNumber << shift)};
                                } else {

                                    // Check the limitation
                                    if (optionalCounter >= 65536) {
                                        throw new LimitationException("the capacity of the Java short type is exceeded", context.valuePath);
                                    }

                                    // Decode the optional bitsString
                                    optionalBits = decoder.decodeUnalignedLargeBitField(optionalCounter);
                                }
                            }

                            for (int nbExtItem = 0; nbExtItem < extensionAdd.root.length; nbExtItem++) {

                                // Get the current NamedType
                                SetSeqNamedType namedType = extensionAdd.root[nbExtItem];

                                // Should we decode or not this optional field ?
                                boolean presence;
                                presence = true;

                                // Test if the current NamedType is present
                                if (!namedType.isMandatory) {
                                    presence = testPresence(optionalBits, namedType.perOptionalityNumber);
                                }

                                if (presence) {
                                    decodeGrpNamedType(namedType, extensionAdd, (IExtSetSeqValue) localValue);
                                } else if (namedType.defaultValue != null) {
                                    if (context.isDefaultInstantiationWhileDecoding()) {
                                        buildExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, namedType);
                                    } // If @At notation is used then set a temporary default value
                                    else if (runtimeNode.atNotationId != null) {
                                        namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, context, atNotationContext);
                                    }
                                }
                            }
                            if (isFragmentedLength) {
                                ((IExtSetSeqValue) localValue).asnSetSetSeqGroupValueOffset(context, 0, 0, 0, 0, extensionAdd);
                            } else {
                                ((IExtSetSeqValue) localValue).asnSetSetSeqGroupValueOffset(context, groupOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit,
                                        decoder.usedBitCount + additionalBit, extensionAdd);
                            }

                        }

                        // Verify we have reached the end of the open type
                        decodeEndOpenType(openTypeStream, bytes);

                        // This restore happens after decodeEndOpenType, which reads only the inner
                        // decoder. decoder itself is put back last.
                        additionalBit = savAdditionalBit;
                        additionalOffset = savAdditionalOffset;
                        isFragmentedLength = savIsFragmentedLength;

                        // Put back the saveDecoder
                        decoder = saveDecoder;
                    } // Absent DEFAULT extension with @At notation or default instantiation
                    else if ((runtimeNode.atNotationId != null || context.isDefaultInstantiationWhileDecoding()) && (2 == extensionAdd.optionality)) {

                        // Simple Addition
                        if (!extensionAdd.isGroup) {
                            // An absent addition gets a default only when it is DEFAULT
                            // (optionality 2) and either default instantiation or @ notation needs
                            // it.
                            if (extensionAdd.root[0].defaultValue != null) {
                                if (context.isDefaultInstantiationWhileDecoding()) {
                                    buildDefaultNamedType(localValue, extensionAdd.root[0]);
                                } // If @At notation is used then set a temporary default value
                                else if (runtimeNode.atNotationId != null) {
                                    extensionAdd.root[0].buildTmpDefaultNamedType(localValue, context, atNotationContext);
                                }
                            }
                        }// Group Addition
                        else {
                            for (int count = 0; count < extensionAdd.root.length; count++) {
                                SetSeqNamedType namedType = extensionAdd.root[count];
                                if (namedType.defaultValue != null) {
                                    if (context.isDefaultInstantiationWhileDecoding()) {
                                        buildExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, namedType);
                                    } // If @At notation is used then set a temporary default value
                                    else if (runtimeNode.atNotationId != null) {
                                        namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, context, atNotationContext);
                                    }
                                }
                            }
                        }
                    }
                }

                // Unknown extensions
                for (int i = additionalCount; i < tmpAdditionalCount; i++) {

                    // Extension present 
                    if (testPresence(extensionBits, i)) {

                        // Offsets of the unknown extension
                        int beginOffset = decoder.bytesRead;
                        // An unknown addition keeps its received octets and its index i as
                        // perRank. Its open type is read whole and is not decoded.
                        short firstBit = (short) decoder.usedBitCount;

                        // Create the UnknownExtensionValue
                        UnknownExtensionValue unknownExtension = new UnknownExtensionValue();

                        // Set the attributes
                        unknownExtension.rule = 2;
                        unknownExtension.perRank = (short) i;

                        // Get the encoding of the unknown extension
                        byte[] encoding = decoder.defragmentUnalignedOctetString();
                        unknownExtension.encoding = encoding;

                        // Add the unknown extension to the Value 
                        ((IExtSetSeqValue) localValue).asnAddUnknownSetSeqExtension(context, unknownExtension);

                        if (isFragmentedLength) {
                            ((IExtSetSeqValue) localValue).asnSetUnknownSetSeqExtensionOffset(0, 0, 0, 0);
                        } else {
                            ((IExtSetSeqValue) localValue).asnSetUnknownSetSeqExtensionOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit,
                                    decoder.usedBitCount + additionalBit);
                        }
                    }
                }
            } // Extension is not present then add default Values 
            else {

                // Fill DefaultValues
                if (context.isDefaultInstantiationWhileDecoding()) {

                    // Loop on the extensions
                    int extensionCounter = runtimeNode.extensionCount;
                    // With the extension bit clear, only DEFAULT additions are filled, and only
                    // under default instantiation. @ notation alone does not trigger this.
                    int additionalCount = extensionCounter;

                    for (int nbItem = 0; nbItem < additionalCount; nbItem++) {

                        // Get the current extensions
                        SetSeqExtensionAddition extensionAdd = runtimeNode.extensions[nbItem];

                        // It's an DEFAULT Field
                        if (2 == extensionAdd.optionality) {

                            // Simple Extension
                            if (!extensionAdd.isGroup) {
                                if (extensionAdd.root[0].defaultValue != null) {
                                    buildDefaultNamedType(localValue, extensionAdd.root[0]);
                                }

                            } // Group Extension 
                            else {
                                for (int count = 0; count < extensionAdd.root.length; count++) {

                                    // Get the current namedType
                                    SetSeqNamedType namedType = extensionAdd.root[count];

                                    // Check if a default value exist
                                    if (namedType.defaultValue != null) {
                                        buildExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, namedType);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        outValue = localValue;
        // asnEndOfSetSeqValue runs once every root and extension component has been set and
        // outValue is back on the container.
        localValue.asnEndOfSetSeqValue(context);
    }

    /**
     * Decode a Set node.
     * 
     * @param runtimeNode The Set node.
     * @throws Exception Any exception triggered while decoding the Set node.
     * 
     */
    public void visit(Set runtimeNode) throws Exception {

        ShortString staticCanonical;
        int optionalCounter;
        byte optionalBits[] = null;
        int optionalNumber;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        ISetSeqValue localValue = (ISetSeqValue) outValue;

        // Reset the @At notation values
        if (runtimeNode.atNotationId != null) {
            atNotationContext.resetValues(runtimeNode.atNotationId);
        }

        // Extension
        boolean isExtendedValue = runtimeNode.isExtensible && decoder.decodeBoolean();

        // The layout is the same as for SEQUENCE: extension bit, presence bitmap, then components.
        // Only the component order differs.
        optionalCounter = runtimeNode.perCoding.optionalCount;

        // Get the bitstring containing the optional field
        if (optionalCounter > 0) {

            // one octet representation
            if (optionalCounter <= 8) {

                // Decode the optional bits
                optionalNumber = decoder.decodeUnalignedOneOctetBitField(optionalCounter);

                // Allocate the array of bytes
                // Align the LSB to MSB
                int shift = 8 - optionalCounter;
                optionalBits = new byte[]{(byte) (optionalNumber << shift)};
            } else {

                // Check the limitation
                if (optionalCounter >= 65536) {
                    throw new LimitationException("the capacity of the Java short type is exceeded", context.valuePath);
                }

                // Decode the optional bitsString
                optionalBits = decoder.decodeUnalignedLargeBitField(optionalCounter);
            }
        }

        // Get the static canonical order
        staticCanonical = runtimeNode.staticCanonicalOrder;

        // Decode a Set following the static canonical order
        for (int nbItem = staticCanonical.offset; nbItem < staticCanonical.offset + staticCanonical.count; nbItem++) {

            // Get the current NamedType
            SetSeqNamedType namedType = runtimeNode.root[staticCanonical.value[nbItem]];

            // Should we decode or not this optional field ?
            boolean presence;
            // Components are decoded in the static canonical order, while presence bits are looked
            // up through each component's perOptionalityNumber.
            presence = true;

            // Test if the current NamedType is present
            if (!namedType.isMandatory) {
                presence = testPresence(optionalBits, namedType.perOptionalityNumber);
            }

            if (presence) {

                decodeNamedType(namedType, localValue);
            } // Optional Field is not present 
            else if (namedType.defaultValue != null) {
                if (context.isDefaultInstantiationWhileDecoding()) {
                    buildDefaultNamedType(localValue, namedType);
                } // If @At notation is used then set a temporary default value
                else if (runtimeNode.atNotationId != null) {
                    namedType.buildTmpDefaultNamedType(localValue, context, atNotationContext);
                }
            }
        }

        if (runtimeNode.isExtensible) {
            if (isExtendedValue) {

                // Decode the extension count
                int extensionCounter = runtimeNode.extensionCount;
                int additionalCount = extensionCounter;
                int tmpAdditionalCount = decoder.decodeUnalignedNormallySmallLength();

                if (tmpAdditionalCount <= extensionCounter) {
                    additionalCount = tmpAdditionalCount;
                }

                byte[] extensionBits = decoder.decodeUnalignedLargeBitField(tmpAdditionalCount);

                // Decode of the extensions encoded with an open Type
                for (int nbItem = 0; nbItem < additionalCount; nbItem++) {

                    SetSeqExtensionAddition extensionAdd = runtimeNode.extensions[nbItem];

                    // Test if the current Extension is present ?
                    if (testPresence(extensionBits, extensionAdd.perExtensionNumber)) {

                        PerInputStream openTypeStream;
                        openTypeStream = new PerInputStream();

                        int bytes = decoder.bytesRead;

                        short savAdditionalBit = additionalBit;
                        additionalBit += (short) (decoder.usedBitCount & 0x07);

                        int savAdditionalOffset = additionalOffset;
                        boolean savIsFragmentedLength = isFragmentedLength;

                        // Decode the open type
                        short openTypeLengthLen = decoder.decodeUnalignedOpenType(openTypeStream);

                        if (openTypeLengthLen != 0) {
                            additionalOffset += openTypeLengthLen;

                            // Last octet partially used: decrement the additional offset
                            if (decoder.usedBitCount != 8) {
                                additionalOffset--;

                            }
                        } else {
                            isFragmentedLength = true;
                        }

                        UnalignedPerDecoding saveDecoder = decoder;
                        // Decoder on the open type content
                        decoder = new UnalignedPerDecoding(context, openTypeStream, openTypeStream.bytesCount + bytes, bytes);

                        // Simple Extension
                        if (!extensionAdd.isGroup) {

                            // Get the current NamedType
                            SetSeqNamedType namedType = extensionAdd.root[0];
                            decodeNamedType(namedType, localValue);
                        } // Group Extension 
                        else {

                            // Decode the optional counter
                            optionalCounter = extensionAdd.perCoding.optionalCount;

                            int groupOffset = decoder.bytesRead;
                            short firstBit = (short) decoder.usedBitCount;

                            if (optionalCounter > 0) {

                                // one octet representation
                                if (optionalCounter <= 8) {

                                    // Align the LSB to MSB
                                    int shift = 8 - optionalCounter;

                                    // Decode the optional bits
                                    optionalNumber = decoder.decodeUnalignedOneOctetBitField(optionalCounter);
                                    optionalBits = new byte[]{(byte) (optionalNumber << shift)};
                                } else {

                                    // Check the limitation
                                    if (optionalCounter >= 65536) {
                                        throw new LimitationException("the capacity of the Java short type is exceeded", context.valuePath);
                                    }

                                    // Decode the optional bitsString
                                    optionalBits = decoder.decodeUnalignedLargeBitField(optionalCounter);
                                }
                            }

                            for (int nbExtItem = 0; nbExtItem < extensionAdd.root.length; nbExtItem++) {

                                // Get the current NamedType
                                SetSeqNamedType namedType = extensionAdd.root[nbExtItem];

                                // Should we decode or not this optional field ?
                                boolean presence;
                                presence = true;

                                // Test if the current NamedType is present
                                if (!namedType.isMandatory) {
                                    presence = testPresence(optionalBits, namedType.perOptionalityNumber);
                                }

                                if (presence) {
                                    decodeGrpNamedType(namedType, extensionAdd, (IExtSetSeqValue) localValue);
                                } // Optional Field is not present 
                                else if (namedType.defaultValue != null) {
                                    if (context.isDefaultInstantiationWhileDecoding()) {
                                        buildExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, namedType);
                                    } // If @At notation is used then set a temporary default value
                                    else if (runtimeNode.atNotationId != null) {
                                        namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, context, atNotationContext);
                                    }
                                }
                            }
                            if (isFragmentedLength) {
                                ((IExtSetSeqValue) localValue).asnSetSetSeqGroupValueOffset(context, 0, 0, 0, 0, extensionAdd);
                            } else {
                                ((IExtSetSeqValue) localValue).asnSetSetSeqGroupValueOffset(context, groupOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit,
                                        decoder.usedBitCount + additionalBit, extensionAdd);
                            }
                        }

                        // Verify we have reached the end of the open type
                        decodeEndOpenType(openTypeStream, bytes);

                        additionalBit = savAdditionalBit;
                        additionalOffset = savAdditionalOffset;
                        isFragmentedLength = savIsFragmentedLength;

                        decoder = saveDecoder;
                    } // Absent DEFAULT extension with @At notation or default instantiation
                    else if ((runtimeNode.atNotationId != null || context.isDefaultInstantiationWhileDecoding()) && (2 == extensionAdd.optionality)) {

                        // Simple Addition
                        if (!extensionAdd.isGroup) {
                            if (extensionAdd.root[0].defaultValue != null) {
                                if (context.isDefaultInstantiationWhileDecoding()) {
                                    buildDefaultNamedType(localValue, extensionAdd.root[0]);
                                } // If @At notation is used then set a temporary default value
                                else if (runtimeNode.atNotationId != null) {
                                    extensionAdd.root[0].buildTmpDefaultNamedType(localValue, context, atNotationContext);
                                }
                            }
                        }// Group Addition
                        else {
                            for (int count = 0; count < extensionAdd.root.length; count++) {
                                SetSeqNamedType namedType = extensionAdd.root[count];
                                if (namedType.defaultValue != null) {
                                    if (context.isDefaultInstantiationWhileDecoding()) {
                                        buildExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, namedType);
                                    } // If @At notation is used then set a temporary default value
                                    else if (runtimeNode.atNotationId != null) {
                                        namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, context, atNotationContext);
                                    }
                                }
                            }
                        }
                    }
                }

                // Unknown extensions
                for (int i = additionalCount; i < tmpAdditionalCount; i++) {

                    // Extension present 
                    if (testPresence(extensionBits, i)) {

                        // Offsets of the unknown extension
                        int beginOffset = decoder.bytesRead;
                        short firstBit = (short) decoder.usedBitCount;

                        // Create the UnknownExtensionValue
                        UnknownExtensionValue unknownExtension = new UnknownExtensionValue();

                        // Set the attributes
                        unknownExtension.rule = 2;
                        unknownExtension.perRank = (short) i;

                        // Get the encoding of the unknown extension
                        byte[] encoding = decoder.defragmentUnalignedOctetString();
                        unknownExtension.encoding = encoding;

                        // Add the unknown extension to the Value 
                        ((IExtSetSeqValue) localValue).asnAddUnknownSetSeqExtension(context, unknownExtension);

                        if (isFragmentedLength) {
                            ((IExtSetSeqValue) localValue).asnSetUnknownSetSeqExtensionOffset(0, 0, 0, 0);
                        } else {
                            ((IExtSetSeqValue) localValue).asnSetUnknownSetSeqExtensionOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit,
                                    decoder.usedBitCount + additionalBit);
                        }
                    }
                }
            } // Extensions are not present so set the default Values 
            else {

                // Fill DefaultValues
                if (context.isDefaultInstantiationWhileDecoding()) {

                    // Loop on the extensions
                    int extensionCounter = runtimeNode.extensionCount;
                    int additionalCount = extensionCounter;

                    for (int nbItem = 0; nbItem < additionalCount; nbItem++) {

                        // Get the current extensions
                        SetSeqExtensionAddition extensionAdd = runtimeNode.extensions[nbItem];

                        // It's an DEFAULT Field
                        if (2 == extensionAdd.optionality) {

                            // Simple Extension
                            if (!extensionAdd.isGroup) {
                                if (extensionAdd.root[0].defaultValue != null) {
                                    buildDefaultNamedType(localValue, extensionAdd.root[0]);
                                }

                            } // Group Extension 
                            else {
                                for (int count = 0; count < extensionAdd.root.length; count++) {

                                    // Get the current namedType
                                    SetSeqNamedType namedType = extensionAdd.root[count];

                                    // Check if a default value exist
                                    if (namedType.defaultValue != null) {
                                        buildExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, namedType);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        outValue = localValue;
        localValue.asnEndOfSetSeqValue(context);
    }

    //------------------------------------------------------------------------
    // EXTERNAL   
    //------------------------------------------------------------------------

    public void visit(External runtimeNode) throws Exception {
        // EXTERNAL is decoded as its associated SEQUENCE.
        visit(runtimeNode.sequence);
    }

    //------------------------------------------------------------------------
    // EMBEDDED PDV  
    //------------------------------------------------------------------------

    public void visit(EmbeddedPdv runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(IType.NATURE_SEQUENCE)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Cast the EmbeddedPdv value
        ISetSeqValue localValue = (ISetSeqValue) outValue;

        // In the predefined case, identification is not in the stream. It is rebuilt from perCase,
        // and only data-value is read.
        ChoiceNamedType syntNamedType;

        // Decode a predefined case
        if (runtimeNode.perCase.isPredefinedCase) {

            // Get the identification NamedType
            SetSeqNamedType namedType = runtimeNode.sequence.root[0];

            // Decode the identification
            IValue choiceValue = localValue.asnSetNewSetSeqValue(context, namedType);
            IValue syntaxesValue;
            Sequence syntaxes;

            // Check if we have to decode the abstract and transfer fields
            if (runtimeNode.perCase.abstractField != null && runtimeNode.perCase.transferField != null) {

                // Alternative 0 of identification is a SEQUENCE; its two components are built from
                // abstractField and transferField.
                syntNamedType = ((Choice) namedType.type).namedType[0];
                syntaxesValue = ((IChoiceValue) choiceValue).asnSetNewChoiceValue(context, syntNamedType);
                syntaxes = (Sequence)
                syntNamedType.type;

                IValue newValue = ((ISetSeqValue) syntaxesValue).asnSetNewSetSeqValue(context, syntaxes.root[0]);

                syntaxes.root[0].type.buildApiValue(context, atNotationContext, runtimeNode.perCase.abstractField, newValue);

                newValue = ((ISetSeqValue) syntaxesValue).asnSetNewSetSeqValue(context, syntaxes.root[1]);

                syntaxes.root[1].type.buildApiValue(context, atNotationContext, runtimeNode.perCase.transferField, newValue);

            } // Set the fixed value (identification-> fixed)
            else {

                // Only the alternative is chosen here; no content is built for it.
                syntNamedType = ((Choice) namedType.type).namedType[5]; // Select the fixed alternative
                ((IChoiceValue) choiceValue).asnSetNewChoiceValue(context, syntNamedType);
            }

            // Decode the data-value
            namedType = runtimeNode.sequence.root[1];
            // outValue is switched to data-value for the OctetString visit and restored
            // afterwards, so the caller still sees the container value.
            IValue tmpValue = outValue;
            outValue = localValue.asnSetNewSetSeqValue(context, namedType);
            // Called directly, not through accept, so data-value is always decoded with the
            // OctetString rules.
            visit((OctetString) namedType.type);

            outValue = tmpValue;
        } // General case
        else {
            visit(runtimeNode.sequence);
        }
    }

    //------------------------------------------------------------------------
    // INSTANCE OF 
    //------------------------------------------------------------------------

    public void visit(InstanceOf runtimeNode) throws Exception {
        // INSTANCE OF is decoded as its associated SEQUENCE.
        visit(runtimeNode.sequence);
    }

    //------------------------------------------------------------------------
    // CHARACTER STRINGS 
    //------------------------------------------------------------------------

    /**
     * Decode a KnownMultiplierCharacterString node.
     * 
     * @param runtimeNode The KnownMultiplierCharacterString node.
     * @throws Exception Any exception triggered while decoding the KnownMultiplierCharacterString node.
     * 
     */
    public void visit(KnownMultiplierCharacterString runtimeNode) throws Exception {

        short nature = runtimeNode.getNature();
        int coding;
        int nbCharacters;

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(nature)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Cast the StringValue to decode 
        IUnicodeStringValue localValue = (IUnicodeStringValue) outValue;

        PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;

        coding = perLen.codingUper;

        // Length outside the root of an extensible constraint: unconstrained coding
        if (perLen.isExtensible && decoder.decodeBoolean()) {
            coding = 0;
        }

        // Octets per character when the alphabet uses full octets: BMPString 2, UniversalString 4,
        // all others 1.
        int characterSize = 1;

        if (nature == IType.NATURE_BMP_STRING) {
            characterSize = 2;
        } else if (nature == IType.NATURE_UNIVERSAL_STRING) {
            characterSize = 4;
        }

        switch (coding) {

            //-------------------------------------------------------------------
            // Nothing to decode
            //-------------------------------------------------------------------
            case 1:
                return;

            //-------------------------------------------------------------------
            // Short String
            //-------------------------------------------------------------------
            case 4:

                nbCharacters = perLen.lb + decoder.decodeUnalignedOneOctetBitField(perLen.codingUperParam);

                //-------------------------------------------------------------------
                // Byte Octet Access
                //-------------------------------------------------------------------
                if ((runtimeNode.perAlphabet.numberOfBitsUper == 8 * characterSize)) {

                    // When bits per character equal 8 times the octet size, characters are read as
                    // plain octets and converted by nature. For example, 5 BMPString characters of
                    // 16 bits read 10 octets.
                    byte[] tmpVal = decoder.decodeUnalignedOctetString(nbCharacters * characterSize);

                    // Create the string value
                    String value = UnicodeStringValue.convertToStringValue(context, tmpVal, nature, decoder.bytesRead);

                    localValue.asnSetUSValue(context, value);

                    return;
                }

                // Other alphabets fall through to decodeKnownCharacters after the switch.
                break;

            //-------------------------------------------------------------------
            // Fixed size String
            //-------------------------------------------------------------------
            case 2:
            // A fixed count means lb characters and no length bits.
            case 3:

                nbCharacters = perLen.lb;

                //-------------------------------------------------------------------
                // Byte Octet Access
                //-------------------------------------------------------------------
                if ((runtimeNode.perAlphabet.numberOfBitsUper == 8 * characterSize)) {

                    byte[] tmpVal = decoder.decodeUnalignedOctetString(nbCharacters * characterSize);

                    // Create the string value
                    String value = UnicodeStringValue.convertToStringValue(context, tmpVal, nature, decoder.bytesRead);

                    localValue.asnSetUSValue(context, value);

                    return;
                }

                break;

            //-------------------------------------------------------------------
            // long String
            //-------------------------------------------------------------------
            case 5:

                nbCharacters = (int) decoder.decodeUnalignedSmallBitField(perLen.codingUperParam);

                nbCharacters += perLen.lb;

                //-------------------------------------------------------------------
                // Byte Octet Access
                //-------------------------------------------------------------------
                if ((runtimeNode.perAlphabet.numberOfBitsUper == 8 * characterSize)) {

                    byte[] tmpVal = decoder.decodeUnalignedOctetString(nbCharacters * characterSize);

                    // Create the string value
                    String value = UnicodeStringValue.convertToStringValue(context, tmpVal, nature, decoder.bytesRead);

                    localValue.asnSetUSValue(context, value);

                    return;
                }

                break;
            //-------------------------------------------------------------------
            // Large String
            //-------------------------------------------------------------------
            case 0:

                nbCharacters = decoder.decodeUnalignedSingleFragmentSemiCstWholeLength();

                // Below 0x4000 the count is the whole string, decoded after the switch. Otherwise
                // fragments are decoded one by one through decodeKnownCharacters, even for
                // full-octet alphabets.
                if (nbCharacters >= 0x4000) {
                    StringBuffer stringBuffValue = new StringBuffer("");
                    int totalLength = 0;

                    do {

                        // Decode the fragment
                        String tmpString = decodeKnownCharacters(runtimeNode, nbCharacters);

                        totalLength += nbCharacters;

                        stringBuffValue.append(tmpString);

                        // The string ends with the first fragment count below 0x4000, which may be
                        // zero.
                        if (nbCharacters >= 0x4000) {
                            nbCharacters = decoder.decodeUnalignedSingleFragmentSemiCstWholeLength();
                        } else {
                            break;
                        }
                    } while (true);

                    // Create the string value
                    String value = stringBuffValue.toString();

                    localValue.asnSetUSValue(context, value);

                    return;
                }
                break;
            default:
                throw new DysfunctionException("the coding uper value is invalid");
        }

        // Create the Known String
        String value = decodeKnownCharacters(runtimeNode, nbCharacters);

        // Set the Nature Value
        localValue.asnSetUSValue(context, value);
    }

    /**
     * Decode a NonKnownMultiplierCharacterString node.
     * 
     * @param runtimeNode The NonKnownMultiplierCharacterString node.
     * @throws Exception Any exception triggered while decoding the NonKnownMultiplierCharacterString node.
     * 
     */
    public void visit(NonKnownMultiplierCharacterString runtimeNode) throws Exception {

        byte[] tmpVal;

        // Get the nature of the Node
        short nature = runtimeNode.getNature();

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(nature)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Decode the string
        if (nature == IType.NATURE_UTF8_STRING || nature == IType.NATURE_OID_IRI || nature == IType.NATURE_RELATIVE_OID_IRI) {

            // Get the IUnicodeStringValue representing the NonKnownMultiplierCharacterString
            IUnicodeStringValue localValue = (IUnicodeStringValue) outValue;

            // UTF8String and the OID IRI kinds are converted to text, with the octet count from
            // before the string passed to the conversion. All other kinds are kept as raw octets.
            int bytesRead = decoder.bytesRead;

            // Defragment Octet String
            tmpVal = decoder.defragmentUnalignedOctetString();

            // Create the string value
            String value = UnicodeStringValue.convertToStringValue(context, tmpVal, nature, bytesRead);

            localValue.asnSetUSValue(context, value);
        } // Decode Octet string
        else {

            // Get the IOctetStringValue representing the NonKnownMultiplierCharacterString
            IOctetStringValue localValue = (IOctetStringValue) outValue;

            // Defragment the OctetString
            tmpVal = decoder.defragmentUnalignedOctetString();

            // Set the octetString
            localValue.asnSetOSValue(context, tmpVal);
        }
    }

    /**
     * Same scheme as EMBEDDED PDV: a predefined case rebuilds identification and reads only the
     * string value from the stream.
     */
    public void visit(UnrestrictedCharacterString runtimeNode)
            throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(IType.NATURE_SEQUENCE)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // Cast the CHARACTER STRING value
        ISetSeqValue localValue = (ISetSeqValue) outValue;

        ChoiceNamedType syntNamedType;

        // Decode a predefined case
        if (runtimeNode.perCase.isPredefinedCase) {

            // Get the identification NamedType
            SetSeqNamedType namedType = runtimeNode.sequence.root[0];

            // Decode the identification
            IValue choiceValue = localValue.asnSetNewSetSeqValue(context, namedType);
            IValue syntaxesValue;
            Sequence syntaxes;

            // Check if we have to decode the abstract and transfer fields
            if (runtimeNode.perCase.abstractField != null && runtimeNode.perCase.transferField != null) {

                syntNamedType = ((Choice) namedType.type).namedType[0];
                syntaxesValue = ((IChoiceValue) choiceValue).asnSetNewChoiceValue(context, syntNamedType);
                syntaxes = (Sequence) syntNamedType.type;

                IValue newValue = ((ISetSeqValue) syntaxesValue).asnSetNewSetSeqValue(context, syntaxes.root[0]);

                syntaxes.root[0].type.buildApiValue(context, atNotationContext, runtimeNode.perCase.abstractField, newValue);

                newValue = ((ISetSeqValue) syntaxesValue).asnSetNewSetSeqValue(context, syntaxes.root[1]);

                syntaxes.root[1].type.buildApiValue(context, atNotationContext, runtimeNode.perCase.transferField, newValue);

            } // Set the fixed value (identification-> fixed)
            else {

                syntNamedType = ((Choice) namedType.type).namedType[5]; // Select the fixed alternative
                ((IChoiceValue) choiceValue).asnSetNewChoiceValue(context, syntNamedType);

            }

            // Decode the string value
            namedType = runtimeNode.sequence.root[1];
            IValue tmpValue = outValue;
            outValue = localValue.asnSetNewSetSeqValue(context, namedType);
            visit((OctetString) namedType.type);

            outValue = tmpValue;
        } // General case
        else {
            visit(runtimeNode.sequence);
        }
    }

    //------------------------------------------------------------------------
    // OpenType   
    //------------------------------------------------------------------------

    /**
     * Decode an OpenTypeFieldType node.
     * If the Automatic Decoding is configured in the context and for this node, and the object set selects a TypeAssignment,
     * the open type is decoded into a decoded Value whose offsets are set.
     * Otherwise the open type is stored as an encoded Value.
     * 
     * @param runtimeNode The OpenTypeFieldType node.
     * @throws Exception Any exception triggered while decoding the OpenTypeFieldType node.
     * 
     */
    public void visit(OpenTypeFieldType runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(IType.NATURE_OPEN_TYPE)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        IOpenTypeValue localValue = (IOpenTypeValue) outValue;

        //-------------------------------------------------------------------
        // Automatic open type 
        //-------------------------------------------------------------------
        if (context.isAutomaticDecoding() && runtimeNode.isAutomaticDecoding && (!decodeToSetOffset || localValue.asnIsDecodedValue(context))) {

            ObjectSet oSet;
            TypeAssignment localTypeAss;
            // Only the first open type constraint is used to select the TypeAssignment. The
            // selection reads values already stored in atNotationContext, so only components
            // decoded before this one can drive it.
            oSet = runtimeNode.openTypeConstraint[0].objectSet;

            localTypeAss = oSet.getTypeAssEntry(context, runtimeNode.openTypeConstraint[0], atNotationContext);

            // A localTypeAss is found
            if (localTypeAss != null) {

                // If the decodedValue doesn't exist
                if (!decodeToSetOffset) {

                    // Create the decoded Value
                    outValue = context.getValueFactory().asnCreateValue(context, localTypeAss);

                    // Set the decoded Value in the open type value
                    localValue.asnSetDecodedValue(context, localTypeAss.typeIndex, outValue);
                } // Get the decoded Value
                else {
                    outValue = localValue.asnGetDecodedValue(context);
                }

                PerInputStream openTypeStream = new PerInputStream();

                // This is the same open type handling as for a CHOICE extension: the outer
                // position, offset state and fragmentation flag are saved around a nested decoder
                // over the open type contents.
                int bytes = decoder.bytesRead;

                short savAdditionalBit = additionalBit;
                additionalBit += (short) (decoder.usedBitCount & 0x07);

                int savAdditionalOffset = additionalOffset;
                boolean savIsFragmentedLength = isFragmentedLength;

                // Decode the open type into a stream
                short openTypeLengthLen = decoder.decodeUnalignedOpenType(openTypeStream);

                if (openTypeLengthLen != 0) {
                    additionalOffset += openTypeLengthLen;

                    // Last octet partially used: decrement the additional offset
                    if (decoder.usedBitCount != 8) {
                        additionalOffset--;

                    }
                } else {
                    isFragmentedLength = true;
                }

                UnalignedPerDecoding saveDecoder = decoder;

                // Decode the inputStream
                decoder = new UnalignedPerDecoding(context, openTypeStream, openTypeStream.bytesCount + bytes, bytes);

                // Initialize the value offset 
                int beginOffset = decoder.bytesRead;
                short firstBit = (short) decoder.usedBitCount;

                // Set the valuePath
                context.valuePath.push(localTypeAss);

                // Decode the decodedValue
                localTypeAss.type.accept(this);

                // Set the offset of the decoded Value 
                if (isFragmentedLength) {
                    outValue.asnSetOffset(0, 0, 0, 0);
                } else {
                    outValue.asnSetOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit, decoder.usedBitCount + additionalBit);
                }
                
                // Put back the savAdditionalOffset and AdditionalBit
                additionalBit = savAdditionalBit;
                additionalOffset = savAdditionalOffset;
                isFragmentedLength = savIsFragmentedLength;

                context.valuePath.pop();

                outValue = localValue;

                // This runs on the inner decoder, before the outer one is restored.
                decodeEndOpenType(openTypeStream, bytes);

                decoder = saveDecoder;

                return;
            }
        }

        //-------------------------------------------------------------------
        // Open type not automatically decoded
        //-------------------------------------------------------------------

        // Offsets of the encoded Value
        int beginOffset = decoder.bytesRead;
        // Reached when automatic decoding does not apply, or when no TypeAssignment was selected.
        // The open type is then kept as raw octets with rule 2.
        short firstBit = (short) decoder.usedBitCount;

        // Defragment the encoding of the OpenType
        byte[] encoding = decoder.defragmentUnalignedOctetString();

        // Set the encoded value of the openType value
        localValue.asnSetEncodedValue(context, (short) 2, encoding, -1);

        // Set the offsets of the encodedValue
        if (isFragmentedLength) {
            outValue.asnSetOffset(0, 0, 0, 0);
        } else {
            localValue.asnSetEncodedValueOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit, decoder.usedBitCount + additionalBit);
        }

        outValue = localValue;
    }

    //------------------------------------------------------------------------
    // OidIRI & RelativeOidIRI 
    //------------------------------------------------------------------------

    public void visit(OidIRI runtimeNode) throws Exception {
        // The OID IRI forms are decoded as character strings; the nature test there converts them
        // to text.
        visit((NonKnownMultiplierCharacterString) runtimeNode);
    }

    public void visit(RelativeOidIRI runtimeNode) throws Exception {
        visit((NonKnownMultiplierCharacterString) runtimeNode);
    }

    //------------------------------------------------------------------------
    // Presence bits
    //------------------------------------------------------------------------
    private boolean testPresence(byte[] bitField, int position) {

        // get the offset in the table 
        int byteIndex = position >> 3;

        // Align the position in the byte table
        position &= 0x07;

        // return value 
        return (bitField[byteIndex] & (1 << (7 - position))) != 0;
    }

    //------------------------------------------------------------------------
    // Decode a Simple NamedType within a SEQUENCE/SET 
    //------------------------------------------------------------------------

    /**
     * Decode a SetSeqNamedType belonging to a SET or SEQUENCE node. 
     * 
     * @param namedType The SetSeqNamedType to decode.
     * @param localValue The value to set.
     * @throws Exception Any exception triggered while decoding the SetSeqNamedType node.
     * 
     */
    protected void decodeNamedType(SetSeqNamedType namedType, ISetSeqValue localValue) throws Exception {

        // Offsets of the component Value
        int beginOffset = decoder.bytesRead;
        short firstBit = (short) decoder.usedBitCount;

        // additionalBit is saved here and restored after the component, so whatever the
        // component's decode does to it does not reach the next component.
        short savAdditionalBit = additionalBit;

        // Set a new value to the NamedType
        outValue = localValue.asnSetNewSetSeqValue(context, namedType);

        // Set the valuePath
        context.valuePath.push(namedType);

        // Decode the NamedType
        namedType.type.accept(this);

        // Set the value to the AtNotationContext
        if (0 <= namedType.atNotationId) {
            // The value is stored after its decode so later components' constraints can refer to
            // it. A negative atNotationId means none.
            atNotationContext.setValue(namedType.atNotationId, outValue);
        }

        // Set the valuePath
        context.valuePath.pop();

        if (isFragmentedLength) {
            outValue.asnSetOffset(0, 0, 0, 0);
        } else {
            outValue.asnSetOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit, decoder.usedBitCount + additionalBit);
        }
        additionalBit = savAdditionalBit;

    }

    /**
     * Create a new SetSeqNamedType pre-loaded with a default value. 
     * 
     * @param localValue The container value.
     * @param namedType The SetSeqNamedType belonging to the SEQUENCE or SET.
     * @throws Asn1ValueException Any exception triggered while creating the SetSeqNamedType instance.
     */
    protected void buildDefaultNamedType(ISetSeqValue localValue, SetSeqNamedType namedType) throws Asn1ValueException {
        // The DEFAULT is built from the schema value instead of being read from the stream, then
        // stored for @ notation like a decoded value.
        IValue newValue = localValue.asnSetNewSetSeqValue(context, namedType);

        // Build the default value
        namedType.type.buildApiValue(context, atNotationContext, namedType.defaultValue, newValue);

        // Update the @At notation context
        atNotationContext.setValue(namedType.atNotationId, newValue);
    }

    // Decode a Simple NamedType within a Group Addition of SET/SEQUENCE 
    /**
     * Decode a SetSeqNamedType belonging to a Group extension of a SET or SEQUENCE node.
     * 
     * @param namedType The SetSeqNamedType to decode.
     * @param group The extension group.
     * @param localValue The value to set.
     * @throws Exception Any exception triggered while decoding the SetSeqNamedType node.
     * 
     */
    protected void decodeGrpNamedType(SetSeqNamedType namedType, ISetSeqExtensionGroup group, IExtSetSeqValue localValue) throws Exception {
        // Offsets of the component Value
        int beginOffset = decoder.bytesRead;
        short firstBit = (short) decoder.usedBitCount;

        short savAdditionalBit = additionalBit;

        // Set a new value to the NamedType
        outValue = localValue.asnSetNewSetSeqGroupValue(context, group, namedType);

        // Set the valuePath
        context.valuePath.push(namedType);

        // Decode the NamedType
        namedType.type.accept(this);

        // Set the value to the AtNotationContext
        if (0 <= namedType.atNotationId) {
            atNotationContext.setValue(namedType.atNotationId, outValue);
        }

        // Set the valuePath
        context.valuePath.pop();

        if (isFragmentedLength) {
            outValue.asnSetOffset(0, 0, 0, 0);
        } else {
            outValue.asnSetOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, firstBit + additionalBit, decoder.usedBitCount + additionalBit);
        }
        additionalBit = savAdditionalBit;

    }

    /**
     * Create a new SetSeqNamedType pre-loaded with a default value and belonging to a Group extension.
     * 
     * @param localValue The container value.
     * @param extNamedType The Group extension.
     * @param namedType The SetSeqNamedType.
     * @throws Asn1ValueException Any exception triggered while creating the SetSeqNamedType instance.
     */
    protected void buildExtDefaultNamedType(IExtSetSeqValue localValue, SetSeqExtensionAddition extNamedType, SetSeqNamedType namedType) throws Asn1ValueException {
        // This is the group-member form of buildDefaultNamedType: the new value is attached to the
        // extension group, not to the root.
        IValue newValue = localValue.asnSetNewSetSeqGroupValue(context, extNamedType, namedType);

        // Build the default value
        namedType.type.buildApiValue(context, atNotationContext, namedType.defaultValue, newValue);

        // Update the @At notation context
        atNotationContext.setValue(namedType.atNotationId, newValue);
    }

    /**
     * Decode the characters of a KnownMultiplierCharacterString node.
     * 
     * @param runtimeNode The KnownMultiplierCharacterString node.
     * @param charCount The number of characters to decode.
     * @return The decoded String.
     * @throws Exception Any exception triggered while decoding the KnownMultiplierCharacterString node.
     */
    private String decodeKnownCharacters(KnownMultiplierCharacterString runtimeNode, int charCount) throws Exception {

        // A UniversalString character above 0xFFFF takes two chars, so that array is twice the
        // count. The returned String is cut to the chars actually written.
        boolean isUniversal = runtimeNode.getNature() == IType.NATURE_UNIVERSAL_STRING;

        // Allocate the String values
        char[] value;
        if (isUniversal) {
            value = new char[charCount << 1];
        } else {
            value = new char[charCount];
        }

        // Value index
        int index = 0;

        // Compute the string value
        if (runtimeNode.perAlphabet.isPackedUper) {

            for (int charLoop = charCount; charLoop != 0; charLoop--) {
                // A packed alphabet sends an index rather than the character. Each interval maps a
                // run of indexes back to character values.
                long charValue = decoder.decodeUnalignedSmallBitField(runtimeNode.perAlphabet.numberOfBitsUper);
                long offset = charValue;

                // Compute the offset according to the indexed alphabet 
                int i;
                for (i = 0; i < runtimeNode.perAlphabet.interval.length; i++) {
                    PerAlphabetInterval interval = runtimeNode.perAlphabet.interval[i];
                    // For example, take intervals {vlb 48, vub 57, offset 0} and {vlb 65, vub 90,
                    // offset 10}. Index 12 gives 60 in the first, which is outside 48 to 57. The
                    // second gives 67, which is inside, so 67 is kept.
                    offset = (charValue + interval.vlb) - interval.offset;
                    if (offset >= interval.vlb && offset <= interval.vub) {
                        break;
                    }
                }

                if (i == runtimeNode.perAlphabet.interval.length) {
                    // An index outside every interval is decoded as character 0.
                    offset = 0;
                }

                charValue = offset;

                if (!isUniversal) {
                    // Fill the String value
                    value[index++] = (char) charValue;
                } else {
                    // Values up to 0xFFFF take one char. Values up to 1114111 (0x10FFFF) become a
                    // surrogate pair: for example, 0x1F600 gives 0xD83D then 0xDE00.
                    if (charValue <= 65535) {
                        value[index++] = (char) (charValue & 0x0000FFFF);
                    } else if (charValue <= 1114111) {
                        charValue -= 0x10000;
                        value[index++] = (char) ((charValue >>> 10) + 0xD800);
                        value[index++] = (char) ((charValue & 0x000003FF) + 0xDC00);
                    } else {
                        // If handleError returns, the character is skipped and index does not
                        // move, so the string comes out shorter than charCount.
                        ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
                                new InvalidValueException("the encoding do not contain a valid UNIVERSAL STRING", decoder.bytesRead, context.valuePath));
                    }
                }
            }

        } else {

            for (int charLoop = charCount; charLoop != 0; charLoop--) {
                // An unpacked alphabet carries the character value itself.
                long charValue = decoder.decodeUnalignedSmallBitField(runtimeNode.perAlphabet.numberOfBitsUper);

                if (!isUniversal) {
                    // Fill the String value
                    value[index++] = (char) charValue;
                } else {
                    if (charValue <= 65535) {
                        value[index++] = (char) (charValue & 0x0000FFFF);
                    } else if (charValue <= 1114111) {
                        charValue -= 0x10000;
                        value[index++] = (char) ((charValue >>> 10) + 0xD800);
                        value[index++] = (char) ((charValue & 0x000003FF) + 0xDC00);
                    } else {
                        ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
                                new InvalidValueException("the encoding do not contain a valid UNIVERSAL STRING", decoder.bytesRead, context.valuePath));
                    }
                }
            }
        }

        return new String(value, 0, index);
    }

    // Protected method used for Date decoding
    /**
     * Decode an YEAR field. 
     * 
     * @return The decoded year.
     * @throws Exception Any exception triggered while decoding the year field.
     */
    protected long uperDecodeYear() throws Exception {

        long year;
        long value;

        // Decode the 'alternative'
        int alter = decoder.decodeUnalignedOneOctetBitField(2);

        // The 2-bit selector picks a year range. 0 gives 4 bits from 2005 (2005 to 2020), 1 gives
        // 8 bits from 2021 (2021 to 2276), 2 gives 8 bits from 1749 (1749 to 2004), and 3 gives an
        // unconstrained number. The three bounded ranges meet without overlap.
        switch (alter) {

            case 0:
                value = decoder.decodeUnalignedOneOctetBitField(4);
                year = 2005 + value;
                break;
            case 1:
                value = decoder.decodeUnalignedOneOctetBitField(8);
                year = 2021 + value;
                break;
            case 2:
                value = decoder.decodeUnalignedOneOctetBitField(8);
                year = 1749 + value;
                break;
            default:
                year = decoder.decodeUnalignedUnconstraintWholeNumber();
        }

        return year;
    }

    /**
     * Decode an Any YEAR field. 
     * 
     * @return The decoded year.
     * @throws Exception Any exception triggered while decoding the field.
     */
    protected long uperDecodeAnyYear() throws Exception {
        // With no range selector, the year is just an unconstrained number.
        return decoder.decodeUnalignedUnconstraintWholeNumber();
    }

    /**
     * Decode an Hour field. 
     * 
     * @return The decoded hour.
     * @throws Exception Any exception triggered while decoding the hour field.
     */
    protected byte uperDecodeHour() throws Exception {
        // The hour is on 5 bits (0 to 31), with no range check here.
        return (byte) decoder.decodeUnalignedOneOctetBitField(5);
    }

    /**
     * Decode an Minute field. 
     * 
     * @return The decoded minute.
     * @throws Exception Any exception triggered while decoding the minute field.
     */
    protected byte uperDecodeMinute() throws Exception {
        // The minute is on 6 bits (0 to 63), with no range check here; uperDecodeSecond uses the
        // same width.
        return (byte) decoder.decodeUnalignedOneOctetBitField(6);
    }

    /**
     * Decode an Second field. 
     * 
     * @return The decoded second.
     * @throws Exception Any exception triggered while decoding the second field.
     */
    protected byte uperDecodeSecond() throws Exception {
        return (byte) decoder.decodeUnalignedOneOctetBitField(6);
    }

    /**
     * Decode the timeDifference field (timeDiffIsNegative / hourDiff / minDiff).
     * 
     * @throws Exception Any exception triggered while decoding the field.
     */
    protected void uperDecodeTimeDifference() throws Exception {

        // The 6 bits are laid out as follows: 0x20 means minutes follow, 0x10 means negative, and
        // the low 4 bits are hours. For example, 0x35 is a negative difference of 5 hours, with
        // minutes read next.
        int bits = decoder.decodeUnalignedOneOctetBitField(6);

        if ((bits & 0x10) != 0) {
            timeDiffIsNegative = true;
        } else {
            timeDiffIsNegative = false;
        }

        hourDiff = (byte) (bits & 0x0F);
        minDiff = 0;

        // Check if minutes are present 
        if ((bits & 0x20) != 0) {
            bits = decoder.decodeUnalignedOneOctetBitField(6);
            // Minutes are sent minus one, so a field of 29 gives 30.
            minDiff = (byte) (bits + 1);
        }
    }

    /**
     * Decode the {@code timeFraction} field
     * 
     * @return the decoded {@code timeFraction} field
     * @throws Exception Any exception triggered while decoding the field.
     */
    protected long uperDecodeTimeFraction() throws Exception {

        long fraction;

        // Decode extension 
        int extended = decoder.decodeUnalignedOneOctetBitField(1);

        // A clear first bit means a 10-bit fraction (0 to 1023); a set bit means an unconstrained
        // number.
        if (extended != 0) {
            fraction = decoder.decodeUnalignedUnconstraintWholeNumber();
        } else {
            fraction = decoder.decodeUnalignedSmallBitField(10);
        }

        return fraction;
    }

    /**
     * Decode the {@code iso8601Recurrence} field
     * 
     * @return the decoded {@code iso8601Recurrence} field, Long.MAX_VALUE if absent
     * @throws Exception Any exception triggered while decoding the field.
     */
    protected long uperDecodeRecurrence() throws Exception {

        // Decode presence 
        int presence = decoder.decodeUnalignedOneOctetBitField(1);

        if (presence != 0) {
            return decoder.decodeUnalignedUnconstraintWholeNumber();
        }

        // Long.MAX_VALUE marks an absent recurrence; callers track presence with isRecurrence.
        return Long.MAX_VALUE;
    }

    /**
     * Decode the durations fields (e.g. {@code iso8601Years }, {@code iso8601Months}, ...)
     * 
     * @param nb the number of bits of the non-extended field
     * @return the decoded duration field
     * @throws Exception Any exception triggered while decoding the field.
     */
    protected long uperDecodeDurationField(int nb) throws Exception {

        // Decode extension 
        int extended = decoder.decodeUnalignedOneOctetBitField(1);

        // nb bits for the usual range, or an unconstrained number after a set extension bit.
        if (extended == 0) {
            return decoder.decodeUnalignedOneOctetBitField(nb);
        } else {
            return decoder.decodeUnalignedUnconstraintWholeNumber();
        }
    }

    /**
     * Set the {@code iso8601Recurrence} field
     * 
     * @param apiValue the interval value
     * @param isRecurrence indicates whether or not a recurrence is set
     * @param recurrence the value of the recurrence
     * @throws Exception if the recurrence presence is not consistent with the value.
     */
    protected void setIntervalRecurrence(IISO8601IntervalValue apiValue, boolean isRecurrence, long recurrence) throws Exception {

        // An recurrence is expected 
        if (apiValue.asnHasRecurrence(context)) {

            // The value object decides whether a recurrence is expected, and a mismatch in either
            // direction is an invalid value.
            if (!isRecurrence) {
                throw new InvalidValueException("interval recurrence value missing", context.valuePath);
            }
            apiValue.asnSetRecurrence(context, recurrence);

        } // An recurrence is not expected
        else {

            if (isRecurrence) {
                throw new InvalidValueException("the interval cannot have a recurrence.", context.valuePath);
            }
        }
    }

    /**
     * Decode the {@code ISO8601 DATE} object with the {@code coding} specified in parameters
     * 
     * @param date the {@code ISO8601 DATE} object to set the decoded fields
     * @param coding the encoding value of the {@code ISO8601 DATE} object
     * @throws Exception Any exception triggered while decoding the date.
     */
    protected void uperDecodeDate(IISO8601DateValue date, byte coding) throws Exception {

        // Codings 1 to 14 choose which fields are present. Odd codings use the ranged year and
        // even ones any year. Month, day, day of year and week are sent minus one.
        switch (coding) {

            case 1:
                // The century is on 7 bits, 0 to 127.
                long century = decoder.decodeUnalignedOneOctetBitField(7);
                date.asnSetC(context, century);
                break;

            case 2:
                century = decoder.decodeUnalignedUnconstraintWholeNumber();
                date.asnSetC(context, century);
                break;
            case 3:
                long year = uperDecodeYear();
                date.asnSetY(context, year);
                break;
            case 4:
                year = uperDecodeAnyYear();
                date.asnSetY(context, year);
                break;
            case 5:
                year = uperDecodeYear();

                int value = decoder.decodeUnalignedOneOctetBitField(4);

                // The 4-bit month field plus one maps 0 to 15 onto 1 to 16.
                byte month = (byte) (value + 1);

                date.asnSetYM(context, year, month);
                break;
            case 6:
                year = uperDecodeAnyYear();

                value = decoder.decodeUnalignedOneOctetBitField(4);

                month = (byte) (value + 1);

                date.asnSetYM(context, year, month);
                break;
            case 7:
                year = uperDecodeYear();

                value = decoder.decodeUnalignedOneOctetBitField(4);

                month = (byte) (value + 1);

                value = decoder.decodeUnalignedOneOctetBitField(5);

                // The 5-bit day plus one gives 1 to 32.
                byte day = (byte) (value + 1);
                date.asnSetYMD(context, year, month, day);
                break;
            case 8:
                year = uperDecodeAnyYear();

                value = decoder.decodeUnalignedOneOctetBitField(4);

                month = (byte) (value + 1);

                value = decoder.decodeUnalignedOneOctetBitField(5);

                day = (byte) (value + 1);

                date.asnSetYMD(context, year, month, day);
                break;

            case 9:
                year = uperDecodeYear();

                value = (int) decoder.decodeUnalignedSmallBitField(9);

                // The 9-bit day of year plus one gives 1 to 512.
                short dayInYear = (short) (value + 1);
                date.asnSetYD(context, year, dayInYear);
                break;
            case 10:
                year = uperDecodeAnyYear();
                value = (int) decoder.decodeUnalignedSmallBitField(9);

                dayInYear = (short) (value + 1);
                date.asnSetYD(context, year, dayInYear);
                break;
            case 11:
                year = uperDecodeYear();

                value = decoder.decodeUnalignedOneOctetBitField(6);

                // The 6-bit week plus one gives 1 to 64.
                byte week = (byte) (value + 1);
                date.asnSetYW(context, year, week);
                break;
            case 12:
                year = uperDecodeAnyYear();
                value = decoder.decodeUnalignedOneOctetBitField(6);

                week = (byte) (value + 1);
                date.asnSetYW(context, year, week);
                break;
            case 13:
                year = uperDecodeYear();

                value = decoder.decodeUnalignedOneOctetBitField(6);

                week = (byte) (value + 1);
                value = decoder.decodeUnalignedOneOctetBitField(3);

                // The 3-bit weekday plus one gives 1 to 8.
                day = (byte) (value + 1);
                date.asnSetYWD(context, year, week, day);
                break;
            case 14:
                year = uperDecodeAnyYear();

                value = decoder.decodeUnalignedOneOctetBitField(6);

                week = (byte) (value + 1);
                value = decoder.decodeUnalignedOneOctetBitField(3);

                day = (byte) (value + 1);
                date.asnSetYWD(context, year, week, day);
                break;

            default:
                // Any coding outside 1 to 14 is refused, including codings produced by a wider
                // selector.
                throw new InvalidValueException("invalid TIME value", context.valuePath);
        }
    }

    /**
     * Decode the {@code ISO8601 DATE} object for the {@code MixedEnc} format
     * 
     * @param date the {@code ISO8601 DATE} object to set the decoded fields
     * @throws Exception Any exception triggered while decoding the date.
     */
    protected void uperDecodeDateMixedEnc(IISO8601DateValue date) throws Exception {

        // Decode choice 
        int alternative = decoder.decodeUnalignedOneOctetBitField(6);

        // The 6-bit selector plus one gives codings 1 to 64, of which only 1 to 14 are accepted by
        // uperDecodeDate.
        byte coding = (byte) (alternative + 1);

        uperDecodeDate(date, coding);
    }

    /**
     * Decode the {@code ISO8601 DATE} object for the {@code DateType} format
     * 
     * @param date the {@code ISO8601 DATE} object to set the decoded fields
     * @throws Exception Any exception triggered while decoding the date.
     */
    protected void uperDecodeDateType(IISO8601DateValue date) throws Exception {

        // Decode choice 
        int alternative = decoder.decodeUnalignedOneOctetBitField(4);

        // The 4-bit selector plus one gives codings 1 to 16, of which 15 and 16 are refused.
        byte coding = (byte) (alternative + 1);

        uperDecodeDate(date, coding);
    }

    /**
     * Decode a DateType node.
     * 
     * @param runtimeNode The DateType node.
     * @throws Exception Any exception triggered while decoding the node.
     * 
     */
    public void visit(Date runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        // coding[0] is either the date coding itself or 54, the mixed form, in which the coding is
        // read from the stream.
        byte coding = runtimeNode.settingsConstraint.coding[0];

        IISO8601DateValue date = (IISO8601DateValue) outValue;

        // Mixed enc   
        if (coding == 54) {
            uperDecodeDateMixedEnc(date);
        } // Same format
        else {
            uperDecodeDate(date, coding);
        }
    }

    // Protected method used for timeOfDay decoding
    /**
     * Decode the {@code iso8601TimeOfDay} object with the {@code coding} specified in parameters
     * 
     * @param settings the encoding settings
     * @param time the {@code ISO8601 TimeOfDay} object to set the decoded fields
     * @param coding the encoding value of the {@code ISO8601 TimeOfDay} object
     * @param fractionDigits the number of fraction digits
     * @throws Exception Any exception triggered while decoding the time.
     */
    protected void uperDecodeTimeOfDay(PerEffectiveSettingsConstraint settings, IISO8601TimeOfDayValue time, byte coding, byte fractionDigits) throws Exception {

        long fraction = 0;

        // Codings 15 to 32 are accepted, and 24 and above carry a fraction. The field order is
        // fixed: hour, minute, second, fraction, then time difference.
        switch (coding) {

            case 15:
                byte hour = uperDecodeHour();
                time.asnSetHL(context, hour);
                break;
            case 16:
                hour = uperDecodeHour();
                time.asnSetHZ(context, hour);
                break;
            case 17:
                hour = uperDecodeHour();
                uperDecodeTimeDifference();
                time.asnSetHLD(context, hour, timeDiffIsNegative, hourDiff, minDiff);
                break;
            case 18:
                hour = uperDecodeHour();
                byte minute = uperDecodeMinute();
                time.asnSetHML(context, hour, minute);
                break;
            case 19:
                hour = uperDecodeHour();
                minute = uperDecodeMinute();
                time.asnSetHMZ(context, hour, minute);
                break;
            case 20:
                hour = uperDecodeHour();
                minute = uperDecodeMinute();
                uperDecodeTimeDifference();
                time.asnSetHMLD(context, hour, minute, timeDiffIsNegative, hourDiff, minDiff);
                break;
            case 21:
                hour = uperDecodeHour();
                minute = uperDecodeMinute();
                byte second = uperDecodeSecond();
                time.asnSetHMSL(context, hour, minute, second);
                break;
            case 22:
                hour = uperDecodeHour();
                minute = uperDecodeMinute();
                second = uperDecodeSecond();
                time.asnSetHMSZ(context, hour, minute, second);
                break;
            case 23:
                hour = uperDecodeHour();
                minute = uperDecodeMinute();
                second = uperDecodeSecond();
                uperDecodeTimeDifference();
                time.asnSetHMSLD(context, hour, minute, second, timeDiffIsNegative, hourDiff, minDiff);
                break;
            case 24:
                hour = uperDecodeHour();
                fraction = uperDecodeTimeFraction();
                time.asnSetHFnL(context, hour, fraction, fractionDigits);
                break;
            case 25:
                hour = uperDecodeHour();
                fraction = uperDecodeTimeFraction();
                time.asnSetHFnZ(context, hour, fraction, fractionDigits);
                break;
            case 26:
                hour = uperDecodeHour();
                fraction = uperDecodeTimeFraction();
                uperDecodeTimeDifference();
                time.asnSetHFnLD(context, hour, fraction, fractionDigits, timeDiffIsNegative, hourDiff, minDiff);
                break;
            case 27:
                hour = uperDecodeHour();
                minute = uperDecodeMinute();
                fraction = uperDecodeTimeFraction();
                time.asnSetHMFnL(context, hour, minute, fraction, fractionDigits);
                break;
            case 28:
                hour = uperDecodeHour();
                minute = uperDecodeMinute();
                fraction = uperDecodeTimeFraction();
                time.asnSetHMFnZ(context, hour, minute, fraction, fractionDigits);
                break;
            case 29:
                hour = uperDecodeHour();
                minute = uperDecodeMinute();
                fraction = uperDecodeTimeFraction();
                uperDecodeTimeDifference();
                time.asnSetHMFnLD(context, hour, minute, fraction, fractionDigits, timeDiffIsNegative, hourDiff, minDiff);
                break;
            case 30:
                hour = uperDecodeHour();
                minute = uperDecodeMinute();
                second = uperDecodeSecond();
                fraction = uperDecodeTimeFraction();
                time.asnSetHMSFnL(context, hour, minute, second, fraction, fractionDigits);
                break;
            case 31:
                hour = uperDecodeHour();
                minute = uperDecodeMinute();
                second = uperDecodeSecond();
                fraction = uperDecodeTimeFraction();
                time.asnSetHMSFnZ(context, hour, minute, second, fraction, fractionDigits);
                break;
            case 32:
                hour = uperDecodeHour();
                minute = uperDecodeMinute();
                second = uperDecodeSecond();
                fraction = uperDecodeTimeFraction();
                uperDecodeTimeDifference();
                time.asnSetHMSFnLD(context, hour, minute, second, fraction, fractionDigits, timeDiffIsNegative, hourDiff, minDiff);
                break;
            default:
                throw new InvalidValueException("invalid TIME value", context.valuePath);
        }
    }

    /**
     * Decode the {@code ISO8601 TimeOfDay} object for the {@code MixedEnc} format
     * 
     * @param settings the encoding settings
     * @param time the {@code ISO8601 TimeOfDay} object to set the decoded fields
     * @throws Exception Any exception triggered while decoding the time.
     */
    protected void uperDecodeTimeOfDayMixedEnc(PerEffectiveSettingsConstraint settings, IISO8601TimeOfDayValue time) throws Exception {

        // fractionDigits starts from the settings value and is replaced from the stream only for
        // codings that carry a fraction.
        byte fractionDigits = (byte) settings.settings[0].fractionValue;

        // Decode choice 
        int alternative = decoder.decodeUnalignedOneOctetBitField(6);

        byte coding = (byte) (alternative + 1);

        // In the mixed form, the digit count comes between the selector and the time fields.
        if (coding >= 24) {
            long val = decoder.decodeUnalignedSemiConstraintWholeNumber();
            // Digits are sent minus one, so 2 gives 3 digits.
            fractionDigits = (byte) (val + 1);
        }

        uperDecodeTimeOfDay(settings, time, coding, fractionDigits);
    }

    /**
     * Decode the {@code ISO8601 TimeOfDay} object for the {@code TimeType} format
     * 
     * @param settings the encoding settings
     * @param time the {@code ISO8601 TimeOfDay} object to set the decoded fields
     * @throws Exception Any exception triggered while decoding the time.
     */
    protected void uperDecodeTimeType(PerEffectiveSettingsConstraint settings, IISO8601TimeOfDayValue time) throws Exception {

        byte fractionDigits = (byte) settings.settings[0].fractionValue;

        // Decode presence 
        long val = decoder.decodeUnalignedOneOctetBitField(1);

        // Here a presence bit and an optional digit count come before the selector.
        if (val != 0) {
            val = decoder.decodeUnalignedSemiConstraintWholeNumber();
            fractionDigits = (byte) (val + 1);
        }

        // Decode choice 
        int alternative = decoder.decodeUnalignedOneOctetBitField(5);
        // The 5-bit selector plus 15 gives codings 15 to 46, of which only those up to 32 are
        // accepted.
        byte coding = (byte) (alternative + 15);

        uperDecodeTimeOfDay(settings, time, coding, fractionDigits);
    }

    /**
     * Decode a TimeOfDay node.
     * 
     * @param runtimeNode The TimeOfDay node.
     * @throws Exception Any exception triggered while decoding the node.
     * 
     */
    public void visit(TimeOfDay runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        PerEffectiveSettingsConstraint settings = runtimeNode.settingsConstraint;
        // 54 selects the mixed form. Otherwise coding[0] is the time coding, and the fraction
        // digits come from the settings.
        byte coding = settings.coding[0];

        IISO8601TimeOfDayValue timeOfDay = (IISO8601TimeOfDayValue) outValue;

        // Mixed enc   
        if (coding == 54) {
            uperDecodeTimeOfDayMixedEnc(settings, timeOfDay);
        } // Same encoding
        else {
            uperDecodeTimeOfDay(settings, timeOfDay, coding, (byte) settings.settings[0].fractionValue);
        }
    }

    // Protected method used for DateTime decoding
    /**
     * Decode the {@code iso8601DateTime} object with the {@code coding} specified in parameters
     * 
     * @param settings the encoding settings
     * @param dateTime the {@code ISO8601 DateTime} object to set the decoded fields
     * @throws Exception Any exception triggered while decoding the date-time.
     */
    protected void uperDecodeDateTime(PerEffectiveSettingsConstraint settings, IISO8601DateTimeValue dateTime) throws Exception {

        // A new date-time is set before its date and time parts are fetched and filled.
        dateTime.asnSetNewDateTime(null);

        // In the non-mixed form, coding[1] is the date coding and coding[2] the time coding.
        uperDecodeDate(dateTime.asnGetDate(context), settings.coding[1]);

        uperDecodeTimeOfDay(settings, dateTime.asnGetTime(context), settings.coding[2], (byte) settings.settings[0].fractionValue);

        dateTime.asnEndOfDateTime(context);
    }

    /**
     * Decode the {@code ISO8601 DateTime} object for the {@code MixedEnc} format
     * 
     * @param settings the encoding settings
     * @param dateTime the {@code ISO8601 DateTime} object to set the decoded fields
     * @throws Exception Any exception triggered while decoding the date-time.
     */
    protected void uperDecodeDateTimeMixedEnc(PerEffectiveSettingsConstraint settings, IISO8601DateTimeValue dateTime) throws Exception {

        dateTime.asnSetNewDateTime(null);

        uperDecodeDateType(dateTime.asnGetDate(context));

        uperDecodeTimeType(settings, dateTime.asnGetTime(context));

        dateTime.asnEndOfDateTime(context);
    }

    /**
     * Decode a DateTime node.
     * 
     * @param runtimeNode The DateTime node.
     * @throws Exception Any exception triggered while decoding the node.
     * 
     */
    public void visit(DateTime runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        IISO8601DateTimeValue dateTime = (IISO8601DateTimeValue) outValue;

        if (runtimeNode.settingsConstraint.isMixed) {

            // The 6-bit selector is consumed and discarded; the date and the time then carry their
            // own selectors.
            decoder.decodeUnalignedOneOctetBitField(6);//choiceNumber

            uperDecodeDateTimeMixedEnc(runtimeNode.settingsConstraint, dateTime);
        } else {
            uperDecodeDateTime(runtimeNode.settingsConstraint, dateTime);
        }
    }

    //-------------------------------------------------------------------------
    //StartEnd
    //-------------------------------------------------------------------------
    /**
     * Decode the {@code ISO8601 StartEnd} object with the {@code coding} specified in parameters
     * 
     * @param settings the encoding settings
     * @param coding the encoding coding value.
     * @param startEnd the {@code ISO8601 StartEnd} object to set the decoded fields
     * @throws Exception Any exception triggered while decoding the interval.
     */
    protected void uperDecodeStartEnd(PerEffectiveSettingsConstraint settings, byte coding, IISO8601StartEndValue startEnd) throws Exception {

        long recurrence = 0;
        boolean isRecurrence = false;

        // The start and end parts must exist before asnGetStart and asnGetEnd are used.
        startEnd.asnSetNewStartEnd(context);

        switch (coding) {
            // Deliberate fall-through: each recurring coding reads the recurrence, then decodes
            // like its non-recurring partner (44 to 34, 45 to 35, 46 to 36). Adding a break here
            // would skip the points.
            case 44: // Recurrence
                recurrence = uperDecodeRecurrence();

                isRecurrence = true;
            case 34:
                uperDecodeDate(startEnd.asnGetStart(context).asnGetDate(context), settings.coding[1]);
                uperDecodeDate(startEnd.asnGetEnd(context).asnGetDate(context), settings.coding[1]);
                break;
            case 45: // Recurrence
                recurrence = uperDecodeRecurrence();
                isRecurrence = true;
            case 35:
                uperDecodeTimeOfDay(settings, startEnd.asnGetStart(context).asnGetTime(context), settings.coding[2], (byte) settings.settings[0].fractionValue);
                uperDecodeTimeOfDay(settings, startEnd.asnGetEnd(context).asnGetTime(context), settings.coding[2], (byte) settings.settings[0].fractionValue);
                break;
            case 46: // Recurrence
                recurrence = uperDecodeRecurrence();
                isRecurrence = true;
            case 36:
                uperDecodeDateTime(settings, startEnd.asnGetStart(context));
                uperDecodeDateTime(settings, startEnd.asnGetEnd(context));
                break;
            default:
                throw new InvalidValueException("invalid TIME value", context.valuePath);
        }

        // The recurrence is checked after both points are decoded, against what the value expects.
        setIntervalRecurrence(startEnd, isRecurrence, recurrence);

        startEnd.asnEndOfStartEnd(context);
    }

    /**
     * Decode the {@code ISO8601 StartEnd} for the format {@code MixedEnc} format
     * 
     * @param settings The encoding settings
     * @param coding the encoding coding value.
     * @param startEnd the {@code ISO8601 StartEnd} object to set the decoded fields
     * @throws Exception Any exception triggered while decoding the interval.
     */
    protected void uperDecodeStartEndMixedEnc(PerEffectiveSettingsConstraint settings, byte coding, IISO8601StartEndValue startEnd) throws Exception {

        long recurrence = 0;
        boolean isRecurrence = false;

        startEnd.asnSetNewStartEnd(context);

        switch (coding) {
            case 44: // Recurrence
                recurrence = uperDecodeRecurrence();
                isRecurrence = true;
            case 34:
                uperDecodeDateType(startEnd.asnGetStart(context).asnGetDate(context));
                uperDecodeDateType(startEnd.asnGetEnd(context).asnGetDate(context));
                break;

            case 45: // Recurrence
                recurrence = uperDecodeRecurrence();
                isRecurrence = true;
            case 35:
                uperDecodeTimeType(settings, startEnd.asnGetStart(context).asnGetTime(context));
                uperDecodeTimeType(settings, startEnd.asnGetEnd(context).asnGetTime(context));
                break;
            case 46: // Recurrence
                recurrence = uperDecodeRecurrence();
                isRecurrence = true;
            case 36:
                uperDecodeDateTimeMixedEnc(settings, startEnd.asnGetStart(context));
                uperDecodeDateTimeMixedEnc(settings, startEnd.asnGetEnd(context));
                break;
            default:
                throw new InvalidValueException("invalid TIME value", context.valuePath);
        }

        setIntervalRecurrence(startEnd, isRecurrence, recurrence);

        startEnd.asnEndOfStartEnd(context);
    }

    /**
     * Decode a StartEnd node.
     * 
     * @param runtimeNode The StartEnd node.
     * @throws Exception Any exception triggered while decoding the node.
     * 
     */
    public void visit(StartEnd runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        PerEffectiveSettingsConstraint settings = runtimeNode.settingsConstraint;
        byte coding = settings.coding[0];

        IISO8601StartEndValue startEnd = (IISO8601StartEndValue) outValue;

        // Mixed enc   
        if (settings.isMixed) {

            // Decode choice
            int alternative = decoder.decodeUnalignedOneOctetBitField(6);

            // In the mixed form, the 6-bit selector plus one gives the coding, and the start and
            // end carry their own date and time selectors.
            coding = (byte) (alternative + 1);

            uperDecodeStartEndMixedEnc(settings, coding, startEnd);
        } // Same encoding
        else {
            uperDecodeStartEnd(settings, coding, startEnd);
        }
    }

    // Protected method used for ISO8601Duration decoding
    /**
     * Decode an {@code ISO8601 Duration} object. The presence of the fields is defined by the optional bits.
     * The {@code accuracy} field is set depending on the field encoded.
     * 
     * @param duration the {@code ISO8601 Duration} object to set the decoded fields.
     * @throws Exception Any exception triggered while decoding the duration.
     */
    protected void uperDecodeDuration(IISO8601DurationValue duration) throws Exception {

        long years = 0;
        long months = 0;
        long weeks = 0;
        long days = 0;
        long hours = 0;
        long minutes = 0;
        long seconds = 0;

        // accuracy ends up as the last present field in bitmap order, or 7 when none is present.
        // For example, with years and days present, accuracy is 3.
        byte accuracy = 7;
        long fraction = 0;
        byte fractionDigits = 0;

        // Decode the optional bits
        long optional = decoder.decodeUnalignedOneOctetBitField(8);

        // The presence bitmap runs from 0x80 down: years, months, weeks, days, hours, minutes,
        // seconds, then fraction.
        if ((optional & 0x80) != 0) {
            years = uperDecodeDurationField(5);
            accuracy = 5;
        }

        if ((optional & 0x40) != 0) {
            months = uperDecodeDurationField(4);
            accuracy = 4;
        }

        if ((optional & 0x20) != 0) {
            weeks = uperDecodeDurationField(6);
            accuracy = 6;
        }

        if ((optional & 0x10) != 0) {
            days = uperDecodeDurationField(5);
            accuracy = 3;
        }
        if ((optional & 0x08) != 0) {
            hours = uperDecodeDurationField(5);
            accuracy = 2;
        }
        if ((optional & 0x04) != 0) {
            minutes = uperDecodeDurationField(6);
            accuracy = 1;
        }
        if ((optional & 0x02) != 0) {
            seconds = uperDecodeDurationField(6);
            accuracy = 0;
        }

        // Manage fractions of second accuracy
        if ((optional & 0x01) != 0) {
            // The digit count is 2 bits after a clear bit, otherwise an unconstrained number. It
            // is stored plus one, so 0 to 3 gives 1 to 4 digits.
            long value = decoder.decodeUnalignedOneOctetBitField(1);

            if (value == 0) {
                value = decoder.decodeUnalignedOneOctetBitField(2);
            } else {
                value = decoder.decodeUnalignedUnconstraintWholeNumber();
            }

            fractionDigits = (byte) (value + 1);

            value = decoder.decodeUnalignedOneOctetBitField(1);

            if (value == 0) {
                value = decoder.decodeUnalignedSmallBitField(10);                

            } else {
                value = decoder.decodeUnalignedUnconstraintWholeNumber();
            }
            fraction =  (value +1);
        }

        // A week duration uses its own setter, and the other fields are not passed.
        if (accuracy == 6) {
            duration.asnSetDuration(context, weeks, fraction, fractionDigits);
        } else {
            duration.asnSetDuration(context, accuracy, years, months, days, hours, minutes, seconds, fraction, fractionDigits);
        }
    }

    /**
     * Decode a Duration node.
     * 
     * @param runtimeNode The Duration node.
     * @throws Exception Any exception triggered while decoding the node.
     * 
     */
    public void visit(Duration runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        long recurrence = 0;
        boolean isRecurrence = false;

        IISO8601DurationValue duration = ((IISO8601DurationValue) outValue);

        // 47 marks a recurring duration, whose recurrence comes before the duration fields.
        if (runtimeNode.settingsConstraint.coding[0] == 47) {
            recurrence = uperDecodeRecurrence();
            isRecurrence = true;
        }

        uperDecodeDuration(duration);

        setIntervalRecurrence(duration, isRecurrence, recurrence);

        duration.asnEndOfDuration(context);
    }

    //-------------------------------------------------------------------------
    //start-duration
    //-------------------------------------------------------------------------
    /**
     * Decode the {@code start-duration} object.
     * 
     * @param settings the encoding settings
     * @param coding the encoding coding value.
     * @param startDuration the {@code ISO8601 Start-Duration} object to set the decoded fields.
     * @throws Exception Any exception triggered while decoding the interval.
     */
    protected void uperDecodeStartDuration(PerEffectiveSettingsConstraint settings, byte coding, IISO8601StartDurationValue startDuration) throws Exception {

        long recurrence = 0;
        boolean isRecurrence = false;

        switch (coding) {

            // Deliberate fall-through as in uperDecodeStartEnd: 48, 49 and 50 read the recurrence,
            // then decode like 38, 39 and 40. asnSetNewStartDuration comes after the recurrence
            // because it needs isRecurrence.
            case 48: // Recurrence
                recurrence = uperDecodeRecurrence();
                isRecurrence = true;
            case 38:
                startDuration.asnSetNewStartDuration(context, isRecurrence);
                uperDecodeDate(startDuration.asnGetStartPoint(context).asnGetDate(context), settings.coding[1]);
                break;

            case 49: // Recurrence
                recurrence = uperDecodeRecurrence();
                isRecurrence = true;
            case 39:
                startDuration.asnSetNewStartDuration(context, isRecurrence);
                uperDecodeTimeOfDay(settings, startDuration.asnGetStartPoint(context).asnGetTime(context), settings.coding[2], (byte) settings.settings[0].fractionValue);
                break;
            case 50: // Recurrence
                recurrence = uperDecodeRecurrence();
                isRecurrence = true;
            case 40:
                startDuration.asnSetNewStartDuration(context, isRecurrence);
                uperDecodeDateTime(settings, startDuration.asnGetStartPoint(context));
                break;
            default:
                throw new InvalidValueException("invalid TIME value", context.valuePath);
        }

        IISO8601DurationValue iso8601Duration = startDuration.asnGetDuration(context);

        // The duration always follows the start point.
        uperDecodeDuration(iso8601Duration);

        setIntervalRecurrence(iso8601Duration, isRecurrence, recurrence);

        startDuration.asnEndOfStartDuration(context);
    }

    /**
     * This is the mixed form of uperDecodeStartDuration. The field order is the same, but the date
     * and time selectors are read from the stream.
     */
    protected void uperDecodeStartDurationMixedEnc(PerEffectiveSettingsConstraint settings, byte coding, IISO8601StartDurationValue startDuration) throws Exception {

        long recurrence = 0;
        boolean isRecurrence = false;

        switch (coding) {
            case 48: // Recurrence
                recurrence = uperDecodeRecurrence();
                isRecurrence = true;
            case 38:
                startDuration.asnSetNewStartDuration(context, isRecurrence);
                uperDecodeDateType(startDuration.asnGetStartPoint(context).asnGetDate(context));
                break;

            case 49: // Recurrence
                recurrence = uperDecodeRecurrence();
                isRecurrence = true;
            case 39:
                startDuration.asnSetNewStartDuration(context, isRecurrence);
                uperDecodeTimeType(settings, startDuration.asnGetStartPoint(context).asnGetTime(context));
                break;
            case 50: // Recurrence
                recurrence = uperDecodeRecurrence();
                isRecurrence = true;
            case 40:
                startDuration.asnSetNewStartDuration(context, isRecurrence);
                uperDecodeDateTimeMixedEnc(settings, startDuration.asnGetStartPoint(context));
                break;
            default:
                throw new InvalidValueException("invalid TIME value", context.valuePath);
        }

        IISO8601DurationValue iso8601Duration = startDuration.asnGetDuration(context);

        uperDecodeDuration(iso8601Duration);

        setIntervalRecurrence(iso8601Duration, isRecurrence, recurrence);

        startDuration.asnEndOfStartDuration(context);

    }

    /**
     * Decode a StartDuration node.
     * 
     * @param runtimeNode The StartDuration node.
     * @throws Exception Any exception triggered while decoding the node.
     * 
     */
    public void visit(StartDuration runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        PerEffectiveSettingsConstraint settings = runtimeNode.settingsConstraint;
        byte coding = settings.coding[0];

        IISO8601StartDurationValue startDuration = (IISO8601StartDurationValue) outValue;

        // Mixed enc   
        if (settings.isMixed) {

            // Decode choice
            int alternative = decoder.decodeUnalignedOneOctetBitField(6);

            coding = (byte) (alternative + 1);

            uperDecodeStartDurationMixedEnc(settings, coding, startDuration);
        } // Same encoding
        else {
            uperDecodeStartDuration(settings, coding, startDuration);
        }
    }

    //-------------------------------------------------------------------------
    //DurationEnd
    //-------------------------------------------------------------------------
    protected void uperDecodeDurationEnd(PerEffectiveSettingsConstraint settings, byte coding, IISO8601DurationEndValue durationEnd) throws Exception {

        // Codings 51 to 53 are the recurring forms of 41 to 43. The order is recurrence, then
        // duration, then end point.
        long recurrence = 0;
        boolean isRecurrence = false;

        // Recurrence
        if (coding >= 51) {
            recurrence = uperDecodeRecurrence();
            isRecurrence = true;
        }

        durationEnd.asnSetNewDurationEnd(context, isRecurrence);

        IISO8601DurationValue duration = durationEnd.asnGetDuration(context);

        uperDecodeDuration(duration);

        setIntervalRecurrence(duration, isRecurrence, recurrence);

        switch (coding) {
            case 41:
            case 51:
                uperDecodeDate(durationEnd.asnGetEndPoint(context).asnGetDate(context), settings.coding[1]);
                break;

            case 42:
            case 52:
                uperDecodeTimeOfDay(settings, durationEnd.asnGetEndPoint(context).asnGetTime(context), settings.coding[2], (byte) settings.settings[0].fractionValue);
                break;
            case 43:
            case 53:
                uperDecodeDateTime(settings, durationEnd.asnGetEndPoint(context));
                break;
            default:
                throw new InvalidValueException("invalid TIME value", context.valuePath);
        }

        durationEnd.asnEndOfDurationEnd(context);

    }

    /**
     * This is the mixed form of uperDecodeDurationEnd, with the same field order and the date and
     * time selectors read from the stream.
     */
    protected void uperDecodeDurationEndMixedEnc(PerEffectiveSettingsConstraint settings, byte coding, IISO8601DurationEndValue durationEnd) throws Exception {

        long recurrence = 0;
        boolean isRecurrence = false;

        // Recurrence
        if (coding >= 51) {
            recurrence = uperDecodeRecurrence();
            isRecurrence = true;
        }

        durationEnd.asnSetNewDurationEnd(context, isRecurrence);

        IISO8601DurationValue duration = durationEnd.asnGetDuration(context);

        uperDecodeDuration(duration);

        setIntervalRecurrence(duration, isRecurrence, recurrence);

        switch (coding) {
            case 41:
            case 51:
                uperDecodeDateType(durationEnd.asnGetEndPoint(context).asnGetDate(context));
                break;

            case 42:
            case 52:
                uperDecodeTimeType(settings, durationEnd.asnGetEndPoint(context).asnGetTime(context));
                break;
            case 43:
            case 53:
                uperDecodeDateTimeMixedEnc(settings, durationEnd.asnGetEndPoint(context));

                break;
            default:

                throw new InvalidValueException("invalid TIME value", context.valuePath);
        }

        setIntervalRecurrence(durationEnd.asnGetDuration(context), isRecurrence, recurrence);

        durationEnd.asnEndOfDurationEnd(context);

    }

    /**
     * Decode a DurationEnd node.
     * 
     * @param runtimeNode The DurationEnd node.
     * @throws Exception Any exception triggered while decoding the node.
     * 
     */
    public void visit(DurationEnd runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        PerEffectiveSettingsConstraint settings = runtimeNode.settingsConstraint;
        byte coding = settings.coding[0];

        IISO8601DurationEndValue durationEnd = (IISO8601DurationEndValue) outValue;

        // Mixed enc   
        if (settings.isMixed) {

            // Decode choice
            int alternative = decoder.decodeUnalignedOneOctetBitField(6);

            coding = (byte) (alternative + 1);

            uperDecodeDurationEndMixedEnc(runtimeNode.settingsConstraint, coding, durationEnd);
        } // Same encoding
        else {
            uperDecodeDurationEnd(runtimeNode.settingsConstraint, coding, durationEnd);
        }
    }

    //-------------------------------------------------------------------------
    //Interval and RecInterval 
    //-------------------------------------------------------------------------
    /**
     * Decode the {@code Interval } object with the {@code coding} specified in parameters.
     * 
     * @param settings the encoding settings.
     * @param coding the encoding coding value.
     * @param interval the {@code ISO8601 Interval} object to set the decoded fields.
     * @throws Exception Any exception triggered while decoding the interval.
     */
    protected void uperDecodeInterval(PerEffectiveSettingsConstraint settings, byte coding, IISO8601TimeValue interval) throws Exception {

        long recurrence = 0;
        boolean isRecurrence = false;

        // Codings 34 to 53 are dispatched to the mixed-form decoders. asnSetNewTimeValue gets the
        // same kind number for recurring and non-recurring forms, which differ only by the
        // boolean.
        switch (coding) {
            case 34:
            case 35:
            case 36:
                interval.asnSetNewTimeValue(context, (byte) 4, false);
                uperDecodeStartEndMixedEnc(settings, coding, (IISO8601StartEndValue) interval.asnGetTimeValue(context));
                break;
            // Recurrence
            case 47:
                // Falls through into 37 with the recurrence already read.
                recurrence = uperDecodeRecurrence();
                isRecurrence = true;
            case 37:
                interval.asnSetNewTimeValue(context, (byte) 5, isRecurrence);

                IISO8601DurationValue duration = (IISO8601DurationValue) interval.asnGetTimeValue(context);

                uperDecodeDuration(duration);

                setIntervalRecurrence(duration, isRecurrence, recurrence);
                duration.asnEndOfDuration(context);
                break;

            // Start-Duration
            case 38:
            case 39:
            case 40:
                interval.asnSetNewTimeValue(context, (byte) 6, false);
                uperDecodeStartDurationMixedEnc(settings, coding, (IISO8601StartDurationValue) interval.asnGetTimeValue(context));
                break;

            // Duration-End
            case 41:
            case 42:
            case 43:
                interval.asnSetNewTimeValue(context, (byte) 7, false);
                uperDecodeDurationEndMixedEnc(settings, coding, (IISO8601DurationEndValue) interval.asnGetTimeValue(context));
                break;

            // RecStartEnd
            case 44:
            case 45:
            case 46:
                interval.asnSetNewTimeValue(context, (byte) 4, true);
                uperDecodeStartEndMixedEnc(settings, coding, (IISO8601StartEndValue) interval.asnGetTimeValue(context));
                break;

            // RecStart-Duration
            case 48:
            case 49:
            case 50:
                interval.asnSetNewTimeValue(context, (byte) 6, true);
                uperDecodeStartDurationMixedEnc(settings, coding, (IISO8601StartDurationValue) interval.asnGetTimeValue(context));
                break;

            // RecDuration-End
            case 51:
            case 52:
            case 53:
                interval.asnSetNewTimeValue(context, (byte) 7, true);
                uperDecodeDurationEndMixedEnc(settings, coding, (IISO8601DurationEndValue) interval.asnGetTimeValue(context));
                break;
            default:
                throw new InvalidValueException("invalid TIME value", context.valuePath);
        }
    }

    /**
     * Decode a Interval node.
     * 
     * @param runtimeNode The Interval node.
     * @throws Exception Any exception triggered while decoding the node.
     * 
     */
    public void visit(Interval runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        byte coding = runtimeNode.settingsConstraint.coding[0];

        IISO8601IntervalValue interval = (IISO8601IntervalValue) outValue;

        // Decode choice
        int alternative = decoder.decodeUnalignedOneOctetBitField(6);

        // The selector replaces coding[0]. Six bits plus one gives 1 to 64, and uperDecodeInterval
        // refuses anything outside 34 to 53.
        coding = (byte) (alternative + 1);

        uperDecodeInterval(runtimeNode.settingsConstraint, coding, interval);
    }

    /**
     * Decode a RecInterval node.
     * 
     * @param runtimeNode The RecInterval node.
     * @throws Exception Any exception triggered while decoding the node.
     * 
     */
    public void visit(RecInterval runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        byte coding = runtimeNode.settingsConstraint.coding[0];

        IISO8601IntervalValue interval = (IISO8601IntervalValue) outValue;

        // Decode choice
        int alternative = decoder.decodeUnalignedOneOctetBitField(6);

        // RecInterval reads the same selector and accepts the same codings as INTERVAL.
        coding = (byte) (alternative + 1);

        uperDecodeInterval(runtimeNode.settingsConstraint, coding, interval);
    }

    //-------------------------------------------------------------------------
    // ISO8601Time
    //-------------------------------------------------------------------------
    /**
     * Decode a ISO8601Time node.
     * 
     * @param runtimeNode The ISO8601Time node.
     * @throws Exception Any exception triggered while decoding the node.
     * 
     */
    public void visit(ISO8601Time runtimeNode) throws Exception {

        // Check if the value nature is the same as the schema
        if (!outValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
        }

        PerEffectiveSettingsConstraint settings = runtimeNode.settingsConstraint;
        byte coding = settings.coding[0];

        IISO8601TimeValue time = (IISO8601TimeValue) outValue;

        // Decode choice
        int alternative = decoder.decodeUnalignedOneOctetBitField(6);

        // Coding 1 to 14 is a date, 15 to 32 a time of day, 33 a date-time, and 34 to 53 an
        // interval. Anything above is refused.
        coding = (byte) (alternative + 1);

        byte fractionDigits = 0;

        // Date or TimeOfDay
        if (coding < 33) {

            // Date
            if (coding <= 14) {
                if (coding <= 0) {
                    throw new InvalidValueException("invalid TIME value", context.valuePath);
                }

                time.asnSetNewTimeValue(context, (byte) 1, false);
                uperDecodeDate((IISO8601DateValue) time.asnGetTimeValue(context), coding);

            } // TimeOfDay
            else {

                // For a time with a fraction, the digit count is read before the time fields.
                // Other times keep 0 digits.
                if (coding >= 24) {
                    long val = decoder.decodeUnalignedSemiConstraintWholeNumber();
                    fractionDigits = (byte) (val + 1);
                }
                time.asnSetNewTimeValue(context, (byte) 2, false);

                uperDecodeTimeOfDay(settings, (IISO8601TimeOfDayValue) time.asnGetTimeValue(context), coding, fractionDigits);
            }
        } // DateTime
        else if (coding == 33) {
            time.asnSetNewTimeValue(context, (byte) 3, false);

            // A date-time here always uses the mixed form, with its own date and time selectors.
            uperDecodeDateTimeMixedEnc(settings, (IISO8601DateTimeValue) time.asnGetTimeValue(context));
        } // Interval
        else {

            // Error
            if (coding > 53) {
                throw new InvalidValueException("invalid TIME value", context.valuePath);
            }

            uperDecodeInterval(runtimeNode.settingsConstraint, coding, time);
        }
    }
}
