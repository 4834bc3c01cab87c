/*
 * Decodes an EXER (XML) encoding into an ASN.1 value by walking the runtime type tree as a visitor
 * over XmlPull events. Each static decode builds a reader and a decoder, then calls accept on the
 * root TypeAssignment; one of them picks the PDU from the root tag. All visit methods share one
 * cursor: parseNext advances only once the field used marks the current event consumed, so an
 * unmatched event waits for the next component. The fields required, found and valueIsVoid carry
 * presence rules and outcomes between parent and child, and attributes and list items reuse the
 * same visit methods by swapping the parser that the field parser points at.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InconsistentStructureException;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.ValuePath;
import fr.lanrenix.asnsdk.japi.si.IBigIntegerSupport;
import fr.lanrenix.asnsdk.japi.si.IEncodingTracer;
import fr.lanrenix.asnsdk.japi.vi.IBooleanValue;
import fr.lanrenix.asnsdk.japi.vi.IChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.IEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IIntIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.ILongIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IRealValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.TypedValue;
import fr.lanrenix.asnsdk.jrnt.exer.ExerParser;
import fr.lanrenix.asnsdk.jrnt.exer.ExerParserAttribute;
import fr.lanrenix.asnsdk.jrnt.exer.ExerParserList;
import fr.lanrenix.asnsdk.jrnt.exer.ExerReader;
import fr.lanrenix.asnsdk.jrnt.exer.ExerXmlAttribute;
import fr.lanrenix.asnsdk.jrnt.xer.DomXerSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Decoder for the EXER (Embedded XML Encoding Rules).
 */

public class ExerDecoder extends RuntimeDecoder {

  /**
   * Three parsers share one cursor field: exerParser reads the document, attributeParser is loaded
   * with a single ExerXmlAttribute by decodeAttributes, and listParser with one list text by
   * visit(SequenceOf).
   */
  protected XmlPullParser exerParser;
  protected XmlPullParser attributeParser;
  protected XmlPullParser listParser;
  /**
   * Parser the visit methods read from; normally exerParser, pointed at attributeParser or
   * listParser only while one attribute or list value is decoded, then set back.
   */
  protected XmlPullParser parser;

  /**
   * Value the next visit method fills; decodeNamedType, decodeChoiceNamedType and
   * decodeSequenceOfNamedType point it at a new child and restore the parent afterwards.
   */
  protected IValue inValue;
  /**
   * True when the first static decode has already read and matched the root start tag, so
   * visit(TypeAssignment) must not read it again.
   */
  protected boolean createAndDecode = false;
  /**
   * Consumption flag of the current event: true makes the next parseNext advance, false makes
   * parseNext leave the event in place so another component can look at it. It starts true so the
   * first parseNext moves off the document start.
   */
  protected boolean used = true;
  /**
   * Set by the string and octet-string visits when an element is empty and has no default; the
   * named-type helpers clear it before a child and use it to decide found, and a LIST sequence-of
   * stops when it is set.
   */
  protected boolean valueIsVoid = false;
  /**
   * Encoding instructions of the type being visited; callers set it to a component's instructions
   * before accept, and constructed visits set it back to their own on exit so the parent reads the
   * right ones.
   */
  protected XerTypeEffective xerEffective;
  /**
   * Levels for required: maybefound lets a component be absent and swallows its decode errors,
   * hastobefound throws when it is absent or bad, and maybeempty also accepts an empty value as
   * found.
   */
  private final int maybefound = 0;
  private final int hastobefound = 1;
  private final int maybeempty = 2;

  /**
   * Presence level of the component being decoded; each named-type helper saves the caller's
   * level, sets its own and restores it on exit.
   */
  protected int required = hastobefound;
  /**
   * Outcome flag set by the most recent component decode and read by its parent to decide whether
   * to try another alternative, stop a repetition or report a missing field.
   */
  protected boolean found = false;
  /**
   * When true, unknown attributes and unknown elements are skipped rather than rejected;
   * decodeChoiceWithType sets it for an unknown xsi:type, and element sequences clear it for their
   * own content.
   */
  protected boolean mustIgnoreUnknownData = false;
  /**
   * Set during best-effort choice decoding so decodeChoiceNamedType runs ValueChecker on each
   * simple alternative and treats a constraint failure as no match.
   */
  protected boolean applyCheckConstraint = false;
  /**
   * Text of the latest TEXT event seen by parseNext, or assigned directly by the string visits;
   * the simple-type visits read it, usually after collapse or replace.
   */
  protected String text;

  // number of calls without progress before the decoder is considered stuck
  private final int parseNextCountTrigger = 10000;
  /**
   * Count of parseNext calls in a row made while used is false; every advance resets it. With the
   * trigger at 10000, idle calls 1 to 10001 pass and the 10002nd throws.
   */
  protected int parseNextCount = 0;

  // XML attributes management
  protected ExerXmlAttribute usenilAttribute = null;
  /**
   * Set by a USE-NIL sequence whose nil attribute is absent or false; that sequence then decodes
   * its components without name matching, and the first nested constructed visit clears it, a
   * nested sequence skipping its own attribute handling.
   */
  protected boolean usenilContent = false;
  /**
   * xsi type attribute of the current element, claimed by decodeAttributes or visit(Choice); the
   * choice decoders mark it used once it selects an alternative.
   */
  protected ExerXmlAttribute usetypeAttribute = null;

  // EMBED-VALUES management
  protected ISetSeqOfValue embedValuesStringList = null;
  protected int embedValuesLevel = 0;
  protected SetSeqOfNamedType embedValueNamedType = null;

  // ORDER management
  protected ISetSeqOfValue orderListValues = null;
  protected SetSeqOfNamedType orderEnumType = null;

  // all attributes must be used
  private int nbAttributes = 0;
  private boolean[] attributeUsed = null;
  private int nbUsed = 0;

  /**
   * Source of the XML bytes; its byte count is the offset reported in every decoding error.
   */
  private ExerReader reader;

  /**
   * Decoding function.
   * The format of contents to parse is EXER, the root type of the ASN.1 description must be an XER
   * top-level type.
   * The function identifies the PDU type from the first tag, allocates a value and decodes it.
   *
   * @param context     decoding context.
   * @param inputStream stream holding the encoding.
   * @param pduLen      length of the encoding.
   * @return the decoded value with its type index, or null if decoding failed.
   */
  public static TypedValue decode(Context context, InputStream inputStream, int pduLen) throws Asn1ValueException, IOException {

    // typeIndex stays 0 and value stays null until a PDU is matched and created, so the finally
    // block skips workAfterDecoding when matching fails.
    int typeIndex = 0;
    IValue value = null;

    try {

      // trace
      if (context.isEncodingTraceWhileDecoding()) {
        // When tracing is on, the tracer may return a different stream; that stream is what the
        // reader consumes and what stopDecodingTrace later receives.
        IEncodingTracer service = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
        inputStream = service.startDecodingTrace(context, inputStream);
      }
      context.setStreamState(Context.STREAM_STATE_UNDEFINED);

      // The reader's byte count later gives both the error offsets and the final encoding length.
      ExerReader reader = new ExerReader(inputStream, pduLen);

      // Becomes true only when accept returns normally, telling workAfterDecoding whether the
      // decode completed.
      boolean check = false;
      try {

        AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
        ListPDU[] xerTagMap = abstractSyntax.listPDU;
        TypeAssignment typeAss = null;
        // No value yet: it is created once the root tag identifies the type.
        ExerDecoder exerDecoder = new ExerDecoder(context, null, reader);
        // used starts true, so this call moves to the root start tag, skipping whitespace, and
        // resets the attribute bookkeeping for it.
        exerDecoder.parseNext();
        String name = exerDecoder.parser.getName();
        int i = 0;
        // Linear scan of the PDU list; a PDU matches when its effective name equals the root tag
        // name and either both namespaces are absent or the tag's namespace equals the PDU's URI.
        while (i < xerTagMap.length) {
          typeAss = xerTagMap[i].typeAssignment;
          XerTypeEffective xerEffective = typeAss.encodingInstruction;
          if (name.equals(xerEffective.newName.value)) {
            if ((xerEffective.nameSpace == null) && (exerDecoder.parser.getNamespace().length() == 0)
                || (xerEffective.nameSpace != null) && xerEffective.nameSpace.URI.value.equals(exerDecoder.parser.getNamespace())) {
              // A match on a PDU flagged ambiguous is rejected outright, since the same first tag
              // could begin more than one PDU type.
              if (xerTagMap[i].isExerAmbigious) {
                throw new InvalidStructureException("the first tag does not allow to identify the message type",
                  reader.getByteCount(), context.valuePath);
              } else {
                typeIndex = typeAss.typeIndex;
                break;
              }
            }
          }
          i++;
        }

        // The loop ran to the end without a break, so no PDU carries this tag and namespace.
        if (i == xerTagMap.length) {
          throw new InvalidStructureException("the tag is not a known tag", reader.getByteCount(), context.valuePath);
        }

        value = context.getValueFactory().asnCreateValue(context, typeAss);
        // Tells visit(TypeAssignment) that the root start tag is already read and checked.
        exerDecoder.createAndDecode = true;
        exerDecoder.inValue = value;
        workBeforeDecoding(context, typeIndex);
        // Marks the root start tag consumed, so the first parseNext inside the type moves into its
        // content.
        exerDecoder.used = true;

        typeAss.accept(exerDecoder);
        check = true;
      } catch (ExerReader.ExerException exerExc) {
        // Reader failures on characters or UTF-8, and parser failures, are rethrown as
        // Asn1ValueException subclasses carrying the byte offset and value path, with the original
        // as cause.
        Asn1ValueException exc = new InconsistentStructureException("the encoding contains illegal XML characters or UTF-8 sequences",
          reader.getByteCount(), context.valuePath);
        exc.initCause(exerExc);
        throw exc;
      } catch (XmlPullParserException xmlExc) {
        InvalidStructureException exc = new InvalidStructureException("illegal XML value",
          reader.getByteCount(), context.valuePath);
        exc.initCause(xmlExc);
        throw exc;
      } finally {
        // Runs on success and on failure: the path is emptied, tracing stopped, and
        // workAfterDecoding given check so it can tell a complete decode from an interrupted one.
        context.valuePath.clear(false);
        if (context.isEncodingTraceWhileDecoding()) {
          IEncodingTracer service = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
          service.stopDecodingTrace(context, inputStream);
        }
        if (value != null) {
          workAfterDecoding(context, typeIndex, value, check);
        }
      }
      context.setStreamState(Context.STREAM_STATE_FINAL);
      context.setEncodingLength(reader.getByteCount());
      // The PDU index found from the root tag is returned alongside the value.
      return new TypedValue(typeIndex, value);
    } catch (Exception javaExc) {
      // Every exception lands here; null is returned only if handleException returns without
      // throwing.
      handleException(context, javaExc);
    }

    return null;
  }

  /**
   * Decoding function.
   * The format of contents to parse is EXER, the root type of the ASN.1 description must be an XER
   * top-level type.
   * The function decodes the encoding into the given value of the given type.
   *
   * @param context     decoding context.
   * @param typeIndex   index of the type to decode.
   * @param value       value receiving the decoded content.
   * @param inputStream stream holding the encoding.
   * @param pduLen      length of the encoding.
   * @return the number of bytes read, or 0 if decoding failed.
   */
  public static int decode(Context context, int typeIndex, IValue value, InputStream inputStream, int pduLen) throws Asn1ValueException, IOException {

    try {

      // Unlike the first entry, workBeforeDecoding runs before any reading, and workAfterDecoding
      // is called in the finally block whether or not decoding succeeded.
      workBeforeDecoding(context, typeIndex);

      AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
      TypeAssignment typeAss = abstractSyntax.getTypeAssignment(typeIndex);
      if (context.isEncodingTraceWhileDecoding()) {
        IEncodingTracer service = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
        inputStream = service.startDecodingTrace(context, inputStream);
      }
      context.setStreamState(Context.STREAM_STATE_UNDEFINED);

      ExerReader reader = new ExerReader(inputStream, pduLen);

      boolean check = false;
      try {
        // The caller's value is filled in place.
        ExerDecoder decoder = new ExerDecoder(context, value, reader);
        // visit(TypeAssignment) must read the root start tag itself and check it against the
        // type's effective name.
        decoder.createAndDecode = false;
        typeAss.accept(decoder);
        check = true;
      } catch (ExerReader.ExerException exerExc) {
        Asn1ValueException exc = new InconsistentStructureException("the encoding contains illegal XML characters or UTF-8 sequences",
          reader.getByteCount(), context.valuePath);
        exc.initCause(exerExc);
        throw exc;
      } catch (XmlPullParserException xmlExc) {
        InvalidStructureException exc = new InvalidStructureException("illegal XML value",
          reader.getByteCount(), context.valuePath);
        exc.initCause(xmlExc);
        throw exc;
      } finally {
        context.valuePath.clear(false);
        if (context.isEncodingTraceWhileDecoding()) {
          IEncodingTracer service = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
          service.stopDecodingTrace(context, inputStream);
        }
        workAfterDecoding(context, typeIndex, value, check);
      }
      context.setStreamState(Context.STREAM_STATE_FINAL);
      context.setEncodingLength(reader.getByteCount());
      // The number of bytes read is the result; 0 is returned only when handleException returns
      // without throwing.
      return reader.getByteCount();
    } catch (Exception javaExc) {
      handleException(context, javaExc);
    }

    return 0;
  }

  /**
   * Constructor. Initialises the instance variables.
   */
  protected ExerDecoder(Context context, IValue value, ExerReader reader) throws XmlPullParserException {
    super(context);
    this.reader = reader;
    inValue = value;
    // Only exerParser reads from the reader; the attribute and list parsers get their input later
    // through setProperty.
    exerParser = new ExerParser();
    exerParser.setInput(reader);
    parser = exerParser;
    attributeParser = new ExerParserAttribute();
    listParser = new ExerParserList();
  }

  // hexaToBytes
  // ------------------------------------------------------------------------

  private byte[] hexaToBytes(String value, String info) throws Exception {
    // Two passes: the first counts hex digits and rejects anything but digits and tab, CR, LF or
    // space; the second converts. For "0A 1f" the count is 4, giving 2 bytes, 0x0A and 0x1F.
    int lengthOctStr = 0;
    byte myByte = 0;
    char myChar;
    int i;
    for (i = 0; i < value.length(); i++) {
      myChar = value.charAt(i);
      if (((myChar >= '0') && (myChar <= '9')) ||
        ((myChar >= 'A') && (myChar <= 'F')) ||
        ((myChar >= 'a') && (myChar <= 'f'))) {
        lengthOctStr++;
      } else if ((myChar != '\t') && (myChar != '\r') && (myChar != '\n') && (myChar != ' ')) {
        throw new InvalidValueException("Not a valid " + info, reader.getByteCount(), context.valuePath);
      }
    }

    // An odd digit count such as "ABC" cannot fill whole bytes and is rejected.
    if ((lengthOctStr % 2) != 0) {
      throw new InvalidValueException("Not a valid " + info + " (odd length)", reader.getByteCount(), context.valuePath);
    }

    byte result[] = new byte[lengthOctStr >> 1];

    i = 0;
    // Each pass takes one nibble: on even quartets the partial byte is shifted up four bits, on
    // odd ones the completed byte is stored at quartetCount/2 and reset to 0.
    for (int quartetCount = 0; quartetCount < lengthOctStr; quartetCount++) {
      // removes whitespaces
      do {
        // Skips characters at or below space; the first pass guarantees these are only the allowed
        // whitespace and that enough digits remain.
        myChar = value.charAt(i++);
      } while (myChar <= ' ');
      // Upper bounds alone are enough here because the first pass admitted only 0-9, A-F and a-f.
      if (myChar <= '9') {
        myByte += (byte) (myChar - '0');
      } else if (myChar <= 'F') {
        myByte += (byte) (myChar - 'A' + 10);
      } else {
        myByte += (byte) (myChar - 'a' + 10);
      }

      if ((quartetCount & 1) == 1) {
        result[quartetCount >> 1] = myByte;
        myByte = 0;
      } else {
        // Shifting 0xF gives 0xF0 as a negative byte, and adding the low nibble still yields the
        // right bit pattern, e.g. "FF" gives 0xFF.
        myByte = (byte) (myByte << 4);
      }
    }

    return result;
  }

  // decodeBase64
  // ------------------------------------------------------------------------

  private byte[] decodeBase64(String valueAddr) throws Exception {
    // Standard base64 alphabet; a character's index in this string is its 6-bit value.
    String base_dec = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    char c;
    int a1b = 0, a2b = 0;
    int length = valueAddr.length(), reslen = 0;
    int i, j, k;
    boolean oK;
    byte[] result;

    StringBuffer tmpValue = new StringBuffer();

    // Keeps only alphabet characters and '=' and silently drops everything else, such as
    // whitespace.
    for (i = 0; i < length; i++) {
      c = valueAddr.charAt(i);
      if (c == '+' || (c <= '9' && c >= '/')
        || (c <= 'Z' && c >= 'A')
        || (c <= 'z' && c >= 'a')
        || c == '=') {
        tmpValue.append(c);
      }
    }

    String compactedValue = tmpValue.toString();
    length = compactedValue.length();

    // The compacted text must be whole 4-character groups.
    if ((length & 3) != 0) {
      throw new InvalidValueException("Bad Octet String Format", reader.getByteCount(), context.valuePath);
    }

    // calculate length and allocate result
    reslen = (length >> 2) * 3 - ((compactedValue.charAt(length - 1) == '=') ?
      ((compactedValue.charAt(length - 2) == '=') ? 2 : 1) : 0);

    // Output size is 3 bytes per group, less 1 for a trailing '=' or 2 for '=='; for "TWE=" that
    // is 1*3-1 = 2 bytes.
    result = new byte[reslen];

    // Each iteration reads one 4-character group, advancing i inside the body, while k indexes
    // output bytes. Tracing "TWE=": T=19 and W=22 give (19<<2)|(22>>4) = 77; then E=4 gives
    // ((22<<4)&0xF0)|(4>>2) = 97; the '=' ends the loop with i at 4.
    for (i = 0, k = 0; i < length; i++, k++) {
      /* pick up a1 */
      for (j = 0, oK = false; j < 64; j++) {
        if (compactedValue.charAt(i) == base_dec.charAt(j)) {
          oK = true;
          a1b = j & 0xff;
          break;
        }
      }

      if (!oK) {
        throw new InvalidValueException("Bad Octet String Format", reader.getByteCount(), context.valuePath);
      }

      /* pick up a2 */
      i++;
      for (j = 0, oK = false; j < 64; j++) {
        if (compactedValue.charAt(i) == base_dec.charAt(j)) {
          oK = true;
          a2b = j & 0xff;
          break;
        }
      }

      if (!oK) {
        throw new InvalidValueException("Bad Octet String Format", reader.getByteCount(), context.valuePath);
      }

      i++;

      // "xx==" ends the data: the group yields one byte and the loop stops.
      if ((compactedValue.charAt(i) == '=') & (compactedValue.charAt(i + 1) == '=')) {
        i += 2;
        result[k] = (byte) ((((a1b << 2) & 0xfc) |
          ((a2b >> 4) & 0x03)) & 0xff);
        break;
      }
      // A single '=' in the third position with a non-'=' after it is malformed.
      if ((compactedValue.charAt(i) == '=') & (compactedValue.charAt(i + 1) != '=')) {
        throw new InvalidValueException("Bad Octet String Format", reader.getByteCount(), context.valuePath);
      }

      result[k] = (byte) ((((a1b << 2) & 0xfc) |
        ((a2b >> 4) & 0x03)) & 0xff);
      k++;

      /* pick up a1 */
      for (j = 0, oK = false; j < 64; j++) {
        if (compactedValue.charAt(i) == base_dec.charAt(j)) {
          oK = true;
          a1b = j & 0xff;
          break;
        }
      }

      if (!oK) {
        throw new InvalidValueException("Bad Octet String Format", reader.getByteCount(), context.valuePath);
      }

      result[k] = (byte) (((a2b << 4) & 0xf0) |
        ((a1b >> 2) & 0x0f) &
          0xff);
      k++;
      i++;
      // "xxx=" ends the data after two bytes; the two low bits of the third character, which would
      // belong to no byte, must be zero.
      if (compactedValue.charAt(i) == '=') {
        if ((a1b & 3) != 0) {
          throw new InvalidValueException("Bad Octet String Format", reader.getByteCount(), context.valuePath);
        }

        i++;
        break;
      }

      /* pick up a2 */
      for (j = 0, oK = false; j < 64; j++) {
        if (compactedValue.charAt(i) == base_dec.charAt(j)) {
          oK = true;
          a2b = j & 0xff;
          break;
        }
      }

      if (!oK) {
        throw new InvalidValueException("Bad Octet String Format", reader.getByteCount(), context.valuePath);
      }

      // The fourth character completes the third byte; the loop's own increments then move i and k
      // to the next group.
      result[k] = (byte) ((((a1b & 3) << 6) & 0xc0) |
        (a2b & 0x3f) & 0xff);
    }

    // Padding before the final group stops the loop early, leaving i short of length, which is
    // rejected.
    if (i != length) {
      throw new InvalidValueException("Bad Octet String Format", reader.getByteCount(), context.valuePath);
    }

    return result;
  }

  // WhiteSpaceAction
  // ------------------------------------------------------------------------

  // replace
  private String replaceValue(String valIn) {
    // Whitespace replace: tab, LF and CR each become a space, keeping the length; the input string
    // itself is returned when nothing changes.
    char[] val = valIn.toCharArray();
    boolean isChanged = false;
    for (int i = 0; i < val.length; i++) {
      char c = val[i];
      if ((c == '\t') || (c == '\n') || (c == '\r')) {
        val[i] = ' ';
        isChanged = true;
      }
    }

    if (isChanged) {
      return new String(val);
    } else {
      return valIn;
    }
  }

  // collapse
  private String collapseValue(String valIn) {
    // Whitespace collapse: runs of space, tab, LF and CR are removed at both ends and reduced to
    // one space between tokens, so "  a   b " becomes "a b" and blank input becomes "".
    String valOut = null;
    char c;
    int currentChar = 0;
    int tokenStart = -1;
    boolean addSpace = false;
    int lg = valIn.length();
    char[] buf = new char[lg];
    int pbuf = 0;

    // tokenStart is the start of the current non-space run or -1; a run is copied to buf when
    // whitespace ends it, preceded by a space if an earlier token was copied.
    for (currentChar = 0; currentChar < lg; currentChar++) {
      c = valIn.charAt(currentChar);
      if ((c == ' ') || (c == '\t') || (c == '\n') || (c == '\r')) {
        if (tokenStart >= 0) {
          // save token
          if (addSpace) {
            buf[pbuf] = ' ';
            pbuf++;
          }
          for (int n = tokenStart; n < currentChar; n++) {
            buf[pbuf] = valIn.charAt(n);
            pbuf++;
          }
          tokenStart = -1;
          addSpace = true;
        }
      } else {
        if (tokenStart < 0) {
          tokenStart = currentChar;
        }
      }
    }

    // tokenStart 0 at the end means the whole input is one run without whitespace, so it is
    // returned unchanged.
    if (tokenStart == 0) {
      valOut = valIn;
    } else {
      // A final run that no whitespace ended is copied here.
      if (tokenStart > 0) {
        // save last token
        if (addSpace) {
          buf[pbuf] = ' ';
          pbuf++;
        }
        for (int n = tokenStart; n < lg; n++) {
          buf[pbuf] = valIn.charAt(n);
          pbuf++;
        }
      }
      valOut = new String(buf, 0, pbuf);
    }

    return valOut;
  }

  // checkEXerFormat
  // ------------------------------------------------------------------------

  private static final int EXER_REAL_UNKNOWN_TYPE = -2;
  /**
   * Results of checkEXerFormat; visit(Real) stores the positive values as the first byte of the
   * decoded value.
   */
  private static final int EXER_REAL_MINUS_ZERO = -1;
  private static final int EXER_REAL_ZERO = 0;
  private static final int EXER_REAL_NR1 = 1;
  private static final int EXER_REAL_NR2 = 2;
  private static final int EXER_REAL_NR3 = 3;

  /**
   * Checks the XER form of a REAL value and returns its kind, or EXER_REAL_UNKNOWN_TYPE if it is invalid.
   */
  public static int checkEXerFormat(String stringValue) {
    // Character classes; their numeric order matters, since the exponent states compare with <=
    // sign and > nonZeroDigit.
    final int sign = 2;
    final int zeroDigit = 0;
    final int nonZeroDigit = 1;
    final int dot = 3;
    final int exponentMarker = 4;

    // States: start, mantissa after the first character, just after E, and inside the exponent.
    final int startStatus = 0;
    final int mantissaStatus = 1;
    final int exponentSignStatus = 2;
    final int exponentStatus = 3;

    int charType = 0;
    int status = startStatus;
    boolean isNegative = false;
    boolean dotSeen = false;
    boolean mantissaDigitSeen = false;
    boolean notZeroDigitSeen = false;

    // Each character is classified, then the state decides; any character other than digits,
    // signs, dot and E/e fails at once. Tracing "-1.5E+3": '-' enters the mantissa, digits and one
    // dot stay there, 'E' moves to exponent sign, '+' to exponent, '3' stays, giving NR3.
    for (int i = 0; i < stringValue.length(); i++) {
      char charValue = stringValue.charAt(i);
      switch (charValue) {
        case '-':
          // isNegative is set by any minus sign, wherever it appears, and is only consulted when
          // all mantissa digits are zero.
          isNegative = true;
          charType = sign;
          break;

        case '+':
          charType = sign;
          break;

        case 'e':
        case 'E':
          charType = exponentMarker;
          break;

        case '0':
          charType = zeroDigit;
          break;

        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
          charType = nonZeroDigit;
          break;

        case '.':
          charType = dot;
          break;

        default:
          return EXER_REAL_UNKNOWN_TYPE;
      }

      switch (status) {
        // In the mantissa, digits and a single dot are allowed, E starts the exponent, and a sign
        // or a second dot fails.
        case mantissaStatus:
          if (charType == zeroDigit) {
            mantissaDigitSeen = true;
          } else if (charType == nonZeroDigit) {
            mantissaDigitSeen = true;
            notZeroDigitSeen = true;
          } else if (charType == exponentMarker) {
            status = exponentSignStatus;
          } else if ((charType == dot) && !dotSeen) {
            dotSeen = true;
          } else {
            return EXER_REAL_UNKNOWN_TYPE;
          }
          break;

        // The first character may be a digit, a sign or a dot.
        case startStatus:
          if (charType == zeroDigit) {
            mantissaDigitSeen = true;
            status = mantissaStatus;
          } else if (charType == nonZeroDigit) {
            mantissaDigitSeen = true;
            notZeroDigitSeen = true;
            status = mantissaStatus;
          } else if (charType == sign) {
            status = mantissaStatus;
          } else if (charType == dot) {
            dotSeen = true;
            status = mantissaStatus;
          } else {
            return EXER_REAL_UNKNOWN_TYPE;
          }
          break;

        case exponentSignStatus:
          // Right after E, classes 0 to 2 pass: a zero, a non-zero digit or a sign.
          if (charType <= sign) {
            status = exponentStatus;
          } else {
            return EXER_REAL_UNKNOWN_TYPE;
          }
          break;

        case exponentStatus:
          // Inside the exponent only digits pass.
          if (charType > nonZeroDigit) {
            return EXER_REAL_UNKNOWN_TYPE;
          }
          break;

        default:
          return EXER_REAL_UNKNOWN_TYPE;
      }
    }

    // The text must end in the mantissa or the exponent with at least one mantissa digit, so ".",
    // "-" and "1E" fail.
    if (((status != mantissaStatus) && (status != exponentStatus)) ||
      !mantissaDigitSeen) {
      return EXER_REAL_UNKNOWN_TYPE;
    } else if (!notZeroDigitSeen) {
      // All mantissa digits are zero: "0.0" gives ZERO and "-0" gives MINUS_ZERO.
      return (isNegative) ? EXER_REAL_MINUS_ZERO :
        EXER_REAL_ZERO;
    } else if (status == exponentStatus) {
      // nr3 case
      return EXER_REAL_NR3;
    } else if (dotSeen) // nr2 case
    {
      // A dot without exponent gives NR2, e.g. "1.5"; a plain digit run such as "15" gives NR1.
      return EXER_REAL_NR2;
    } else // nr1 case
    {
      return EXER_REAL_NR1;
    }
  }

  // Local functions
  // ------------------------------------------------------------------------

  protected void checkUnusedAttributes() throws Exception {
    // attributes must all be used, except namespace declarations and some control attributes
    if (nbAttributes > nbUsed) {
      // Throws on the first unclaimed attribute that is neither an xmlns declaration nor type,
      // schemaLocation or noNamespaceSchemaLocation in the control namespace of the current
      // xerEffective. It reads from parser, so it must run while the cursor is still on the start
      // tag.
      for (int i = 0; i < nbAttributes; i++) {
        if (!attributeUsed[i]) {
          String attributeName = parser.getAttributeName(i);
          String attributeNsp = parser.getAttributeNamespace(i);
          if (!("xmlns".equals(attributeName))
            && !((attributeName.length() > 5) && "xmlns:".equals(attributeName.substring(0, 6)))) {
            if (!(("type".equals(attributeName) || ("schemaLocation".equals(attributeName))
              || ("noNamespaceSchemaLocation".equals(attributeName))) && attributeNsp.equals(xerEffective.controlNS.URI.value))) {
              throw new InvalidStructureException("illegal attribute " + attributeName, reader.getByteCount(), context.valuePath);
            }
          }
        }
      }
    }
  }

  /**
   * Advances the shared cursor to the next meaningful event only when used is true; otherwise it
   * leaves the event in place and counts the idle call. After advancing it skips whitespace-only
   * text, may append an EMBED-VALUES string, captures text or resets the attribute bookkeeping,
   * and sets used to false.
   */
  protected void parseNext() throws Exception {
    boolean purgeEmbedValues = false;

    // Decides whether this move crosses a point where EMBED-VALUES text is collected: leaving the
    // embedding element's start tag or own text, or leaving the end tag of a direct child. For
    // <S>a<x>1</x>b</S> this yields the entries "a" and "b".
    if (used == true) {
      if (embedValuesStringList != null) {
        int currentLevel = parser.getDepth();
        if (embedValuesLevel == currentLevel) {
          // first level for calling parseNext
          purgeEmbedValues = true;
        } else if (embedValuesLevel == currentLevel - 1) {
          // a tag has been added in previous
          if (parser.getEventType() == XmlPullParser.END_TAG) {
            purgeEmbedValues = true;
          }
        }
      }

      // Attributes are checked as the cursor leaves a start tag, while parser still reports them.
      if ((parser.getEventType() == XmlPullParser.START_TAG) || (parser.getEventType() == XmlPullParser.END_DOCUMENT)) {
        checkUnusedAttributes();
      }
      parser.next();

      // skip whitespaces
      while ((parser.getEventType() == XmlPullParser.TEXT) && (parser.isWhitespace()))
        parser.next();


      if (embedValuesStringList != null) {
        if (embedValuesLevel == parser.getDepth()) {
          purgeEmbedValues = true;
        }
      }

      // The new entry takes the text at this point and steps past it, or is empty when markup
      // follows directly.
      if (purgeEmbedValues) {
        IUnicodeStringValue localValue = (IUnicodeStringValue) embedValuesStringList.asnAddNewSetSeqOfValue(context, embedValueNamedType);
        if (parser.getEventType() == XmlPullParser.TEXT) {
          localValue.asnSetUSValue(context, parser.getText());
          parser.next();
          // skip whitespaces
          while ((parser.getEventType() == XmlPullParser.TEXT) && (parser.isWhitespace()))
            parser.next();
        } else {
          localValue.asnSetUSValue(context, "");
        }
      }

      // A TEXT event's content is kept in text; a START_TAG starts fresh attribute bookkeeping and
      // forgets the nil and type attributes of the previous element.
      if (parser.getEventType() == XmlPullParser.TEXT) {
        text = parser.getText();
      } else if (parser.getEventType() == XmlPullParser.START_TAG) {
        nbAttributes = parser.getAttributeCount();
        attributeUsed = new boolean[nbAttributes];
        for (int i = 0; i < nbAttributes; i++) attributeUsed[i] = false;
        nbUsed = 0;
        usenilAttribute = null;
        usetypeAttribute = null;
      }
      used = false;
      parseNextCount = 0;
    } else {
      // Idle call: nothing is read, and the count guards against a loop that keeps asking without
      // ever consuming the event.
      if (parseNextCount++ > parseNextCountTrigger) {
        throw new InvalidStructureException("Internal error : decoder stick on " + parser.getName(),
          reader.getByteCount(), context.valuePath);
      }
    }
  }

  /**
   * Advances if needed, requires an END_TAG and marks it consumed so the following parseNext moves
   * past it.
   */
  protected void readEndTag() throws Exception {
    parseNext();
    parser.require(XmlPullParser.END_TAG, null, null);
    used = true;
  }

  /**
   * True when the current tag's local name equals the effective name and its namespace matches:
   * empty when the instructions give none, otherwise the same URI.
   */
  private boolean matchEffectiveName(XerTypeEffective xerEffective) {
    if (!parser.getName().equals(xerEffective.newName.value)) {
      return false;
    } else if (xerEffective.nameSpace == null) {
      return parser.getNamespace().length() <= 0;
    } else {
      return xerEffective.nameSpace.URI.value.equals(parser.getNamespace());
    }
  }

  /**
   * Same test as matchEffectiveName, applied to the attribute at index.
   */
  private boolean matchAttribute(int index, XerTypeEffective xerEffective) {
    if (!parser.getAttributeName(index).equals(xerEffective.newName.value)) {
      return false;
    } else if (xerEffective.nameSpace == null) {
      return parser.getAttributeNamespace(index).length() <= 0;
    } else {
      return xerEffective.nameSpace.URI.value.equals(parser.getAttributeNamespace(index));
    }
  }

  /**
   * Throwing form of matchEffectiveName, with separate messages for a wrong name, an unexpected
   * namespace and a missing expected one.
   */
  private void requireEffectiveName(XerTypeEffective xerEffective) throws Exception {
    if (!parser.getName().equals(xerEffective.newName.value)) {
      throw new InvalidStructureException("the  decoded tag is unexpected " + parser.getName(), reader.getByteCount(), context.valuePath);
    } else if (xerEffective.nameSpace == null) {
      if (parser.getNamespace().length() > 0) {
        throw new InvalidStructureException("unexpected namespace " + parser.getNamespace(), reader.getByteCount(), context.valuePath);
      }
    } else if (!xerEffective.nameSpace.URI.value.equals(parser.getNamespace())) {
      throw new InvalidStructureException("namespace expected " + xerEffective.nameSpace.URI.value, reader.getByteCount(), context.valuePath);
    }
  }

  /**
   * A null restriction admits every URI. Otherwise a URI matches when the restriction allows
   * absence and it is empty, or it is in the list, where a null list URI stands for the empty one;
   * isExcept inverts the answer, so with except {A}, A fails and B passes.
   */
  private boolean validNamespace(String uri, XerNamespaceRestriction nsRestriction) {
    boolean uriMatched = false;

    if (nsRestriction != null) {
      if (nsRestriction.isAbsent && uri.equals("")) {
        uriMatched = true;
      } else if (nsRestriction.uriList != null) {
        for (int i = 0; i < nsRestriction.uriList.length; i++) {
          if (((nsRestriction.uriList[i].URI.value == null) && (uri.length() == 0)) ||
            (uri.equals(nsRestriction.uriList[i].URI.value))) {
            uriMatched = true;
            break;
          }
        }
      }

      return (nsRestriction.isExcept) ? !uriMatched : uriMatched;
    } else {
      return true;
    }
  }

  /**
   * Whether a component could decode from no content at all: only for non-element types, where a
   * sequence qualifies when each mandatory non-attribute root component can itself be empty, and a
   * sequence-of when its lower bound is 0 or its item can be empty; anything else gives false.
   */
  private boolean canBeEmpty(NamedType namedType) {
    boolean cr = false;
    XerTypeEffective xerEffective = namedType.xerEffective;
    Type runtimeNode = namedType.type;

    if (!xerEffective.isElement) {
      if (runtimeNode instanceof Sequence) {

        Sequence node = (Sequence) runtimeNode;
        cr = true;
        for (int count = 0; (count < node.root1Count) && (cr); count++) {
          SetSeqNamedType child = node.root[count];
          if (!(child.xerEffective.isAttribute)) {

            if (child.isMandatory) {
              cr = canBeEmpty(child);
            }
          }
        }
      } else if (runtimeNode instanceof SequenceOf) {

        SequenceOf node = (SequenceOf) runtimeNode;
        if (node.perLength.lb == 0) {
          cr = true;
        } else {
          cr = canBeEmpty(node.namedType);
        }
      }
    }
    return cr;
  }

  /**
   * Predicts, without decoding, whether the current start tag can begin a value of namedType:
   * any-element strings check only the namespace restriction, element types check their name, and
   * untagged constructed types look inside.
   */
  private boolean foundEffectiveName(NamedType namedType) {
    boolean cr = false;

    XerTypeEffective xerEffective = namedType.xerEffective;
    Type runtimeNode = namedType.type;

    if ((namedType.type instanceof NonKnownMultiplierCharacterString) &&
      (((XerCharStringEffective) xerEffective).isAnyElement)) {
      XerCharStringEffective xerStringEffective = (XerCharStringEffective) xerEffective;
      cr = (xerStringEffective.anyElementNSRestriction == null) ? true
        : validNamespace(parser.getNamespace(), xerStringEffective.anyElementNSRestriction);
    } else {

      if (xerEffective.isElement) {
        if ((namedType.type instanceof NonKnownMultiplierCharacterString) &&
          (((XerCharStringEffective) xerEffective).isAnyElement)) {
          return true;
        }
        return matchEffectiveName(xerEffective);
      } else if (runtimeNode instanceof Choice) {
        Choice node = (Choice) runtimeNode;
        // A choice matches when any root alternative does.
        for (int count = 0; (count < node.rootCount) && (!cr); count++) {
          cr = foundEffectiveName(node.namedType[count]);
        }
      } else if (runtimeNode instanceof Sequence) {
        Sequence node = (Sequence) runtimeNode;
        // A sequence is scanned from its first root component; the scan stops at a mandatory
        // component that cannot be empty, since the tag must begin there or not at all.
        for (int count = 0; (count < node.root1Count) && (!cr); count++) {
          cr = false;
          SetSeqNamedType child = node.root[count];
          if (!(child.xerEffective.isAttribute)) {
            cr = foundEffectiveName(child);
          }
          if (child.isMandatory) {
            if (!canBeEmpty(child)) {
              // in that case, either cr is true, either the caller is empty
              // it is useless to look for more
              break;
            }
          }
        }
      } else if (runtimeNode instanceof SequenceOf) {
        SequenceOf node = (SequenceOf) runtimeNode;
        // A sequence-of matches when its item type does.
        cr = foundEffectiveName(node.namedType);
      }
    }

    return cr;
  }

  /**
   * Skips the whole element at the cursor by counting start and end tags until the depth returns
   * to 0, then moves past its end tag. EMBED-VALUES collection is suspended meanwhile so skipped
   * text is not recorded, and a document end inside the element is an error.
   */
  private void ignoreElement() throws Exception {
    ISetSeqOfValue embedValuesStringListSav = embedValuesStringList;
    embedValuesStringList = null;

    // unknown value found => ignore it
    if (parser.getEventType() == XmlPullParser.START_TAG) {
      int depth = 1;
      while (depth > 0) {
        used = true;
        parseNext();
        if (parser.getEventType() == XmlPullParser.START_TAG) depth++;
        else if (parser.getEventType() == XmlPullParser.END_TAG) depth--;
        else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
          throw new InvalidStructureException("illegal XML value", reader.getByteCount(), context.valuePath);
        }
      }
    } else {
      throw new InvalidStructureException("illegal XML value", reader.getByteCount(), context.valuePath);
    }
    used = true;
    parseNext();

    embedValuesStringList = embedValuesStringListSav;
  }

  // visit
  // ------------------------------------------------------------------------

  public void visit(TypeAssignment runtimeNode) throws Exception {
    // The pushed path entry is removed by clear(true) once the end tag is read.
    context.valuePath.push(runtimeNode);
    xerEffective = runtimeNode.encodingInstruction;

    // Second static decode: the root start tag is read and checked here.
    if (!createAndDecode) {
      parseNext();
      parser.require(XmlPullParser.START_TAG, null, null);
      requireEffectiveName(runtimeNode.encodingInstruction);
      used = true;
    }

    // The type's visit reads the content; readEndTag then requires the root end tag.
    runtimeNode.type.accept(this);

    readEndTag();
    context.valuePath.clear(true);
  }

  // visit(Enumerated runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(Enumerated runtimeNode) throws Exception {
    String val;
    int result;

    // Every visit first checks that inValue has the nature of the visited type.
    if (!inValue.asnIsNature(IType.NATURE_ENUMERATED)) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(), context.valuePath);
    }

    IEnumeratedValue localValue = (IEnumeratedValue) inValue;
    XerTextEffective xerEnumeratedEffective = (XerTextEffective) xerEffective;
    NamedEnumerated namedEnum = null;

    parseNext();
    // An empty element takes defaultForEmpty, held as an integer value, or is rejected.
    if (parser.getEventType() == XmlPullParser.END_TAG) {
      if (xerEffective.defaultForEmpty != null) {
        IntIntegerValue defaultValue = (IntIntegerValue) xerEffective.defaultForEmpty;
        localValue.asnSetEnumeratedValue(context, defaultValue.value);
      } else {
        throw new InvalidStructureException("value expected", reader.getByteCount(), context.valuePath);
      }

    } else if ((parser.getEventType() == XmlPullParser.TEXT) || (parser.getEventType() == XmlPullParser.START_TAG)) {
      // without TEXT, the identifier comes as an empty element: <colour><blue/></colour>
      boolean isEmptyElement = (parser.getEventType() == XmlPullParser.START_TAG);
      // Text is collapsed before matching; the empty-element form uses the tag name instead.
      val = isEmptyElement ? parser.getName() : collapseValue(text);
      result = 0;
      // USE-NUMBER: the text is an integer, optionally with '+', matched against each root item's
      // value, so "+2" selects the item whose value is 2.
      if (xerEnumeratedEffective.useNumber) {
        try {
          if (val.charAt(0) == '+') {
            result = Integer.parseInt(val.substring(1));
          } else {
            result = Integer.parseInt(val);
          }
        } catch (NumberFormatException ex) {
          throw new InvalidValueException("integer value expected", reader.getByteCount(), context.valuePath);
        }
        for (int count = 0; count < runtimeNode.root.length; count++) {
          NamedEnumerated currentNamedEnum = runtimeNode.root[count];
          if (currentNamedEnum.value == result) {
            namedEnum = currentNamedEnum;
            break;
          }
        }
      } else if (xerEnumeratedEffective.newNames != null) {
        // Renamed identifiers: newNames is indexed like root, so the match position selects the
        // root item.
        for (int count = 0; count < xerEnumeratedEffective.newNames.length; count++) {
          XerTag currentNamedEnum = xerEnumeratedEffective.newNames[count];
          if (currentNamedEnum.value.equals(val)) {
            namedEnum = runtimeNode.root[count];
            break;
          }
        }
      } else {
        // Otherwise each root item's own XER tag is compared with the text.
        for (int count = 0; count < runtimeNode.root.length; count++) {
          XerTag currentNamedEnum = runtimeNode.root[count].xerTag;
          if (currentNamedEnum.value.equals(val)) {
            namedEnum = runtimeNode.root[count];
            break;
          }
        }
      }

      if (namedEnum == null) {
        throw new InvalidValueException("the value has an invalid enumerated value", reader.getByteCount(), context.valuePath);
      }

      localValue.asnSetEnumeratedValue(context, namedEnum.value);
      // Marks the text, or the identifier's start tag, consumed; for the empty-element form
      // readEndTag also consumes the identifier's end tag so the enclosing end tag is left to the
      // caller.
      used = true;
      if (isEmptyElement) {
        readEndTag();
      }
    } else {
      throw new InvalidValueException("enumerated value expected", reader.getByteCount(), context.valuePath);
    }
  }

  // visit(JrntBoolean runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(JrntBoolean runtimeNode) throws Exception {
    boolean result = true;
    String val;

    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(), context.valuePath);
    }

    parseNext();
    if (parser.getEventType() == XmlPullParser.TEXT) {

      val = collapseValue(text);
      // Accepted forms after collapse are true, 1, false and 0, so " 1 " gives true.
      if ((val.equals("true")) || (val.equals("1"))) {
        result = true;
      } else if ((val.equals("false")) || (val.equals("0"))) {
        result = false;
      } else {
        throw new InvalidValueException("boolean value expected", reader.getByteCount(), context.valuePath);
      }
      // Only text is marked consumed; in the empty case the end tag stays unconsumed so the
      // caller's readEndTag finds it.
      used = true;
    } else if (parser.getEventType() == XmlPullParser.END_TAG) {

      // An empty element takes defaultForEmpty or is rejected.
      if (xerEffective.defaultForEmpty != null) {
        BooleanValue defaultValue = (BooleanValue) xerEffective.defaultForEmpty;
        result = defaultValue.value;
      } else {
        throw new InvalidStructureException("boolean value expected", reader.getByteCount(), context.valuePath);
      }
    }

    IBooleanValue localValue = (IBooleanValue) inValue;
    localValue.asnSetBooleanValue(context, result);
  }

  // visit(IntInteger runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(IntInteger runtimeNode) throws Exception {
    int result = 0;
    String val;

    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(), context.valuePath);
    }

    parseNext();
    if (parser.getEventType() == XmlPullParser.TEXT) {

      val = collapseValue(text);
      try {
        // An optional leading '+' is removed before parsing; values outside int range raise
        // NumberFormatException and are reported as invalid.
        if (val.charAt(0) == '+') {
          result = Integer.parseInt(val.substring(1));
        } else {
          result = Integer.parseInt(val);
        }
      } catch (NumberFormatException ex) {
        throw new InvalidValueException("integer value expected", reader.getByteCount(), context.valuePath);
      }
      used = true;
    } else if (parser.getEventType() == XmlPullParser.END_TAG) {

      if (xerEffective.defaultForEmpty != null) {
        IntIntegerValue defaultValue = (IntIntegerValue) xerEffective.defaultForEmpty;
        result = defaultValue.value;
      } else {
        throw new InvalidStructureException("integer value expected", reader.getByteCount(), context.valuePath);
      }
    }

    IIntIntegerValue localValue = (IIntIntegerValue) inValue;
    localValue.asnSetIntValue(context, result);
  }

  // visit(LongInteger runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(LongInteger runtimeNode) throws Exception {
    long result;

    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(), context.valuePath);
    }

    ILongIntegerValue localValue = (ILongIntegerValue) inValue;
    String val;

    parseNext();
    // Empty element: the default or an error, with nothing marked consumed.
    if (parser.getEventType() == XmlPullParser.END_TAG) {
      if (xerEffective.defaultForEmpty != null) {
        LongIntegerValue defaultValue = (LongIntegerValue) xerEffective.defaultForEmpty;
        localValue.asnSetLongValue(context, defaultValue.value);
      } else {
        throw new InvalidStructureException("integer value expected", reader.getByteCount(), context.valuePath);
      }

    } else if (parser.getEventType() == XmlPullParser.TEXT) {

      val = collapseValue(text);
      try {
        // Same '+' handling as for int, with long range.
        if (val.charAt(0) == '+') {
          result = Long.parseLong(val.substring(1));
        } else {
          result = Long.parseLong(val);
        }
      } catch (NumberFormatException ex) {
        throw new InvalidValueException("the INTEGER encoding is invalid " + val, reader.getByteCount(), context.valuePath);
      }
      localValue.asnSetLongValue(context, result);
      used = true;
    } else {
      throw new InvalidValueException("value expected", reader.getByteCount(), context.valuePath);
    }
  }

  // visit(HugeInteger runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(HugeInteger runtimeNode) throws Exception {
    String val;

    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(), context.valuePath);
    }

    IOctetStringValue localValue = (IOctetStringValue) inValue;
    // The big integer service turns the text into the byte form stored in the octet-string value.
    IBigIntegerSupport service = (IBigIntegerSupport) ConfigurationManager.getService(ConfigurationManager.SERVICE_BIG_INTEGER_SUPPORT);

    parseNext();
    if (parser.getEventType() == XmlPullParser.END_TAG) {
      if (xerEffective.defaultForEmpty != null) {
        HugeIntegerValue defaultValue = (HugeIntegerValue) xerEffective.defaultForEmpty;
        // A default is held as a ByteString and copied in as bytes.
        ByteString bString = (ByteString) defaultValue.value;
        byte[] bVal = bString.toByteArray();
        localValue.asnSetOSValue(context, bVal);
      } else {
        throw new InvalidStructureException("integer value expected", reader.getByteCount(), context.valuePath);
      }

    } else if (parser.getEventType() == XmlPullParser.TEXT) {
      val = collapseValue(text);
      try {
        localValue.asnSetOSValue(context, service.stringToByteArray(val));
      } catch (NumberFormatException ex) {
        throw new InvalidValueException("the INTEGER encoding is invalid " + val, reader.getByteCount(), context.valuePath);
      }

      used = true;
    } else {
      throw new InvalidValueException("value expected", reader.getByteCount(), context.valuePath);
    }
  }

  // visit(OctetString runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(OctetString runtimeNode) throws Exception {
    String valueOctStr;

    if (!inValue.asnIsNature(IType.NATURE_OCTET_STRING)) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(), context.valuePath);
    }

    IOctetStringValue localValue = (IOctetStringValue) inValue;
    XerOctetStringEffective xerOctetStringEffective = (XerOctetStringEffective) xerEffective;

    parseNext();
    if (parser.getEventType() == XmlPullParser.END_TAG) {
      if (xerEffective.defaultForEmpty != null) {
        OctetStringValue defaultValue = (OctetStringValue) xerEffective.defaultForEmpty;
        localValue.asnSetOSValue(context, defaultValue.value.toByteArray());
      } else {
        // Empty element without default: the value is left unset and valueIsVoid tells the caller
        // nothing was decoded.
        valueIsVoid = true;
      }
    } else if (parser.getEventType() == XmlPullParser.TEXT) {
      valueOctStr = collapseValue(text);
      // BASE64 instructions select base64 text, otherwise hexadecimal; the text is collapsed first
      // in both cases.
      if (xerOctetStringEffective.isBase64) {
        localValue.asnSetOSValue(context, decodeBase64(valueOctStr));
      } else {
        localValue.asnSetOSValue(context, hexaToBytes(valueOctStr, "OctetString"));
      }
      used = true;
    } else {
      throw new InvalidValueException("value expected", reader.getByteCount(), context.valuePath);
    }
  }

  // visit(Real runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(Real runtimeNode) throws Exception {
    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(), context.valuePath);
    }

    IRealValue localValue = (IRealValue) inValue;
    XerRealEffective xerRealEffective = (XerRealEffective) xerEffective;

    parseNext();
    if (parser.getEventType() == XmlPullParser.END_TAG) {
      if (xerEffective.defaultForEmpty != null) {
        RealValue defaultValue = (RealValue) xerEffective.defaultForEmpty;
        localValue.asnSetOSValue(context, defaultValue.value.toByteArray());
      } else {
        // Only the message depends on whether the instructions ask for the decimal form.
        if (xerRealEffective.isDecimalEncoding) {
          throw new InvalidStructureException("decimal value expected", reader.getByteCount(), context.valuePath);
        } else {
          throw new InvalidStructureException("real value expected", reader.getByteCount(), context.valuePath);
        }
      }

    } else if (parser.getEventType() == XmlPullParser.TEXT) {
      String result = collapseValue(text);
      // INF, -INF and NaN are each stored as their own one-byte value (64, 65 and 66), distinct
      // from the format codes 1 to 3; the decimal form rejects all three.
      if (result.equals("INF")) {
        if (xerRealEffective.isDecimalEncoding) {
          throw new InvalidValueException("the DECIMAL encoding is invalid", reader.getByteCount(), context.valuePath);
        } else {
          localValue.asnSetOSValue(context, new byte[]{64});
        }
      } else if (result.equals("-INF")) {
        if (xerRealEffective.isDecimalEncoding) {
          throw new InvalidValueException("the DECIMAL encoding is invalid", reader.getByteCount(), context.valuePath);
        } else {
          localValue.asnSetOSValue(context, new byte[]{65});
        }
      } else if (result.equals("NaN")) {
        if (xerRealEffective.isDecimalEncoding) {
          throw new InvalidValueException("the DECIMAL encoding is invalid", reader.getByteCount(), context.valuePath);
        } else {
          localValue.asnSetOSValue(context, new byte[]{66});
        }
      } else {
        // Other text goes through checkEXerFormat; results of 0 or below are zero, minus zero or
        // invalid.
        int format = checkEXerFormat(result);
        if (format <= 0) {
          // Zero is stored as an empty byte array; with decimal instructions minus zero is stored
          // the same way, otherwise it gets the single byte 67.
          if ((format == EXER_REAL_ZERO) || (xerRealEffective.isDecimalEncoding && (format == EXER_REAL_MINUS_ZERO))) {
            localValue.asnSetOSValue(context, new byte[0]);
          } else if (format == EXER_REAL_MINUS_ZERO) {
            localValue.asnSetOSValue(context, new byte[]{67});
          } else {
            throw new InvalidValueException("the REAL encoding is invalid", reader.getByteCount(), context.valuePath);
          }
        } else {
          // Decimal instructions forbid the exponent (NR3) form.
          if ((format == EXER_REAL_NR3) && xerRealEffective.isDecimalEncoding) {
            throw new InvalidValueException("the DECIMAL encoding is invalid", reader.getByteCount(), context.valuePath);
          }

          // first byte holds the format, followed by the ASCII characters of the value
          byte[] digits = UnicodeStringValue.convertStringToAsciiBytes(result);
          // For "1.5" the stored bytes are 2 (NR2) followed by the ASCII codes of '1', '.' and
          // '5'.
          byte[] realValue = new byte[digits.length + 1];
          realValue[0] = (byte) format;
          System.arraycopy(digits, 0, realValue, 1, digits.length);
          localValue.asnSetOSValue(context, realValue);
        }
      }

      used = true;

    } else {
      throw new InvalidValueException("value expected", reader.getByteCount(), context.valuePath);
    }
  }

  // visit(KnownMultiplierCharacterString runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(KnownMultiplierCharacterString runtimeNode) throws Exception {
    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(), context.valuePath);
    }

    IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
    XerCharStringEffective xerCharStringEffective = (XerCharStringEffective) xerEffective;

    // read the next event when the current one has been consumed
    if (used) {
      // Reads with parser.next() directly instead of parseNext, so whitespace-only text survives
      // unless collapse (whiteSpaceAction 2) is in force.
      parser.next();
      if (xerCharStringEffective.whiteSpaceAction == 2) {
        while ((parser.getEventType() == XmlPullParser.TEXT) && (parser.isWhitespace())) parser.next();
      }
      text = parser.getText();
      used = false;
    }

    // Empty element: the default or, without one, valueIsVoid with the value unset.
    if (parser.getEventType() == XmlPullParser.END_TAG) {
      if (xerEffective.defaultForEmpty != null) {
        UnicodeStringValue defaultValue = (UnicodeStringValue) xerEffective.defaultForEmpty;
        localValue.asnSetUSValue(context, defaultValue.value);
      } else {
        valueIsVoid = true;
      }
    } else if (parser.getEventType() == XmlPullParser.TEXT) {
      // whiteSpaceAction 2 collapses, 1 replaces, and any other value keeps the text as read.
      if (xerCharStringEffective.whiteSpaceAction == 2) {
        String value = collapseValue(text);
        localValue.asnSetUSValue(context, value);
      } else if (xerCharStringEffective.whiteSpaceAction == 1) {
        String value = replaceValue(text);
        localValue.asnSetUSValue(context, value);
      } else localValue.asnSetUSValue(context, text);

      used = true;
    } else {
      throw new InvalidValueException("string value expected", reader.getByteCount(), context.valuePath);
    }
  }

  /**
   * Copies the element at the cursor, with its attributes, text and nested elements by recursion,
   * into a DOMElement, leaving parser on its end tag. Events other than text and tags are
   * rejected, the end tag must carry nameTag, and parser exceptions become
   * InvalidStructureException.
   */
  protected DOMElement recursivePassage(String nameTag) throws Asn1ValueException, IOException {
    DOMElement unknownExt = new DOMElement(nameTag, parser.getPrefix());
    int ac = parser.getAttributeCount();
    for (int index = 0; index < ac; index++) {
      unknownExt.addAttribute(new DOMAttribute(parser.getAttributeName(index),
        parser.getAttributeValue(index), parser.getAttributePrefix(index)));
    }
    try {
      parser.next();
      while (parser.getEventType() != XmlPullParser.END_TAG) {
        if (parser.getEventType() == XmlPullParser.TEXT) {
          unknownExt.addDOMSon(new DOMText(parser.getText()));
        } else if (parser.getEventType() == XmlPullParser.START_TAG) {
          DOMElement anotherElem = recursivePassage(parser.getName());
          unknownExt.addDOMSon(anotherElem);
        } else if (parser.getEventType() != XmlPullParser.END_TAG) {
          throw new InvalidStructureException("illegal XML value", reader.getByteCount(), context.valuePath);
        }
        parser.next();
      }
      if (!parser.getName().equals(nameTag)) {
        throw new InvalidStructureException("illegal XML value", reader.getByteCount(), context.valuePath);
      }
    } catch (XmlPullParserException xmlExc) {
      InvalidStructureException exc = new InvalidStructureException("illegal XML value",
        reader.getByteCount(), context.valuePath);
      exc.initCause(xmlExc);
      throw exc;
    }
    return unknownExt;
  }

  // visit(NonKnownMultiplierCharacterString runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(NonKnownMultiplierCharacterString runtimeNode) throws Exception {
    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(), context.valuePath);
    }

    XerCharStringEffective xerCharStringEffective = (XerCharStringEffective) xerEffective;

    // ANY-ELEMENT: the whole element at the cursor is captured and stored as its XML text.
    if (xerCharStringEffective.isAnyElement) {
      // any element
      if (used) {
        parser.next();
        while ((parser.getEventType() == XmlPullParser.TEXT) && (parser.isWhitespace())) parser.next();
      }

      // The captured value must start with a start tag.
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        throw new InvalidStructureException("illegal XML value", reader.getByteCount(), context.valuePath);
      }

      String nameTag = parser.getName();
      if ((xerCharStringEffective.anyElementNSRestriction != null) &&
        !validNamespace(parser.getNamespace(), xerCharStringEffective.anyElementNSRestriction)) {
        throw new InvalidStructureException("unauthorized namespace", reader.getByteCount(), context.valuePath);
      }

      // parse the content of the element into a String in DOM format
      DOMElement anyElement = new DOMElement(nameTag, parser.getPrefix());

      // Namespace declarations in scope are copied onto the captured root. Scanning from the
      // innermost, a prefix is added only the first time it is met, so an inner binding hides an
      // outer one: with p bound to A and then to B, only B is kept.
      int nameSpaceCount = ((ExerParser) parser).getNamespaceCount();

      for (int i = 1; i <= nameSpaceCount; i++) {
        String nameSpace = parser.getNamespaceUri(nameSpaceCount - i);
        String nameSpaceprefix = parser.getNamespacePrefix(nameSpaceCount - i);
        int j = 1;
        while ((j < i) && (!parser.getNamespacePrefix(nameSpaceCount - j)
          .equals(nameSpaceprefix))) {
          j++;
        }
        if (i == j) {
          // The empty prefix becomes an xmlns attribute, any other prefix an xmlns:prefix
          // attribute.
          if (nameSpaceprefix.equals("")) {
            anyElement.addAttribute(new DOMAttribute("xmlns", nameSpace, null));
          } else {
            anyElement.addAttribute(new DOMAttribute(nameSpaceprefix, nameSpace, "xmlns"));
          }
        }
      }

      // add the attributes of the element
      int attributesCount = parser.getAttributeCount();
      for (int i = 0; i < attributesCount; i++) {
        String attributeName = parser.getAttributeName(i);
        // Declarations already came from the namespace scan above, so xmlns attributes are skipped
        // here.
        if (!"xmlns".equals(attributeName) && !((attributeName.length() > 5) && "xmlns:".equals(attributeName.substring(0, 6)))) {
          anyElement.addAttribute(new DOMAttribute(attributeName, parser.getAttributeValue(i), parser.getAttributePrefix(i)));
        }
      }

      // read the element sons
      try {
        // Children are read as in recursivePassage, ending on this element's end tag.
        parser.next();
        while (parser.getEventType() != XmlPullParser.END_TAG) {
          if (parser.getEventType() == XmlPullParser.TEXT) {
            anyElement.addDOMSon(new DOMText(parser.getText()));
          } else if (parser.getEventType() == XmlPullParser.START_TAG) {
            DOMElement anotherElem = recursivePassage(parser.getName());
            anyElement.addDOMSon(anotherElem);
          } else if (parser.getEventType() != XmlPullParser.END_TAG) {
            throw new InvalidStructureException("illegal XML value", reader.getByteCount(), context.valuePath);
          }
          parser.next();
        }
        if (!parser.getName().equals(nameTag)) {
          throw new InvalidStructureException("illegal XML value", reader.getByteCount(), context.valuePath);
        }
      } catch (XmlPullParserException xmlExc) {
        InvalidStructureException exc = new InvalidStructureException("illegal XML value",
          reader.getByteCount(), context.valuePath);
        exc.initCause(xmlExc);
        throw exc;
      }

      // convert DOM format => String
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      // The DOM tree is serialized into a byte buffer and turned into a String with the platform
      // default charset.
      DomXerSerializer domXerSerializer = new DomXerSerializer();
      DOMDocument doc = new DOMDocument();
      doc.addDOMSon(anyElement);
      domXerSerializer.serialize(doc, result);
      String encoding = result.toString();

      IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
      localValue.asnSetUSValue(context, encoding);

      // The end tag of the captured element counts as consumed.
      used = true;
      return;
    }

    // Other strings read the next event as in the known-multiplier visit.
    if (used) {
      parser.next();
      if (xerCharStringEffective.whiteSpaceAction == 2) {
        while ((parser.getEventType() == XmlPullParser.TEXT) && (parser.isWhitespace())) parser.next();
      }
      text = parser.getText();
      used = false;
    }

    if (parser.getEventType() == XmlPullParser.END_TAG) {
      // On an empty element the value's nature decides the storage: UTF8String values get a string
      // default, other values a byte default; without a default valueIsVoid is set.
      if (inValue.asnIsNature(IType.NATURE_UTF8_STRING)) {
        if (xerEffective.defaultForEmpty != null) {
          UnicodeStringValue defaultValue = (UnicodeStringValue) xerEffective.defaultForEmpty;
          IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
          localValue.asnSetUSValue(context, defaultValue.value);
        } else {
          valueIsVoid = true;
        }
      } else {
        if (xerEffective.defaultForEmpty != null) {
          IOctetStringValue defaultValue = (IOctetStringValue) xerEffective.defaultForEmpty;
          byte[] bVal = defaultValue.asnGetOSValue(context);
          IOctetStringValue localValue = (IOctetStringValue) inValue;
          localValue.asnSetOSValue(context, bVal);
        } else {
          valueIsVoid = true;
        }
      }
    } else if (parser.getEventType() == XmlPullParser.TEXT) {
      if (xerCharStringEffective.whiteSpaceAction == 2) {
        text = collapseValue(text);
      }
      if (xerCharStringEffective.whiteSpaceAction == 1) {
        text = replaceValue(text);
      }

      // UTF8String types store the text; other types store its bytes in the platform default
      // charset.
      if (runtimeNode.getNature() == IType.NATURE_UTF8_STRING) {
        IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
        localValue.asnSetUSValue(context, text);
      } else {
        IOctetStringValue localValue = (IOctetStringValue) inValue;
        byte[] result = text.getBytes();
        localValue.asnSetOSValue(context, result);
      }

      used = true;
    } else {
      throw new InvalidValueException("Expected String value", reader.getByteCount(), context.valuePath);
    }
  }

  // decodeChoiceNamedType
  // ------------------------------------------------------------------------

  protected void decodeChoiceNamedType(ChoiceNamedType namedType, IChoiceValue localValue, int localRequired) throws Exception {
    // Saves the caller's presence level, then sets this alternative's and clears found and
    // valueIsVoid so they report only on this alternative.
    int requiredFromParent = required;

    required = localRequired;
    found = false;
    valueIsVoid = false;

    context.valuePath.push(namedType);
    // The alternative is selected in the choice value and the new child becomes inValue.
    inValue = localValue.asnSetNewChoiceValue(context, namedType);
    // Constructed alternatives set found themselves and their errors propagate; found is forced
    // only at hastobefound.
    if ((namedType.type instanceof Sequence) ||
      (namedType.type instanceof SequenceOf) ||
      (namedType.type instanceof Choice)) {

      namedType.type.accept(this);
      if (localRequired == hastobefound) {
        found = true;
      }
    } else {
      try {
        namedType.type.accept(this);
        // Best-effort mode: a non-void value must also pass ValueChecker. It runs on a fresh
        // ValuePath so the decode path is untouched, and the saved path is put back on both
        // outcomes.
        if (!valueIsVoid && applyCheckConstraint) {
          ValuePath savedPath = context.valuePath;
          context.valuePath = new ValuePath();
          try {
            ValueChecker.check(context, namedType.type, inValue, false);
            context.valuePath = savedPath;
            found = true;
          } catch (Exception ex) {
            // On a constraint failure the consumed event is marked unconsumed so the next
            // alternative sees the same event; the error propagates only at hastobefound.
            used = false;
            context.valuePath = savedPath;
            if (required == hastobefound) throw ex;

          }
        } else {
          // Without checks, a non-void value counts as found, and so does a void one at
          // maybeempty.
          if (!valueIsVoid || (required == maybeempty)) {
            found = true;
          }
        }
      } catch (Exception ex) {
        // Decode errors of a simple alternative are swallowed except at hastobefound, leaving
        // found false.
        if (required == hastobefound) {
          throw ex;
        }
      }
    }

    // Restores inValue, the path and the presence level for the caller.
    inValue = localValue;
    context.valuePath.pop();
    required = requiredFromParent;
  }

  // decodeChoiceWithUnion
  // ------------------------------------------------------------------------

  public void decodeChoiceWithUnion(Choice runtimeNode) throws Exception {
    // the alternative is selected by the xsi:type attribute, by the union helper,
    // or by trying each alternative in turn under constraint checking
    XerChoiceEffective xerChoiceEffective = (XerChoiceEffective) xerEffective;
    IChoiceValue localValue = (IChoiceValue) inValue;
    ChoiceNamedType namedType = null;

    // Saved so that nested best-effort decoding does not leave constraint checking switched on for
    // the caller.
    boolean applyCheckConstraintFromParent = applyCheckConstraint;
    if ((usetypeAttribute != null) && (!usetypeAttribute.isUsed())) {
      String typeTag = usetypeAttribute.getValue();
      // A prefixed type value such as p:T is split and p resolved through the parser's namespace
      // bindings; an unprefixed one keeps nameSpace null.
      int index = typeTag.indexOf(':');
      String nameSpace = null;
      String value = typeTag;
      if (index > 0) {
        String prefix = typeTag.substring(0, index);
        value = typeTag.substring(index + 1);
        nameSpace = parser.getNamespace(prefix);
      }

      int i = 0;
      while (i < runtimeNode.rootCount) {
        namedType = runtimeNode.namedType[i];
        xerEffective = namedType.xerEffective;
        // An alternative matches when its effective name equals the local part and either both
        // namespaces are absent or the resolved URI equals the alternative's.
        if (xerEffective.newName.value.equals(value) &&
                ((nameSpace == null) && (xerEffective.nameSpace == null) ||
                  (xerEffective.nameSpace != null) && xerEffective.nameSpace.URI.value.equals(nameSpace))) break;
        i++;
      }

      // Only a matching alternative claims the attribute; an unknown type name is an error unless
      // the choice may be absent.
      if (i < runtimeNode.rootCount) {
        usetypeAttribute.setUsed();
        decodeChoiceNamedType(namedType, localValue, hastobefound);
      } else if (required != maybefound) {
        throw new InvalidStructureException("the value has an invalid choice alternative", reader.getByteCount(), context.valuePath);
      }
    } else {
      boolean besteffort = true;
      // The union helper gets the current text and returns an alternative index; an index out of
      // range falls back to best effort.
      if (context.getUnionHelper() != null) {
        parseNext();
        int index = context.getUnionHelper().decodingCallBack(context, text);
        if ((index >= 0) && (index < runtimeNode.rootCount)) {
          namedType = runtimeNode.namedType[index];
          xerEffective = namedType.xerEffective;
          decodeChoiceNamedType(namedType, localValue, hastobefound);
          besteffort = false;
        }
      }

      if (besteffort) {
        // Best effort: each alternative is decoded at maybefound with constraint checking until
        // one is found.
        applyCheckConstraint = true;
        for (int count = 0; (count < runtimeNode.rootCount) && (!found); count++) {
          namedType = runtimeNode.namedType[count];
          xerEffective = namedType.xerEffective;
          decodeChoiceNamedType(namedType, localValue, maybefound);
        }
        applyCheckConstraint = false;
      }

      // no alternative found yet
      if ((!found) && (required != maybefound)) {
        // Still nothing: a defaultForEmpty value fills the alternative it names, or else the
        // alternatives are tried again at maybeempty and failure is reported if none accepts.
        if (xerChoiceEffective.defaultForEmpty != null) {
          ChoiceValue defaultValue = (ChoiceValue) xerChoiceEffective.defaultForEmpty;
          namedType = runtimeNode.namedType[defaultValue.fieldNumber];
          IValue newValue = localValue.asnSetNewChoiceValue(context, namedType);
          namedType.type.buildApiValue(context, null, defaultValue.value, newValue);
          found = true;
        } else {
          for (int count = 0; (count < runtimeNode.rootCount) && (!found); count++) {
            namedType = runtimeNode.namedType[count];
            xerEffective = namedType.xerEffective;
            decodeChoiceNamedType(namedType, localValue, maybeempty);
          }

          if (!found) {
            throw new InvalidStructureException("the value has an invalid choice alternative",
              reader.getByteCount(), context.valuePath);
          }
        }
      }
    }

    applyCheckConstraint = applyCheckConstraintFromParent;
  }

  // decodeChoiceWithType
  // ------------------------------------------------------------------------

  public void decodeChoiceWithType(Choice runtimeNode) throws Exception {
    XerChoiceEffective xerChoiceEffective = (XerChoiceEffective) xerEffective;
    IChoiceValue localValue = (IChoiceValue) inValue;
    ChoiceNamedType namedType = null;

    if ((usetypeAttribute != null) && (!usetypeAttribute.isUsed())) {
      // The type value is split into prefix and local name; with no colon the prefix is "", which
      // resolves to the default namespace.
      String typeTag = usetypeAttribute.getValue();

      int index = typeTag.indexOf(':');
      String prefix = "";
      String value = typeTag;
      if (index > 0) {
        prefix = typeTag.substring(0, index);
        value = typeTag.substring(index + 1);
      }
      String nameSpace = parser.getNamespace(prefix);

      int i = 0;
      // Finds the first altFromType entry with this local name and namespace; an entry without uri
      // needs an empty namespace.
      while ((i < xerChoiceEffective.altFromType.length) &&
        ((!(xerChoiceEffective.altFromType[i].newName.value.equals(value))) ||
          ((xerChoiceEffective.altFromType[i].uri == null) ?
          nameSpace.length() != 0 : (!xerChoiceEffective.altFromType[i].uri.value.equals(nameSpace)))))
        i++;

      if (i < xerChoiceEffective.altFromType.length) {
        short fieldNumber = xerChoiceEffective.altFromType[i].fieldNumber;
        // A non-negative fieldNumber names the alternative directly.
        if (fieldNumber >= 0) {
          namedType = runtimeNode.namedType[xerChoiceEffective.altFromType[i].fieldNumber];
          xerEffective = namedType.xerEffective;
          usetypeAttribute.setUsed();
          decodeChoiceNamedType(namedType, localValue, hastobefound);
        } else {
          // A negative fieldNumber leaves the choice open: the union helper, then best effort with
          // constraint checks, picks the alternative.
          boolean besteffort = true;
          if (context.getUnionHelper() != null) {
            index = context.getUnionHelper().decodingCallBack(context, parser.getText());
            if ((index >= 0) && (index < runtimeNode.rootCount)) {
              namedType = runtimeNode.namedType[index];
              xerEffective = namedType.xerEffective;
              usetypeAttribute.setUsed();
              decodeChoiceNamedType(namedType, localValue, hastobefound);
              besteffort = false;
            }
          }

          if (besteffort) {
            applyCheckConstraint = true;
            for (i = 0; (i < runtimeNode.rootCount) && (!found); i++) {
              namedType = runtimeNode.namedType[i];
              xerEffective = namedType.xerEffective;
              decodeChoiceNamedType(namedType, localValue, maybefound);
            }
            applyCheckConstraint = false;

            if ((!found) && (required == hastobefound)) {

              throw new InvalidStructureException("the value has an invalid choice alternative",
                reader.getByteCount(), context.valuePath);
            }
          }
        }
      } else {
        // Unknown type name: the first alternative is decoded in tolerant mode and the rest of the
        // element's content is skipped up to its end tag.
        mustIgnoreUnknownData = true;

        namedType = runtimeNode.namedType[0];
        xerEffective = namedType.xerEffective;
        usetypeAttribute.setUsed();
        decodeChoiceNamedType(namedType, localValue, required);

        parseNext();
        while (parser.getEventType() != XmlPullParser.END_TAG) {
          ignoreElement();
        }
      }
    } else {
      // Without an xsi:type attribute the first alternative is decoded.
      namedType = runtimeNode.namedType[0];
      xerEffective = namedType.xerEffective;
      decodeChoiceNamedType(namedType, localValue, required);
    }
  }

  // visit(Choice runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(Choice runtimeNode) throws Exception {
    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(), context.valuePath);
    }
    // found is cleared so the result reflects this choice only.
    found = false;
    XerChoiceEffective xerChoiceEffective = (XerChoiceEffective) xerEffective;
    IChoiceValue localValue = (IChoiceValue) inValue;
    ChoiceNamedType namedType = null;

    // process nil
    if (usenilContent) {
      // A pending nil-content flag does not apply to a choice and is dropped.
      usenilContent = false;
    }

    // process xsi:type
    if (xerChoiceEffective.isElement) {
      // For an element choice, the first type attribute in the control namespace is taken as
      // xsi:type and claimed if nothing claimed it yet.
      for (int i = 0; i < parser.getAttributeCount(); i++) {
        String attributeName = parser.getAttributeName(i);
        if (attributeName.equals("type") && parser.getAttributeNamespace(i).equals(xerEffective.controlNS.URI.value)) {
          if (!attributeUsed[i]) {
            usetypeAttribute = new ExerXmlAttribute(parser, i);
            attributeUsed[i] = true;
          }
          break;
        }
      }
    }

    if (xerChoiceEffective.useUnion) {
      // use union
      decodeChoiceWithUnion(runtimeNode);
    } else if (xerChoiceEffective.useType) {
      // use type tag
      decodeChoiceWithType(runtimeNode);
    } else {
      // Plain choice: alternatives are tried in order while the cursor is on a start tag; element
      // alternatives need a name match, others are tried at maybefound.
      parseNext();
      if (parser.getEventType() == XmlPullParser.START_TAG) {
        for (int count = 0; (count < runtimeNode.rootCount) && (!found); count++) {
          namedType = runtimeNode.namedType[count];
          xerEffective = namedType.xerEffective;
          if (xerEffective.isElement) {
            if (matchEffectiveName(xerEffective)) {
              used = true;
              decodeChoiceNamedType(namedType, localValue, hastobefound);
              // Consumes the alternative's end tag after its content.
              readEndTag();
            }
          } else {
            decodeChoiceNamedType(namedType, localValue, maybefound);
          }
        }
      }

      // No match and the choice is required: the default is used, or only the non-element
      // alternatives are retried at maybeempty, failing if none accepts.
      if ((!found) && (required != maybefound)) {
        if (xerChoiceEffective.defaultForEmpty != null) {
          ChoiceValue defaultValue = (ChoiceValue) xerChoiceEffective.defaultForEmpty;
          namedType = runtimeNode.namedType[defaultValue.fieldNumber];
          IValue newValue = localValue.asnSetNewChoiceValue(context, namedType);
          namedType.type.buildApiValue(context, null, defaultValue.value, newValue);
          found = true;
        } else {
          for (int count = 0; (count < runtimeNode.rootCount) && (!found); count++) {
            namedType = runtimeNode.namedType[count];
            xerEffective = namedType.xerEffective;
            if (!(xerEffective.isElement)) {
              namedType = runtimeNode.namedType[count];
              xerEffective = namedType.xerEffective;
              decodeChoiceNamedType(namedType, localValue, maybeempty);

            }
          }
          if (!found) {
            throw new InvalidStructureException("the value has an invalid choice alternative",
              reader.getByteCount(), context.valuePath);
          }
        }
      }
    }

    if (usetypeAttribute != null) {
      usetypeAttribute.isUsed();
    }
    // Restores the choice's instructions, which the alternative loops overwrote.
    xerEffective = xerChoiceEffective;
  }


  // decodeAttributes
  // ------------------------------------------------------------------------

  protected int decodeAttributes(Sequence runtimeNode, ISetSeqValue localValue) throws Exception {
    SetSeqNamedType namedType = null;
    int anyAttributeNode = -1;
    // The sequence's own instructions, kept because the loop below overwrites xerEffective with
    // each component's; the control namespace is read from them.
    XerTypeEffective localXerEffective = xerEffective;

    // process attributes and only them
    for (int count = 0; count < runtimeNode.root1Count; count++) {
      namedType = runtimeNode.root[count];
      xerEffective = runtimeNode.root[count].xerEffective;
      if (xerEffective.isAttribute) {
        // try to find the attribute
        int indexAtt = 0;
        // Finds the first unclaimed attribute matching the component's name and namespace.
        while ((indexAtt < nbAttributes) &&
          ((attributeUsed[indexAtt]) ||
            (!matchAttribute(indexAtt, xerEffective)))) {
          indexAtt++;
        }

        if (indexAtt < nbAttributes) {
          // The attribute is loaded into attributeParser and parser pointed at it, so the
          // component's visit reads the attribute value as if it were element text; parser is set
          // back afterwards.
          attributeParser.setProperty(null, new ExerXmlAttribute(parser, indexAtt));
          parser = attributeParser;
          decodeNamedType(namedType, localValue, hastobefound);
          parser = exerParser;
          attributeUsed[indexAtt] = true;
          nbUsed++;
        } else {
          // attribute not found
          if (namedType.isMandatory) {
            throw new InvalidStructureException("the value has a mandatory field missing " + xerEffective.newName.value, reader.getByteCount(), context.valuePath);
          } else if (context.isDefaultInstantiationWhileDecoding() &&
            (namedType.defaultValue != null)) {
            // A missing optional attribute gets its default only when the context asks for default
            // instantiation.
            IValue newValue = localValue.asnSetNewSetSeqValue(context, namedType);
            namedType.type.buildApiValue(context, null, namedType.defaultValue, newValue);
          }
        }
      } else if ((namedType.type instanceof SequenceOf) &&
        (((XerSequenceOfEffective) namedType.xerEffective).isAnyAttributes)) {
        // The any-attributes component is remembered and filled after the named attributes.
        anyAttributeNode = count;
      }
    }

    // Leftover attributes: namespace declarations and control-namespace type, nil, schemaLocation
    // and noNamespaceSchemaLocation are claimed; the first type and nil met are kept for later
    // use.
    if (nbUsed < nbAttributes) {
      for (int i = 0; i < nbAttributes; i++) {
        if (!attributeUsed[i]) {
          String attributeName = parser.getAttributeName(i);
          if (("xmlns".equals(attributeName))
              || ((attributeName.length() > 5) && ("xmlns:".equals(attributeName.substring(0, 6))))) {
            attributeUsed[i] = true;
            nbUsed++;
          } else if ((usetypeAttribute == null) && ("type".equals(attributeName))
            && (parser.getAttributeNamespace(i).equals((localXerEffective).controlNS.URI.value))) {
            usetypeAttribute = new ExerXmlAttribute(parser, i);
            attributeUsed[i] = true;
            nbUsed++;
          } else if ((usenilAttribute == null) && "nil".equals(attributeName) && (parser.getAttributeNamespace(i).equals((localXerEffective).controlNS.URI.value))) {
            usenilAttribute = new ExerXmlAttribute(parser, i);
            attributeUsed[i] = true;
            nbUsed++;
          } else if (("schemaLocation".equals(attributeName) || ("noNamespaceSchemaLocation".equals(attributeName))) && (parser.getAttributeNamespace(i).equals((localXerEffective).controlNS.URI.value))) {
            // schema location hints are accepted and ignored
            attributeUsed[i] = true;
            nbUsed++;
          }
        }
      }
    }

    // Every attribute still unclaimed goes into the any-attributes list as one string; attribute a
    // with value 1 in namespace N becomes N a="1", and without a namespace just a="1". A namespace
    // outside the restriction is an error.
    if (anyAttributeNode >= 0) {
      SetSeqNamedType anyAtt = runtimeNode.root[anyAttributeNode];
      ISetSeqOfValue seqOfValue = (ISetSeqOfValue) localValue.asnSetNewSetSeqValue(context, anyAtt);
      SequenceOf anyAttSeqOf = (SequenceOf) anyAtt.type;
      XerSequenceOfEffective anyAttEff = (XerSequenceOfEffective) anyAtt.xerEffective;

      // process unexpected attributes
      for (int i = 0; i < nbAttributes; i++) {
        if (!attributeUsed[i]) {
          if (!validNamespace(parser.getAttributeNamespace(i), anyAttEff.anyAttrNSRestriction)) {
            throw new InvalidStructureException("unauthorized namespace " + parser.getAttributeNamespace(i), reader.getByteCount(), context.valuePath);
          }

          IUnicodeStringValue attValue = (IUnicodeStringValue) seqOfValue.asnAddNewSetSeqOfValue(context, anyAttSeqOf.namedType);
          if (parser.getAttributeNamespace(i).length() > 0) {
            attValue.asnSetUSValue(context, parser.getAttributeNamespace(i) + " " + parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i) + "\"");
          } else {
            attValue.asnSetUSValue(context, parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i) + "\"");
          }
          attributeUsed[i] = true;
          nbUsed++;
        }
      }
    }

    // no matching found for an attribute
    if (nbUsed < nbAttributes) {
      // Anything still unclaimed is skipped in tolerant mode or rejected.
      for (int i = 0; i < nbAttributes; i++) {
        if (!attributeUsed[i]) {
          if (mustIgnoreUnknownData) {
            attributeUsed[i] = true;
          } else {
            throw new InvalidStructureException("unknown attribute " + parser.getAttributeName(i), reader.getByteCount(), context.valuePath);
          }
        }
      }
    }
    // Returns the any-attributes component index, or -1 when the sequence has none.
    return anyAttributeNode;
  }

  /**
   * Adds one attribute to the any-attributes list in the same string form as decodeAttributes; an
   * attribute whose namespace fails the restriction is dropped without error.
   */
  protected void addAnyAttribute(Sequence runtimeNode, ISetSeqValue localValue, int anyAttributeNode, ExerXmlAttribute attribute) {
    SetSeqNamedType anyAtt = runtimeNode.root[anyAttributeNode];
    ISetSeqOfValue seqOfValue = (ISetSeqOfValue) localValue.asnSetNewSetSeqValue(context, anyAtt);
    SequenceOf anyAttSeqOf = (SequenceOf) anyAtt.type;
    XerSequenceOfEffective anyAttEff = (XerSequenceOfEffective) anyAtt.xerEffective;

    if (validNamespace(attribute.getNamespace(), anyAttEff.anyAttrNSRestriction)) {
      IUnicodeStringValue attValue = (IUnicodeStringValue) seqOfValue.asnAddNewSetSeqOfValue(context, anyAttSeqOf.namedType);
      if (attribute.getNamespace().length() > 0) {
        attValue.asnSetUSValue(context, attribute.getNamespace() + " " + attribute.getName() + "=\"" + attribute.getValue() + "\"");
      } else {
        attValue.asnSetUSValue(context, attribute.getName() + "=\"" + attribute.getValue() + "\"");
      }
    }
  }

  // decodeQName
  // ------------------------------------------------------------------------

  protected void decodeQName(Sequence runtimeNode, ISetSeqValue localValue) throws Exception {
    String val = null;
    String nameval = "";

    // Reads the content as a qualified name: for p:local, root[0] gets the URI bound to p and
    // root[1] gets local; without a colon only root[1] is set.
    parseNext();
    if (parser.getEventType() == XmlPullParser.TEXT) {
      val = collapseValue(text);
      int s = val.indexOf(':');
      if (s != 0) {
        if (s > 0) { // name with prefix
          nameval = val.substring(s + 1, val.length());
          String prefix = val.substring(0, s);
          // The prefix is resolved through exerParser, the element parser, even while parser
          // points at the attribute or list parser.
          String uri = exerParser.getNamespace(prefix);
          if (uri.length() > 0) {
            IUnicodeStringValue uriValue = (IUnicodeStringValue) localValue.asnSetNewSetSeqValue(context, runtimeNode.root[0]);
            uriValue.asnSetUSValue(context, uri);
          } else if (required == hastobefound) {
            throw new InvalidStructureException("undefined namespace prefix " + prefix, reader.getByteCount(), context.valuePath);
          }
        } else {
          nameval = val;
        }
        IUnicodeStringValue nameValue = (IUnicodeStringValue) localValue.asnSetNewSetSeqValue(context, runtimeNode.root[1]);
        nameValue.asnSetUSValue(context, nameval);
        found = true;
        used = true;
      } else {
        // A leading colon is rejected when the value is required.
        if (required == hastobefound) {
          throw new InvalidStructureException("undefined namespace prefix", reader.getByteCount(), context.valuePath);
        }
      }
    } else if (parser.getEventType() == XmlPullParser.END_TAG) {
      // An empty element gives an empty root[1] unless the value may be absent.
      if (required != maybefound) {
        localValue.asnSetNewSetSeqValue(context, runtimeNode.root[1]);
        found = true;
      }
    }
  }

  // decodeNamedType
  // ------------------------------------------------------------------------

  protected void decodeNamedType(SetSeqNamedType namedType, ISetSeqValue localValue, int localRequired) throws Exception {
    // Like decodeChoiceNamedType but for sequence components and without constraint checks: a
    // simple component is found on success, and its errors are swallowed only at maybefound.
    int requiredFromParent = required;
    required = localRequired;
    found = false;

    context.valuePath.push(namedType);
    // Creates the component in the sequence value and makes it inValue.
    inValue = localValue.asnSetNewSetSeqValue(context, namedType);
    if ((namedType.type instanceof Sequence) ||
      (namedType.type instanceof SequenceOf) ||
      (namedType.type instanceof Choice)) {

      namedType.type.accept(this);
      if (localRequired == hastobefound) {
        found = true;
      }
    } else {
      try {
        namedType.type.accept(this);
        found = true;
      } catch (Exception ex) {
        if (required != maybefound) {
          throw ex;
        }
      }
    }

    inValue = localValue;
    context.valuePath.pop();
    required = requiredFromParent;
  }

  // visit(Sequence runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(Sequence runtimeNode) throws Exception {

    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(), context.valuePath);
    }

    ISetSeqValue localValue = (ISetSeqValue) inValue;
    XerSequenceEffective xerSequenceEffective = (XerSequenceEffective) xerEffective;

    // try to recognize the content type as qname (namespace + element name)
    SetSeqNamedType namedType = null;
    // QNAME sequences read their content as one qualified name and skip everything else.
    if (xerSequenceEffective.useQName) {
      decodeQName(runtimeNode, localValue);
      return;
    }

    // init sequence extensions
    ISetSeqOfValue embedValuesStringListParent = embedValuesStringList;
    // Parent EMBED-VALUES and ORDER state is saved here and restored at the end, so nested
    // sequences do not disturb it.
    int embedValuesLevelParent = embedValuesLevel;
    boolean sequenceIsEmbed = false;
    ISetSeqOfValue orderListValuesParent = orderListValues;
    SetSeqOfNamedType orderEnumTypeParent = orderEnumType;
    boolean orderUsed = false;
    boolean nilValue = false;

    // first component holding sons, after the EMBED-VALUES and ORDER lists
    int firstElement = 0;
    int anyAttributeNode = -1;

    // set once a component of the sequence has been decoded
    boolean startedSequence = false;

    found = false;
    ExerXmlAttribute localUsetypeAttribute = null;

    // process nil
    if (usenilContent) {
      // Content of a USE-NIL parent: no attributes of its own, and ORDER stays active when the
      // parent set up a list.
      if (orderListValues != null) {
        orderUsed = true;
      }
      usenilContent = false;
    } else if (xerSequenceEffective.isElement) {

      // process attributes and only them
      anyAttributeNode = decodeAttributes(runtimeNode, localValue);
      // Attributes were decoded while the cursor is still on the start tag; the xsi:type found is
      // kept so an unclaimed one can join the any-attributes list at the end.
      localUsetypeAttribute = usetypeAttribute;

      // process EMBED-VALUE
      if (xerSequenceEffective.embedValues == true) {
        // EMBED-VALUES: root[0] is the string list and text is collected at this element's depth,
        // so components start at 1.
        sequenceIsEmbed = true;
        namedType = runtimeNode.root[0];
        embedValuesStringList = (ISetSeqOfValue) localValue.asnSetNewSetSeqValue(context, namedType);
        embedValuesLevel = parser.getDepth();
        embedValueNamedType = ((SequenceOf) namedType.type).namedType;
        firstElement = 1;
      } else {
        embedValuesStringList = null;
      }

      // process nil
      if (xerSequenceEffective.useNil != null) {
        // USE-NIL: a nil attribute of true or 1 makes the value nil with no content; otherwise
        // usenilContent is set and the components below are decoded without name matching.
        if ((usenilAttribute != null)
          && ((usenilAttribute.getValue().equals("true"))
          || (usenilAttribute.getValue().equals("1")))) {
          nilValue = true;
          embedValuesStringList = null;
          sequenceIsEmbed = false;
          found = true;
        } else {
          usenilContent = true;
        }
        // The nil attribute is spent here; on a type without USE-NIL it is rejected in the branch
        // below.
        usenilAttribute = null;
      } else if (usenilAttribute != null) throw new InvalidStructureException
        ("illegal attribute nil", reader.getByteCount(), context.valuePath);

      // process order
      if (xerSequenceEffective.useOrder == true) {
        // ORDER: the component after any EMBED-VALUES list receives the order indexes; for USE-NIL
        // the ordered handling runs in the content sequence instead.
        namedType = runtimeNode.root[firstElement];
        orderListValues = (ISetSeqOfValue) localValue.asnSetNewSetSeqValue(context, namedType);
        orderEnumType = ((SequenceOf) namedType.type).namedType;
        if (xerSequenceEffective.useNil == null) {
          // not for nil content;
          orderUsed = true;
        }
        firstElement++;
      } else {
        orderListValues = null;
      }
    }

    // Tolerance inherited from the caller is kept for the ORDER loop, while element sequences
    // outside nil content start strict.
    boolean localIgnoreUnknownData = mustIgnoreUnknownData;
    if ((xerSequenceEffective.isElement) && !(usenilContent)) {
      mustIgnoreUnknownData = false;
    }

    // Moves to the first event after the start tag, which may also record a leading EMBED-VALUES
    // string.
    parseNext();
    // A nil value has no content to read.
    if (!nilValue) {
      // nil value is a void sequence

      if ((parser.getEventType() == XmlPullParser.END_TAG) &&
              (required != maybefound)) {
        // END TAG Found after one or several attributes
        if ((xerSequenceEffective.defaultForEmpty != null) && (embedValuesStringList == null)) {
          // Empty element with defaultForEmpty: the default is built into the component named by
          // defaultForEmptyFN.
          namedType = runtimeNode.root[xerSequenceEffective.defaultForEmptyFN.fieldNumber];
          IValue newValue = localValue.asnSetNewSetSeqValue(context, namedType);
          namedType.type.buildApiValue(context, null, xerSequenceEffective.defaultForEmpty, newValue);
          found = true;

        } else { // END TAG Found without attribute or with attribute for an embed values sequence
          // With EMBED-VALUES and a default, an empty first string takes the default's first
          // string.
          if ((embedValuesStringList != null) && (xerSequenceEffective.defaultForEmpty != null)) {
            IUnicodeStringValue stringValue = (IUnicodeStringValue) embedValuesStringList.asnGetSetSeqOfValue(context, 0);
            if (stringValue.asnGetUSValue(context).length() == 0) {
              UnicodeStringValue defaultValue = (UnicodeStringValue) ((SetSeqOfValue) xerSequenceEffective.defaultForEmpty).value[0];
              stringValue.asnSetUSValue(context, defaultValue.value);
            }
          }
          // process sons

          for (int count = firstElement; count < runtimeNode.root1Count; count++) {
            // Each non-attribute component is checked: a mandatory element is missing, while
            // mandatory untagged components, or all components of nil content, get a chance to
            // decode as empty.
            namedType = runtimeNode.root[count];
            xerEffective = namedType.xerEffective;
            if (!(xerEffective.isAttribute) && (count != anyAttributeNode)) {
              // Ok the element is a son so we have to use it to find the value
              if ((xerEffective.isElement && (!(usenilContent)))) {
                if (namedType.isMandatory) {
                  // no tag because END TAG was found
                  throw new InvalidStructureException("the value has a mandatory field missing " +
                    xerEffective.newName.value, reader.getByteCount(), context.valuePath);
                }
              } else if ((namedType.isMandatory || (usenilContent))) {
                decodeNamedType(namedType, localValue, maybeempty);
              }
            }
          }

          found = true;
        }
      } else {
        // Unordered: components are taken in declaration order, each element component matched by
        // name against the current start tag.
        if (!(orderUsed)) {
          // process sequence without ORDER
          for (int count = firstElement; count < runtimeNode.root1Count; count++) {
            namedType = runtimeNode.root[count];
            xerEffective = namedType.xerEffective;
            if (!(xerEffective.isAttribute) && (count != anyAttributeNode)) {
              if ((xerEffective.isElement) && !(usenilContent)) {
                // Ok the element is a son so we have to use it
                if (parser.getEventType() == XmlPullParser.START_TAG &&
                  ((matchEffectiveName(xerEffective)))) {
                  used = true;
                  startedSequence = true;
                  // After the content, readEndTag consumes the component's end tag and parseNext
                  // moves to the next sibling.
                  decodeNamedType(namedType, localValue, hastobefound);
                  readEndTag();
                  parseNext();
                } else if (namedType.isMandatory) {
                  // no tag or wrong tag
                  if ((required == hastobefound) || (startedSequence)) {
                    // Reaching here means this sequence is required or already started, so the
                    // missing mandatory element is an error; otherwise the else branch stops the
                    // loop with found false.
                    if (xerEffective.nameSpace == null) {
                      throw new InvalidStructureException("the value has a mandatory field missing " +
                        xerEffective.newName.value, reader.getByteCount(), context.valuePath);
                    } else {
                      throw new InvalidStructureException("the value has a mandatory field missing " +
                        xerEffective.newName.value + " from namespace " + xerEffective.nameSpace.URI.value,
                        reader.getByteCount(), context.valuePath);
                    }
                  } else break;
                }
              } else {
                // Ok the NamedType is not for elements
                // so find begin of namedType
                if ((namedType.isMandatory) || (usenilContent)) {
                  // Untagged components: mandatory ones, or any in nil content, decode at this
                  // sequence's level; optional ones only when foundEffectiveName says the current
                  // tag can start them.
                  decodeNamedType(namedType, localValue, required);
                } else if ((parser.getEventType() == XmlPullParser.START_TAG) && foundEffectiveName(namedType)) {
                  decodeNamedType(namedType, localValue, hastobefound);
                }
                if (found) startedSequence = true;
                parseNext();
              }
            }
          }
        } else {
          // process sequence WITH ORDER

          boolean usedComponent[] = new boolean[runtimeNode.root1Count];
          // Ordered: usedComponent marks decoded components so a repeated element is caught.
          for (int i = 0; i < runtimeNode.root1Count; i++) usedComponent[i] = false;

          // Each start tag is matched against the components from firstElement on.
          while (parser.getEventType() == XmlPullParser.START_TAG) {
            int count = firstElement;
            int orderIndex = 0;
            found = false;

            while ((count < runtimeNode.root1Count) && (!found)) {
              namedType = runtimeNode.root[count];
              xerEffective = namedType.xerEffective;
              if (!(xerEffective.isAttribute) && (count != anyAttributeNode)) {
                if ((xerEffective.isElement)) {
                  if (matchEffectiveName(xerEffective)) {
                    used = true;
                    decodeNamedType(namedType, localValue, hastobefound);
                    readEndTag();
                  }
                } else if (foundEffectiveName(namedType)) {
                  decodeNamedType(namedType, localValue, maybefound);
                }
                // orderIndex counts the non-attribute components scanned, so after a match
                // orderIndex-1 is the component's position among them; with elements x then y, a y
                // tag stores 1.
                orderIndex++;
              }
              count++;
            }

            if (found) {
              // The scan incremented count once past the match.
              count--;
              if (usedComponent[count])
                throw new InvalidStructureException("element met twice " + parser.getName(), reader.getByteCount(), context.valuePath);
              usedComponent[count] = true;
              IEnumeratedValue orderValue = (IEnumeratedValue) orderListValues.asnAddNewSetSeqOfValue(context, orderEnumType);
              orderValue.asnSetEnumeratedValue(context, orderIndex - 1);
              parseNext();
            } else {
              // An unmatched tag is skipped only when the caller's tolerance allowed unknown data.
              if (!(localIgnoreUnknownData)) {
                throw new InvalidStructureException("the  decoded tag is unexpected " + parser.getName(),
                  reader.getByteCount(), context.valuePath);
              } else ignoreElement();
            }
          }

          // check if some elements have not be used
          for (int count = firstElement; count < runtimeNode.root1Count; count++) {
            // Any mandatory element never met is missing.
            if (!(usedComponent[count])) {
              namedType = runtimeNode.root[count];
              xerEffective = namedType.xerEffective;
              if (!(xerEffective.isAttribute) && (count != anyAttributeNode)) {
                if (namedType.isMandatory) {
                  throw new InvalidStructureException("the value has a mandatory field missing " +
                    xerEffective.newName.value, reader.getByteCount(), context.valuePath);
                }
              }
            }
          }
        }

        // Runs while this sequence's EMBED-VALUES list is still current, before the parent state
        // is restored.
        if (sequenceIsEmbed) parseNext();
      }

      if (anyAttributeNode >= 0) {
        // An xsi:type that no choice claimed is kept as an any attribute.
        if ((localUsetypeAttribute != null) && (!(localUsetypeAttribute.isUsed()))) {
          addAnyAttribute(runtimeNode, localValue, anyAttributeNode, localUsetypeAttribute);
        }
      }
    }
    // Restores the sequence's instructions and the parent's EMBED-VALUES and ORDER state.
    xerEffective = xerSequenceEffective;
    embedValuesStringList = embedValuesStringListParent;
    embedValuesLevel = embedValuesLevelParent;
    orderListValues = orderListValuesParent;
    orderEnumType = orderEnumTypeParent;
  }

  // decodeSequenceOfNamedType
  // ------------------------------------------------------------------------

  protected void decodeSequenceOfNamedType(SetSeqOfNamedType namedType, ISetSeqOfValue localValue, int localRequired) throws Exception {
    // Like decodeChoiceNamedType without constraint checks: adds a new item, pushes it as a new
    // occurrence on the path, and sets found for a non-void simple item or for any item at
    // maybeempty.
    int requiredFromParent = required;
    required = localRequired;
    found = false;
    valueIsVoid = false;

    context.valuePath.pushNewOcc(namedType);
    inValue = localValue.asnAddNewSetSeqOfValue(context, namedType);
    if ((namedType.type instanceof Sequence) ||
      (namedType.type instanceof SequenceOf) ||
      (namedType.type instanceof Choice)) {

      namedType.type.accept(this);
      if (localRequired == hastobefound) {
        found = true;
      }
    } else {
      try {
        namedType.type.accept(this);
        if (!valueIsVoid || (required == maybeempty)) {
          found = true;
        }
      } catch (Exception ex) {
        if (required == hastobefound) {
          throw ex;
        }
      }
    }

    context.valuePath.pop();
    inValue = localValue;
    required = requiredFromParent;
  }

  // visit(SequenceOf runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(SequenceOf runtimeNode) throws Exception {
    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(), context.valuePath);
    }

    XerSequenceOfEffective xerSeqOfEffective = (XerSequenceOfEffective) xerEffective;
    ISetSeqOfValue localValue = (ISetSeqOfValue) inValue;
    SetSeqOfNamedType namedType = runtimeNode.namedType;
    xerEffective = namedType.xerEffective;

    // process nil
    if (usenilContent) {
      // Nil content passes no further down.
      usenilContent = false;
    }

    found = false;
    // At maybeempty nothing is read: a default fills the list, or a lower bound of 0 already
    // counts as found.
    if (required == maybeempty) {
      if (xerSeqOfEffective.defaultForEmpty != null) {
        runtimeNode.buildApiValue(context, null, xerSeqOfEffective.defaultForEmpty, localValue);
        found = true;
      } else {
        if (runtimeNode.perLength.lb == 0)
          found = true;
      }
    }

    if (!found) {
      context.valuePath.push(runtimeNode.namedType);
      context.valuePath.pop();

      // Items are optional when the list may be absent or its lower bound is 0; with a lower bound
      // of 1 and hastobefound the first item stays required.
      int localRequired = (required == maybefound || runtimeNode.perLength.lb <= 0) ? maybefound : required;
      parseNext();
      // LIST: the text is fed to listParser, whose events are the list items; parser and text are
      // restored afterwards.
      if (xerSeqOfEffective.isListEncoding == true) {

        if (parser.getEventType() == XmlPullParser.TEXT) {

          listParser.setProperty(null, text);

          XmlPullParser savParser = parser;
          String savText = text;
          parser = listParser;

          // Forces the first parseNext to read from the list parser.
          used = true;
          parseNext();
          // Items are decoded until a non-text event, a missing item or a void one; after the
          // first, items are optional.
          do {
            decodeSequenceOfNamedType(namedType, localValue, localRequired);
            localRequired = maybefound;
            parseNext();
          } while ((parser.getEventType() == XmlPullParser.TEXT) &&
            (found) && !(valueIsVoid));
          // The list text counts as consumed only when the last item was found.
          if (found) used = true;

          parser = savParser;
          text = savText;

        } else if (xerSeqOfEffective.defaultForEmpty != null) {
          // No text: the default list, if any, is built.
          runtimeNode.buildApiValue(context, null, xerSeqOfEffective.defaultForEmpty, localValue);
        }

      } else {
        boolean atLeastOneComponent = false;
        // Element items: consecutive start tags with the item's name are decoded, each with its
        // end tag consumed.
        if (xerEffective.isElement) {
          // handle sequence of using tags
          if ((parser.getEventType() == XmlPullParser.START_TAG) &&
            (matchEffectiveName(xerEffective))) {
            do {
              atLeastOneComponent = true;
              used = true;
              decodeSequenceOfNamedType(namedType, localValue, hastobefound);
              readEndTag();
              parseNext();
            } while ((parser.getEventType() == XmlPullParser.START_TAG) &&
              (matchEffectiveName(xerEffective)));
          } else if ((runtimeNode.perLength.lb > 0) && (required == hastobefound)) {
            // A required list with a positive lower bound and no matching tag is an error.
            throw new InvalidStructureException("expected tag " + xerEffective.newName.value,
              reader.getByteCount(), context.valuePath);
          }

        } else {
          // Untagged items: the first is decoded at localRequired when the lower bound is
          // positive, then more follow while the current tag can start an item.
          if (runtimeNode.perLength.lb > 0) {
            decodeSequenceOfNamedType(namedType, localValue, localRequired);
            if (found) atLeastOneComponent = true;
            localRequired = maybefound;
            parseNext();
          }

          if ((runtimeNode.perLength.lb == 0) || atLeastOneComponent) {
            while ((parser.getEventType() == XmlPullParser.START_TAG) && (foundEffectiveName(namedType))) {
              decodeSequenceOfNamedType(namedType, localValue, localRequired);
              if (found) atLeastOneComponent = true;
              localRequired = maybefound;
              parseNext();
            }
          }
        }
        // found reports whether at least one item was decoded.
        if (atLeastOneComponent) found = true;
      }
    }

    // Restores inValue and the list's own instructions.
    inValue = localValue;
    xerEffective = xerSeqOfEffective;
  }


  // visit(BitString runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(BitString runtimeNode) throws Exception {
    // Not decoded by this decoder: the visit throws InvalidStructureException naming the node
    // kind.
    throw new InvalidStructureException("node " + "BitString", reader.getByteCount(), context.valuePath);
  }

  // visit(ContainingBitString runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(ContainingBitString runtimeNode) throws Exception {
    // Rejected the same way as BitString.
    throw new InvalidStructureException("node " + "ContainingBitString", reader.getByteCount(), context.valuePath);
  }

  // visit(ContainingOctetString runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(ContainingOctetString runtimeNode) throws Exception {
    // Rejected the same way as BitString.
    throw new InvalidStructureException("node " + "ContainingOctetString", reader.getByteCount(), context.valuePath);
  }

  // visit(External runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(External runtimeNode) throws Exception {
    // Rejected with the node kind in the message.
    throw new InvalidStructureException("node " + "External", reader.getByteCount(), context.valuePath);
  }

  // visit(EmbeddedPdv runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(EmbeddedPdv runtimeNode) throws Exception {
    // Rejected with the node kind in the message.
    throw new InvalidStructureException(" node " + "EmbeddedPdv", reader.getByteCount(), context.valuePath);
  }

  // visit(InstanceOf runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(InstanceOf runtimeNode) throws Exception {
    // Rejected with the node kind in the message.
    throw new InvalidStructureException("node " + "InstanceOf", reader.getByteCount(), context.valuePath);
  }

  // visit(Null runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(Null runtimeNode) throws Exception {
    // NULL values are rejected here like the other unsupported kinds.
    throw new InvalidStructureException("node " + "Null", reader.getByteCount(), context.valuePath);
  }

  // visit(ObjectIdentifier runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(ObjectIdentifier runtimeNode) throws Exception {
    // Rejected with the node kind in the message.
    throw new InvalidStructureException("node " + "ObjectIdentifier", reader.getByteCount(), context.valuePath);
  }

  // visit(OpenTypeFieldType runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(OpenTypeFieldType runtimeNode) throws Exception {
    // Rejected with the node kind in the message.
    throw new InvalidStructureException(" node " + "OpenTypeFieldType", reader.getByteCount(), context.valuePath);
  }

  // visit(Set runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(Set runtimeNode) throws Exception {
    // SET is rejected while SEQUENCE is decoded by visit(Sequence).
    throw new InvalidStructureException("node " + "Set", reader.getByteCount(), context.valuePath);
  }

  // visit(SetOf runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(SetOf runtimeNode) throws Exception {
    // SET OF is rejected while SEQUENCE OF is decoded by visit(SequenceOf).
    throw new InvalidStructureException("node " + "SetOf", reader.getByteCount(), context.valuePath);
  }

  // visit(Time runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(Time runtimeNode) throws Exception {
    // Rejected with the node kind in the message.
    throw new InvalidStructureException("node " + "Time", reader.getByteCount(), context.valuePath);
  }

  // visit(UnrestrictedCharacterString runtimeNode)
  // ------------------------------------------------------------------------

  public void visit(UnrestrictedCharacterString runtimeNode) throws Exception {
    // Rejected with the node kind in the message.
    throw new InvalidStructureException("node " + "UnrestrictedCharacterString", reader.getByteCount(), context.valuePath);
  }
}
