package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DysfunctionException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.si.IUnicodeGeneralStringSupport;
import fr.lanrenix.asnsdk.japi.vi.IBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IContainingBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IExtEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IRealValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.jrnt.xer.XerParser;
import fr.lanrenix.asnsdk.jrnt.xer.XerReader;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class XerToolkit {
    private final static String hexString = "0123456789ABCDEF";

    /**
     * search for the NamedEnumerated corresponding to the value constraint
     *
     * @param runtimeNode the node
     * @param localValue  the value
     * @return the <code>NamedEnumerated</code> corresponding to the value constraint
     */
    public static NamedEnumerated getNamedEnumerated(Context context, Enumerated runtimeNode, IEnumeratedValue localValue) {
        NamedEnumerated namedEnum = null;
        NamedEnumerated currentNamedEnum;
        int value = localValue.asnGetEnumeratedValue(context);
        if (!runtimeNode.isExtensible) {
            if (!runtimeNode.hasCanonicalRoot) {
                for (int count = 0; count < runtimeNode.root.length; count++) {
                    currentNamedEnum = runtimeNode.root[count];
                    if (currentNamedEnum.value == value) {
                        namedEnum = currentNamedEnum;
                        break;
                    }
                }
            } else {
                // With a canonical root the value itself is used as the index into root, so only
                // 0..root.length-1 are found.
                if (value < runtimeNode.root.length && value >= 0)
                    namedEnum = runtimeNode.root[value];
            }
        } else {
            if (!runtimeNode.hasCanonicalRoot) {
                for (int count = 0; count < runtimeNode.root.length; count++) {
                    currentNamedEnum = runtimeNode.root[count];
                    if (currentNamedEnum.value == value) {
                        namedEnum = currentNamedEnum;
                        break;
                    }
                }
            } else {
                if (value < runtimeNode.root.length && value >= 0)
                    namedEnum = runtimeNode.root[value];
            }
            // Extension values are searched only when the root has no match; null is returned when
            // neither has one.
            if (namedEnum == null) {
                for (int count = 0; count < runtimeNode.extensions.length; count++) {
                    currentNamedEnum = runtimeNode.extensions[count];
                    if (currentNamedEnum.value == value) {
                        namedEnum = currentNamedEnum;
                        break;
                    }
                }
            }
        }
        return namedEnum;
    }


    /**
     * encode the BitString or encoded is EncodedContainingBitString (because there is no sub-element)
     * in a String
     *
     * @param value     bit string or encoded is EncodedContainingBitString value
     * @param bitCount the length of the bit string or encoded is EncodedContainingBitString
     * @return the string
     */
    private static String encodeBitStringOrEncodedCBS(byte[] value, int bitCount) {
        String retCode = "";
        int byteLength = bitCount >> 3;
        int masked1;
        int current;
        // Number of meaningful bits in the last, partial byte, e.g. bitCount 11 gives byteLength 1
        // and finalBits 3.
        int finalBits = (bitCount & 0x07);

        // An empty array gives an empty string whatever bitCount says.
        if (value.length == 0) {
            retCode = new String("");
        } else {
            StringBuffer abstString = new StringBuffer(bitCount);
            for (current = 0; current < byteLength; current++) {
                for (masked1 = 0x80; masked1 != 0; masked1 >>= 1) {
                    if ((value[current] & masked1) != 0)
                        abstString.append('1');
                    else
                        abstString.append('0');
                }
            }
            // Bits are read from the most significant end, so the tail loop stops at the first
            // unused bit; for finalBits 3 it visits 0x80, 0x40 and 0x20 and stops at 0x10.
            int maskFinal = 0x80 >> finalBits;
            // When finalBits is 0 this loop does not run, so value[current] is not read past a
            // whole number of bytes.
            for (masked1 = 0x80; masked1 != maskFinal; masked1 >>= 1) {
                if ((value[current] & masked1) != 0)
                    abstString.append('1');
                else
                    abstString.append('0');
            }
            retCode = abstString.toString();
        }
        return retCode;
    }

    /**
     * encode the BitString in a String
     *
     * @param localValue bit string value
     * @return the string
     */
    public static String encodeBitString(Context context, IBitStringValue localValue) {
        String retCode = "";
        byte[] value;
        value = localValue.asnGetBSValue(context);
        int bitCount = localValue.asnGetBSBitCount(context);
        retCode = encodeBitStringOrEncodedCBS(value, bitCount);
        return retCode;
    }

    /**
     * encode the ContainingBitString value in a String
     *
     * @param localValue bit string value
     * @return the string
     */
    public static String encodeEncodedContainingBitString(Context context, IContainingBitStringValue localValue) {
        String retCode = "";
        byte[] value;
        value = localValue.asnGetEncodedValue(context);
        int bitCount = localValue.asnGetCBSBitCount(context);
        retCode = encodeBitStringOrEncodedCBS(value, bitCount);
        return retCode;
    }


    /**
     * check the surrogate pairs
     * delete the ones that are wrong: (leading surrogate alone or secondary alone)
     *
     * @param value the String to check
     * @return the same String or a new String where the wrong surrogate pairs are deleted
     */
    private static String checkAndDeleteBadSurrogatePairs(Context context, String value) throws DysfunctionException, Asn1ValueException {
        int count = value.length();
        int i, nbChar;
        StringBuffer abstString = new StringBuffer(count);
        /**** at most two chars (a surrogate pair) are read at a time *****/
        char[] currentReadChars = new char[2];
        // readNextCharacters reports 0 for a lone surrogate, which is then dropped, and 2 for a
        // valid pair, in which case the second char has already been consumed, so i is advanced
        // once more.
        for (i = 0; i < count; i++) {
            nbChar = UnicodeStringValue.readNextCharacters(context, value, count, i, currentReadChars);
            if (nbChar != 0) {
                abstString.append(currentReadChars[0]);
                if (nbChar == 2) {
                    abstString.append(currentReadChars[1]);
                    i++;
                }
            }
        }
        return abstString.toString();
    }

    /**
     * this function set in the given <code>DOMElement</code> a UNRESTRICTED_CHARACTER_STRING, a RESTRICTED_STRING_CHARACTER_STRING or an OBJECT_DESCRIPTOR
     * (these kind of NKMCS have the same management of the control characters and so we can use a common method)
     *
     * @param elem  the element
     * @param value String that contains the UnicodeString  for the UNRESTRICTED_CHARACTER_STRING
     *              or the generalString for the RESTRICTED_CHARACTER_STRING
     */
    private static void setCommonRCSInDomElement(Context context, DOMElement elem, String value) throws Asn1ValueException {


        int i, len = value.length();
        StringBuffer abstString = new StringBuffer(len);
        char myChar;

        for (i = 0; i < len; i++) {

            myChar = value.charAt(i);
            // 0xFFFE and 0xFFFF cannot appear in XML; if the error mode lets encoding go on, the
            // character is dropped instead of written.
            if (myChar >= 0xFFFE) {
                ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(),
                        new InvalidValueException("the Java String contains invalid XML characters", i, context.valuePath));
                continue;// skip the invalid character when the error is ignored
            }
            // Control characters other than tab, CR and LF cannot be written as XML text, so each
            // becomes an empty element named from ctrlCharTab, indexed by its code (0..0x1F).
            if ((myChar <= 0x1F)) {
                if ((myChar != 0x09) && (myChar != 0x0D) && (myChar != 0x0A)) {
                    // Pending text is flushed first so the text nodes and control-character
                    // elements stay in the order of the source string.
                    if (abstString.length() != 0) {
                        elem.addDOMSon(new DOMText(new String(abstString)));
                        abstString.setLength(0);
                    }
                    DOMElement emptyTag = new DOMElement(ControlCharacters.ctrlCharTab[value.charAt(i)], null);
                    elem.addDOMSon(emptyTag);
                } else {
                    abstString.append(myChar);
                }
            } else {
                abstString.append(myChar);
            }
        }
        if (abstString.length() != 0) {
            elem.addDOMSon(new DOMText(new String(abstString)));
        }
    }

    /**
     * this function set in the given <code>DOMElement</code> a UNRESTRICTED_CHARACTER_STRING, a RESTRICTED_STRING_CHARACTER_STRING or an OBJECT_DESCRIPTOR
     * (these kind of NKMCS have the same management of the control characters and so we can use a common method)
     *
     * @param nature   the Class (a UniversalNatures) of the value
     * @param elem     the element
     * @param inValue class inherited IValue which contains the value (the UniversalNatures restricted to sub class of IValue : the different nature)
     */

    public static void setNKMCSInDomElement(Context context, short nature, DOMElement elem, IValue inValue) throws Asn1ValueException {
        String value;

        // These natures hold their value as a Unicode string; all others are held as octets and
        // turned into text through the service registered under 20.
        if ((nature == IType.NATURE_UTF8_STRING) || (nature == IType.NATURE_OID_IRI)
            || (nature == IType.NATURE_RELATIVE_OID_IRI)) {

            IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
            value = localValue.asnGetUSValue(context);
            /****check and delete the Surrogate Pairs that are wrong: (leading surrogate alone or secondary alone)****/
            value = checkAndDeleteBadSurrogatePairs(context, value);
        } else {
            IOctetStringValue localValue = (IOctetStringValue) inValue;
            byte[] valueOct = localValue.asnGetOSValue(context);
            // An empty octet value adds no child, leaving the element empty.
            if (valueOct.length == 0) {
                return;
            } else {
                IUnicodeGeneralStringSupport service = (IUnicodeGeneralStringSupport) ConfigurationManager.getService(ConfigurationManager.SERVICE_UNICODE_GENERALSTRING_SUPPORT);
                value = service.toString(valueOct, nature);
            }
        }
        setCommonRCSInDomElement(context, elem, value);
    }

    /**
     * this function set in the given <code>DOMElement</code> a NumericString or an IA5String
     * For these kind of NKMCS if one control character is detected we do not put an empty tag
     * (just put the control character in the DOMText that represents the control character)
     *
     * @param nature   the Class (a UniversalNatures) of the value
     * @param elem     the element
     * @param value String that contains the value
     */
    public static void setKMCSInDomElement(Context context, short nature, DOMElement elem, String value) throws Asn1ValueException {
        int len = value.length();

        // For these natures the text is added as it is, with no control-character elements; an
        // empty value adds no child.
        if ((nature == IType.NATURE_ISO646_STRING) || (nature == IType.NATURE_NUMERIC_STRING)
            || (nature == IType.NATURE_PRINTABLE_STRING) || (nature == IType.NATURE_VISIBLE_STRING)) {
            if (len > 0) elem.addDOMSon(new DOMText(value));
        } else if (nature == IType.NATURE_UNIVERSAL_STRING) {
            value = checkAndDeleteBadSurrogatePairs(context, value);
            setCommonRCSInDomElement(context, elem, value);
        } else {
            setCommonRCSInDomElement(context, elem, value);
        }
    }


    /**
     * return the hexadecimal representation of the given bytes (upper case)
     *
     * @param value  byte array that contains the value
     */
    public static String bytesToHexa(byte[] value) {
        StringBuffer abstString = new StringBuffer(2 * value.length);
        for (int i = 0; i < value.length; i++) {
            // The unsigned shift plus mask keeps a negative byte from producing an index above 15,
            // e.g. (byte)0xA5 gives "A5".
            abstString.append(hexString.charAt((value[i] >>> 4) & 0x0F));
            abstString.append(hexString.charAt(value[i] & 0x0F));
        }
        return abstString.toString();
    }

    /**
     * return the byte array that corresponds to the hexadecimal number value
     *
     * @param value the String
     * @param info  information for a message
     * @return the byte array or a message exception if one character are wrong
     */
    public static byte[] hexaToBytes(Context context, String value, String info) throws Exception {
        byte[] result = new byte[0];
        int i, j, lengthOctStr = 0;
        char myChar;
        byte myByte = 0;

        // First pass only counts hex digits and rejects any character that is neither a hex digit
        // nor tab, CR, LF or space, so the second pass can assume well-formed input.
        for (i = 0; i < value.length(); i++) {
            myChar = value.charAt(i);
            if (((myChar >= '0') && (myChar <= '9')) || ((myChar >= 'A') && (myChar <= 'F')) || ((myChar >= 'a') && (myChar <= 'f'))) {
                lengthOctStr++;
            } else if ((myChar != '\t') && (myChar != '\r') && (myChar != '\n') && (myChar != ' ')) {
                throw new InvalidValueException("Not a valid " + info, context.valuePath);
            }
        }
        // Two hex digits per byte, so an odd digit count cannot be converted.
        if ((lengthOctStr % 2) != 0) throw new InvalidValueException("Not a valid " + info + " (odd length)", context.valuePath);
        result = new byte[(lengthOctStr) >> 1];
        i = 0;
        for (j = 0; j < lengthOctStr; j++) {
            // Skips whitespace; the first pass ensured that only tab, CR, LF and space are at or
            // below ' ' here.
            do {
                myChar = value.charAt(i++);
            } while (myChar <= ' ');
            // Digits, upper-case and lower-case letters are told apart by range, relying on '9' <
            // 'F' < 'a'.
            if (myChar <= '9')
                myByte += myChar - '0';
            else if (myChar <= 'F')
                myByte += myChar - 'A' + 10;
            else
                myByte += myChar - 'a' + 10;
            // An even j holds the high nibble, shifted up; an odd j adds the low nibble and stores
            // the byte, e.g. "4f" gives 0x4F.
            if ((j & 1) == 1) {
                result[(j) >> 1] = myByte;
                myByte = 0;
            } else
                myByte <<= 4;
        }
        return result;
    }

    /**
     * this function set the given value in the <code>IEnumeratedValue</code>
     *
     * @param runtimeNode the node
     * @param inValue class inherited IEnumeratedValue which will contain the enumerated value
     *                (the UniversalNatures restricted to sub class of IEnumeratedValue : the different nature)
     * @param name the name used for the enumerated value, the contents of the xml tag
     */
    public static void decodeEnumerated(Context context, Enumerated runtimeNode, IEnumeratedValue inValue, String name, short rule) throws InvalidValueException {

        NamedEnumerated namedEnum = null;

        if (!runtimeNode.isExtensible) {
            IEnumeratedValue localValue = inValue;
            for (int count = 0; count < runtimeNode.root.length; count++) {
                NamedEnumerated currentNamedEnum = runtimeNode.root[count];
                if (currentNamedEnum.asnName.equals(name)) {
                    namedEnum = currentNamedEnum;
                    break;
                }
            }
            if (namedEnum == null)
                throw new InvalidValueException("the value has an invalid enumerated value");
            localValue.asnSetEnumeratedValue(context, namedEnum.value);
        } else {

            IExtEnumeratedValue extLocalValue = (IExtEnumeratedValue) inValue;

            for (int count = 0; count < runtimeNode.root.length; count++) {
                NamedEnumerated currentNamedEnum = runtimeNode.root[count];
                if (currentNamedEnum.asnName.equals(name)) {
                    namedEnum = currentNamedEnum;
                    break;
                }
            }
            if (namedEnum == null) {
                for (int count = 0; count < runtimeNode.extensions.length; count++) {
                    NamedEnumerated currentNamedEnum = runtimeNode.extensions[count];
                    if (currentNamedEnum.asnName.equals(name)) {
                        namedEnum = currentNamedEnum;
                        break;
                    }
                }
                if (namedEnum != null)
                    extLocalValue.asnSetEnumeratedValue(context, namedEnum.value);
                else {

                    // A name that is neither in the root nor in the extensions is kept as an empty
                    // XML element, e.g. "foo" becomes the bytes of "<foo/>", so it can be written
                    // back unchanged.
                    UnknownExtensionValue unknownExtension = new UnknownExtensionValue();
                    byte[] result = new byte[name.length() + 3];
                    result[0] = (byte) '<';
                    int i = 0;
                    while (name.length() > i) {
                        // Each char is narrowed to one byte, so only names made of characters up
                        // to 0xFF are kept exactly.
                        result[i + 1] = (byte) name.charAt(i);
                        i++;
                    }
                    result[i + 1] = (byte) '/';
                    result[i + 2] = (byte) '>';

                    unknownExtension.encoding = result;
                    unknownExtension.rule = rule;
                    extLocalValue.asnSetUnknownEnumeratedExtension(context, unknownExtension);
                }
            } else
                extLocalValue.asnSetEnumeratedValue(context, namedEnum.value);
        }
    }

    /**
     * this function set the value of the localValue (IBitStringValue) from the value (text of the xml tag = 0 and 1)
     *
     * @param runtimeNode the node
     * @param localValue  the value
     * @param valueBitStr  the string
     */
    public static void decodeBitString(Context context, BitString runtimeNode, IBitStringValue localValue, String valueBitStr) throws InvalidValueException {
        int i, j = 0, count = 0;
        int bitCount = 0, lengthBitStr = 0;
        char myChar;
        byte myByte = 0;
        byte[] result;

        for (i = 0; i < valueBitStr.length(); i++) {
            myChar = valueBitStr.charAt(i);
            if ((myChar == '0') || (myChar == '1'))
                lengthBitStr++;
            else if ((myChar != '\t') && (myChar != '\r') && (myChar != '\n') && (myChar != ' '))
                throw new InvalidValueException("Not a valid BitString");

        }
        // With named bits the length may be changed by the constraint; bits read beyond it are
        // ignored, and if it is longer than the text the missing bits stay 0.
        if (runtimeNode.hasNamedBits) {
            lengthBitStr = runtimeNode.getConstrainedLength(lengthBitStr);
        }

        result = new byte[(lengthBitStr + (7)) >> 3];
        bitCount = 0;
        // each pass reads the next '0' or '1', stopping when the text is exhausted
        scan:
        while (bitCount < lengthBitStr) {
            while (true) {
                if (count < valueBitStr.length()) {
                    myChar = valueBitStr.charAt(count++);
                } else {
                    break scan;
                }
                if ((myChar == '0') || (myChar == '1')) {
                    myByte <<= 1;
                    myByte += myChar - '0';
                    // Every eighth bit completes a byte, which is stored while the next one starts
                    // at 0.
                    if ((bitCount & 7) == 7) {
                        result[j] = myByte;
                        myByte = 0;
                        j++;
                    }
                    bitCount++;
                    break;
                }
            }
        }
        // A partial last byte is left-aligned, e.g. 3 bits "101" are stored as 0xA0.
        if ((bitCount & 7) != 0) {
            myByte <<= (8 - (bitCount & 7));
            result[j] = myByte;
        }
        localValue.asnSetBSValue(context, result, lengthBitStr);

    }

    /**
     * this function set the value of the localValue (IContainingBitStringValue) from the value (text of the xml tag = 0 and 1)
     *
     * @param runtimeNode the node
     * @param localValue  the value
     * @param rule  encoding rule
     * @param valueBitStr  the string
     */
    public static void decodeEncodedCBS(Context context, ContainingBitString runtimeNode, IContainingBitStringValue localValue, short rule, String valueBitStr) throws InvalidValueException {
        int i, j = 0, k = 0;
        int lengthBitStr = 0;
        byte myByte = 0;
        byte[] result;

        // Only leading and trailing whitespace is removed; any inner whitespace makes the value
        // invalid, unlike in decodeBitString.
        String bsValue1 = valueBitStr.trim();
        lengthBitStr = bsValue1.length();

        result = new byte[(lengthBitStr + (7)) >> 3];
        for (i = 0; i < lengthBitStr; i++) {
            switch (bsValue1.charAt(i)) {
                case '0':
                    j++;
                    break;
                case '1':
                    // Bit j of the current byte counts from the most significant end, so "1" at j
                    // 0 sets 0x80.
                    myByte |= (1 << (7 - j));
                    j++;
                    break;
                default:
                    throw new InvalidValueException("Not a valid BitString");
            }
            if (j == 8) {
                result[k++] = myByte;
                myByte = 0;
                j = 0;
            }
        }
        // A partial last byte is stored with its unused low bits at 0.
        if (j != 0) {
            result[k] = myByte;
        }
        localValue.asnSetEncodedValue(context, rule, result, lengthBitStr);
    }

    /**
     * this function decodes a REAL value from the parser and sets it in the given value
     *
     * @param context context
     * @param parser the event parser. Positioned on the start tag on entry, on the end tag on exit.
     * @param nature the Class (a {@link UniversalNatures UniversalNatures}) of the value.
     * @param localValue class inherited IRealValue which contains the REAL value.
     * @param reader the reader, used for the byte position in error reports
     */
    public static void decodeReal(Context context, XerParser parser, short nature, IRealValue localValue, XerReader reader) throws Exception{
        byte[] realValue;
        String stringValue;

        switch (parser.next()){
            // In case of special Real value (start tag)
            case 2:
                stringValue = parser.getName();
                // Special values are given as empty start tags and stored as a single marker byte.
                if (stringValue.equals("MINUS-INFINITY")) {
                    realValue = new byte[1];
                    realValue[0] = (byte) (0x41);
                } else if (stringValue.equals("PLUS-INFINITY")) {
                    realValue = new byte[1];
                    realValue[0] = (byte) (0x40);
                } else if (stringValue.equals("NOT-A-NUMBER")) {
                    realValue = new byte[1];
                    realValue[0] = (byte) (0x42);
                } else {
                    // When the error mode lets decoding go on, an unknown special name is stored
                    // like NOT-A-NUMBER.
                    ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
                            new InvalidValueException("the REAL encoding is invalid", reader.getByteCount(), context.valuePath));
                    // By default, we will set not-a-number
                    realValue = new byte[1];
                    realValue[0] = (byte) (0x42);
                }
                // Checks the parser is still on the start tag just read before moving to the
                // closing tag.
                parser.require(2, null, stringValue);
                parser.nextTag();
                break;
            // text
            case 4:
                byte[] bytesValue;
                stringValue = parser.getText();
                stringValue = stringValue.trim(); //Remove whitespaces
                int format = RealToolkit.checkXerFormat(stringValue);

                // A positive format is stored as a one-byte format marker followed by the ASCII
                // text; 0 stores an empty value and -1 the single byte 0x43.
                if (format > 0) {
                    bytesValue = UnicodeStringValue.convertStringToAsciiBytes(stringValue);
                    realValue = new byte[bytesValue.length + 1];
                    realValue[0] = (byte) (format);
                    System.arraycopy(bytesValue, 0, realValue, 1, bytesValue.length);
                } else if (format == 0) {
                    realValue = new byte[0];
                } else if (format == -1) {
                    realValue = new byte[1];
                    realValue[0] = (byte) (0x43);
                } else {
                    // Not valid format
                    ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
                            new InvalidValueException("the REAL encoding is invalid", reader.getByteCount(), context.valuePath));
                    // By default, we will set not-a-number
                    realValue = new byte[1];
                    realValue[0] = (byte) (0x42);
                }
                break;
            default:
                // Others cases fails
                throw new InvalidValueException("the REAL encoding is invalid", reader.getByteCount(), context.valuePath);
        }

        localValue.asnSetOSValue(context, realValue);
    }

    /**
     * this function decodes the KMCS characters from the parser and sets them in the given value.
     *
     * @param context context
     * @param parser the event parser. Positioned on the start tag on entry, on the end tag on exit.
     * @param nature the Class (a {@link UniversalNatures UniversalNatures}) of the value.
     * @param localValue class inherited IUnicodeStringValue which will contain the KMCS value.
     * @param reader the reader, used for the byte position in error reports
     */
    public static void decodeKMCS(Context context, XerParser parser, short nature, IUnicodeStringValue localValue, XerReader reader) throws Exception{
        StringBuffer stringValue;

        // For these kind of NKMCS if one control character is detected we do not put an empty tag
        if ((nature == IType.NATURE_ISO646_STRING) || (nature == IType.NATURE_NUMERIC_STRING)
                || (nature == IType.NATURE_PRINTABLE_STRING) || (nature == IType.NATURE_VISIBLE_STRING)) {
            stringValue = new StringBuffer (parser.nextText());
        } else {
            stringValue = new StringBuffer ("");
            // 2 = start tag, 3 = end tag, 4 = text
            while(parser.next() != 3) {
                if (parser.getEventType() == 4){
                    stringValue.append(parser.getText());
                } else if (parser.getEventType() == 2){
                    String startTag = parser.getName();
                    if (parser.next() != 3)
                        throw new InvalidValueException("Expected an empty tag", reader.getByteCount(), context.valuePath);
                    String nameTag = parser.getName();
                    // The start and end tag names must be equal, so a mismatch is rejected before
                    // the table lookup.
                    if (! nameTag.equals(startTag))
                        throw new InvalidValueException("The start tag is not the same with the end tag", context.valuePath);

                    int i = 0;
                    while (i < ControlCharacters.ctrlCharTab.length) {
                        if (nameTag.equals(ControlCharacters.ctrlCharTab[i])) {
                            break;
                        }
                        i++;
                    }

                    if (i < ControlCharacters.ctrlCharTab.length) {
                        stringValue.append((char) i);
                    } else {
                        ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
                                                    new InvalidValueException ("The empty tag is not a control character",
                                                    reader.getByteCount(), context.valuePath)
                                                );
                    }
                }
            }
        }

        localValue.asnSetUSValue(context, stringValue.toString());
    }

    /**
     * this function decodes the NKMCS characters from the parser and sets them in the given value.
     *
     * @param context context
     * @param parser the event parser. Positioned on the start tag on entry, on the end tag on exit.
     * @param nature the Class (a {@link UniversalNatures UniversalNatures}) of the value.
     * @param localValue class inherited IValue which will contain the NKMCS value.
     */
    public static void decodeNKMCS(Context context, XerParser parser, short nature, IValue localValue) throws Exception{
        StringBuffer stringValue;

        stringValue = new StringBuffer ("");
        // 2 = start tag, 3 = end tag, 4 = text
        while(parser.next() != 3) {
            if (parser.getEventType() == 4){
                stringValue.append(parser.getText());
            } else if (parser.getEventType() == 2){
                // Every element inside the value must be empty, since only control-character tags
                // are expected here.
                if (parser.next() != 3)
                    throw new InvalidValueException("Expected an empty tag", context.valuePath);
                String nameTag = parser.getName();
                int i = 0;
                while (i < ControlCharacters.ctrlCharTab.length) {
                    if (nameTag.equals(ControlCharacters.ctrlCharTab[i])) {
                        break;
                    }
                    i++;
                }

                if (i < ControlCharacters.ctrlCharTab.length) {
                    stringValue.append((char) i);
                } else {
                    ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
                                                new InvalidValueException ("The empty tag is not a control character",
                                                context.valuePath)
                                            );
                }
            }
        }

        // The same natures as in setNKMCSInDomElement keep a Unicode string; the others are turned
        // back into bytes by the service registered under 20.
        if ((nature == IType.NATURE_UTF8_STRING) || (nature == IType.NATURE_OID_IRI)
            || (nature == IType.NATURE_RELATIVE_OID_IRI)) {
            IUnicodeStringValue localValueC = (IUnicodeStringValue) localValue;
            localValueC.asnSetUSValue(context, stringValue.toString());
        } else {
            IOctetStringValue localValueC = (IOctetStringValue) localValue;
            IUnicodeGeneralStringSupport service = (IUnicodeGeneralStringSupport) ConfigurationManager
                .getService(ConfigurationManager.SERVICE_UNICODE_GENERALSTRING_SUPPORT);
            byte[] result = service.parseBytes(stringValue.toString(), nature);
            localValueC.asnSetOSValue(context, result);
        }
    }
}
