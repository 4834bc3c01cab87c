package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 type.
//
//   This interface can be used to get information on the ASN.1 type,
//   e.g. the type of the item, the number of possible fields or values, etc.
//
//

public interface IType
{
   /** Null ASN.1 type */
   final static short NATURE_NULL = 1;

   /** INTEGER ASN.1 type */
   final static short NATURE_INT_INTEGER = 2;

   /** INTEGER ASN.1 type with a major integer*/
   final static short NATURE_LONG_INTEGER = 3;

   /** INTEGER ASN.1 type with a huge integer*/
   final static short NATURE_HUGE_INTEGER = 4;

   /** OCTET STRING ASN.1 type */
   final static short NATURE_OCTET_STRING = 5;

   /** ENUMERATED ASN.1 type */
   final static short NATURE_ENUMERATED = 6;

   /** BOOLEAN ASN.1 type */
   final static short NATURE_BOOLEAN = 8;

   /** OBJECT IDENTIFIER ASN.1 type. */
   final static short NATURE_OBJECT_IDENTIFIER = 9;

   /** BIT STRING ASN.1 type */
   final static short NATURE_BIT_STRING = 10;

   /** SEQUENCE OF ASN.1 type */
   final static short NATURE_SEQUENCE_OF = 11;

   /** SET OF ASN.1 type */
   final static short NATURE_SET_OF = 12;

   /** SEQUENCE ASN.1 type */
   final static short NATURE_SEQUENCE = 13;

   /** SET ASN.1 type */
   final static short NATURE_SET = 14;

   /** CHOICE ASN.1 type */
   final static short NATURE_CHOICE = 15;

   /** REAL ASN.1 type */
   final static short NATURE_REAL = 20;

   /** OpenType ASN.1 type. */
   final static short NATURE_OPEN_TYPE = 21;

   /** BMPString ASN.1 type */
   final static short NATURE_BMP_STRING = 22;

   /** GeneralizedTime ASN.1 type */
   final static short NATURE_GENERALIZED_TIME = 23;

   /** GeneralString ASN.1 type */
   final static short NATURE_GENERAL_STRING = 24;

   /** GraphicString ASN.1 type */
   final static short NATURE_GRAPHIC_STRING = 25;

   /** IA5String ASN.1 type */
   final static short NATURE_IA5_STRING = 26;

   /** ISO646String ASN.1 type */
   final static short NATURE_ISO646_STRING = 27;

   /** NumericString ASN.1 type */
   final static short NATURE_NUMERIC_STRING = 28;

   /** ObjectDescriptor ASN.1 type */
   final static short NATURE_OBJECT_DESCRIPTOR = 29;

   /** PrintableString ASN.1 type */
   final static short NATURE_PRINTABLE_STRING = 30;

   /** RELATIVE-OID ASN.1 type */
   final static short NATURE_RELATIVE_OID = 31;

   /** T61String ASN.1 type */
   final static short NATURE_T61_STRING = 32;

   /** TeletexString ASN.1 type */
   final static short NATURE_TELETEX_STRING = 33;

   /** UniversalString ASN.1 type */
   final static short NATURE_UNIVERSAL_STRING = 34;

   /** UTCTime ASN.1 type */
   final static short NATURE_UTC_TIME = 35;

   /** UTF8String ASN.1 type */
   final static short NATURE_UTF8_STRING = 36;

   /** VideotexString ASN.1 type */
   final static short NATURE_VIDEOTEX_STRING = 37;

   /** VisibleString ASN.1 type */
   final static short NATURE_VISIBLE_STRING = 38;

   /** Extensible Enumerated ASN.1 type */
   final static short NATURE_EXT_ENUMERATED = 39;

   /** Extensible Choice ASN.1 type */
   final static short NATURE_EXT_CHOICE = 40;

   /** Extensible Sequence ASN.1 type */
   final static short NATURE_EXT_SEQUENCE = 41;

   /** Extensible Set ASN.1 type */
   final static short NATURE_EXT_SET = 42;

   /** Containing Bit String type */
   final static short NATURE_CONTAINING_BIT_STRING = 43;

   /** Containing Octet String type */
   final static short NATURE_CONTAINING_OCTET_STRING = 44;

   /** ISO8601TIME ASN.1 type */
   final static short NATURE_ISO8601TIME = 45;

   /** DATE ASN.1 type */
   final static short NATURE_DATE = 46;

   /** TIME-OF-DAY ASN.1 type */
   final static short NATURE_TIME_OF_DAY = 47;

   /** DATE-TIME ASN.1 type */
   final static short NATURE_DATE_TIME = 48;

   /** DURATION ASN.1 type */
   final static short NATURE_DURATION = 49;

   /** OID-IRI ASN.1 type */
   final static short NATURE_OID_IRI = 50;

   /** RELATIVE-OID-IRI ASN.1 type */
   final static short NATURE_RELATIVE_OID_IRI = 51;

   /**
    *   Returns the nature of the ASN.1 type (Sequence, Integer, etc).
    *
    * @return The ASN.1 nature of the ASN.1 type.
    */
   //asn-signature type-safe
   abstract short getNature();

   /**
   *   Returns the ASN.1 type of the SDK ASN.1 type (only the type name as it appears in
   *   the ASN.1 specification).
   *  The ASN.1 base type name includes the module name and the imported module name.
   *  <p>
   *   Ex: VisibleString when the type has been defined to
   *   <blockquote><pre>TestC136 ::= [PRIVATE 27] IMPLICIT VisibleString</pre></blockquote>
   *
   *
   *
   * @return The name of the ASN.1 base type of this IType object.
   */
   //asn-signature type-safe
   abstract String getAsnBaseTypeName();

   /**
    *   Returns true if the ASN.1 type is a basic string type which
    *    supports a multi-line text and false otherwise.
    *
    * @return True if the basic string type supports a multi-line text.
    */
   //asn-signature type-safe
   abstract boolean allowMultilineText();

   /**
    *   Returns true if the set of values for the ENUMERATED type is not limited
    *    to the named numbers or false otherwise.
    *
    * @return  True if the set of values for the ENUMERATED type is not limited
    *              to the named numbers, false otherwise.
    */
   //asn-signature type-safe
   abstract boolean allowUnspecifiedItems();

   /**
   *   Returns true if the ASN.1 CHOICE, ENUMERATED or INTEGER type contains at least one named item, false otherwise
    *
    * @return              True if the ASN.1 CHOICE or ENUMERATED type contains at least one named item, false otherwise
    */
   //asn-signature type-safe
   abstract boolean hasNamedItems();

   /**
    *   Returns the named items defined in the choice or enumerated ASN.1 type, or
    *   null if this method is called on another ASN.1 type  Named items'
    *   array indexes are those of the array holding the IName interfaces.
    *
    *
    *   @return the                        named items for this choice or enumerated type or null.
    */
   //asn-signature type-safe
   abstract INamedItem[] getNamedItems();

   /**
    *   Returns the named item created to store unknown extensions in Choice or Enumerated
    *   ASN.1 type if the INTEROP-LEVEL flag is not set to '1' nor '2' or the {@link IFlags#FORWARD} is not SET.
    *
    *   @return Named item for special Choice or Enumerated type.
    */
   //asn-signature type-safe
   abstract INamedItem getEncodedUnknownExtensionNamedItem();

   /**
    * Returns true if the type is extensible (ChoiceType, EnumeratedType).
    *
    * @return true if the type is extensible, false otherwise.
    */
   boolean isTypeExtensible();

   /**
    * Returns the BER, DER, XER & JER value range constraint.
    *
    * @return The BER, DER, XER & JER constraint if exists, a PerInfinityConstraint if there is no constraint or null.
    */
   //asn-signature type-safe
   IPerConstraint getPerConstraint();

   /**
    * Returns the BER, DER, XER & JER size constraint.
    *
    * @return              The BER, DER, XER & JER constraint if exists or null.
    */
   //asn-signature type-safe
   IPerConstraint getPerSizeConstraint();

   /**
    * Returns true if the constraint is extensible (value range constraint, SIZE constraints, etc).
    *
    * @return              True if the constraint is extensible, false otherwise.
    */
   //asn-signature type-safe
   abstract boolean isConstraintExtensible();

   /**
    * Build a new IV object of this specific ASN.1 type.
    * <p>
    *   <b>Note:</b> if you want to create an ASN.1 OFF-VALUE with a value, you can use the method
    *  {@link IType#buildApiValue(Context ctx,IAtNotationContext context, INamedType type, IValue pParentVal)}
    *  with the IV value as parameter and a null reference to a parent object.
   *
   *   @param    ctx - The context associated with the current thread.
   *   @param    pContext - Context used to evaluate the value of AT-NOTATION.
   *   @param    pType - ASN.1 type associated with the type of the value.
   *   @param    pParentVal - Parent value of the value to encode.
    *
    *   @return              The IV interface of this specific ASN.1 type.
    *
    *   @throws   Asn1ValueException If the parent value is non-null and the type of the value is not the same as the specified type.
    */
   //asn-signature type-safe
   abstract IValue buildApiValue(Context ctx, IAtNotationContext pContext, INamedType pType, IValue pParentVal)
         throws Asn1ValueException;

   /**
    *   Returns the AT-NOTATION list.
    *
    * @return  The AT-NOTATION list.
    */
   //asn-signature type-safe
   abstract int[] getAtNotationIdList();

   /**
    *   Returns true if the type is a simple type for the PER variants.
    *
    * @return  true if the type is a simple type for the PER variants.
    */
   //asn-signature type-safe
   abstract boolean isPERSimpleType();
}
