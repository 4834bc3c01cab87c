/*
 * Builds a primitive BER TLV for a character string, converting it to octets by its nature so that
 * the length octets can be fixed at construction. BMP strings and the universal, UTF8 and OID IRI
 * natures are converted once and cached in bytesValue. Any other nature counts one octet per
 * character and is converted to ASCII bytes only when write runs.
 */
package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.jrnt.ByteString;
import fr.lanrenix.asnsdk.jrnt.UnicodeStringValue;

import java.io.IOException;
import java.io.OutputStream;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class BerUnicodeStringTLV extends BerItem {

    protected byte[] encodedTL;

    protected int valueOctetLength;

    protected short nature;

    protected String value;

    /**
     * Left null for natures that are written as ASCII.
     */
    protected byte[] bytesValue;

    public BerUnicodeStringTLV(Context context, ByteString tag, short nature, String value) throws Asn1ValueException {
        int tagSize = tag.getCount();
        this.value = value;
        this.nature = nature;
        if (nature == IType.NATURE_BMP_STRING) {
            bytesValue = UnicodeStringValue.convertStringToBMP(context, value);
            this.valueOctetLength = bytesValue.length;
        } else if ((nature == IType.NATURE_UNIVERSAL_STRING) || (nature == IType.NATURE_UTF8_STRING) || (nature == IType.NATURE_OID_IRI) || (nature == IType.NATURE_RELATIVE_OID_IRI)) {
            bytesValue = UnicodeStringValue.convertStringToUnicode(context, value, nature);
            this.valueOctetLength = bytesValue.length;
        } else {
            // The character count serves as the octet count, so write emits exactly value.length()
            // octets of the ASCII conversion.
            this.valueOctetLength = value.length();
        }

        // Five spare octets after the tag receive the length octets from encodeLength.
        encodedTL = new byte[tagSize + 5];
        System.arraycopy(tag.getValue(), tag.getOffset(), encodedTL, 0, tagSize);
        int lengthSize = encodeLength(valueOctetLength, encodedTL, tagSize);
        this.encodingLength = tagSize + lengthSize + valueOctetLength;
    }

    public void write(OutputStream outStream) throws IOException {
        outStream.write(encodedTL, 0, encodingLength - valueOctetLength);
        byte[] byteValue;
        // The cached bytes are reused here, so the octets written match the count encoded in the
        // length.
        if ((nature == IType.NATURE_UNIVERSAL_STRING) || (nature == IType.NATURE_UTF8_STRING) || (nature == IType.NATURE_OID_IRI) || (nature == IType.NATURE_RELATIVE_OID_IRI) || (nature == IType.NATURE_BMP_STRING)) {
            byteValue = bytesValue;
        } else {
            byteValue = UnicodeStringValue.convertStringToAsciiBytes(value);
        }
        outStream.write(byteValue, 0, valueOctetLength);
    }

    public byte[] getTag() {
        return encodedTL;
    }

}
