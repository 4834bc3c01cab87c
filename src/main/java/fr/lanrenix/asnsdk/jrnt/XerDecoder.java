/*
 * Decodes XER (XML) input into ASN.1 value objects by walking the compiled type tree as a visitor.
 * The two static decode methods set up tracing, stream state and a byte-counting XerReader, then
 * call accept on a TypeAssignment. Each visit method reads pull-parser events and fills the
 * current target held in inValue. Composite visits point inValue, offset and sequenceOfValueList
 * at a child and restore them afterwards, so these fields act as a stack. Outside list mode a type
 * visit is entered with the parser on its enclosing start tag and leaves it on that element's end
 * tag. Unknown extensions and undecoded contents are rebuilt as a DOM subtree and re-serialized to
 * bytes.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InconsistentStructureException;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.si.IBigIntegerSupport;
import fr.lanrenix.asnsdk.japi.si.IEncodingTracer;
import fr.lanrenix.asnsdk.japi.vi.IBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IBooleanValue;
import fr.lanrenix.asnsdk.japi.vi.IChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.IContainingBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IExtChoiceValue;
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
import fr.lanrenix.asnsdk.japi.vi.ISetSeqExtensionGroup;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.TypedValue;
import fr.lanrenix.asnsdk.jrnt.xer.DomXerSerializer;
import fr.lanrenix.asnsdk.jrnt.xer.XerParser;
import fr.lanrenix.asnsdk.jrnt.xer.XerReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * <p>
 * The XerDecoder manages the XER decoding of values read from an input stream. The decoded value is set in the IValue
 * object stored in the XerDecoder object.
 * </p>
 * <p>
 * The automatic decoding of open types and containing types is used if automatic decoding is specified in the
 * Context.<br>
 * The traces of the XER encoding are also managed through the IEncodingTracer service.
 * </p>
 * 
 * @see IEncodingTracer
 * 
 */

public class XerDecoder extends RuntimeDecoder {

    /**
     * The pull parser every visit reads events from. It is bound to reader in the constructor, so
     * each offset and error position below is taken from reader.getByteCount() as this parser
     * advances.
     */
    protected XerParser parser;

    /**
     * Byte count at the start of the item currently being decoded, used as the first argument of
     * the asnSetOffset calls. Composite visits save it in a local, move it forward after each
     * member, and put the saved value back before returning, so the caller's start position
     * survives nested decoding.
     */
    protected int offset = 0;

    /**
     * When true, the SequenceOf loop has already moved the parser onto the item's own start tag.
     * Boolean, Enumerated and Choice then skip their opening nextTag, and they stop on the item's
     * end tag instead of moving on to an enclosing one.
     */
    private boolean sequenceOfValueList = false; // "true" if it is composed of
                                                    // a list of values instead
                                                    // of being encapsulated in
                                                    // a tag

    protected AtNotationContext atNotationContext;

    /**
     * Copied into UnknownExtensionValue.rule for captured unknown extensions, and used as the rule
     * of open-type contents kept as XML. Both static entry points set it to 5 before decoding
     * starts.
     */
    protected short xerRule; // rule recorded for unknown extensions and open types

    /**
     * When true, containing and open types reuse the decoded value already attached to the holder
     * instead of creating one. Automatic decoding is skipped when no such decoded value exists.
     */
    protected boolean decodeToSetOffset; // taken from Context.isDecodeToSetOffset()

    /**
     * Set only by the PDU-identifying decode, which has already moved the parser onto the first
     * start tag. visit(TypeAssignment) then skips its own nextTag so that tag is not consumed
     * twice.
     */
    protected boolean createAndDecode = false; // true if the value has been
                                               // created by the decoder and the
                                               // first tag is already read

    protected IValue inValue;

    /**
     * Byte-counting source shared with parser. Its count supplies every recorded offset, the
     * encoding length and the byte position carried by each exception.
     */
    protected XerReader reader;

    /**
     * Binds a fresh parser to the reader and copies the offset mode from the context once, so a
     * later change to the context does not affect this decoder. inValue may be null here; the
     * caller must set it before accept is called.
     */
    protected XerDecoder(Context context, IValue iValue, XerReader xerReader) {
        super(context);
        inValue = iValue;
        atNotationContext = new AtNotationContext();
        parser = new XerParser();
        parser.setInput(xerReader);
        this.decodeToSetOffset = context.isDecodeToSetOffset();
        this.reader = xerReader;
    }

    /**
     * Decodes a XER byte array and returns the decoded value. This method creates the returned value, the type being
     * identified by the first tag.
     * 
     * @param conn
     *                a Context object with all SDK parameters
     * @param stream
     *                the input stream containing the XER byte array
     * @param length
     *                the array length in octets
     * @return the decoded value with its abstract syntax index
     * @throws Asn1ValueException if any error occurs during decoding.
     * @throws IOException if the input stream cannot be read
     */
    public static TypedValue decode(Context conn, InputStream stream, int length) throws Asn1ValueException, IOException {
        // pduIndex stays 0 and value stays null until the first tag identifies a PDU. The finally
        // block relies on value being null to skip workAfterDecoding when nothing was created.
        int pduIndex = 0;
        IValue value = null;
        try {
            IEncodingTracer tracer = null;
            // When tracing is on, the tracer may return a wrapping stream. That returned stream is
            // the one read from and later handed to stopDecodingTrace.
            if (conn.isEncodingTraceWhileDecoding()) {
                tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                stream = tracer.startDecodingTrace(conn, stream);
            }
            // The stream state stays undefined while decoding runs and becomes final only after a
            // successful pass, further down.
            conn.setStreamState(Context.STREAM_STATE_UNDEFINED);

            // The reader is limited to length bytes and counts what it consumes. That count
            // becomes the encoding length and the position reported in every error.
            XerReader xerReader = new XerReader(stream, length);
            boolean isDecodingOk = false;
            try {
                TypeAssignment pduTypeAssignment = null;
                // Define the PDU to decode - is associated to the first tag
                AbstractSyntax abstractSyntax = (AbstractSyntax) conn.getAbstractSyntax();
                ListPDU[] pdus = abstractSyntax.listPDU;
                XerDecoder decoder = new XerDecoder(conn, null, xerReader);
                decoder.xerRule = 5;
                // The first start tag is read before any type is known, so the PDU can be chosen
                // by its element name. createAndDecode later tells visit(TypeAssignment) that this
                // tag is already consumed.
                decoder.parser.nextTag();
                String tag = decoder.parser.getName();
                int i = 0;
                // PDUs are searched in declaration order, and the first one whose tag matches and
                // which is not flagged ambiguous wins. A tag matched only by ambiguous PDUs
                // therefore runs the loop to the end. For example, with three PDUs and a match at
                // index 1, the loop breaks with i = 1 and pduIndex takes that type's index.
                for (; i < pdus.length; i++) {
                    if (tag.equals(pdus[i].typeAssignment.xerTag.value) && (!(pdus[i].isXerAmbigious))) {
                        pduTypeAssignment = pdus[i].typeAssignment;
                        if (pduTypeAssignment == null) {
                            throw new InvalidValueException("the first tag does not allow to identify the message type", xerReader.getByteCount(), conn.valuePath);
                        }
                        pduIndex = pduTypeAssignment.typeIndex;
                        break;
                    }
                }
                // Reaching the end without a break means no usable PDU carries this tag. This is
                // reported as a structure error at the current byte count.
                if (i == pdus.length) { // not found
                    throw new InvalidStructureException("the tag is not a known tag", xerReader.getByteCount(), conn.valuePath);
                }

                // Create the value object of the decoded Type
                value = conn.getValueFactory().asnCreateValue(conn, pduTypeAssignment);

                // Call the decoding of this object
                decoder.createAndDecode = true;
                // The created value becomes the decoding target only now, because the decoder had
                // to be built before the type could be read from the first tag.
                decoder.inValue = value;
                // Before-decoding work runs once the PDU index is known, immediately before the
                // tree is walked.
                workBeforeDecoding(conn, pduIndex);
                // accept dispatches to visit(TypeAssignment), which decodes the whole tree and
                // requires the closing tag of the PDU.
                pduTypeAssignment.accept(decoder);
                // Set only when the visit returns without throwing. workAfterDecoding receives
                // this flag in the finally block.
                isDecodingOk = true;
            } catch (XerReader.XerException e) {
                // Reader errors about illegal characters or UTF-8 become
                // InconsistentStructureException, and parser syntax errors become
                // InvalidStructureException. Both keep the original exception as cause and report
                // the byte count reached.
                Asn1ValueException e2 = new InconsistentStructureException(
                        "the encoding contains illegal XML characters or UTF-8 sequences", xerReader.getByteCount(), conn.valuePath);
                e2.initCause(e);
                throw e2;
            } catch (XmlPullParserException e) {
                InvalidStructureException e2 = new InvalidStructureException("Invalid XER encoding", xerReader.getByteCount(), conn.valuePath);
                e2.initCause(e);
                throw e2;
            } finally {
                // Runs on success and failure alike. The value path is cleared so the context can
                // be reused, and tracing is stopped on the same possibly wrapped stream.
                conn.valuePath.clear(false);
                if (conn.isEncodingTraceWhileDecoding()) {
                    tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                    tracer.stopDecodingTrace(conn, stream);
                }
                // After-decoding work is skipped when the failure happened before a value was
                // created, for example on an unknown first tag.
                if (value != null) {
                    workAfterDecoding(conn, pduIndex, value, isDecodingOk);
                }
            }

            // Reached only after a successful visit. The encoding length recorded is the number of
            // bytes the reader counted.
            conn.setStreamState(Context.STREAM_STATE_FINAL);
            conn.setEncodingLength(xerReader.getByteCount());

            // Return the decoded value with its type index.
            return new TypedValue(pduIndex, value);
        } catch (Exception e) {
            // the compiler cannot recognize that this method will rethrow the
            // exception,
            // so we just put a return instruction to avoid the compilation error...
            handleException(conn, e);
            return null;
        }
    }

    /**
     * Decodes a XER byte array into the given value and returns the number of octets read.
     * 
     * @return the length of the decoded byte array
     */
    public static int decode(Context conn, int valueSyntax, IValue value, InputStream stream, int length) throws Asn1ValueException, IOException {
        // Same pipeline as the other decode, except that the caller supplies both the target value
        // and the abstract-syntax index, so no tag lookup is needed.
        try {
            // Unlike the PDU-identifying decode, before-decoding work runs here before tracing
            // starts and before the reader exists.
            workBeforeDecoding(conn, valueSyntax);
            AbstractSyntax abstractSyntax = (AbstractSyntax) conn.getAbstractSyntax();
            // The type comes from valueSyntax rather than from the first tag. A mismatch between
            // this type and the supplied value is caught by the nature checks in each visit.
            TypeAssignment typeAssignment = abstractSyntax.getTypeAssignment(valueSyntax);

            IEncodingTracer tracer = null;
            if (conn.isEncodingTraceWhileDecoding()) {
                tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                stream = tracer.startDecodingTrace(conn, stream);
            }
            conn.setStreamState(Context.STREAM_STATE_UNDEFINED);

            // The reader is limited to length bytes. Its final count is both the return value and
            // the recorded encoding length.
            XerReader xerReader = new XerReader(stream, length);
            boolean isDecodingOk = false;
            try {
                // The caller's value is the target, and createAndDecode stays false, so
                // visit(TypeAssignment) reads and checks the root start tag itself.
                XerDecoder decoder = new XerDecoder(conn, value, xerReader);
                decoder.xerRule = 5;
                decoder.createAndDecode = false;
                typeAssignment.accept(decoder);
                isDecodingOk = true;
            } catch (XerReader.XerException e) {
                Asn1ValueException e2 = new InconsistentStructureException(
                        "the encoding contains illegal XML characters or UTF-8 sequences", xerReader.getByteCount(), conn.valuePath);
                e2.initCause(e);
                throw e2;
            } catch (XmlPullParserException e) {
                InvalidStructureException e2 = new InvalidStructureException("Invalid XER encoding", xerReader.getByteCount(), conn.valuePath);
                e2.initCause(e);
                throw e2;
            } finally {
                conn.valuePath.clear(false);
                if (conn.isEncodingTraceWhileDecoding()) {
                    tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                    tracer.stopDecodingTrace(conn, stream);
                }
                // Unlike the other decode, after-decoding work runs on every exit, with the
                // caller's value and the success flag.
                workAfterDecoding(conn, valueSyntax, value, isDecodingOk);
            }
            conn.setStreamState(Context.STREAM_STATE_FINAL);
            conn.setEncodingLength(xerReader.getByteCount());
            // Returns the bytes consumed, the same figure just stored as the encoding length.
            return xerReader.getByteCount();
        } catch (Exception e) {
            // the compiler cannot recognize that this method will rethrow the
            // exception,
            // so we just put a 0 instruction to avoid the compilation error...
            handleException(conn, e);
            return 0;
        }
    }

    /**
     * Decodes the element named by the type assignment. Its start tag is required unless already
     * read. The inner type's visit must leave the parser on the matching end tag, and
     * parser.require throws if either tag carries a different name.
     */
    public void visit(TypeAssignment typeAssignment) throws Exception {

        // The assignment is pushed so that errors raised inside report a path starting at this
        // type.
        context.valuePath.push(typeAssignment);

        // Only the PDU-identifying decode has already consumed the root start tag. Every other
        // entry reads and checks it here.
        if (!createAndDecode) {
            parser.nextTag();
            // Retrieve the XerTag
            parser.require(XmlPullParser.START_TAG, null, typeAssignment.xerTag.value);
        }
        // visit the type associated
        typeAssignment.type.accept(this);

        // Retrieve the xerTag
        parser.require(XmlPullParser.END_TAG, null, typeAssignment.xerTag.value);

        // After the root element is fully read, the value path is cleared rather than popped.
        context.valuePath.clear(true);

        // The root value's range starts at byte 0 and ends at the count reached at its closing
        // tag. For example, the end is 57 when the reader has counted 57 bytes at that point.
        inValue.asnSetOffset(0, reader.getByteCount(), 8, 8);

    }

    /**
     * Expects the value as a child element named true or false. Outside list mode, the parser
     * moves from the enclosing start tag to that child; in list mode, the child is the item itself
     * and is already current.
     */
    public void visit(JrntBoolean jrntBoolean) throws Exception {
        // verify the value object
        if (!(inValue.asnIsNature(IType.NATURE_BOOLEAN))) {

            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        IBooleanValue localValue = (IBooleanValue) inValue;

        // In list mode the SequenceOf loop has already advanced onto the literal, so an extra
        // nextTag here would skip it.
        if (!sequenceOfValueList) {
            parser.nextTag();
        }
        if ((parser.getEventType() == XmlPullParser.START_TAG)) {
            String tagB = parser.getName();
            // Only the element name matters here; any other name, such as <yes/>, is rejected as
            // an invalid value.
            if ((tagB.equals("true"))) {
                localValue.asnSetBooleanValue(context, true);
            } else {
                if ((tagB.equals("false"))) {
                    localValue.asnSetBooleanValue(context, false);
                } else {
                    throw new InvalidValueException("Expected <true/> or <false/>", reader.getByteCount(), context.valuePath);
                }
            }
            // The literal must close immediately, so <true>x</true> fails at the require below.
            // Outside list mode, one more nextTag then reaches the enclosing end tag. For example,
            // with <B><false/></B> the calls land on <false>, then </false>, then </B>.
            parser.nextTag();
            // Retrieve the XerTag
            parser.require(XmlPullParser.END_TAG, null, tagB);
            if (!sequenceOfValueList) {
                parser.nextTag();
            }
        } else {
            // Text or an end tag in place of the literal is rejected with the same message as an
            // unknown element name.
            throw new InvalidValueException("Expected <true/> or <false/>", reader.getByteCount(), context.valuePath);
        }

    }

    /**
     * NULL has no content, so a single nextTag moves from the enclosing start tag to its end tag,
     * as with <N/> or <N></N>.
     */
    public void visit(Null nullValue) throws Exception {
        // verify the value object
        if (!(inValue.asnIsNature(IType.NATURE_NULL))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        parser.nextTag();
    }

    /**
     * nextText reads the element's text and leaves the parser on its end tag, so no further
     * advance is needed. Surrounding whitespace is trimmed first, so " 42 " gives 42. Text such as
     * "4x", or a number outside the int range, raises NumberFormatException, which becomes
     * InvalidValueException.
     */
    public void visit(IntInteger intValue) throws Exception {
        // verify the value object
        if (!(inValue.asnIsNature(IType.NATURE_INT_INTEGER))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        IIntIntegerValue localValue = (IIntIntegerValue) inValue;

        String valueS = parser.nextText();
        try {
            localValue.asnSetIntValue(context, Integer.parseInt(valueS.trim()));
        } catch (NumberFormatException e) {
            throw new InvalidValueException("This value is not a valid int value", reader.getByteCount(), context.valuePath);
        }

        // no nextTag : nextText() does it
    }

    /**
     * Same scheme as the int case but with Long.parseLong. For example, "9223372036854775808", one
     * above the long maximum, is rejected as invalid.
     */
    public void visit(LongInteger longValue) throws Exception {
        // verify the value object
        if (!(inValue.asnIsNature(IType.NATURE_LONG_INTEGER))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        ILongIntegerValue localValue = (ILongIntegerValue) inValue;

        String valueS = parser.nextText();
        try {
            localValue.asnSetLongValue(context, Long.parseLong(valueS.trim()));
        } catch (NumberFormatException e) {
            throw new InvalidValueException("This value is not a valid long value", reader.getByteCount(), context.valuePath);
        }
        // no nextTag : nextText() does it
    }

    /**
     * Large INTEGER values are held as an octet string. The trimmed text is converted by the
     * big-integer service fetched from ConfigurationManager, and a NumberFormatException from it
     * is reported as an invalid INTEGER.
     */
    public void visit(HugeInteger hugeValue) throws Exception {
        // verify the value object
        if (!(inValue.asnIsNature(IType.NATURE_HUGE_INTEGER))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        IOctetStringValue localValue = (IOctetStringValue) inValue;
        IBigIntegerSupport bigIntegerSupport = (IBigIntegerSupport) ConfigurationManager
                .getService(ConfigurationManager.SERVICE_BIG_INTEGER_SUPPORT);

        String valueS = (parser.nextText()).trim();

        try {
            byte[] octetString = bigIntegerSupport.stringToByteArray(valueS);
            localValue.asnSetOSValue(context, octetString);
        } catch (NumberFormatException e) {
            throw new InvalidValueException("This value is not a valid INTEGER", reader.getByteCount(), context.valuePath);
        }

        // no nextTag : nextText() does it
    }

    /**
     * Decodes repeated items until the enclosing end tag. Each loop test calls nextTag, so the
     * loop stops exactly on that end tag, and an empty value such as <L/> produces no items. The
     * target, offset and mode are saved first because every item visit overwrites them.
     */
    public void visit(SequenceOf sequenceOf) throws Exception {

        // the first tag is consumed by the SequenceOf (also in the empty SEQUENCE OF value).

        // verify the value object
        if (!(inValue.asnIsNature(sequenceOf.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        // The caller's offset is kept so it can be restored once all items have consumed and moved
        // the shared field.
        int savOffset = offset;
        ISetSeqOfValue localValue = (ISetSeqOfValue) inValue;
        Type seqOfType = sequenceOf.namedType.type;

        context.valuePath.push(sequenceOf.namedType);
        context.valuePath.pop();

        boolean savingSequenceOfValueList = this.sequenceOfValueList;
        // With xerCase 2, every item sits in its own element named by namedType.xerTag, so items
        // are decoded in normal mode, entered on that wrapper's start tag. Any other xerCase
        // writes items as bare values, for example <L><true/><false/></L>, so list mode is
        // switched on.
        if (sequenceOf.xerCase == 2) {
            this.sequenceOfValueList = false;

            offset = reader.getByteCount();
            // Retrieve the start tag
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                // Retrieve the xerTag

                parser.require(XmlPullParser.START_TAG, null, sequenceOf.namedType.xerTag.value);
                // Each item gets a new occurrence on the value path, popped again once it is done,
                // so errors name the item being decoded.
                context.valuePath.pushNewOcc(sequenceOf.namedType);
                // Create the new SubValue then decode it
                inValue = localValue.asnAddNewSetSeqOfValue(context, sequenceOf.namedType);

                // Visit the type associated
                seqOfType.accept(this);

                // Retrieve the xerTag
                parser.require(XmlPullParser.END_TAG, null, sequenceOf.namedType.xerTag.value);
                // The wrapper's end tag has just been required. The range recorded next covers the
                // wrapper tags as well as the item content.
                context.valuePath.pop();

                // set the offset total of this subvalue

                inValue.asnSetOffset(offset, reader.getByteCount(), 8, 8);
                // Each item's range starts where the previous one ended. With items ending at
                // bytes 20 and 31, the second item is recorded as 20 to 31.
                offset = reader.getByteCount();
            }

        } else {
            // In list mode the item visit is entered already on the item's own start tag, and it
            // must stop on that item's end tag so the next loop test can advance. For example, for
            // <true/><false/> the loop sees <true>, the visit stops on </true>, and the next test
            // reaches <false>.
            this.sequenceOfValueList = true;
            offset = reader.getByteCount();
            while (parser.nextTag() == XmlPullParser.START_TAG) {

                context.valuePath.pushNewOcc(sequenceOf.namedType);
                // Create the new SubValue then decode it
                inValue = localValue.asnAddNewSetSeqOfValue(context, sequenceOf.namedType);

                // Visit the type associated
                seqOfType.accept(this);

                context.valuePath.pop();

                // set the offset total of this subvalue

                inValue.asnSetOffset(offset, reader.getByteCount(), 8, 8);
                offset = reader.getByteCount();
            }

        }
        // Restoring the saved mode lets an enclosing list-mode SequenceOf, or an item of one,
        // continue with its own convention after this nested list.
        this.sequenceOfValueList = savingSequenceOfValueList;
        // The list itself becomes the target again; the last item value was left in inValue by the
        // loop.
        inValue = localValue;
        offset = savOffset;

    }

    /**
     * SET OF is decoded exactly as SEQUENCE OF, keeping items in the order they were read.
     */
    public void visit(SetOf setOf) throws Exception {

        visit((SequenceOf) setOf);

    }

    /**
     * The enumeration identifier is the name of a child element, which XerToolkit maps into the
     * value using xerRule. The unknown-enumeration offset is then recorded, running from the byte
     * count on entry to the count after that element's start tag.
     */
    public void visit(Enumerated enumerated) throws Exception {

        // verify the value object
        if (!(inValue.asnIsNature(enumerated.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        // offset is moved to the current count before the identifier tag is read, so the recorded
        // range begins at the enclosing content.
        int savOffset = offset;
        offset = reader.getByteCount();
        // Outside list mode the parser must step onto the identifier tag. Text or an end tag there
        // means no identifier was given.
        if (!sequenceOfValueList) {

            parser.nextTag();
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                throw new InvalidStructureException("Unknown tag", reader.getByteCount(), context.valuePath);
            }
        }
        String tagEnum = parser.getName();

        try {
            // Whether the identifier is known or kept as an unknown extension is decided inside
            // the toolkit. The offset setter is called in either case.
            XerToolkit.decodeEnumerated(context, enumerated, (IEnumeratedValue) inValue, tagEnum, xerRule);
            ((IEnumeratedValue) inValue).asnSetUnknownEnumeratedExtensionOffset(offset, reader.getByteCount(),
                    8, 8);
            // offset is restored only on success. On failure the rethrown exception ends decoding,
            // so the field is not needed again.
            offset = savOffset;
        } catch (InvalidValueException e) {
            // The toolkit's message is rethrown with the current byte count and value path, which
            // the toolkit itself does not receive.
            throw new InvalidValueException(e.getMessage(), reader.getByteCount(), context.valuePath);
        }
        // Retrieve the xerTag
        parser.nextTag();
        // The identifier element must close immediately, so it cannot carry content.
        parser.require(XmlPullParser.END_TAG, null, tagEnum);

        // Outside list mode the parser then moves on to the enclosing end tag. In list mode it
        // stays on the identifier's end tag for the SequenceOf loop.
        if (!sequenceOfValueList) {
            parser.nextTag();
        }
    }

    /**
     * The alternative is the child element whose name matches a tag in choice.namedType, and the
     * first match wins.
     */
    public void visit(Choice choice) throws Exception {

        // verify the value object
        if ((!(inValue.asnIsNature(choice.getNature())))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        int savOffset = offset;
        // List mode is turned off while the alternative's content is decoded, because that content
        // sits inside the alternative's own element. It is restored on exit.
        boolean savingSequenceOfValueList = this.sequenceOfValueList;
        this.sequenceOfValueList = false;
        // Outside list mode, offset moves to the current count and the parser advances from the
        // enclosing start tag to the alternative's tag. In list mode the parser is already there,
        // and offset stays as the SequenceOf loop set it.
        if (!savingSequenceOfValueList) {
            offset = reader.getByteCount();
            parser.nextTag();
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                throw new InvalidStructureException("Unknown tag", reader.getByteCount(), context.valuePath);
            }
        }
        String tagNT = parser.getName();

        IChoiceValue localValue = (IChoiceValue) inValue;
        ChoiceNamedType namedType = null;
        // Alternatives are matched by element name only, so two alternatives with the same tag
        // would always resolve to the first one.
        for (int i = 0; i < choice.namedType.length; i++) {
            if (tagNT.equals(choice.namedType[i].xerTag.value)) {
                namedType = choice.namedType[i];
                break;
            }
        }



        // When no alternative matches, an extensible choice keeps the whole unknown element as
        // re-serialized XML, and any other choice fails.
        if (namedType == null) {
            // Extension present during the decode
            if (choice.isExtensible) { // Need to retrieve the encoded value

                IExtChoiceValue extLocalValue = (IExtChoiceValue) inValue;
                UnknownExtensionValue value = new UnknownExtensionValue();
                value.rule = xerRule;

                // recursivePassage consumes the unknown element up to its own end tag. This leaves
                // the parser where a known alternative's visit would have left it, so the closing
                // logic below works for both branches.
                DOMElement unknownExtDE = recursivePassage(tagNT);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DomXerSerializer documentEncoder = new DomXerSerializer();
                DOMDocument doc = new DOMDocument();
                doc.addDOMSon(unknownExtDE);

                documentEncoder.serialize(doc, os);

                // The serialized bytes, tagged with xerRule, are stored as the unknown
                // alternative. Its range runs from the choice's start offset to the count after
                // the element.
                value.encoding = os.toByteArray();
                extLocalValue.asnSetUnknownChoiceExtension(context, value);
                extLocalValue.asnSetUnknownChoiceExtensionOffset(offset, reader.getByteCount(), 8,
                        8);
            } else {
                throw new InvalidStructureException("the value has an invalid choice alternative", reader.getByteCount(), context.valuePath);
            }

        } else {

            // The alternative value is created as the new target and decoded with the path
            // extended by its name.
            context.valuePath.push(namedType);

            // Create the new SubValue
            inValue = localValue.asnSetNewChoiceValue(context, namedType);

            // Visit the type associated
            namedType.type.accept(this);

            context.valuePath.pop();

            // set the offset total of this subvalue

            inValue.asnSetOffset(offset, reader.getByteCount(), 8, 8);
            // After the alternative's range is recorded, the choice itself becomes the target
            // again for the caller.
            inValue = localValue;
        }
        // Retrieve the xerTag
        if (!savingSequenceOfValueList) {
            offset = reader.getByteCount();
            // Outside list mode the parser moves from the alternative's end tag to the choice's
            // enclosing end tag. In list mode it stays for the SequenceOf loop.
            parser.nextTag();
        }
        this.sequenceOfValueList = savingSequenceOfValueList;
        offset = savOffset;
    }

    /**
     * Members are matched strictly in order, in three passes: the first root part, then extension
     * additions followed by unknown extensions, then the second root part. A member whose tag is
     * not current when its turn comes is treated as absent. For example, with members a, b
     * OPTIONAL, c and input <a/><c/>, b is absent at i = 1 and c matches at i = 2. The parser
     * starts on the enclosing start tag and ends on its end tag.
     */
    public void visit(Sequence sequence) throws Exception {

        // verify the value object
        boolean isCreatedNamed = false;

        if ((!(inValue.asnIsNature(sequence.getNature())))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        int savOffset = offset;

        ISetSeqValue localValue = (ISetSeqValue) inValue;
        SetSeqNamedType namedType = null;

        int i = 0;
        // Reset atNotationContext if needed
        if (null != sequence.atNotationId) {
            // At-notation values are reset for each sequence instance. decodeNamedType and the
            // default builders then fill them as fields are handled, and open-type lookups resolve
            // against them.
            atNotationContext.resetValues(sequence.atNotationId);
        }
        // offset marks the start of the current member. After each present member it moves to the
        // count after that member's end tag, before the nextTag that reaches the next element.
        offset = reader.getByteCount();
        // Retrieve the start tag
        parser.nextTag();
        // Root members at indexes 0 to root1Count - 1 are checked here in declaration order.
        while (i < sequence.root1Count) {
            isCreatedNamed = false;

            String namedTypeTag = parser.getName();
            namedType = sequence.root[i];

            // The event-type check keeps an end tag whose name equals a member tag from being
            // taken as that member.
            if (parser.getEventType() != XmlPullParser.END_TAG && namedTypeTag.equals(sequence.root[i].xerTag.value)) {
                decodeNamedType(namedType, localValue);
                // Retrieve the xerTag
                parser.require(XmlPullParser.END_TAG, null, namedType.xerTag.value);

                offset = reader.getByteCount();
                parser.nextTag();
                isCreatedNamed = true;
            }

            // An absent mandatory member is reported through the decoding error mode. An absent
            // member with a DEFAULT either gets a real value or, when the sequence uses
            // at-notation, a temporary default for constraint lookups.
            if (!isCreatedNamed) {

                if (namedType.isMandatory) {
                    ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidStructureException(
                            "the value has a mandatory field missing", reader.getByteCount(), context.valuePath));

                } else if (null != namedType.defaultValue) {
                    // With default instantiation, the default becomes a real member of the decoded
                    // value. Otherwise it is built only when the sequence has an at-notation id.
                    if (context.isDefaultInstantiationWhileDecoding()) {
                        buildDefaultNamedType(localValue, namedType);
                    } else if (null != sequence.atNotationId) {
                        namedType.buildTmpDefaultNamedType(localValue, context, atNotationContext);
                    }
                }
            }
            i++;
        }

        // i carries on from root1Count, so addition k is handled at i = root1Count + k. For
        // example, with root1Count 2, extensions[0] is handled at i = 2.
        if (sequence.isExtensible) {
            boolean isUnknownExtensionPossible = true;
            while (i < sequence.root1Count + sequence.extensionCount) {
                String namedTypeTag = parser.getName();
                isCreatedNamed = false;
                // Additions are also matched in declaration order, one per iteration.
                SetSeqExtensionAddition extNamedType = sequence.extensions[i - sequence.root1Count];

                if (parser.getEventType() != XmlPullParser.END_TAG) {
                    // The current tag is compared with every tag listed as allowed for this
                    // addition. An end tag never matches, so once the sequence closes, all
                    // remaining additions count as absent.
                    for (int j = 0; j < extNamedType.allowedXerTag.length; j++) {
                        XerTag xerTag = extNamedType.allowedXerTag[j];
                        if (xerTag.value.equals(namedTypeTag)) {
                            isCreatedNamed = true;
                            break;
                        }
                    }
                }

                if (isCreatedNamed) {
                    int nbItem = 0;
                    // A single addition decodes root[0] like a root member. A group walks its
                    // members in order with the same present, mandatory and default logic as the
                    // root part.
                    if (!extNamedType.isGroup) {

                        namedType = extNamedType.root[0];
                        decodeNamedType(namedType, localValue);
                        // Retrieve the xerTag
                        parser.require(XmlPullParser.END_TAG, null, namedType.xerTag.value);
                        offset = reader.getByteCount();
                        parser.nextTag();

                    } else {

                        // The group's range runs from the offset before its first member to the
                        // offset after the last member read. It is recorded once the whole group
                        // has been walked.
                        int groupOffset = offset;
                        while (nbItem < extNamedType.root.length) {

                            String namedTypeTagGrp = parser.getName();
                            namedType = extNamedType.root[nbItem];
                            // Group members are matched by element name in order. A missing member
                            // leaves the parser on the same element for the next member or the
                            // next addition.
                            if (parser.getEventType() != XmlPullParser.END_TAG && namedTypeTagGrp.equals(namedType.xerTag.value)) {
                                decodeGrpNamedType(namedType, extNamedType, (IExtSetSeqValue) localValue);

                                // Retrieve the xerTag
                                parser.require(XmlPullParser.END_TAG, null, namedType.xerTag.value);
                                offset = reader.getByteCount();
                                parser.nextTag();
                            } else if (namedType.isMandatory) {
                                // DEFAULT CASE //
                                ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
                                        new InvalidStructureException("the value has a mandatory field missing", reader.getByteCount(),
                                                context.valuePath));
                            } else if (null != namedType.defaultValue) {
                                if (context.isDefaultInstantiationWhileDecoding()) {
                                    buildExtDefaultNamedType((IExtSetSeqValue) localValue, extNamedType, namedType);
                                } else if (null != sequence.atNotationId) {
                                    namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue) localValue, extNamedType, context,
                                            atNotationContext);
                                }
                            }
                            // nbItem advances whether or not the member was present, so each group
                            // member is examined exactly once.
                            nbItem++;
                        }
                        ((IExtSetSeqValue) localValue).asnSetSetSeqGroupValueOffset(context, groupOffset, offset,
                                8, 8, extNamedType);

                    }
                } else {

                    // DEFAULT CASE //
                    if (null != sequence.atNotationId || context.isDefaultInstantiationWhileDecoding()) {

                        if (2 == extNamedType.optionality) { // Only
                            // OPTIONAL
                            // is
                            // relevant

                            if (!extNamedType.isGroup) {
                                // For an absent single addition, only its DEFAULT, if any, is
                                // built, using the same instantiated-or-temporary choice as the
                                // root part.
                                namedType = extNamedType.root[0];
                                if (null != namedType.defaultValue) {
                                    if (context.isDefaultInstantiationWhileDecoding()) {
                                        buildDefaultNamedType(localValue, namedType);
                                    } else if (null != sequence.atNotationId) {
                                        namedType.buildTmpDefaultNamedType(localValue, context, atNotationContext);
                                    }
                                }
                            } else {
                                // For an absent group, every member with a DEFAULT gets it,
                                // whatever the group's other members are.
                                int k = 0;
                                while (k < extNamedType.root.length) {
                                    namedType = extNamedType.root[k];

                                    if (null != namedType.defaultValue) {
                                        if (context.isDefaultInstantiationWhileDecoding()) {
                                            buildExtDefaultNamedType((IExtSetSeqValue) localValue, extNamedType, namedType);
                                        } else if (null != sequence.atNotationId) {
                                            namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue) localValue, extNamedType, context,
                                                    atNotationContext);
                                        }
                                    }
                                    k++;
                                }
                            }
                        }
                    }
                }

                i++;
            }

            // Unknown extensions, up to the first tag of the second root part
            while (isUnknownExtensionPossible && (parser.getEventType() == XmlPullParser.START_TAG)) {
                // Each remaining start tag is an unknown extension until one matches a tag allowed
                // to open the second root part. Once that happens the flag stays false and the
                // loop stops. The loop also stops on the sequence's own end tag.
                String tagName = parser.getName();

                // With no second root part, every further start tag before the end tag is taken as
                // an unknown extension.
                if (sequence.root2Count > 0) {
                    for (int j = 0; j < sequence.root2AllowedXerTag.length; j++) {
                        XerTag xerTag = sequence.root2AllowedXerTag[j];
                        if (xerTag.value.equals(tagName)) {
                            isUnknownExtensionPossible = false;
                            break;
                        }
                    }
                }
                // Each unknown element is serialized with rule xerRule and appended in reading
                // order. Its range is recorded, and offset moves past it before nextTag reaches
                // the following element.
                if (isUnknownExtensionPossible) {
                    UnknownExtensionValue value = new UnknownExtensionValue();
                    value.rule = xerRule;

                    DOMElement unknownExtDE = recursivePassage(tagName);

                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    DomXerSerializer documentEncoder = new DomXerSerializer();
                    DOMDocument doc = new DOMDocument();
                    doc.addDOMSon(unknownExtDE);

                    documentEncoder.serialize(doc, os);

                    value.encoding = os.toByteArray();
                    ((IExtSetSeqValue) localValue).asnAddUnknownSetSeqExtension(context, value);

                    ((IExtSetSeqValue) localValue).asnSetUnknownSetSeqExtensionOffset(offset, reader.getByteCount(),
                            8, 8);
                    // offset is moved past the captured element, so the next unknown extension or
                    // second-root member starts its range here.
                    offset = reader.getByteCount();

                    parser.nextTag();
                }
            }
        }

        // The second root part is matched in order against root entries after the first part. For
        // example, with root1Count 3 and root2Count 2, it checks root[3] then root[4].
        i = 0;

        while (i < sequence.root2Count) {

            namedType = sequence.root[i + sequence.root1Count];
            String namedTypeTag = parser.getName();
            // As in the first pass, an end tag means every remaining member is absent and gets the
            // mandatory or default treatment.
            if (parser.getEventType() != XmlPullParser.END_TAG
                    && namedTypeTag.equals(sequence.root[i + sequence.root1Count].xerTag.value)) {

                decodeNamedType(namedType, localValue);

                // Retrieve the xerTag
                parser.require(XmlPullParser.END_TAG, null, namedType.xerTag.value);

                offset = reader.getByteCount();
                parser.nextTag();

            } else {
                // DEFAULT CASE //

                if (namedType.isMandatory) {

                    ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidStructureException(
                            "the value has a mandatory field missing", reader.getByteCount(), context.valuePath));

                } else if (null != namedType.defaultValue) {
                    if (context.isDefaultInstantiationWhileDecoding()) {
                        buildDefaultNamedType(localValue, namedType);
                    } else if (null != sequence.atNotationId) {
                        namedType.buildTmpDefaultNamedType(localValue, context, atNotationContext);
                    }
                }
            }

            i++;
        }

        // The sequence becomes the target again, offset is restored for the caller, and
        // asnEndOfSetSeqValue runs only after all members and defaults are in place.
        inValue = localValue;
        offset = savOffset;
        localValue.asnEndOfSetSeqValue(context);
    }

    /**
     * Members may arrive in any order. Each tag is looked up in xerTagMap, starting after the
     * previous match and wrapping round, so input in declaration order finds each tag on the first
     * probe. Repeated members raise a structure error. Mandatory and default handling waits until
     * the enclosing end tag is reached.
     */
    public void visit(Set set) throws Exception {

        // verify the value object

        if ((!(inValue.asnIsNature(set.getNature())))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        // groupOffset holds the start of extension-group content. It is set once, on the first
        // group member met in this SET value.
        int savOffset = offset, groupOffset = 0;
        boolean groupOffsetIsSet = false;

        ISetSeqValue localValue = (ISetSeqValue) inValue;
        SetSeqNamedType newNamedType;

        int i;
        SetSeqNamedType namedType = null;

        int posTab = 0;
        boolean trouve = false; // true if the tag is found in the tag map
        // Retrieve the start tag
        offset = reader.getByteCount();
        parser.nextTag();
        while (parser.getEventType() != XmlPullParser.END_TAG) {
            String tagName = parser.getName();
            trouve = false;

            // founds tag in the map
            i = posTab;
            // The first probe scans from posTab to the end of the map. i ends one past the match,
            // which is why the field is later read at i - 1.
            while ((i < set.xerTagMap.length) && !(trouve)) {
                XerTag xerTag = set.xerTagMap[i].xerTag;
                if (xerTag.value.equals(tagName)) {
                    trouve = true;
                }
                i++;

            }

            // When that scan fails, the search wraps to indexes 0 to posTab - 1. For example, with
            // a three-entry map and posTab 2, a tag stored at index 0 fails at index 2, then
            // matches at i = 0, leaving i = 1.
            if (!trouve) {
                // restart from the beginning of the map
                i = 0;
                while (i < posTab && !(trouve)) {
                    XerTag xerTag = set.xerTagMap[i].xerTag;
                    if (xerTag.value.equals(tagName)) {
                        trouve = true;

                    }
                    i++;

                }
            }
            if (trouve) {
                // Recording i as the next start makes the following search begin just after this
                // entry, wrapping again if needed.
                posTab = i; // the next search starts after the found tag

            } else {// UNKNOWN EXTENSION
                // A tag absent from the whole map is kept as an unknown extension only if the SET
                // is extensible. The element is re-serialized with rule xerRule and parsing
                // resumes after it.
                if (set.isExtensible) {
                    // UNKNOWN extension
                    UnknownExtensionValue value = new UnknownExtensionValue();
                    value.rule = xerRule;

                    DOMElement unknownExtDE = recursivePassage(tagName);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    DomXerSerializer documentEncoder = new DomXerSerializer();
                    DOMDocument doc = new DOMDocument();
                    doc.addDOMSon(unknownExtDE);

                    documentEncoder.serialize(doc, os);

                    value.encoding = os.toByteArray();

                    ((IExtSetSeqValue) localValue).asnAddUnknownSetSeqExtension(context, value);

                    ((IExtSetSeqValue) localValue).asnSetUnknownSetSeqExtensionOffset(offset, reader.getByteCount(),
                            8, 8);
                    offset = reader.getByteCount();
                    parser.nextTag();
                } else {
                    // In a non-extensible SET, any tag outside the map is an error.
                    throw new InvalidStructureException("the  decoded tag is unexpected", reader.getByteCount(), context.valuePath);
                }

            }

            if (trouve) { // found
                // fieldNb values below root1Count + root2Count index root directly. Higher values
                // index extensions after subtracting that sum: with root counts 2 and 1, fieldNb 4
                // selects extensions[1].
                short fieldNb = set.xerTagMap[i - 1].fieldNumber; // i is
                                                                    // incremented past the match

                if (fieldNb < set.root1Count + set.root2Count) {
                    // Simple case
                    namedType = set.root[fieldNb];

                    // A member already present means its tag appeared twice, for example
                    // <a/><b/><a/>. This is rejected rather than overwritten.
                    if (null != localValue.asnGetSetSeqValue(context, namedType)) { // Already found
                        throw new InvalidStructureException("the actual field is already decoded", reader.getByteCount(), context.valuePath);
                    }

                    decodeNamedType(namedType, localValue);

                    // Retrieve the xerTag
                    parser.require(XmlPullParser.END_TAG, null, namedType.xerTag.value);

                    offset = reader.getByteCount();
                    parser.nextTag();

                } else { // Extension Cases
                    // Detect the case group / non group
                    SetSeqExtensionAddition extNamedType = set.extensions[fieldNb - (set.root1Count + set.root2Count)];
                    // A single addition is decoded like a root member, including the duplicate
                    // check.
                    if (!extNamedType.isGroup) {
                        namedType = extNamedType.root[0];

                        if (null != localValue.asnGetSetSeqValue(context, namedType)) { // Already found
                            throw new InvalidStructureException("the actual field is already decoded", reader.getByteCount(), context.valuePath);
                        }

                        decodeNamedType(namedType, localValue);

                        // Retrieve the xerTag
                        parser.require(XmlPullParser.END_TAG, null, namedType.xerTag.value);

                        offset = reader.getByteCount();
                        parser.nextTag();
                    } else {
                        // Search the named Type using tag

                        i = 0;
                        // Only the first group member seen sets the group start, using the offset
                        // left by the previous element.
                        if (!groupOffsetIsSet) {// Set the group offset
                            groupOffset = offset;// Comes from previous reading
                            groupOffsetIsSet = true;
                        }
                        // The member is found by comparing the current tag with each group
                        // member's tag. i reaching the group's length means the map pointed at
                        // this group but no member carries the tag.
                        while (i < extNamedType.root.length) {
                            String namedTypeName = parser.getName();
                            newNamedType = extNamedType.root[i];
                            if (namedTypeName.equals(newNamedType.xerTag.value)) {
                                namedType = newNamedType;
                                break;
                            }
                            i++;

                        }
                        if (i == extNamedType.root.length) {
                            throw new InvalidStructureException("the  decoded tag does not match the expected value tag", reader.getByteCount(), context.valuePath);
                        }

                        // Create and decode the namedType
                        // Assert before that the datastructure doesn't exist
                        if (null != ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType)) {
                            // A group member decoded twice is rejected in the same way as a
                            // repeated root member.
                            throw new InvalidStructureException("the actual field is already decoded", reader.getByteCount(), context.valuePath);
                        }

                        decodeGrpNamedType(namedType, extNamedType, (IExtSetSeqValue) localValue);

                        // Retrieve the xerTag
                        parser.require(XmlPullParser.END_TAG, null, namedType.xerTag.value);
                        offset = reader.getByteCount();
                        // After each group member, the group's range is rewritten from groupOffset
                        // to the offset after this member, so it ends after the last member read.
                        parser.nextTag();

                        ((IExtSetSeqValue) localValue).asnSetSetSeqGroupValueOffset(context, groupOffset, offset,
                                8, 8, extNamedType);
                    }
                }

            }

        }

        // With the end tag reached, every root member is checked: a missing mandatory one is
        // reported through the decoding error mode, and a missing one with a DEFAULT gets its
        // default.
        if (set.root != null) {
            for (i = 0; i < set.root.length; i++) {
                namedType = set.root[i];

                // Presence is judged only by whether a member value exists, since members can have
                // arrived in any order.
                if (namedType.isMandatory) {

                    if (null == localValue.asnGetSetSeqValue(context, namedType)) {

                        ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidStructureException(
                                "the value has a mandatory field missing", reader.getByteCount(), context.valuePath));
                    }

                } else {
                    // DEFAULT CASE //

                    if (null == localValue.asnGetSetSeqValue(context, namedType)) {
                        if (null != namedType.defaultValue) {
                            if (context.isDefaultInstantiationWhileDecoding()) {
                                buildDefaultNamedType(localValue, namedType);
                            } else if (0 <= namedType.atNotationId) {
                                namedType.buildTmpDefaultNamedType(localValue, context, atNotationContext);
                            }
                        }
                    }

                }

            }
        }
        // Extension additions are checked after the root. A present group has its own mandatory
        // and default rules, while an absent group or single addition only gets defaults.
        if (set.extensions != null) {
            for (i = 0; i < set.extensions.length; i++) {
                SetSeqExtensionAddition extNamedType = set.extensions[i];

                // A group counts as present when any of its members was decoded. Only then are its
                // mandatory members required.
                if (extNamedType.isGroup) {
                    if (((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent(context, extNamedType)) {
                        for (int j = 0; j < extNamedType.root.length; j++) {
                            namedType = extNamedType.root[j];
                            if (namedType.isMandatory) {

                                if (null == ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType)) {

                                    ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidStructureException(
                                            "the value has a mandatory field missing", reader.getByteCount(), context.valuePath));
                                }

                            } else {
                                // DEFAULT CASE //

                                if (null == ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType)) {
                                    if (null != namedType.defaultValue) { // DEFAULT
                                        // CASE
                                        if (context.isDefaultInstantiationWhileDecoding()) {
                                            buildExtDefaultNamedType((IExtSetSeqValue) localValue, extNamedType, namedType);
                                        } else if (0 <= namedType.atNotationId) {
                                            namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue) localValue, extNamedType, context,
                                                    atNotationContext);
                                        }
                                    }
                                }

                            }

                        }

                    } else {
                        // isMan becomes true if any member of the absent group is mandatory.
                        boolean isMan = false;
                        for (int k = 0; k < extNamedType.root.length; k++) {
                            namedType = extNamedType.root[k];
                            if (namedType.isMandatory) {
                                isMan = true;
                            }
                        }

                        if (!isMan) { // defaults are only built for an absent group without mandatory fields
                            for (int j = 0; j < extNamedType.root.length; j++) {
                                namedType = extNamedType.root[j];

                                // DEFAULT CASE //

                                if (null == ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType)) {
                                    if (null != namedType.defaultValue) { // DEFAULT
                                        // CASE
                                        if (context.isDefaultInstantiationWhileDecoding()) {
                                            buildExtDefaultNamedType((IExtSetSeqValue) localValue, extNamedType, namedType);
                                        } else if (0 <= namedType.atNotationId) {
                                            namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue) localValue, extNamedType, context,
                                                    atNotationContext);
                                        }
                                    }
                                }

                            }
                        }
                    }
                } else {
                    // DEFAULT CASE //
                    namedType = extNamedType.root[0];
                    // An absent single addition gets its DEFAULT like a root member. The temporary
                    // variant here depends on the SET's at-notation id rather than the member's.
                    if (null == localValue.asnGetSetSeqValue(context, namedType) && null != namedType.defaultValue) {
                        // Create the default value
                        if (context.isDefaultInstantiationWhileDecoding()) {
                            buildDefaultNamedType(localValue, namedType);
                        } else if (null != set.atNotationId) {
                            namedType.buildTmpDefaultNamedType(localValue, context, atNotationContext);
                        }
                    }

                }
            }

        }

        // The SET becomes the target again, offset is restored, and the value is closed after all
        // defaults are built.
        inValue = localValue;
        offset = savOffset;
        localValue.asnEndOfSetSeqValue(context);
    }

    /**
     * The element text is hexadecimal and is converted by hexaToBytesLocal. nextText leaves the
     * parser on the element's end tag.
     */
    public void visit(OctetString octetString) throws Exception {

        // verify the value object
        if (!(inValue.asnIsNature(IType.NATURE_OCTET_STRING))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        IOctetStringValue localValue = (IOctetStringValue) inValue;

        String valueOctStr = parser.nextText();
        localValue.asnSetOSValue(context, hexaToBytesLocal(context, valueOctStr, "OctetString"));

        // no nextTag : nextText() does it
    }

    /**
     * The text form is decoded by XerToolkit against the type's definition. Its
     * InvalidValueException is rethrown with the byte count and value path.
     */
    public void visit(BitString bitString) throws Exception {
        // verify the value object
        if (!(inValue.asnIsNature(IType.NATURE_BIT_STRING))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        IBitStringValue localValue = (IBitStringValue) inValue;

        String valueBitStr = parser.nextText();
        try {
            XerToolkit.decodeBitString(context, bitString, localValue, valueBitStr);
        } catch (InvalidValueException e) {
            throw new InvalidValueException(e.getMessage(), reader.getByteCount(), context.valuePath);
        }

        // no nextTag : nextText() does it
    }

    /**
     * The content may be empty, text holding an encoding, or an element holding the contained
     * type's XML. parser.next rather than nextTag is used so that text is visible and can choose
     * the branch.
     */
    public void visit(ContainingBitString cbs) throws Exception {

        if (!(inValue.asnIsNature(IType.NATURE_CONTAINING_BIT_STRING))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        IContainingBitStringValue localValue = (IContainingBitStringValue) inValue;
        TypeAssignment localTypeAss = cbs.containingTypeAss;

        // The rule defaults to 5 unless an ENCODED BY value supplies one. It is passed with every
        // encoding stored below.
        short encodingRule = 5;
        if (cbs.encodedByValue != null) {
            encodingRule = cbs.encodedByValue.getEncodingRule();
        }

        int getOffset; // Store the data offset

        getOffset = offset;
        // The saved offset is put back in each branch after the encoded or decoded range has been
        // recorded.
        offset = reader.getByteCount();

        parser.next();
        if (parser.getEventType() == XmlPullParser.END_TAG) { // Empty value

            // Empty content is stored as zero bytes with length 0, and the range covers nothing
            // but the tags.
            localValue.asnSetEncodedValue(context, encodingRule, new byte[0], 0);
            localValue.asnSetEncodedValueOffset(offset, reader.getByteCount(), 8, 8);
            offset = getOffset;

        } else if (parser.getEventType() == XmlPullParser.TEXT) { // Encoded value as text
            String valueCBS = parser.getText();
            try {
                // The toolkit decodes the text form using the chosen rule. Its errors are rethrown
                // with the current byte count and value path.
                XerToolkit.decodeEncodedCBS(context, cbs, localValue, encodingRule, valueCBS);

                // The text branch ends its range at byteCount minus parser.getCount(), unlike the
                // element branches.
                localValue.asnSetEncodedValueOffset(offset, reader.getByteCount() - parser.getCount(), 8,
                        8);
                offset = getOffset;
            } catch (InvalidValueException e) {
                throw new InvalidValueException(e.getMessage(), reader.getByteCount(), context.valuePath);
            }

            // After text, nextTag reaches the enclosing end tag, as the visit convention requires.
            parser.nextTag();
        } else if (parser.getEventType() == XmlPullParser.START_TAG) { // Contained value as XML
            // The contained value is decoded as a typed value only with automatic decoding on and
            // no ENCODED BY. In offset mode, the holder must also already carry a decoded value.
            // Otherwise the element is kept as serialized XML.
            if (context.isAutomaticDecoding() && cbs.encodedByValue == null
                    && (!decodeToSetOffset || localValue.asnIsDecodedValue(context))) {
                // Retrieve the xerTag
                parser.require(XmlPullParser.START_TAG, null, localTypeAss.xerTag.value);

                context.valuePath.push(localTypeAss);

                // Normal decoding creates a new value of the contained type and attaches it with
                // the type index. Offset mode reuses the attached value as the target.
                if (!decodeToSetOffset) {
                    inValue = context.getValueFactory().asnCreateValue(context, localTypeAss);
                    localValue.asnSetDecodedValue(context, localTypeAss.typeIndex, inValue);
                } else {
                    inValue = localValue.asnGetDecodedValue(context);
                }

                // Visit the type associated
                localTypeAss.type.accept(this);

                // The path entry for the contained type is popped before its closing tag is
                // checked.
                context.valuePath.pop();

                // Retrieve the xerTag
                parser.require(XmlPullParser.END_TAG, null, localTypeAss.xerTag.value);

                // The contained value's range covers the content element, starting at the offset
                // recorded before parser.next.
                inValue.asnSetOffset(offset, reader.getByteCount(), 8, 8);
                offset = getOffset;

                parser.nextTag();
                inValue = localValue;

            } else { // keep the XML encoding undecoded

                // An element that cannot be decoded automatically is captured whole by
                // recursivePassage, which stops on its end tag.
                String tagName = parser.getName();
                DOMElement openTypeDE = recursivePassage(tagName);

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DomXerSerializer documentEncoder = new DomXerSerializer();
                DOMDocument doc = new DOMDocument();
                doc.addDOMSon(openTypeDE);

                documentEncoder.serialize(doc, os);
                byte[] encoded = os.toByteArray();
                // The stored length is in bits, the byte count times 8: 12 serialized bytes give
                // 96.
                localValue.asnSetEncodedValue(context, encodingRule, encoded, encoded.length << 3);
                localValue.asnSetEncodedValueOffset(offset, reader.getByteCount(), 8, 8);
                offset = getOffset;

                parser.nextTag();

            }
        } else {
            // Any other event, such as a comment or processing instruction, is rejected.
            throw new InvalidValueException("This is not a start tag", reader.getByteCount(), context.valuePath);
        }

    }

    /**
     * Handles the same three content forms as the containing BIT STRING, but stores every encoding
     * with length -1. The automatic branch tests end tag, text, then element. The fallback branch
     * tests element, text, then end tag, and rejects anything else.
     */
    public void visit(ContainingOctetString cos) throws Exception {

        // verify the value object
        if (!(inValue.asnIsNature(IType.NATURE_CONTAINING_OCTET_STRING))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        IOpenTypeValue localValue = (IOpenTypeValue) inValue;
        TypeAssignment localTypeAss = cos.containingTypeAss;
        // The default rule applies unless an ENCODED BY value overrides it.
        short encodingRule = 5;
        if (cos.encodedByValue != null) {
            encodingRule = cos.encodedByValue.getEncodingRule();
        }

        // The same automatic-decoding conditions as for BIT STRING. When they fail, decoding goes
        // straight to the fallback branch further down, which reads the content itself.
        if (context.isAutomaticDecoding() && cos.encodedByValue == null
                && (!decodeToSetOffset || localValue.asnIsDecodedValue(context))) {
            int getOffset;

            getOffset = offset;
            offset = reader.getByteCount();

            // next is used instead of nextTag so that text content can be told apart from an
            // element or an empty value.
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG) { // Empty value

                localValue.asnSetEncodedValue(context, encodingRule, new byte[0], -1);
                localValue.asnSetEncodedValueOffset(offset, reader.getByteCount(), 8,
                        8);
                offset = getOffset;
                return;

            } else if (parser.getEventType() == XmlPullParser.TEXT) {// Hexadecimal text
                String valueCos = parser.getText();
                // Text content is taken as hexadecimal octets of the encoding, not as a nested XML
                // value.
                byte[] octetString = hexaToBytesLocal(context, valueCos, "ContainingOctetString");
                localValue.asnSetEncodedValue(context, encodingRule, octetString, -1);
                localValue.asnSetEncodedValueOffset(offset, reader.getByteCount() - parser.getCount(), 8,
                        8);
                offset = getOffset;

                parser.nextTag();
                return;

            } else {
                // Retrieve the xerTag
                parser.require(XmlPullParser.START_TAG, null, localTypeAss.xerTag.value);

                // Normal mode creates and attaches a new contained value; offset mode reuses the
                // one already attached.
                context.valuePath.push(localTypeAss);
                if (!decodeToSetOffset) {
                    inValue = context.getValueFactory().asnCreateValue(context, localTypeAss);
                    localValue.asnSetDecodedValue(context, localTypeAss.typeIndex, inValue);
                } else {
                    inValue = localValue.asnGetDecodedValue(context);
                }

                // Visit the type associated
                localTypeAss.type.accept(this);

                context.valuePath.pop();

                // Retrieve the xerTag
                parser.require(XmlPullParser.END_TAG, null, localTypeAss.xerTag.value);

                inValue.asnSetOffset(offset, reader.getByteCount(), 8, 8);
                offset = getOffset;

                parser.nextTag();
                inValue = localValue;
                return;

            }

        }

        int getOffset;

        getOffset = offset;
        offset = reader.getByteCount();

        // The fallback path keeps element content as serialized XML and text as hexadecimal bytes,
        // with the chosen rule in both cases.
        parser.next();
        if (parser.getEventType() == XmlPullParser.START_TAG) {// Contained value as XML

            String tagName = parser.getName();

            DOMElement openTypeDE = recursivePassage(tagName);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DomXerSerializer documentEncoder = new DomXerSerializer();
            DOMDocument doc = new DOMDocument();
            doc.addDOMSon(openTypeDE);

            documentEncoder.serialize(doc, os);

            byte[] encoded = os.toByteArray();
            localValue.asnSetEncodedValue(context, encodingRule, encoded, -1);
            localValue.asnSetEncodedValueOffset(offset, reader.getByteCount(), 8, 8);
            offset = getOffset;

            parser.nextTag();

        } else if (parser.getEventType() == XmlPullParser.TEXT) { // Hexadecimal text

            String valueCos = parser.getText();
            byte[] octetString = hexaToBytesLocal(context, valueCos, "ContainingOctetString");

            localValue.asnSetEncodedValue(context, encodingRule, octetString, -1);

            localValue.asnSetEncodedValueOffset(offset, reader.getByteCount() - parser.getCount(), 8,
                    8);
            offset = getOffset;

            parser.nextTag();

        } else if (parser.getEventType() == XmlPullParser.END_TAG) { // Empty value

            // Empty content is stored as zero bytes, and the parser already sits on the enclosing
            // end tag.
            localValue.asnSetEncodedValue(context, encodingRule, new byte[0], -1);
            localValue.asnSetEncodedValueOffset(offset, reader.getByteCount(), 8, 8);
            offset = getOffset;

        } else {
            throw new InvalidValueException("This is not a start tag", reader.getByteCount(), context.valuePath);
        }
    }

    public void visit(Time time) throws Exception {

        // Verify the value object
        if (!(inValue.asnIsNature(time.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
        // nextText returns the time string and leaves the parser on the end tag.
        String valueTime = parser.nextText();

        // UTC values are checked with the UTC rules, and every other time nature with the
        // GeneralizedTime rules.
        if (inValue.asnIsNature(IType.NATURE_UTC_TIME)) {
            if (!UtcTimeToolkit.isValid(valueTime)) {
                ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException(
                        "the UTCTime or GeneralizedTime encoding is invalid", reader.getByteCount(), context.valuePath));
            }
        }

        else if (!GeneralizedTimeToolkit.isValid(valueTime)) {
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException(
                    "the UTCTime or GeneralizedTime encoding is invalid", reader.getByteCount(), context.valuePath));
        }

        // If the error handler returns instead of throwing, the unchecked string is still stored
        // unchanged.
        localValue.asnSetUSValue(context, valueTime);

        // no nextTag : nextText() does it
    }

    public void visit(Real real) throws Exception {
        // verify the value object
        if (!(inValue.asnIsNature(IType.NATURE_REAL))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }

        // decodeReal receives the parser and reader directly. This visit then advances one more
        // tag itself, whereas the string visits rely on nextText or the toolkit to land on the end
        // tag.
        XerToolkit.decodeReal(context, parser, real.getNature(), (IRealValue) inValue, reader);

        parser.nextTag();
    }

    public void visit(ObjectIdentifier oid) throws Exception {
        // verify the value object
        if (!(inValue.asnIsNature(oid.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        IOctetStringValue localValue = (IOctetStringValue) inValue;

        // The dotted text is converted to contents octets by the relative or absolute converter,
        // depending on the type.
        String valueOIDS = parser.nextText();
        byte[] octetString = null;
        try {
            if (oid.isRelative) {
                octetString = RelativeOidStringConverter.valueOf(valueOIDS);
            } else {
                octetString = ObjectIdentifierStringConverter.valueOf(valueOIDS);
            }

            // The converted octets are validated before being stored, and an invalid result is
            // raised into the catch below.
            if (!OidConverter.isValid(octetString)) {
                throw new InvalidValueException("the OID encoding is invalid", reader.getByteCount(), context.valuePath);
            }
        } catch (InvalidValueException e) {
            // Conversion and validation errors go through the decoding error mode, carrying the
            // original path but no byte position.
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException(e.getMessage(), e
                    .getValuePath()));
        }

        // Stored even after a reported error when the handler returns.
        localValue.asnSetOSValue(context, octetString);

        // no nextTag : nextText() does it
    }

    public void visit(KnownMultiplierCharacterString kmcString) throws Exception {
        // Verify the value object
        if (!(inValue.asnIsNature(kmcString.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }

        // The toolkit reads the text, ends the element and fills the Unicode value. No nextTag is
        // needed here.
        XerToolkit.decodeKMCS(context, parser, kmcString.getNature(), (IUnicodeStringValue) inValue, reader);

        // No next tag at the end of the method because it is done by the
        // parsing of the string
    }

    public void visit(NonKnownMultiplierCharacterString nkmcString) throws Exception {
        // Verify the value object
        if (!(inValue.asnIsNature(nkmcString.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        try {
            // The toolkit receives the untyped target and the type's nature. Its
            // InvalidValueException is rethrown with the current byte count and path.
            XerToolkit.decodeNKMCS(context, parser, nkmcString.getNature(), inValue);
        } catch (InvalidValueException e) {
            throw new InvalidValueException(e.getMessage(), reader.getByteCount(), context.valuePath);
        }
    }

    public void visit(OpenTypeFieldType openTypeFieldType) throws Exception {

        if (!(inValue.asnIsNature(IType.NATURE_OPEN_TYPE))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        IOpenTypeValue localValue = (IOpenTypeValue) inValue;

        // Automatic decoding needs the context switch, the field's own flag and, in offset mode,
        // an already attached decoded value. Only the first open-type constraint is consulted.
        if (context.isAutomaticDecoding() && openTypeFieldType.isAutomaticDecoding
                && (!decodeToSetOffset || localValue.asnIsDecodedValue(context))) { // Case
            // Automatic
            ObjectSet oSet = openTypeFieldType.openTypeConstraint[0].objectSet;
            // The object set resolves the actual type from values recorded earlier in
            // atNotationContext by decodeNamedType and the default builders. A null result falls
            // through to the undecoded handling below.
            TypeAssignment localTypeAss = oSet.getTypeAssEntry(context, openTypeFieldType.openTypeConstraint[0], atNotationContext);
            if (localTypeAss != null) {
                int getOffset;

                getOffset = offset;
                offset = reader.getByteCount();

                // Even with a resolved type, text content is kept as hexadecimal octets rather
                // than decoded.
                parser.next();
                if (parser.getEventType() == XmlPullParser.TEXT) { // Hexadecimal text


                    String valueOt = parser.getText();
                    byte[] octetString = hexaToBytesLocal(context, valueOt, "OpenTypeField");
                    // Hexadecimal text is stored with rule 0, whereas XML content in the undecoded
                    // path is stored with xerRule.
                    localValue.asnSetEncodedValue(context, (short) 0, octetString, -1);
                    localValue.asnSetEncodedValueOffset(offset, reader.getByteCount() - parser.getCount(), 8,
                            8);
                    offset = getOffset;

                    parser.nextTag();
                    return;

                } else {
                    // Retrieve the tag local to TypeAssignement
                    parser.require(XmlPullParser.START_TAG, null, localTypeAss.xerTag.value);

                    // The resolved type's element must be the content. Normal mode attaches a new
                    // value of that type, and offset mode reuses the one attached.
                    context.valuePath.push(localTypeAss);
                    if (!decodeToSetOffset) {
                        inValue = context.getValueFactory().asnCreateValue(context, localTypeAss);
                        localValue.asnSetDecodedValue(context, localTypeAss.typeIndex, inValue);
                    } else {
                        inValue = localValue.asnGetDecodedValue(context);
                    }
                    // Visit the type associated
                    localTypeAss.type.accept(this);

                    context.valuePath.pop();

                    // Retrieve the localTypeAss tag
                    parser.require(XmlPullParser.END_TAG, null, localTypeAss.xerTag.value);

                    inValue.asnSetOffset(offset, reader.getByteCount(), 8, 8);
                    offset = getOffset;

                    parser.nextTag();

                    inValue = localValue;
                    return;
                }
            }
        } // Default case

        // Reached when automatic decoding is off, not allowed, or the type could not be resolved.
        // Content is then kept undecoded.
        int getOffset;

        getOffset = offset;
        offset = reader.getByteCount();
        // next is used so that text, element and any other event can be told apart.
        parser.next();
        if (parser.getEventType() == XmlPullParser.START_TAG) {// Value as XML

            String tagName = parser.getName();
            DOMElement openTypeDE = recursivePassage(tagName);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DomXerSerializer documentEncoder = new DomXerSerializer();
            DOMDocument doc = new DOMDocument();
            doc.addDOMSon(openTypeDE);

            documentEncoder.serialize(doc, os);


            byte[] octetString = os.toByteArray();
            // XML content is serialized back to bytes and stored with rule xerRule, and its range
            // covers the whole child element.
            localValue.asnSetEncodedValue(context, xerRule, octetString, -1);
            localValue.asnSetEncodedValueOffset(offset, reader.getByteCount(), 8, 8);
            offset = getOffset;

            parser.nextTag();

        } else if (parser.getEventType() == XmlPullParser.TEXT) {// Hexadecimal text

            String valueOt = parser.getText();

            byte[] octetString = hexaToBytesLocal(context, valueOt, "OpenTypeField");
            localValue.asnSetEncodedValue(context, (short) 0, octetString, -1);

            localValue.asnSetEncodedValueOffset(offset, reader.getByteCount() - parser.getCount(), 8,
                    8);
            offset = getOffset;

            parser.nextTag();

        } else {
            // An empty open-type value, with the parser at an end tag, is rejected here, unlike
            // the containing types.
            throw new InvalidValueException("This is not a start tag", reader.getByteCount(), context.valuePath);
        }

    }

    /**
     * EXTERNAL has the same XER form as its associated SEQUENCE, so decoding delegates to that
     * SEQUENCE with the same target.
     */
    public void visit(External extType) throws Exception {
        // nothing specific for External.
        visit(extType.sequence);
    }

    /**
     * EMBEDDED PDV also delegates to its associated SEQUENCE.
     */
    public void visit(EmbeddedPdv epdvType) throws Exception {
        // nothing specific for embedded PDV.
        visit(epdvType.sequence);
    }

    /**
     * INSTANCE OF delegates to its associated SEQUENCE.
     */
    public void visit(InstanceOf instanceOfType) throws Exception {
        // nothing specific for an instance of.
        visit(instanceOfType.sequence);
    }

    public void visit(UnrestrictedCharacterString ucsType) throws Exception {
        // CHARACTER STRING delegates to its associated SEQUENCE.
        visit(ucsType.sequence);
    }

    // ISO 8601 time types

    public void visit(Date date) throws Exception {

        // Verify the value object
        if (!(inValue.asnIsNature(date.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        // Any exception from the ISO 8601 parser, not only a value exception, is reported through
        // the decoding error mode with the byte count and path.
        String valueDate = parser.nextText();
        try {
            IISO8601DateValue dateValue = (IISO8601DateValue) inValue;
            ISO8601TimeToolkit.parseStringToDate(valueDate, dateValue);
        } catch (Exception e) {
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException(e.getMessage(), reader
                    .getByteCount(), context.valuePath));
        }
    }

    public void visit(TimeOfDay timeOfDay) throws Exception {

        // verify the value object
        if (!(inValue.asnIsNature(timeOfDay.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        // TIME-OF-DAY text is parsed directly into the value, and failures go through the decoding
        // error mode.
        String valueTOD = parser.nextText();

        try {
            IISO8601TimeOfDayValue isoTimeOfDayValue = (IISO8601TimeOfDayValue) inValue;
            ISO8601TimeToolkit.parseStringToTimeOfDay(valueTOD, isoTimeOfDayValue);
        } catch (Exception e) {
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException(e.getMessage(), reader
                    .getByteCount(), context.valuePath));
        }
    }

    public void visit(DateTime dateTime) throws Exception {

        // verify the value object
        if (!(inValue.asnIsNature(dateTime.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        // DATE-TIME text is parsed the same way into the date-time value.
        String valueDT = parser.nextText();
        try {
            IISO8601DateTimeValue dateTimeValue = (IISO8601DateTimeValue) inValue;
            ISO8601TimeToolkit.parseStringToDateTime(valueDT, dateTimeValue);
        } catch (Exception e) {
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException(e.getMessage(), reader
                    .getByteCount(), context.valuePath));
        }
    }

    public void visit(StartEnd startEnd) throws Exception {

        // verify the value object
        if (!(inValue.asnIsNature(startEnd.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        // A start and end pair is parsed from one text node into the start-end value.
        String valueSE = parser.nextText();
        try {
            IISO8601StartEndValue startEndValue = (IISO8601StartEndValue) inValue;
            ISO8601TimeToolkit.parseStringToStartEnd(valueSE, startEndValue);
        } catch (Exception e) {
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException(e.getMessage(), reader
                    .getByteCount(), context.valuePath));
        }

    }

    public void visit(Duration duration) throws Exception {

        // verify the value object
        if (!(inValue.asnIsNature(duration.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        // The duration text is parsed into the duration value. If the error handler returns,
        // decoding continues with whatever the parser had set.
        String valueD = parser.nextText();

        try {
            IISO8601DurationValue isoDurationValue = (IISO8601DurationValue) inValue;
            ISO8601TimeToolkit.parseStringToDuration(valueD, isoDurationValue);
        } catch (Exception e) {
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException(e.getMessage(), reader
                    .getByteCount(), context.valuePath));
        }
    }

    public void visit(StartDuration startDuration) throws Exception {

        // verify the value object
        if (!(inValue.asnIsNature(startDuration.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        // Start-plus-duration text is parsed into its dedicated value.
        String valueSD = parser.nextText();

        try {
            IISO8601StartDurationValue isoStartDurationValue = (IISO8601StartDurationValue) inValue;
            ISO8601TimeToolkit.parseStringToStartDuration(valueSD, isoStartDurationValue);
        } catch (Exception e) {
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException(e.getMessage(), reader
                    .getByteCount(), context.valuePath));
        }
    }

    public void visit(DurationEnd durationEnd) throws Exception {

        // verify the value object
        if (!(inValue.asnIsNature(durationEnd.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        // Duration-plus-end text is parsed into its dedicated value.
        String valueDE = parser.nextText();

        try {
            IISO8601DurationEndValue isoDurationEndValue = (IISO8601DurationEndValue) inValue;
            ISO8601TimeToolkit.parseStringToDurationEnd(valueDE, isoDurationEndValue);
        } catch (Exception e) {
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException(e.getMessage(), reader
                    .getByteCount(), context.valuePath));
        }
    }

    public void visit(Interval interval) throws Exception {

        // verify the value object
        if (!(inValue.asnIsNature(interval.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        // Interval text is parsed into the generic interval value.
        String valueI = parser.nextText();
        try {
            IISO8601IntervalValue timeIntervalValue = (IISO8601IntervalValue) inValue;
            ISO8601TimeToolkit.parseStringToInterval(valueI, timeIntervalValue);
        } catch (Exception e) {
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException(e.getMessage(), reader
                    .getByteCount(), context.valuePath));
        }
    }

    public void visit(RecInterval recInterval) throws Exception {

        // verify the value object
        if (!(inValue.asnIsNature(recInterval.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        // The recurring interval uses the same parse routine and the same interval interface as
        // the plain interval.
        String valueRI = parser.nextText();
        try {
            IISO8601IntervalValue recTimeIntervalValue = (IISO8601IntervalValue) inValue;
            ISO8601TimeToolkit.parseStringToInterval(valueRI, recTimeIntervalValue);
        } catch (Exception e) {
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException(e.getMessage(), reader
                    .getByteCount(), context.valuePath));
        }
    }

    public void visit(ISO8601Time iso8601Time) throws Exception {

        // verify the value object
        if (!(inValue.asnIsNature(iso8601Time.getNature()))) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(),
                    context.valuePath);
        }
        // General ISO 8601 time text is parsed into the time value. Errors are handled like the
        // other time types.
        String valueRIT = parser.nextText();

        try {
            IISO8601TimeValue isoTimeValue = (IISO8601TimeValue) inValue;
            ISO8601TimeToolkit.parseStringToTime(valueRIT, isoTimeValue);
        } catch (Exception e) {
            ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidValueException(e.getMessage(), reader
                    .getByteCount(), context.valuePath));
        }

    }

    // IRI Types

    public void visit(OidIRI oidIRI) throws Exception {
        // An OID IRI is decoded as a non-known-multiplier character string.
        visit((NonKnownMultiplierCharacterString) oidIRI);

    }

    public void visit(RelativeOidIRI relativeOidIRI) throws Exception {
        // A relative OID IRI is also decoded as a non-known-multiplier character string.
        visit((NonKnownMultiplierCharacterString) relativeOidIRI);

    }

    /**
     * Creates the member in the parent value, fills it from the DEFAULT definition, and records it
     * under the member's at-notation id so later open-type lookups see it.
     */
    protected void buildDefaultNamedType(ISetSeqValue localValue, SetSeqNamedType namedType) throws Asn1ValueException {

        IValue value = localValue.asnSetNewSetSeqValue(context, namedType);

        namedType.type.buildApiValue(context, atNotationContext, namedType.defaultValue, value);
        atNotationContext.setValue(namedType.atNotationId, value);
    }

    /**
     * Creates and decodes a member inside an extension group, then records it for at-notation when
     * its id is 0 or more. inValue is left on the member; the SEQUENCE and SET visits restore the
     * parent before returning.
     */
    protected void decodeGrpNamedType(SetSeqNamedType namedType, ISetSeqExtensionGroup group, IExtSetSeqValue localValue) throws Exception {
        // Create the subvalue objet
        context.valuePath.push(namedType);
        inValue = localValue.asnSetNewSetSeqGroupValue(context, group, namedType);

        // Decode the value
        namedType.type.accept(this);

        // A negative id means no at-notation constraint refers to this member.
        if (0 <= namedType.atNotationId) {
            atNotationContext.setValue(namedType.atNotationId, inValue);
        }

        // Set the offset
        inValue.asnSetOffset(offset, reader.getByteCount(), 8, 8);

        context.valuePath.pop();


    }

    /**
     * Shared by SEQUENCE and SET for ordinary members. It creates the member, decodes it with the
     * path extended, records it for at-notation when its id is 0 or more, sets its range and
     * restores the parent as target.
     */
    protected void decodeNamedType(SetSeqNamedType namedType, ISetSeqValue localValue) throws Exception {

        context.valuePath.push(namedType);
        inValue = localValue.asnSetNewSetSeqValue(context, namedType);

        // Decode the value
        namedType.type.accept(this);
        // Recording happens after decoding, so an open type placed later in the same SEQUENCE can
        // be resolved from this member's value.
        if (0 <= namedType.atNotationId) {
            atNotationContext.setValue(namedType.atNotationId, inValue);
        }
        // Set the offset
        inValue.asnSetOffset(offset, reader.getByteCount(), 8, 8);
        inValue = localValue;

        context.valuePath.pop();
    }

    /**
     * Group counterpart of buildDefaultNamedType. The default is created inside the given
     * extension group and recorded for at-notation.
     */
    protected void buildExtDefaultNamedType(IExtSetSeqValue localValue, SetSeqExtensionAddition extNamedType, SetSeqNamedType namedType)
            throws Asn1ValueException {

        IValue value = localValue.asnSetNewSetSeqGroupValue(context, extNamedType, namedType);

        namedType.type.buildApiValue(context, atNotationContext, namedType.defaultValue, value);
        atNotationContext.setValue(namedType.atNotationId, value);

    }

    /**
     * Rebuilds the element whose start tag is current as a DOM tree, copying its attributes, text
     * and nested elements. It returns with the parser on that element's own end tag.
     */
    protected DOMElement recursivePassage(String tagName) throws Asn1ValueException, IOException {
        DOMElement unknownExt = new DOMElement(tagName, null);

        // Set the attributes
        int ac = parser.getAttributeCount();

        // Attributes are read while the start tag is current, before any call to next moves the
        // parser.
        for (int i = 0; i < ac; i++) {
            unknownExt.addAttribute(new DOMAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), null));
        }
        try {
            // Text and nested elements are added in document order. Each nested element is
            // consumed by a recursive call, so the loop only ever stops at this element's own end
            // tag.
            for (parser.next(); parser.getEventType() != XmlPullParser.END_TAG; parser.next()) {
                if (parser.getEventType() == XmlPullParser.TEXT) {
                    unknownExt.addDOMSon(new DOMText(parser.getText()));
                } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                    DOMElement anotherElem = recursivePassage(parser.getName());
                    unknownExt.addDOMSon(anotherElem);
                } else if (parser.getEventType() != XmlPullParser.END_TAG) {
                    throw new InvalidStructureException("Invalid XER encoding", reader.getByteCount(), context.valuePath);
                }

            }
            // The closing name must equal the opening one, so <a>...</b> is rejected even if the
            // parser accepted it.
            if (!(parser.getName().equals(tagName))) {
                throw new InvalidStructureException("Invalid XER encoding", reader.getByteCount(), context.valuePath);
            }
        } catch (XmlPullParserException e) {
            // Parser errors are rethrown as structure errors with the byte count and path, keeping
            // the original as cause.
            InvalidStructureException e2 = new InvalidStructureException("Invalid XER encoding", reader.getByteCount(), context.valuePath);
            e2.initCause(e);
            throw e2;
        }
        return unknownExt;
    }

    // Wraps XerToolkit.hexaToBytes so that errors carry the current byte
    // count and value path

    public byte[] hexaToBytesLocal(Context conn, String valueStr, String info) throws Exception {
        try {
            return XerToolkit.hexaToBytes(conn, valueStr, info);
        } catch (InvalidValueException e) {
            throw new InvalidValueException(e.getMessage(), reader.getByteCount(), context.valuePath);
        }
    }

}
