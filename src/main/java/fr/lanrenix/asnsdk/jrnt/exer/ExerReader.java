package fr.lanrenix.asnsdk.jrnt.exer;

import fr.lanrenix.asnsdk.japi.DysfunctionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A utility class to read a Reader from an InputStream.
 * 
 * It differs from the standard reader by the following points:
 * <ul>
 * <li> tests of the legality of characters
 * <li> surrogate pairs for characters above 0xffff
 * <li> count of the number of bytes read
 * <li> if the length of the PDU is exceeded an exception is thrown
 * </ul>
 */
public class ExerReader extends Reader {
	
	private final InputStream input;
	private int count;
	/**
	 * Holds the low surrogate still owed after a supplementary character. A value above zero means
	 * one is waiting, since a low surrogate is always at least 0xdc00.
	 */
	private int remainder;
	private int pduLen;
	
	/**
	 * Construct the reader.
	 * @param input the input stream.
	 * @param pduLen length of the PDU.
	 */
	public ExerReader(InputStream input, int pduLen) {
		this.input = input;
		count = 0;
		remainder = 0;
		this.pduLen = pduLen;
	}
	
	/**
	 * Gets the number of bytes read.
	 * @return the number of bytes read
	 */
	public int getByteCount() {return count;}
	
	//-----------------------------------------------------------------------/
	// methods of Reader
	//-----------------------------------------------------------------------/
	
	/**
	 * @see java.io.Reader#read()
	 */
	public int read() throws IOException, ExerException {
		if (remainder>0) {
			int charValue = remainder;
			remainder = -1;
			return charValue;
		}
		int octet = input.read();
		if (octet<0) return -1;
		if (++count>pduLen) throw new ExerException("maximum PDU length exceeded");
		if (octet<0x80) {
			// Among the C0 control characters, only tab, LF and CR are accepted.
			if (octet<0x20 && octet!=9 && octet!=10 && octet!=13) {
				throw new ExerException("illegal XML character 0x"+Integer.toString(octet,16));
			}
			return octet;
		}
		// Octets 0x80..0xbf are continuation octets and cannot start a character.
		if (octet<0xc0) throw new ExerException("bad start of UTF-8 sequence");
		int charValue;
		int charLength;
		if (octet<0xe0) {
			// Lead octets 0xc0 and 0xc1 could only encode values below 0x80.
			if (octet<0xc2) throw new ExerException("overlong UTF-8 sequence");
			charValue = octet-0xc0;
			charLength = 2;
		}
		else if (octet<0xf0) {
			charValue = octet-0xe0;
			charLength = 3;
		}
		else if (octet<0xf8) {
			charValue = octet-0xf0;
			charLength = 4;
		}
		else if (octet<0xfc) {
			charValue = octet-0xf8;
			charLength = 5;
		}
		else if (octet<0xfe) {
			charValue = octet-0xfc;
			charLength = 6;
		}
		else {
			throw new ExerException("bad start of UTF-8 sequence");
		}
		for (int i=1;i<charLength;i++) {
			octet = input.read();
			if (octet<0) throw new ExerException("bad UTF-8 sequence");
			count++;
			if (count>pduLen) throw new ExerException("maximum PDU length exceeded");
			if ((octet&0xc0)!=0x80) throw new ExerException("bad UTF-8 sequence");
			// Rejects 3- to 6-octet forms whose value would fit in fewer octets. With an all-zero
			// lead, the mask keeps the payload bits of the second octet, and these must not all be
			// zero. Examples: 0xe0 0x80..0x9f, or 0xf0 0x80..0x8f.
			if (charValue==0 && i==1 && charLength>2 && (octet&(0xff00>>charLength))==0x80) {
				throw new ExerException("overlong UTF-8 sequence");
			}
			charValue = (charValue<<6)|(octet&0x3f);
		}
		// Surrogate code points and 0xfffe and 0xffff are rejected as illegal XML characters.
		if (charValue<=0xd7ff) return charValue;
		if (charValue<=0xffff) {
			if ((charValue>0xdfff) && (charValue<0xfffe)) return charValue;
			throw new ExerException("illegal XML character 0x"+Integer.toString(charValue,16));
		}
		// Example: U+1F600 returns 0xd83d now and 0xde00 on the next call.
		if (charValue<=0x10ffff) {
			charValue = charValue-0x10000;
			remainder = 0xdc00|(charValue&0x3ff);
			return 0xd800|(charValue>>10);
		}
		throw new ExerException("illegal XML character 0x"+Integer.toString(charValue,16));
	}

	/**
	 * @see java.io.Reader#read(char[])
	 */
	public int read(char[] chars) throws IOException, ExerException {
		for (int i=0;i<chars.length;i++) {
			int ich = read();
			// Returns -1 only when nothing was read; a partial fill returns the count so far.
			if (ich<0) return (i==0) ? -1 : i;
			chars[i] = (char)ich;
		}
		return chars.length;
	}

	/**
	 * @see java.io.Reader#read(char[], int, int)
	 */
	public int read(char[] buf, int off, int len) throws IOException, ExerException {
		for (int i=0;i<len;i++) {
			int ich = read();
			if (ich<0) return (i==0) ? -1 : i;
			buf[off+i] = (char)ich;
		}
		return len;
	}

	/**
	 * @see java.io.Reader#skip(long)
	 */
	public long skip(long n) {
		throw new DysfunctionException("ExerReader.skip() not supported");
	}

	/**
	 * @see java.io.Reader#close()
	 */
	public void close() throws IOException {
		input.close();
	}

	/**
	 * @see java.io.Reader#ready()
	 */
	public boolean ready() throws IOException {
		return input.available()>0;
	}
    
	//-----------------------------------------------------------------------/
	// subroutines
	//-----------------------------------------------------------------------/
	
	/**
	 * the specific exception for ExerReader.
	 */
	public static class ExerException extends IOException {
		public ExerException(String message) {
			super(message);
		}
	}

}
