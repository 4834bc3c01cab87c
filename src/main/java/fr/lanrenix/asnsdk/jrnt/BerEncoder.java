package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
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
import fr.lanrenix.asnsdk.jrnt.ber.BerBitStringTLV;
import fr.lanrenix.asnsdk.jrnt.ber.BerBooleanTLV;
import fr.lanrenix.asnsdk.jrnt.ber.BerIntIntegerTLV;
import fr.lanrenix.asnsdk.jrnt.ber.BerItem;
import fr.lanrenix.asnsdk.jrnt.ber.BerLongIntegerTLV;
import fr.lanrenix.asnsdk.jrnt.ber.BerNullTLV;
import fr.lanrenix.asnsdk.jrnt.ber.BerRealTLV;
import fr.lanrenix.asnsdk.jrnt.ber.BerStringTLV;
import fr.lanrenix.asnsdk.jrnt.ber.BerTLItem;
import fr.lanrenix.asnsdk.jrnt.ber.BerTagItem;
import fr.lanrenix.asnsdk.jrnt.ber.BerUnicodeStringTLV;
import fr.lanrenix.asnsdk.jrnt.ber.BerVItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
*internal class, not intended to be instanciated or inherited by users.<p>
* Visitor used to encode a value in BER (ITU-T X.690): every length is written in the definite
* form and every string in the primitive form.<p>
* <i>This class can't be serializable, because there
* are current encoding context variables.</i>
*/
public class BerEncoder extends RuntimeEncoder {

	/** the value being encoded */
	protected IValue inValue;

	/**
	 * the tags of the type being encoded, outermost first; the TLV of the type itself uses the
	 * last one, the others are added by addTaggedType. May be null for an untagged CHOICE or
	 * open type.
	 */
	protected BerTag[] inBerTag;

	/** the encoding of the last type visited */
	protected BerItem outBerItem;

	/** true for BER, false for DER (set by DerEncoder) */
	protected boolean berRule;


	// Constructor not public as it is intended to be used only from the
	// 'encode' method, here and in DerEncoder.
	protected BerEncoder(Context context, IValue value)
	{
		super(context);
		// berRule starts as BER. DerEncoder turns it off, which changes isRuleAccepted and the
		// boolean encoding.
		this.inValue = value;
		this.berRule = true;
	}


	/**
	* feature reserved to RNT
	*/
	public static int encode(
			Context context, int typeIndex, IValue value, OutputStream os)
			throws Asn1ValueException, IOException {
		int retCode = 0;

		// A fresh encoder is made on every call because the visitor keeps its working state (input
		// value, tags, output item) in fields.
		BerEncoder berEncoder = new BerEncoder(context, value);
		berEncoder.berRule = true;

		try{
			// work before encoding
			workBeforeEncoding(context, typeIndex, value);

			// encoding...
			AbstractSyntax abstractSyntax = (AbstractSyntax)context.getAbstractSyntax();
			// When accept returns, outBerItem holds the whole encoding, which is written out in
			// one step afterwards.
			TypeAssignment typeAss = abstractSyntax.getTypeAssignment(typeIndex);
			typeAss.accept(berEncoder);

			if (context.isEncodingTraceWhileEncoding()) {
				// While tracing, the stream is replaced by the one the tracer returns. The write
				// and stopEncodingTrace below both use that replaced stream.
				IEncodingTracer service = (IEncodingTracer)ConfigurationManager.getService(
						(short) 16);
				// The bytes written below pass through the stream the tracer returns.
				os = service.startEncodingTrace(context, os);
			}

			// The stream state is changed only around the write. If writing fails, the second
			// state is never set.
			context.setStreamState( (short) 1 );
			// writing the encoding
			berEncoder.outBerItem.write(os);
			context.setStreamState( (short) 2 );

			if (context.isEncodingTraceWhileEncoding()) {
				IEncodingTracer service = (IEncodingTracer)ConfigurationManager.getService(
						(short) 16);
				service.stopEncodingTrace(context, os);
			}

		}catch(Exception javaExc){
			// Every exception, from the visit or from writing, goes through handleException
			// instead of propagating directly.
			handleException(context, javaExc);
		}
		// The returned count and the length stored in the context are both the length of the whole
		// encoding that was written.
		context.setEncodingLength(berEncoder.outBerItem.getEncodingLength());
		retCode = berEncoder.outBerItem.getEncodingLength();

		return retCode;
	}


	/**
	 * Wraps outBerItem in one constructed TLV for each outer (explicit) tag of inBerTag, from the
	 * innermost (inBerTag.length - 2) to the outermost (0).
	 */
	protected void addTaggedType()
	{
		if (inBerTag == null)
			return;
		// This runs from the innermost outer tag outwards, so each new constructed TLV wraps the
		// one built before it. With tags [A, B, C], C is already the TLV of the type, B wraps it,
		// then A wraps that, giving A(B(C(...))). With a single tag the loop does nothing.
		for (int i = inBerTag.length - 2; i >= 0; i--) {
			outBerItem = new BerTagItem(inBerTag[i].value, outBerItem);
		}
	}


	/**
	 * True when a stored encoding (unknown extension, open type) of the given rule may be copied
	 * as is: a DER encoding is also a BER one, a BER one is not a DER one.
	 */
	protected boolean isRuleAccepted(short rule)
	{
		return rule == 4 || (berRule && rule == 3);
	}


	/**
	 * Encodes the decoded value held by a containing OCTET STRING / BIT STRING or by an open type
	 * into a standalone encoding, with the tags of its type assignment, and restores the visitor
	 * state afterwards. The encoding is left in outBerItem.
	 */
	protected void encodeTypeAssignmentValue(TypeAssignment typeAss, IValue value) throws Exception
	{
		// The caller's value and tags are saved because the nested visit overwrites both fields.
		IValue outerValue = inValue;
		BerTag[] outerBerTag = inBerTag;

		inValue = value;
		inBerTag = typeAss.berTag;
		// The type is visited directly, not its assignment, so that the value path keeps the
		// path of the enclosing value.
		context.valuePath.push(typeAss);
		// The type is resolved through the context because an assignment may refer to another
		// type.
		Type type = (Type) typeAss.getType(context);
		type.accept(this);
		// The tags of the assignment are added here, while inBerTag still holds them, so the
		// standalone encoding carries its full tag chain before the outer state is put back.
		addTaggedType();
		context.valuePath.pop();

		// outBerItem is not restored: it holds the nested encoding, which the caller reads next.
		inValue = outerValue;
		inBerTag = outerBerTag;
	}


	/**
	 * Returns the bytes of the encoding held in outBerItem.
	 */
	protected byte[] getOutBerItemBytes() throws IOException
	{
		// The buffer starts at the exact encoding length, so writing into it never needs to grow
		// it.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(outBerItem.getEncodingLength());
		outBerItem.write(outStream);
		return outStream.toByteArray();
	}


	/**
	 * Returns true when the value of a field must be encoded: always, unless it has a DEFAULT
	 * equal to the value and the context asks for default suppression (X.690 allows both in BER;
	 * DER always suppresses, see DerEncoder).
	 */
	protected boolean isEncodedField(SetSeqNamedType namedType, IValue value) throws Exception
	{
		// The order matters: equalValues is only reached when a DEFAULT exists and suppression is
		// asked for.
		return namedType.defaultValue == null
				|| !context.isDefaultSuppressionWhileEncoding()
				|| !namedType.type.equalValues(context, namedType.defaultValue, value);
	}


	////////////////////////////////////////////////////////////////////////////////
	// visite
	////////////////////////////////////////////////////////////////////////////////

	/**
	* feature reserved to RNT
	*/
	public void visit(TypeAssignment runtimeNode) throws Exception {
		context.valuePath.push(runtimeNode);

		// The tags of the assignment replace any tags left by a previous visit, and addTaggedType
		// then applies its outer tags.
		inBerTag = runtimeNode.berTag;
		runtimeNode.type.accept(this);
		addTaggedType();

		// The whole path is cleared, not popped, because this is the top of the visit and nothing
		// outer remains.
		context.valuePath.clear(true);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(JrntBoolean runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_BOOLEAN))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IBooleanValue localValue = (IBooleanValue) inValue;
		boolean value = localValue.asnGetBooleanValue( context );

		// Every primitive type reads the last entry of inBerTag, so its tag chain must be non-null
		// and non-empty here.
		outBerItem = new BerBooleanTLV(inBerTag[inBerTag.length - 1].value, value, context, berRule);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(IntInteger runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_INT_INTEGER))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IIntIntegerValue localValue = (IIntIntegerValue) inValue;
		int value = localValue.asnGetIntValue( context );

		outBerItem = new BerIntIntegerTLV(inBerTag[inBerTag.length - 1].value, value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(LongInteger runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_LONG_INTEGER))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		ILongIntegerValue localValue = (ILongIntegerValue) inValue;
		long value = localValue.asnGetLongValue( context );

		outBerItem = new BerLongIntegerTLV(inBerTag[inBerTag.length - 1].value, value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(HugeInteger runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_HUGE_INTEGER))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IOctetStringValue localValue = (IOctetStringValue) inValue;
		byte[] value = localValue.asnGetOSValue( context );

		// X.690 8.3.2: the contents octets are the shortest two's complement form.
		value = HugeInteger.removeNonSignficativeBytes(value);

		outBerItem = new BerStringTLV(inBerTag[inBerTag.length - 1].value, value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(Real runtimeNode) throws Exception {
		if (!(inValue.asnIsNature(IType.NATURE_REAL)))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IOctetStringValue localValue = (IOctetStringValue) inValue;
		// The value is already held as BER contents octets.
		byte[] value = localValue.asnGetOSValue( context );

		// A value stored in the base the type forbids is converted to another base first; a
		// forbiddenBase of 0 turns this check off.
		if (runtimeNode.forbiddenBase != 0 &&
				runtimeNode.forbiddenBase == RealToolkit.getType(value) )
				value = RealToolkit.changeBase(value, runtimeNode.forbiddenBase);

		outBerItem = new BerRealTLV(inBerTag[inBerTag.length - 1].value, value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(Enumerated runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);

		// An unknown value stored from decoding is written back before the range check below. That
		// check only knows the root and the known extensions, so it would refuse the stored value.
		if (runtimeNode.isExtensible) {
			UnknownExtensionValue unknownExtension = ((IExtEnumeratedValue) inValue).asnGetUnknownEnumeratedExtension(context);
			if (unknownExtension != null) {
				// The stored encoding is the contents octets of the unknown value, put back under
				// the tag of the type.
				if (!isRuleAccepted(unknownExtension.rule))
					throw new InvalidValueException("the encoding rule mismatch on unknown extension", context.valuePath);
				if (unknownExtension.encoding == null)
					throw new InvalidValueException("the unknown extension value encoding is not valid", context.valuePath);
				outBerItem = new BerStringTLV(inBerTag[inBerTag.length - 1].value, unknownExtension.encoding);
				return;
			}
		}

		int enumValue = ((IEnumeratedValue) inValue).asnGetEnumeratedValue( context );

		// The value must be one of the root or of the known extensions.
		boolean isFound = false;
		// The search stops at the first match.
		for (int i = 0; !isFound && i < runtimeNode.root.length; i++) {
			if (runtimeNode.root[i].value == enumValue)
				isFound = true;
		}
		// A type without extensions may have no extension array.
		if (runtimeNode.extensions != null) {
			for (int i = 0; !isFound && i < runtimeNode.extensions.length; i++) {
				if (runtimeNode.extensions[i].value == enumValue)
					isFound = true;
			}
		}
		if (!isFound)
			throw new InvalidValueException("the value has an invalid enumerated value", context.valuePath);

		// X.690 8.4: the encoding of the integer value associated with the enumeration.
		outBerItem = new BerIntIntegerTLV(inBerTag[inBerTag.length - 1].value, enumValue);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(Null runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_NULL))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);

		outBerItem = new BerNullTLV(inBerTag[inBerTag.length - 1].value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(SequenceOf runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);

		ISetSeqOfValue localValue = (ISetSeqOfValue) inValue;

		// The outer tags are saved before inBerTag is reused for the elements. The container TL
		// must be built from them, not from the element tags.
		BerTag[] outerBerTag  = inBerTag;
		// For the loop, inBerTag holds the element tags; the outer tags are put back after it.
		inBerTag = runtimeNode.namedType.berTag;
		Type elementType      = runtimeNode.namedType.type;
		// With a count of 0, the container is written with empty contents.
		int count  = localValue.asnGetSetSeqOfCount( context );

		BerTLItem outerTLItem = new BerTLItem( outerBerTag[outerBerTag.length - 1].value );

		context.valuePath.push(runtimeNode.namedType);
		context.valuePath.pop();
		for (int i = 0; i < count; i++) {
			// Each element gets its own occurrence in the value path, so an error names the
			// element's position.
			context.valuePath.pushNewOcc(runtimeNode.namedType);
			inValue = localValue.asnGetSetSeqOfValue(context, i);
			// A null element ends the encoding with an exception. Unlike a missing mandatory
			// field, it does not go through the error mode.
			if(inValue == null)
				throw new InvalidValueException("the Set/Sequence Of value must not contain a null element", context.valuePath);
			elementType.accept(this);
			addTaggedType();
			outerTLItem.addBerItem(outBerItem);
			context.valuePath.pop();
		}
		// The elements stay in the order of the value.
		outerTLItem.closeContents( (short) 0 );

		// outBerItem is left on the container so that the caller's addTaggedType wraps the whole
		// list, not the last element.
		inValue    = localValue;
		inBerTag   = outerBerTag;
		outBerItem = outerTLItem;
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(SetOf runtimeNode) throws Exception {
		// BER does not order the elements of a SET OF (only DER does, see DerEncoder).
		visit((SequenceOf) runtimeNode);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(Sequence runtimeNode) throws Exception {
		SetSeqNamedType namedType;
		SetSeqExtensionAddition extNamedType;

		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		ISetSeqValue localValue = (ISetSeqValue) inValue;

		BerTag[] outerBerTag  = inBerTag;
		Type elementType      = null;
		// The outer TL uses the last tag in the chain; any outer tags are added by the caller
		// through addTaggedType.
		BerTLItem outerTLItem = new BerTLItem( outerBerTag[outerBerTag.length - 1].value );

		// Only the first root part is encoded here. The second one follows the extensions further
		// down.
		for (int i = 0; i < runtimeNode.root1Count; i++) {
			namedType       = runtimeNode.root[i];
			inBerTag        = namedType.berTag;
			elementType     = namedType.type;

			inValue = localValue.asnGetSetSeqValue( context, namedType);
			if (inValue != null) {
				if (isEncodedField(namedType, inValue)) {
					context.valuePath.push(namedType);
					elementType.accept( this );
					addTaggedType();
					outerTLItem.addBerItem(outBerItem) ;
					context.valuePath.pop();
				}
			}
			else {
				// missing mandatory value
				if (namedType.isMandatory == true) {
					// When the error mode lets the encoding go on, the missing field is simply
					// left out.
					ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidStructureException("the value has a mandatory field missing", context.valuePath));
				}
			}
		}

		// extensions
		if (runtimeNode.isExtensible()) {
			for (int i = 0; i < runtimeNode.extensionCount; i++) {
				extNamedType = runtimeNode.extensions[i];
				if (extNamedType.isGroup) {
					// The fields of a group are looked at only when the group is present. A
					// missing mandatory field inside a present group is still reported.
					if (((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent( context, extNamedType )) {
						for (int j = 0; j < extNamedType.root.length; j++) {
							namedType       = extNamedType.root[j];
							inBerTag        = namedType.berTag;
							elementType     = namedType.type;

							inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue( context, extNamedType, namedType);
							if (inValue != null) {
								if (isEncodedField(namedType, inValue)) {
									context.valuePath.push(namedType);
									elementType.accept( this);
									addTaggedType();
									outerTLItem.addBerItem(outBerItem);
									context.valuePath.pop();
								}
							}
							else {
								// missing mandatory value
								if (namedType.isMandatory == true) {
									ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidStructureException("the value has a mandatory field missing", context.valuePath));
								}
							}
						}
					}
				}
				else {
					// A single extension addition is optional, so when it is missing nothing is
					// reported.
					namedType       = extNamedType.root[0];
					inBerTag        = namedType.berTag;
					elementType     = namedType.type;
					inValue = localValue.asnGetSetSeqValue(context, namedType);
					if (inValue != null) {
						if (isEncodedField(namedType, inValue)) {
							context.valuePath.push(namedType);
							elementType.accept( this);
							addTaggedType();
							outerTLItem.addBerItem(outBerItem) ;
							context.valuePath.pop();
						}
					}
				}
			}

			// Unknown extensions are put after every known extension addition and before the
			// second root part, which is where the extension marker places them in the SEQUENCE.
			// Moving this loop would put their TLVs in the wrong position.
			int countExt = ((IExtSetSeqValue)localValue).asnGetUnknownSetSeqExtensionCount( context );
			for (short i = 0; i < countExt; i++) {
				UnknownExtensionValue unknownExtension = ((IExtSetSeqValue)localValue).asnGetUnknownSetSeqExtension(context, i);
				if(unknownExtension != null) {
					// Unknown extensions are copied byte for byte (whole TLVs), so they are only
					// accepted if they were captured with a compatible rule.
					if(!isRuleAccepted(unknownExtension.rule))
						throw new InvalidValueException("the encoding rule mismatch on unknown extension", context.valuePath);
					if (unknownExtension.encoding == null)
						throw new InvalidValueException("the unknown extension value encoding is not valid", context.valuePath);
					outerTLItem.addBerItem( new BerVItem(unknownExtension.encoding));
				}
			}

			// The second root part only exists after an extension marker, so it is only encoded
			// for an extensible type.
			for (int i = 0; i < runtimeNode.root2Count; i++) {
				// The second root part is kept after the first in the same root array, starting at
				// index root1Count.
				namedType       = runtimeNode.root[runtimeNode.root1Count + i];
				inBerTag        = namedType.berTag;
				elementType     = namedType.type;
				inValue = localValue.asnGetSetSeqValue(context, namedType);
				if (inValue != null) {
					if (isEncodedField(namedType, inValue)) {
						context.valuePath.push(namedType);
						elementType.accept( this);
						addTaggedType();
						outerTLItem.addBerItem(outBerItem) ;
						context.valuePath.pop();
					}
				}
				else {
					// missing mandatory value
					if (namedType.isMandatory == true) {
						ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidStructureException("the value has a mandatory field missing", context.valuePath));
					}
				}
			}
		}

		outerTLItem.closeContents( (short) 0 );

		// restauration de l'environnement
		inValue    = localValue;
		inBerTag   = outerBerTag;
		outBerItem = outerTLItem;
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(Set runtimeNode) throws Exception {
		// BER lets the components of a SET go in any order (X.690 8.11.2): they are written as
		// for a SEQUENCE, in the order of their definition. Only DER sorts them (see
		// DerEncoder). The nature checked is the one of the SET.
		visit((Sequence) runtimeNode);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(Choice runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IChoiceValue localValue = (IChoiceValue) inValue;

		if (runtimeNode.isExtensible) {
			UnknownExtensionValue unknownExtension = ((IExtChoiceValue) localValue).asnGetUnknownChoiceExtension(context);
			if (unknownExtension != null) {
				// The stored encoding is the whole TLV of the unknown alternative; the outer tags
				// of the CHOICE, if any, are added by the caller.
				if (!isRuleAccepted(unknownExtension.rule))
					throw new InvalidValueException("the encoding rule mismatch on unknown extension", context.valuePath);
				if (unknownExtension.encoding == null)
					throw new InvalidValueException("the unknown extension value encoding is not valid", context.valuePath);
				// The outer tags of the CHOICE, if any, still apply to this stored TLV through the
				// caller's addTaggedType.
				outBerItem = new BerVItem(unknownExtension.encoding);
				return;
			}
		}

		// search alternative by name (should be found)
		IChoiceNamedType iChoiceNamedType = localValue.asnGetChoiceNamedType(context, runtimeNode.namedType);
		if (iChoiceNamedType == null)
			throw new InvalidStructureException("the value has an invalid choice alternative", context.valuePath);

		short alternative = iChoiceNamedType.getFieldNumber(context);
		// The field number from the value is used directly as the index into the alternatives of
		// the type.
		ChoiceNamedType namedType = runtimeNode.namedType[alternative];

		// A CHOICE has no TLV of its own: its encoding is the one of the chosen alternative, with
		// the alternative's tags. The explicit tags of the CHOICE are added by the caller.
		BerTag[] outerBerTag = inBerTag;
		// From here on inBerTag holds the alternative's tags. The CHOICE's own tags, saved above,
		// only come back after the alternative is encoded, and the caller uses them.
		inBerTag = namedType.berTag;

		context.valuePath.push(namedType);
		inValue = localValue.asnGetChoiceValue(context);
		namedType.type.accept(this);
		addTaggedType();
		context.valuePath.pop();

		// outBerItem is not restored. It stays as the alternative's encoding, which is the
		// encoding of the CHOICE.
		inValue  = localValue;
		inBerTag = outerBerTag;
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(OctetString runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_OCTET_STRING))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IOctetStringValue localValue = (IOctetStringValue) inValue;
		byte[] value = localValue.asnGetOSValue( context );

		outBerItem = new BerStringTLV(inBerTag[inBerTag.length - 1].value, value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(ContainingOctetString runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_CONTAINING_OCTET_STRING))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IOpenTypeValue localValue = (IOpenTypeValue) inValue;
		byte[] bas;

		// An encoded value is copied into the OCTET STRING as is, without checking it against the
		// contained type.
		if (!localValue.asnIsDecodedValue(context)) {
			// octet string value
			bas = localValue.asnGetEncodedValue(context);
		}
		else {
			// typed value
			int index = localValue.asnGetDecodedTypeIndex(context);
			AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
			// The type index of the decoded value must name an existing type assignment of the
			// abstract syntax.
			if (index >= abstractSyntax.typeAssignment.length)
				throw new InvalidValueException("the typeAssignment of the value does not match the content constraint", context.valuePath);
			TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];

			// check encoding type
			if (runtimeNode.encodedByValue != null)
				throw new InvalidValueException("containing octet string in decoded form expected", context.valuePath);

			// The contained value is encoded with the same rule, as a complete encoding.
			encodeTypeAssignmentValue(containingTypeAss, localValue.asnGetDecodedValue(context));
			bas = getOutBerItemBytes();
		}

		outBerItem = new BerStringTLV(inBerTag[inBerTag.length - 1].value, bas);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(BitString runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_BIT_STRING))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IBitStringValue localValue = (IBitStringValue) inValue;
		byte[] value  = localValue.asnGetBSValue( context );
		int bitCount  = localValue.asnGetBSBitCount( context );

		// BER keeps the trailing 0 bits of a value with named bits (only DER removes them).
		outBerItem = new BerBitStringTLV(inBerTag[inBerTag.length - 1].value, bitCount, value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(ContainingBitString runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_CONTAINING_BIT_STRING))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IContainingBitStringValue localValue = (IContainingBitStringValue) inValue;
		byte[] bas;
		int bitLen;

		if (!localValue.asnIsDecodedValue(context)) {
			// bit string value
			bas = localValue.asnGetEncodedValue(context);
			// For an already encoded value the bit count comes from the value itself and may not
			// be a multiple of 8.
			bitLen = localValue.asnGetCBSBitCount(context);
		}
		else {
			// typed value
			int index = localValue.asnGetDecodedTypeIndex(context);
			AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
			if (index >= abstractSyntax.typeAssignment.length)
				throw new InvalidValueException("the typeAssignment of the value does not match the content constraint", context.valuePath);
			TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];

			// check encoding type
			if (runtimeNode.encodedByValue != null)
				throw new InvalidValueException("containing bit string in decoded form expected", context.valuePath);

			// The contained value is encoded with the same rule, as a complete encoding, and
			// fills whole octets.
			encodeTypeAssignmentValue(containingTypeAss, localValue.asnGetDecodedValue(context));
			bas = getOutBerItemBytes();
			// A decoded contained value always fills whole octets: for example, a 5-byte encoding
			// gives a bit length of 40.
			bitLen = bas.length << 3;
		}

		outBerItem = new BerBitStringTLV(inBerTag[inBerTag.length - 1].value, bitLen, bas);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(KnownMultiplierCharacterString runtimeNode) throws Exception {
		short nature = runtimeNode.getNature();
		if (!inValue.asnIsNature(nature))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
		String value = localValue.asnGetUSValue( context );

		// BMPString and UniversalString are converted to 2 and 4 octets per character, the other
		// strings take one octet per character.
		outBerItem = new BerUnicodeStringTLV( context, inBerTag[inBerTag.length - 1].getValue(), nature, value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(NonKnownMultiplierCharacterString runtimeNode) throws Exception {
		short nature = runtimeNode.getNature();
		if (!inValue.asnIsNature(nature))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);

		byte[] bytesValue;
		// Natures 36 (UTF8String), 50 (OID-IRI) and 51 (RELATIVE-OID-IRI) hold Java strings,
		// encoded in UTF-8; the others hold their octets.
		if (nature == IType.NATURE_UTF8_STRING || nature == IType.NATURE_OID_IRI || nature == IType.NATURE_RELATIVE_OID_IRI) {
			IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
			String valueString = localValue.asnGetUSValue(context);
			bytesValue = UnicodeStringValue.convertStringToUnicode(context, valueString, 36);
		}
		else {
			IOctetStringValue localValue = (IOctetStringValue) inValue;
			bytesValue = localValue.asnGetOSValue(context);
		}

		outBerItem = new BerStringTLV(inBerTag[inBerTag.length - 1].value, bytesValue);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(OidIRI runtimeNode) throws Exception {
		visit((NonKnownMultiplierCharacterString) runtimeNode);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(RelativeOidIRI runtimeNode) throws Exception {
		visit((NonKnownMultiplierCharacterString) runtimeNode);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(Time runtimeNode)throws Exception {
		short nature = runtimeNode.getNature();
		if(!inValue.asnIsNature(nature))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;

		// BER takes the UTCTime / GeneralizedTime string as it is (only DER canonizes it).
		String value = localValue.asnGetUSValue( context );

		outBerItem = new BerUnicodeStringTLV( context, inBerTag[inBerTag.length - 1].getValue(), nature, value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(ObjectIdentifier runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IOctetStringValue localValue = (IOctetStringValue) inValue;
		// The value of an OBJECT IDENTIFIER / RELATIVE-OID is held as its BER contents octets.
		byte[] value = localValue.asnGetOSValue( context );

		outBerItem = new BerStringTLV(inBerTag[inBerTag.length - 1].value, value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(External runtimeNode) throws Exception {
		// encoded as its associated sequence type
		visit(runtimeNode.sequence);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(EmbeddedPdv runtimeNode) throws Exception {
		// encoded as its associated sequence type
		visit(runtimeNode.sequence);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(InstanceOf runtimeNode) throws Exception {
		// encoded as its associated sequence type
		visit(runtimeNode.sequence);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(UnrestrictedCharacterString runtimeNode) throws Exception {
		// encoded as its associated sequence type
		visit(runtimeNode.sequence);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(OpenTypeFieldType runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_OPEN_TYPE))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IOpenTypeValue localValue = (IOpenTypeValue) inValue;

		// An open type has no TLV of its own: its encoding is the complete encoding of the value
		// it carries. Its explicit tags, if any, are added by the caller.
		if (!localValue.asnIsDecodedValue(context)) {
			short rule = localValue.asnGetEncodedRule(context);
			byte[] encoding = localValue.asnGetEncodedValue(context);

			// check encoding rule
			if (!isRuleAccepted(rule))
				throw new InvalidValueException("the encoding rule mismatch on open type", context.valuePath);

			// The stored bytes are taken as one or more whole TLVs and written byte for byte, so
			// only the rule check guards them.
			outBerItem = new BerVItem(encoding);
		}
		else {
			int index = localValue.asnGetDecodedTypeIndex(context);
			AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
			if (index >= abstractSyntax.typeAssignment.length)
				throw new InvalidValueException("the type in the open type is not a valid message type", context.valuePath);
			TypeAssignment openTypeAss = abstractSyntax.typeAssignment[index];

			// The encoding left in outBerItem already includes the tags of the carried type's
			// assignment. Nothing is added here apart from the explicit tags the caller applies.
			encodeTypeAssignmentValue(openTypeAss, localValue.asnGetDecodedValue(context));
		}
	}



	////////////////////////////////////////////////////////////////////////////////
	// ISO 8601 time types (X.690 8.26: the UTF-8 encoding of the value notation)
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Puts the text form of a TIME value in outBerItem, as a primitive string.
	 */
	protected void encodeTimeString(String value) throws Exception
	{
		// TIME text is converted with the same conversion as UTF8String values, giving UTF-8
		// octets.
		byte[] bytesValue = UnicodeStringValue.convertStringToUnicode(context, value, 36);
		outBerItem = new BerStringTLV(inBerTag[inBerTag.length - 1].value, bytesValue);
	}


	/**
	 * Sends a TIME value that matches none of the settings of its type to the encoding error
	 * mode, and returns the settings as given.
	 */
	protected Settings checkTimeSettings(Settings settings) throws Exception
	{
		// A null settings object means the value matched none of the type's settings. When the
		// error mode lets the encoding go on, null is returned and the helpers below fall back to
		// their defaults.
		if (settings == null) {
			ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidValueException("invalid TIME value", context.valuePath));
		}
		return settings;
	}


	/**
	 * Returns the number of year digits of the settings; 4 without settings.
	 */
	protected static int getYearDigits(Settings settings)
	{
		// Without settings, years are written with 4 digits.
		return settings == null ? 4 : ISO8601TimeToolkit.getYearDigits(settings);
	}


	/**
	 * Returns true when the settings write the sign of the year, or without settings.
	 */
	protected static boolean isYearSigned(Settings settings)
	{
		// Without settings, the year is treated as signed.
		return settings == null || ISO8601TimeToolkit.isYearSigned(settings);
	}


	/**
	 * Sends a TIME value whose text cannot be formed to the encoding error mode; when the mode
	 * lets the encoding go on, the fixed value given is written instead.
	 */
	protected String handleTimeError(InvalidValueException e, String fallback) throws Exception
	{
		// The exception is raised again with the current value path so that the error points to
		// the field being encoded.
		ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidValueException(e.getMessage(), context.valuePath));
		return fallback;
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(Date runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IISO8601DateValue date = (IISO8601DateValue) inValue;
		// The settings decide how many year digits are written and whether the year carries a
		// sign.
		Settings settings = checkTimeSettings(ISO8601TimeToolkit.getSettingsDate(runtimeNode.settingsConstraint, date, false));

		String value;
		try {
			value = ISO8601TimeToolkit.dateToString(date, getYearDigits(settings), isYearSigned(settings));
		}
		catch (InvalidValueException e) {
			// This fixed text is only used when the error mode lets the encoding go on after a
			// failure.
			value = handleTimeError(e, "0000");
		}
		encodeTimeString(value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(TimeOfDay runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IISO8601TimeOfDayValue timeOfDay = (IISO8601TimeOfDayValue) inValue;
		// the settings are only checked
		checkTimeSettings(ISO8601TimeToolkit.getSettingsTimeOfDay(runtimeNode.settingsConstraint, timeOfDay, false));

		String value;
		try {
			value = ISO8601TimeToolkit.timeOfDayToString(timeOfDay);
		}
		catch (InvalidValueException e) {
			value = handleTimeError(e, "00");
		}
		encodeTimeString(value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(DateTime runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IISO8601DateTimeValue dateTime = (IISO8601DateTimeValue) inValue;
		Settings settings = checkTimeSettings(ISO8601TimeToolkit.getSettingsDateTime(runtimeNode.settingsConstraint, dateTime, false));

		String value;
		try {
			value = ISO8601TimeToolkit.dateTimeToString(dateTime, getYearDigits(settings), isYearSigned(settings));
		}
		catch (InvalidValueException e) {
			value = handleTimeError(e, "0000-01-01T00");
		}
		encodeTimeString(value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(Duration runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IISO8601DurationValue duration = (IISO8601DurationValue) inValue;
		// the settings are only checked
		checkTimeSettings(ISO8601TimeToolkit.getSettingsDuration(runtimeNode.settingsConstraint, duration, false));

		String value;
		try {
			value = ISO8601TimeToolkit.durationToString(duration);
		}
		catch (InvalidValueException e) {
			value = handleTimeError(e, "P1Y");
		}
		encodeTimeString(value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(StartEnd runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IISO8601StartEndValue startEnd = (IISO8601StartEndValue) inValue;
		Settings settings = checkTimeSettings(ISO8601TimeToolkit.getSettingsStartEnd(runtimeNode.settingsConstraint, startEnd, false));

		String value;
		try {
			value = ISO8601TimeToolkit.startEndToString(startEnd, getYearDigits(settings), isYearSigned(settings));
		}
		catch (InvalidValueException e) {
			value = handleTimeError(e, "0000-01-01T00/0000-01-01T00");
		}
		encodeTimeString(value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(StartDuration runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IISO8601StartDurationValue startDuration = (IISO8601StartDurationValue) inValue;
		Settings settings = checkTimeSettings(ISO8601TimeToolkit.getSettingsStartDuration(runtimeNode.settingsConstraint, startDuration, false));

		String value;
		try {
			value = ISO8601TimeToolkit.startDurationToString(startDuration, getYearDigits(settings), isYearSigned(settings));
		}
		catch (InvalidValueException e) {
			value = handleTimeError(e, "0000-01-01T00/P1Y");
		}
		encodeTimeString(value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(DurationEnd runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IISO8601DurationEndValue durationEnd = (IISO8601DurationEndValue) inValue;
		Settings settings = checkTimeSettings(ISO8601TimeToolkit.getSettingsDurationEnd(runtimeNode.settingsConstraint, durationEnd, false));

		String value;
		try {
			value = ISO8601TimeToolkit.durationEndToString(durationEnd, getYearDigits(settings), isYearSigned(settings));
		}
		catch (InvalidValueException e) {
			value = handleTimeError(e, "P1Y/0000-01-01T00");
		}
		encodeTimeString(value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(Interval runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IISO8601IntervalValue interval = (IISO8601IntervalValue) inValue;
		Settings settings = checkTimeSettings(ISO8601TimeToolkit.getSettingsInterval(runtimeNode.settingsConstraint, interval, false));

		String value;
		try {
			value = ISO8601TimeToolkit.intervalToString(interval, getYearDigits(settings), isYearSigned(settings));
		}
		catch (InvalidValueException e) {
			value = handleTimeError(e, "P1Y");
		}
		encodeTimeString(value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(RecInterval runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IISO8601IntervalValue interval = (IISO8601IntervalValue) inValue;
		Settings settings = checkTimeSettings(ISO8601TimeToolkit.getSettingsRecInterval(runtimeNode.settingsConstraint, interval, false));

		String value;
		try {
			// A recurring interval is formatted like an interval. It differs only in the settings
			// lookup and in the fallback text.
			value = ISO8601TimeToolkit.intervalToString(interval, getYearDigits(settings), isYearSigned(settings));
		}
		catch (InvalidValueException e) {
			value = handleTimeError(e, "R/P1Y");
		}
		encodeTimeString(value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(ISO8601Time runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IISO8601TimeValue isoTime = (IISO8601TimeValue) inValue;
		Settings settings = checkTimeSettings(ISO8601TimeToolkit.getSettingsISO8601Time(runtimeNode.settingsConstraint, isoTime, false));

		String value;
		try {
			value = ISO8601TimeToolkit.ISO8601TimeToString(isoTime, getYearDigits(settings), isYearSigned(settings));
		}
		catch (InvalidValueException e) {
			value = handleTimeError(e, "00");
		}
		encodeTimeString(value);
	}

}
