/*
 * Builds a constructed BER encoding from a tag and child BerItems kept in a singly linked list.
 * addBerItem appends children and sums their lengths. closeContents must come next: it writes the
 * length octets, makes encodingLength the full size, and may reorder the children by tag or by
 * encoding. write emits the tag and length with the constructed bit set, then the children in list
 * order or, after an encoding sort, their cached encodings.
 */
package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.jrnt.ByteString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * this class represents a constructed BER item composed of a tag and a sequence of BER encodings, that must be terminated
 * by a call of the closeContents method
 */
public class BerTLItem extends BerItem {

    public static final short SORTALGO_NOSORT = 0;

    public static final short SORTALGO_BYTAG = 1;

    public static final short SORTALGO_BYENCODING = 2;

    /**
     * Tag octets followed by up to five length octets, which closeContents fills in.
     */
    protected byte[] encodedTL;

    /**
     * Holds only the tag size until closeContents adds the length octet count; write emits this
     * many octets.
     */
    protected int encTLSize;

    protected int itemCount;

    protected BerItem first;

    protected BerItem last;

    /**
     * Non-null only after closeContents sorts by encoding; it then holds each child's written
     * bytes in sorted order.
     */
    protected SortNodeList sortList;

    public BerTLItem(ByteString tag) {
        int tagSize = tag.getCount();
        encodedTL = new byte[tagSize + 5];
        System.arraycopy(tag.getValue(), tag.getOffset(), encodedTL, 0, tagSize);
        this.encTLSize = tagSize;
        this.itemCount = 0;
        this.encodingLength = 0;
    }

    public void write(OutputStream outStream) throws IOException {
        // Sets the constructed bit in the first tag octet, whatever bit the given tag carried.
        encodedTL[0] = (byte) (encodedTL[0] | 0x20);
        outStream.write(encodedTL, 0, encTLSize);
        if (sortList != null) {
            for (int i = 0; i < this.itemCount; i++) {
                byte[] value = this.sortList.encodingAt(i);
                outStream.write(value, 0, value.length);
            }
        } else {
            BerItem curItem = first;
            while (null != curItem) {
                curItem.write(outStream);
                curItem = curItem.next; // sequential write
            }
        }
    }

    public byte[] getTag() {
        return encodedTL;
    }

    public void addBerItem(BerItem newItem) {
        // Until closeContents, encodingLength is the sum of the child encodings, which is the
        // value the length octets must state.
        this.encodingLength += newItem.encodingLength;
        this.itemCount++;
        if (null == first) {
            first = newItem;
        } else {
            last.next = newItem;
        }
        last = newItem;
    }

    public void closeContents(short sortAlgo) throws Exception {
        // Example: a one-octet tag with children of 3 and 4 octets gives a content length of 7,
        // one length octet, then encTLSize 2 and encodingLength 9.
        int lengthSize = encodeLength(encodingLength, this.encodedTL, encTLSize);
        this.encTLSize += lengthSize;
        this.encodingLength += encTLSize;
        // Unknown algorithm codes, and lists with zero or one child, leave the order unchanged.
        if (SORTALGO_NOSORT != sortAlgo) {
            if (itemCount > 1) {
                if (SORTALGO_BYTAG == sortAlgo) {
                    this.sortList = new SortNodeList(itemCount);
                    BerItem curItem = this.first;
                    // creates and sort the array of BerItems
                    while (null != curItem) {
                        this.sortList.insertByTag(curItem);
                        curItem = curItem.next;
                    }
                    // transform the linked list ordering
                    this.first = this.sortList.itemAt(0);
                    curItem = this.first;
                    for (int item = 1; item < itemCount; item++) {
                        curItem.next = this.sortList.itemAt(item);
                        curItem = curItem.next;
                    }
                    // mark the end of the linked list
                    curItem.next = null;
                    this.last = curItem;
                    // Dropping the list makes write walk the relinked children instead of cached
                    // encodings.
                    this.sortList = null;
                } else if (SORTALGO_BYENCODING == sortAlgo) {
                    this.sortList = new SortNodeList(itemCount);
                    BerItem curItem = this.first;
                    // creates and sort the array of BerItems
                    while (null != curItem) {
                        this.sortList.insertByEncoding(curItem);
                        curItem = curItem.next;
                    }
                    // transform the linked list ordering
                    this.first = this.sortList.itemAt(0);
                    curItem = this.first;
                    for (int item = 1; item < itemCount; item++) {
                        curItem.next = this.sortList.itemAt(item);
                        curItem = curItem.next;
                    }
                    // mark the end of the linked list
                    curItem.next = null;
                    // sortList is kept here so that write reuses the encodings already produced
                    // for comparison.
                    this.last = curItem;
                }
            }
        }
    }

}
