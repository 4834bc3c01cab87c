/*
 * Base for restricted character string types whose nature is the stringType field.
 * getAsnBaseTypeName maps that nature to its ASN.1 name. allowMultilineText decides whether CR or
 * LF may appear, and for some kinds it reads the PER constraint of the known-multiplier subclass.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;
import fr.lanrenix.asnsdk.japi.vi.IType;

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
        // Any nature not listed below, including an unset or unexpected value, yields "???" rather
        // than an exception.
        switch (stringType)
        {
            case IType.NATURE_BMP_STRING :
                return "BMPString";
            // GeneralizedTime and UTCTime natures are also named here, so time types built on this
            // class share the mapping.
            case IType.NATURE_GENERALIZED_TIME :
                return "GeneralizedTime";
            case IType.NATURE_GENERAL_STRING :
                return "GeneralString";
            case IType.NATURE_GRAPHIC_STRING :
                return "GraphicString";
            case IType.NATURE_IA5_STRING :
                return "IA5String";
            case IType.NATURE_ISO646_STRING :
                return "ISO646String";
            case IType.NATURE_NUMERIC_STRING :
                return "NumericString";
            case IType.NATURE_OBJECT_DESCRIPTOR :
                return "ObjectDescriptor";
            case IType.NATURE_PRINTABLE_STRING :
                return "PrintableString";
            case IType.NATURE_T61_STRING :
                return "T61String";
            case IType.NATURE_TELETEX_STRING :
                return "TeletexString";
            case IType.NATURE_UNIVERSAL_STRING :
                return "UniversalString";
            case IType.NATURE_UTC_TIME :
                return "UTCTime";
            case IType.NATURE_UTF8_STRING :
                return "UTF8String";
            case IType.NATURE_VIDEOTEX_STRING :
                return "VideotexString";
            case IType.NATURE_VISIBLE_STRING :
                return "VisibleString";
            default :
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
            case IType.NATURE_BMP_STRING :
            case IType.NATURE_IA5_STRING :
            case IType.NATURE_UNIVERSAL_STRING :
                // control characters are below 32
                KnownMultiplierCharacterString kmcs = (KnownMultiplierCharacterString) this;
                IPerConstraint constraint = kmcs.getPerConstraint();
                // An extensible constraint always allows multiline text. Otherwise only the first
                // root interval's lower bound is checked: a bound of 10 returns true, while 32
                // returns false. getRootInterval must return at least one element here.
                return (constraint.isExtensible() || (constraint.getRootInterval()[0].getLowerBound() < 32));
            case IType.NATURE_UTF8_STRING :
                // UTF8String allows multiline text whatever its constraints, and every kind not
                // listed returns false.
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
