package fr.lanrenix.asnsdk.japi.si;

/**
 * The Service interface represents a root interface for all the Services interfaces.
 * Indeed each service available into the system must be identified, ie. having an ID !
 * <p>
 * The IService interface defines the method that enables to access the ID corresponding
 * to a Service. This ID is a short.
 * </p>
 */
public interface IService {

  /**
   * The method that returns for a given Service its ID.
   *
   * @return a service ID
   */
  public short getServiceId();


}
