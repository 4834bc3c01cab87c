package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 SET or SEQUENCE value.
//
//

public interface ISetSeqValue extends IValue
{
   /**
    *   Returns the value associated with a namedType.
    *
   *   @param ctx                The context associated with the current thread.
   *
    * 	@param pTypeNamedType    Named definition of the field.
    *
    * @return  The IV value associated with the namedType.
    */
   //asn-signature type-safe
   abstract IValue asnGetSetSeqValue( Context ctx, ISetSeqNamedType pTypeNamedType );

   /**
    *   Sets to a value associated with a namedType.
    *
   *   @param ctx                The context associated with the current thread.
   *
    * 	@param pTypeNamedType    Named definition of the field.
    *
    * @return  The IV value associated with the namedType.
    */
   //asn-signature type-safe
   abstract IValue asnSetNewSetSeqValue( Context ctx, ISetSeqNamedType pTypeNamedType );

   /**
    *   Resets the value associated with a namedType.
    *
   *   @param ctx                The context associated with the current thread.
   *
    * 	@param pTypeNamedType    Named definition of the field.
    */
   //asn-signature type-safe
   abstract void asnUnsetSetSeqValue( Context ctx, ISetSeqNamedType pTypeNamedType );

   /**
    *   Sets the value of a namedType in order to create this field during the encoding.
    *   The next call to the method IValue.asnEndOfSetSeqValue()
    *   resets the field if its value is equal the default value.
    *
   *   @param ctx                The context associated with the current thread.
   *
    * 	@param pTypeNamedType    Named definition of the field.
    *
    * @return            The IV value associated with the namedType.
    */

   abstract IValue asnSetNewTmpSetSeqValue( Context ctx, ISetSeqNamedType pTypeNamedType );

   /**
    *   Checks the temporary values after the encoding.
    *
   *   @param ctx                The context associated with the current thread.
   *
    */
   abstract void asnEndOfSetSeqValue( Context ctx );
}
