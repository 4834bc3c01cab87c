/*
 * Decodes an aligned PER encoding into an API value tree by walking a runtime type tree as a
 * visitor. The static decode method builds a PerDecoder, wraps the input in an AlignedPerDecoding
 * reader and visits the chosen type assignment. Each visit method checks that outValue has the
 * nature of its node, reads bits from the current reader and stores the result into outValue.
 * Constructed types point outValue at a child value before visiting the child and restore it
 * afterwards. Open types, extension additions and containing strings swap in a nested reader, and
 * additionalOffset, additionalBit and isFragmentedLength keep the offsets recorded inside them
 * relative to the outer encoding.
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
import fr.lanrenix.asnsdk.jrnt.per.AlignedPerDecoding;
import fr.lanrenix.asnsdk.jrnt.per.PerInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Each call to decode builds its own instance, and the visit methods change its fields as the walk
 * proceeds. At any moment outValue, decoder and the offset-shift fields describe the node
 * currently being decoded, so a visit method that changes them must put them back before returning
 * to its caller.
 */
public class PerDecoder extends RuntimeDecoder {

	/**
	 * Copied from the context at construction. When false, containing strings and automatically
	 * decoded open types get a fresh value from the value factory and attach it with
	 * asnSetDecodedValue. When true, they decode only if asnIsDecodedValue reports an existing
	 * decoded value, and they fill the value returned by asnGetDecodedValue.
	 */
	protected boolean decodeToSetOffset;

	/** The value being filled by the decoding. */
	protected IValue outValue;

	/** The input stream. */
	protected InputStream inStream;

	/** The Aligned PER decoder. */
	protected AlignedPerDecoding decoder;

	/**
	 * Turned on while decoding inside an open type whose length came in fragments, which
	 * decodeAlignedOpenType reports by returning 0. While it is true, every asnSetOffset-style
	 * call in this class writes zeros instead of byte and bit positions. It is saved before each
	 * nested open type and restored after it.
	 */
	private boolean isFragmentedLength = false;
	/**
	 * Byte shift added to every position read from a nested reader so that recorded offsets count
	 * from the start of the outer encoding. It grows by the open type's length-field size, or for
	 * a containing string by the position where the contents begin. Each nested decode saves it
	 * first and restores it afterwards.
	 */
	private int additionalOffset = 0;
	/**
	 * Bit shift added to first-bit and last-bit positions recorded inside a containing string. It
	 * is raised by the outer reader's bit position (usedBitCount & 7) when the nested decode
	 * starts, and it is restored afterwards.
	 */
	private short additionalBit = 0;

	/**
	 * Holds component values by atNotationId, written by decodeNamedType and the default builders,
	 * and read when an open type resolves its type through an object set. A Sequence or Set that
	 * has an atNotationId resets its slots before decoding its components.
	 */
	protected AtNotationContext atNotationContext;

	/**
	 * Output slots of perDecodeTimeDifference. The time-of-day codings that carry a difference
	 * call it and immediately pass these three fields to the value setter, so they only hold the
	 * most recent difference read.
	 */
	protected boolean timeDiffIsNegative;
	protected byte hourDiff;
	protected byte minDiff;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            PSL context.
	 * @param value
	 *            object that will contain the decoded value.
	 * @param inputStream
	 *            input stream to read the PER encoding from.
	 */
	protected PerDecoder(Context context, IValue value, InputStream inputStream) {
		super(context);
		this.outValue = value;
		this.inStream = inputStream;
		// Each decoder starts with an empty at-notation context, so at-notation values never carry
		// over from one decode call to the next.
		this.atNotationContext = new AtNotationContext();
		this.decodeToSetOffset = context.isDecodeToSetOffset();
	}

	/**
	 * Decode the PER encoding.
	 * 
	 * @param context
	 *            PSL context.
	 * @param typeIndex
	 *            The index of the top-level type assignment to be used for the
	 *            decoding.
	 * @param value
	 *            object that will contain the decoded value.
	 * @param inputStream
	 *            input stream to read the PER encoding from.
	 * @param pduLen
	 *            PDU length in bytes.
	 * 
	 * @return The encoding length in bytes.
	 * 
	 * @throws Asn1ValueException
	 *             If the decoding fails.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	public static int decode(Context context, int typeIndex, IValue value,
			InputStream inputStream, int pduLen) throws Asn1ValueException,
			IOException {
		// Returns the number of bytes the reader consumed, which is also stored in the context as
		// the encoding length. It is not pduLen.
		int retCode = 0;
		PerDecoder perDecoder = new PerDecoder(context, value, inputStream);
		try {
			// workBeforeDecoding runs before the input is wrapped. Once the walk has started,
			// workAfterDecoding is called once: with false if the walk throws and with true when
			// it completes.
			workBeforeDecoding(context, typeIndex);

			AbstractSyntax abstractSyntax = (AbstractSyntax) context
					.getAbstractSyntax();
			TypeAssignment typeAss = abstractSyntax.getTypeAssignment(typeIndex);

			// When tracing is enabled, the tracer's returned stream replaces the input before the
			// reader is built, so every bit read passes through it. The tracer is stopped both on
			// the failure path and after a successful walk.
			if (context.isEncodingTraceWhileDecoding()) {
				IEncodingTracer service = (IEncodingTracer) ConfigurationManager
						.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
				perDecoder.inStream = service.startDecodingTrace(context,
						perDecoder.inStream);
			}
			// The reader gets pduLen as its length argument and 0 as its starting count. Nested
			// readers later in this class follow the same pattern, passing an end position and a
			// starting count.
			perDecoder.decoder = new AlignedPerDecoding(context,
					perDecoder.inStream, pduLen, 0);
			context.setStreamState(Context.STREAM_STATE_UNDEFINED);
			try {
				typeAss.accept(perDecoder);
				// If the whole walk consumed no byte, for example a type that takes no bits, one
				// byte is read explicitly so that the returned length counts it.
				if (perDecoder.decoder.bytesRead == 0) {
					perDecoder.decoder.readOneByte();
				}
			} catch (Exception ex) {
				// On failure the value path is cleared, tracing is stopped and workAfterDecoding
				// is told the decode failed; then the same exception is rethrown to the outer
				// catch.
				context.valuePath.clear(false);
				if (context.isEncodingTraceWhileDecoding()) {
					IEncodingTracer service = (IEncodingTracer) ConfigurationManager
							.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
					service.stopDecodingTrace(context, perDecoder.inStream);
				}
				workAfterDecoding(context, typeIndex, value, false);
				throw ex;
			}
			context.setStreamState(Context.STREAM_STATE_FINAL);
			if (context.isEncodingTraceWhileDecoding()) {
				IEncodingTracer service = (IEncodingTracer) ConfigurationManager
						.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
				service.stopDecodingTrace(context, perDecoder.inStream);
			}
			workAfterDecoding(context, typeIndex, value, true);
		} catch (Exception javaExc) {
			// Every exception, including the one rethrown above, goes to handleException. The two
			// lines after it run only if that call returns normally.
			handleException(context, javaExc);
		}
		context.setEncodingLength(perDecoder.decoder.bytesRead);
		retCode = perDecoder.decoder.bytesRead;
		return retCode;
	}

	/**
	 * TypeAssignment visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(TypeAssignment runtimeNode) throws Exception {
		// The assignment is pushed on the value path before its type is visited, so any error
		// raised inside reports a path rooted at it. Afterwards the whole value's offset is
		// recorded from byte 1, bit 0, up to the reader's current byte and bit.
		context.valuePath.push(runtimeNode);
		runtimeNode.type.accept(this);
		outValue.asnSetOffset(1, decoder.bytesRead, 0, decoder.usedBitCount); 
		// The padding count is whatever remains of the last byte. With usedBitCount 3, five
		// padding bits are recorded in the context and then consumed by decodePadding.
		context.setPaddingBitCount((short) (8 - decoder.usedBitCount));
		decoder.decodePadding();
		context.valuePath.clear(true);
	}

	/**
	 * Boolean runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(JrntBoolean runtimeNode) throws Exception {
		// Every visit method starts with this check. A value whose nature does not match the node
		// means the API value tree does not follow the type tree. The error reports the current
		// byte position and value path, and nothing is read from the stream before it.
		if (!outValue.asnIsNature(IType.NATURE_BOOLEAN)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		IBooleanValue localValue = (IBooleanValue) outValue;
		// The boolean takes one bit from the reader. The same decodeBoolean call reads the
		// extension markers of constraints, sequences and choices elsewhere in this class.
		localValue.asnSetBooleanValue(context, decoder.decodeBoolean());
	}

	/**
	 * IntInteger runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(IntInteger runtimeNode) throws Exception {
		if (!outValue.asnIsNature(IType.NATURE_INT_INTEGER)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		IIntIntegerValue localValue = (IIntIntegerValue) outValue;
		// codingPer is chosen ahead of time from the constraint. For an extensible constraint one
		// bit is read first, and a set bit replaces that choice with case 0.
		int coding = runtimeNode.perNumber.codingPer;
		if (runtimeNode.perNumber.isExtensible) {
			if (decoder.decodeBoolean()) {
				// value outside the extension root: unconstrained encoding
				coding = 0;
			}
		}
		int intVal;
		switch (coding) {
		// Case 2 reads nothing: the value is the constraint's lower bound itself.
		case 2:
			intVal = runtimeNode.perNumber.lb;
			break;
		// Case 1 reads a semi-constrained offset from lb. A negative reading, or a sum above
		// Integer.MAX_VALUE, is rejected. With lb = 10 and a reading of 5 the value is 15. With lb
		// = Integer.MAX_VALUE - 2 and a reading of 5, MAX_VALUE - 5 < lb, so a LimitationException
		// is thrown.
		case 1: {
			long longVal = decoder.decodeAlignedSemiConstraintWholeNumber();
			if (longVal < 0 || Integer.MAX_VALUE - longVal < runtimeNode.perNumber.lb) {
				throw new LimitationException("the capacity of the Java int type is exceeded",
						context.valuePath);
			} else {
				intVal = (int) (longVal + runtimeNode.perNumber.lb);
			}
		}
			break;
		// Case 0 is also the path forced by a set extension bit; only this case can yield a value
		// below the lower bound.
		case 0: {
			// An unconstrained value is narrowed to int only if it fits in the Java int range.
			long longVal = decoder.decodeAlignedUnconstraintWholeNumber();
			if (longVal < Integer.MIN_VALUE || longVal > Integer.MAX_VALUE) {
				throw new LimitationException("the capacity of the Java int type is exceeded",
						context.valuePath);
			}
			intVal = (int) longVal;
		}
			break;
		// Cases 3 to 5 read a non-negative offset (a bit field of codingPerParam bits, one aligned
		// octet, or two aligned octets) and add lb after an overflow check. A negative lb always
		// passes that check, because MAX_VALUE minus a non-negative reading is still non-negative.
		case 3:
			intVal = decoder.decodeUnalignedOneOctetBitField(runtimeNode.perNumber.codingPerParam);
			if (Integer.MAX_VALUE - intVal < runtimeNode.perNumber.lb) {
				throw new LimitationException("the capacity of the Java int type is exceeded",
						context.valuePath);
			} else {
				intVal += runtimeNode.perNumber.lb;
			}
			break;
		case 4:
			intVal = decoder.decodeAlignedOneOctetNumber();
			if (Integer.MAX_VALUE - intVal < runtimeNode.perNumber.lb) {
				throw new LimitationException("the capacity of the Java int type is exceeded",
						context.valuePath);
			} else {
				intVal += runtimeNode.perNumber.lb;
			}
			break;
		case 5:
			intVal = decoder.decodeAlignedTwoOctetsNumber();
			if (Integer.MAX_VALUE - intVal < runtimeNode.perNumber.lb) {
				throw new LimitationException("the capacity of the Java int type is exceeded",
						context.valuePath);
			} else {
				intVal += runtimeNode.perNumber.lb;
			}
			break;
		// Case 6 reads codingPerParam aligned octets into a long and applies the same negative and
		// overflow checks as case 1 before narrowing.
		case 6: {
			long longVal = decoder.decodeAlignedNOctetsNumber(runtimeNode.perNumber.codingPerParam);
			if (longVal < 0 || Integer.MAX_VALUE - longVal < runtimeNode.perNumber.lb) {
				throw new LimitationException("the capacity of the Java int type is exceeded",
						context.valuePath);
			} else {
				intVal = (int) (longVal + runtimeNode.perNumber.lb);
			}
		}
			break;
		// Any other coding value means the runtime tree itself is inconsistent, so it is reported
		// as a DysfunctionException instead of a value error.
		default:
			throw new DysfunctionException("the coding per value is invalid");
		}
		localValue.asnSetIntValue(context, intVal);
	}

	/**
	 * HugeInteger runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(HugeInteger runtimeNode) throws Exception {
		if (!outValue.asnIsNature(IType.NATURE_HUGE_INTEGER)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		// Huge integers are kept as big-endian byte arrays in an octet-string value. The lower
		// bound is held as a ByteString slice (value, offset, count), and HugeInteger.addValues
		// adds a decoded offset to that slice.
		IOctetStringValue localValue = (IOctetStringValue) outValue;
		int coding = runtimeNode.perNumber.codingPer;
		if (runtimeNode.perNumber.isExtensible) {
			if (decoder.decodeBoolean()) {
				coding = 0;
			}
		}
		ByteString lb = ((HugeIntegerValue) runtimeNode.perNumber.lb).value;
		byte[] hugeValue;
		switch (coding) {
		// Case 2 copies the lb slice into a new array, so the stored value has its own bytes and
		// not a view of the constraint's array.
		case 2:
			hugeValue = new byte[lb.count];
			System.arraycopy(lb.value, lb.offset, hugeValue, 0, lb.count);
			break;
		case 1: {
			byte[] decodedValue = decoder
					.decodeAlignedSemiConstraintWholeHugeNumber();
			hugeValue = HugeInteger.addValues(decodedValue, lb.value,
					lb.offset, lb.count);
		}
			break;
		case 0:
			// Case 0 stores the unconstrained bytes as read; no lower bound applies, so addValues
			// is not called.
			hugeValue = decoder.decodeAlignedUnconstraintWholeHugeNumber();
			break;
		case 3: {
			int intVal = decoder
					.decodeUnalignedOneOctetBitField(runtimeNode.perNumber.codingPerParam);
			// Small readings are wrapped with a leading zero byte before the addition. A one-octet
			// reading of 0xC8 becomes {0x00, 0xC8}, so its top bit is not taken as a sign.
			byte[] decodedValue = { 0, (byte) intVal };
			hugeValue = HugeInteger.addValues(decodedValue, lb.value,
					lb.offset, lb.count);
		}
			break;
		case 4: {
			int intVal = decoder.decodeAlignedOneOctetNumber();
			byte[] decodedValue = { 0, (byte) intVal };
			hugeValue = HugeInteger.addValues(decodedValue, lb.value,
					lb.offset, lb.count);
		}
			break;
		case 5: {
			int intVal = decoder.decodeAlignedTwoOctetsNumber();
			// The two-octet reading is split high byte first after the leading zero: 0x1234
			// becomes {0x00, 0x12, 0x34}.
			byte[] decodedValue = { 0, (byte) (intVal >> 8), (byte) intVal };
			hugeValue = HugeInteger.addValues(decodedValue, lb.value,
					lb.offset, lb.count);
		}
			break;
		case 6: {
			byte[] decodedValue = decoder
					.decodeAlignedOneOctetBitsHugeNumber(runtimeNode.perNumber.codingPerParam);
			hugeValue = HugeInteger.addValues(decodedValue, lb.value,
					lb.offset, lb.count);
		}
			break;
		case 7: {
			byte[] decodedValue = decoder.decodeAlignedOneOctetHugeNumber();
			hugeValue = HugeInteger.addValues(decodedValue, lb.value,
					lb.offset, lb.count);
		}
			break;
		case 8: {
			byte[] decodedValue = decoder.decodeAlignedTwoOctetsHugeNumber();
			hugeValue = HugeInteger.addValues(decodedValue, lb.value,
					lb.offset, lb.count);
		}
			break;
		case 9: {
			byte[] decodedValue = decoder.defragmentAlignedOctetString();
			// A zero byte is prepended when the first byte has its high bit set: {0x80, 0x01}
			// becomes {0x00, 0x80, 0x01}. This keeps the length-prefixed reading positive before
			// lb is added.
			if (decodedValue[0] < 0) {
				byte[] tmpValue = new byte[decodedValue.length + 1];
				tmpValue[0] = 0;
				System.arraycopy(decodedValue, 0, tmpValue, 1,
						decodedValue.length);
				decodedValue = tmpValue;
			}
			hugeValue = HugeInteger.addValues(decodedValue, lb.value,
					lb.offset, lb.count);
		}
			break;
		default:
			throw new DysfunctionException("the coding per value is invalid");
		}
		localValue.asnSetOSValue(context, hugeValue);
	}

	/**
	 * LongInteger runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(LongInteger runtimeNode) throws Exception {
		if (!outValue.asnIsNature(IType.NATURE_LONG_INTEGER)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		ILongIntegerValue localValue = (ILongIntegerValue) outValue;
		int coding = runtimeNode.perNumber.codingPer;
		if (runtimeNode.perNumber.isExtensible) {
			if (decoder.decodeBoolean()) {
				coding = 0;
			}
		}
		// The lower bound is unwrapped from the constraint's LongIntegerValue. The per-case checks
		// below keep the sum inside the long range instead of wrapping around.
		long lb = ((LongIntegerValue) runtimeNode.perNumber.lb).value;
		long longVal;
		switch (coding) {
		case 2:
			longVal = lb;
			break;
		case 1: {
			longVal = decoder.decodeAlignedSemiConstraintWholeNumber();
			// For a non-negative reading the sum fits when lb is negative or Long.MAX_VALUE -
			// reading >= lb. For a negative reading, lb must also be negative and Long.MIN_VALUE -
			// reading >= lb. For example, a reading of 10 with lb = Long.MAX_VALUE - 5 gives MAX -
			// 10 < lb, so it throws.
			boolean condition = longVal >= 0 ? lb < 0 || Long.MAX_VALUE - longVal >= lb
					: lb < 0 && Long.MIN_VALUE - longVal >= lb;
			if (condition) {
				longVal += lb;
			} else {
				throw new LimitationException("the capacity of the Java long type is exceeded",
						context.valuePath);
			}
		}
			break;
		case 0:
			// An unconstrained reading is stored as is; it is neither shifted by lb nor
			// range-checked here.
			longVal = decoder.decodeAlignedUnconstraintWholeNumber();
			break;
		case 3:
			longVal = decoder.decodeUnalignedOneOctetBitField(runtimeNode.perNumber.codingPerParam);
			// These readings are small non-negative numbers, so only a non-negative lb can push
			// the sum past Long.MAX_VALUE. A negative lb is added without a check.
			if (lb >= 0 && Long.MAX_VALUE - longVal < lb) {
				throw new LimitationException("the capacity of the Java long type is exceeded",
						context.valuePath);
			} else {
				longVal += lb;
			}
			break;
		case 4:
			longVal = decoder.decodeAlignedOneOctetNumber();
			if (lb >= 0 && Long.MAX_VALUE - longVal < lb) {
				throw new LimitationException("the capacity of the Java long type is exceeded",
						context.valuePath);
			} else {
				longVal += lb;
			}
			break;
		case 5:
			longVal = decoder.decodeAlignedTwoOctetsNumber();
			if (lb >= 0 && Long.MAX_VALUE - longVal < lb) {
				throw new LimitationException("the capacity of the Java long type is exceeded",
						context.valuePath);
			} else {
				longVal += lb;
			}
			break;
		case 6:
			longVal = decoder.decodeAlignedNOctetsNumber(runtimeNode.perNumber.codingPerParam);
			boolean condition = longVal >= 0 ? lb < 0 || Long.MAX_VALUE - longVal >= lb
					: lb < 0 && Long.MIN_VALUE - longVal >= lb;
			if (condition) {
				longVal += lb;
			} else {
				throw new LimitationException("the capacity of the Java long type is exceeded",
						context.valuePath);
			}
			break;
		default:
			throw new DysfunctionException("the coding per value is invalid");
		}
		localValue.asnSetLongValue(context, longVal);
	}

	/**
	 * Real runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(Real runtimeNode) throws Exception {
		if (!outValue.asnIsNature(IType.NATURE_REAL)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		IOctetStringValue localValue = (IOctetStringValue) outValue;

		// The REAL content is taken as an aligned, possibly fragmented octet string and stored in
		// that byte form. checkBerFormat only validates the form. An invalid form is passed to
		// ErrorHandler under the decoding error mode, and the bytes are still stored if that call
		// returns.
		byte[] realValue = decoder.defragmentAlignedOctetString();
		if (!RealToolkit.checkBerFormat(realValue)) {
			ErrorHandler
					.handleError(
							context,
							context.getErrorModeWhileDecoding(),
							new InvalidValueException(
									"the REAL encoding is invalid",
									decoder.bytesRead, context.valuePath));
		}
		localValue.asnSetOSValue(context, realValue);
	}

	/**
	 * Enumerated runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(Enumerated runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		if (runtimeNode.perNumber.isExtensible) {
			// An extensible enumeration starts with one bit. When it is set, the next field is a
			// normally small number that counts from the first extension, not an index into the
			// root.
			int number = decoder.decodeBit();
			if (number != 0) {
				// Positions are captured before the index is read, so an unknown extension's
				// recorded offset spans exactly its index field.
				int beginOffset = decoder.bytesRead;
				short firstBit = (short) decoder.usedBitCount;
				int index = (int) decoder.decodeAlignedNormallySmallInteger();
				if (index < 0) {
					throw new InvalidValueException(
							"the value has an invalid enumerated value",
							decoder.bytesRead, context.valuePath);
				}
				// Known extension indexes map through extensions[] to their enumeration values. A
				// larger index is kept as an UnknownExtensionValue holding its rank: with two
				// known extensions, index 3 is stored as unknown rank 3. Both branches return
				// without reading a root index.
				if (index < runtimeNode.extensions.length) {
					int enumValue = runtimeNode.extensions[index].value;
					((IEnumeratedValue) outValue).asnSetEnumeratedValue(
							context, enumValue);
				} else {
					UnknownExtensionValue unknownExtension = new UnknownExtensionValue();
					unknownExtension.rule = 1;
					unknownExtension.perRank = (short) index;
					((IExtEnumeratedValue) outValue)
							.asnSetUnknownEnumeratedExtension(context,
									unknownExtension);
					// Inside a fragmented open type the unknown extension's offsets are zeroed.
					// Otherwise the byte positions are shifted by additionalOffset and the bit
					// positions are taken from the reader as they are.
					if (isFragmentedLength) {
						((IExtEnumeratedValue) outValue)
								.asnSetUnknownEnumeratedExtensionOffset(0, 0, 0, 0);
					} else {
						((IExtEnumeratedValue) outValue)
								.asnSetUnknownEnumeratedExtensionOffset(
										beginOffset + additionalOffset,
										decoder.bytesRead + additionalOffset,
										firstBit, decoder.usedBitCount);
					}
				}
				return;
			}
		}
		int index;
		// Root indexes use the same coding numbers as the integer visitors but without a lower
		// bound. Case 2 reads nothing and gives index 0.
		switch (runtimeNode.perNumber.codingPer) {
		case 3:
			index = decoder
					.decodeUnalignedOneOctetBitField(runtimeNode.perNumber.codingPerParam);
			break;
		case 4:
			index = decoder.decodeAlignedOneOctetNumber();
			break;
		case 5:
			index = decoder.decodeAlignedTwoOctetsNumber();
			break;
		case 6:
			index = (int) decoder
					.decodeAlignedNOctetsNumber(runtimeNode.perNumber.codingPerParam);
			break;
		case 2:
			index = 0;
			break;
		default:
			throw new DysfunctionException("the coding per value is invalid");
		}

		// Any index at or beyond the root's length is rejected as an invalid value, because only
		// extensions may go past the root and they were handled above.
		if (index >= 0 && index < runtimeNode.root.length) {
			((IEnumeratedValue) outValue).asnSetEnumeratedValue(context,
					runtimeNode.root[index].value);
		} else {
			throw new InvalidValueException(
					"the value has an invalid enumerated value",
					decoder.bytesRead, context.valuePath);
		}
	}

	/**
	 * Null runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(Null runtimeNode) throws Exception {
		// NULL takes no bits from the stream; only the nature of the value is checked.
		if (!outValue.asnIsNature(IType.NATURE_NULL)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
	}

	/**
	 * SetOf runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(SetOf runtimeNode) throws Exception {
		// SET OF is read exactly like SEQUENCE OF; the cast only picks that overload, so any
		// change there applies to both.
		visit((SequenceOf) runtimeNode);
	}

	/**
	 * SequenceOf runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(SequenceOf runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;
		// The item count comes from the length constraint's coding. For an extensible constraint a
		// set leading bit switches to case 0, the fragmented form.
		int coding = perLen.codingPer;
		if (perLen.isExtensible) {
			if (decoder.decodeBoolean()) {
				coding = 0;
			}
		}

		ISetSeqOfValue localValue = (ISetSeqOfValue) outValue;
		context.valuePath.push(runtimeNode.namedType);
		context.valuePath.pop();

		int nbItem;

		switch (coding) {
		// Case 1 reads nothing and uses ub as the count. Cases 2 to 4 add lb to a bit-field,
		// one-octet or two-octet reading: with lb 1 and a reading of 4 there are 5 items.
		case 1:
			nbItem = perLen.ub;
			break;
		case 2:
			nbItem = perLen.lb
					+ decoder
							.decodeUnalignedOneOctetBitField(perLen.codingPerParam);
			break;
		case 3:
			nbItem = perLen.lb + decoder.decodeAlignedOneOctetNumber();
			break;
		case 4:
			nbItem = perLen.lb + decoder.decodeAlignedTwoOctetsNumber();
			break;
		case 0:
			// fragmented length: fragments of 16K items or more are followed by another one
			do {
				// Each fragment length is read and that many items are decoded before the next
				// length. For fragments of 16384 and then 5, the list gets 16389 items; a first
				// length of 20 gives 20 items and returns.
				int fragmentLength = decoder
						.decodeAlignedSingleFragmentSemiCstWholeLength();
				int countItem = fragmentLength;
				while (0 != countItem) {
					int beginOffset = decoder.bytesRead;
					short firstBit = (short) decoder.usedBitCount;
					// For each item a new occurrence is pushed on the path, outValue is pointed at
					// a fresh element from asnAddNewSetSeqOfValue, and the element type is visited
					// into it. The recorded offset spans from just before to just after that
					// visit, shifted by additionalOffset and additionalBit.
					context.valuePath.pushNewOcc(runtimeNode.namedType);
					outValue = localValue.asnAddNewSetSeqOfValue(context,
							runtimeNode.namedType);
					runtimeNode.namedType.type.accept(this);
					context.valuePath.pop();
					if (isFragmentedLength) {
						outValue.asnSetOffset(0, 0, 0, 0);
					} else {
						outValue.asnSetOffset(beginOffset + additionalOffset,
								decoder.bytesRead + additionalOffset, firstBit
										+ additionalBit, decoder.usedBitCount
										+ additionalBit);
					}
					--countItem;
				}
				if (fragmentLength < 16384) {
					// outValue must point back at the list before returning, because the caller
					// goes on using outValue as the value it handed in.
					outValue = localValue;
					return;
				}
			} while (true);
		default:
			throw new DysfunctionException("the coding per value is invalid");
		}

		int countItem = nbItem;
		// Non-fragmented counts decode their items here with the same per-item steps as the
		// fragmented loop. A count of zero decodes nothing and leaves an empty list.
		while (0 != countItem) {
			int beginOffset = decoder.bytesRead;
			short firstBit = (short) decoder.usedBitCount;
			context.valuePath.pushNewOcc(runtimeNode.namedType);
			outValue = localValue.asnAddNewSetSeqOfValue(context,
					runtimeNode.namedType);
			runtimeNode.namedType.type.accept(this);
			context.valuePath.pop();
			if (isFragmentedLength) {
				outValue.asnSetOffset(0, 0, 0, 0);
			} else {
				outValue.asnSetOffset(beginOffset + additionalOffset,
						decoder.bytesRead + additionalOffset, firstBit
								+ additionalBit, decoder.usedBitCount
								+ additionalBit);
			}
			--countItem;
		}

		outValue = localValue;
	}

	/**
	 * Sequence runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(Sequence runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		ISetSeqValue localValue = (ISetSeqValue) outValue;
		// Resetting this sequence's at-notation slots means that slots filled while decoding an
		// earlier value of the same sequence cannot be seen by lookups in this one.
		if (null != runtimeNode.atNotationId) {
			atNotationContext.resetValues(runtimeNode.atNotationId);
		}
		// The extension bit comes before the optional-component bitmap in the encoding, so it must
		// be read first. Non-extensible sequences read no bit, because the && stops before
		// decodeBoolean.
		boolean isExtendedValue = runtimeNode.isExtensible
				&& decoder.decodeBoolean();
		int optionalCounter = runtimeNode.perCoding.optionalCount;
		byte[] optionalBits = null;
		// Up to 8 presence bits are read as one number and shifted to the top of a byte, so bit 0
		// is always the byte's high bit. With 3 optional components and bits 101 (5), the shift is
		// 5, giving 0xA0. Larger counts come back as a byte array in the same layout, and 65536 or
		// more are rejected.
		if (optionalCounter > 0) {
			if (optionalCounter <= 8) {
				int optionalNumber = decoder
						.decodeUnalignedOneOctetBitField(optionalCounter);
				int shift = 8 - optionalCounter;
				optionalBits = new byte[] { (byte) (optionalNumber << shift) };
			} else if (optionalCounter < 64 * 1024) {
				optionalBits = decoder
						.decodeUnalignedLargeBitField(optionalCounter);
			} else {
				throw new LimitationException(
						"the capacity of the Java short type is exceeded",
						context.valuePath);
			}
		}

		// Root components are handled in declaration order. An absent component with a DEFAULT is
		// built as a full value when the context asks for default instantiation. Otherwise it is
		// built only temporarily, and only when this sequence has an atNotationId, so that
		// at-notation lookups can see its default.
		for (int nbItem = 0; nbItem < runtimeNode.root.length; ++nbItem) {
			SetSeqNamedType namedType = runtimeNode.root[nbItem];
			boolean presence = true;
			if (!namedType.isMandatory) {
				presence = testPresence(optionalBits,
						namedType.perOptionalityNumber);
			}
			if (presence) {
				decodeNamedType(namedType, localValue);
			} else if (namedType.defaultValue != null) {
				if (context.isDefaultInstantiationWhileDecoding()) {
				    buildDefaultNamedType(localValue, namedType);
				} else if (runtimeNode.atNotationId != null) {
					namedType.buildTmpDefaultNamedType(localValue, context,
							atNotationContext);
				}
			}
		}
		if (runtimeNode.isExtensible) {
			if (isExtendedValue) {
				int additionalCount;
				int extensionCounter = runtimeNode.extensionCount;
				// The number of additions is read as a normally small length, followed by one
				// presence bit for each. Only the first extensionCount are known to this type
				// tree. With 2 known and 4 announced, additions 0 and 1 are decoded in the loop
				// below, and present additions 2 and 3 are kept as unknown extensions.
				int tmpAdditionalCount = decoder
						.decodeAlignedNormallySmallLength();
				additionalCount = tmpAdditionalCount > extensionCounter ? extensionCounter
						: tmpAdditionalCount;
				byte[] extensionBits = decoder
						.decodeUnalignedLargeBitField(tmpAdditionalCount);
				for (int nbItem = 0; nbItem < additionalCount; ++nbItem) {
					SetSeqExtensionAddition extensionAdd = runtimeNode.extensions[nbItem];
					if (testPresence(extensionBits,
							extensionAdd.perExtensionNumber)) {
						// Each present addition is wrapped in an open type: its bytes go into
						// openTypeStream, and a new reader over them replaces decoder, starting
						// its count at the outer position. The outer reader, additionalOffset and
						// isFragmentedLength are saved first and restored after the addition.
						PerInputStream openTypeStream = new PerInputStream();
						int bytes = decoder.bytesRead;
						int savAdditionalOffset = additionalOffset;
						boolean savIsFragmentedLength = isFragmentedLength;
						// A non-zero result is added to additionalOffset so that inner positions
						// land after the length field. Zero means the length was fragmented, and
						// isFragmentedLength makes the inner offsets zeros.
						short openTypeLengthLen = decoder.decodeAlignedOpenType(openTypeStream);
						if (openTypeLengthLen != 0) {
							additionalOffset += openTypeLengthLen;
						} else {
							isFragmentedLength = true;
						}
						
						AlignedPerDecoding saveDecoder = decoder;
						
						decoder = new AlignedPerDecoding(context,
								openTypeStream,
								openTypeStream.bytesCount + bytes, bytes);
						

						if (extensionAdd.isGroup) {
							// optionalCounter and optionalBits are reused for the group's own
							// presence bitmap, read from the nested reader; the root loop that
							// used them has already finished.
							optionalCounter = extensionAdd.perCoding.optionalCount;
							int groupOffset = decoder.bytesRead;
							short firstBit = (short) decoder.usedBitCount;
							if (optionalCounter > 0) {
								if (optionalCounter <= 8) {
									int shift = 8 - optionalCounter;
									int optionalNumber = decoder.decodeUnalignedOneOctetBitField(optionalCounter);
									optionalBits = new byte[] {(byte) (optionalNumber << shift) };
								} else if (optionalCounter < 64 * 1024) {
									optionalBits = decoder.decodeUnalignedLargeBitField(optionalCounter);
								} else {
									throw new LimitationException(
											"the capacity of the Java short type is exceeded",
											context.valuePath);
								}
							}

							for (int nbExtItem = 0; nbExtItem < extensionAdd.root.length; ++nbExtItem) {
								SetSeqNamedType namedType = extensionAdd.root[nbExtItem];
								boolean presence = true;
								if (!namedType.isMandatory) {
									presence = testPresence(optionalBits,
											namedType.perOptionalityNumber);
								}
								if (presence) {
									// Group members go through decodeGrpNamedType, so their values
									// are created inside the group by asnSetNewSetSeqGroupValue,
									// not as direct components.
									decodeGrpNamedType(namedType, extensionAdd, (IExtSetSeqValue) localValue);
								} else if (namedType.defaultValue != null) {
									if (context.isDefaultInstantiationWhileDecoding()) {
										buildExtDefaultNamedType((IExtSetSeqValue)localValue, extensionAdd, namedType);
									} else if (runtimeNode.atNotationId != null) {
										namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue)localValue, extensionAdd, 
												context, atNotationContext);
									}
								}
							}
							// The group's own offset spans from before its bitmap to the end of
							// its last member, shifted in the same way as its members.
							if (isFragmentedLength) {
								((IExtSetSeqValue) localValue).asnSetSetSeqGroupValueOffset(context, 0, 0, 0, 0, extensionAdd);
							} else {
								((IExtSetSeqValue) localValue).asnSetSetSeqGroupValueOffset(context,
										groupOffset + additionalOffset, 
										decoder.bytesRead + additionalOffset, 
										firstBit + additionalBit,
										decoder.usedBitCount + additionalBit, extensionAdd); 
							}
						} else {
							// A non-group addition holds exactly one component, which is decoded
							// like a root component.
							SetSeqNamedType namedType = extensionAdd.root[0];
							decodeNamedType(namedType, localValue);
						}
						// decodeEndOpenType checks the nested reader against the open type's end
						// before the outer reader is restored. A value that left bytes unread, or
						// read too many, is rejected here.
						decodeEndOpenType(openTypeStream, bytes);
						decoder = saveDecoder;
						additionalOffset = savAdditionalOffset;
						isFragmentedLength = savIsFragmentedLength;

					} else { // OPTIONAL or DEFAULT extension not present
						// An absent addition gets its defaults only when the context instantiates
						// defaults or this sequence has an atNotationId. For a group, each member
						// with a DEFAULT is built inside the group. The optionality value 2 gates
						// this, as in the loop further down.
						if (runtimeNode.atNotationId != null || context.isDefaultInstantiationWhileDecoding()) {
							if (2 == extensionAdd.optionality) {
								if (!extensionAdd.isGroup) {
									if (null != extensionAdd.root[0].defaultValue) {
										if (context
												.isDefaultInstantiationWhileDecoding()) {
											buildDefaultNamedType(localValue,
													extensionAdd.root[0]);
										} else if (runtimeNode.atNotationId != null) {
											extensionAdd.root[0]
													.buildTmpDefaultNamedType(
															localValue,
															context,
															atNotationContext);
										}
									}
								} else {
									for (int count = 0; count < extensionAdd.root.length; ++count) {
										SetSeqNamedType namedType = extensionAdd.root[count];
										if (null != namedType.defaultValue) {
											if (context.isDefaultInstantiationWhileDecoding()) {
												buildExtDefaultNamedType((IExtSetSeqValue)localValue, 
														extensionAdd, namedType);
											} else if (runtimeNode.atNotationId!= null) {
												namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue)localValue, 
														extensionAdd, context, atNotationContext);
											}
										}
									}
								}
							}
						}
					}
				}// for nbItem
				// Announced additions beyond extensionCount are kept as raw bytes. Each present
				// one is read as an aligned octet string and stored as an UnknownExtensionValue
				// with its rank i, so that nothing in it needs to be understood.
				for (int i = additionalCount; i < tmpAdditionalCount; ++i) {
					if (testPresence(extensionBits, i)) {
						int beginOffset = decoder.bytesRead;
						short firstBit = (short) decoder.usedBitCount;
						UnknownExtensionValue unknownExtension = new UnknownExtensionValue();
						unknownExtension.rule = 1;
						unknownExtension.perRank = (short) i;
						byte[] encoding = decoder.defragmentAlignedOctetString();
						unknownExtension.encoding = encoding;
						((IExtSetSeqValue) localValue)
								.asnAddUnknownSetSeqExtension(context,
										unknownExtension);
						if (isFragmentedLength) {
							((IExtSetSeqValue) localValue).asnSetUnknownSetSeqExtensionOffset(0, 0, 0, 0);
						} else {
							((IExtSetSeqValue) localValue).asnSetUnknownSetSeqExtensionOffset(
									beginOffset + additionalOffset,
									decoder.bytesRead + additionalOffset,
									firstBit + additionalBit,
									decoder.usedBitCount + additionalBit);
						}
					}
				}
			} else if (context.isDefaultInstantiationWhileDecoding()) {
				// With no extension bit set, every addition is absent. If the context instantiates
				// defaults, the defaults of the additions are built exactly as for absent
				// additions in the extended case.
				int extensionCounter = runtimeNode.extensionCount;
				int additionalCount = extensionCounter;
				for (int nbItem = 0; nbItem < additionalCount; ++nbItem) {
					SetSeqExtensionAddition extensionAdd = runtimeNode.extensions[nbItem];
					if (2 == extensionAdd.optionality) {
						if (!extensionAdd.isGroup) {
							if (null != extensionAdd.root[0].defaultValue) {
								buildDefaultNamedType(localValue,
										extensionAdd.root[0]);
							}
						} else {
							for (int count = 0; count < extensionAdd.root.length; ++count) {
								SetSeqNamedType namedType = extensionAdd.root[count];
								if (null != namedType.defaultValue) {
									if (context.isDefaultInstantiationWhileDecoding()) {
										buildExtDefaultNamedType((IExtSetSeqValue)localValue, 
												extensionAdd, namedType);
									} else if (runtimeNode.atNotationId!= null) {
										namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue)localValue, 
												extensionAdd, context, atNotationContext);
									}
								}
							}
						}
					}
				}// for nbItem
			}
		}

		// outValue is pointed back at this sequence before asnEndOfSetSeqValue, because
		// decodeNamedType left it on the last component.
		outValue = localValue;
		localValue.asnEndOfSetSeqValue(context);
	}

	/**
	 * Finishes a nested open-type reader. It skips padding to the octet boundary. It reads one
	 * byte when bytesRead still equals bytesAlreadyRead. Then it requires the reader to stand
	 * exactly at readBytes plus the open type's byte count: an open type of 4 bytes that starts at
	 * outer byte 10 must end with bytesRead 14.
	 */
	private void decodeEndOpenType(PerInputStream input, int readBytes) throws Exception {
		decoder.decodePadding();
		if (decoder.bytesRead == decoder.bytesAlreadyRead) {
			decoder.readOneByte();
		}
		if (decoder.bytesRead != (input.bytesCount + readBytes)) {
			throw new InvalidStructureException(
					"the end of open type encoding is not reached",
					decoder.bytesRead + readBytes, context.valuePath);
		}
	}
	
	
	/**
	 * @param position index of the bit, counted from the most significant bit
	 *            of the first byte
	 */
	private boolean testPresence(byte[] bitField, int position) {
		// Bits are numbered from the most significant bit of byte 0. Position 10 selects byte 1
		// and then bit 2 within it, tested with the mask 1 << 5 (0x20). The array must cover the
		// position; the callers size it from the same counts they test.
		int byteIndex = position >> 3;
		position &= 7;
		if ((bitField[byteIndex] & (1 << (7 - position))) == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Set runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(Set runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		// SET is decoded like SEQUENCE: at-notation reset, extension bit, optional bitmap, root
		// components, then extension additions in an open type.
		ISetSeqValue localValue = (ISetSeqValue) outValue;
		if (null != runtimeNode.atNotationId) {
			atNotationContext.resetValues(runtimeNode.atNotationId);
		}
		boolean isExtendedValue = runtimeNode.isExtensible
				&& decoder.decodeBoolean();
		int optionalCounter = runtimeNode.perCoding.optionalCount;
		byte[] optionalBits = null;
		if (optionalCounter > 0) {
			if (optionalCounter <= 8) {
				int optionalNumber = decoder
						.decodeUnalignedOneOctetBitField(optionalCounter);
				int shift = 8 - optionalCounter;
				optionalBits = new byte[] { (byte) (optionalNumber << shift) };
			} else if (optionalCounter < 64 * 1024) {
				optionalBits = decoder
						.decodeUnalignedLargeBitField(optionalCounter);
			} else {
				throw new LimitationException(
						"the capacity of the Java short type is exceeded",
						context.valuePath);
			}
		}

		// Root components are read in staticCanonicalOrder, a slice of indexes into root, not in
		// declaration order. Each entry's presence is still tested with its own
		// perOptionalityNumber.
		ShortString staticCanonical = runtimeNode.staticCanonicalOrder;
		for (int nbItem = staticCanonical.offset; nbItem < staticCanonical.offset
				+ staticCanonical.count; ++nbItem) {
			SetSeqNamedType namedType = runtimeNode.root[staticCanonical.value[nbItem]];
			boolean presence = true;
			if (!namedType.isMandatory) {
				presence = testPresence(optionalBits,
						namedType.perOptionalityNumber);
			}
			if (presence) {
				decodeNamedType(namedType, localValue);
			} else if (namedType.defaultValue != null) {
				if (context.isDefaultInstantiationWhileDecoding()) {
				    buildDefaultNamedType(localValue, namedType);
				} else if (runtimeNode.atNotationId != null) {
					namedType.buildTmpDefaultNamedType(localValue, context,
							atNotationContext);
				}
			}
		}// for nbItem
		if (runtimeNode.isExtensible) {
			if (isExtendedValue) {
				int additionalCount;
				int extensionCounter = runtimeNode.extensionCount;
				int tmpAdditionalCount = decoder
						.decodeAlignedNormallySmallLength();
				additionalCount = tmpAdditionalCount > extensionCounter ? extensionCounter
						: tmpAdditionalCount;
				byte[] extensionBits = decoder
						.decodeUnalignedLargeBitField(tmpAdditionalCount);
				// Known additions use the same open-type wrapping, offset shifts and end check as
				// in visit(Sequence).
				for (int nbItem = 0; nbItem < additionalCount; ++nbItem) {
					SetSeqExtensionAddition extensionAdd = runtimeNode.extensions[nbItem];
					if (testPresence(extensionBits,
							extensionAdd.perExtensionNumber)) {
						PerInputStream openTypeStream = new PerInputStream();
						int bytes = decoder.bytesRead;
						int savAdditionalOffset = additionalOffset;
						boolean savIsFragmentedLength = isFragmentedLength;
						short openTypeLengthLen = decoder.decodeAlignedOpenType(openTypeStream);
						if (openTypeLengthLen != 0) {
							additionalOffset += openTypeLengthLen;
						} else {
							isFragmentedLength = true;
						}
						
						AlignedPerDecoding saveDecoder = decoder;
						
						decoder = new AlignedPerDecoding(context,
								openTypeStream,
								openTypeStream.bytesCount + bytes, bytes);
						

						if (extensionAdd.isGroup) {

							optionalCounter = extensionAdd.perCoding.optionalCount;
							int groupOffset = decoder.bytesRead;
							short firstBit = (short) decoder.usedBitCount;
							if (optionalCounter > 0) {
								if (optionalCounter <= 8) {
									int shift = 8 - optionalCounter;
									int optionalNumber = decoder.decodeUnalignedOneOctetBitField(optionalCounter);
									optionalBits = new byte[] {(byte) (optionalNumber << shift) };
								} else if (optionalCounter < 64 * 1024) {
									optionalBits = decoder.decodeUnalignedLargeBitField(optionalCounter);
								} else {
									throw new LimitationException(
											"the capacity of the Java short type is exceeded",
											context.valuePath);
								}
							}

							for (int nbExtItem = 0; nbExtItem < extensionAdd.root.length; ++nbExtItem) {
								SetSeqNamedType namedType = extensionAdd.root[nbExtItem];
								boolean presence = true;
								if (!namedType.isMandatory) {
									presence = testPresence(optionalBits,
											namedType.perOptionalityNumber);
								}
								if (presence) {
									decodeGrpNamedType(namedType, extensionAdd, (IExtSetSeqValue) localValue);
								} else if (namedType.defaultValue != null) {
									if (context.isDefaultInstantiationWhileDecoding()) {
										buildExtDefaultNamedType((IExtSetSeqValue)localValue, extensionAdd, namedType);
									} else if (runtimeNode.atNotationId != null) {
										namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue)localValue, extensionAdd, 
												context, atNotationContext);
									}
								}
							}
							if (isFragmentedLength) {
								((IExtSetSeqValue) localValue).asnSetSetSeqGroupValueOffset(context, 0, 0, 0, 0, extensionAdd);
							} else {
								((IExtSetSeqValue) localValue).asnSetSetSeqGroupValueOffset(context,
										groupOffset + additionalOffset, 
										decoder.bytesRead + additionalOffset, 
										firstBit + additionalBit,
										decoder.usedBitCount + additionalBit, extensionAdd); 
							}
						} else {

							SetSeqNamedType namedType = extensionAdd.root[0];
							decodeNamedType(namedType, localValue);
						}
						decodeEndOpenType(openTypeStream, bytes);
						decoder = saveDecoder;
						additionalOffset = savAdditionalOffset;
						isFragmentedLength = savIsFragmentedLength;
					} else { // OPTIONAL or DEFAULT extension not present
						if (runtimeNode.atNotationId != null || context.isDefaultInstantiationWhileDecoding()) {
							if (2 == extensionAdd.optionality) {
								if (!extensionAdd.isGroup) {
									if (null != extensionAdd.root[0].defaultValue) {
										if (context
												.isDefaultInstantiationWhileDecoding()) {
											buildDefaultNamedType(localValue,
													extensionAdd.root[0]);
										} else if (runtimeNode.atNotationId != null) {
											extensionAdd.root[0]
													.buildTmpDefaultNamedType(
															localValue,
															context,
															atNotationContext);
										}
									}
								} else {
									for (int count = 0; count < extensionAdd.root.length; ++count) {
										SetSeqNamedType namedType = extensionAdd.root[count];
										if (null != namedType.defaultValue) {
											if (context.isDefaultInstantiationWhileDecoding()) {
												buildExtDefaultNamedType((IExtSetSeqValue)localValue, 
														extensionAdd, namedType);
											} else if (runtimeNode.atNotationId!= null) {
												namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue)localValue, 
														extensionAdd, context, atNotationContext);
											}
										}
									}
								}
							}
						}
					}
				}// for nbItem
				// Announced additions past extensionCount are kept as raw unknown extensions, as
				// in visit(Sequence).
				for (int i = additionalCount; i < tmpAdditionalCount; ++i) {
					if (testPresence(extensionBits, i)) {
						int beginOffset = decoder.bytesRead;
						short firstBit = (short) decoder.usedBitCount;
						UnknownExtensionValue unknownExtension = new UnknownExtensionValue();
						unknownExtension.rule = 1;
						unknownExtension.perRank = (short) i;
						byte[] encoding = decoder.defragmentAlignedOctetString();
						unknownExtension.encoding = encoding;
						((IExtSetSeqValue) localValue)
								.asnAddUnknownSetSeqExtension(context,
										unknownExtension);
						if (isFragmentedLength) {
							((IExtSetSeqValue) localValue).asnSetUnknownSetSeqExtensionOffset(0, 0, 0, 0);
						} else {
							((IExtSetSeqValue) localValue).asnSetUnknownSetSeqExtensionOffset(
									beginOffset + additionalOffset,
									decoder.bytesRead + additionalOffset,
									firstBit + additionalBit,
									decoder.usedBitCount + additionalBit);
						}
					}
				}

			} else if (context.isDefaultInstantiationWhileDecoding()) {
				// Without an extension bit, defaults of absent additions are built when the
				// context instantiates defaults.
				int extensionCounter = runtimeNode.extensionCount;
				int additionalCount = extensionCounter;
				for (int nbItem = 0; nbItem < additionalCount; ++nbItem) {
					SetSeqExtensionAddition extensionAdd = runtimeNode.extensions[nbItem];
					if (2 == extensionAdd.optionality) {
						if (!extensionAdd.isGroup) {
							if (null != extensionAdd.root[0].defaultValue) {
								buildDefaultNamedType(localValue,
										extensionAdd.root[0]);
							}
						} else {
							for (int count = 0; count < extensionAdd.root.length; ++count) {
								SetSeqNamedType namedType = extensionAdd.root[count];
								if (null != namedType.defaultValue) {
									buildExtDefaultNamedType((IExtSetSeqValue)localValue, 
											extensionAdd, namedType);
								}
							}
						}
					}
				}// for nbItem
			}
		}

		outValue = localValue;
		localValue.asnEndOfSetSeqValue(context);
	}

	/**
	 * Choice runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(Choice runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}

		// The extension bit is read only for an extensible choice; the && skips decodeBoolean
		// otherwise.
		boolean isExtendedValue = runtimeNode.isExtensible
				&& decoder.decodeBoolean();

		int altNumber;

		if (isExtendedValue) {
			// An extension alternative is sent as a normally small number counted from the first
			// extension; adding rootCount gives its overall number. With rootCount 3 and a reading
			// of 1, altNumber is 4.
			altNumber = (int) decoder.decodeAlignedNormallySmallInteger()
					+ runtimeNode.rootCount;
		} else {
			switch (runtimeNode.perNumber.codingPer) {
			case 3:
				altNumber = decoder
						.decodeUnalignedOneOctetBitField(runtimeNode.perNumber.codingPerParam);
				break;
			case 4:
				altNumber = decoder.decodeAlignedOneOctetNumber();
				break;
			case 5:
				altNumber = decoder.decodeAlignedTwoOctetsNumber();
				break;
			case 6:
				altNumber = (int) decoder
						.decodeAlignedNOctetsNumber(runtimeNode.perNumber.codingPerParam);
				break;
			case 2:
				altNumber = 0;
				break;
			default:
				throw new DysfunctionException(
						"the coding per value is invalid");
			}
		}

		// A negative number can only come from a reading that overflowed the int casts above; it
		// is rejected before it is used as an index.
		if (altNumber < 0) {
			throw new InvalidStructureException(
					"the value has an invalid choice alternative",
					decoder.bytesRead, context.valuePath);
		}

		IChoiceValue localValue = (IChoiceValue) outValue;

		ShortString canonical = runtimeNode.perCanonicalOrder;

		// Root alternatives are encoded in perCanonicalOrder, so the number is mapped through that
		// slice to the index in namedType. The value is then decoded in place with a recorded
		// offset.
		if (altNumber < canonical.count) {
			int beginOffset = decoder.bytesRead;
			short firstBit = (short) decoder.usedBitCount;
			ChoiceNamedType namedType = runtimeNode.namedType[canonical.value[altNumber
					+ canonical.offset]];
			outValue = localValue.asnSetNewChoiceValue(context, namedType);
			context.valuePath.push(namedType);
			namedType.type.accept(this);
			if (isFragmentedLength) {
				outValue.asnSetOffset(0, 0, 0, 0);
			} else {
				outValue.asnSetOffset(beginOffset + additionalOffset, 
						decoder.bytesRead + additionalOffset,
						firstBit + additionalBit, 
						decoder.usedBitCount + additionalBit);
			}
			outValue = localValue;
			context.valuePath.pop();
		} else if ((altNumber - runtimeNode.rootCount) < runtimeNode.extensionCount ) {

			// A known extension alternative is looked up directly by its overall number, here
			// without the canonical mapping. Its value comes from an open type read through a
			// nested reader, with the same saves, restores and end check as a sequence extension.
			ChoiceNamedType namedType = runtimeNode.namedType[altNumber];
			PerInputStream openTypeStream = new PerInputStream();
			int bytes = decoder.bytesRead;
			int savAdditionalOffset = additionalOffset;
			boolean savIsFragmentedLength = isFragmentedLength;
			short openTypeLengthLen = decoder.decodeAlignedOpenType(openTypeStream);
			if (openTypeLengthLen != 0) {
				additionalOffset += openTypeLengthLen;
			} else {
				isFragmentedLength = true;
			}
			outValue = localValue.asnSetNewChoiceValue(context, namedType);
			context.valuePath.push(namedType);
			AlignedPerDecoding saveDecoder = decoder;
			decoder = new AlignedPerDecoding(context, openTypeStream,
					openTypeStream.bytesCount + bytes, bytes);

			int beginOffset = decoder.bytesRead;
			short firstBit = (short) decoder.usedBitCount;
			namedType.type.accept(this);
			if (isFragmentedLength) {
				outValue.asnSetOffset(0, 0, 0, 0);
			} else {
				outValue.asnSetOffset(beginOffset + additionalOffset, 
						decoder.bytesRead + additionalOffset,
						firstBit + additionalBit,
						decoder.usedBitCount + additionalBit);
			}
			// The offset shift and the fragment flag are restored before decodeEndOpenType, but
			// decoder is swapped back only after it, because the end check must run on the nested
			// reader.
			additionalOffset = savAdditionalOffset;
			isFragmentedLength = savIsFragmentedLength;
			outValue = localValue;
			decodeEndOpenType(openTypeStream, bytes);

			decoder = saveDecoder;
			context.valuePath.pop();
		} else {
			// An unknown alternative of an extensible choice is kept as raw bytes together with
			// its rank from the first extension. In a non-extensible choice, any number past the
			// root is an error.
			if (runtimeNode.isExtensible) {
				int beginOffset = decoder.bytesRead;
				short firstBit = (short) decoder.usedBitCount;
				byte[] tmpVal = decoder.defragmentAlignedOctetString();
				UnknownExtensionValue unknownExtension = new UnknownExtensionValue();
				unknownExtension.rule = 1;
				unknownExtension.encoding = tmpVal;
				unknownExtension.perRank = (short) (altNumber - runtimeNode.rootCount);
				((IExtChoiceValue) localValue)
						.asnSetUnknownChoiceExtension(context,
								unknownExtension);
				if (isFragmentedLength) {
					((IExtChoiceValue) localValue).asnSetUnknownChoiceExtensionOffset(0, 0, 0, 0);
				} else {
					((IExtChoiceValue) localValue).asnSetUnknownChoiceExtensionOffset(beginOffset
							+ additionalOffset,
							decoder.bytesRead + additionalOffset, firstBit,
							decoder.usedBitCount);
				}
			} else {
				throw new InvalidStructureException(
						"the value has an invalid choice alternative",
						decoder.bytesRead, context.valuePath);
			}
		}
	}

	/**
	 * OctetString runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(OctetString runtimeNode) throws Exception {
		if (!outValue.asnIsNature(IType.NATURE_OCTET_STRING)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		IOctetStringValue localValue = (IOctetStringValue) outValue;
		PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;
		// The length coding works as in the other string visitors: an extensible constraint whose
		// leading bit is set uses case 0, the fragmented form.
		int coding = perLen.codingPer;
		if (perLen.isExtensible) {
			if (decoder.decodeBoolean()) {
				coding = 0;
			}
		}
		byte[] tmpVal = null;
		int decodedLength;
		switch (coding) {
		case 0:
			tmpVal = decoder.defragmentAlignedOctetString();
			break;
		case 1:
			// Case 1 returns without reading the stream or storing anything in the value.
			return; // ignore
		case 2:
			// Case 2 reads the contents as an unaligned bit field: one octet when lb is 1 and 16
			// bits otherwise, with no length field.
			if (perLen.lb == 1) {
				tmpVal = new byte[1];
				tmpVal[0] = (byte) decoder.decodeUnalignedOneOctetBitField(8);
			} else {
				tmpVal = decoder.decodeUnalignedLargeBitField(16);
			}
			break;
		case 5:
			// Cases 5, 6 and 4 add lb to a length reading (one octet, two octets, or a
			// codingPerParam-bit field) and then read that many aligned octets. Case 3 reads
			// exactly lb aligned octets.
			decodedLength = perLen.lb + decoder.decodeAlignedOneOctetNumber();
			tmpVal = decoder.decodeAlignedOctetString(decodedLength);
			break;
		case 6:
			decodedLength = perLen.lb + decoder.decodeAlignedTwoOctetsNumber();
			tmpVal = decoder.decodeAlignedOctetString(decodedLength);
			break;
		case 3:
			tmpVal = decoder.decodeAlignedOctetString(perLen.lb);
			break;
		case 4:
			decodedLength = perLen.lb
					+ decoder
							.decodeUnalignedOneOctetBitField(perLen.codingPerParam);
			tmpVal = decoder.decodeAlignedOctetString(decodedLength);
			break;
		default:
			throw new DysfunctionException("the coding per value is invalid");
		}// switch coding
		localValue.asnSetOSValue(context, tmpVal);
	}

	
	/**
	 * BitString runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(BitString runtimeNode) throws Exception {
		if (!outValue.asnIsNature(IType.NATURE_BIT_STRING)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		IBitStringValue localValue = (IBitStringValue) outValue;
		PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;
		int coding = perLen.codingPer;
		if (perLen.isExtensible) {
			if (decoder.decodeBoolean()) {
				coding = 0;
			}
		}
		byte[] bString = null;
		int decodedLength;
		switch (coding) {
		case 0: {
			// Case 0 reads lengths in bits. A length of 16384 or more is followed by another
			// length, and the fragments are joined: 16384 bits (2048 bytes) and then 100 bits give
			// 16484 bits in (16484 + 7) >> 3 = 2061 bytes, with 13 bytes copied from the second
			// fragment at offset 2048.
			int fragmentLength = decoder.decodeAlignedSingleFragmentSemiCstWholeLength();
			if (fragmentLength >= 16384) {
				decodedLength = 0;
				do {
					byte[] tmpbString = decoder.decodeAlignedLargeBitField(fragmentLength);
					int save = decodedLength >> 3;
					decodedLength += fragmentLength;
					if (bString == null) {
						bString = tmpbString;
					} else {
						byte[] tmp = new byte[(decodedLength + 7) >> 3];
						System.arraycopy(bString, 0, tmp, 0, save);
						System.arraycopy(tmpbString, 0, tmp, save, (fragmentLength + 7) >> 3);
						bString = tmp;
					}
					if (fragmentLength < 16384) break;
					fragmentLength = decoder.decodeAlignedSingleFragmentSemiCstWholeLength();
				} while (true);
			} else {
				bString = decoder.decodeAlignedLargeBitField(fragmentLength);
				decodedLength = fragmentLength;
			}
		}
			break;
		case 1:
			// Case 1 returns without reading the stream or storing a value.
			return; // ignore
		case 2: {
			// Case 2 reads exactly lb bits. Up to 8 bits are read as a number and shifted to the
			// top of one byte: lb 3 with bits 101 gives 0xA0. Longer strings come back already
			// laid out from the high bit.
			decodedLength = perLen.lb;
			if (perLen.lb <= 8) {
				int shift = 8 - perLen.lb;
				int value = decoder.decodeUnalignedOneOctetBitField(perLen.lb);
				bString = new byte[1];
				bString[0] = (byte) (value << shift);
			} else {
				bString = decoder.decodeUnalignedLargeBitField(perLen.lb);
			}
		}
		break;
		case 4:
			// Cases 4 to 6 read a length reading, add lb, and read that many bits aligned. Case 3
			// reads exactly lb bits aligned.
			decodedLength = perLen.lb
					+ decoder
							.decodeUnalignedOneOctetBitField(perLen.codingPerParam);
			bString = decoder.decodeAlignedLargeBitField(decodedLength);
			break;
		case 5:
			decodedLength = perLen.lb
					+ decoder.decodeAlignedOneOctetNumber();
			bString = decoder.decodeAlignedLargeBitField(decodedLength);
			break;
		case 6:
			decodedLength = perLen.lb
					+ decoder.decodeAlignedTwoOctetsNumber();
			bString = decoder.decodeAlignedLargeBitField(decodedLength);
			break;
		case 3:
			decodedLength = perLen.lb;
			bString = decoder.decodeAlignedLargeBitField(perLen.lb);
			break;
		default:
			throw new DysfunctionException("the coding per value is invalid");
		}

		// The bit count is stored beside the bytes, because the last byte may hold fewer than 8
		// meaningful bits.
		localValue.asnSetBSValue(context, bString, decodedLength);
	}

	/**
	 * ContainingBitString runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(ContainingBitString runtimeNode) throws Exception {
		if (!outValue.asnIsNature(IType.NATURE_CONTAINING_BIT_STRING)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		IContainingBitStringValue localValue = (IContainingBitStringValue) outValue;
		PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;
		int coding = perLen.codingPer;
		if (perLen.isExtensible) {
			if (decoder.decodeBoolean()) {
				coding = 0;
			}
		}
		// Positions are taken after the extension bit but before the length, so that when the
		// contents are kept encoded, the recorded offset covers both length and contents.
		int beginOffset = decoder.bytesRead;
		short firstBit = (short) decoder.usedBitCount;
		byte[] bString = null;
		int decodedLength;
		switch (coding) {
		case 0: {
			int fragmentLength = decoder.decodeAlignedSingleFragmentSemiCstWholeLength();
			if (fragmentLength >= 16384) {
				decodedLength = 0;
				do {
					byte[] tmpbString = decoder.decodeAlignedLargeBitField(fragmentLength);
					int save = decodedLength >> 3;
					decodedLength += fragmentLength;
					if (bString == null) {
						bString = tmpbString;
					} else {
						byte[] tmp = new byte[(decodedLength + 7) >> 3];
						System.arraycopy(bString, 0, tmp, 0, save);
						System.arraycopy(tmpbString, 0, tmp, save, (fragmentLength + 7) >> 3);
						bString = tmp;
					}
					if (fragmentLength < 16384) break;
					fragmentLength = decoder.decodeAlignedSingleFragmentSemiCstWholeLength();
				} while (true);
			} else {
				bString = decoder.decodeAlignedLargeBitField(fragmentLength);
				decodedLength = fragmentLength;
			}
		}
			break;
		case 1:
			return; // ignore
		case 2: {
			decodedLength = perLen.lb;
			if (perLen.lb <= 8) {
				int shift = 8 - perLen.lb;
				int value = decoder.decodeUnalignedOneOctetBitField(perLen.lb);
				bString = new byte[1];
				bString[0] = (byte) (value << shift);
			} else {
				bString = decoder.decodeUnalignedLargeBitField(perLen.lb);
			}
		}
		break;
		case 4:
			decodedLength = perLen.lb
					+ decoder
							.decodeUnalignedOneOctetBitField(perLen.codingPerParam);
			bString = decoder.decodeAlignedLargeBitField(decodedLength);
			break;
		case 5:
			decodedLength = perLen.lb
					+ decoder.decodeAlignedOneOctetNumber();
			bString = decoder.decodeAlignedLargeBitField(decodedLength);
			break;
		case 6:
			decodedLength = perLen.lb
					+ decoder.decodeAlignedTwoOctetsNumber();
			bString = decoder.decodeAlignedLargeBitField(decodedLength);
			break;
		case 3:
			decodedLength = perLen.lb;
			bString = decoder.decodeAlignedLargeBitField(perLen.lb);
			break;
		default:
			throw new DysfunctionException("the coding per value is invalid");
		}

		// The contents are decoded into the contained type only with automatic decoding on, no
		// ENCODED BY value, non-empty contents, and, in decodeToSetOffset mode, an existing
		// decoded value. Otherwise the raw bits are stored as an encoded value.
		if (context.isAutomaticDecoding()
				&& runtimeNode.encodedByValue == null
				&& bString.length != 0
				&& (!decodeToSetOffset
							|| localValue.asnIsDecodedValue(context))) {
			TypeAssignment localTypeAss = runtimeNode.containingTypeAss;
			int savAdditionalOffset = additionalOffset;
			short savAdditionalBit = additionalBit;
			
			// The contents end at the reader's current byte and occupy (decodedLength + 7) >> 3
			// bytes, so the difference is where they start in the outer stream. With bytesRead 20
			// and 20 bits (3 bytes), additionalOffset grows by 17.
			additionalOffset += decoder.bytesRead - ((decodedLength + 7) >> 3);
			additionalBit += (short) (decoder.usedBitCount & 7);
			
			if (!decodeToSetOffset) {
				outValue = context.getValueFactory().asnCreateValue(context,
						localTypeAss);
				localValue.asnSetDecodedValue(context,
						localTypeAss.typeIndex, outValue);
			} else {
				outValue = localValue.asnGetDecodedValue(context);
			}
			InputStream input = new ByteArrayInputStream(bString);
			// A fresh reader over just the contents' bytes replaces decoder while the contained
			// type is visited into outValue; decoder is put back afterwards.
			AlignedPerDecoding nestedDecoder = new AlignedPerDecoding(context,
					input, (decodedLength + 7) >> 3, 0);
			AlignedPerDecoding saveDecoder = decoder;
			decoder = nestedDecoder;
			context.valuePath.push(localTypeAss);
			localTypeAss.type.accept(this);
			context.valuePath.pop();
			if (isFragmentedLength) {
				outValue.asnSetOffset(0, 0, 0, 0);
			} else {
				// The nested value's offset starts at additionalOffset. A zero bit shift is
				// recorded as 8, and the end bit is taken from the outer reader's position.
				outValue.asnSetOffset(additionalOffset, 
						decoder.bytesRead + additionalOffset, 
						additionalBit == 0 ? 8 : additionalBit, 
						saveDecoder.usedBitCount + savAdditionalBit);
			}
			additionalOffset = savAdditionalOffset;
			additionalBit = savAdditionalBit;
			outValue = localValue;
			decoder = saveDecoder;
		} else {
			// Rule 1 is used unless an ENCODED BY value supplies the encoding rule.
			short rule = 1;
			if (runtimeNode.encodedByValue != null) {
				rule = runtimeNode.encodedByValue.getEncodingRule();
			}
			localValue.asnSetEncodedValue(context, rule, bString,
					decodedLength);
			if (isFragmentedLength) {
				outValue.asnSetOffset(0, 0, 0, 0);
			} else {
				localValue.asnSetEncodedValueOffset(beginOffset
						+ additionalOffset, decoder.bytesRead
						+ additionalOffset, firstBit
						+ additionalBit, decoder.usedBitCount
						+ additionalBit);
			}
			outValue = localValue;
		}
	}

	/**
	 * ContainingOctetString runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(ContainingOctetString runtimeNode) throws Exception {
		if (!outValue.asnIsNature(IType.NATURE_CONTAINING_OCTET_STRING)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		IOpenTypeValue localValue = (IOpenTypeValue) outValue;
		PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;
		int coding = perLen.codingPer;
		if (perLen.isExtensible) {
			if (decoder.decodeBoolean()) {
				coding = 0;
			}
		}
		int beginOffset = decoder.bytesRead;
		short firstBit = (short) decoder.usedBitCount;
		byte[] tmpVal = null;
		int decodedLength;
		switch (coding) {
		case 0:
			tmpVal = decoder.defragmentAlignedOctetString();
			break;
		case 1:
			return; // ignore
		case 2:
			if (perLen.lb == 1) {
				tmpVal = new byte[1];
				tmpVal[0] = (byte) decoder.decodeUnalignedOneOctetBitField(8);
			} else {
				tmpVal = decoder.decodeUnalignedLargeBitField(16);
			}
			break;
		case 5:
			decodedLength = perLen.lb + decoder.decodeAlignedOneOctetNumber();
			tmpVal = decoder.decodeAlignedOctetString(decodedLength);
			break;
		case 6:
			decodedLength = perLen.lb + decoder.decodeAlignedTwoOctetsNumber();
			tmpVal = decoder.decodeAlignedOctetString(decodedLength);
			break;
		case 3:
			tmpVal = decoder.decodeAlignedOctetString(perLen.lb);
			break;
		case 4:
			decodedLength = perLen.lb
					+ decoder
							.decodeUnalignedOneOctetBitField(perLen.codingPerParam);
			tmpVal = decoder.decodeAlignedOctetString(decodedLength);
			break;
		default:
			throw new DysfunctionException("the coding per value is invalid");
		}// switch coding

		if (context.isAutomaticDecoding()
				&& runtimeNode.encodedByValue == null
				&& tmpVal.length != 0
				&& (!decodeToSetOffset
						|| localValue.asnIsDecodedValue(context))) {
			TypeAssignment localTypeAss = runtimeNode.containingTypeAss;
			int savAdditionalOffset = additionalOffset;
			short savAdditionalBit = additionalBit;

			// The contents start tmpVal.length bytes before the reader's current byte: with
			// bytesRead 20 and 5 bytes of contents, additionalOffset grows by 15.
			additionalOffset += decoder.bytesRead - tmpVal.length;
			additionalBit += (short) (decoder.usedBitCount & 7);
			if (!decodeToSetOffset) {
				outValue = context.getValueFactory().asnCreateValue(context,
						localTypeAss);
				localValue.asnSetDecodedValue(context,
						localTypeAss.typeIndex, outValue);
			} else {
				outValue = localValue.asnGetDecodedValue(context);
			}
			InputStream input = new ByteArrayInputStream(tmpVal);
			// The contained type is decoded from a reader over only these bytes; its length
			// argument is the byte count, and its starting count is 0.
			AlignedPerDecoding nestedDecoder = new AlignedPerDecoding(context,
					input, tmpVal.length, 0);
			AlignedPerDecoding saveDecoder = decoder;
			decoder = nestedDecoder;
			context.valuePath.push(localTypeAss);
			localTypeAss.type.accept(this);
			
			if (isFragmentedLength) {
				outValue.asnSetOffset(0, 0, 0, 0);
			} else {
				outValue.asnSetOffset(additionalOffset, 
						decoder.bytesRead + additionalOffset, 
						additionalBit == 0 ? 8 : additionalBit,
						saveDecoder.usedBitCount + savAdditionalBit);
			}
			additionalOffset = savAdditionalOffset;
			additionalBit = savAdditionalBit;
			context.valuePath.pop();
			outValue = localValue;
			decoder = saveDecoder;
		} else {
			short rule = 1;
			if (runtimeNode.encodedByValue != null) {
				rule = runtimeNode.encodedByValue.getEncodingRule();
			}
			// A length of -1 is passed with octet contents, whereas the bit-string variant passes
			// its bit count.
			localValue.asnSetEncodedValue(context, rule, tmpVal, -1);
			if (isFragmentedLength) {
				outValue.asnSetOffset(0, 0, 0, 0);
			} else {
				localValue.asnSetEncodedValueOffset(beginOffset
						+ additionalOffset, decoder.bytesRead
						+ additionalOffset, firstBit + additionalBit,
						decoder.usedBitCount + additionalBit);
			}
		}
	}

	/**
	 * KnownMultiplierStringType runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(KnownMultiplierCharacterString runtimeNode)
			throws Exception {
		short nature = runtimeNode.getNature();
		if (!outValue.asnIsNature(nature)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		IUnicodeStringValue localValue = (IUnicodeStringValue) outValue;
		PerSmallEffectiveNumberConstraint perLen = runtimeNode.perLength;
		int coding = perLen.codingPer;
		if (perLen.isExtensible) {
			if (decoder.decodeBoolean()) {
				coding = 0;
			}
		}
		// Bytes per character for the raw-octet path: 2 for BMPString, 4 for UniversalString and 1
		// for the other known-multiplier types.
		int characterSize = 1;
		if (nature == IType.NATURE_BMP_STRING) {
			characterSize = 2;
		} else if (nature == IType.NATURE_UNIVERSAL_STRING) {
			characterSize = 4;
		}
		String knownValue = "";
		int decodedLength;
		switch (coding) {
		case 0:
			// Case 0 aligns first, reads a character-count length, and joins fragments while a
			// count is 16384 or more. Each fragment is decoded character by character with
			// decodeKnownCharacters, and the method returns early.
			decoder.decodePadding();
			
			int fragmentLength = decoder.decodeAlignedSingleFragmentSemiCstWholeLength();
			if (fragmentLength >= 16384) {
				decodedLength = 0;
				do {
					String tmpString = decodeKnownCharacters(runtimeNode, fragmentLength);
					decodedLength += fragmentLength;
					knownValue =knownValue.concat(tmpString);
					if (fragmentLength < 16384) break;
					fragmentLength = decoder.decodeAlignedSingleFragmentSemiCstWholeLength();
				} while (true);
			} else {
				knownValue = decodeKnownCharacters(runtimeNode, fragmentLength);
			}
			localValue.asnSetUSValue(context, knownValue);
			return;
		case 1:
			return; // ignore
		case 2: {
			decodedLength = perLen.lb;
			// When each character takes exactly 8 bits per byte of its size, the characters are
			// read as raw octets (unaligned here, aligned in cases 3, 5, 6 and 7) and converted by
			// nature. Otherwise the code falls through to per-character decoding after the switch.
			if (runtimeNode.perAlphabet.numberOfBitsPer == 8 * characterSize) {
				byte[] tmpVal = decoder
						.decodeUnalignedOctetString(decodedLength * characterSize);
				knownValue = UnicodeStringValue.convertToStringValue(context, tmpVal,
						nature, decoder.bytesRead);
				localValue.asnSetUSValue(context, knownValue);
				return;
			}
		}
		break;
		case 3:
			decodedLength = perLen.lb;
			if (runtimeNode.perAlphabet.numberOfBitsPer == 8
					* characterSize) {
				byte[] tmpVal = decoder
						.decodeAlignedOctetString(decodedLength
								* characterSize);
				knownValue = UnicodeStringValue.convertToStringValue(context, tmpVal,
						nature, decoder.bytesRead);
				localValue.asnSetUSValue(context, knownValue);
				return;
			}
			else { 
				// With fewer bits per character the aligned cases still skip padding before the
				// characters, so decodeKnownCharacters starts on an octet boundary.
				decoder.decodePadding();
			}
			break;
		case 4:
			decodedLength = perLen.lb
					+ decoder
							.decodeUnalignedOneOctetBitField(perLen.codingPerParam);
			if (runtimeNode.perAlphabet.numberOfBitsPer == 8
					* characterSize) {
				byte[] tmpVal = decoder
						.decodeUnalignedOctetString(decodedLength
								* characterSize);
				knownValue = UnicodeStringValue.convertToStringValue(context, tmpVal,
						nature, decoder.bytesRead);
				localValue.asnSetUSValue(context, knownValue);
				return;
			}
			break;
		case 5:
			decodedLength = perLen.lb
					+ decoder
							.decodeUnalignedOneOctetBitField(perLen.codingPerParam);
			if (runtimeNode.perAlphabet.numberOfBitsPer == 8
					* characterSize) {
				byte[] tmpVal = decoder
						.decodeAlignedOctetString(decodedLength
								* characterSize);
				knownValue = UnicodeStringValue.convertToStringValue(context, tmpVal,
						nature, decoder.bytesRead);
				localValue.asnSetUSValue(context, knownValue);
				return;
			}
			else { 
				decoder.decodePadding();
			}
			break;
		case 6:
			decodedLength = perLen.lb
					+ decoder.decodeAlignedOneOctetNumber();
			if (runtimeNode.perAlphabet.numberOfBitsPer == 8
					* characterSize) {
				byte[] tmpVal = decoder
						.decodeAlignedOctetString(decodedLength
								* characterSize);
				knownValue = UnicodeStringValue.convertToStringValue(context, tmpVal,
						nature, decoder.bytesRead);
				localValue.asnSetUSValue(context, knownValue);
				return;
			}
			else { 
				decoder.decodePadding();
			}
			break;
		case 7:
			decodedLength = perLen.lb
					+ decoder.decodeAlignedTwoOctetsNumber();
			if (runtimeNode.perAlphabet.numberOfBitsPer == 8
					* characterSize) {
				byte[] tmpVal = decoder
						.decodeAlignedOctetString(decodedLength
								* characterSize);
				knownValue = UnicodeStringValue.convertToStringValue(context, tmpVal,
						nature, decoder.bytesRead);
				localValue.asnSetUSValue(context, knownValue);
				return;
			}
			else { 
				decoder.decodePadding();
			}
			break;
		default:
			throw new DysfunctionException("the coding per value is invalid");
		}
		// Reached only when characters are narrower than their byte size. decodedLength holds the
		// character count computed by the case that broke out of the switch.
		knownValue = decodeKnownCharacters(runtimeNode, decodedLength);
		localValue.asnSetUSValue(context, knownValue);
	}

	/**
	 * Reads charCount characters of numberOfBitsPer bits each. Packed alphabets map each reading
	 * through the alphabet intervals. UniversalString values above 0xFFFF become UTF-16 surrogate
	 * pairs, so the char array is doubled for that type and the String is cut to the chars
	 * actually written.
	 */
	private String decodeKnownCharacters(KnownMultiplierCharacterString runtimeNode, int charCount) throws Exception {
		boolean isUniversal;
		isUniversal = runtimeNode.getNature() == IType.NATURE_UNIVERSAL_STRING; 
		
		char[] value;
		if (isUniversal) {
			value = new char[charCount << 1];
		} else {
			value = new char[charCount];
		}
		int index = 0;
		// A packed reading is an index into the permitted alphabet. For each interval, offset =
		// reading + vlb - interval.offset is tried, and the first one landing inside [vlb, vub]
		// wins. With vlb 65, vub 90 and offset 0, a reading of 3 gives 68. A reading that fits no
		// interval becomes 0.
		if (runtimeNode.perAlphabet.isPackedPer) {
			for (int charLoop = charCount; charLoop != 0; --charLoop) {
				long charValue = decoder.decodeUnalignedSmallBitField(runtimeNode.perAlphabet.numberOfBitsPer);
				long offset = charValue;
				int i;
				for (i = 0; i < runtimeNode.perAlphabet.interval.length; ++i) {
					PerAlphabetInterval interval = runtimeNode.perAlphabet.interval[i];
					offset = charValue + interval.vlb - interval.offset;
					if (offset >= interval.vlb && offset <= interval.vub) {
						break;
					}
				}
				if (i == runtimeNode.perAlphabet.interval.length) {
					offset = 0;
				}
				charValue = offset;
				if (!isUniversal) {
					value[index++] = (char) charValue;
				} else {
					// 0x1F600 minus 0x10000 is 0xF600. Its top ten bits (0x3D) plus 0xD800 give
					// 0xD83D, and its low ten bits (0x200) plus 0xDC00 give 0xDE00. Values above
					// 0x10FFFF go to ErrorHandler, and no char is written for them.
					if (charValue <= 0xFFFF) { // BMP character
						value[index++] = (char) (charValue & 0xFFFF);
					} else if (charValue <= 0x10FFFF) { // astral character
						charValue = charValue - 0x10000;
						value[index++] = (char) ((charValue >>> 10) + 0xD800);
						value[index++] = (char) ((charValue & 0x3FF) + 0xDC00);
					} else {
						ErrorHandler
								.handleError(
										context,
										context.getErrorModeWhileDecoding(),
										new InvalidValueException(
												"the encoding do not contain a valid UNIVERSAL STRING",
												decoder.bytesRead, context.valuePath));
					}
				}
			}
		} else {
			for (int charLoop = charCount; charLoop != 0; --charLoop) {
				long charValue = decoder.decodeUnalignedSmallBitField(runtimeNode.perAlphabet.numberOfBitsPer);
				if (!isUniversal) {
					value[index++] = (char) charValue;
				} else {
					if (charValue <= 0xFFFF) { // BMP character
						value[index++] = (char) (charValue & 0xFFFF);
					} else if (charValue <= 0x10FFFF) { // astral character
						charValue = charValue - 0x10000;
						value[index++] = (char) ((charValue >>> 10) + 0xD800);
						value[index++] = (char) ((charValue & 0x3FF) + 0xDC00);
					} else {
						ErrorHandler
								.handleError(
										context,
										context.getErrorModeWhileDecoding(),
										new InvalidValueException(
												"the encoding do not contain a valid UNIVERSAL STRING",
												decoder.bytesRead, context.valuePath));
					}
				}
			}
		}

		return new String(value,0,index);
	}

	/**
	 * NonKnownMultiplierStringType runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(NonKnownMultiplierCharacterString runtimeNode)
			throws Exception {
		short nature = runtimeNode.getNature();
		if (!outValue.asnIsNature(nature)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		// UTF8String and OID IRI types are read as octets and converted to a String. The start
		// position is passed along for error reports. Other types of this visitor keep their
		// octets unconverted in an octet-string value.
		if (nature == IType.NATURE_UTF8_STRING
				|| nature == IType.NATURE_OID_IRI
				|| nature == IType.NATURE_RELATIVE_OID_IRI) {
			IUnicodeStringValue localValue = (IUnicodeStringValue) outValue;
			int bytesRead = decoder.bytesRead;
			byte[] tmpVal = decoder.defragmentAlignedOctetString();
			String value = UnicodeStringValue.convertToStringValue(context,
					tmpVal, nature, bytesRead);
			localValue.asnSetUSValue(context, value);
		} else {
			IOctetStringValue localValue = (IOctetStringValue) outValue;
			byte[] tmpVal = decoder.defragmentAlignedOctetString();
			localValue.asnSetOSValue(context, tmpVal);
		}
	}

	/**
	 * Time runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(Time runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		IUnicodeStringValue localValue = (IUnicodeStringValue) outValue;

		// The time string is read as an aligned octet string and turned into a String byte by
		// byte. It is checked as UTCTime or GeneralizedTime according to the value's nature, and
		// failures go to ErrorHandler before the string is stored.
		byte[] tmpVal = decoder.defragmentAlignedOctetString();
		String stringValue = UnicodeStringValue.convertAsciiBytesToString(tmpVal, 0,
				tmpVal.length);

		if (outValue.asnIsNature(IType.NATURE_UTC_TIME)) {
			if (!UtcTimeToolkit.isValid(stringValue)) {
				ErrorHandler
						.handleError(
								context,
								context.getErrorModeWhileDecoding(),
								new InvalidValueException(
										"the UTCTime or GeneralizedTime encoding is invalid",
										decoder.bytesRead, context.valuePath));
			}
		} else {
			if (!GeneralizedTimeToolkit.isValid(stringValue)) {
				ErrorHandler
						.handleError(
								context,
								context.getErrorModeWhileDecoding(),
								new InvalidValueException(
										"the UTCTime or GeneralizedTime encoding is invalid",
										decoder.bytesRead, context.valuePath));
			}
		}

		localValue.asnSetUSValue(context, stringValue);
	}

	/**
	 * ObjectIdentifier runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(ObjectIdentifier runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		IOctetStringValue localValue = (IOctetStringValue) outValue;

		// The OID contents stay in their encoded byte form. OidConverter only validates them, and
		// an invalid form is reported through ErrorHandler; the bytes are still stored if that
		// call returns.
		byte[] tmpVal = decoder.defragmentAlignedOctetString();
		if (!OidConverter.isValid(tmpVal)) {
			ErrorHandler
					.handleError(
							context,
							context.getErrorModeWhileDecoding(),
							new InvalidValueException(
									"the OID encoding is invalid",
									decoder.bytesRead, context.valuePath));

		}
		localValue.asnSetOSValue(context, tmpVal);
	}

	/*
	 * //////////////////////////////////////// Character strings
	 */

	/**
	 * UnrestrictedCharacterString runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(UnrestrictedCharacterString runtimeNode) throws Exception {
		if (!outValue.asnIsNature(IType.NATURE_SEQUENCE)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		ISetSeqValue localValue = (ISetSeqValue) outValue;
		// In the predefined case the identification is not in the encoding. It is built from the
		// node's fixed fields: either both abstract and transfer syntaxes into the alternative at
		// index 0, or, when one of them is missing, an empty choice of the alternative at index 5.
		// Only the second root component is then read, as an octet string.
		if (runtimeNode.perCase.isPredefinedCase) {
			SetSeqNamedType namedType = runtimeNode.sequence.root[0];
			IValue choiceValue = localValue.asnSetNewSetSeqValue(context,
					namedType);
			if (runtimeNode.perCase.abstractField != null
					&& runtimeNode.perCase.transferField != null) {
				ChoiceNamedType syntNamedType = ((Choice) namedType.type).namedType[0];

				IValue syntaxesValue = ((IChoiceValue) choiceValue)
						.asnSetNewChoiceValue(context, syntNamedType);

				Sequence syntaxes = (Sequence) syntNamedType.type;

				IValue newValue = ((ISetSeqValue) syntaxesValue)
						.asnSetNewSetSeqValue(context, syntaxes.root[0]);
				syntaxes.root[0].type.buildApiValue(context, atNotationContext,
						runtimeNode.perCase.abstractField, newValue);

				newValue = ((ISetSeqValue) syntaxesValue)
						.asnSetNewSetSeqValue(context, syntaxes.root[1]);
				syntaxes.root[1].type.buildApiValue(context, atNotationContext,
						runtimeNode.perCase.transferField, newValue);
			} else {
				ChoiceNamedType fixedNamedType = ((Choice) namedType.type).namedType[5];

				((IChoiceValue) choiceValue).asnSetNewChoiceValue(context,
						fixedNamedType);
			}
			namedType = runtimeNode.sequence.root[1];
			outValue = localValue.asnSetNewSetSeqValue(context, namedType);
			// outValue is pointed at the second component before the OctetString overload is
			// called, because that visitor writes into outValue.
			visit((OctetString) namedType.type);
		} else {
			// Outside the predefined case the whole associated sequence is decoded from the
			// stream.
			visit(runtimeNode.sequence);
		}
	}

	/**
	 * External runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(External runtimeNode) throws Exception {
		// EXTERNAL is decoded as its associated sequence, with no predefined shortcut.
		visit(runtimeNode.sequence);
	}

	/**
	 * EmbeddedPdv runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(EmbeddedPdv runtimeNode) throws Exception {
		if (!outValue.asnIsNature(IType.NATURE_SEQUENCE)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		ISetSeqValue localValue = (ISetSeqValue) outValue;
		// Same shortcut as visit(UnrestrictedCharacterString): the predefined case builds the
		// identification from fixed fields and reads only the data value's octet string.
		if (runtimeNode.perCase.isPredefinedCase) {
			SetSeqNamedType namedType = runtimeNode.sequence.root[0];
			IValue choiceValue = localValue.asnSetNewSetSeqValue(context,
					namedType);
			if (runtimeNode.perCase.abstractField != null
					&& runtimeNode.perCase.transferField != null) {
				ChoiceNamedType syntNamedType = ((Choice) namedType.type).namedType[0];

				IValue syntaxesValue = ((IChoiceValue) choiceValue)
						.asnSetNewChoiceValue(context, syntNamedType);

				Sequence syntaxes = (Sequence) syntNamedType.type;

				IValue newValue = ((ISetSeqValue) syntaxesValue)
						.asnSetNewSetSeqValue(context, syntaxes.root[0]);
				syntaxes.root[0].type.buildApiValue(context, atNotationContext,
						runtimeNode.perCase.abstractField, newValue);

				newValue = ((ISetSeqValue) syntaxesValue)
						.asnSetNewSetSeqValue(context, syntaxes.root[1]);
				syntaxes.root[1].type.buildApiValue(context, atNotationContext,
						runtimeNode.perCase.transferField, newValue);
			} else {
				ChoiceNamedType fixedNamedType = ((Choice) namedType.type).namedType[5];

				((IChoiceValue) choiceValue).asnSetNewChoiceValue(context,
						fixedNamedType);
			}
			namedType = runtimeNode.sequence.root[1];
			outValue = localValue.asnSetNewSetSeqValue(context, namedType);
			visit((OctetString) namedType.type);
		} else {
			visit(runtimeNode.sequence);
		}
	}

	/**
	 * InstanceOf runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(InstanceOf runtimeNode) throws Exception {
		// INSTANCE OF is decoded as its associated sequence.
		visit(runtimeNode.sequence);
	}

	/**
	 * OpenTypeFieldType runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(OpenTypeFieldType runtimeNode) throws Exception {
		if (!outValue.asnIsNature(IType.NATURE_OPEN_TYPE)) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		IOpenTypeValue localValue = (IOpenTypeValue) outValue;
		// Automatic decoding needs both the context switch and the node's own flag. In
		// decodeToSetOffset mode it also needs an existing decoded value; otherwise the open type
		// is kept as raw bytes.
		if (context.isAutomaticDecoding() && runtimeNode.isAutomaticDecoding) {
			if (!decodeToSetOffset || localValue.asnIsDecodedValue(context)) {


				// The contained type is looked up in the first constraint's object set, using
				// values already decoded into atNotationContext. This is why the referenced
				// components must be decoded before this field.
				ObjectSet oSet = runtimeNode.openTypeConstraint[0].objectSet;
				TypeAssignment localTypeAss = oSet.getTypeAssEntry(context,
						runtimeNode.openTypeConstraint[0], atNotationContext);
				// A lookup that finds no type assignment falls through to the raw-bytes path below
				// instead of failing.
				if (localTypeAss != null) {
					if (!decodeToSetOffset) {
						outValue = context.getValueFactory().asnCreateValue(
								context, localTypeAss);
						localValue.asnSetDecodedValue(context,
								localTypeAss.typeIndex, outValue);
					} else {
						outValue = localValue.asnGetDecodedValue(context);
					}
					PerInputStream openTypeStream = new PerInputStream();
					int bytes = decoder.bytesRead;
					int savAdditionalOffset = additionalOffset;
					boolean savIsFragmentedLength = isFragmentedLength;
					// The open type is read into its own stream and decoded with a nested reader,
					// with the same offset bookkeeping and end check as sequence extensions.
					short openTypeLengthLen = decoder.decodeAlignedOpenType(openTypeStream); 
					if (openTypeLengthLen != 0) {
						additionalOffset += openTypeLengthLen;
					} else {
						isFragmentedLength = true;
					}
					AlignedPerDecoding saveDecoder = decoder;
					decoder = new AlignedPerDecoding(context, openTypeStream,
							openTypeStream.bytesCount + bytes, bytes);
					context.valuePath.push(localTypeAss);

					int beginOffset = decoder.bytesRead;
					short firstBit = (short) decoder.usedBitCount;
					localTypeAss.type.accept(this);
					context.valuePath.pop();
					if (isFragmentedLength) {
						outValue.asnSetOffset(0, 0, 0, 0);
					} else {
						outValue.asnSetOffset(beginOffset + additionalOffset,
								decoder.bytesRead + additionalOffset, firstBit
										+ additionalBit, decoder.usedBitCount
										+ additionalBit);
					}
					additionalOffset = savAdditionalOffset;
					isFragmentedLength = savIsFragmentedLength;
					outValue = localValue;
					decodeEndOpenType(openTypeStream, bytes);
					decoder = saveDecoder;
					return;
				}
			}
		}
		// The raw path stores the open type's bytes with rule 1 and length -1, and records where
		// they sat in the outer stream.
		int beginOffset = decoder.bytesRead;
		short firstBit = (short) decoder.usedBitCount;
		byte[] encoding = decoder.defragmentAlignedOctetString();
		localValue.asnSetEncodedValue(context,
				(short) 1, encoding, -1);
		if (isFragmentedLength) {
			outValue.asnSetOffset(0, 0, 0, 0);
		} else {
			localValue
					.asnSetEncodedValueOffset(beginOffset + additionalOffset,
							decoder.bytesRead + additionalOffset, firstBit
									+ additionalBit, decoder.usedBitCount
									+ additionalBit);
		}
		outValue = localValue;
	}

	/**
	 * Compare an array of bytes with a tag.
	 * 
	 * @param bytes
	 *            Array of bytes.
	 * @param count
	 *            Number of bytes in the byte array.
	 * @param berTag
	 *            The BER tag.
	 * @return True if bytes = berTag or the tag is empty; false otherwise.
	 */
	protected static boolean compareByteArrayAndTag(byte[] bytes, int count,
			BerTag berTag) {
		// An empty tag matches any bytes. Otherwise the count must equal the tag length and every
		// byte must match the tag's slice: tag {0x30} matches bytes {0x30} with count 1, but not
		// with count 2.
		int berTagCount = berTag.value.count;
		if (berTagCount == 0) {
			return true;
		}
		if (berTagCount != count) {
			return false;
		}
		byte[] berTagValue = berTag.value.value;
		int tagOffset = berTag.value.offset;
		for (int i = 0; i < count; ++i) {
			if (bytes[i] != berTagValue[i + tagOffset]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decodes one component into a new component value. It visits the type with outValue pointing
	 * at that value, stores the value under its at-notation id when the id is non-negative, and
	 * records its offset. outValue is left on the component, so callers reset it to the parent.
	 */
	protected void decodeNamedType(SetSeqNamedType namedType,
			ISetSeqValue localValue) throws Exception {
		int beginOffset = decoder.bytesRead;
		short firstBit = (short) decoder.usedBitCount;
		outValue = localValue.asnSetNewSetSeqValue(context, namedType);
		context.valuePath.push(namedType);
		namedType.type.accept(this);
		if (0 <= namedType.atNotationId) {
			atNotationContext.setValue(namedType.atNotationId, outValue);
		}
		context.valuePath.pop();
		if (isFragmentedLength) {
			outValue.asnSetOffset(0, 0, 0, 0);
		} else {
			outValue.asnSetOffset(beginOffset + additionalOffset, 
					decoder.bytesRead + additionalOffset,
					firstBit + additionalBit, 
					decoder.usedBitCount + additionalBit);
		}
	}

	/**
	 * Same as decodeNamedType, but the value is created inside the extension group through
	 * asnSetNewSetSeqGroupValue.
	 */
	protected void decodeGrpNamedType(SetSeqNamedType namedType,
			ISetSeqExtensionGroup group, IExtSetSeqValue localValue) throws Exception {
		int beginOffset = decoder.bytesRead;
		short firstBit = (short) decoder.usedBitCount;
		outValue = localValue.asnSetNewSetSeqGroupValue(context, group,
				namedType);
		context.valuePath.push(namedType);
		namedType.type.accept(this);
		if (0 <= namedType.atNotationId) {
			atNotationContext.setValue(namedType.atNotationId, outValue);
		}
		context.valuePath.pop();
		if (isFragmentedLength) {
			outValue.asnSetOffset(0, 0, 0, 0);
		} else {
			outValue.asnSetOffset(beginOffset + additionalOffset, 
					decoder.bytesRead + additionalOffset,
					firstBit + additionalBit, 
					decoder.usedBitCount + additionalBit);
		}
	}

	/**
	 * Builds a DEFAULT value as a real component from the node's default value notation. The
	 * at-notation slot is set without the non-negative check that decodeNamedType makes.
	 */
	protected void buildDefaultNamedType(ISetSeqValue localValue,
			SetSeqNamedType namedType) throws Asn1ValueException {
		IValue newValue = localValue.asnSetNewSetSeqValue(context, namedType);
		namedType.type.buildApiValue(context, atNotationContext,
				namedType.defaultValue, newValue);
		atNotationContext.setValue(namedType.atNotationId, newValue);
	}

	/**
	 * Builds a DEFAULT value of an extension group member inside its group, then stores it in the
	 * at-notation context.
	 */
	protected void buildExtDefaultNamedType(IExtSetSeqValue localValue,
			SetSeqExtensionAddition extNamedType, SetSeqNamedType namedType) throws Asn1ValueException {
		IValue newValue = localValue.asnSetNewSetSeqGroupValue(context, extNamedType, namedType);
		namedType.type.buildApiValue(context, atNotationContext,
				namedType.defaultValue, newValue);
		atNotationContext.setValue(namedType.atNotationId, newValue);
	}
	
	/*////////////////////////////////////////////////////////////////////////////
	 * Time Types
	 */
	
	 /*
		recent - Gregorian year in the range [2005 .. 2020]. 
		current - Gregorian year in the range [2021 .. 2276]. 
		distant - Gregorian year in the range [1749 .. 2004]. 
		absolute - any other year
	  */
	protected long perDecodeYear() throws Exception {
		long year;
		// Two bits choose the form. For example, bits 00 followed by the 4-bit value 3 give 2008,
		// and bits 10 followed by the octet 10 give 1759. Bits 11 read an unconstrained year that
		// may be any long.
		int alter = decoder.decodeUnalignedOneOctetBitField(2);
		switch (alter) {
		case 0: {// recent
			long value = decoder.decodeUnalignedOneOctetBitField(4);
			year = 2005 + value;
		}
			break;
		case 1: {// current
			long value = decoder.decodeAlignedOneOctetNumber();
			year = 2021 + value;
		}
			break;
		case 2: {// distant
			long value = decoder.decodeAlignedOneOctetNumber();
			year = 1749 + value;
		}
			break;
		default:// absolute
			year = decoder.decodeAlignedUnconstraintWholeNumber();
			break;
		}
		return year;
	}

	/**
	 * The year is read as an unconstrained whole number, with no range form selected.
	 */
	protected long perDecodeAnyYear() throws Exception {
			long year;
			year = decoder.decodeAlignedUnconstraintWholeNumber();
		return year;
	}

	/**
	 * Hours fit 5 bits (0 to 31). Minutes and seconds use 6 bits (0 to 63). No range check is made
	 * here.
	 */
	protected byte perDecodeHour() throws Exception {
		return (byte) decoder.decodeUnalignedOneOctetBitField(5);
	}

	protected byte perDecodeMinute() throws Exception {
		return (byte) decoder.decodeUnalignedOneOctetBitField(6);
	}

	protected byte perDecodeSecond() throws Exception {
		return (byte) decoder.decodeUnalignedOneOctetBitField(6);
	}

	/**
	 * Six bits: bit 4 gives the sign, the low 4 bits the hours, and bit 5 announces a 6-bit
	 * minutes field stored plus one. For example, 51 (110011) means negative 3 hours with minutes
	 * following, and a minutes reading of 29 gives 30.
	 */
	protected void perDecodeTimeDifference() throws Exception {
		int v = decoder.decodeUnalignedOneOctetBitField(6);

		if ((v & (1 << 4)) != 0) {
			timeDiffIsNegative = true;
		} else {
			timeDiffIsNegative = false;
		}
		hourDiff = (byte) (v & 15);
		minDiff = 0;
		if ((v & (1 << 5)) != 0) {
			v = decoder.decodeUnalignedOneOctetBitField(6);
			minDiff = (byte) (v + 1);
		}
	}

	protected long perDecodeTimeFraction() throws Exception {
		// One bit chooses between a two-octet fraction and an unconstrained one.
		int extended = decoder.decodeUnalignedOneOctetBitField(1);
		long fraction;
		if (extended != 0) {
			fraction = decoder.decodeAlignedUnconstraintWholeNumber();
		} else {
			fraction = decoder.decodeAlignedTwoOctetsNumber();
		}
		return fraction;
	}

	protected long perDecodeRecurrence() throws Exception {
		// A missing recurrence is returned as Long.MAX_VALUE; callers pass their own isRecurrence
		// flag, so the value returned is only used when present.
		int presence = decoder.decodeUnalignedOneOctetBitField(1);
		if (presence != 0) {
			return decoder.decodeAlignedUnconstraintWholeNumber();
		}
		return Long.MAX_VALUE;
	}

	protected long perDecodeDurationField(int nb) throws Exception {
		// One bit chooses between a small nb-bit field and an unconstrained number. For example, a
		// 0 bit followed by a 5-bit 12 gives 12 years.
		int extended = decoder.decodeUnalignedOneOctetBitField(1);
		if (extended == 0) {
			return decoder.decodeUnalignedOneOctetBitField(nb);
		} else {
			return decoder.decodeAlignedUnconstraintWholeNumber();
		}
	}

	protected void setIntervalRecurrence(IISO8601IntervalValue apiValue,
			boolean isRecurrence, long recurrence) throws Exception {
		// Enforces that the value's declared recurrence and the decoded one agree. A value that
		// expects a recurrence but got none, or one that got a recurrence without expecting it,
		// raises InvalidValueException. Otherwise the recurrence is stored only when present.
		if (apiValue.asnHasRecurrence(context)) {
			if (isRecurrence) {
				apiValue.asnSetRecurrence(context, recurrence);
			} else {
				throw new InvalidValueException(
						"interval recurrence value missing", context.valuePath);
			}
		} else {
			if (isRecurrence) {
				throw new InvalidValueException(
						"the interval cannot have a recurrence.",
						context.valuePath);
			}
		}
	}

	/*////////////////////////////////////////////////////////////////////////////
	 * Date
	 */

	protected void perDecodeDate(IISO8601DateValue date, byte coding) throws Exception {
		// Coding numbers 1 to 14 choose which date fields follow. Odd numbers from 3 use
		// perDecodeYear's ranged forms, and even numbers from 4 use an unconstrained year. Month,
		// day, day-of-year and week are sent minus one: a 4-bit month of 11 is month 12.
		switch (coding) {
			case 1: {
				// The century is read as a 7-bit number in case 1 and unconstrained in case 2.
				long century = decoder.decodeUnalignedOneOctetBitField(7);
				date.asnSetC(context, century);
				break;
			}
			case 2: {
				long century = decoder.decodeAlignedUnconstraintWholeNumber();
				date.asnSetC(context, century);
				break;
			}
			case 3: {
				long year = perDecodeYear();
				date.asnSetY(context, year);
				break;
			}
			case 4: {
				long year = perDecodeAnyYear();
				date.asnSetY(context, year);
				break;
			}
			case 5: {
				long year = perDecodeYear();
				int value = decoder.decodeUnalignedOneOctetBitField(4);
				byte month = (byte) (value + 1);
				date.asnSetYM(context, year, month);
				break;
			}
			case 6: {
				long year = perDecodeAnyYear();
				int value = decoder.decodeUnalignedOneOctetBitField(4);
				byte month = (byte) (value + 1);
				date.asnSetYM(context, year, month);
				break;
			}
			case 7: {
				long year = perDecodeYear();
				int value = decoder.decodeUnalignedOneOctetBitField(4);
				byte month = (byte) (value + 1);
				value = decoder.decodeUnalignedOneOctetBitField(5);
				byte day = (byte) (value + 1);
				date.asnSetYMD(context, year, month, day);
				break;
			}
			case 8: {
				long year = perDecodeAnyYear();
				int value = decoder.decodeUnalignedOneOctetBitField(4);
				byte month = (byte) (value + 1);
				value = decoder.decodeUnalignedOneOctetBitField(5);
				byte day = (byte) (value + 1);
				date.asnSetYMD(context, year, month, day);
				break;
			}
			case 9: {
				long year = perDecodeYear();
				// The day of the year is sent in two octets minus one, so 0 is day 1 and 364 is
				// day 365.
				int value = decoder.decodeAlignedTwoOctetsNumber();
				short dayInYear = (short) (value + 1);
				date.asnSetYD(context, year, dayInYear);
				break;
			}
			case 10: {
				long year = perDecodeAnyYear();
				int value = decoder.decodeAlignedTwoOctetsNumber();
				short dayInYear = (short) (value + 1);
				date.asnSetYD(context, year, dayInYear);
				break;
			}
			case 11: {
				long year = perDecodeYear();
				int value = decoder.decodeUnalignedOneOctetBitField(6);
				byte week = (byte) (value + 1);
				date.asnSetYW(context, year, week);
				break;
			}
			case 12: {
				long year = perDecodeAnyYear();
				int value = decoder.decodeUnalignedOneOctetBitField(6);
				byte week = (byte) (value + 1);
				date.asnSetYW(context, year, week);
				break;
			}
			case 13: {
				long year = perDecodeYear();
				int value = decoder.decodeUnalignedOneOctetBitField(6);
				byte week = (byte) (value + 1);
				// The week day is sent in 3 bits minus one, so 0 to 6 give days 1 to 7.
				value = decoder.decodeUnalignedOneOctetBitField(3);
				byte day = (byte) (value + 1);
				date.asnSetYWD(context, year, week, day);
				break;
			}
			case 14: {
				long year = perDecodeAnyYear();
				int value = decoder.decodeUnalignedOneOctetBitField(6);
				byte week = (byte) (value + 1);
				value = decoder.decodeUnalignedOneOctetBitField(3);
				byte day = (byte) (value + 1);
				date.asnSetYWD(context, year, week, day);
				break;
			}
			default:
				throw new InvalidValueException("invalid TIME value", context.valuePath);
		}
		
		
	}

	protected void perDecodeDateMixedEnc(IISO8601DateValue date) throws Exception {
		// A 6-bit alternative plus one gives the date coding, so readings 0 to 13 select codings 1
		// to 14. Any other result is rejected by perDecodeDate.
		int alternative = decoder.decodeUnalignedOneOctetBitField(6);
		byte coding = (byte) (alternative + 1);
		perDecodeDate(date, coding);
	}

	protected void perDecodeDateType(IISO8601DateValue date) throws Exception {
		// date codings start at 1
		int alternative = decoder.decodeUnalignedOneOctetBitField(4);
		byte coding = (byte) (alternative + 1);
		perDecodeDate(date, coding);
	}

	/**
	 * Date runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(Date runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
							"the value in decoded form is not consistent with its type",
							decoder.bytesRead, context.valuePath);
		}
		
		// The first coding entry either names a date coding directly, or, when it equals 54, means
		// the coding is read from the stream first.
		byte coding = runtimeNode.settingsConstraint.coding[0];
		IISO8601DateValue date = (IISO8601DateValue) outValue;
		if (coding == 54) {
			perDecodeDateMixedEnc(date);
		} else {
			perDecodeDate(date, coding);
		}
	}
	
	
	/*////////////////////////////////////////////////////////////////////////////
	 * Time Of Day
	 */

	protected void perDecodeTimeOfDay(PerEffectiveSettingsConstraint settings,
			IISO8601TimeOfDayValue time, byte coding, byte fractionDigits)
			throws Exception {
		// Coding numbers 15 to 32 choose which time-of-day fields follow: hour, then optional
		// minute and second, an optional fraction, and then either nothing, a Z marker, or a time
		// difference. The fraction digit count comes from the caller, not from the stream.
		long fraction = 0;
		switch (coding) {
			case 15:{
				byte hour = perDecodeHour();
				time.asnSetHL(context, hour);
				break;
			}
			case 16:{
				byte hour = perDecodeHour();
				time.asnSetHZ(context, hour);
				break;
			}
			case 17:{
				byte hour = perDecodeHour();
				// The time difference is read after all time fields and then passed on through the
				// shared fields.
				perDecodeTimeDifference();
				time.asnSetHLD(context, hour, timeDiffIsNegative, hourDiff, minDiff);
				break;
			}
			case 18: {
				byte hour = perDecodeHour();
				byte minute = perDecodeMinute();
				time.asnSetHML(context, hour, minute);
				break;
			}
			case 19: {
				byte hour = perDecodeHour();
				byte minute = perDecodeMinute();
				time.asnSetHMZ(context, hour, minute);
				break;
			}
			case 20: {
				byte hour = perDecodeHour();
				byte minute = perDecodeMinute();
				perDecodeTimeDifference();
				time.asnSetHMLD(context, hour, minute, timeDiffIsNegative, hourDiff, minDiff);
				break;
			}
			case 21: {
				byte hour = perDecodeHour();
				byte minute = perDecodeMinute();
				byte second = perDecodeSecond();
				time.asnSetHMSL(context, hour, minute, second);
				break;
			}
			case 22: {
				byte hour = perDecodeHour();
				byte minute = perDecodeMinute();
				byte second = perDecodeSecond();
				time.asnSetHMSZ(context, hour, minute, second);
				break;
			}
			case 23: {
				byte hour = perDecodeHour();
				byte minute = perDecodeMinute();
				byte second = perDecodeSecond();
				perDecodeTimeDifference();
				time.asnSetHMSLD(context, hour, minute, second, timeDiffIsNegative, hourDiff, minDiff);
				break;
			}
			case 24: {
				byte hour = perDecodeHour();
				fraction = perDecodeTimeFraction();
				time.asnSetHFnL(context, hour, fraction, fractionDigits);
				break;
			}
			case 25: {
				byte hour = perDecodeHour();
				fraction = perDecodeTimeFraction();
				time.asnSetHFnZ(context, hour, fraction, fractionDigits);
				break;
			}
			case 26: {
				byte hour = perDecodeHour();
				fraction = perDecodeTimeFraction();
				perDecodeTimeDifference();
				time.asnSetHFnLD(context, hour, fraction, fractionDigits, timeDiffIsNegative, hourDiff, minDiff);
				break;
			}
			case 27: {
				byte hour = perDecodeHour();
				byte minute = perDecodeMinute();
				fraction = perDecodeTimeFraction();
				time.asnSetHMFnL(context, hour, minute, fraction, fractionDigits);
				break;
			}
			case 28: {
				byte hour = perDecodeHour();
				byte minute = perDecodeMinute();
				fraction = perDecodeTimeFraction();
				time.asnSetHMFnZ(context, hour, minute, fraction, fractionDigits);
				break;
			}
			case 29: {
				byte hour = perDecodeHour();
				byte minute = perDecodeMinute();
				fraction = perDecodeTimeFraction();
				perDecodeTimeDifference();
				time.asnSetHMFnLD(context, hour, minute, fraction, fractionDigits, timeDiffIsNegative, hourDiff, minDiff);
				break;
			}
			case 30: {
				byte hour = perDecodeHour();
				byte minute = perDecodeMinute();
				byte second = perDecodeSecond();
				fraction = perDecodeTimeFraction();
				time.asnSetHMSFnL(context, hour, minute, second, fraction, fractionDigits);
				break;
			}
			case 31: {
				byte hour = perDecodeHour();
				byte minute = perDecodeMinute();
				byte second = perDecodeSecond();
				fraction = perDecodeTimeFraction();
				time.asnSetHMSFnZ(context, hour, minute, second, fraction, fractionDigits);
				break;
			}
			case 32: {
				byte hour = perDecodeHour();
				byte minute = perDecodeMinute();
				byte second = perDecodeSecond();
				fraction = perDecodeTimeFraction();
				perDecodeTimeDifference();
				time.asnSetHMSFnLD(context, hour, minute, second, fraction, fractionDigits, timeDiffIsNegative, hourDiff, minDiff);
				break;
			}
			default:
				throw new InvalidValueException("invalid TIME value", context.valuePath);
		}
		
		
	}

	protected void perDecodeTimeOfDayMixedEnc(
			PerEffectiveSettingsConstraint settings,
			IISO8601TimeOfDayValue time) throws Exception {
		// The fraction digit count starts from the constraint settings and is replaced when the
		// stream carries one; a reading of 2 means 3 digits.
		byte fractionDigits = (byte) settings.settings[0].fractionValue;
		int alternative = decoder.decodeUnalignedOneOctetBitField(6);
		byte coding = (byte) (alternative + 1);
		// codings with a fraction carry their number of digits
		if (coding >= 24) {
			long val = decoder.decodeAlignedSemiConstraintWholeNumber();
			fractionDigits = (byte) (val + 1);
		}

		perDecodeTimeOfDay(settings, time, coding, fractionDigits);
	}

	protected void perDecodeTimeType(
			PerEffectiveSettingsConstraint settings,
			IISO8601TimeOfDayValue time) throws Exception {
		
		byte fractionDigits = (byte) settings.settings[0].fractionValue;
		// One bit announces an explicit fraction digit count. A 5-bit alternative plus 15 then
		// gives the coding, so a reading of 9 selects coding 24, the first with a fraction.
		long val = decoder.decodeUnalignedOneOctetBitField(1);
		if (val != 0) {
			val = decoder.decodeAlignedSemiConstraintWholeNumber();
			fractionDigits = (byte) (val + 1);
		}
		int alternative = decoder.decodeUnalignedOneOctetBitField(5);
		byte coding = (byte)(alternative + 15);

		perDecodeTimeOfDay(settings, time, coding, fractionDigits);
	}

	/**
	 * TimeOfDay runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(TimeOfDay runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
							"the value in decoded form is not consistent with its type",
							decoder.bytesRead, context.valuePath);
		}
		PerEffectiveSettingsConstraint settings = runtimeNode.settingsConstraint;
		// The settings' first coding is used directly unless it equals 54, in which case the
		// alternative and fraction digits are read from the stream.
		byte coding = settings.coding[0];
		IISO8601TimeOfDayValue timeOfDay = (IISO8601TimeOfDayValue) outValue;
		if (coding == 54) {
			perDecodeTimeOfDayMixedEnc(settings, timeOfDay);
		} else {
			perDecodeTimeOfDay(settings, timeOfDay, coding, (byte) settings.settings[0].fractionValue);
		}
	}

	
	/*////////////////////////////////////////////////////////////////////////////
	 * Date Time
	 */

	protected void perDecodeDateTime(PerEffectiveSettingsConstraint settings,
			IISO8601DateTimeValue dateTime) throws Exception {
		// The date uses the second coding entry and the time the third. The fraction digits always
		// come from the settings in this fixed form.
		dateTime.asnSetNewDateTime(null);
		perDecodeDate(dateTime.asnGetDate(context), settings.coding[1]);
		perDecodeTimeOfDay(settings, dateTime.asnGetTime(context), settings.coding[2], (byte) settings.settings[0].fractionValue);
		dateTime.asnEndOfDateTime(context);
	}

	protected void perDecodeDateTimeMixedEnc(
			PerEffectiveSettingsConstraint settings,
			IISO8601DateTimeValue dateTime) throws Exception {
		dateTime.asnSetNewDateTime(null);
		// The mixed form reads a 4-bit date alternative and then the time alternative with its
		// optional fraction digits.
		perDecodeDateType(dateTime.asnGetDate(context));
		perDecodeTimeType(settings, dateTime.asnGetTime(context));
		dateTime.asnEndOfDateTime(context);
	}

	/**
	 * Date Time runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(DateTime runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
							"the value in decoded form is not consistent with its type",
							decoder.bytesRead, context.valuePath);
		}
		IISO8601DateTimeValue dateTime = (IISO8601DateTimeValue) outValue;
		// In the mixed form a 6-bit alternative comes first and is discarded; the date and time
		// alternatives that follow determine the layout.
		if (runtimeNode.settingsConstraint.isMixed) {
			// the alternative number is read and ignored
			decoder.decodeUnalignedOneOctetBitField(6);
			perDecodeDateTimeMixedEnc(runtimeNode.settingsConstraint, dateTime);
		} else {
			perDecodeDateTime(runtimeNode.settingsConstraint, dateTime);
		}
	}

	/*////////////////////////////////////////////////////////////////////////////
	 * Interval Start End
	 */

	protected void perDecodeStartEnd(PerEffectiveSettingsConstraint settings, 
			byte coding, IISO8601StartEndValue startEnd) throws Exception {
		// The recurring codings 44, 45 and 46 read the recurrence and then fall through into 34,
		// 35 and 36, which read the start and the end with the same layout. For example, 45 reads
		// a recurrence followed by two times of day.
		long recurrence = 0;
		boolean isRecurrence = false;
		startEnd.asnSetNewStartEnd(context);
		switch (coding) {
			case 44: 
			recurrence = perDecodeRecurrence();
			isRecurrence = true;
			case 34:
				perDecodeDate(startEnd.asnGetStart(context).asnGetDate(context), settings.coding[1]);
				perDecodeDate(startEnd.asnGetEnd(context).asnGetDate(context), settings.coding[1]);
				break;
			case 45:
				recurrence = perDecodeRecurrence();
				isRecurrence = true;
			case 35:
				perDecodeTimeOfDay(settings, 
						startEnd.asnGetStart(context).asnGetTime(context),
						settings.coding[2], (byte) settings.settings[0].fractionValue);
				perDecodeTimeOfDay(settings, 
						startEnd.asnGetEnd(context).asnGetTime(context),
						settings.coding[2], (byte) settings.settings[0].fractionValue);
				break;
			case 46:
				recurrence = perDecodeRecurrence();
				isRecurrence = true;
			case 36:
				perDecodeDateTime(settings, startEnd.asnGetStart(context));
				perDecodeDateTime(settings, startEnd.asnGetEnd(context));
				break;
			default:
				throw new InvalidValueException("invalid TIME value", context.valuePath);
		}
		// setIntervalRecurrence checks the flag against the value's own recurrence setting before
		// the interval is closed.
		setIntervalRecurrence(startEnd, isRecurrence, recurrence);
		startEnd.asnEndOfStartEnd(context);
	}

	protected void perDecodeStartEndMixedEnc(PerEffectiveSettingsConstraint settings, 
			byte coding, IISO8601StartEndValue startEnd) throws Exception {
		long recurrence = 0;
		boolean isRecurrence = false;
		startEnd.asnSetNewStartEnd(context);
		// Same fall-through scheme as perDecodeStartEnd, but each point carries its own
		// alternative in the stream instead of using the settings' codings.
		switch (coding) {
			case 44: 
				recurrence = perDecodeRecurrence();
				isRecurrence = true;
			case 34:
				perDecodeDateType(startEnd.asnGetStart(context).asnGetDate(context));
				perDecodeDateType(startEnd.asnGetEnd(context).asnGetDate(context));
				break;
			case 45:
				recurrence = perDecodeRecurrence();
				isRecurrence = true;
			case 35:
				perDecodeTimeType(settings,
						startEnd.asnGetStart(context).asnGetTime(context));
				perDecodeTimeType(settings,
						startEnd.asnGetEnd(context).asnGetTime(context));
				break;
			case 46:
				recurrence = perDecodeRecurrence();
				isRecurrence = true;
			case 36:
				perDecodeDateTimeMixedEnc(settings, startEnd.asnGetStart(context));
				perDecodeDateTimeMixedEnc(settings, startEnd.asnGetEnd(context));
				break;
			default:
				throw new InvalidValueException("invalid TIME value", context.valuePath);
		}
		setIntervalRecurrence(startEnd, isRecurrence, recurrence);
		startEnd.asnEndOfStartEnd(context);
	}

	/**
	 * Start End runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(StartEnd runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
							"the value in decoded form is not consistent with its type",
							decoder.bytesRead, context.valuePath);
		}
		PerEffectiveSettingsConstraint settings = runtimeNode.settingsConstraint;
		byte coding = settings.coding[0];
		IISO8601StartEndValue startEnd = (IISO8601StartEndValue) outValue;
		// In the mixed form the coding is a 6-bit stream alternative plus one, replacing the
		// settings' first entry.
		if (settings.isMixed) {
			int alternative = decoder.decodeUnalignedOneOctetBitField(6);
			coding = (byte) (alternative + 1);
			perDecodeStartEndMixedEnc(settings, coding, startEnd);
		} else {
			perDecodeStartEnd(settings, coding, startEnd);
		}
	}

	/*////////////////////////////////////////////////////////////////////////////
	 * Duration
	 */
	protected void perDecodeDuration(IISO8601DurationValue duration) throws Exception {

		// Fields start at zero and accuracy at 7. Each present field sets accuracy, so the last
		// present field decides it. Weeks set 6, which selects the weeks-only setter.
		long years = 0;
		long months = 0;
		long weeks = 0;
		long days = 0;
		long hours = 0;
		long minutes = 0;
		long seconds = 0;
		
		byte accuracy = 7;
		long value;
		long fraction = 0;
		byte fractionDigits = 0;

		// presence bits: years, months, weeks, days, hours, minutes, seconds, fraction
		 long optional = decoder.decodeUnalignedOneOctetBitField(8);

		// The presence byte is read high bit first: years, months, weeks, days, hours, minutes,
		// seconds and fraction. For 0x0C only hours and minutes are read, and accuracy ends at 1.
		if ((optional & 0x80L) != 0x00L) {
			years = perDecodeDurationField(5);
			accuracy = 5;
		}
		if ((optional & 0x40L) != 0x00L) {
			months = perDecodeDurationField(4);
			accuracy = 4;
		}
		if ((optional & 0x20L) != 0x00L) {
			weeks = perDecodeDurationField(6);
			accuracy = 6;
		}
		if ((optional & 0x10L) != 0x00L) {
			days = perDecodeDurationField(5);
			accuracy = 3;
		}
		if ((optional & 0x08L) != 0x00L) {
			hours = perDecodeDurationField(5);
			accuracy = 2;
		}
		if ((optional & 0x04L) != 0x00L) {
			minutes = perDecodeDurationField(6);
			accuracy = 1;
		}
		if ((optional & 0x02L) != 0x00L) {
			seconds = perDecodeDurationField(6);
			accuracy = 0;
		}
		// The fraction digit count is a 2-bit or unconstrained number plus one. The fraction value
		// follows, as two octets or unconstrained, also plus one. For example, bits 0 then 01 give
		// 2 digits.
		if ((optional & 0x01L) != 0x00L) {
			value = decoder.decodeUnalignedOneOctetBitField(1);
			if (value == 0) {
				value = decoder.decodeUnalignedOneOctetBitField(2);
			} else {
				value = decoder.decodeAlignedUnconstraintWholeNumber();
			}
			fractionDigits = (byte) (value + 1);

			value = decoder.decodeUnalignedOneOctetBitField(1);
			if (value == 0) {
				value = decoder.decodeAlignedTwoOctetsNumber();
			} else {
				value = decoder.decodeAlignedUnconstraintWholeNumber();
			}
			fraction = value + 1;
		}
		if (accuracy == 6) {
			duration.asnSetDuration(context, weeks, fraction, fractionDigits);
		} else {
			duration.asnSetDuration(context, accuracy, years,
					months, days, hours, minutes, seconds, fraction,
					fractionDigits);
		}
	}

	/**
	 * Duration runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(Duration runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
					"the value in decoded form is not consistent with its type",
					decoder.bytesRead, context.valuePath);
		}
		boolean isRecurrence = false;
		long recurrence = 0;
		IISO8601DurationValue duration = (IISO8601DurationValue) outValue;
		// A first coding of 47 puts a recurrence before the duration. setIntervalRecurrence then
		// checks it against the value.
		if (runtimeNode.settingsConstraint.coding[0] == 47) {
			recurrence = perDecodeRecurrence();
			isRecurrence = true;
		}
		perDecodeDuration(duration);
		setIntervalRecurrence(duration, isRecurrence, recurrence);
		duration.asnEndOfDuration(context);
	}

	/*////////////////////////////////////////////////////////////////////////////
	 * Interval Start Duration
	 */

	protected void perDecodeStartDuration(PerEffectiveSettingsConstraint settings, 
			byte coding, IISO8601StartDurationValue startDuration) throws Exception {
		// Codings 48 to 50 read the recurrence and fall through to 38 to 40, which create the
		// start-duration value with that flag and read the start point. The duration always
		// follows the start point.
		long recurrence = 0;
		boolean isRecurrence = false;
		switch (coding) {
			case 48: 
				recurrence = perDecodeRecurrence();
				isRecurrence = true;
			case 38:
				startDuration.asnSetNewStartDuration(context, isRecurrence);
				perDecodeDate(startDuration.asnGetStartPoint(context).asnGetDate(context), settings.coding[1]);
				break;
			case 49:
				recurrence = perDecodeRecurrence();
				isRecurrence = true;
			case 39:
				startDuration.asnSetNewStartDuration(context, isRecurrence);
				perDecodeTimeOfDay(settings, 
						startDuration.asnGetStartPoint(context).asnGetTime(context),
						settings.coding[2], (byte) settings.settings[0].fractionValue);
				break;
			case 50:
				recurrence = perDecodeRecurrence();
				isRecurrence = true;
			case 40:
				startDuration.asnSetNewStartDuration(context, isRecurrence);
				perDecodeDateTime(settings, startDuration.asnGetStartPoint(context));
				break;
			default:
				throw new InvalidValueException("invalid TIME value", context.valuePath);
		}
		// The recurrence is checked on the inner duration value, not on the start-duration
		// wrapper.
		IISO8601DurationValue duration = startDuration.asnGetDuration(context);
		perDecodeDuration(duration);
		setIntervalRecurrence(duration, isRecurrence, recurrence);		
		startDuration.asnEndOfStartDuration(context);
	}

	protected void perDecodeStartDurationMixedEnc(PerEffectiveSettingsConstraint settings, 
			byte coding, IISO8601StartDurationValue startDuration) throws Exception {
		// Same scheme as perDecodeStartDuration, with each start point carrying its own
		// alternative in the stream.
		long recurrence = 0;
		boolean isRecurrence = false;
		switch (coding) {
			case 48: 
				recurrence = perDecodeRecurrence();
				isRecurrence = true;
			case 38:
				startDuration.asnSetNewStartDuration(context, isRecurrence);
				perDecodeDateType(startDuration.asnGetStartPoint(context).asnGetDate(context));
				break;
			case 49:
				recurrence = perDecodeRecurrence();
				isRecurrence = true;
			case 39:
				startDuration.asnSetNewStartDuration(context, isRecurrence);
				perDecodeTimeType(settings, startDuration.asnGetStartPoint(context).asnGetTime(context));
				break;
			case 50:
				recurrence = perDecodeRecurrence();
				isRecurrence = true;
			case 40:
				startDuration.asnSetNewStartDuration(context, isRecurrence);
				perDecodeDateTimeMixedEnc(settings, startDuration.asnGetStartPoint(context));
				break;
			default:
				throw new InvalidValueException("invalid TIME value", context.valuePath);
		}
		IISO8601DurationValue duration = startDuration.asnGetDuration(context);
		perDecodeDuration(duration);
		setIntervalRecurrence(duration, isRecurrence, recurrence);
		startDuration.asnEndOfStartDuration(context);
	}

	/**
	 * Start Duration runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(StartDuration runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
							"the value in decoded form is not consistent with its type",
							decoder.bytesRead, context.valuePath);
		}
		PerEffectiveSettingsConstraint settings = runtimeNode.settingsConstraint;
		byte coding = settings.coding[0];
		IISO8601StartDurationValue startDuration = (IISO8601StartDurationValue) outValue;
		// In the mixed form the coding is a 6-bit stream alternative plus one.
		if (settings.isMixed) {
			int alternative = decoder.decodeUnalignedOneOctetBitField(6);
			coding = (byte) (alternative + 1);
			perDecodeStartDurationMixedEnc(settings, coding, startDuration);
		} else {
			perDecodeStartDuration(settings, coding, startDuration);
		}
	}

	/*////////////////////////////////////////////////////////////////////////////
	 * Interval Duration End
	 */

	protected void perDecodeDurationEnd(PerEffectiveSettingsConstraint settings,
			byte coding, IISO8601DurationEndValue durationEnd) throws Exception {
		// Codings of 51 or more start with a recurrence. The duration is always read before the
		// end point, and the end point's kind is picked by the coding: 41 or 51 date, 42 or 52
		// time of day, 43 or 53 date and time.
		long recurrence = 0;
		boolean isRecurrence = false;
		if (coding >= 51) {
			recurrence = perDecodeRecurrence();
			isRecurrence = true;
		}
		durationEnd.asnSetNewDurationEnd(context, isRecurrence);
		IISO8601DurationValue duration = durationEnd.asnGetDuration(context);
		perDecodeDuration(duration);
		setIntervalRecurrence(duration, isRecurrence, recurrence);		
		switch (coding) {
			case 41:
			case 51:
				perDecodeDate(durationEnd.asnGetEndPoint(context).asnGetDate(context), settings.coding[1]);
				break;
			case 42:
			case 52:
				perDecodeTimeOfDay(settings, 
						durationEnd.asnGetEndPoint(context).asnGetTime(context),
						settings.coding[2], (byte) settings.settings[0].fractionValue);
				break;
			case 43:
			case 53:
				perDecodeDateTime(settings, durationEnd.asnGetEndPoint(context));
				break;
			default:
				throw new InvalidValueException("invalid TIME value", context.valuePath);
		}
		durationEnd.asnEndOfDurationEnd(context);

	}

	protected void perDecodeDurationEndMixedEnc(PerEffectiveSettingsConstraint settings, 
			byte coding, IISO8601DurationEndValue durationEnd) throws Exception {
		// Same order as perDecodeDurationEnd, with the end point carrying its own alternative. The
		// recurrence check is run on the duration both before and after the end point.
		long recurrence = 0;
		boolean isRecurrence = false;
		if (coding >= 51) {
			recurrence = perDecodeRecurrence();
			isRecurrence = true;
		}
		durationEnd.asnSetNewDurationEnd(context, isRecurrence);
		IISO8601DurationValue duration = durationEnd.asnGetDuration(context);
		perDecodeDuration(duration);
		setIntervalRecurrence(duration, isRecurrence, recurrence);		
		switch (coding) {
			case 41:
			case 51:
				perDecodeDateType(durationEnd.asnGetEndPoint(context).asnGetDate(context));
				break;
			case 42:
			case 52:
				perDecodeTimeType(settings, durationEnd.asnGetEndPoint(context).asnGetTime(context));
				break;
			case 43:
			case 53:
				perDecodeDateTimeMixedEnc(settings, durationEnd.asnGetEndPoint(context));
				break;
			default:
				throw new InvalidValueException("invalid TIME value", context.valuePath);
		}
		setIntervalRecurrence(durationEnd.asnGetDuration(context), isRecurrence, recurrence);		
		durationEnd.asnEndOfDurationEnd(context);
	}

	/**
	 * Duration End runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(DurationEnd runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
							"the value in decoded form is not consistent with its type",
							decoder.bytesRead, context.valuePath);
		}
		PerEffectiveSettingsConstraint settings = runtimeNode.settingsConstraint;
		byte coding = settings.coding[0];
		IISO8601DurationEndValue durationEnd = (IISO8601DurationEndValue) outValue;
		// In the mixed form the coding is a 6-bit stream alternative plus one.
		if (settings.isMixed) {
			int alternative = decoder.decodeUnalignedOneOctetBitField(6);
			coding = (byte) (alternative + 1);
			perDecodeDurationEndMixedEnc(runtimeNode.settingsConstraint, coding, durationEnd);
		} else {
			perDecodeDurationEnd(runtimeNode.settingsConstraint, coding, durationEnd);
		}
	}

	/*////////////////////////////////////////////////////////////////////////////
	 * Time
	 */
	protected void perDecodeInterval( PerEffectiveSettingsConstraint settings,
			byte coding, IISO8601TimeValue interval) throws Exception {
		// Groups of interval codings select the kind number passed to asnSetNewTimeValue and
		// whether it carries a recurrence. The created value is then cast to the matching
		// interface and filled by the mixed-form helper. The duration-only codings 37 and 47 are
		// handled inline.
		long recurrence = 0;
		boolean isRecurrence = false;
		switch (coding) {
			case 34:
			case 35:
			case 36: {
				interval.asnSetNewTimeValue(context, (byte) 4, false);
				perDecodeStartEndMixedEnc(settings, coding, (IISO8601StartEndValue) interval.asnGetTimeValue(context));
				break;
			}
			case 47:
				recurrence = perDecodeRecurrence();
				isRecurrence = true;
			case 37: {
				interval.asnSetNewTimeValue(context, (byte) 5, isRecurrence);
				IISO8601DurationValue duration = (IISO8601DurationValue) interval.asnGetTimeValue(context);
				perDecodeDuration(duration);
				setIntervalRecurrence(duration, isRecurrence, recurrence);
				duration.asnEndOfDuration(context);
				break;
			}
			case 44:
			case 45:
			case 46: {
				interval.asnSetNewTimeValue(context, (byte) 4, true);
				perDecodeStartEndMixedEnc(settings, coding, (IISO8601StartEndValue) interval.asnGetTimeValue(context));
				break;
			}
			case 38:
			case 39:
			case 40: {
				interval.asnSetNewTimeValue(context, (byte) 6, false);
				perDecodeStartDurationMixedEnc(settings, coding, (IISO8601StartDurationValue) interval.asnGetTimeValue(context));
				break;
			}
			case 48:
			case 49:
			case 50: {
				interval.asnSetNewTimeValue(context, (byte) 6, true);
				perDecodeStartDurationMixedEnc(settings, coding, (IISO8601StartDurationValue) interval.asnGetTimeValue(context));
				break;
			}
			case 41:
			case 42:
			case 43: {
				interval.asnSetNewTimeValue(context, (byte) 7, false);
				perDecodeDurationEndMixedEnc(settings, coding, (IISO8601DurationEndValue) interval.asnGetTimeValue(context));
				break;
			}
			case 51:
			case 52:
			case 53: {
				interval.asnSetNewTimeValue(context, (byte) 7, true);
				perDecodeDurationEndMixedEnc(settings, coding, (IISO8601DurationEndValue) interval.asnGetTimeValue(context));
				break;
			}
			default:
				throw new InvalidValueException("invalid TIME value", context.valuePath);
		}
		
	}

	/**
	 * Interval runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(Interval runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
							"the value in decoded form is not consistent with its type",
							decoder.bytesRead, context.valuePath);
		}
		byte coding = runtimeNode.settingsConstraint.coding[0];
		IISO8601IntervalValue interval = (IISO8601IntervalValue) outValue;
		// The settings' first coding is read but always replaced by the stream's 6-bit alternative
		// plus one.
		int alternative = decoder.decodeUnalignedOneOctetBitField(6);
		coding = (byte) (alternative + 1);
		perDecodeInterval(runtimeNode.settingsConstraint, coding, interval);
	}

	/**
	 * Same as visit(Interval): the coding always comes from a 6-bit stream alternative plus one,
	 * and perDecodeInterval does the rest.
	 */
	public void visit(RecInterval runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
							"the value in decoded form is not consistent with its type",
							decoder.bytesRead, context.valuePath);
		}
		byte coding = runtimeNode.settingsConstraint.coding[0];
		IISO8601IntervalValue interval = (IISO8601IntervalValue) outValue;
		int alternative = decoder.decodeUnalignedOneOctetBitField(6);
		coding = (byte) (alternative + 1);
		perDecodeInterval(runtimeNode.settingsConstraint, coding, interval);
	}

	/**
	 * ISO8601Time runtime node visitor.
	 * 
	 * @param runtimeNode
	 *            runtime tree node.
	 * @throws Exception
	 */
	public void visit(ISO8601Time runtimeNode) throws Exception {
		if (!outValue.asnIsNature(runtimeNode.getNature())) {
			throw new InvalidStructureException(
							"the value in decoded form is not consistent with its type",
							decoder.bytesRead, context.valuePath);
		}
		PerEffectiveSettingsConstraint settings = runtimeNode.settingsConstraint;
		byte coding = settings.coding[0];
		IISO8601TimeValue time = (IISO8601TimeValue) outValue;
		// The settings' coding is replaced by a 6-bit alternative plus one, which selects between
		// date, time of day, date-time and interval handling below.
		int alternative = decoder.decodeUnalignedOneOctetBitField(6);
		coding = (byte) (alternative + 1);

		byte fractionDigits = 0;
		// 1..14: date, 15..32: time of day, 33: date time, 34..53: intervals
		if (coding < 33) {
			if (coding <= 14) {
			
				if (coding <= 0) {
					throw new InvalidValueException("invalid TIME value", context.valuePath);
				}
				time.asnSetNewTimeValue(context, (byte) 1, false);
				perDecodeDate((IISO8601DateValue)time.asnGetTimeValue(context), coding);
			} else {
				// Time-of-day codings with a fraction carry their digit count in the stream as a
				// semi-constrained number plus one; other codings pass 0.
				if (coding >= 24) {
					long val = decoder.decodeAlignedSemiConstraintWholeNumber();
					fractionDigits = (byte) (val + 1);
				}
				time.asnSetNewTimeValue(context, (byte) 2, false);
				perDecodeTimeOfDay(settings, (IISO8601TimeOfDayValue)time.asnGetTimeValue(context), 
						coding, fractionDigits);
			}
		}
		else {
			if (coding == 33) {
				time.asnSetNewTimeValue(context, (byte) 3, false);
				perDecodeDateTimeMixedEnc(settings, (IISO8601DateTimeValue)time.asnGetTimeValue(context));
			} else {
				if (coding <= 53) {
					perDecodeInterval(runtimeNode.settingsConstraint, coding, time);
				} else {
					throw new InvalidValueException("invalid TIME value", context.valuePath);
				}
			}
		}
		
	}

	/**
	 * OID IRIs go to the character-string visitor, which converts their octets to a String by
	 * nature. RelativeOidIRI below does the same.
	 */
	public void visit(OidIRI runtimeNode) throws Exception {
		visit((NonKnownMultiplierCharacterString)runtimeNode);
	}

	public void visit(RelativeOidIRI runtimeNode) throws Exception {
		visit((NonKnownMultiplierCharacterString)runtimeNode);
	}
}
