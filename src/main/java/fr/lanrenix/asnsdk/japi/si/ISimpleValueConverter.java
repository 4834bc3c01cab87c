package fr.lanrenix.asnsdk.japi.si;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.vi.IType;
import fr.lanrenix.asnsdk.japi.vi.IValue;

/**
 * Service interface for the simple string processing encoder.
 * 
 * <p>
 * A Text Encoder Service is a Service able to encode the Simple Value contained into a Value,
 * if it contains a Simple Value (ie. integers, strings, booleans, etc.), into a String representation.
 * A Text Encoder Service is also able to decode String representation of Simple Values and to write
 * them into a Value.
 */
public interface ISimpleValueConverter extends IService {

  /**
   * Encodes the Simple Value contained into the Value aVal as String.
   *
   * @param aCtxt The context in progress !
   * @param aType The type characterizing the Value aVal
   * @param aVal the Value containing the Simple Value to encode
   * @return the String representation corresponding to the Simple Value of aVal
   * @exception Asn1ValueException if a problem occurs during the value processing.
   */
  public String valueToString(Context aCtxt, IType aType, IValue aVal) throws Asn1ValueException;

  /**
   * Parse the String representation and gets the corresponding Simple Value, and sets it into the Value.
   *
   * @param aCtxt The context in progress !
   * @param aType The type characterizing the Value aVal
   * @param anEncodedVal the String representation of the Value to parse
   * @param aVal the Value to properly fill.
   * @exception Asn1ValueException if a problem occurs during the String processing.
   */
  public void stringToValue(Context aCtxt, IType aType, String anEncodedVal, IValue aVal) throws Asn1ValueException;
  
  /**
   * Gives a String representation on the content of the Unknown Extension Value anUeV.
   * 
   * @param aCtxt The context in progress !
   * @param anUeV the UnknownExtensionValue to process
   * @return the String representation corresponding to the content of anUeV
   * @exception InvalidValueException if a problem occurs during the processing of the UnknownExtensionValue.
   */
  public String unknownExtToString(Context aCtxt, UnknownExtensionValue anUeV) throws InvalidValueException;


  /** 
    * Parse the String representation of an UnknownExtensionValue and adjusts the 
    * resulting content into the UnknownExtensionValue anUeV. 
    * 
    * @param aCtxt The context in progress !
    * @param aStringVal the String representation of the UnknownExtensionValue to parse
    * @param anUeV the UnknownExtensionValue to process as a result
    * @exception InvalidValueException if a problem occurs during the parsing of the String.
    */
   public void stringToUnknownExt(Context aCtxt, String aStringVal, UnknownExtensionValue anUeV) throws InvalidValueException;
}
