package fr.lanrenix.asnsdk.japi.si;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.TypedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * Service interface for a Decoder.
 * 
 * <p>
 * A Decoder is a Service able to decode the binary representation of a Value.
 * </p>
 *
 * <p>
 * <b>WARNING:</b><br>
 * TypedValues returned by Decoder are automatically allocated by the Decoder.
 * </p>
 */

public interface IDecoder extends IService {

  /**
   * Decodes into a buffer the binary representation of a Value of type IType.
   * <p>
   * Throws an exception if the binary representation of this value is too long: greater than "aMaxLength"
   * </p>
   *
   * @param aCtxt The context in progress !
   * @param anEncodingCrit The encoding rules to use
   * @param aType The value to decode into
   * @param anInStream the stream from which the binary representation has to be decoded
   * @param aMaxLength the bound on the max number of octets that can be read from the input stream
   * @return the number of octets of this value
   * @exception Asn1ValueException if a problem occurs during the value processing.
   * @exception IOException If an I/O error has occurred
   */
  public int decode(Context aCtxt, int anEncodingCrit, IValue aType, InputStream anInStream, int aMaxLength) throws Asn1ValueException, IOException;

   /**
   * Decodes into a newly allocated Value the binary representation of a Value of type IType.
   * <p>
   * Throws an exception if the binary representation of this value is too long: greater than "aMaxLength"
   * </p>
   *
   * @param aCtxt The context in progress !
   * @param anInStream the stream from which the binary representation has to be decoded
   * @param aMaxLength the bound on the max number of octets that can be read from the input stream
   * @return the allocated decoded value
   * @exception Asn1ValueException if a problem occurs during the value processing.
   * @exception IOException If an I/O error has occurred
   */
  public TypedValue decode(Context aCtxt, InputStream anInStream, int aMaxLength) throws Asn1ValueException, IOException;

  /**
   * Decodes into a buffer the binary representation of a Value of type IType.
   *
   * @param aCtxt The context in progress !
   * @param anEncodingCrit The encoding rules to use
   * @param aType The value to decode into
   * @param anInStream the stream from which the binary representation has to be decoded
   * @return the number of octets of this value
   * @exception Asn1ValueException if a problem occurs during the value processing.
   * @exception IOException If an I/O error has occurred
   */
  public int decode(Context aCtxt, int anEncodingCrit, IValue aType, InputStream anInStream) throws Asn1ValueException, IOException;

 /**
  * Decodes into a newly allocated Value the binary representation of a Value of type IType.
  * 
  * @param aCtxt The context in progress !
  * @param anInStream the stream from which the binary representation has to be decoded
  * @return the newly allocated and decoded value
  * @exception Asn1ValueException if a problem occurs during the value processing.
  * @exception IOException If an I/O error has occurred
  */
  public TypedValue decode(Context aCtxt, InputStream anInStream) throws Asn1ValueException, IOException;
}
