package fr.lanrenix.asnsdk.japi.si;

/**
 * Service interface to support Real Values.
 * A serviceID must be assigned to this interface. And it must be registered into the ConfigurationManager.
 * The service must implement this interface. Then this service whose serviceID is "aServiceId" can be called like that:
 * <pre>
 * IService aSr = ConfigurationManager.getService(aServiceId);
 * IDoubleSupport aDoubleSupport = (IDoubleSupport)aSr;
 * aDoubleSupport.stringToLongBits(aMantissa);  </pre>
 */
public interface IDoubleSupport extends IService {

  /**
   * Method used to convert a String containing a double in NR3 representation into a corresponding long bits representation.
   * 
   * @param anNR3Repr the string containing the double to convert
   * @return the corresponding long bits representation (IEEE 754) of anNR3Repr
   */
  public long stringToLongBits(String anNR3Repr);

  
  /**
   * Method used to convert a double in long bits representation into a NR3 representation.
   * 
   * @param aLongBits the long bits representation of the number
   * @return an NR3 representation of the Number
   */
  public String longBitsToString(long aLongBits);

}
