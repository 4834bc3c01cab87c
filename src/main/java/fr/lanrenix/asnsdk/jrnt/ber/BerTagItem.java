package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.jrnt.ByteString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * this class represents a BER tag item composed of a tag and a BER item that will be embedded in a definite
 * length BER buffer
 */
public class BerTagItem extends BerItem {

    protected byte[] encodedTL;

    protected int encTLSize;

    protected BerItem taggedItem;

    /**
     * The inner item's encodingLength is read now, so a BerTLItem must already be closed before it
     * is wrapped.
     */
    public BerTagItem(ByteString tag, BerItem taggedItem) {
        int tagSize = tag.getCount();
        encodedTL = new byte[tagSize + 5];
        System.arraycopy(tag.getValue(), tag.getOffset(), encodedTL, 0, tagSize);
        this.taggedItem = taggedItem;
        int lengthSize = encodeLength(taggedItem.encodingLength, encodedTL, tagSize);
        this.encTLSize = tagSize + lengthSize;
        this.encodingLength = encTLSize + taggedItem.encodingLength;
    }

    public void write(OutputStream outStream) throws IOException {
        // The wrapping tag always encloses another encoding, so it is marked constructed.
        encodedTL[0] = (byte) (encodedTL[0] | 0x20);
        outStream.write(encodedTL, 0, encTLSize);
        taggedItem.write(outStream);
    }

    public byte[] getTag() {
        return encodedTL;
    }

}
