package fr.lanrenix.asnsdk.japi.si;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Service interface for an Encoder.
 * 
 * <p>
 * An Encoder is a Service able to produce from a Value, the binary representation of its content whatever 
 * its type is.
 * </p>
 */

public interface IEncoder extends IService {

  /**
   * Encodes into a buffer the binary representation wrt an Encoding Rules of a Value of type IType.
   * 
   * @param aCtxt the context in progress !
   * @param anEncodingCrit the encoding rules to use
   * @param aType the value to encode
   * @param anOutStream the stream where to encode 
   * @return the number of octets of the encoded representation of this value
   * @exception Asn1ValueException if a problem occurs during the value processing.
   * @exception IOException If an I/O error has occurred
   */
  public int encode(Context aCtxt, int anEncodingCrit, IValue aType, OutputStream anOutStream) throws Asn1ValueException, IOException;

  
}
