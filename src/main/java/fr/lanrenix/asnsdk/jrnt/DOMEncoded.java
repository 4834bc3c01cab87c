/*
 * Leaf node holding a prebuilt string, such as an unknown extension's encoding.
 */
package fr.lanrenix.asnsdk.jrnt;

public class DOMEncoded extends DOMNode {
    private String value;


    private DOMEncoded() {
    }


    public DOMEncoded(String val) {
        // Null becomes an empty string, so this constructor never leaves value null.
        if (val == null) {
            value = "";
        } else {
            value = val;
        }
    }


    /** Returns the xerValue.
     * @return String value
     */
    public String getValue() {
        return value;
    }

}
