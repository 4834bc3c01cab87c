package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IBigIntegerSupport;
import fr.lanrenix.asnsdk.japi.si.ISimpleValueConverter;
import fr.lanrenix.asnsdk.japi.vi.IBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IBooleanValue;
import fr.lanrenix.asnsdk.japi.vi.IEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IExtEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateTimeValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601IntervalValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartDurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeOfDayValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeType;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;
import fr.lanrenix.asnsdk.japi.vi.IIntIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.ILongIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IRealValue;
import fr.lanrenix.asnsdk.japi.vi.IType;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.jrnt.BitString;
import fr.lanrenix.asnsdk.jrnt.DOMAttribute;
import fr.lanrenix.asnsdk.jrnt.DOMDocument;
import fr.lanrenix.asnsdk.jrnt.DOMElement;
import fr.lanrenix.asnsdk.jrnt.DOMEncoded;
import fr.lanrenix.asnsdk.jrnt.DOMText;
import fr.lanrenix.asnsdk.jrnt.Enumerated;
import fr.lanrenix.asnsdk.jrnt.GeneralizedTimeToolkit;
import fr.lanrenix.asnsdk.jrnt.ISO8601TimeToolkit;
import fr.lanrenix.asnsdk.jrnt.NamedEnumerated;
import fr.lanrenix.asnsdk.jrnt.ObjectIdentifierStringConverter;
import fr.lanrenix.asnsdk.jrnt.RealToolkit;
import fr.lanrenix.asnsdk.jrnt.RelativeOidStringConverter;
import fr.lanrenix.asnsdk.jrnt.UtcTimeToolkit;
import fr.lanrenix.asnsdk.jrnt.XerToolkit;
import fr.lanrenix.asnsdk.jrnt.xer.DomXerSerializer;
import fr.lanrenix.asnsdk.jrnt.xer.XerParser;
import fr.lanrenix.asnsdk.jrnt.xer.XerReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

/** Simple value converter using the CXER text.
 * <p> The text of a value is what CXER writes between the start tag and the end tag of its
 * element, markup included: <code>&lt;true/&gt;</code> for a BOOLEAN, <code>&lt;red/&gt;</code>
 * for an ENUMERATED, <code>&lt;PLUS-INFINITY/&gt;</code> or <code>1.5E0</code> for a REAL,
 * <code>0A1B</code> for an OCTET STRING, <code>1.2.250</code> for an OBJECT IDENTIFIER,
 * <code>a&amp;amp;b&lt;tab/&gt;</code> for a character string holding "a&amp;b" and a tab...
 * The same text is read back. Only the simple types are handled (BOOLEAN, INTEGER, ENUMERATED,
 * REAL, BIT STRING, OCTET STRING, NULL, OBJECT IDENTIFIER, RELATIVE-OID, the character strings
 * and the time types).
 */
public class CXerSimpleValueConverter implements ISimpleValueConverter
{
    /** Name of the element put around a text while it is read.
     */
    private static final String CONTENT_TAG = "value";

    /** Names of the encoding rules 1 to 6 of the unknown extensions, as the value tracer writes them.
     */
    private static final String[] RULE_NAMES = { "PER", "UPER", "BER", "DER", "XER", "CXER" };

    /** Get the service identifier.
     */
    public short getServiceId()
    {
        return 21;
    }

    /** Gives the CXER text of a simple value.
     * @param aCtxt the context
     * @param aType the type of the value
     * @param aVal the value
     * @return the text CXER writes between the tags of the element of the value
     * @exception Asn1ValueException if the type is not simple or the value is invalid
     */
    public String valueToString(Context aCtxt, IType aType, IValue aVal) throws Asn1ValueException
    {
        // The nature is checked before any cast below, so a value of the wrong class fails with
        // InvalidStructureException rather than ClassCastException.
        short nature = aType.getNature();
        if (!aVal.asnIsNature(nature))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", aCtxt.valuePath);
        }

        // The content is built as the CXER encoder builds it, in an element whose tags are left out.
        DOMElement content = new DOMElement(CONTENT_TAG, null);
        switch (nature)
        {
            case IType.NATURE_NULL:
                break;
            case IType.NATURE_BOOLEAN:
                // A BOOLEAN is an empty element named true or false, which readEmptyElement reads
                // back by name.
                content.addDOMSon(new DOMElement(((IBooleanValue) aVal).asnGetBooleanValue(aCtxt) ? "true" : "false", null));
                break;
            case IType.NATURE_INT_INTEGER:
                content.addDOMSon(new DOMText(Integer.toString(((IIntIntegerValue) aVal).asnGetIntValue(aCtxt))));
                break;
            case IType.NATURE_LONG_INTEGER:
                content.addDOMSon(new DOMText(Long.toString(((ILongIntegerValue) aVal).asnGetLongValue(aCtxt))));
                break;
            case IType.NATURE_HUGE_INTEGER:
                // The service is looked up on each call; it turns the bytes held by the value into
                // decimal text.
                IBigIntegerSupport bigIntegerSupport = (IBigIntegerSupport) ConfigurationManager.getService(ConfigurationManager.SERVICE_BIG_INTEGER_SUPPORT);
                content.addDOMSon(new DOMText(bigIntegerSupport.byteArrayToString(((IOctetStringValue) aVal).asnGetOSValue(aCtxt))));
                break;
            case IType.NATURE_ENUMERATED:
            case IType.NATURE_EXT_ENUMERATED:
                UnknownExtensionValue unknownExtension = null;
                if (nature == IType.NATURE_EXT_ENUMERATED)
                {
                    unknownExtension = ((IExtEnumeratedValue) aVal).asnGetUnknownEnumeratedExtension(aCtxt);
                }
                // An extensible ENUMERATED that holds no unknown item is written through its named
                // item below, like a plain one.
                if (unknownExtension != null)
                {
                    // Only an item kept from a CXER encoding can be written back as it stands.
                    if (unknownExtension.rule != 6)
                    {
                        throw new InvalidValueException("the encoding rule mismatch on unknown extension", aCtxt.valuePath);
                    }
                    if (unknownExtension.encoding == null)
                    {
                        throw new InvalidValueException("the unknown extension value encoding is not valid", aCtxt.valuePath);
                    }
                    content.addDOMSon(new DOMEncoded(new String(unknownExtension.encoding)));
                }
                else
                {
                    // A number with no named item in the type gives null and is refused.
                    NamedEnumerated namedEnum = XerToolkit.getNamedEnumerated(aCtxt, (Enumerated) aType, (IEnumeratedValue) aVal);
                    if (namedEnum == null)
                    {
                        throw new InvalidValueException("the value has an invalid enumerated value", aCtxt.valuePath);
                    }
                    content.addDOMSon(new DOMElement(namedEnum.getXerTag(), null));
                }
                break;
            case IType.NATURE_REAL:
                String real = RealToolkit.berToCxer(((IOctetStringValue) aVal).asnGetOSValue(aCtxt));
                // The special values are given as an empty element, "<PLUS-INFINITY/>".
                if (real.startsWith("<"))
                {
                    // The special values come back as markup, so the element name is cut out:
                    // "<PLUS-INFINITY/>" has 16 characters and substring(1, 14) gives
                    // "PLUS-INFINITY".
                    content.addDOMSon(new DOMElement(real.substring(1, real.length() - 2), null));
                }
                else
                {
                    content.addDOMSon(new DOMText(real));
                }
                break;
            case IType.NATURE_BIT_STRING:
                content.addDOMSon(new DOMText(XerToolkit.encodeBitString(aCtxt, (IBitStringValue) aVal)));
                break;
            case IType.NATURE_OCTET_STRING:
                content.addDOMSon(new DOMText(XerToolkit.bytesToHexa(((IOctetStringValue) aVal).asnGetOSValue(aCtxt))));
                break;
            case IType.NATURE_OBJECT_IDENTIFIER:
                content.addDOMSon(new DOMText(ObjectIdentifierStringConverter.toString(((IOctetStringValue) aVal).asnGetOSValue(aCtxt), '.')));
                break;
            case IType.NATURE_RELATIVE_OID:
                content.addDOMSon(new DOMText(RelativeOidStringConverter.toString(((IOctetStringValue) aVal).asnGetOSValue(aCtxt), '.')));
                break;
            case IType.NATURE_GENERALIZED_TIME:
                // GeneralizedTime and UTCTime are written canonized, but stringToValue only checks
                // the text and stores it unchanged.
                content.addDOMSon(new DOMText(GeneralizedTimeToolkit.canonize(aCtxt, ((IUnicodeStringValue) aVal).asnGetUSValue(aCtxt))));
                break;
            case IType.NATURE_UTC_TIME:
                content.addDOMSon(new DOMText(UtcTimeToolkit.canonize(((IUnicodeStringValue) aVal).asnGetUSValue(aCtxt))));
                break;
            case IType.NATURE_BMP_STRING:
            case IType.NATURE_IA5_STRING:
            case IType.NATURE_ISO646_STRING:
            case IType.NATURE_NUMERIC_STRING:
            case IType.NATURE_PRINTABLE_STRING:
            case IType.NATURE_UNIVERSAL_STRING:
            case IType.NATURE_VISIBLE_STRING:
                // The character strings are set into content by XerToolkit, which may add element
                // sons as well as text, as the tab in the class comment shows.
                XerToolkit.setKMCSInDomElement(aCtxt, nature, content, ((IUnicodeStringValue) aVal).asnGetUSValue(aCtxt));
                break;
            case IType.NATURE_GENERAL_STRING:
            case IType.NATURE_GRAPHIC_STRING:
            case IType.NATURE_OBJECT_DESCRIPTOR:
            case IType.NATURE_T61_STRING:
            case IType.NATURE_TELETEX_STRING:
            case IType.NATURE_UTF8_STRING:
            case IType.NATURE_VIDEOTEX_STRING:
            case IType.NATURE_OID_IRI:
            case IType.NATURE_RELATIVE_OID_IRI:
                XerToolkit.setNKMCSInDomElement(aCtxt, nature, content, aVal);
                break;
            case IType.NATURE_ISO8601TIME:
            case IType.NATURE_DATE:
            case IType.NATURE_TIME_OF_DAY:
            case IType.NATURE_DATE_TIME:
            case IType.NATURE_DURATION:
                // All ISO 8601 natures go through timeToString, which picks the form from the time
                // type of aType, not from the nature.
                content.addDOMSon(new DOMText(timeToString(aCtxt, (IISO8601TimeType) aType, aVal)));
                break;
            default:
                // Any nature not listed above is refused here.
                throw new Asn1ValueException("the type is not a simple type", aCtxt.valuePath);
        }
        return contentToString(content);
    }

    /** Sets a simple value from its CXER text.
     * @param aCtxt the context
     * @param aType the type of the value
     * @param anEncodedVal the text CXER writes between the tags of the element of the value
     * @param aVal the value to set
     * @exception Asn1ValueException if the type is not simple or the text is not a value of the type
     */
    public void stringToValue(Context aCtxt, IType aType, String anEncodedVal, IValue aVal) throws Asn1ValueException
    {
        short nature = aType.getNature();
        if (!aVal.asnIsNature(nature))
        {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type", aCtxt.valuePath);
        }

        try
        {
            // The text is read as the CXER decoder reads the content of an element.
            XerReader reader = openContent(anEncodedVal);
            XerParser parser = new XerParser();
            parser.setInput(reader);
            // Moves onto the start tag of the wrapper. Each case must leave the parser on the
            // wrapper's end tag for closeContent. nextText does this, and it fails on any markup
            // inside the text.
            parser.nextTag();
            switch (nature)
            {
                case IType.NATURE_NULL:
                    // NULL accepts only whitespace between the wrapper's tags.
                    parser.nextTag();
                    break;
                case IType.NATURE_BOOLEAN:
                    // The name is compared exactly, so <TRUE/> is refused.
                    String booleanTag = readEmptyElement(parser);
                    if (!booleanTag.equals("true") && !booleanTag.equals("false"))
                    {
                        throw new InvalidValueException("boolean value expected", aCtxt.valuePath);
                    }
                    ((IBooleanValue) aVal).asnSetBooleanValue(aCtxt, booleanTag.equals("true"));
                    break;
                // Surrounding whitespace is trimmed. Text out of range, such as 2147483648, throws
                // NumberFormatException, which is reported below as an integer error.
                case IType.NATURE_INT_INTEGER:
                    ((IIntIntegerValue) aVal).asnSetIntValue(aCtxt, Integer.parseInt(parser.nextText().trim()));
                    break;
                case IType.NATURE_LONG_INTEGER:
                    ((ILongIntegerValue) aVal).asnSetLongValue(aCtxt, Long.parseLong(parser.nextText().trim()));
                    break;
                case IType.NATURE_HUGE_INTEGER:
                    IBigIntegerSupport bigIntegerSupport = (IBigIntegerSupport) ConfigurationManager.getService(ConfigurationManager.SERVICE_BIG_INTEGER_SUPPORT);
                    ((IOctetStringValue) aVal).asnSetOSValue(aCtxt, bigIntegerSupport.stringToByteArray(parser.nextText().trim()));
                    break;
                case IType.NATURE_ENUMERATED:
                case IType.NATURE_EXT_ENUMERATED:
                    // An unknown item of an extensible type is kept as a CXER unknown extension.
                    XerToolkit.decodeEnumerated(aCtxt, (Enumerated) aType, (IEnumeratedValue) aVal, readEmptyElement(parser), (short) 6);
                    break;
                case IType.NATURE_REAL:
                    XerToolkit.decodeReal(aCtxt, parser, nature, (IRealValue) aVal, reader);
                    // The extra step brings the parser to the wrapper's end tag, which
                    // closeContent requires.
                    parser.nextTag();
                    break;
                // Unlike the integer cases, the text of the string types is passed on untrimmed.
                case IType.NATURE_BIT_STRING:
                    XerToolkit.decodeBitString(aCtxt, (BitString) aType, (IBitStringValue) aVal, parser.nextText());
                    break;
                case IType.NATURE_OCTET_STRING:
                    ((IOctetStringValue) aVal).asnSetOSValue(aCtxt, XerToolkit.hexaToBytes(aCtxt, parser.nextText(), "OctetString"));
                    break;
                case IType.NATURE_OBJECT_IDENTIFIER:
                    ((IOctetStringValue) aVal).asnSetOSValue(aCtxt, ObjectIdentifierStringConverter.valueOf(parser.nextText()));
                    break;
                case IType.NATURE_RELATIVE_OID:
                    ((IOctetStringValue) aVal).asnSetOSValue(aCtxt, RelativeOidStringConverter.valueOf(parser.nextText()));
                    break;
                case IType.NATURE_GENERALIZED_TIME:
                case IType.NATURE_UTC_TIME:
                    // The text is only checked here; it is stored as read, not canonized.
                    String time = parser.nextText();
                    if (!((nature == IType.NATURE_UTC_TIME) ? UtcTimeToolkit.isValid(time) : GeneralizedTimeToolkit.isValid(time)))
                    {
                        throw new InvalidValueException("the UTCTime or GeneralizedTime encoding is invalid", aCtxt.valuePath);
                    }
                    ((IUnicodeStringValue) aVal).asnSetUSValue(aCtxt, time);
                    break;
                case IType.NATURE_BMP_STRING:
                case IType.NATURE_IA5_STRING:
                case IType.NATURE_ISO646_STRING:
                case IType.NATURE_NUMERIC_STRING:
                case IType.NATURE_PRINTABLE_STRING:
                case IType.NATURE_UNIVERSAL_STRING:
                case IType.NATURE_VISIBLE_STRING:
                    XerToolkit.decodeKMCS(aCtxt, parser, nature, (IUnicodeStringValue) aVal, reader);
                    break;
                case IType.NATURE_GENERAL_STRING:
                case IType.NATURE_GRAPHIC_STRING:
                case IType.NATURE_OBJECT_DESCRIPTOR:
                case IType.NATURE_T61_STRING:
                case IType.NATURE_TELETEX_STRING:
                case IType.NATURE_UTF8_STRING:
                case IType.NATURE_VIDEOTEX_STRING:
                case IType.NATURE_OID_IRI:
                case IType.NATURE_RELATIVE_OID_IRI:
                    XerToolkit.decodeNKMCS(aCtxt, parser, nature, aVal);
                    break;
                case IType.NATURE_ISO8601TIME:
                case IType.NATURE_DATE:
                case IType.NATURE_TIME_OF_DAY:
                case IType.NATURE_DATE_TIME:
                case IType.NATURE_DURATION:
                    stringToTime(aCtxt, (IISO8601TimeType) aType, parser.nextText(), aVal);
                    break;
                default:
                    throw new Asn1ValueException("the type is not a simple type", aCtxt.valuePath);
            }
            // Anything after the wrapper's end tag is refused, so the text must hold exactly one
            // value.
            closeContent(parser);
        }
        catch (Asn1ValueException e)
        {
            // Value errors raised inside are rethrown as they are, not wrapped as XML errors.
            throw e;
        }
        catch (NumberFormatException e)
        {
            // This catch must stay ahead of the RuntimeException one, since NumberFormatException
            // extends RuntimeException.
            throw new InvalidValueException("integer value expected", aCtxt.valuePath);
        }
        catch (RuntimeException e)
        {
            // Other unchecked exceptions pass through unchanged.
            throw e;
        }
        catch (Exception e)
        {
            // XML errors of the text
            InvalidValueException exc = new InvalidValueException("illegal XML value", aCtxt.valuePath);
            exc.initCause(e);
            throw exc;
        }
    }

    /** Gives the text of an unknown extension, as the value tracer writes it:
     * <code>&lt;unknownExtension rule="PER" perRank="3"&gt;0A1B&lt;/unknownExtension&gt;</code>.
     * The rule is written for the rules PER, UPER, BER, DER, XER and CXER, the rank for PER and
     * UPER only, and the encoding in hexadecimal.
     * @param aCtxt the context
     * @param anUeV the unknown extension
     * @return the text of the unknown extension
     */
    public String unknownExtToString(Context aCtxt, UnknownExtensionValue anUeV) throws InvalidValueException
    {
        DOMElement unknownExtTag = new DOMElement("unknownExtension", null);
        // Rules 1 to 6 map to RULE_NAMES[rule - 1], so rule 3 is written rule="BER". Any other
        // rule writes no attribute and is read back as 0.
        if ((anUeV.rule >= 1) && (anUeV.rule <= RULE_NAMES.length))
        {
            unknownExtTag.addAttribute(new DOMAttribute("rule", RULE_NAMES[anUeV.rule - 1], null));
            // Only PER and UPER, rules 1 and 2, carry a rank.
            if (anUeV.rule <= 2)
            {
                unknownExtTag.addAttribute(new DOMAttribute("perRank", Integer.toString(anUeV.perRank), null));
            }
        }
        // A null encoding leaves the element empty.
        if (anUeV.encoding != null)
        {
            unknownExtTag.addDOMSon(new DOMText(XerToolkit.bytesToHexa(anUeV.encoding)));
        }
        // Wrapped so that contentToString writes the unknownExtension element with its own tags.
        DOMElement content = new DOMElement(CONTENT_TAG, null);
        content.addDOMSon(unknownExtTag);
        return contentToString(content);
    }

    /** Sets an unknown extension from the text written by unknownExtToString.
     * @param aCtxt the context
     * @param aStringVal the text of the unknown extension
     * @param anUeV the unknown extension to set
     */
    public void stringToUnknownExt(Context aCtxt, String aStringVal, UnknownExtensionValue anUeV) throws InvalidValueException
    {
        try
        {
            XerParser parser = new XerParser();
            parser.setInput(openContent(aStringVal));
            // The first tag is the wrapper and the second is the unknownExtension element.
            parser.nextTag();
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "unknownExtension");
            // The attributes are read before nextText, because after it the parser is no longer on
            // the start tag that holds them.
            String ruleName = parser.getAttributeValue(null, "rule");
            String perRank = parser.getAttributeValue(null, "perRank");
            String encoding = parser.nextText();
            parser.nextTag();
            closeContent(parser);

            // A rule that the tracer does not name is written without the attribute, and read as 0.
            short rule = 0;
            // Names match by exact, case-sensitive equality.
            for (int i = 0; (ruleName != null) && (i < RULE_NAMES.length); i++)
            {
                if (RULE_NAMES[i].equals(ruleName))
                {
                    rule = (short) (i + 1);
                }
            }
            // A rule attribute with an unknown name fails, while a missing one leaves the rule at
            // 0.
            if ((ruleName != null) && (rule == 0))
            {
                throw new InvalidValueException("the encoding rule mismatch on unknown extension", aCtxt.valuePath);
            }
            // No field is set until the whole text has been read and the rule checked.
            anUeV.encoding = XerToolkit.hexaToBytes(aCtxt, encoding, "unknown extension encoding");
            // A missing perRank, as written for every rule but PER and UPER, reads as 0.
            anUeV.perRank = (perRank == null) ? 0 : Short.parseShort(perRank.trim());
            anUeV.rule = rule;
        }
        catch (InvalidValueException e)
        {
            throw e;
        }
        catch (NumberFormatException e)
        {
            throw new InvalidValueException("integer value expected", aCtxt.valuePath);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            InvalidValueException exc = new InvalidValueException("illegal XML value", aCtxt.valuePath);
            exc.initCause(e);
            throw exc;
        }
    }

    /** Gives the text of a value of a time type, in the form of ISO8601TimeSupport.
     */
    private static String timeToString(Context aCtxt, IISO8601TimeType aType, IValue aVal) throws InvalidValueException
    {
        // The form follows the time type given by aType. A time type not listed is written by the
        // generic ISO 8601 writer.
        switch (aType.getTimeType(aCtxt))
        {
            case IISO8601TimeValue.DATE:
                return ISO8601TimeToolkit.dateToString((IISO8601DateValue) aVal, 0, false);
            case IISO8601TimeValue.TIME_OF_DAY:
                return ISO8601TimeToolkit.timeOfDayToString((IISO8601TimeOfDayValue) aVal);
            case IISO8601TimeValue.DATE_TIME:
                return ISO8601TimeToolkit.dateTimeToString((IISO8601DateTimeValue) aVal, 0, false);
            case IISO8601TimeValue.START_END:
                return ISO8601TimeToolkit.startEndToString((IISO8601StartEndValue) aVal, 0, false);
            case IISO8601TimeValue.DURATION:
                return ISO8601TimeToolkit.durationToString((IISO8601DurationValue) aVal);
            case IISO8601TimeValue.START_DURATION:
                return ISO8601TimeToolkit.startDurationToString((IISO8601StartDurationValue) aVal, 0, false);
            case IISO8601TimeValue.DURATION_END:
                return ISO8601TimeToolkit.durationEndToString((IISO8601DurationEndValue) aVal, 0, false);
            case IISO8601TimeValue.INTERVAL:
                return ISO8601TimeToolkit.intervalToString((IISO8601IntervalValue) aVal, 0, false);
            default:
                return ISO8601TimeToolkit.ISO8601TimeToString((IISO8601TimeValue) aVal, 0, false);
        }
    }

    /** Sets a value of a time type from its text.
     */
    private static void stringToTime(Context aCtxt, IISO8601TimeType aType, String text, IValue aVal) throws InvalidValueException
    {
        // This must pick the same branch as timeToString, or a text would not read back into the
        // kind of value it came from.
        switch (aType.getTimeType(aCtxt))
        {
            case IISO8601TimeValue.DATE:
                ISO8601TimeToolkit.parseStringToDate(text, (IISO8601DateValue) aVal);
                break;
            case IISO8601TimeValue.TIME_OF_DAY:
                ISO8601TimeToolkit.parseStringToTimeOfDay(text, (IISO8601TimeOfDayValue) aVal);
                break;
            case IISO8601TimeValue.DATE_TIME:
                ISO8601TimeToolkit.parseStringToDateTime(text, (IISO8601DateTimeValue) aVal);
                break;
            case IISO8601TimeValue.START_END:
                ISO8601TimeToolkit.parseStringToStartEnd(text, (IISO8601StartEndValue) aVal);
                break;
            case IISO8601TimeValue.DURATION:
                ISO8601TimeToolkit.parseStringToDuration(text, (IISO8601DurationValue) aVal);
                break;
            case IISO8601TimeValue.START_DURATION:
                ISO8601TimeToolkit.parseStringToStartDuration(text, (IISO8601StartDurationValue) aVal);
                break;
            case IISO8601TimeValue.DURATION_END:
                ISO8601TimeToolkit.parseStringToDurationEnd(text, (IISO8601DurationEndValue) aVal);
                break;
            case IISO8601TimeValue.INTERVAL:
                ISO8601TimeToolkit.parseStringToInterval(text, (IISO8601TimeValue) aVal);
                break;
            default:
                ISO8601TimeToolkit.parseStringToTime(text, (IISO8601TimeValue) aVal);
                break;
        }
    }

    /** Serializes the sons of an element, without its own tags.
     */
    private static String contentToString(DOMElement content)
    {
        // The sons are copied into a document so that the serializer writes them without the
        // wrapper's tags. A BOOLEAN thus gives <true/>, not <value><true/></value>.
        DOMDocument doc = new DOMDocument();
        for (int i = 0; i < content.getNbrSons(); i++)
        {
            doc.addDOMSon(content.getSon(i));
        }
        try
        {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            new DomXerSerializer().serialize(doc, outputStream);
            // The bytes are decoded as UTF-8, the same charset openContent uses to read text back.
            return new String(outputStream.toByteArray(), "UTF-8");
        }
        catch (IOException e)
        {
            // no input/output error on a byte array
            DysfunctionException exc = new DysfunctionException(e.getMessage());
            exc.initCause(e);
            throw exc;
        }
    }

    /** Gives a reader of the text put in an element, positioned before the start tag.
     */
    private static XerReader openContent(String text) throws IOException
    {
        // The text goes in unescaped, since it is markup itself. The length passed is in bytes:
        // "<value>1</value>" is 16, and a non-ASCII character counts as more than one.
        byte[] xml = ("<" + CONTENT_TAG + ">" + text + "</" + CONTENT_TAG + ">").getBytes("UTF-8");
        return new XerReader(new ByteArrayInputStream(xml), xml.length);
    }

    /** Checks that the parser is on the end tag put around the text, and that nothing follows.
     */
    private static void closeContent(XerParser parser) throws Exception
    {
        // The parser must sit on the wrapper's end tag, and any further event other than the end
        // of the document is refused.
        parser.require(XmlPullParser.END_TAG, null, CONTENT_TAG);
        if (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            throw new InvalidValueException("illegal XML value");
        }
    }

    /** Reads an empty element, as &lt;true/&gt;, and moves to the end tag that follows it.
     * @return the name of the element
     */
    private static String readEmptyElement(XerParser parser) throws Exception
    {
        // Starting from the wrapper's start tag, this moves to the inner start tag, then to its
        // end tag (an empty element reports both), then to the wrapper's end tag. Whitespace is
        // skipped, but text inside the element fails.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, null);
        String name = parser.getName();
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, name);
        parser.nextTag();
        return name;
    }
}
