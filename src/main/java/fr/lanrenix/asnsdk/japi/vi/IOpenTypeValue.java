package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 open type value.
//
//

public interface IOpenTypeValue extends IValue 
{
   /**
    *   Sets the decoded value.
    *
   *   @param ctx                 The context associated with the current thread.
    *
    *   @param pType               The ASN.1 type of the value.
    *
    * @param pValue       The Virtual API value.
    */
   //asn-signature type-safe
   abstract void asnSetDecodedValue( Context ctx, int pType, IValue pValue );

   /**
    *   Sets the encoded value.
    *
   *   @param ctx                 The context associated with the current thread.
    *
    *   @param encRule             The encoding rule.
    *
    * @param pToOs        The encoded value.
    *
    * @param pEncLen      The encoded value length.
   *
    */
   //asn-signature type-safe
   abstract void asnSetEncodedValue( Context ctx, short encRule, byte[] pToOs, int pEncLen );

	/**
	 *   Returns true if it contains a decoded value, false otherwise
	 *
	 *   @param ctx			The context associated with the current thread.
	 *
	 *   @return  			true if it contains a decoded value, false otherwise
	 */
	abstract boolean asnIsDecodedValue(Context ctx);

   /**
    *   Returns the ASN.1 type of the decoded value.
    *  The following example shows how to access an open type field of a constructed type:
    *  <blockquote><pre>
    *  OpenTypeField openField= null;
    * 	Character character=null;
    * 	int typeIndex=openField.asnGetDecodedTypeIndex();
    * 	if (typeIndex==CharacterType.THREE) {
    * 	   character=(Character)openField.asnGetDecodedValue();
    * 	  System.out.println("OpenTypeField contains a Character !");
    *  }</pre></blockquote>
    *
   *   This method returns the index of the type as defined in the associated type.
   *   For example, if the open type is defined in a seqType,
   *  CharacterType could be defined as follows:
    *
   *  <blockquote><pre>
   *  interface CharacterType extends ISeqType
   *   {
   *   final static int  ONE = 0x0000;
   *   final static int  TWO = 0x0001;
   *
   *   final static int  THREE = 0x0002;
   *  }
    * 	</pre></blockquote>
   *
    *
   *   @param ctx                 The context associated with the current thread.
   *
   *   @return                    The index of the decoded value
    *
    *   @throws NoDecodedValueException If the decoded value is null.
    */
   //asn-signature type-safe
   abstract int asnGetDecodedTypeIndex( Context ctx );

   /**
    *   Returns the Virtual API value of the decoded value.
    *   If the decoded value is invalid, null is returned.
    *
   * @param ctx            The context associated with the current thread.
    *   @return                    Virtual API decoded value.
    *
    *   @throws NoDecodedValueException If the decoded value is null.
    */
   //asn-signature type-safe
   abstract IValue asnGetDecodedValue( Context ctx );

   /**
    *   Returns the encoding rule of the encoded value.
    *
    *   @return  The encoding rule.
    */
   //asn-signature type-safe
   abstract short asnGetEncodedRule( Context ctx );

   /**
    *   Returns the encoded value.
    *   If the encoded value is invalid, null is returned.
    *
   *   @param ctx                 The context associated with the current thread.
   *
    *   @return                    The encoded value or null.
    *
    *   @throws NoEncodedValueException If the encoded value is null.
    */
   //asn-signature type-safe
   abstract byte[] asnGetEncodedValue( Context ctx );

   /**
    *    Sets the offset, the tag length, the length length and the value length of the encoded value.
   *
    *   @param offset the offset
    *   @param tagLength the tag length
    *   @param lengthLength the length length
    *   @param valueLength the value length
    */
   void asnSetEncodedValueOffset(int offset, int tagLength,
         int lengthLength, int valueLength);
}
