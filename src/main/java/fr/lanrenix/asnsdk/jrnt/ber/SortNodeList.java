/*
 * Insertion-sorts the children of a constructed BER item into two parallel arrays: the items and
 * the bytes they are compared on. insertByTag compares getTag bytes and insertByEncoding compares
 * each item's full written encoding. Equal entries stay in insertion order, and the constructor
 * fixes the capacity.
 */
package fr.lanrenix.asnsdk.jrnt.ber;

import java.io.ByteArrayOutputStream;

public class SortNodeList {
    protected byte[][] encodingArray;

    protected BerItem[] itemArray;

    /**
     * Count of items inserted so far, which is also the first free slot.
     */
    protected int index = 0;

    public SortNodeList(int elementCount) {
        encodingArray = new byte[elementCount][];
        itemArray = new BerItem[elementCount];
    }

    public byte[] encodingAt(int item) {
        return encodingArray[item];
    }

    public BerItem itemAt(int index) {
        return itemArray[index];
    }

    public int length() {
        return index;
    }

    public void insertByTag(BerItem berItem) {
        byte[] newTag = berItem.getTag();
        if (index != 0) {
            int j = index;
            // Walking backward, each entry that sorts after the new item moves up one slot, until
            // a smaller or equal entry is found.
            while (j-- > 0) {
                if (!compareTag(encodingArray[j], newTag)) {
                    itemArray[j + 1] = berItem;
                    encodingArray[j + 1] = newTag;
                    break;
                } else {
                    itemArray[j + 1] = itemArray[j];
                    encodingArray[j + 1] = encodingArray[j];
                    itemArray[j] = berItem;
                    encodingArray[j] = newTag;
                }
            }
        } else {
            encodingArray[index] = newTag;
            itemArray[index] = berItem;
        }
        index++;
    }

    public void insertByEncoding(BerItem berItem) throws Exception {
        // The item is written to memory so that whole encodings can be compared and later reused
        // by the caller's write.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        berItem.write(out);
        byte[] encoding = out.toByteArray();
        if (index != 0) {
            int j = index;
            while (j-- > 0) {
                if (0 >= compareByteArray(encodingArray[j], 0, encodingArray[j].length, encoding, 0, encoding.length)) {
                    itemArray[j + 1] = berItem;
                    encodingArray[j + 1] = encoding;
                    break;
                } else {
                    itemArray[j + 1] = itemArray[j];
                    encodingArray[j + 1] = encodingArray[j];
                    itemArray[j] = berItem;
                    encodingArray[j] = encoding;
                }
            }
        } else {
            itemArray[index] = berItem;
            encodingArray[index] = encoding;
        }
        index++;
    }

    /**
     * True when value1 sorts after value2: a larger unsigned first octet, or the same first octet
     * with more tag octets, or equal length and greater bytes. Example: [0x82] against [0x81]
     * gives true.
     */
    public static boolean compareTag(byte[] value1, byte[] value2) {
        int count1 = getTagLength(value1);
        int count2 = getTagLength(value2);
        if (((value1[0] & 0xff) > (value2[0] & 0xff))
                || ((value1[0] == value2[0]) && ((count1 > count2) || ((count1 == count2) && (0 < compareByteArray(value1,
                        0, count1, value2, 0, count2)))))) {
            return true;
        }
        return false;
    }

    public static int getTagLength(byte[] value) {
        int tagSize;
        // Low five bits all set mark the long form; counting runs to the first octet with a clear
        // high bit, so 0x9F 0x81 0x00 gives 3.
        if (0x1F == (value[0] & 0x1F)) {
            tagSize = 1;
            for (;;) {
                tagSize++;
                if ((value[tagSize - 1] & 0x80) == 0) {
                    break;
                }
            }
        } else {
            tagSize = 1;
        }
        return tagSize;
    }

    public static int compareByteArray(byte[] v1, int offset1, int len1, byte[] v2, int offset2, int len2) {
        int n = (len1 < len2) ? len1 : len2;
        while (n-- != 0) {
            byte b1 = v1[offset1++];
            byte b2 = v2[offset2++];
            if (b1 != b2) {
                // Unsigned difference, so 0x01 against 0x81 gives -128; equal prefixes fall back
                // to the length difference, putting the shorter array first.
                return ((b1) & 0xff) - ((b2) & 0xff);
            }
        }
        return (len1 - len2);
    }
}
