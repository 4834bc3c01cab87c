/*
 * Comment node that keeps its text through DOMEncoded, adding nothing.
 */
package fr.lanrenix.asnsdk.jrnt;

public class DOMComment extends DOMEncoded {
    public DOMComment(String val) {
        super(val);
    }

}
