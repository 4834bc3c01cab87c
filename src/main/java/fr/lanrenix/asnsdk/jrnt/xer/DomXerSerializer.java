/*
 * Writes a DOM tree as XML bytes to a stream and returns how many bytes were written. serialize
 * holds the stream in a field for the duration of the call, and writeNode dispatches each node to
 * a writer by its type. Elements write their attributes and children through writeNode, so the
 * traversal is depth-first in document order. Text and attribute values are escaped and UTF-8
 * encoded by hand, while encoded nodes are copied as they come.
 */
package fr.lanrenix.asnsdk.jrnt.xer;

import fr.lanrenix.asnsdk.japi.DysfunctionException;
import fr.lanrenix.asnsdk.jrnt.DOMAttribute;
import fr.lanrenix.asnsdk.jrnt.DOMComment;
import fr.lanrenix.asnsdk.jrnt.DOMDocument;
import fr.lanrenix.asnsdk.jrnt.DOMElement;
import fr.lanrenix.asnsdk.jrnt.DOMEncoded;
import fr.lanrenix.asnsdk.jrnt.DOMEncodedAttribute;
import fr.lanrenix.asnsdk.jrnt.DOMNode;
import fr.lanrenix.asnsdk.jrnt.DOMText;

import java.io.IOException;
import java.io.OutputStream;

public class DomXerSerializer {

    /**
     * Set only during serialize and null otherwise.
     */
    private OutputStream outputStream;
    /**
     * Running byte count. Every writer adds what it emits.
     */
    private int length;
    /**
     * Scratch space for one UTF-8 sequence, which is at most 4 bytes.
     */
    private byte buffer[];
    
    public DomXerSerializer() {
        buffer = new byte[4];
    }
    
    /**
     * A null root writes nothing, skips the flush and returns 0.
     */
    public int serialize(DOMDocument root, OutputStream outputStream) throws IOException {
        length = 0;
        if (null != root) {
            this.outputStream = outputStream;
            writeDocument(root);
            this.outputStream = null;
            outputStream.flush();
        }
        return length;
    }

    private void writeNode(DOMNode node) throws IOException {
        // The order of the instanceof tests decides which writer handles a node that matches
        // several types.
        if (node instanceof DOMDocument) {
            writeDocument((DOMDocument)node);
        } else if (node instanceof DOMElement) {
            writeElement((DOMElement)node);
        } else if (node instanceof DOMEncodedAttribute) {
            writeEncodedAttribute((DOMEncodedAttribute)node);
        } else if (node instanceof DOMAttribute) {
            writeAttribute((DOMAttribute)node);
        } else if (node instanceof DOMComment) {
            writeComment((DOMComment)node);
        } else if (node instanceof DOMText) {
            writeText((DOMText)node);
        } else if (node instanceof DOMEncoded) {
            writeEncoded((DOMEncoded)node);
        } else {
            throw new DysfunctionException("unknown kind of DOMNode for XER serializer");
        }
    }

    private void writeDocument(DOMDocument doc) throws IOException {
        int sonsCount = doc.getSonsCount();
        for (int i = 0; i < sonsCount; ++i) {
            writeNode(doc.getSon(i));
        }
    }

    private void writeElement(DOMElement element) throws IOException {
        int count;

        openStartTag(element);

        count = element.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            writeNode(element.getAttribute(i));
        }

        // An element with no children is closed as an empty tag, such as <a x="1"/>.
        count = element.getNbrSons();
        if (count > 0) {
            closeStartTag();
            for (int i = 0; i < count; ++i) {
                writeNode(element.getSon(i));
            }
            writeEndTag(element);
        } else {
            closeEmptyTag();
        }
    }

    private void openStartTag(DOMElement elem) throws IOException {
        writeAscii("<");
        if (elem.hasPrefix()) {
            writeAscii(elem.getPrefix());
            writeAscii(":");
        }
        writeAscii(elem.getName());
    }
    
    private void closeStartTag() throws IOException {
        writeAscii(">");
    }

    private void closeEmptyTag() throws IOException {
        writeAscii("/>");
    }
    
    private void writeEndTag(DOMElement elem) throws IOException {
        writeAscii("</");
        if (elem.hasPrefix()) {
            writeAscii(elem.getPrefix());
            writeAscii(":");
        }
        writeAscii(elem.getName());
        writeAscii(">");        
    }

    private void writeAttribute(DOMAttribute attr) throws IOException {
        writeAscii(" ");
        if (attr.hasPrefix()) {
            writeAscii(attr.getPrefix());
            writeAscii(":");
        }
        writeAscii(attr.getName());
        writeAscii("=");
        writeAscii("\"");
        
        // Escapes <, & and the double quote. Every other character, including >, is written as
        // UTF-8.
        String value = attr.getValue();
        char c;
        int max = value.length();
        for(int i=0; i<max; ++i) {
            c = value.charAt(i);
            switch(c) {
                case '<':
                    writeAscii("&lt;");
                    break;
                case '&':
                    writeAscii("&amp;");
                    break;
                case '"':
                    writeAscii("&quot;");
                    break;
                default:
                    // A high surrogate followed by a low one is combined into one code point. For
                    // D83D DE00 this gives (0x3D<<10)=0xF400, plus 0xDE00, plus 0x2400, which is
                    // 0x1F600.
                    if ((c >= 0xd800) && (c <= 0xdbff) && (i + 1 < max)) {
                        char low = value.charAt(i + 1);
                        if ((low >= 0xdc00) && (low <= 0xdfff)) {
                            writeUnicode((((c - 0xd800) << 10) + low + 0x2400));
                            i += 1;
                            break;
                        }
                    }
                    writeUnicode(c);
                    break;
            }
        }

        writeAscii("\"");
    }

    private void writeEncodedAttribute(DOMEncodedAttribute attr) throws IOException {
        writeAscii(" ");
        if (attr.hasPrefix()) {
            writeAscii(attr.getPrefix());
            writeAscii(":");
        }
        writeAscii(attr.getName());
        writeAscii("=");
        
        // The value is written without escaping or added quotes. String.getBytes uses the platform
        // default charset.
        byte[] encoding = attr.getValue().getBytes();
        outputStream.write(encoding);
        length += encoding.length;
    }

    private void writeComment(DOMComment comment) throws IOException {
        writeAscii("<!--");
        // writeAscii keeps only the low byte of each character of the comment text.
        writeAscii(comment.getValue());
        writeAscii("-->");
    }
    
    /**
     * Escapes >, < and &. A surrogate that is not part of a pair is encoded on its own as a 3-byte
     * sequence.
     */
    private void writeText(DOMText textNode) throws IOException {
        String text = textNode.getValue();
        char c;
        int count = text.length();
        for(int i=0; i<count; ++i) {
            c = text.charAt(i);
            switch(c) {
                case '>':
                    writeAscii("&gt;");
                    break;
                case '<':
                    writeAscii("&lt;");
                    break;
                case '&':
                    writeAscii("&amp;");
                    break;
                default:
                    if ((c >= 0xd800) && (c <= 0xdbff) && (i + 1 < count)) {
                        char low = text.charAt(i + 1);
                        if ((low >= 0xdc00) && (low <= 0xdfff)) {
                            writeUnicode((((c - 0xd800) << 10) + low + 0x2400));
                            i += 1;
                            break;
                        }
                    }
                    writeUnicode(c);
                    break;
            }
        }
    }

    private void writeEncoded(DOMEncoded encoded) throws IOException {
        byte[] encoding = encoded.getValue().getBytes();
        outputStream.write(encoding);
        length += encoding.length;
    }

    /**
     * Writes the low 8 bits of each char as one byte, so the output matches the text only for
     * characters below 0x100.
     */
    private void writeAscii(String s) throws IOException {
        for(int i=0; i<s.length(); ++i) {
            outputStream.write((byte)(s.charAt(i)&0xff));
            ++length;
        }
    }

    /**
     * Encodes one code point as UTF-8. For example, 0xE9 becomes 0xC3 0xA9.
     */
    private void writeUnicode(int c) throws IOException {

        if (c < 0x80) {
            outputStream.write((byte) c);
            length += 1;
            return;
        }

        // UTF-8 sequence length and lead byte marker
        int utf8Length;
        byte firstByte;
        if (c < 0x800) {
            utf8Length = 2;
            firstByte = (byte) 0xC0;
        } else if (c < 0x10000) {
            utf8Length = 3;
            firstByte = (byte) 0xE0;
        } else {
            utf8Length = 4;
            firstByte = (byte) 0xF0;
        }

        // Fills the continuation bytes from the end, taking 6 bits at a time from the low end of
        // c.
        for (int i = 1; i < utf8Length; ++i) {
            buffer[utf8Length - i] = (byte) (0x80 | (c & 0x3f));
            c >>>= 6;
        }

        // The bits left in c become the lead byte, combined with the length marker.
        buffer[0] = (byte) (c | firstByte);
        outputStream.write(buffer, 0, utf8Length);
        length += utf8Length;
    }

}
