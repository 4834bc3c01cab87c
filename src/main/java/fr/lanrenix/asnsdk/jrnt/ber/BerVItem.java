/*
 * Wraps bytes that already form a complete encoding and writes them unchanged, with no tag or
 * length added. getTag returns the same bytes, so a sort by tag reads their leading octets as the
 * tag.
 */
package fr.lanrenix.asnsdk.jrnt.ber;

import java.io.IOException;
import java.io.OutputStream;

/**
 * this class represents a BER raw item
 */
public class BerVItem extends BerItem {

    protected byte[] value;

    public BerVItem(byte[] value) {
        this.encodingLength = value.length;
        this.value = value;
    }

    public void write(OutputStream outStream) throws IOException {
        outStream.write(value, 0, encodingLength);
    }

    public byte[] getTag() {
        return value;
    }

}
