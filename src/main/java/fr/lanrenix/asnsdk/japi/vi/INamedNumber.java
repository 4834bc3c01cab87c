package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 named number (enumerated or bit fields).
//
//   This interface can be used to get information on the named number, like its name, its number, etc...
//
//

public interface INamedNumber extends INamedItem
{
   /**
    *  Gets the numeric value associated with this Named number as a java object.
    *
   *  @param    ctx           The context associated with the current thread.
   *
    *  @return The numeric value or null if there is no value.
    */
   //asn-signature type-safe
   Object getNumericValue(Context ctx);

   /**
    *  Gets the ASN.1 name associated with this named number, which is the name of the number in quotes
   *  followed by its numeric value optionally prefixed by an equal sign, paranthesised and justified. For example,
   *  for <b>"GreaterThan"(97)</b>, the string "\"GreaterThan\"(97)" would be returned.
   *
    *   @param ctx            The context associated with the current thread.
    *
    *   @return The ASN.1 name.
    */
   //asn-signature type-safe
   abstract String getAsnNameAndNumber(Context ctx);
}
