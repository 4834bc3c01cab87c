package fr.lanrenix.asnsdk.japi;

/**
 * The IErrorHandler interface defines the error behavior to adopt when errors occured during the PER decoding.
 * Depending on the error that occured, the client application may choose to either stop the decoding process immediately or resume it.
 */
public interface IErrorHandler {
  /**The error handler method is called when an error occurs during the PER decoding in order to
   * notify the client application of the encountered error. The method returns a short value that tells 
   * the decoder how to proceed. The decoder abide the return value and may act accordingly :
   *
   * @param error The error occured during the PER decoding.
   * 
   * @return A short value determining the course of action to undertake. The returned value must be constant
   * or static. The possible short values are :
   * <ul>
   * <li> {@link IErrorHandler#STOP } : Stops the decoding process instantly.
   * <li> {@link IErrorHandler#RESUME  } : Resumes the decoding process until the next error.
   * </ul>
   */
  public short processError(Asn1ValueException error);
  
  /** Stops the decoding process immediately.*/
  public static final short STOP = 1;
  
  /** Resumes the decoding process until the next error.*/
  public static final short RESUME = 2;



}
