package fr.lanrenix.asnsdk.japi.vi;

//
//   The Interface to an ASN.1 value.
//
//

public interface IValue
{
   /**
   *   Returns true if the value nature associated with this IV object is equal to the specified ASN.1 nature
   *    (see <i>IType.NATURE_xxx</i>constants). This method is a performance improvement of the IType.getNature() method because a call to this method does not use memory.
   *
   * 	@param 	nature				The nature of the value (see IType.NATURE_xxx constants).
   *
    * 	@return  				True if the nature of the value is equal to the specified nature.
    */
   //asn-signature type-safe
   abstract boolean asnIsNature(short nature);

   /**
    *   Sets value offset.
    *
      * 	@param offset number of octet from the begin of the PDU
    * 	@param tagLength length of the field tag octet
    * 	@param lengthLength length of the length octet(s)
    * 	@param valueLength  length of the value octet(s)
    */
   void asnSetOffset(int offset, int tagLength, int lengthLength, int valueLength);
}
