package fr.lanrenix.asnsdk.jrnt;

/**
 * XML attribute node; the value is a growable buffer so list-style values can be appended.
 */
public class DOMAttribute extends DOMNode {
    protected String prefix;
    protected String name;
    protected StringBuffer value;


    private DOMAttribute() {
    }


    public DOMAttribute(String attrName, String attrValue, String attrPrefix) {
        name = attrName;
        // A null value becomes an empty buffer, so getValue never returns null.
        if (attrValue == null) {
            value = new StringBuffer();
        } else {
            value = new StringBuffer(attrValue);
        }
        prefix = attrPrefix;

    }


    /** Returns the xerName.
     * @return String name
     */
    public String getName() {
        return name;
    }


    /** Tells whether a prefix is set.
     * @return true if the prefix is not null
     */
    public boolean hasPrefix() {
        return prefix != null;
    }


    /** Returns the xerPrefix.
     * @return String prefix
     */
    public String getPrefix() {
        return prefix;
    }


    /** Returns the xerValue.
     * @return String value
     */
    public String getValue() {
        return value.toString();
    }


    /** Returns the xerValue from offset on.
     * @return String value, or "" if offset is beyond its end
     */
    public String getValue(int offset) {

        if (offset < value.length()) {
            return value.toString().substring(offset);
        } else {
            return "";
        }
    }


    /** Appends a value, separated by a space from the previous one
     */
    public void appendValue(String val) {
        // Space-separated appending builds XML list values, e.g. "a" then "b" gives "a b".
        if (value.length() > 0) {
            value.append(' ');
        }
        value.append(val);
    }


    /** Replaces the value from offset on by newValue
     */
    public void setNewValue(int offset, String newValue) {

        // Keeps the first offset characters and replaces the rest; offset must not exceed the
        // current length.
        if (value.length() > 0) {
            StringBuffer sb = new StringBuffer(value.toString().substring(0, offset));
            sb.append(newValue);
            value = sb;
        } else {	//then offset should be 0;
            value.append(newValue);
        }
    }
}
