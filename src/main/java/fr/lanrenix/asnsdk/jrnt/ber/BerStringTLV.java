/*
 * Builds a primitive BER tag-length-value from a pre-encoded tag and a byte array. The tag and
 * length octets are prepared once at construction, and write streams them ahead of the value
 * bytes.
 */
package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.jrnt.ByteString;

import java.io.IOException;
import java.io.OutputStream;

public class BerStringTLV extends BerItem {

    protected byte[] encodedTL;

    protected int valueOctetLength;

    protected byte[] value;

    public BerStringTLV(ByteString tag, byte[] value) {
        int tagSize = tag.getCount();
        // Five spare octets after the tag receive the length octets written by encodeLength.
        encodedTL = new byte[tagSize + 5];
        System.arraycopy(tag.getValue(), tag.getOffset(), encodedTL, 0, tagSize);
        int lengthSize = encodeLength(value.length, encodedTL, tagSize);
        this.valueOctetLength = value.length;
        this.value = value;
        this.encodingLength = tagSize + lengthSize + value.length;
    }

    public void write(OutputStream outStream) throws IOException {
        // encodingLength minus the value size is exactly the number of tag and length octets.
        outStream.write(encodedTL, 0, encodingLength - valueOctetLength);
        outStream.write(value, 0, valueOctetLength);
    }

    public byte[] getTag() {
        return encodedTL;
    }

}
