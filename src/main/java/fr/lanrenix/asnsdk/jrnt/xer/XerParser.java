package fr.lanrenix.asnsdk.jrnt.xer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser for the XER subset of XML: no namespaces, no DTD, no comments or processing
 * instructions, and only the five predefined entities plus numeric character references. Text is
 * gathered in ReadBuffer and only stays valid until the next call to next().
 */
public class XerParser implements XmlPullParser {
    private static final String ILLEGAL_ACTION = "illegal action in this state";
    private static final String UNSUPPORTED_ACTION = "unsupported action";
    private static final String INVALID_XER_ENCODING = "invalid XER encoding";
    private static final String EOF_EXCEPTION = "unexpected end of stream";

    // As if it were a real event type constant
    private static final int XML_DECL = 11;

    // Elements stack
    // TODO: check if 5 is enough
    private String elemStack[] = new String[5];
    /**
     * The element stack holds open tag names. getDepth() is this count, and an END_TAG event pops
     * it only on the following internalNext() call, so the name stays available while END_TAG is
     * the current event.
     */
    private int elemCount;

    // Current reading memory
    private ReadBuffer readBuffer = new ReadBuffer(2, 128);

    // Interface properties
    private int eventType;
    private boolean isEmptyTag;
    private String name;
    private String[] attributes = new String[6];
    /**
     * Kept at -1 outside START_TAG, as the XmlPullParser contract requires. Names and values are
     * interleaved, so attribute i sits at slots 2*i and 2*i+1.
     */
    private int attributeCount;


    public void setFeature(String name, boolean state)
        throws XmlPullParserException
    {
        // Every feature is off and cannot be turned on, so only a request to enable one is
        // rejected.
        if (state) {
            throwException(UNSUPPORTED_ACTION);
        }
    }

    public boolean getFeature(String name) {
        // Explicitly return false
        return false;
    }

    public void setProperty(String name, Object value)
        throws XmlPullParserException
    {
        throwException(UNSUPPORTED_ACTION);
    }

    public Object getProperty(String name) {
        // No good default / sure to raise NullPointerException
        // (or ClassCastException) if used. Can't do better.
        // May be completed later.
        return null;
    }

    public void setInput(Reader in) {
        readBuffer.setReader(in);
        eventType = START_DOCUMENT;
        isEmptyTag = false;
        // Setting the count to -1 means "not on a START_TAG". The attribute getters compare an
        // index against it, and that rejects any index while the count is -1.
        attributeCount = -1;
        elemCount = 0;
    }

    /**
     * This method is not supported by this parser.
     * Use setInput(Reader in)
     *
     * @see org.xmlpull.v1.XmlPullParser#setInput(Reader in)
     */
    public void setInput(InputStream inputStream, String inputEncoding)
        throws XmlPullParserException
    {
        // TODO: Complete this method if necessary
        throwException(UNSUPPORTED_ACTION);
    }

    public String getInputEncoding() {
        return "UTF-8";
    }

    public void defineEntityReplacementText(
            String entityName,
            String replacementText)
        throws XmlPullParserException
    {
        throwException(UNSUPPORTED_ACTION);
    }

    public int getNamespaceCount(int depth) {
        return 0;
    }

    public String getNamespacePrefix(int pos) {
        throw new IndexOutOfBoundsException();
    }

    public String getNamespaceUri(int pos) {
        throw new IndexOutOfBoundsException();
    }

    public String getNamespace(String prefix) {
        return null;
    }

    public int getDepth() {
        return elemCount;
    }

    public String getPositionDescription () {
        // Explicitly position information (best effort on correctness)
        StringBuffer result = new StringBuffer(80);
        // XML_DECL (11) is past the end of TYPES, so this guard keeps an internal type from
        // indexing out of range.
        result.append((eventType < TYPES.length) ? TYPES[eventType] : "unknown");
        result.append(" line:").append(readBuffer.lineNumber);
        result.append(" column:").append(readBuffer.columnNumber);
        result.append(" stack:[");
        for (int i = 0; i < elemCount; i++) {
            result.append(elemStack[i]).append(',');
        }
        if (elemCount > 0) {
            // Drops the trailing comma. With three open elements the stack prints as "[a,b,c]".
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

    /**
     * @return the number of characters currently buffered ahead
     * of the reading position.
     */
    public int getCount() {
        return readBuffer.count;
    }

    public boolean isWhitespace()
        throws XmlPullParserException
    {
        switch (eventType) {
            // We cannot be sure when it is a TEXT or a WHITESPACE,
            // so consider both and get info from the buffer
        case TEXT:
        case CDSECT:
        case IGNORABLE_WHITESPACE:
            // This flag covers every character appended since clearBehind(). Any char above ' '
            // clears it, so this reports whether the whole merged text was whitespace.
            return readBuffer.isWhiteSpace;
        default:
            throwException(ILLEGAL_ACTION);
            return false;
        }
    }

    public String getText() {
        // This covers TEXT and every type numbered after it (CDSECT, ENTITY_REF,
        // IGNORABLE_WHITESPACE and so on), since next() has already folded them into one text run
        // in the behind buffer.
        return (eventType >= TEXT) ?
            new String(readBuffer.behindBuffer, 0, readBuffer.behindLength) :
            null;
    }

    public char[] getTextCharacters(int[] holderForStartAndLength) {
        if (eventType >= TEXT) {
            // The array returned is the parser's live internal buffer and may be larger than the
            // text. Only the [start, start+length) range is meaningful, and only until next() is
            // called again.
            return readBuffer.getTextCharacters(holderForStartAndLength);
        }
        holderForStartAndLength[0] = -1;
        holderForStartAndLength[1] = -1;
        return null;
    }

    public String getNamespace() {
        // TODO: no namespace for the moment
        return "";
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        // TODO: no namespace for the moment so no prefix either
        return null;
    }

    public boolean isEmptyElementTag()
        throws XmlPullParserException
    {
        // If we are not on a START_TAG raise an exception
        if (eventType != START_TAG) {
            throwException(ILLEGAL_ACTION);
        }

        // true if the end tag was minimized, i.e. <tag/>
        return isEmptyTag;
    }

    public int getAttributeCount() {
        return attributeCount;
    }

    public String getAttributeNamespace(int index) {
        // TODO: no namespace for the moment
        return "";
    }

    public String getAttributeName(int index) {
        if (index >= attributeCount) {
            throw new IndexOutOfBoundsException();
        }
        // A shift by one doubles the index into the interleaved name/value array. A negative index
        // is not rejected here, so it fails with the array's own exception.
        return attributes[index << 1];
    }

    public String getAttributePrefix(int index) {
        // TODO: no namespace for the moment
        return null;
    }

    public String getAttributeType(int index) {
        // Implicit CDATA type
        // FIXME: create an enumeration or some static strings?
        return "CDATA";
    }

    public boolean isAttributeDefault(int index) {
        // LIMITATION: only explicit attributes managed
        return false;
    }

    public String getAttributeValue(int index) {
        if (index >= attributeCount) {
            throw new IndexOutOfBoundsException();
        }
        return attributes[(index << 1) +1];
    }

    public String getAttributeValue(String namespace, String name) {
        // Ignore the namespace (it is unregistered for the moment)
        if (eventType != START_TAG) {
            throw new IndexOutOfBoundsException();
        }
        if (namespace == null) {
            // Search in attributes
            for (int i = attributeCount - 1; i >= 0; i--) {
                if (attributes[i << 1].equals(name)) {
                    return attributes[(i << 1) + 1];
                }
            }
        }
        // If attribute not found return null
        return null;
    }

    public int getEventType() {
        return eventType;
    }

    public int next()
        throws XmlPullParserException, IOException
    {
        // Text from the previous event is discarded here. Strings and char arrays already returned
        // from it become invalid.
        readBuffer.clearBehind();

        // Merge consecutive text-like events into a single one and
        // skip the XML declaration and the whitespace outside of the
        // root element.
        int type = XML_DECL;
        do {
            internalNext();
            // Event numbers order priority here: START_TAG, END_TAG and END_DOCUMENT are below
            // TEXT, and every text-like kind is at or above it. Keeping the minimum lets one real
            // tag win over text merged around it.
            if (type > eventType) {
                // Get the most prioritary type
                type = eventType;
            }
        } while ((type >= IGNORABLE_WHITESPACE) ||
            ((type >= TEXT) && (getTypeAhead() >= TEXT)));

        // Report CDSECT and ENTITY_REF as TEXT
        eventType = (type >= CDSECT) ? TEXT : type;
        return eventType;
    }

    public int nextToken() throws XmlPullParserException {
        // If you really need this method...
        // TODO: Transform me to handle this method if necessary
        throw new XmlPullParserException(UNSUPPORTED_ACTION);
    }

    public void require(int type, String namespace, String name)
        throws XmlPullParserException
    {
        // Throw an exception if arguments do not correspond to the current state
        if (type != eventType ||
            ((namespace != null) && !namespace.equals("")) ||
            ((name != null) && !name.equals(this.name)))
        {
            // An empty namespace is the only one accepted, because every element here has "" as
            // its namespace.
            throwException("expected " + TYPES[type] + " " + name);
        }
    }

    public String nextText()
        throws XmlPullParserException, IOException
    {
        if (eventType != START_TAG) {
            throwException(ILLEGAL_ACTION);
        }
        next();
        String result;
        if (eventType == TEXT) {
            // The text is copied before the next call to next(), because that call clears the
            // buffer.
            result = readBuffer.createString(0);
            if (next() != END_TAG) {
                throwException("Got " + TYPES[eventType] +
                    " instead of END_TAG");
            }
        } else if (eventType == END_TAG) {
            result = "";
        } else {
            throwException("Got " + TYPES[eventType] +
                " instead of TEXT");
            // unreachable statement
            result = "";
        }
        return result;
    }

    public int nextTag() throws XmlPullParserException, IOException {
        next();
        // At most one whitespace-only TEXT event is skipped. Consecutive text is already merged
        // into one event, so one skip is enough.
        if ((eventType == TEXT) && readBuffer.isWhiteSpace) {
            next();
        }
        if ((eventType != START_TAG) && (eventType != END_TAG)) {
            throwException("Got " + TYPES[eventType] +
                " instead of START_TAG or END_TAG");
        }
        return eventType;
    }

    /**
     * Throw an XmlPullParserException with the given message
     *
     * @param message the exception message
     * @throws XmlPullParserException every time
     */
    static void throwException(String message)
        throws XmlPullParserException
    {
        throw new XmlPullParserException(message);
    }

    private void internalNext()
        throws XmlPullParserException, IOException
    {
        // Depends on the implementation of the static XmlPullParser.TYPES
        // respecting new types to be added at the end without changing
        // indexes of the others

        // Check if we are in the second part of an empty TAG
        if (isEmptyTag) {
            isEmptyTag = false;
            eventType = END_TAG;
            attributeCount = -1;
            return;
        }

        // Before loop
        if (eventType == END_TAG) {
            // This is the delayed pop for the END_TAG reported last time.
            elemCount--;
        }

        do {
            // Basic initialization
            attributeCount = -1;
            name = null;

            // Read event type
            eventType = getTypeAhead();
            switch (eventType) {
            case TEXT:
                readAndStoreText('<');
                // Any non-whitespace text at depth 0 is an error. Whitespace there becomes
                // IGNORABLE_WHITESPACE, which next() skips.
                if (elemCount == 0) {
                    if (readBuffer.isWhiteSpace) {
                        eventType = IGNORABLE_WHITESPACE;
                    } else {
                        throwException("Text is not allowed outside of the root element");
                    }
                }
                return;
            case ENTITY_REF:
                readAndStoreEntity();
                return;
            case START_TAG:
                readStartTag();
                return;
            case END_TAG:
                readEndTag();
                return;
            case END_DOCUMENT:
                return;
            default:
                // The data must begin with an XML declaration and the
                // reader must be at 1/0 position:
                // <?xml version="1.0" encoding="UTF-8"?>
                if ((readBuffer.lineNumber != 1) ||
                    (readBuffer.columnNumber != 0))
                {
                    throwException(INVALID_XER_ENCODING);
                }
                readBuffer.read("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                skipSpaces();
                eventType = XML_DECL;
            }
        } while (true);
    }

    private void readEndTag()
        throws XmlPullParserException, IOException
    {
        // These two reads consume "</", which getTypeAhead() only peeked at.
        readBuffer.read();
        readBuffer.read();

        // Read the EndTag
        if (elemCount <= 0) {
            throwException("Element stack underflow");
        }
        name = elemStack[elemCount - 1];
        // The end tag must spell the most recently opened name exactly. That check gives
        // well-formed nesting without any separate comparison.
        readBuffer.read(name);

        skipSpaces();
        readBuffer.read('>');
    }

    private void readStartTag()
        throws XmlPullParserException, IOException
    {
        // Read the start tag
        readBuffer.read();
        name = readName();

        // Read the attributes
        attributeCount = 0;
        do {
            int c = skipSpaces();
            if (c == '/') {
                // For "/>", isEmptyTag is set so the next internalNext() produces the matching
                // END_TAG. The element is still pushed below, and that END_TAG pops it.
                readBuffer.read("/>");
                isEmptyTag = true;
                break;
            } else if (c == '>') {
                readBuffer.read();
                break;
            } else if (c == -1) {
                throwException(EOF_EXCEPTION);
            }

            String attributeName = readName();

            // Check attribute unicity
            for (int i = (attributeCount - 1) << 1; i >= 0; i -= 2) {
                if (attributeName.equals(attributes[i])) {
                    throwException("Attribute non unique : " + attributeName);
                }
            }

            // Expect ...="... or ...='... attribute format
            skipSpaces();
            readBuffer.read('=');
            int delim = skipSpaces();
            if ((delim != '\"') && (delim != '\'')) {
                if (delim == -1) {
                    throwException(EOF_EXCEPTION);
                } else {
                    throwException("Got '" + (char) delim +
                        "' instead of '\"' or '\\''");
                }
            }
            readBuffer.read();

            // Get the attribute value
            String attributeValue = readText(delim);

            // Remove the next ' or "
            readBuffer.read((char) delim);

            // Add the attribute with name and value
            if (((attributeCount << 1) + 1) >= attributes.length) {
                String[] newAttr = new String[attributes.length << 1];
                System.arraycopy(attributes, 0, newAttr, 0, (attributeCount << 1));
                attributes = newAttr;
            }
            attributes[(attributeCount << 1)] = attributeName;
            attributes[(attributeCount << 1) + 1] = attributeValue;
            attributeCount++;
        } while (true);

        if (elemCount >= elemStack.length) {
            String[] newElems = new String[elemStack.length << 1];
            System.arraycopy(elemStack, 0, newElems, 0, elemCount);
            elemStack = newElems;
        }
        elemStack[elemCount++] = name;
    }

    private String readName()
        throws XmlPullParserException, IOException
    {
        int offset = readBuffer.behindLength;
        int c = readBuffer.getAhead(0);
        // This is a loose name test: every char from 0xC0 upward is allowed, and below that only
        // ASCII letters, '_' and ':' can start a name. Continuation chars also allow digits, '-',
        // '.' and anything from 0xB7 upward.
        if (((c >= 0xC0) || (('A' <= c) && (c <= 'Z')) || (('a' <= c) && (c <= 'z')) || (c == '_') || (c == ':'))){
            do {
                // Transform the test to do in order
                readBuffer.append(readBuffer.read());
                c = readBuffer.getAhead(0);
            } while ((c >= 0xB7) ||
                (('A' <= c) && (c <= 'Z')) || (('a' <= c) && (c <= 'z')) || (('0' <= c) && (c <= '9')) ||
                (c == '_') || (c == ':') || (c == '-') || (c == '.'));
            // TODO: still have to check if false characters are
            // declared in the XML file.
            // In this case, this is an error.
        } else {
            throwException("An XML Name is excepted");
        }
        // The name is carved off the behind buffer from this offset. The text recorded before it
        // stays intact, and the buffer length is rolled back to the offset.
        return readBuffer.createString(offset);
    }

    private String readText(int endChar)
        throws XmlPullParserException, IOException
    {
        int offset = readBuffer.behindLength;
        readAndStoreText(endChar);
        return readBuffer.createString(offset);
    }

    private void readAndStoreText(int endChar)
        throws XmlPullParserException, IOException
    {
        int c = readBuffer.getAhead(0);
        // Stopping at -1 means unterminated text ends quietly at end of stream. Callers that need
        // the delimiter, like readStartTag, then fail on their own read(delim).
        while ((c != endChar) && (c != -1)) {
            // Handle entities
            if (c == '&') {
                readAndStoreEntity();
            } else {
                readBuffer.append(readBuffer.read());
            }
            c = readBuffer.getAhead(0);
        }
    }

    private void readAndStoreEntity()
        throws XmlPullParserException, IOException
    {
        // Remove '&'
        readBuffer.read();

        // Handle the last entities
        int c = readBuffer.getAhead(0);
        int n;
        switch (c) {
        case 'g':
            // gt;
            readBuffer.read("gt;");
            readBuffer.append('>');
            return;

        case 'l':
            // lt;
            readBuffer.read("lt;");
            readBuffer.append('<');
            return;

        case 'q':
            // quot;
            readBuffer.read("quot;");
            readBuffer.append('\"');
            return;

        case 'a':
            // apos; or amp;
            c = readBuffer.getAhead(1);
            if (c == 'm') {
                // amp;
                readBuffer.read("amp;");
                readBuffer.append('&');
            } else {
                // apos;
                readBuffer.read("apos;");
                readBuffer.append('\'');
            }
            return;

        case '#':
            // #.; or #x.;
            try {
                readBuffer.read();
                c = readBuffer.getAhead(0);
                if (c == 'x') {
                    readBuffer.read();
                    // readText would expand a nested '&', and a '-' or '+' would be parsed as a
                    // sign. Non-digits throw NumberFormatException, which turns into the "Unknown"
                    // error below.
                    n = Integer.parseInt(readText(';'), 16);
                } else {
                    n = Integer.parseInt(readText(';'));
                }
                // Remove the ;
                readBuffer.read(';');

                // If it fits in a BMP character (U+0000 to U+FFFF) or less
                if (n < 0x10000) {
                    readBuffer.append((char) n);
                    // Else if it is a valid UNICODE character with a BMP surrogated form
                } else if (n < 0x110000) {
                    // Code points above 0xFFFF are stored as a UTF-16 pair. For U+1F600: 0x1F600 -
                    // 0x10000 = 0xF600, giving high 0xD800 + 0x3D = 0xD83D and low 0xDC00 + 0x200
                    // = 0xDE00.
                    readBuffer.append((char) (0xd800 + ((n - 0x10000) >> 10)));
                    readBuffer.append((char) (0xdc00 + (n & 0x3ff)));
                } else {
                    break;
                }
                return;
            } catch (NumberFormatException e) {
                break;
            }
        }

        throwException("Unknown &...; notation");
    }

    private int skipSpaces()
        throws IOException
    {
        int c;
        do {
            c = readBuffer.getAhead(0);
            // Check if it fits in a space character or less
            if ((c < 0) || (' ' < c)) {
                return c;
            }
            readBuffer.read();
        } while (true);
    }

    /*
     * TAG related methods
     */
    private int getTypeAhead()
        throws IOException
    {
        switch (readBuffer.getAhead(0)) {
        case '<':
            // Check if it's an end tag, a <! or <? declaration or a start tag
            switch (readBuffer.getAhead(1)) {
            case '/':
                return END_TAG;
            case '!':
            case '?':
                // "<!" and "<?" both map to the declaration branch, which only accepts the exact
                // XML declaration at line 1, column 0.
                return XML_DECL;
            default:
                return START_TAG;
            }
        case -1:
            return END_DOCUMENT;
            // Entities are not read as TEXT
        case '&':
            return ENTITY_REF;
        default:
            return TEXT;
        }
    }

    /**
     * This class automate a read buffer to get a 2 reading operations
     * in advance and a recorder for strings.
     * Reading buffer is handled as a circular buffer. A read operation
     * convert and normalize the data from the provided reader.
     */
    protected static class ReadBuffer {
        /** The reader used to read. This is the only reading operation in here. */
        private Reader reader;

        /**
         * This is a circular lookahead of ints, so -1 for end of stream can be stored. A capacity
         * of 2 allows getAhead(0) and getAhead(1) only.
         */
        private int[] aheadBuffer;
        /** readIndex becomes 0 again when exceeding aheadBuffer length */
        private int readIndex;
        /** writeIndex becomes 0 again when exceeding aheadBuffer length */
        private int writeIndex;
        /** Represent the number of characters between readIndex and writeIndex */
        private int count;
        /**
         * This is set when a CR was turned into LF, so that a directly following LF is dropped and
         * CR LF counts as one newline.
         */
        private boolean wasCR;

        private char[] behindBuffer;
        /** String write/recording position */
        protected int behindLength;
        protected boolean isWhiteSpace;

        protected int lineNumber;
        protected int columnNumber;

        protected ReadBuffer(int aheadCapacity, int behindCapacity) {
            aheadBuffer = new int[aheadCapacity];
            behindBuffer = new char[behindCapacity];
        }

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

        protected int getAhead(int n) throws IOException {
            if (n >= aheadBuffer.length) {
                throw new IllegalArgumentException("ReadBuffer overflow");
            }
            int c;
            // loop until enough data is buffered (count > n)
            while (n >= count) {
                // Read a character
                c = reader.read();
                if ((c == '\n') && wasCR) {
                    // This reads the character after the LF. If that character is itself CR, the
                    // next branch handles it as a new line break.
                    c = reader.read();
                }
                // Replace CR and CR LF by LF
                if (c == '\r') {
                    wasCR = true;
                    c = '\n';
                } else {
                    wasCR = false;
                }
                aheadBuffer[writeIndex] = c;
                count++;
                if (++writeIndex >= aheadBuffer.length) {
                    writeIndex = 0;
                }
            }
            // Create the requested index
            int aheadIndex = readIndex + n;
            if (aheadIndex >= aheadBuffer.length) {
                aheadIndex -= aheadBuffer.length;
            }
            return aheadBuffer[aheadIndex];
        }

        protected int read() throws IOException {
            int c = getAhead(0);
            // Consume a character from the reading buffer
            count--;
            if (++readIndex >= aheadBuffer.length) {
                readIndex = 0;
            }
            if (c == '\n') {
                lineNumber++;
                // The column is 1-based after a newline but starts at 0. The declaration check
                // depends on the position being exactly line 1, column 0 before anything is read.
                columnNumber = 1;
            } else if (c != -1) {
                columnNumber++;
            }
            return c;
        }

        /**
         * Read the expected character in the reading stream and throw an exception
         * if the expected character is missing.
         *
         * @param expected the expected character in the reading stream.
         * @throws XmlPullParserException if the expected character is missing
         * in the stream reading.
         */
        protected void read(char expected)
            throws XmlPullParserException, IOException
        {
            int c = read();
            if (c != expected) {
                if (c == -1) {
                    throwException(EOF_EXCEPTION);
                } else {
                    throwException("Got '" + (char) c + "' instead of '" + expected + "'");
                }
            }
        }

        /**
         * Read the expected characters in the reading stream and throw an exception
         * if one of them is missing.
         *
         * @param expected the expected String in the reading stream
         * @throws XmlPullParserException if one of the expected characters is missing
         * in the stream reading.
         */
        protected void read(String expected)
            throws XmlPullParserException, IOException
        {
            int c;
            for (int i = 0; i < expected.length(); i++) {
                c = read();
                if (c != expected.charAt(i)) {
                    if (c == -1) {
                        throwException(EOF_EXCEPTION);
                    } else {
                        throwException("Got '" + expected.substring(0, i) + (char) c + "' instead of '" + expected + "'");
                    }
                }
            }
        }


        protected void clearBehind() {
            behindLength = 0;
            isWhiteSpace = true;
        }

        protected void append(int character) {
            if (behindLength >= behindBuffer.length) {
                // The buffer doubles when full. Starting from 128 chars it grows to 256, then 512,
                // and so on.
                char[] newBuffer = new char[behindBuffer.length << 1];
                System.arraycopy(behindBuffer, 0, newBuffer, 0, behindLength);
                behindBuffer = newBuffer;
            }
            behindBuffer[behindLength++] = (char) character;
            // This flag only goes from true to false. It is reset by clearBehind(), not by
            // createString().
            if (character > ' ') {
                isWhiteSpace = false;
            }
        }

        protected String createString(int offset) {
            String result = new String(behindBuffer, offset, behindLength - offset);
            behindLength = offset;
            return result;
        }

        protected char[] getTextCharacters(int[] holderForStartAndLength) {
            holderForStartAndLength[0] = 0;
            holderForStartAndLength[1] = behindLength;
            return behindBuffer;
        }
    }
}
