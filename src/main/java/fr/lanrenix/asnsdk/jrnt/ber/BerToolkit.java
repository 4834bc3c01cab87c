package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InconsistentStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.LimitationException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * the BerToolkit class contains static methods useful for the manipulation of structures that respect the Basic Encoding
 * Rules. A tag with associated length is denoted TL in further comments. A tag T has two possible forms. The long form
 * contains several octets. The first octet denotes the way the tag value is encoded, the subsequent octets encode the tag
 * value. The short form is an optimized one. The tag is encoded in one octet, whose five low-order bits encode the tag
 * value. Most of the methods of this class operate on byte arrays that contain a tag (T), a length (L), a length followed
 * by a value (LV) or a tag with length followed by a value (TLV).
 */

public class BerToolkit {

    protected static final int BUFFER_SIZE = 256;

    /** this message denotes an invalid BER tag class */
    public static final String INVALID_BER_TAG_CLASS = "the BER tag class is not valid";

    /** this message denotes an invalid BER tag value */
    public static final String INVALID_BER_TAG_VALUE = "the BER tag value is not valid";

    /**
     * This method encodes a BER tag
     * @param tagClass the tag class, from 0 to 4, where 4 denotes an unset tag
     * @param tagNumber the non-negative tag value
     * @param isConstructed the 'constructed' boolean
     * @return a byte array containing the BER encoding of the corresponding tag
     * @throws IllegalArgumentException if the tagClass value is not correct or the encoding of the tag value in a BER tag
     *             is not possible
     */
    public static byte[] encodeTag(short tagClass, int tagNumber, boolean isConstructed) {
        // check tagClass
        if ((tagClass > 4) || (tagClass < 0)) {
            throw new IllegalArgumentException(INVALID_BER_TAG_CLASS);
        }

        // Class 4 means no tag and is encoded as an empty array. decodeTagNumber maps an empty
        // array back to 0.
        if (tagClass == 4) {
            return new byte[0];
        } else {
            if (tagNumber < 0) {
                throw new IllegalArgumentException(INVALID_BER_TAG_VALUE);
            }
            byte result[];
            // Tag numbers up to 30 fit in the low five bits, while 31 in those bits announces the
            // long form.
            if (tagNumber < 0x1F) {
                // creates a small tag, tagNumber is below 31
                result = new byte[1];
                // The class goes in the top two bits. For example, class 2, number 5, constructed
                // gives 0x80 | 0x05 | 0x20 = 0xA5.
                result[0] = (byte) ((tagClass << 6) | tagNumber);
                if (isConstructed) {
                    result[0] = (byte) (result[0] | 0x20);
                }
            } else {
                // this is a large tag, several bytes are necessary to encode the tag value
                // the length is computed
                int len = 1;
                // One octet is needed per seven bits of the number. For example, 200 needs two,
                // giving {0x9F, 0x81, 0x48} for a primitive class 2 tag.
                int tmp = tagNumber >>> 7;
                while (tmp > 0) {
                    len++;
                    tmp = tmp >>> 7;
                }
                result = new byte[len + 1];
                result[0] = (byte) ((tagClass << 6) | 0x1F);
                if (isConstructed) {
                    result[0] = (byte) (result[0] | 0x20);
                }
                // write the last byte
                result[len] = (byte) (tagNumber & 0x7F);
                // write the remaining bytes
                tmp = tagNumber >>> 7;
                // Filled from the end. Every octet except the last carries 0x80 to mark that more
                // octets follow.
                while (len > 1) {
                    len--;
                    result[len] = (byte) ((tmp & 0x7F) | 0x80);
                    tmp = tmp >>> 7;
                }
            }
            return result;
        }
    }

    /**
     * This method decodes the tag value of a BER encoded tag.
     * @param tag a byte array containing a raw BER encoded tag
     * @return the tag value
     * @throws LimitationException if overflow occurs
     */
    public static int decodeTagNumber(byte[] tag) throws LimitationException {
        int tagNumber;
        // An empty tag is the unset tag produced by encodeTag and decodes as 0.
        if (tag.length == 0) {
            return 0;
        } else if (tag.length == 1) {
            // computes the tag value
            int resTag = tag[0] & 0x1F;
            // A single octet with all five low bits set announces a long form, so it cannot stand
            // alone.
            if (resTag < 0x1F) {
                tagNumber = resTag;
                return tagNumber;
            } else {
                throw new IllegalArgumentException(INVALID_BER_TAG_VALUE);
            }
        } else {
            // check the tag encoding
            // check the non first and non last octets
            int nbBytesTagEnc = tag.length - 1;
            // Only the last subsequent octet may have bit 0x80 clear.
            for (int count = 1; count < nbBytesTagEnc; count++) {
                if ((tag[count] & 0x80) == 0) {
                    throw new IllegalArgumentException(INVALID_BER_TAG_VALUE);
                }
            }
            // check the last octet
            if ((tag[nbBytesTagEnc] & 0x80) != 0) {
                throw new IllegalArgumentException(INVALID_BER_TAG_VALUE);
            }
            // check limitation of JAVA int
            if (5 < nbBytesTagEnc) // for the int overflow
            {
                throw new LimitationException("the capacity of the Java int type is exceeded");
            }
            // Five subsequent octets carry 35 bits. Requiring the 0x78 bits of the first one to be
            // zero leaves 3 + 28 = 31 bits, so the result stays a non-negative int.
            if (5 <= nbBytesTagEnc && (5 < nbBytesTagEnc || (tag[1] & 0x78) != 0)) {
                throw new LimitationException("the capacity of the Java int type is exceeded");
            }

            // computes the tag value
            tagNumber = 0;
            int tmp;
            // adds the subsequent octets
            for (int len = 1; len <= nbBytesTagEnc; len++) {
                tmp = tag[len] & 0x7F;
                tagNumber = (tagNumber << 7) | tmp;
            }
        }
        return tagNumber;
    }

    /**
     * This method encodes a BER length
     * @param length a positive integer
     * @return a byte array containing the BER encoding of the corresponding length The length is computed in one byte if
     *         the length value is below 128.
     */
    public static byte[] encodeLength(int length) {
        byte resLen[];

        // Negative lengths are encoded as 0x80, the indefinite-length form.
        if (length >= 0) {
            if (length <= 0x7F) {
                resLen = new byte[1];
                resLen[0] = (byte) length;
            } else {
                // the length is computed
                int len = 1;
                // Counts the octets needed for the value. For example, 300 needs two and encodes
                // as {0x82, 0x01, 0x2C}.
                int tmp = length >>> 8;
                while (tmp != 0) {
                    len++;
                    tmp = tmp >>> 8;
                }
                resLen = new byte[len + 1];
                resLen[0] = (byte) (len | 0x80);
                for (int count = len; count > 0; count--) {
                    resLen[count] = (byte) length;
                    length >>>= 8;
                }
            }
        } else {
            resLen = new byte[1];
            resLen[0] = (byte) 0x80;
        }
        return resLen;
    }

    /**
     * This method decodes the value of a BER encoded length.
     * @param length a raw BER encoded length
     * @return the length value
     * @throws LimitationException if overflow occurs
     * @throws InvalidValueException if the BER encoding is not correct
     */
    public static int decodeLength(byte[] length) throws InvalidValueException {
        // compute the length
        int result;
        // if the len value is below 128
        if (length.length == 1) {
            if ((length[0] & 0x80) != 0) {
                if ((length[0] & 0xFF) == 0x80) {
                    // A lone 0x80 is the indefinite form and is reported as -1.
                    return -1;
                }
                throw new InvalidValueException("the BER length value is not valid");
            }
            return length[0];
        } else if (length.length == 0) {
            throw new InvalidValueException("the BER length value is not valid");
        }
        // check non meaningful information in the value
        if (length[0] >= -1) {
            throw new InvalidValueException("the BER length value is not valid");
        }
        int len = length[0] & 0x7F;
        // The count in the first octet must match the number of octets that follow.
        if ((len + 1) != length.length) {
            throw new InvalidValueException("the BER length value is not valid");
        }
        int count = 1;
        // Leading zero octets are skipped, but the last one is always kept.
        while ((count < len) && ((length[count] & 0xFF) == 0)) {
            count++;
        }
        len = len - (count - 1);
        // More than four significant octets, or four with the top bit set, would not fit a
        // non-negative int.
        if ((len >= 4) && ((len > 4) || ((length[count] & 0x80) != 0))) {
            throw new LimitationException("the capacity of the Java int type is exceeded");
        }

        result = 0;
        for (int i = 0; i < len; i++) {
            result = (result << 8) | (length[i + count] & 0xFF);
        }
        return result;
    }

    /**
     * This method copies the whole BER encoding starting from the current stream location in the input stream to the
     * output stream.
     * @param context the context used to decode the ASN.1 structure
     * @param decoder the decoder returned by the associating skip service
     * @param input the input stream to perform the copy from
     * @param output the output stream to perform the copy to
     * @return the number of bytes copied
     * @throws InconsistentStructureException if EOF has been reached before the end of the encoding is decoded
     * @throws IOException if an IOException occurs
     */
    public static int copyEncoding(Context context, BerDecoding decoder, InputStream input, OutputStream output)
            throws Asn1ValueException, IOException {
        // read the TL and copy it
        decoder.readTL(context);
        LenInfo topStack;
        int bytesRead = decoder.tlCount;
        // The tag and length octets already read by readTL are copied first, with the constructed
        // bit readTL cleared put back.
        if (decoder.lengthStack[decoder.stackIndex].isConstructed) decoder.tlBuffer[0] |= 0x20;
        output.write(decoder.tlBuffer, 0, bytesRead);
        int len, readByte;
        if (!(topStack = decoder.lengthStack[decoder.stackIndex]).isIndefinite) {
            // Definite length: the value is copied in chunks of BUFFER_SIZE through one buffer.
            byte[] result = new byte[BUFFER_SIZE + 1];
            // read BUFFER_SIZE bytes by BUFFER_SIZE bytes
            len = topStack.value;
            while (len >= BUFFER_SIZE) {
                readByte = input.read(result, 0, BUFFER_SIZE);
                if (readByte < 0) {
                    throw new InconsistentStructureException("Unexpected end of stream reached when decoding");
                }
                decoder.bytesRead += readByte;
                bytesRead += readByte;
                output.write(result, 0, readByte);
                len -= readByte;
            }
            // copy the remaining bytes
            while (len != 0) {
                readByte = input.read(result, 0, len);
                if (readByte < 0) {
                    throw new InconsistentStructureException("Unexpected end of stream reached when decoding");
                }
                decoder.bytesRead += readByte;
                bytesRead += readByte;
                output.write(result, 0, readByte);
                len -= readByte;
            }
            // Drops the length entry for this element once its value is fully consumed.
            decoder.stackIndex--;
        } else {
            // recursively call this method to decode sub-elements
            while (!decoder.endReached(context)) {
                bytesRead += copyEncoding(context, decoder, input, output);
            }
            // write the two end-of-contents octets
            output.write(0);
            output.write(0);
            bytesRead += 2;
        }
        return bytesRead;
    }

    /**
     * This service's function performs the reading of the BER encoding in an input stream, without decoding it. The stream
     * is set a new position corresponding to the end of the encoding.
     * @param context the context of this decoding
     * @param decoder the decoder retrieved from the associating skip service
     * @param input the input stream in which the TLV is to be read and skipped
     * @return the number of bytes skipped
     * @throws InconsistentStructureException if EOF has been reached before the end of the encoding is decoded
     * @throws IOException if an IOException occurs
     */
    public static int skipEncoding(Context context, BerDecoding decoder, InputStream input) throws Asn1ValueException,
            IOException {
        // skip the TL information
        decoder.readTL(context);
        LenInfo topStack;
        int bytesRead = decoder.tlCount;
        // skip an LV
        if (!(topStack = decoder.lengthStack[decoder.stackIndex]).isIndefinite) {
            int len = topStack.value;
            if (len != 0) {
                try {
                    input.skipNBytes(len);
                } catch (EOFException e) {
                    throw new InconsistentStructureException("Unexpected end of stream reached when decoding");
                }
                decoder.bytesRead += len;
                bytesRead += len;
            }
            decoder.stackIndex--;
        } else {
            // recursively call this method to decode sub-elements
            while (!decoder.endReached(context)) {
                bytesRead += skipEncoding(context, decoder, input);
            }
            // The two end-of-contents octets are counted but not read in this method.
            bytesRead += 2; // the '0,0'
        }
        return bytesRead;
    }

    /**
     * This utility method is used to read a BER tag
     * @param context the context used in the process of decoding the structure
     * @param input the input stream from which to read the tag
     * @return a byte array containing the "raw" tag (that is the BER encoded tag)
     * @throws InconsistentStructureException if stream ends on EOF
     * @throws IOException if an IOException occurs
     */
    public static byte[] readTag(Context context, InputStream input) throws InconsistentStructureException, IOException {
        int oneByte;

        if ((oneByte = input.read()) == -1) {
            throw new InconsistentStructureException("Unexpected end of stream reached when decoding");
        }

        byte result[];
        // Short form unless the five low bits are all set.
        if ((oneByte & 0x1F) != 0x1F) {
            result = new byte[1];
            result[0] = (byte) oneByte;
        } else {
            result = new byte[2];
            result[0] = (byte) oneByte;
            if ((oneByte = input.read()) == -1) {
                throw new InconsistentStructureException("Unexpected end of stream reached when decoding");
            }
            result[1] = (byte) oneByte;
            int size = 2;
            byte[] tmpResult;
            // Long form: octets are read while bit 0x80 is set, and the array grows by one per
            // octet. The result keeps every raw octet, including the first.
            while ((oneByte & 0x80) != 0) {
                if ((oneByte = input.read()) == -1) {
                    throw new InconsistentStructureException("Unexpected end of stream reached when decoding");
                }
                tmpResult = new byte[size + 1];
                System.arraycopy(result, 0, tmpResult, 0, result.length);
                result = tmpResult;
                result[size] = (byte) oneByte;
                size++;
            }
        }
        return result;
    }

    /**
     * This utility method is used to read a BER length
     * @param context the context used in the process of decoding the structure
     * @param input the input stream from which to read the tag
     * @return a byte array containing the "raw" length (that is the BER encoded length)
     * @throws InconsistentStructureException if stream ends on EOF
     * @throws IOException if an IOException occurs
     */
    public static byte[] readLength(Context context, InputStream input) throws InconsistentStructureException, IOException {
        byte[] result;
        int len;
        int oneByte;

        if ((oneByte = input.read()) == -1) {
            throw new InconsistentStructureException("Unexpected end of stream reached when decoding");
        }

        if (oneByte < 128) {
            result = new byte[1];
            result[0] = (byte) oneByte;
        } else if (oneByte == 128) {
            result = new byte[1];
            result[0] = (byte) oneByte;
        } else {
            // Long form: the low seven bits give the number of length octets that follow, and all
            // of them are kept along with the first.
            len = oneByte & 0x7F;
            result = new byte[len + 1];
            result[0] = (byte) oneByte;
            if (input.readNBytes(result, 1, len) < len) {
                throw new InconsistentStructureException("Unexpected end of stream reached when decoding");
            }
        }
        return result;
    }

}
