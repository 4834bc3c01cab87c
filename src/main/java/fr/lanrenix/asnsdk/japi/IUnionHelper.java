package fr.lanrenix.asnsdk.japi;

/** This interface is used to set the union encoding options. By default, the union encoding is in non best effort mode, which means that the 
  * first element of  the option sets  is chosen to encode the Union. However, the  non best effort option lacks precision because different objects
  * may share the same index. 
  * However, any class implementing the union helper interface can point out the right object to encode/decode from a union, through its two public methods.
  * 
  * For example if a class is built from a choice with 10 elements, the generated class will contain one more attribute called selectedAlternative_. This attribute
  * contains the index of the selected alternative. According to this index, the decoding tool will know which value is meant by the class. 
  *
  * @category SDK_Java
  */

public interface IUnionHelper {
	  /**
	   * Decoding method for union. This method returns the index of the definitively selected   
	   * alternative among a list of possibly valid alternatives. This methods is called after the standard 
	   * decoding process, therefore, all alternative values are already set.
	   * 
	   * return the right alternative index
	   */
	  public short decodingCallBack(Context context , String javaClassName ) throws Asn1ValueException;

	  /**
	   * Encoding method for union. This method must return the unique name of the selected 
	   * alternative in order to encode the value correctly. In case of an error, the
	   * {@link IErrorHandler#processError(Asn1ValueException) processError()} method of the
	   * {@link IErrorHandler} is called. 
	   * The UNION_BEST_EFFORT ( -32768) flag can be returned to force the encoder to use the "best effort" algorithm. 
	   * 
	   */
	  public String encodingCallBack(Context context , int typeIndex , String javaClassName) throws Asn1ValueException;


	  /** <p> Flag which is used for the returning value of the {@link IErrorHandler#processError(Asn1ValueException) processError()}
	   * method of the {@link IErrorHandler} of the encoder and decoder. 
	   * In case of value returned by the union helper, this flag forces the encoder to use the "best effort" algorithm.</p>
	   */
	  public static final short UNION_BEST_EFFORT = Short.MIN_VALUE;





	  
}
