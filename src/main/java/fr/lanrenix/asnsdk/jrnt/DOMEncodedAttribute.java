package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.DysfunctionException;

/**
 * Attribute that holds one pre-encoded value which must not be extended.
 */
public class DOMEncodedAttribute extends DOMAttribute
{

    public DOMEncodedAttribute(String attrName, String attrValue, String attrPrefix)
    {
        super(attrName, attrValue, attrPrefix);
    }


    /**
     * Sets the value; only allowed while the value is still empty
     */
    public void appendValue(String val)
    {
        // Only the first append is accepted; a second throws instead of adding a space-separated
        // value.
        if (value.length() == 0)
        {
            // then we accept
            value.append(val);
        }
        else
        {
            throw new DysfunctionException("try to append a value to a DOM node which can't have multiple values");
        }
    }

}
