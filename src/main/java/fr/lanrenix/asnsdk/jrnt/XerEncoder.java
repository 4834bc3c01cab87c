/*
 * Encodes an ASN.1 value as XER by walking the runtime type tree as a visitor. The walk builds a
 * tree of DOMElement nodes, and the static encode method then serializes that tree to a stream
 * through DomXerSerializer. Three fields act as shared registers: inValue and inXerTag carry the
 * value and the element name into a visit, and outElement carries the finished element back out.
 * Each constructed type saves its own value and tag, sets them for each child, calls accept,
 * collects outElement, and restores the saved pair before publishing its own element. The
 * context's valuePath is pushed and popped around each child, so errors report where they
 * happened.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.si.IBigIntegerSupport;
import fr.lanrenix.asnsdk.japi.si.IEncodingTracer;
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
import fr.lanrenix.asnsdk.japi.vi.ISetSeqExtensionGroup;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.jrnt.xer.DomXerSerializer;

import java.io.IOException;
import java.io.OutputStream;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * this class is the XER coder of the SDK JRNT.
 * It is able to encode any value into the XER format specified in the ITU standard X.693
 * Cf. RuntimeEncoder for an overall description of the encoders principles.
 */
public class XerEncoder extends RuntimeEncoder
{
    /**
     *  the input value is the value to encode.
     */
    protected IValue inValue;
    /**
     * the  XerTag input is the xerTag of the value to encode
     */
    protected XerTag inXerTag;
    /**
     * the output DOMElement contains the DOM of the XER encoding of the input value.
     */
    protected DOMElement outElement;
    /**
     * the encoding rule of this encoder, checked against the rule of unknown extension encodings.
     */
    protected short rule;
    /**
     * encodes a xer value to a stream passed in parameter
     * @param context the current runtime context
     * @param typeDefIndex the index in the typeReferences array of this runtime of the children type definition
     * @param val the val to encode
     * @param outputStream the stream the encoder will write to
     * @return the number of encoded bytes.
     * @throws Asn1ValueException if the input value has a wrong structure.
     */
    public static int encode(Context context, int typeDefIndex, IValue val, OutputStream outputStream) throws Asn1ValueException, IOException
    {
        // Any exception thrown while building or serializing is caught below and passed to
        // handleException. This includes the InvalidStructureException and InvalidValueException
        // that the visitors raise.
        try
        {
            // Called before the type tree is visited, with the same type index and value that the
            // walk will use.
            workBeforeEncoding(context, typeDefIndex, val);
            // The abstract syntax is cast to the runtime AbstractSyntax so that the assignment at
            // typeDefIndex can be fetched. That assignment becomes the root of the walk.
            AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
            TypeAssignment typeAss = abstractSyntax.getTypeAssignment(typeDefIndex);
            // Each call builds its own encoder, so the inValue, inXerTag and outElement registers
            // start fresh for every encoding.
            XerEncoder xerEncoder = new XerEncoder(context, val);
            // accept dispatches to visit(TypeAssignment). When it returns, xerEncoder.outElement
            // holds the root element of the whole value.
            typeAss.accept(xerEncoder);
            // the DOM object is now built and is serialized to the output stream.


            if (context.isEncodingTraceWhileEncoding())
            {
                // The tracer may hand back a different stream. The reassigned outputStream is the
                // one the serializer writes to and the one later passed to stopEncodingTrace.
                IEncodingTracer service = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                outputStream = service.startEncodingTrace(context, outputStream);
            }

            // The stream state stays UNDEFINED while serialization runs and becomes FINAL only
            // after serialize returns. If serialize throws, FINAL is never set and the catch block
            // runs instead.
            context.setStreamState(Context.STREAM_STATE_UNDEFINED);
            DomXerSerializer encoder = new DomXerSerializer();
            // The serializer takes a document rather than an element, so the root element is
            // attached as the single child of a new DOMDocument.
            DOMDocument doc = new DOMDocument();
            doc.addDOMSon(xerEncoder.outElement);
            // The byte count returned by serialize becomes both the length recorded on the context
            // and the method's result.
            int length = encoder.serialize(doc, outputStream);

            context.setStreamState(Context.STREAM_STATE_FINAL);
            if (context.isEncodingTraceWhileEncoding())
            {
                // The tracing check is made again after serialization. The stream given back by
                // startEncodingTrace is passed in so the tracer can close the trace on the same
                // stream it opened.
                IEncodingTracer service = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                service.stopEncodingTrace(context, outputStream);
            }

            // The length is stored on the context as well as returned, so callers that only keep
            // the context can still read it.
            context.setEncodingLength(length);

            return length;
        }
        catch (Exception javaExc)
        {
            handleException(context, javaExc);
            // Reached only if handleException returns instead of throwing.
            return 0;
        }
    }

    /**
     * Creates an encoder for the given value.
     * It's protected. One should use the static method encode() to get an instance.
     */
    protected XerEncoder(Context context, IValue val)
    {
        // The value to encode is stored in inValue before any visit runs. The root visit reads it
        // first and then replaces it while descending into children.
        super(context);
        inValue = val;
        // Every unknown-extension check below compares an extension's rule with this field. The
        // check passes when the two are equal, or when this field is not 6 and the extension's
        // rule is 6.
        rule = 5;
    }

    // implementation of the RuntimeTypeVisitor interface

    /**
     * this visitor does the real work for visiting the root item of the whole typeRef array.
     * @param runtimeNode the type which will be encoded.
     */
    public void visit(TypeAssignment runtimeNode) throws Exception
    {
        // The assignment is pushed first, so that errors raised anywhere below report a path
        // starting from it.
        context.valuePath.push(runtimeNode);
        // The assignment's own XER tag names the root element. The tag is reset to null after the
        // walk so no stale tag is left in the register.
        inXerTag = runtimeNode.xerTag;
        // The visit of the underlying type leaves the finished root element in outElement, and
        // visit(TypeAssignment) leaves it there for encode to pick up.
        runtimeNode.type.accept(this);
        inXerTag = null;
        // The path is cleared once the root element exists, so the context keeps no entries from
        // this walk.
        context.valuePath.clear(true);
    }

    public void visit(JrntBoolean runtimeNode) throws Exception
    {
        // Every visitor starts with this kind of check. A value whose nature differs from the
        // visited type is rejected, carrying the current valuePath, before any cast is attempted
        // on it.
        if (!inValue.asnIsNature(IType.NATURE_BOOLEAN))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }

        IBooleanValue localValue = (IBooleanValue) inValue;
        boolean value = localValue.asnGetBooleanValue(context);

        // The boolean becomes an empty element named true or false, for example <true/>.
        DOMElement emptyTag = new DOMElement((value ? "true" : "false"), null);
        // With no tag, the empty element is the result itself. With a tag Flag it is wrapped,
        // giving <Flag><false/></Flag>.
        if (inXerTag == null)
        {
            outElement = emptyTag;
        }
        else
        {
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(emptyTag);
        }
    }

    public void visit(IntInteger runtimeNode) throws Exception
    {
        // The nature check guards the cast to IIntIntegerValue on the next lines.
        if (!inValue.asnIsNature(IType.NATURE_INT_INTEGER))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }

        IIntIntegerValue localValue = (IIntIntegerValue) inValue;
        int value = localValue.asnGetIntValue(context);
        // Unlike BOOLEAN, this visit reads inXerTag.value with no null branch, so it needs a tag
        // from its caller. For example, the value 42 under tag n gives <n>42</n>, and -7 gives
        // <n>-7</n>.
        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(Integer.toString(value)));
    }


    public void visit(SequenceOf runtimeNode) throws Exception
    {
        // The expected nature comes from the node itself, so SEQUENCE OF and SET OF nodes each
        // check against their own nature.
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }

        ISetSeqOfValue localValue = (ISetSeqOfValue) inValue;
        // The outer tag names the list element. Each element inside it is named by the tag of the
        // component's namedType.
        XerTag outerXerTag = inXerTag;
        inXerTag = runtimeNode.namedType.xerTag;
        Type elementType = runtimeNode.namedType.type;
        // The element count is read once before the loop; each element value is then fetched by
        // its index.
        int count = localValue.asnGetSetSeqOfCount(context);
        // The wrapper exists even when count is 0, so an empty list encodes as an empty element
        // such as <list/>.
        DOMElement outerElement = new DOMElement(outerXerTag.value, null);

        context.valuePath.push(runtimeNode.namedType);
        context.valuePath.pop();
        // Elements are visited in index order. Each occurrence is pushed with pushNewOcc, so path
        // entries for repeated elements can be told apart, and is popped after its element is
        // appended.
        for (int i = 0; i < count; ++i)
        {
            context.valuePath.pushNewOcc(runtimeNode.namedType);
            // inValue is overwritten for each element. The list value itself is kept in localValue
            // and restored after the loop.
            inValue = localValue.asnGetSetSeqOfValue(context, i);

            // Each element's visit overwrites outElement, so the element is appended to the
            // wrapper right after accept returns, before the next iteration replaces it.
            elementType.accept(this);
            outerElement.addDOMSon(outElement);
            context.valuePath.pop();
        }
        // Restoring the list value and the outer tag lets the caller continue with its own
        // registers. The wrapper is then published as this visit's result.
        inValue = localValue;
        inXerTag = outerXerTag;
        outElement = outerElement;
    }

    public void visit(SetOf runtimeNode) throws Exception
    {
        // The cast picks the SequenceOf overload, so SET OF is encoded exactly like SEQUENCE OF.
        // Elements keep their stored order here; this method does not sort them.
        visit((SequenceOf) runtimeNode);
    }

    public void visit(LongInteger runtimeNode) throws Exception
    {
        // The long nature is checked separately from the int nature, so an int-shaped value sent
        // to a LongInteger node is rejected.
        if (!inValue.asnIsNature(IType.NATURE_LONG_INTEGER))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }

        ILongIntegerValue localValue = (ILongIntegerValue) inValue;
        long value = localValue.asnGetLongValue(context);
        // The long is written with Long.toString. For example, -9000000000 under tag n gives
        // <n>-9000000000</n>.
        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(Long.toString(value)));
    }

    public void visit(HugeInteger runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(IType.NATURE_HUGE_INTEGER))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }
        // The large integer is held as a byte array read through the octet-string accessor.
        IOctetStringValue localValue = (IOctetStringValue) inValue;
        byte[] value = localValue.asnGetOSValue(context);
        outElement = new DOMElement(inXerTag.value, null);

        // The configured big-integer support service is fetched on each call. Its
        // byteArrayToString output becomes the element's text.
        IBigIntegerSupport service = (IBigIntegerSupport) ConfigurationManager.getService(ConfigurationManager.SERVICE_BIG_INTEGER_SUPPORT);
        outElement.addDOMSon(new DOMText(service.byteArrayToString(value)));
    }

    public void visit(Null runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(IType.NATURE_NULL))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }
        // NULL becomes an element named by the tag with no children, for example <n/>.
        outElement = new DOMElement(inXerTag.value, null);
    }

    public void visit(Enumerated runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }
        // Only extensible enumerations can carry an unknown extension value. Those values are
        // copied through from their stored encoding instead of being looked up by name.
        if (runtimeNode.isExtensible)
        {
            IExtEnumeratedValue extLocalValue = (IExtEnumeratedValue) inValue;
            UnknownExtensionValue unknownExtension = extLocalValue.asnGetUnknownEnumeratedExtension(context);
            if (unknownExtension != null)
            {
                // Mismatched rules are allowed in one case only: this encoder's rule is not 6 and
                // the extension's rule is 6. For example, rule 5 with extension rule 6 passes,
                // while rule 5 with extension rule 3 throws.
                if (unknownExtension.rule != rule)
                {
                    if (rule == 6 || unknownExtension.rule != 6)
                    {
                        throw new InvalidValueException("the encoding rule mismatch on unknown extension", context.valuePath);
                    }
                }
                // An unknown extension with no stored encoding cannot be copied, so it is rejected
                // before any element is built.
                if (unknownExtension.encoding == null)
                {
                    throw new InvalidValueException("the unknown extension value encoding is not valid", context.valuePath);
                }
                // Without an outer tag, the fixed name ENUMERATED is used for the wrapping
                // element.
                if (inXerTag == null)
                {
                    outElement = new DOMElement("ENUMERATED", null);
                }
                else
                {
                    outElement = new DOMElement(inXerTag.value, null);
                }
                // The stored bytes are turned into a String with the platform default charset.
                // They are added as a DOMEncoded child rather than DOMText, and the return skips
                // the named-item lookup below.
                outElement.addDOMSon(new DOMEncoded(new String(unknownExtension.encoding)));
                return;
            }
        }

        // Known values are mapped to their NamedEnumerated item through XerToolkit. A null result
        // means the value matches no item of this type, so it is rejected.
        NamedEnumerated namedEnum = XerToolkit.getNamedEnumerated(context, runtimeNode, (IEnumeratedValue) inValue);
        if (namedEnum == null)
        {
            throw new InvalidValueException("the value has an invalid enumerated value", context.valuePath);
        }
        // The item's own XER tag gives an empty element, for example <red/>. With an outer tag
        // Color this becomes <Color><red/></Color>.
        DOMElement enumTag = new DOMElement(namedEnum.xerTag.value, null);
        if (inXerTag == null)
        {
            outElement = enumTag;
        }
        else
        {
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(enumTag);
        }
    }

    public void visit(Choice runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        // An unknown choice extension is copied from its stored encoding, under the same rule and
        // null checks as for ENUMERATED.
        if (runtimeNode.isExtensible)
        {
            UnknownExtensionValue unknownExtension = ((IExtChoiceValue) inValue).asnGetUnknownChoiceExtension(context);
            if (unknownExtension != null)
            {
                // The mismatch rule is the same as for enumerations: only an encoder rule other
                // than 6 paired with an extension rule of 6 is accepted.
                if (unknownExtension.rule != rule)
                {
                    if (rule == 6 || unknownExtension.rule != 6)
                    {
                        throw new InvalidValueException("the encoding rule mismatch on unknown extension", context.valuePath);
                    }
                }
                if (unknownExtension.encoding == null)
                {
                    throw new InvalidValueException("the unknown extension value encoding is not valid", context.valuePath);
                }
                if (inXerTag == null)
                {
                    // Without an outer tag, the fixed name CHOICE is used for the wrapping
                    // element.
                    outElement = new DOMElement("CHOICE", null);
                }
                else
                {
                    outElement = new DOMElement(inXerTag.value, null);
                }
                // The stored encoding is inserted as a DOMEncoded child, and the method returns
                // before any alternative is looked up.
                outElement.addDOMSon(new DOMEncoded(new String(unknownExtension.encoding)));
                return;
            }
        }

        IChoiceValue localValue = (IChoiceValue) inValue;
        // The selected alternative's runtime descriptor is resolved against the node's list of
        // alternatives. A null result rejects the value as having an invalid alternative.
        ChoiceNamedType namedType = (ChoiceNamedType) localValue.asnGetChoiceNamedType(context, runtimeNode.namedType);
        if (namedType == null)
        {
            throw new InvalidStructureException("the value has an invalid choice alternative", context.valuePath);
        }
        DOMElement outerElement = null;
        // The outer tag is saved because the alternative is visited under its own tag. For
        // example, alternative num carrying 5 produces <num>5</num>.
        XerTag outerXerTag = inXerTag;
        inXerTag = namedType.xerTag;
        Type elementType = namedType.type;
        // The alternative is pushed before its value is fetched and visited, so errors inside it
        // report a path through this alternative.
        context.valuePath.push(namedType);
        inValue = localValue.asnGetChoiceValue(context);
        elementType.accept(this);
        // With an outer tag Msg, the alternative element is wrapped as <Msg><num>5</num></Msg>.
        // Without one, the alternative element is the result on its own.
        if (outerXerTag != null)
        {
            outerElement = new DOMElement(outerXerTag.value, null);
            outerElement.addDOMSon(outElement);
        }
        else
        {
            outerElement = outElement;
        }

        // The path entry is popped and the registers restored before the result is published, so
        // the caller sees its own value and tag again.
        context.valuePath.pop();
        inValue = localValue;
        inXerTag = outerXerTag;
        outElement = outerElement;
    }

    public void visit(Sequence runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }
        // All fields become children of one element named by the outer tag. This visit reads
        // outerXerTag.value without a null branch, so it needs a tag from its caller.
        ISetSeqValue localValue = (ISetSeqValue) inValue;
        XerTag outerXerTag = inXerTag;
        Type elementType = null;
        int count = runtimeNode.getFieldCount();
        DOMElement outerElement = new DOMElement(outerXerTag.value, null);

        // Fields root[0] to root[root1Count-1] are emitted first, in array order. Extension
        // additions, unknown extensions and the remaining root entries follow later in that order.
        for (count = 0; count < runtimeNode.root1Count; ++count)
        {
            SetSeqNamedType namedType = runtimeNode.root[count];
            inXerTag = namedType.xerTag;
            elementType = namedType.type;
            // A null result means the field is absent from the value. Absent fields are never
            // visited and produce no child.
            inValue = localValue.asnGetSetSeqValue(context, namedType);
            if (inValue != null)
            {
                // A present field is left out only when three things hold: it has a default,
                // default suppression is on, and its value equals the default. For example, a
                // field with default 0 holding 0 is omitted with suppression on and emitted with
                // suppression off.
                if (namedType.defaultValue == null ||
                        !context.isDefaultSuppressionWhileEncoding() ||
                        !elementType.equalValues(context, namedType.defaultValue, inValue))
                {
                    // The field is pushed before its visit and popped after its element is
                    // appended, so path entries never outlive their field.
                    context.valuePath.push(namedType);
                    elementType.accept(this);
                    outerElement.addDOMSon(outElement);
                    context.valuePath.pop();
                }
            }
            else
            {

                // A missing mandatory field is reported through ErrorHandler with the context's
                // encoding error mode. If that call returns, the loop goes on with the next field.
                if (namedType.isMandatory)
                {
                    ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(),
                            new InvalidStructureException("the value has a mandatory field missing", context.valuePath));
                }
            }

        }
        // Only extensible sequences reach the extension additions, the unknown extensions and the
        // loop over the remaining root entries.
        if (runtimeNode.isExtensible)
        {
            UnknownExtensionValue unknownExtension = null;

            for (count = 0; count < runtimeNode.extensionCount; count++)
            {
                // Group additions are emitted only when the value reports the group as present. An
                // absent group adds nothing, and its members get no mandatory check.
                if (runtimeNode.extensions[count].isGroup)
                {
                    if (((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent(context, runtimeNode.extensions[count]))
                    {
                        int groupCount;
                        for (groupCount = 0; groupCount < runtimeNode.extensions[count].root.length; groupCount++)
                        {
                            // Each member of a present group is fetched through the group-aware
                            // accessor, which receives both the group descriptor and the member.
                            SetSeqNamedType namedType = runtimeNode.extensions[count].root[groupCount];
                            inXerTag = namedType.xerTag;
                            elementType = namedType.type;
                            ISetSeqExtensionGroup localValueGroup = runtimeNode.extensions[count];
                            inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, localValueGroup, namedType);
                            if (inValue != null)
                            {
                                // Group members follow the same default-suppression test as root
                                // fields.
                                if (namedType.defaultValue == null ||
                                        !context.isDefaultSuppressionWhileEncoding() ||
                                        !elementType.equalValues(context, namedType.defaultValue, inValue))
                                {
                                    context.valuePath.push(namedType);
                                    elementType.accept(this);
                                    outerElement.addDOMSon(outElement);
                                    context.valuePath.pop();
                                }
                            }
                            else

                                if (namedType.isMandatory)
                                {
                                    ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(),
                                            new InvalidStructureException("the value has a mandatory field missing",
                                                    context.valuePath));
                                }
                        }
                    }
                }
                else
                {
                    // A non-group addition holds its single field at root[0]. It is read with the
                    // plain field accessor.
                    SetSeqNamedType namedType = runtimeNode.extensions[count].root[0];
                    inXerTag = namedType.xerTag;
                    elementType = namedType.type;
                    inValue = localValue.asnGetSetSeqValue(context, namedType);
                    // An absent single addition is simply omitted; no mandatory check is made at
                    // this point. A present one still goes through default suppression.
                    if (inValue != null &&
                            (namedType.defaultValue == null ||
                            !context.isDefaultSuppressionWhileEncoding() ||
                            !elementType.equalValues(context, namedType.defaultValue, inValue)))
                    {
                        context.valuePath.push(namedType);
                        elementType.accept(this);
                        outerElement.addDOMSon(outElement);
                        context.valuePath.pop();
                    }
                }
            }
            // Unknown extension values go after all known additions, in index order. Each is
            // checked for rule and encoding, then appended as a DOMEncoded child with no tag of
            // its own.
            int countExt = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtensionCount(context);
            for (short i = 0; i < countExt; i++)
            {
                unknownExtension = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtension(context, i);
                // The same rule-mismatch rule applies as for CHOICE and ENUMERATED.
                if (unknownExtension.rule != rule)
                {
                    if (rule == 6 ||
                            unknownExtension.rule != 6)
                    {
                        throw new InvalidValueException("the encoding rule mismatch on unknown extension",
                                context.valuePath);
                    }
                }
                // A null encoding is rejected before the String conversion below would need it.
                if (unknownExtension.encoding == null)
                {
                    throw new InvalidValueException("the unknown extension value encoding is not valid",
                            context.valuePath);
                }
                // The bytes are turned into a String with the platform default charset and added
                // as a DOMEncoded child of the sequence element.
                outerElement.addDOMSon(new DOMEncoded(new String(unknownExtension.encoding)));
            }

            // The remaining root entries start right after the first block. For example, with
            // root1Count 2 and root2Count 1, this loop reads only root[2].
            for (count = 0; count < runtimeNode.root2Count; ++count)
            {
                SetSeqNamedType namedType = runtimeNode.root[runtimeNode.root1Count + count];
                inXerTag = namedType.xerTag;
                elementType = namedType.type;
                inValue = localValue.asnGetSetSeqValue(context, namedType);
                if (inValue != null)
                {
                    if (namedType.defaultValue == null ||
                            !context.isDefaultSuppressionWhileEncoding() ||
                            !elementType.equalValues(context, namedType.defaultValue, inValue))
                    {
                        context.valuePath.push(namedType);
                        elementType.accept(this);
                        outerElement.addDOMSon(outElement);
                        context.valuePath.pop();
                    }
                }
                else
                {
                    // Missing mandatory fields here are handled the same way as in the first root
                    // block.
                    if (namedType.isMandatory)
                    {
                        ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(),
                                new InvalidStructureException("the value has a mandatory field missing", context.valuePath));
                    }
                }
            }
        }
        // The registers are restored only after every child is appended. Each child visit
        // overwrote inValue, inXerTag and outElement along the way.
        inValue = localValue;
        inXerTag = outerXerTag;
        outElement = outerElement;
    }

    public void visit(Set runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }
        // A SET keeps the same register protocol as a SEQUENCE; only the order in which root
        // fields are visited differs.
        ISetSeqValue localValue = (ISetSeqValue) inValue;
        XerTag outerXerTag = inXerTag;
        Type elementType = null;
        int count = runtimeNode.getFieldCount();
        // This visit also reads the outer tag without a null branch, so a SET needs a tag from its
        // caller.
        DOMElement outerElement = new DOMElement(outerXerTag.value, null);

        // Root fields are emitted in the order given by staticCanonicalOrder rather than in
        // declaration order.
        if (runtimeNode.staticCanonicalOrder != null)
        {
            for (count = 0; count < runtimeNode.staticCanonicalOrder.count; count++)
            {
                // The order is stored as a slice of a shared array. Entry count is read at
                // value[offset + count], so with offset 4 the first field number comes from
                // value[4], and that number indexes root.
                short fieldNumber = runtimeNode.staticCanonicalOrder.value[runtimeNode.staticCanonicalOrder.offset + count];
                SetSeqNamedType namedType = runtimeNode.root[fieldNumber];
                inXerTag = namedType.xerTag;
                elementType = namedType.type;
                inValue = localValue.asnGetSetSeqValue(context, namedType);
                if (inValue != null)
                {
                    // Default suppression and the missing-mandatory check work as in the SEQUENCE
                    // visit.
                    if (namedType.defaultValue == null ||
                            !context.isDefaultSuppressionWhileEncoding() ||
                            !elementType.equalValues(context, namedType.defaultValue, inValue))
                    {
                        context.valuePath.push(namedType);
                        elementType.accept(this);
                        outerElement.addDOMSon(outElement);
                        context.valuePath.pop();
                    }
                }
                else
                {
                    if (namedType.isMandatory)
                    {
                        ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(),
                                new InvalidStructureException("the value has a mandatory field missing", context.valuePath));
                    }
                }
            }
        }
        // Extension handling repeats the SEQUENCE logic. Present groups emit their members, single
        // additions are omitted when absent, and unknown extensions are appended last.
        if (runtimeNode.isExtensible)
        {
            UnknownExtensionValue unknownExtension = null;

            for (count = 0; count < runtimeNode.extensionCount; count++)
            {
                if (runtimeNode.extensions[count].isGroup)
                {
                    // An absent group adds nothing and triggers no mandatory check for its
                    // members.
                    if (((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent(context, runtimeNode.extensions[count]))
                    {
                        int groupCount;
                        for (groupCount = 0; groupCount < runtimeNode.extensions[count].root.length; groupCount++)
                        {
                            SetSeqNamedType namedType = runtimeNode.extensions[count].root[groupCount];
                            inXerTag = namedType.xerTag;
                            elementType = namedType.type;
                            ISetSeqExtensionGroup localValueGroup = runtimeNode.extensions[count];
                            inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, localValueGroup, namedType);
                            if (inValue != null)
                            {
                                if (namedType.defaultValue == null ||
                                        !context.isDefaultSuppressionWhileEncoding() ||
                                        !elementType.equalValues(context, namedType.defaultValue, inValue))
                                {
                                    context.valuePath.push(namedType);
                                    elementType.accept(this);
                                    outerElement.addDOMSon(outElement);
                                    context.valuePath.pop();
                                }
                            }
                            else

                                if (namedType.isMandatory)
                                {
                                    ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(),
                                            new InvalidStructureException("the value has a mandatory field missing",
                                                    context.valuePath));
                                }
                        }
                    }
                }
                else
                {
                    // A single addition is read from root[0] of its extension entry.
                    SetSeqNamedType namedType = runtimeNode.extensions[count].root[0];
                    inXerTag = namedType.xerTag;
                    elementType = namedType.type;
                    inValue = localValue.asnGetSetSeqValue(context, namedType);
                    if (inValue != null &&
                            (namedType.defaultValue == null ||
                            !context.isDefaultSuppressionWhileEncoding() ||
                            !elementType.equalValues(context, namedType.defaultValue, inValue)))
                    {
                        context.valuePath.push(namedType);
                        elementType.accept(this);
                        outerElement.addDOMSon(outElement);
                        context.valuePath.pop();
                    }
                }
            }
            // Unknown extensions are appended in index order after all known additions, with the
            // same rule and encoding checks.
            int countExt = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtensionCount(context);
            for (short i = 0; i < countExt; i++)
            {
                unknownExtension = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtension(context, i);
                if (unknownExtension.rule != rule)
                {
                    if (rule == 6 ||
                            unknownExtension.rule != 6)
                    {
                        throw new InvalidValueException("the encoding rule mismatch on unknown extension",
                                context.valuePath);
                    }
                }
                if (unknownExtension.encoding == null)
                {
                    throw new InvalidValueException("the unknown extension value encoding is not valid",
                            context.valuePath);
                }
                outerElement.addDOMSon(new DOMEncoded(new String(unknownExtension.encoding)));
            }
        }
        inValue = localValue;
        inXerTag = outerXerTag;
        outElement = outerElement;
    }

    public void visit(OctetString runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(IType.NATURE_OCTET_STRING))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }
        IOctetStringValue localValue = (IOctetStringValue) inValue;
        byte[] value = localValue.asnGetOSValue(context);
        // Octet strings require a tag, since inXerTag.value is read directly.
        outElement = new DOMElement(inXerTag.value, null);
        // An empty value leaves the element with no children, for example <d/>. Any other value
        // becomes the text produced by XerToolkit.bytesToHexa.
        if (value.length == 0)
        {
            outElement = new DOMElement(inXerTag.value, null);
        }
        else
        {
            outElement.addDOMSon(new DOMText(XerToolkit.bytesToHexa(value)));
        }
    }

    public void visit(BitString runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(IType.NATURE_BIT_STRING))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }

        // The element is created before the content string is computed, so it exists even when the
        // bit string yields no text.
        outElement = new DOMElement(inXerTag.value, null);
        String strBitString = XerToolkit.encodeBitString(context, (IBitStringValue) inValue);

        // An empty string from encodeBitString leaves the element with no text child.
        if (!strBitString.equals(""))
        {
            outElement.addDOMSon(new DOMText(strBitString));
        }
    }

    public void visit(ContainingBitString runtimeNode) throws Exception {
        if(!inValue.asnIsNature(IType.NATURE_CONTAINING_BIT_STRING)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        IContainingBitStringValue localValue = (IContainingBitStringValue) inValue;
        // The value is held either in encoded form or as a decoded value of another type
        // assignment. Each form produces a different shape of output.
        final boolean isDecoded = localValue.asnIsDecodedValue(context);

        if(!isDecoded) {
            // in encoded form
            
            outElement = new DOMElement(inXerTag.value, null);
            // In encoded form, the content string comes from XerToolkit. An empty string leaves
            // the element without text.
            final String strBitString = XerToolkit.encodeEncodedContainingBitString(context, (IContainingBitStringValue) inValue);

            if (!strBitString.equals(""))
            {
                outElement.addDOMSon(new DOMText(strBitString));
            }
            
        } else {
            // decoded form
            final int index = localValue.asnGetDecodedTypeIndex(context);
            final AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
            // An index at or past the end of typeAssignment is rejected before the array is read.
            if(index>=abstractSyntax.typeAssignment.length) { throw new InvalidValueException("the typeAssignment of the value does not match the content constraint", context.valuePath); }
            final TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];
            // A decoded value is accepted only when the node has no encodedByValue set. Otherwise
            // it is rejected.
            if(runtimeNode.encodedByValue != null) { throw new InvalidValueException("containing bit string in decoded form expected", context.valuePath); }
            
            // encode the contained value inside the outer element
            final XerTag outerXerTag = inXerTag;
            // The contained value is visited under its assignment's tag and wrapped in the outer
            // tag. For example, an inner value of assignment Inner under outer tag data gives
            // <data><Inner>...</Inner></data>.
            inXerTag = containingTypeAss.xerTag;
            final DOMElement outerElement = new DOMElement(outerXerTag.value, null);
            
            // The assignment is pushed for the duration of the inner visit. The registers are
            // restored afterwards, just as for a CHOICE alternative.
            context.valuePath.push(containingTypeAss);
            inValue = localValue.asnGetDecodedValue(context);
            containingTypeAss.type.accept(this);
            outerElement.addDOMSon(outElement);
            
            context.valuePath.pop();
            inValue = localValue;
            inXerTag = outerXerTag;
            outElement = outerElement;
        }
    }
        
    public void visit(ContainingOctetString runtimeNode) throws Exception {
        if(!inValue.asnIsNature(IType.NATURE_CONTAINING_OCTET_STRING)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }
        IOpenTypeValue localValue = (IOpenTypeValue) inValue;
        // The containing octet string value is read through the open-type interface, which exposes
        // both the encoded and the decoded forms.
        final boolean isDecoded = localValue.asnIsDecodedValue(context);

        if(!isDecoded) {
             // in encoded form
            final byte[] value = localValue.asnGetEncodedValue(context);
            // Encoded form follows the OCTET STRING layout: an empty element for no bytes,
            // otherwise the text from bytesToHexa.
            outElement = new DOMElement(inXerTag.value, null);
            
            if (value.length == 0)
            {
                outElement = new DOMElement(inXerTag.value, null);
            }
            else
            {
                outElement.addDOMSon(new DOMText(XerToolkit.bytesToHexa(value)));
            }
            
        } else {
            // decoded form
            final int index = localValue.asnGetDecodedTypeIndex(context);
            // Decoded form uses the same index bound check and the same encodedByValue check as
            // the containing bit string.
            final AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
            if(index>=abstractSyntax.typeAssignment.length) { throw new InvalidValueException("the typeAssignment of the value does not match the content constraint", context.valuePath); }
            final TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];
            if(runtimeNode.encodedByValue != null) { throw new InvalidValueException("containing octet string in decoded form expected", context.valuePath); }
            
            // encode the contained value inside the outer element
            final XerTag outerXerTag = inXerTag;
            // The inner value is encoded under its own assignment's tag inside an element named by
            // the outer tag.
            inXerTag = containingTypeAss.xerTag;
            final DOMElement outerElement = new DOMElement(outerXerTag.value, null);
            
            context.valuePath.push(containingTypeAss);
            inValue = localValue.asnGetDecodedValue(context);
            containingTypeAss.type.accept(this);
            outerElement.addDOMSon(outElement);
            
            context.valuePath.pop();
            inValue = localValue;
            inXerTag = outerXerTag;
            outElement = outerElement;
        }
    }

    public void visit(Time runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }
        IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
        // The time value is already a string. It becomes the element text without further
        // formatting.
        String value = localValue.asnGetUSValue(context);
        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(value));
    }

    public void visit(ObjectIdentifier runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }
        IOctetStringValue localValue = (IOctetStringValue) inValue;
        byte[] value = localValue.asnGetOSValue(context);
        outElement = new DOMElement(inXerTag.value, null);
        // The byte form is converted to text with '.' as separator. Relative OIDs and full OIDs
        // use different converters.
        if (runtimeNode.isRelative)
        {
            outElement.addDOMSon(new DOMText(RelativeOidStringConverter.toString(value, '.')));
        }
        else
        {
            outElement.addDOMSon(new DOMText(ObjectIdentifierStringConverter.toString(value, '.')));
        }

    }

    public void visit(OpenTypeFieldType runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(IType.NATURE_OPEN_TYPE))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }
        IOpenTypeValue localValue = (IOpenTypeValue) inValue;
        // An open type value is either still encoded bytes or a decoded value of some type
        // assignment.
        final boolean isDecoded = localValue.asnIsDecodedValue(context);

        if(!isDecoded) {
             // in encoded form
            short encodedRule = localValue.asnGetEncodedRule(context);
            final byte[] value = localValue.asnGetEncodedValue(context);
            
            outElement = new DOMElement(inXerTag.value, null);
            // An empty encoding leaves the element with no children, whatever the rule.
            if (value.length == 0) {
                // an empty encoding leaves the element empty
            } else {
                // For rules 5 and 6, the bytes are turned into a String with the platform default
                // charset and inserted as DOMEncoded. Bytes for any other rule go through
                // bytesToHexa first.
                if (encodedRule == 5 || encodedRule == 6) {
                    outElement.addDOMSon(new DOMEncoded(new String(value)));
                } else {
                    outElement.addDOMSon(new DOMEncoded(XerToolkit.bytesToHexa(value)));
                }
            }
            
        } else {
            // decoded form
            final int index = localValue.asnGetDecodedTypeIndex(context);
            final IAbstractSyntax abstractSyntax = context.getAbstractSyntax();
            // An index at or past the end of typeAssignment is rejected as not naming a valid
            // message type.
            if(index>=((AbstractSyntax)abstractSyntax).typeAssignment.length) { throw new InvalidValueException("the type in the open type is not a valid message type", context.valuePath); }
            final TypeAssignment openTypeAss = ((AbstractSyntax)abstractSyntax).typeAssignment[index];
            
            // encode the contained value inside the outer element
            final XerTag outerXerTag = inXerTag;
            // The decoded inner value is visited with its assignment's tag and wrapped in the
            // outer tag. The registers are restored afterwards.
            inXerTag = openTypeAss.xerTag;
            final DOMElement outerElement = new DOMElement(outerXerTag.value, null);
            
            context.valuePath.push(openTypeAss);
            inValue = localValue.asnGetDecodedValue(context);
            openTypeAss.type.accept(this);
            outerElement.addDOMSon(outElement);
            
            context.valuePath.pop();
            inValue = localValue;
            inXerTag = outerXerTag;
            outElement = outerElement;
        }

    }

    public void visit(Real runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(IType.NATURE_REAL))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }
        IOctetStringValue localValue = (IOctetStringValue) inValue;
        // The REAL is stored as bytes, and berToXer turns them into either plain text or a
        // self-closing tag string.
        byte[] value = localValue.asnGetOSValue(context);
        String xerValue = berToXer(value);
        outElement = new DOMElement(inXerTag.value, null);

        // A result starting with < is a special value. substring(1, length-2) strips the leading <
        // and the trailing />, so "<PLUS-INFINITY/>" (length 16) becomes PLUS-INFINITY, which is
        // added as an empty child element.
        if (xerValue.startsWith("<"))
        {
            String xerTag = xerValue.substring(1, xerValue.length() - 2);
            outElement.addDOMSon(new DOMElement(xerTag, null));
        }
        else
        {
            // Any other result, such as -0.5 or 0, becomes the element text.
            outElement.addDOMSon(new DOMText(xerValue));
        }
    }

    /** Converts a BER REAL value into a XER REAL value
     *
     * @param encoding : the DER encoding of a REAL value (without the tag 0x09 nor the length)
     */
    public static String berToXer(byte[] encoding) throws InvalidValueException
    {
        // The type code returned by RealToolkit picks the branch below.
        short type = RealToolkit.getType(encoding);
        // For type 2, the encoding is rewritten through RealToolkit.changeBase and its type is
        // read again. The branches below then see the rewritten bytes.
        if (type == 2)
        {
            encoding = RealToolkit.changeBase(encoding, 2);
            type = RealToolkit.getType(encoding);
        }
        // For type 10, the first byte is skipped and each remaining byte is copied as a character.
        if (type == 10)
        {
            StringBuffer result = new StringBuffer(encoding.length+1);
            boolean digitSeen = false;
            // Traced example: after the first byte come '-', ',' and '5'. The '-' is copied. The
            // ',' becomes '.', and because no digit has been seen yet a '0' goes in front. The '5'
            // is copied, giving -0.5.
            for (int i=1;i<encoding.length;i++)
            {
                char b = (char) encoding[i];
                if (b==',') b='.';
                // a digit is mandatory before the decimal point
                if (b=='.' && ! digitSeen)
                {
                    // The digit inserted here is needed because the value may begin with its
                    // decimal point, and the output must have a digit before it.
                    result.append('0');
                }
                if (b>='0' && b<='9')
                {
                    digitSeen = true;
                }
                result.append(b);
            }
            return result.toString();
        }
        // Each remaining type code maps to a fixed string. The tag forms are turned into empty
        // elements by visit(Real), and any unlisted code falls back to "0".
        switch (type)
        {
            case -4:
                return "-0";

            case -3:
                return "<NOT-A-NUMBER/>";

            case -2:
                return "<MINUS-INFINITY/>";

            case -1:
                return "<PLUS-INFINITY/>";

            default :
                return "0";
        }
    }

    public void visit(InstanceOf runtimeNode) throws Exception
    {
        // INSTANCE OF, EXTERNAL, EMBEDDED PDV and the unrestricted character string are encoded
        // through their associated sequence descriptor. The output therefore follows the SEQUENCE
        // layout under the current inXerTag.
        visit(runtimeNode.sequence);
    }

    public void visit(External runtimeNode) throws Exception
    {
        // Delegates to the SEQUENCE visit with the current registers unchanged, so the same nature
        // and tag rules apply.
        visit(runtimeNode.sequence);
    }

    public void visit(EmbeddedPdv runtimeNode) throws Exception
    {
        // Delegates to the SEQUENCE visit with the current registers unchanged, so the same nature
        // and tag rules apply.
        visit(runtimeNode.sequence);
    }

    public void visit(UnrestrictedCharacterString runtimeNode) throws Exception
    {
        // Delegates to the SEQUENCE visit with the current registers unchanged, so the same nature
        // and tag rules apply.
        visit(runtimeNode.sequence);
    }


    public void visit(NonKnownMultiplierCharacterString runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }
        // The element is created first, and XerToolkit then fills it from the value according to
        // the string type's nature.
        outElement = new DOMElement(inXerTag.value, null);
        XerToolkit.setNKMCSInDomElement(context, runtimeNode.getNature(), outElement, inValue);
    }

    public void visit(KnownMultiplierCharacterString runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }
        IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
        String value = localValue.asnGetUSValue(context);
        // The Unicode string is read here and passed to XerToolkit, which writes it into the
        // element according to the nature.
        outElement = new DOMElement(inXerTag.value, null);
        XerToolkit.setKMCSInDomElement(context, runtimeNode.getNature(), outElement, value);
    }

    public void visit(Date runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }

        IISO8601DateValue date = (IISO8601DateValue) inValue;

        // get the year representation settings
        final Settings settings = ISO8601TimeToolkit.getSettingsDate(runtimeNode.settingsConstraint, date, false);
        // These year defaults are used only when no settings are found and the error handler
        // returns instead of throwing.
        int yearDigits = 4;
        boolean isSign = true;
        if (settings == null)
        {
            // Missing settings are reported with the encoding error mode. The default of 4 digits
            // with a sign is then used for the conversion.
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidValueException("invalid TIME value", context.valuePath));
        }
        else
        {
            yearDigits = ISO8601TimeToolkit.getYearDigits(settings);
            isSign = ISO8601TimeToolkit.isYearSigned(settings);
        }

        // create the xml representation
        String value = "";
        try
        {
            // The date is formatted with the year digit count and sign flag taken from the
            // settings.
            value = ISO8601TimeToolkit.dateToString(date, yearDigits, isSign);
        }
        catch (InvalidValueException e)
        {
            // The conversion error is re-raised with the current valuePath. If the handler
            // returns, a fixed placeholder is written so that an element is still produced.
            final InvalidValueException e1 = new InvalidValueException(e.getMessage(), context.valuePath);
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), e1);
            value = "0000";
        }
        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(value));
    }

    public void visit(TimeOfDay runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }

        IISO8601TimeOfDayValue timeOfDay = (IISO8601TimeOfDayValue) inValue;

        // get the time of day representation settings
        final Settings settings = ISO8601TimeToolkit.getSettingsTimeOfDay(runtimeNode.settingsConstraint, timeOfDay, false);
        // For TIME-OF-DAY, the settings are only checked for null; the conversion below takes no
        // year options.
        if (settings == null)
        {
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidValueException("invalid TIME value", context.valuePath));
        }

        // create the xml representation
        String value = "";
        try
        {
            value = ISO8601TimeToolkit.timeOfDayToString(timeOfDay);
        }
        catch (InvalidValueException e)
        {
            // A failed conversion is reported with the current path. If the handler returns, a
            // fixed placeholder value is used.
            final InvalidValueException e1 = new InvalidValueException(e.getMessage(), context.valuePath);
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), e1);
            value = "00";
        }
        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(value));
    }

    public void visit(DateTime runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }

        IISO8601DateTimeValue dateTime = (IISO8601DateTimeValue) inValue;

        // get the year representation settings
        final Settings settings = ISO8601TimeToolkit.getSettingsDateTime(runtimeNode.settingsConstraint, dateTime, false);
        // These year defaults are used only when settings are missing and the handler returns.
        int yearDigits = 4;
        boolean isSign = true;
        if (settings == null)
        {
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidValueException("invalid TIME value", context.valuePath));
        }
        else
        {
            yearDigits = ISO8601TimeToolkit.getYearDigits(settings);
            isSign = ISO8601TimeToolkit.isYearSigned(settings);
        }

        // create the xml representation
        String value = "";
        try
        {
            // The date and time are formatted with the year options from the settings, or the
            // defaults when settings were missing.
            value = ISO8601TimeToolkit.dateTimeToString(dateTime, yearDigits, isSign);
        }
        catch (InvalidValueException e)
        {
            final InvalidValueException e1 = new InvalidValueException(e.getMessage(), context.valuePath);
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), e1);
            // A fixed placeholder replaces the value when the conversion fails and the handler
            // returns.
            value = "0000-01-01T00";
        }
        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(value));
    }

    public void visit(StartEnd runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }

        IISO8601StartEndValue startEnd = (IISO8601StartEndValue) inValue;

        // get the year representation settings
        final Settings settings = ISO8601TimeToolkit.getSettingsStartEnd(runtimeNode.settingsConstraint, startEnd, false);
        // These year defaults are used only when settings are missing and the handler returns.
        int yearDigits = 4;
        boolean isSign = true;
        if (settings == null)
        {
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidValueException("invalid TIME value", context.valuePath));
        }
        else
        {
            yearDigits = ISO8601TimeToolkit.getYearDigits(settings);
            isSign = ISO8601TimeToolkit.isYearSigned(settings);
        }

        // create the xml representation
        String value = "";
        try
        {
            // Both ends of the start/end value are formatted with the same year digit count and
            // sign flag.
            value = ISO8601TimeToolkit.startEndToString(startEnd, yearDigits, isSign);
        }
        catch (InvalidValueException e)
        {
            final InvalidValueException e1 = new InvalidValueException(e.getMessage(), context.valuePath);
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), e1);
            // A fixed placeholder with two ends stands in when the conversion fails and the
            // handler returns.
            value = "0000-01-01T00/0000-01-01T00";
        }
        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(value));
    }

    public void visit(Duration runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }

        IISO8601DurationValue duration = (IISO8601DurationValue) inValue;

        // get the duration representation settings
        final Settings settings = ISO8601TimeToolkit.getSettingsDuration(runtimeNode.settingsConstraint, duration, false);
        // For a duration, the settings are only checked for null; durationToString takes no year
        // options.
        if (settings == null)
        {
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidValueException("invalid TIME value", context.valuePath));
        }

        // create the xml representation
        String value = "";
        try
        {
            value = ISO8601TimeToolkit.durationToString(duration);
        }
        catch (InvalidValueException e)
        {
            final InvalidValueException e1 = new InvalidValueException(e.getMessage(), context.valuePath);
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), e1);
            // A fixed placeholder duration is written if the conversion fails and the handler
            // returns.
            value = "P1Y";
        }
        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(value));
    }

    public void visit(StartDuration runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }

        IISO8601StartDurationValue startDuration = (IISO8601StartDurationValue) inValue;

        // get the year representation settings
        final Settings settings = ISO8601TimeToolkit.getSettingsStartDuration(runtimeNode.settingsConstraint, startDuration, false);
        // These year defaults are used only when settings are missing and the handler returns.
        int yearDigits = 4;
        boolean isSign = true;
        if (settings == null)
        {
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidValueException("invalid TIME value", context.valuePath));
        }
        else
        {
            yearDigits = ISO8601TimeToolkit.getYearDigits(settings);
            isSign = ISO8601TimeToolkit.isYearSigned(settings);
        }

        // create the xml representation
        String value = "";
        try
        {
            // The start part is formatted with the year options, followed by the duration part.
            value = ISO8601TimeToolkit.startDurationToString(startDuration, yearDigits, isSign);
        }
        catch (InvalidValueException e)
        {
            final InvalidValueException e1 = new InvalidValueException(e.getMessage(), context.valuePath);
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), e1);
            value = "0000-01-01T00/P1Y";
        }
        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(value));
    }

    public void visit(DurationEnd runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }

        IISO8601DurationEndValue durationEnd = (IISO8601DurationEndValue) inValue;

        // get the year representation settings
        final Settings settings = ISO8601TimeToolkit.getSettingsDurationEnd(runtimeNode.settingsConstraint, durationEnd, false);
        // These year defaults are used only when settings are missing and the handler returns.
        int yearDigits = 4;
        boolean isSign = true;
        if (settings == null)
        {
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidValueException("invalid TIME value", context.valuePath));
        }
        else
        {
            yearDigits = ISO8601TimeToolkit.getYearDigits(settings);
            isSign = ISO8601TimeToolkit.isYearSigned(settings);
        }

        // create the xml representation
        String value = "";
        try
        {
            // The duration part comes first, followed by the end part formatted with the year
            // options.
            value = ISO8601TimeToolkit.durationEndToString(durationEnd, yearDigits, isSign);
        }
        catch (InvalidValueException e)
        {
            final InvalidValueException e1 = new InvalidValueException(e.getMessage(), context.valuePath);
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), e1);
            value = "P1Y/0000-01-01T00";
        }
        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(value));
    }

    public void visit(Interval runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }

        IISO8601IntervalValue interval = (IISO8601IntervalValue) inValue;

        // get the year representation settings
        final Settings settings = ISO8601TimeToolkit.getSettingsInterval(runtimeNode.settingsConstraint, interval, false);
        // These year defaults are used only when settings are missing and the handler returns.
        int yearDigits = 4;
        boolean isSign = true;
        if (settings == null)
        {
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidValueException("invalid TIME value", context.valuePath));
        }
        else
        {
            yearDigits = ISO8601TimeToolkit.getYearDigits(settings);
            isSign = ISO8601TimeToolkit.isYearSigned(settings);
        }

        // create the xml representation
        String value = "";
        try
        {
            // The interval is formatted with the year options; the placeholder below is used only
            // if this conversion fails.
            value = ISO8601TimeToolkit.intervalToString(interval, yearDigits, isSign);
        }
        catch (InvalidValueException e)
        {
            final InvalidValueException e1 = new InvalidValueException(e.getMessage(), context.valuePath);
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), e1);
            value = "P1Y";
        }
        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(value));
    }

    public void visit(RecInterval runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }

        IISO8601IntervalValue interval = (IISO8601IntervalValue) inValue;

        // get the year representation settings
        final Settings settings = ISO8601TimeToolkit.getSettingsRecInterval(runtimeNode.settingsConstraint, interval, false);
        // These year defaults are used only when settings are missing and the handler returns.
        int yearDigits = 4;
        boolean isSign = true;
        if (settings == null)
        {
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidValueException("invalid TIME value", context.valuePath));
        }
        else
        {
            yearDigits = ISO8601TimeToolkit.getYearDigits(settings);
            isSign = ISO8601TimeToolkit.isYearSigned(settings);
        }

        // create the xml representation
        String value = "";
        try
        {
            // A recurring interval goes through the same intervalToString as a plain interval.
            // Only its settings lookup and its placeholder differ.
            value = ISO8601TimeToolkit.intervalToString(interval, yearDigits, isSign);
        }
        catch (InvalidValueException e)
        {
            final InvalidValueException e1 = new InvalidValueException(e.getMessage(), context.valuePath);
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), e1);
            value = "R/P1Y";
        }
        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(value));
    }

    public void visit(ISO8601Time runtimeNode) throws Exception
    {
        if (!inValue.asnIsNature(runtimeNode.getNature()))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
        }

        IISO8601TimeValue isoTime = (IISO8601TimeValue) inValue;

        // get the year representation settings
        final Settings settings = ISO8601TimeToolkit.getSettingsISO8601Time(runtimeNode.settingsConstraint, isoTime, false);
        // These year defaults are used only when settings are missing and the handler returns.
        int yearDigits = 4;
        boolean isSign = true;
        if (settings == null)
        {
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidValueException("invalid TIME value", context.valuePath));
        }
        else
        {
            yearDigits = ISO8601TimeToolkit.getYearDigits(settings);
            isSign = ISO8601TimeToolkit.isYearSigned(settings);
        }

        // create the xml representation
        String value = "";
        try
        {
            // The generic time value is formatted with the year options. A fixed placeholder
            // replaces it if formatting fails and the handler returns.
            value = ISO8601TimeToolkit.ISO8601TimeToString(isoTime, yearDigits, isSign);
        }
        catch (InvalidValueException e)
        {
            final InvalidValueException e1 = new InvalidValueException(e.getMessage(), context.valuePath);
            ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), e1);
            value = "00";
        }
        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(value));
    }

    public void visit(OidIRI runtimeNode) throws Exception
    {
        // The cast selects the non-known-multiplier string visit, so an OID-IRI is written through
        // XerToolkit like a character string of its nature.
        this.visit((NonKnownMultiplierCharacterString)runtimeNode);
    }

    public void visit(RelativeOidIRI runtimeNode) throws Exception
    {
        // The relative OID-IRI is handled the same way, through the cast to the
        // non-known-multiplier string visit.
        this.visit((NonKnownMultiplierCharacterString)runtimeNode);
    }

}
