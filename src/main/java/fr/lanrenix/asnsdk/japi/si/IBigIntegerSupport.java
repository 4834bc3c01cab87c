package fr.lanrenix.asnsdk.japi.si;

/**
 * Service interface to support BigInteger Values.
 * A serviceID must be assigned to this interface. And it must be registered into the ConfigurationManager.
 * The service must implement this interface. Then this service whose serviceID is "aServiceId" can be called like that:
 * <pre>
 * IService aSr = ConfigurationManager.getService(aServiceId);
 * IBigIntegerSupport aBigIntegerSupport = (IBigIntegerSupport) aSr;
 * aBigIntegerSupport.stringToByteArray(aString);  </pre>
 */
public interface IBigIntegerSupport extends IService {

  /**
  * Method used to convert a String containing a BigInteger value representation into a byte array
  * 
  * @param theString the string containing the BigInteger value representation
  * @return the byte array containing the encoded value if theString has a valid representation of a BigInteger
  * @exception java.lang.NumberFormatException if theString doesn't have a valid BigInteger representation.
  */
  public byte[] stringToByteArray(String theString)
         throws NumberFormatException;   

  
   /**
  * Method used to convert a byte array representing a BigInteger value into a String
  * 
  * @param theByteArray the byte array
  * @return the string containing the BigInteger value representation of the theByteArray content
  * @exception java.lang.NumberFormatException if theByteArray does not contain a valid encoded BigInteger value.
  */
  public String byteArrayToString(byte[] theByteArray)
         throws NumberFormatException;     
}
