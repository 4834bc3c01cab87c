package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to refer to an ASN.1 type.
//
//

public interface ILocationType extends INamedItem
{
   /**
    *
   *   Returns the ASN.1 type of the Location (only the name of the ASN.1 type as it appears in
   *  the ASN.1 specification)
   *  without intermediate references.
   *  The ASN.1 type name includes the module name and the imported module name.
   *  Ex: TestL136.Animal for "TestL136modB.Animal".
   *
    *   @param ctx             The context associated with the current thread.
    *
    *   @return The immediate type of this ILocationType object.
   *    For "TestA.Plop", TestA.Jules would be returned.
    */
   //asn-signature type-safe
   abstract String getAsnTypeName(Context ctx);


   /**
   *   Returns the Java object created from the ASN.1 type (included if it is a basic type as long or boolean).
    *
    *   @param ctx             The context associated with the current thread.
   *
    *   @return The immediate type of this ILocationType object.
   */
   //asn-signature type-safe
   abstract String getJavaTypeName(Context ctx);

   /**
   *   Returns the type object referred to by this ILocationType object, skipping eventual intermediate references.
    *
    *   @param ctx             The context associated with the current thread.
   *
    *   @return The type referred by this ILocationType object (at one or more reference levels).
    */
   //asn-signature type-safe
   abstract IType getType(Context ctx);

   /**
    *   Returns the BER tags of the value of this ASN.1 Location (skipping the references).
    *  If this ASN.1 Location is untagged, this method returns the real ASN.1 BER value type.
    *
    *   @return  The tags of the ASN.1 type.
    */
   //asn-signature type-safe
   abstract IBerTag[] getBerTag();

   /**
    *   Gets the minimum size (in number of octets)
    *   of the BER-encoded ASN.1 value of the location.
    *
    *   @return The value or UnlimitedSizeInterval.
    */
   //asn-signature type-safe
   abstract int getMinBerEncodingLength();

   /**
    * Gets the maximum size (in number of octets)
    * of the BER-encoded ASN.1 value of the location.
    *
    * @return The value or UnlimitedSizeInterval.
    */
   //asn-signature type-safe
   abstract int getMaxBerEncodingLength();

   /**
    * Gets the minimum size (in number of octets)
    * of the DER-encoded ASN.1 value of the location.
    *
    * @return The value or UnlimitedSizeInterval.
    */
   //asn-signature type-safe
   abstract int getMinDerEncodingLength();

   /**
    * Gets the maximum size (in number of octets)
    * of the DER-encoded ASN.1 value of the location.
    *
    * @return The value or UnlimitedSizeInterval.
    */
   //asn-signature type-safe
   abstract int getMaxDerEncodingLength();

   /**
    * Gets the minimum size (in number of octets)
    * of the PER-encoded ASN.1 value of the location.
    *
    * @return The value or UnlimitedSizeInterval.
    */
   //asn-signature type-safe
   abstract int getMinPerEncodingLength();

   /**
    * Gets the maximum size (in number of octets)
    * of the PER-encoded ASN.1 value of the location.
    *
    * @return The value or UnlimitedSizeInterval.
    */
   //asn-signature type-safe
   abstract int getMaxPerEncodingLength();

   /**
    * Gets the minimum size (in number of octets)
    * of the UPER-encoded ASN.1 value of the location.
    *
    * @return The value or UnlimitedSizeInterval.
    */
   //asn-signature type-safe
   abstract int getMinUperEncodingLength();

   /**
    * Gets the maximum size (in number of octets)
    * of the UPER-encoded ASN.1 value of the location.
    *
    * @return The value or UnlimitedSizeInterval.
    */
   //asn-signature type-safe
   abstract int getMaxUperEncodingLength();
}
