package fr.lanrenix.asnsdk.jrnt.xer;

import fr.lanrenix.asnsdk.japi.DysfunctionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reader that decodes UTF-8 bytes into UTF-16 chars, rejecting XML-illegal characters and any byte
 * that would take the count past pduLen.
 */
public class XerReader extends Reader {

    private final InputStream input;
    private int count; 
    /**
     * This holds a pending low surrogate after a supplementary character. It is 0 when none is
     * pending, and it is set to -1 once the surrogate has been consumed.
     */
    private int remainder; 
    private int pduLen;
    
	public XerReader(InputStream input, int pduLenValue) {
		this.input = input;
		this.count = 0;
		this.remainder = 0; 
		this.pduLen = pduLenValue;
	}
	
	/**
	 * Return the number of bytes read from the input stream.
	 */
	public int getByteCount() {
		return this.count;
	}

    /*
      Characters are decoded from UTF-8.
    */
    public int read() throws IOException, XerException {
        if (this.remainder > 0) {
            int ch = this.remainder;
            this.remainder = -1;

            return ch;
        }

        int b0 = this.input.read();

        if (b0 < 0)
            return -1; // EOF

        // Every byte counts against pduLen, the first byte of a sequence as its continuation bytes.
        if (++this.count > this.pduLen)
            throw new XerException("maximum PDU length exceeded");

        // First byte of UTF-8 sequence
        
        if (b0 < 0x80) {
            if (b0 < 0x20 && b0 != 0x09 && b0 != 0x0A && b0 != 0x0D)
                throw new XerException("illegal XML character 0x" + Integer.toString(b0, 16));

            return b0;
        } else if (b0 < 0xC0)
            throw new XerException("bad start of UTF-8 sequence");

        // In the comments, 'x' represents bits that are used.

        int ch; // value
        int size; // total number of bytes in the sequence

        if (b0 < 0xE0) {
            // 0xC0 and 0xC1 could only encode values below 0x80 in two bytes, which makes them
            // overlong.
            if (b0 < 0xC2)
                throw new XerException("overlong UTF-8 sequence");

            ch = b0 - 0xC0; // 110xxxxx
            size = 2;
        } else if (b0 < 0xF0) {
            ch = b0 - 0xE0; // 1110xxxx
            size = 3;
        } else if (b0 < 0xF8) {
            ch = b0 - 0xF0; // 11110xxx
            size = 4;
        } else if (b0 < 0xFC) {
            ch = b0 - 0xF8; // 111110xx
            size = 5;
        } else if (b0 < 0xFE) {
            ch = b0 - 0xFC; // 1111110x
            size = 6;
        } else
            throw new XerException("bad start of UTF-8 sequence");

        // other bytes of UTF-8 sequence

        for (int i = 1; i < size; ++i) {
            b0 = this.input.read();

            if (b0 < 0)
                throw new XerException("bad UTF-8 sequence");
            else if (++this.count > this.pduLen)
                throw new XerException("maximum PDU length exceeded");
            else if ((b0 & 0xC0) != 0x80)
                throw new XerException("bad UTF-8 sequence");
            else if (ch == 0 && i == 1 && size > 2 && (b0 & (0xFF00 >> size)) == 0x80)
                throw new XerException("overlong UTF-8 sequence");

            // append 6 bits to value
            ch <<= 6; // 00xxxxxx

            ch |= b0 & 0x3F; // 10xxxxxx
        }

        // Surrogates and U+FFFE/U+FFFF are rejected; characters above
        // the BMP are returned as a UTF-16 surrogate pair.

        if (ch <= 0xD7FF) ; // BMP below the surrogate range
        else if (ch <= 0xFFFF) {
            // Code points in 0xD800–0xDFFF and U+FFFE/U+FFFF are not XML characters. 5- and 6-byte
            // forms above 0x10FFFF end in the final else.
            if (ch <= 0xDFFF || ch >= 0xFFFE)
                throw new XerException("illegal XML character 0x" + Integer.toString(ch, 16));
        } else if (ch <= 0x10FFFF) {
            ch -= 0x10000;

            // high surrogate
            b0 = 0xD800 | ch >> 10;

            // store low surrogate
            int b1 = 0xDC00 | ch & 0x3FF;

            // The high surrogate is returned now, and the next read() returns this stored low
            // surrogate.
            this.remainder = b1; // see start of this method
            ch = b0; // high surrogate
        } else
            throw new XerException("illegal XML character 0x" + Integer.toString(ch, 16));

        return ch;
    }

    public int read(char[] b) throws IOException, XerException {
        for (int i = 0; i < b.length; ++i) {
            int ch = read();

            // This follows Reader semantics: -1 only when nothing was read, otherwise the short
            // count.
            if (ch < 0)
                return i == 0 ? -1 : i;

            b[i] = (char)ch;
        }

        return b.length;
    }

    public int read(char[] b, int off, int len) throws IOException, XerException {
        for (int i = 0; i < len; ++i) {
            int ch = read();

            if (ch < 0)
                return i == 0 ? -1 : i;

            b[off + i] = (char)ch;
        }

        return len;
    }

    public long skip(long n) {
        throw new  DysfunctionException("XerReader.skip() not supported");
    }

    public void close() throws IOException {
        this.input.close();
    }

    public boolean ready() throws IOException {
        return this.input.available() > 0;
    }

    public static class XerException extends IOException {
        public XerException(String message) {
            super(message);
        }
    }
}
