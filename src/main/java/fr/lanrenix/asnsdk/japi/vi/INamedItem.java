package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 named item (component of a SET, SEQ or CHOICE).
//
//   This interface can be used to get information on the item, like its name, its identifier, etc.
//
//

public interface INamedItem
{
   /**
    *   Returns the name of this ASN.1 item.
    *
   *   @param ctx                The context associated with the current thread.
   *
    *   @return  The name of this ASN.1 item.
    */
   //asn-signature type-safe
   abstract String getAsnName(Context ctx);

   /**
   *   Returns the name of the Java object (in the Virtual ASN.1 Mode this is
   *    an Interface) created from this ASN.1 item.
   *
    *   @param ctx          The context associated with the current thread.
   *
    *   @return             The name of the Java object.
    */
   //asn-signature type-safe
   abstract String getJavaName(Context ctx);

   /**
   *   Returns the XER tag name of this ASN.1 item. This value corresponds to the IDENTIFIER
   *    attribute specified in an XER ENCODING signature or the default XML tag generated based
   * 	on defined ENCODING signatures.
   *
   *   @return             The value of the IDENTIFIER signature or a default XML tag.
   */
   //asn-signature type-safe
   abstract String getXerTag();
}
