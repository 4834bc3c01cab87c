package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;

/**
 * Base for restricted character strings; stringType is both the nature and the base-name key.
 */
public abstract class RestrictedCharacterString extends SizedType {

    /**
     * Coding of the used character string.
     */
    protected short stringType;

    /**
     * Returns the nature, which is the string type.
     *
     * @return the nature field.
     */
    public short getNature() {
        return stringType;
    }

    public String getAsnBaseTypeName() {
        switch (stringType)
        {
            case 22 :
                return "BMPString";
            case 23 :
                return "GeneralizedTime";
            case 24 :
                return "GeneralString";
            case 25 :
                return "GraphicString";
            case 26 :
                return "IA5String";
            case 27 :
                return "ISO646String";
            case 28 :
                return "NumericString";
            case 29 :
                return "ObjectDescriptor";
            case 30 :
                return "PrintableString";
            case 32 :
                return "T61String";
            case 33 :
                return "TeletexString";
            case 34 :
                return "UniversalString";
            case 35 :
                return "UTCTime";
            case 36 :
                return "UTF8String";
            case 37 :
                return "VideotexString";
            case 38 :
                return "VisibleString";
            default :
                // Unknown codes give a placeholder name, not an exception.
                return "???";
        }
    }

    /**
     * Returns true if the string may contain a char \r or \n.
     *
     * @return true if the string may contain a multiline text.
     */
    public boolean allowMultilineText() {
        switch (stringType)
        {
            // These three must be known-multiplier strings; the cast fails otherwise.
            case 22 :
            case 26 :
            case 34 :
                // control characters are below 32
                KnownMultiplierCharacterString kmcs = (KnownMultiplierCharacterString) this;
                IPerConstraint constraint = kmcs.getPerConstraint();
                // Multiline is allowed if the alphabet is extensible or the first root interval
                // starts below 32, where CR and LF lie.
                return (constraint.isExtensible() || (constraint.getRootInterval()[0].getLowerBound() < 32));
            case 36 :
                // UTF8String is always allowed multiline text.
                return true;
            default :
                return false;
        }
    }

    public boolean allowUnspecifiedItems() {
        return true;
    }

    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }


}
