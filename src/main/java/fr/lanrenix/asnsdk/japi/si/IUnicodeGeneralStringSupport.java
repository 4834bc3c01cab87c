package fr.lanrenix.asnsdk.japi.si;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.LimitationException;

/**
 * Service interface to support different Unicode based String Types.
 * A serviceID must be assigned to this interface. And it must be registered into the ConfigurationManager.
 * The service must implement this interface. Then this service whose serviceID is "aServiceId" can be called like that:
 * <pre>
 * IService aSr = ConfigurationManager.getService(aServiceId);
 * IUnicodeGeneralStringSupport aUnicodeStringSupport = (IUnicodeGeneralStringSupport) aSr;
 * aUnicodeStringSupport.toString(aByteArray, aCode);  </pre>
 */
public interface IUnicodeGeneralStringSupport extends IService {
 /**
  * Compute the String corresponding to the byte Array.
  * @param aByteArray byte array corresponding to the encoded String
  * @param aCode The code of String value to create
  * @return aString  The String created from aCode and aByteArray.
  * @exception LimitationException if the string or one character of the
  *            string is not representable.
  * @exception Asn1ValueException if a problem occurs during the value processing.
  */
  public String toString(byte[] aByteArray, short aCode) throws Asn1ValueException, LimitationException;


  /**
   * Method used to convert a String into an encoded byte array
   * @param aString the string to process
   * @param aCode The code of String value to create
   * @return aByteArray  The corresponding byte array
   * @exception Asn1ValueException if a problem occurs during the value processing.
   */
  public byte[] parseBytes(String aString, short aCode) throws Asn1ValueException;
}
