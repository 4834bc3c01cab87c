package fr.lanrenix.asnsdk.jrnt;

/**
 * Text content node; null or missing input starts as an empty buffer.
 */
public class DOMText extends DOMNode {
    private StringBuffer value;


    public DOMText() {
        value = new StringBuffer();
    }


    public DOMText(String val) {
        if (val == null) {
            value = new StringBuffer();
        } else {
            value = new StringBuffer(val);
        }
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
        // Successive values are joined with one space, giving an XML list such as "1 2 3".
        if (value.length() > 0) {
            value.append(' ');
        }
        value.append(val);
    }


    /** Replaces the value from offset on by newValue
     */
    public void setNewValue(int offset, String newValue) {

        // Text beyond offset is replaced; offset must be within the current length.
        if (value.length() > 0) {
            StringBuffer sb = new StringBuffer(value.toString().substring(0, offset));
            sb.append(newValue);
            value = sb;
        } else {	//then offset should be 0;
            value.append(newValue);
        }
    }

}
