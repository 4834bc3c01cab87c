package fr.lanrenix.asnsdk.jrnt.exer;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * implementation of {@link org.xmlpull.v1.XmlPullParser} for parsing XML
 * </p>
 *
 *
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ExerParser extends ExerXmlParser {

    private static final String ILLEGAL_ACTION = "illegal action in this state";

    private static final String INVALID_XER_ENCODING = "invalid XER encoding";

    private static final String EOF_EXCEPTION = "unexpected end of stream";

    public static final String EMPTY_STRING = "";

    private static final int XML_DECL = 11;

    /*
     * names of the open elements
     */
    private String[] elementsName = new String[5];

    /*
     * depth of the stack
     */
    private int elementsCount;

    // The read buffer
    private ReadBuffer readBuffer = new ReadBuffer(3, 128);

    private boolean isEmptyTag;

    private String elementName;

    /*
     * attributes
     */
    private String[] attributesName = new String[3];
    private String[] attributesValue = new String[3];
    private String[] attributesPrefix = new String[3];
    private int attributesCount;
    /*
     * the namespaces
     */
    private String[] namespacesPrefix = new String[3];
    private String[] namespacesUri = new String[3];
    private int namespacesCount;
    /*
     * the parser states for each depth
     */

    private int[] elementsNamespace = new int[5];
    private int[] elementsNspStack = new int[5];




    public void setInput(Reader in) {

        this.readBuffer.setReader(in);
        // Resetting the counters reuses the fixed arrays, which keep any capacity they grew to
        // earlier.
        this.eventType = START_DOCUMENT;
        isEmptyTag = false;
        // -1 marks "not on a start tag".
        attributesCount = -1;
        elementsCount = 0;
        namespacesCount = 0;
    }

    public String getInputEncoding() {
        // The encoding is reported as fixed, since characters arrive already decoded from a
        // Reader.
        return "UTF-8";
    }

    public int getNamespaceCount() {
        return namespacesCount;
    }

    /**
     *
     * @see XmlPullParser#getNamespaceCount(int)
     */
    public int getNamespaceCount(int depth) {

        // While END_TAG is current the closing element is still on the stack, so one extra depth
        // is allowed.
        if ((depth > elementsCount && END_TAG != eventType) || depth > elementsCount + 1 || depth <= 0) {
            throw new IndexOutOfBoundsException();
        }
        // Depth is 1-based, so the value for depth d sits at index d-1.
        return elementsNspStack[depth - 1];
    }

    /**
     *
     * @see XmlPullParser#getNamespacePrefix(int)
     */
    public String getNamespacePrefix(int pos) {

        if ((pos > namespacesCount && END_TAG != eventType) || pos < 0) {
            throw new IndexOutOfBoundsException();
        }
        return namespacesPrefix[pos];
    }

    /**
     *
     * @see XmlPullParser#getNamespaceUri(int)
     */
    public String getNamespaceUri(int pos) {

        if ((pos > namespacesCount && END_TAG != eventType) || pos < 0) {
            throw new IndexOutOfBoundsException();
        }
        return namespacesUri[pos];
    }

    /**
     * @see XmlPullParser#getNamespace(String)
     */
    public String getNamespace(String prefix) {

        int nspIdent;
        // Search in the actual namespaces.
        for (nspIdent = namespacesCount - 1; nspIdent >= 0
                && !prefix.equals(namespacesPrefix[nspIdent]); nspIdent--) {
            // This is just a search
        }
        if (nspIdent >= 0) {
            return namespacesUri[nspIdent];
        } else {
            return EMPTY_STRING;
        }
    }

    /**
     * @see XmlPullParser#getDepth()
     */
    public int getDepth() {
        return elementsCount;
    }

    /**
     * @see XmlPullParser#getPositionDescription()
     */
    public String getPositionDescription() {

        StringBuffer result = new StringBuffer(80);
        // Type names come from TYPES; XML_DECL and higher fall outside it and print "unknown".
        result.append(eventType < TYPES.length ? TYPES[eventType] : "unknown");
        result.append(" line:" + readBuffer.lineNumber);
        result.append(" column:" + readBuffer.columnNumber);
        result.append(" stack:[");
        for (int i = 0; i < elementsCount; i++) {
            result.append(elementsName[i]);
            result.append(',');
        }
        // Removes the trailing comma left by the loop.
        if (elementsCount > 0) {
            result.setLength(result.length() - 1);
        }
        result.append(']');

        return result.toString();
    }


    public int getLineNumber() {
        return readBuffer.lineNumber;
    }

    public int getColumnNumber() {
        return readBuffer.columnNumber;
    }

    public boolean isWhitespace() throws XmlPullParserException {
        if (eventType != TEXT && eventType != IGNORABLE_WHITESPACE && eventType != CDSECT) {
            throwException(ILLEGAL_ACTION);
        }
        return readBuffer.isWhiteSpace;
    }

    public String getText() {
        // NOTE: That the spec is not clear.
        // Here we implement the behavior of splitting the normalisation from the
        // extraction of the text
        if (eventType < TEXT) {
            return null;
        } else {
            return new String(readBuffer.behindBuffer, 0, readBuffer.behindLength);
        }
    }

    public char[] getTextCharacters(
            int[] holderForStartAndLength) {
        if (eventType >= TEXT) {
            return readBuffer.getTextCharacters(holderForStartAndLength);
        }

        // -1/-1 marks that there is no text for tag and document events.
        holderForStartAndLength[0] = -1;
        holderForStartAndLength[1] = -1;
        return null;
    }

    public String getNamespace() {
        String namespaceUri = EMPTY_STRING;
        if (elementsCount > 0) {
            int nspIdent = elementsNamespace[elementsCount - 1];
            if (nspIdent >= 0) {
                namespaceUri = namespacesUri[nspIdent];
            }
        }
        return namespaceUri;
    }

    public String getName() {
        return elementName;
    }

    /**
     * @see XmlPullParser#getPrefix()
     */
    public String getPrefix() {
        // Assumes at least one open element; at depth 0 the index is -1.
        int nspIdent = elementsNamespace[elementsCount - 1];
        if (nspIdent >= 0) {
            if (EMPTY_STRING.equals(namespacesPrefix[nspIdent])) {
                return null;
            } else {
                return namespacesPrefix[nspIdent];
            }
        } else {
            return null;
        }
    }

    public boolean isEmptyElementTag()
            throws XmlPullParserException {
        if (eventType != START_TAG) {
            throwException(ILLEGAL_ACTION);
        }
        return isEmptyTag;
    }

    /**
     * This method returns the number of attributes of the actual element.
     *
     * @return The number of attributes.
     */
    public int getAttributeCount() {
        return attributesCount;
    }

    /**
     * Returns the namespace of the required attribute. The request is issued by
     * <b>index</b>.
     *
     * @param index The index of the attribute.
     * @return String The namespace URI of the attribute or an empty string if
     * the attribute has no prefix.
     * @throws IndexOutOfBoundsException if the index is not in the range
     *                                   <code>[0..attributesCount[</code>.
     */
    public String getAttributeNamespace(int index) {

        if (index < attributesCount && index >= 0) {
            String prefix = attributesPrefix[index];
            // An unprefixed attribute has no namespace, even when a default namespace is declared.
            if (prefix.length() > 0) {
                return getNamespace(prefix);
            }
            // If prefix length == 0 then attribute name hasn't any prefix
            return EMPTY_STRING;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * @see XmlPullParser#getAttributeName(int)
     */
    public String getAttributeName(int index) {

        if (index >= attributesCount) {
            throw new IndexOutOfBoundsException();
        }
        return attributesName[index];
    }

    /**
     * @see XmlPullParser#getAttributePrefix(int)
     */
    public String getAttributePrefix(int index) {

        if (index < attributesCount && index >= 0) {
            if (EMPTY_STRING.equals(attributesPrefix[index])) {
                return null;
            } else {
                return attributesPrefix[index];
            }
        }
        throw new IndexOutOfBoundsException();
    }


    public String getAttributeType(int index) {
        return "CDATA";
    }


    public String getAttributeValue(int index) {

        if (index >= attributesCount) {
            throw new IndexOutOfBoundsException();
        }
        return attributesValue[index];
    }

    /**
     * @see XmlPullParser#getAttributeValue(String, String)
     */
    public String getAttributeValue(String namespace, String name) {

        if (eventType != START_TAG) {
            // The specs are not defined for this case :-/
            throw new IndexOutOfBoundsException();
        }
        // The scan runs newest first; a null namespace matches only attributes with no namespace.
        int index = attributesCount - 1;
        for (; index >= 0; index--) {
            if (attributesName[index].equals(name)) {
                String attributeUri = getAttributeNamespace(index);
                if ((namespace == null && attributeUri.length() == 0)
                        || (namespace != null && namespace.equals(attributeUri))) {
                    return attributesValue[index];
                }
            }
        }
        return null;
    }


    public int getEventType() {
        return eventType;
    }


    public int next()
            throws XmlPullParserException, IOException {
        // Text from the previous event is dropped here, so getText() after this call sees only the
        // newly merged run.
        readBuffer.clearBehind();
        // Starting from XML_DECL, which is higher than every standard event type, means the first
        // internalNext() always lowers the minimum.
        int smallestEventType = XML_DECL;

        // Loops until a non-ignorable event is seen. Consecutive text, CDATA and entity events
        // keep appending to the same behind buffer and are reported as one TEXT event. Comments,
        // processing instructions and XML declarations are consumed and skipped.
        do {

            internalNext();
            if (smallestEventType > eventType) {
                smallestEventType = eventType;
            }
        } while (smallestEventType >= IGNORABLE_WHITESPACE || // skip all white
                (smallestEventType >= TEXT && getTypeAhead() >= TEXT));

        // CDSECT, ENTITY_REF and IGNORABLE_WHITESPACE mixed with text are reported as TEXT, so
        // callers never see those types from next().
        if (smallestEventType >= CDSECT) {
            // Combine ignorable and text sections.
            smallestEventType = TEXT;
        }

        eventType = smallestEventType;
        return eventType;
    }

    public void require(int type, String namespace, String name)
            throws XmlPullParserException {

        if (type != eventType
                || (namespace != null && !namespace.equals(getNamespace()))
                || (name != null && !name.equals(getName()))) {
            if (eventType == START_TAG || eventType == END_TAG) {
                throwException("unexpected " + TYPES[eventType] + " " + getName());
            } else {
                throwException("unexpected " + TYPES[eventType]);
            }
        }
    }

    /**
     * @see XmlPullParser#nextText()
     */
    public String nextText()
            throws XmlPullParserException, IOException {
        if (eventType != START_TAG) {
            throwException(ILLEGAL_ACTION);
        }
        // Text, CDATA and entities are merged by next(); whitespace text is not skipped here.
        next();
        String result;
        if (eventType == TEXT) {
            result = readBuffer.createString(0);
            if (next() != END_TAG) {
                throwException("Got " + TYPES[eventType] + " instead of END_TAG");
            }
        } else if (eventType == END_TAG) {
            result = EMPTY_STRING;
        } else {
            throwException("Got " + TYPES[eventType] + " instead of TEXT");
            // throwException always throws, but the compiler needs the assignment.
            result=null; // unreachable but required for compil
        }
        return result;
    }


    public int nextTag()
            throws XmlPullParserException, IOException {
        next();
        // Only one merged whitespace TEXT event can occur in a row, since next() coalesces
        // adjacent text.
        if (eventType == TEXT && readBuffer.isWhiteSpace) { // skip whitespace
            next();
        }
        if (eventType != START_TAG && eventType != END_TAG) {
            throwException("Got " + TYPES[eventType] + " instead of START_TAG or END_TAG");
        }
        return eventType;
    }

    /**
     * Exception thrower
     *
     * @param desc A description of the throwing cause.
     * @throws XmlPullParserException Instantiates and throws the exception.
     *                                Not directly exposed by the API!
     */
    static void throwException(String desc) throws XmlPullParserException {
        throw new XmlPullParserException(desc);
    }

    private void internalNext()
            throws XmlPullParserException, IOException {
        // A "/>" tag gives a START_TAG followed by a synthetic END_TAG. The element stays on the
        // stack until the next call after that END_TAG.
        if (isEmptyTag) {
            isEmptyTag = false;
            eventType = END_TAG;
            attributesCount = -1;
            return;
        } else if (eventType == END_TAG) {
            --elementsCount;
            // Namespaces declared by the closed element are dropped by restoring the count saved
            // for its parent. At depth 0 the count is left as it was.
            if (elementsCount > 0) {
                namespacesCount = elementsNspStack[elementsCount - 1];
            }
        }

        while (true) {
            attributesCount = -1;
            elementName = null;
            eventType = getTypeAhead();
            switch (eventType) {
                case END_DOCUMENT:
                    return;
                case START_TAG:
                    readStartTag();
                    return;
                case END_TAG:
                    readEndTag();
                    return;
                case TEXT:
                    readAndStoreText('<');
                    // Outside the root element, whitespace becomes ignorable and any other text is
                    // an error.
                    if (elementsCount == 0) {
                        // Text outside the root element.
                        if (readBuffer.isWhiteSpace) {
                            eventType = IGNORABLE_WHITESPACE;
                        } else {
                            throwException("Text is not allowed outside of the root element");
                        }
                    }
                    return;
                case CDSECT:
                    readCDataSection();
                    return;
                // A standalone '&' at the start of text is resolved into the behind buffer, and
                // next() merges it with the surrounding text.
                case ENTITY_REF:
                    readAndStoreEntity();
                    return;
                case PROCESSING_INSTRUCTION:
                    readProcessingInstruction();
                    return;
                case COMMENT:
                    readComment();
                    return;
                case XML_DECL:
                    readXmlDecl();
                    return;
                default:
                    throwException(INVALID_XER_ENCODING + " " + eventType);
            }
        }
    }

    /**
     * Reads an end tag from the input reader.
     *
     * @throws XmlPullParserException Occurred while parsing.
     */
    private void readEndTag() throws XmlPullParserException {

        // Closing is checked against the stacked name, so an end tag must repeat the start tag's
        // prefix and local name exactly.
        if (elementsCount <= 0) {
            throwException("Element stack underflow");
        }
        int nspId = elementsNamespace[elementsCount - 1];
        elementName = elementsName[elementsCount - 1];
        try {
            readBuffer.read('<');
            readBuffer.read('/');
            // An empty prefix means a default namespace, and then no "prefix:" is expected.
            if (nspId >= 0 && namespacesPrefix[nspId].length() > 0) {
                readBuffer.read(namespacesPrefix[nspId]);
                readBuffer.read(':');
            }
            readBuffer.read(elementName);
            skipSpaces();
            readBuffer.read('>');
        } catch (Exception exc) {
            if (nspId >= 0 && namespacesPrefix[nspId].length() > 0) {
                throwException("End tag </" + namespacesPrefix[nspId]
                        + ":" + elementName + "> expected");
            } else {
                throwException("End tag </" + elementName + "> expected");
            }
        }
    }

    /**
     * Reads a start tag from input reader.
     *
     * @throws XmlPullParserException Occurred while parsing.
     * @throws IOException            Occurred while reading.
     */
    private void readStartTag() throws XmlPullParserException,
            IOException {
        // A leading '<' was already recognised by getTypeAhead.
        readBuffer.read(); // <
        elementName = readName();
        int c;

        // attributesCount is -1 outside START_TAG, and counting restarts at 0 here.
        attributesCount = 0;

        // Reads all attributes until we could found an ending sequence
        // (either '>' or '/>').
        while (true) {
            c = skipSpaces();

            if (c == '/') {
                readBuffer.read("/>");
                isEmptyTag = true;
                break;
            } else if (c == '>') {
                readBuffer.read();
                break;
            } else if (c == -1) {
                throwException(EOF_EXCEPTION);
            }

            String attr = readName();
            skipSpaces();
            readBuffer.read('=');
            int delimitor = skipSpaces();

            if (delimitor != '"' && delimitor != '\'') {
                if (delimitor == -1) {
                    throwException(EOF_EXCEPTION);
                } else {
                    throwException("Got '" + (char) delimitor
                            + "' instead of '\"' or '\\''");
                }
            }
            readBuffer.read();
            String attrValue = readText(delimitor);

            readBuffer.read((char) delimitor);

            String attributePrefix = EMPTY_STRING;
            String declaredPrefix = EMPTY_STRING;
            boolean isNamespaceDef = false;

            int cut = attr.indexOf(':');
            if (cut == -1) {
                // A bare "xmlns" declares the default namespace, stored with prefix "". "xmlns:p"
                // stores prefix p. Declarations are also kept as ordinary attributes.
                isNamespaceDef = attr.equals("xmlns");
            } else if (cut == 0) {
                throwException("Illegal attribute name " + attr);
            } else {
                String attrPrefix = attr.substring(0, cut);
                isNamespaceDef = attrPrefix.equals("xmlns");
                if (isNamespaceDef) {
                    declaredPrefix = attr.substring(cut + 1);
                } else {
                    attributePrefix = attrPrefix;
                    attr = attr.substring(cut + 1);
                }
            }

            // Declarations are pushed in document order, and lookups scan from the top, so an
            // inner declaration shadows an outer one with the same prefix.
            if (isNamespaceDef) {
                if (namespacesCount >= namespacesUri.length) {
                    namespacesUri = doubleStringTable(namespacesUri);
                    namespacesPrefix = doubleStringTable(namespacesPrefix);
                }
                namespacesUri[namespacesCount] = attrValue;
                namespacesPrefix[namespacesCount] = declaredPrefix;
                ++namespacesCount;
            }
            if (attributesCount >= attributesName.length) {
                attributesName = doubleStringTable(attributesName);
                attributesValue = doubleStringTable(attributesValue);
                attributesPrefix = doubleStringTable(attributesPrefix);
            }
            attributesName[attributesCount] = attr;
            attributesValue[attributesCount] = attrValue;
            attributesPrefix[attributesCount] = attributePrefix;
            ++attributesCount;
        }

        // search for dupplicate attribute
        for (int i = 0; i < attributesCount; i++) {
            for (int j = i + 1; j < attributesCount; j++) {
                if (attributesName[j].equals(attributesName[i])
                        && getAttributeNamespace(j).equals(getAttributeNamespace(i))) {
                    throwException("Dupplicate attribute " + attributesName[i]
                            + " for element " + elementName);
                }
            }
        }

        // create namespace for current tag
        String elementPrefix = EMPTY_STRING;
        int cut = elementName.indexOf(':');
        if (cut != -1) {
            if (cut == 0) {
                throwException("Illegal element name " + elementName);
            }
            elementPrefix = elementName.substring(0, cut);
            elementName = elementName.substring(cut + 1);
        }

        // Search in the actual namespaces.
        int nspIdent;
        for (nspIdent = namespacesCount - 1; nspIdent >= 0
                && !elementPrefix.equals(namespacesPrefix[nspIdent]); nspIdent--) {
            // This is just a search
        }

        // Adjust the state of the stacks.
        if (elementsCount >= elementsName.length) {
            elementsName = doubleStringTable(elementsName);
            elementsNamespace = doubleIntTable(elementsNamespace);
            elementsNspStack = doubleIntTable(elementsNspStack);
        }
        elementsName[elementsCount] = elementName;
        elementsNamespace[elementsCount] = nspIdent;
        // The namespace count after this tag's declarations is saved per depth.
        // getNamespaceCount(depth) returns it, and internalNext restores it when the element is
        // popped.
        elementsNspStack[elementsCount] = namespacesCount;
        ++elementsCount;
    }

    /**
     * Reads a XML name from input.
     *
     * @return Return the read XML name.
     * @throws XmlPullParserException Occurred while parsing.
     * @throws IOException            Occurred while reading.
     *
     */
    private String readName()
            throws XmlPullParserException, IOException {
        int begin = readBuffer.behindLength;
        int c = readBuffer.getAhead(0);

        // Characters from 192 up are accepted as name starts without further checks; below that
        // only ASCII letters, '_' and ':' are allowed.
        if (c < 192 && !(65 <= c && c <= 90) && !(97 <= c && c <= 122)
                && c != '_' && c != ':') {
            throwException("An XML Name is excepted");
        }

        do {
            readBuffer.append(readBuffer.read());
            c = readBuffer.getAhead(0);
        } while (c >= 183 || (65 <= c && c <= 90)
                || (97 <= c && c <= 122)
                || (48 <= c && c <= 57)
                || c == '_' || c == ':'
                || c == '-' || c == '.');

        return readBuffer.createString(begin);
    }

    /**
     * This method reads text from input reader up to (not including) the
     * given delimiter, resolving entity references.
     *
     * @param delimitor The close delimitor to found for ending read.
     * @return The read text.
     * @throws XmlPullParserException Occurred while parsing.
     * @throws IOException            Occurred while reading.
     */
    private String readText(int delimitor)
            throws XmlPullParserException, IOException {
        // The text is appended after any characters already held, so begin marks where this piece
        // starts.
        int begin = readBuffer.behindLength;
        readAndStoreText(delimitor);
        return readBuffer.createString(begin);
    }

    /**
     * This method reads text from input reader until the given delimiter or
     * the end of the stream and appends it to the read buffer, resolving
     * entity references.
     *
     * @param delimiter Defines where the text should be stopped before another
     *                  tag occurs.
     * @throws XmlPullParserException Occurred while parsing.
     * @throws IOException            Occurred while reading.
     *
     */
    private void readAndStoreText(int delimiter)
            throws XmlPullParserException, IOException {
        int cur = readBuffer.getAhead(0);
        // Stops before the delimiter without consuming it; at end of stream it stops too, and the
        // caller's read of the delimiter raises the error.
        while (cur != delimiter && cur != -1) {
            if (cur == '&') {
                readAndStoreEntity();
            } else {
                readBuffer.append(readBuffer.read());
            }
            cur = readBuffer.getAhead(0);
        }
    }

    /**
     * Reads an entity reference and appends the character it stands for.
     *
     * @throws XmlPullParserException Occurred while parsing.
     * @throws IOException            Occurred while reading.
     */
    private void readAndStoreEntity()
            throws XmlPullParserException, IOException {
        readBuffer.read(); // &
        int c = readBuffer.getAhead(0);

        switch (c) {
            case 'l':
                readBuffer.read("lt;");
                readBuffer.append('<');
                return;
            case 'g':
                readBuffer.read("gt;");
                readBuffer.append('>');
                return;
            case 'a':
                // Two characters of lookahead separate "&amp;" from "&apos;"; anything else
                // starting with 'a' must then match "apos;".
                c = readBuffer.getAhead(1);
                if (c == 'm') {
                    readBuffer.read("amp;");
                    readBuffer.append('&');
                } else {
                    readBuffer.read("apos;");
                    readBuffer.append('\'');
                }
                return;
            case 'q':
                readBuffer.read("quot;");
                readBuffer.append('\"');
                return;
            case '#': {
                try {
                    int value;
                    readBuffer.read();
                    c = readBuffer.getAhead(0);
                    if (c == 'x') {
                        readBuffer.read();
                        // The digits are collected through readText, so they pass through the
                        // behind buffer and are removed again by createString.
                        value = Integer.parseInt(readText(';'), 16);
                    } else {
                        value = Integer.parseInt(readText(';'));
                    }
                    readBuffer.read(';');
                    // Code points above the BMP become a surrogate pair. Example: 0x1F600 minus
                    // 0x10000 gives 0xF600, producing 0xD83D and 0xDE00.
                    if (value < 0x10000) {
                        readBuffer.append((char) value);
                    } else if (value < 0x110000) {
                        value -= 0x10000;
                        readBuffer.append(0xd800 | (value >> 10));
                        readBuffer.append(0xdc00 | (value & 0x3ff));
                    } else {
                        // Values of 0x110000 and above, and unparsable digits, fall through to the
                        // error below.
                        break;
                    }
                    return;
                } catch (NumberFormatException ignored) {
                    break;
                }
            }
        }
        throwException("Unknown &...; notation");
    }


    private void readComment()
            throws XmlPullParserException, IOException {
        // The three reads consume "<!-", which getTypeAhead already matched; the fourth character
        // must also be '-'.
        readBuffer.read();
        readBuffer.read();
        readBuffer.read();
        if (readBuffer.read() != '-') {
            throwException("Invalid comment start");
        }

        boolean inComment = true;
        while (inComment) {
            int c = readBuffer.read();
            if (c == -1) {
                throwException(EOF_EXCEPTION);
                continue;
            }
            // Two characters of lookahead detect "-->" without consuming the characters when they
            // do not match.
            if (c == '-') {
                int c1 = readBuffer.getAhead(0);
                int c2 = readBuffer.getAhead(1);
                if (c1 == '-' && c2 == '>') {
                    inComment = false;
                    readBuffer.read();
                    readBuffer.read();
                }
            }
        }
    }

    private void readCDataSection() throws XmlPullParserException,
            IOException {
        readBuffer.read(); // '<'
        readBuffer.read("![CDATA[");
        int c = readBuffer.read();

        // The section ends at the first "]]>"; the content before it is stored as text.
        while (c != ']' || readBuffer.getAhead(0) != ']' || readBuffer.getAhead(1) != '>') {
            if (c == -1) {
                throwException(EOF_EXCEPTION);
            }
            readBuffer.append(c);
            c = readBuffer.read();
        }
        readBuffer.read("]>");
    }

    private void readProcessingInstruction()
            throws XmlPullParserException, IOException {
        readBuffer.read();
        int nesting = 0;
        boolean inValue = false;
        int c = readBuffer.read();

        // Nested '<' ... '>' pairs are tracked so that the outer '>' is the one that closes.
        while (c != '>' || nesting > 0) {
            if (c == -1) {
                throwException(EOF_EXCEPTION);
            } else if (c == '"') {
                inValue = !inValue;
            } else if (!inValue) {
                if (c == '<') {
                    nesting++;
                } else if (c == '>') {
                    nesting--;
                }
            }
            c = readBuffer.read();
        }
    }

    private void readXmlDecl()
            throws XmlPullParserException, IOException {
        readBuffer.read();
        boolean lastIsQuest = false;
        boolean inValue = false;
        int c = readBuffer.read();

        // The declaration ends only at "?>"; a '?' inside double quotes does not count.
        while (c != '>' || !lastIsQuest) {
            lastIsQuest = false;
            if (c == -1) {
                throwException(EOF_EXCEPTION);
            } else if (c == '"') {
                inValue = !inValue;
            } else if (!inValue && c == '?') {
                lastIsQuest = true;
            }
            c = readBuffer.read();
        }
    }

    /**
     * Skips all characters with a code up to and including space (32)
     * without storing them.
     *
     * @return The next character, which is not consumed.
     * @throws IOException Occurred by accessing the Streams.
     */
    private int skipSpaces() throws IOException {
        while (true) {
            int cur = readBuffer.getAhead(0);
            // Every code from 0 to 32 counts as space; -1 stops so that callers can detect end of
            // stream.
            if (cur < 0 || 32 < cur) {
                return cur;
            }
            readBuffer.read();
        }
    }

    /**
     * Peeks at the input, without consuming it, to determine the type of the
     * next event.
     *
     * @return The type of the next event.
     * @throws IOException Occurred while reading.
     */
    private int getTypeAhead()
            throws IOException {
        // The type is decided from up to three characters of lookahead, the most the ReadBuffer
        // ring (capacity 3) can hold.
        switch (readBuffer.getAhead(0)) {
            case -1:
                return END_DOCUMENT;
            case '<':
                switch (readBuffer.getAhead(1)) {
                    case '/':
                        return END_TAG;
                    // "<!-" means a comment and "<![" means CDATA; any other "<!" is handled like
                    // a processing instruction.
                    case '!':
                        if (readBuffer.getAhead(2) == '-') {
                            return COMMENT;
                        } else if (readBuffer.getAhead(2) == '[') {
                            return CDSECT;
                        }
                        return PROCESSING_INSTRUCTION;
                    case '?':
                        return XML_DECL;
                    default:
                        return START_TAG;
                }
            case '&':
                return ENTITY_REF;
            default:
                return TEXT;
        }
    }

    protected String[] doubleStringTable(String[] initialTab) {
        // Shifting left by one doubles the length; the old entries are copied into the front.
        String[] newTab = new String[initialTab.length << 1];
        System.arraycopy(initialTab, 0, newTab, 0, initialTab.length);
        return newTab;
    }

    protected int[] doubleIntTable(int[] initialTab) {
        int[] newTab = new int[initialTab.length << 1];
        System.arraycopy(initialTab, 0, newTab, 0, initialTab.length);
        return newTab;
    }

    /**
     * Buffers the characters read ahead from the reader and collects the
     * characters of the current text behind.
     */
    static protected class ReadBuffer {
		/**
		 * The reader used to read the data from.
		 */
		private Reader reader;
		/**
		 * Used to buffer read characters on top
		 */
		private int[] aheadBuffer;
		/**
		 * The index of the next character that will be read
		 */
		private int readIndex;
		/**
		 * The index where the next character should be written
		 */
		private int writeIndex;
		/**
		 * The number of characters that are currently in the <code>
		 * aheadBuffer</code>
		 */
		private int count;
		/**
		 * Tells whether the previous character that was read or written into the
		 * buffer was a carriage return.
		 */
		private boolean wasCR;

		/**
		 * Stores the characters that have been read from the reader and from
		 * which the string is constructed that is returned by the <code>
		 * getText</code> method
		 */
		private char[] behindBuffer;
		/**
		 * The number of characters that are valid in the <code>
		 * behindBuffer</code>
		 */
		protected int behindLength;

		/**
		 * Tells whether the text is whitespace.
		 */
		protected boolean isWhiteSpace;

		/**
		 * The current line number.
		 */
		protected int lineNumber;

		/**
		 * The current column number.
		 */
		protected int columnNumber;

		/**
		 * Create a new ReadBuffer
		 *
		 * @param aheadCapacity  how many characters to read ahead of the
		 *                       current.
		 * @param behindCapacity how many characters to remember behind
		 *                       the current character
		 */
		protected ReadBuffer(int aheadCapacity, int behindCapacity) {
			aheadBuffer = new int[aheadCapacity];
			behindBuffer = new char[behindCapacity];
		}

		/**
		 * Set the reader from which the characters have to be read and reset the
		 * ReadBuffer.
		 *
		 * @param reader the reader from which to read
		 */
		protected void setReader(Reader reader) {
			this.reader = reader;
			readIndex = 0;
			writeIndex = 0;
			count = 0;
			wasCR = false;
			behindLength = 0;
			isWhiteSpace = true;
			lineNumber = 1;
			columnNumber = 0;
		}

		/**
		 * Peek a character.
		 *
		 * @param n number of character to read to the current one
		 * @return the character ahead, or -1 if the end of the stream is
		 *         reached
		 * @throws IOException if something went wrong
		 */
		protected int getAhead(int n) throws IOException{
			// The ring holds only aheadBuffer.length characters, so with capacity 3 the deepest
			// peek is getAhead(2); getTypeAhead relies on exactly that depth.
			if (n >= aheadBuffer.length) {
				throw new IllegalArgumentException("ReadBuffer overflow");
			}
			// Refills the ring until n+1 characters are queued. A CR is stored as LF, and an LF
			// right after a CR is dropped, so CR, CRLF and LF all yield a single '\n'. End of
			// stream is stored as -1 and can be queued more than once.
			while (n >= count) {
				int c = reader.read();
				if (c == '\n' && wasCR) {
					c = reader.read();
				}
				if (c == '\r') {
					wasCR = true;
					c = '\n';
				} else {
					wasCR = false;
				}
				aheadBuffer[writeIndex] = c;
				++count;
				if (++writeIndex >= aheadBuffer.length) {
					writeIndex = 0;
				}
			}
			// Index into the ring modulo its length. Example: readIndex 2, n 1, length 3 gives 3,
			// which wraps to 0.
			int aheadIndex = readIndex + n;
			if (aheadIndex >= aheadBuffer.length) {
				aheadIndex -= aheadBuffer.length;
			}
			return aheadBuffer[aheadIndex];
		}

		/**
		 * Read an peek the current character and go to the next position.
		 *
		 * @return the current character
		 * @throws IOException if something went wrong
		 */
		protected int read() throws IOException {
			// Consuming goes through getAhead(0) so the ring is filled first. At end of stream
			// count still drops and the -1 is returned without moving the column.
			int c = getAhead(0);
			--count;
			if (++readIndex >= aheadBuffer.length) {
				readIndex = 0;
			}
			// Only LF is counted because CRs were already turned into LF in getAhead.
			if (c == '\n') {
				++lineNumber;
				columnNumber = 1;
			} else if (c != -1) {
				++columnNumber;
			}
			return c;
		}

		/**
		 * Reads an peeks a character and checks it against a reference char.
		 *
		 * @param c the expected character
		 * @throws XmlPullParserException
		 *          if the parameter is different than that read returned
		 */
		protected void read(char c)
				throws XmlPullParserException, IOException {
			int a = read();
			if (a != c) {
				if (a == -1) {
					ExerParser.throwException(EOF_EXCEPTION);
				} else {
					ExerParser.throwException("Got '" + (char) a
							+ "' instead of '" + c + "'");
				}
			}
		}

		/**
		 * Reads an peeks a String and checks it against a reference String.
		 *
		 * @param text the expected String
		 * @throws XmlPullParserException
		 *         if the parameter is different than that read returned
		 * @throws IOException if something went wrong
		 */
		protected void read(String text)
				throws XmlPullParserException, IOException{
			for (int i = 0; i < text.length(); i++) {
				int a = read();

				if (a != text.charAt(i)) {
					if (a == -1) {
						ExerParser.throwException(EOF_EXCEPTION);
					} else {
						ExerParser.throwException("Got '" + text.substring(0, i)
								+ (char) a + "' instead of '" + text + "'");
					}
				}
			}
		}

		/**
		 * 'Clears' the rejected data.
		 */
		protected void clearBehind() {
			// Only the length is reset; old characters stay in the array and are overwritten
			// later.
			behindLength = 0;
			isWhiteSpace = true;
		}

		/**
		 * Appends a character.
		 *
		 * @param c the character to append
		 */
		protected void append(int c) {
			// Grow the buffer if necessary
			if (behindLength >= behindBuffer.length) {
				// Doubling keeps appends amortised constant; 128 grows to 256, 512 and so on.
				char[] newBuffer = new char[behindBuffer.length << 1];
				System.arraycopy(behindBuffer, 0, newBuffer, 0,
						behindLength);
				behindBuffer = newBuffer;
			}
			behindBuffer[behindLength++] = (char) c;
			// Any character above space marks the text as non-whitespace; control characters below
			// space count as whitespace.
			if (c > ' ') {
				isWhiteSpace = false;
			}
		}

		/**
		 * Create a String from the given index to the end of the stored
		 * characters, and drop those characters.
		 *
		 * @param begin where to start
		 * @return the String which was created
		 */
		protected String createString(int begin) {
			// Taking text from begin truncates the behind buffer back to begin, so nested reads
			// (attribute values, entity digits) can borrow its tail without disturbing text stored
			// before them.
			String text = new String(behindBuffer, begin, behindLength - begin);
			behindLength = begin;
			return text;
		}

		/**
		 * Return the span that was found for the text.
		 *
		 * @return the span which was found for the text
		 */
        protected char[] getTextCharacters(int[] holderForStartAndLength) {
			// The array returned is the live behind buffer; its content is valid only until the
			// next call that appends to it or clears it.
			holderForStartAndLength[0] = 0;
			holderForStartAndLength[1] = behindLength;
			return behindBuffer;
		}
	}

}
