package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

//
//   The Interface to an ASN.1 SET OF or SEQUENCE OF value.
//
//

public interface ISetSeqOfValue extends IValue
{
   /**
    *   Returns the number of values within this set of sequence type.
    *
   *   @param ctx                The context associated with the current thread.
   *
    *   @return the number of value.
    */
   //asn-signature type-safe
   abstract int asnGetSetSeqOfCount( Context ctx );

   /**
    *   Returns a value within this set of sequence type.
    *
   *   @param ctx                The context associated with the current thread.
   * 	@param index 			  The index of the value in the set of sequence type.
    *
    *   @return                   The set of sequence value at the specified index.
    *
   *   @throws ArrayIndexOutOfBoundsException  If the index is not in the range [0..#SetSeqOfValues - 1].
    */
   //asn-signature type-safe
   abstract IValue asnGetSetSeqOfValue( Context ctx, int index);

   /**
    *   Appends new value to the set of sequence type.
    *
   *   @param ctx                The context associated with the current thread.
   * 	@param pTypeNamedType 	   The named type which describe the new value added.
    *
    *   @return                   The set of sequence value which was added.
    */
   //asn-signature type-safe
   abstract IValue asnAddNewSetSeqOfValue( Context ctx, ISetSeqOfNamedType pTypeNamedType );

   /**
    *   Removes all values from the set of sequence type.
    *
   *   @param ctx                The context associated with the current thread.
    */
   //asn-signature type-safe
   abstract void asnRemoveAllSetSeqOfValue( Context ctx );
}
