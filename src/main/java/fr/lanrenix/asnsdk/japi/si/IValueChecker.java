package fr.lanrenix.asnsdk.japi.si;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IAtNotationContext;
import fr.lanrenix.asnsdk.japi.vi.ILocationType;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.io.IOException;

/**
 * Service interface for ValueChecker.
 * 
 * <p>
 * A ValueChecker is a Service allowing to check if a Value satisfies or not its constraints.
 * </p>
 */

public interface IValueChecker extends IService {

  /**
   * Check the constraints on the value aVal before encoding.
   * 
   * @param aCtxt The context in progress !
   * @param anEncodingRules the encoding rules
   * @param aVal the value to check
   * @exception Asn1ValueException if a problem occurs during the check.
   * @exception IOException if an I/O problem has occurred
   */
   public void encodingCheck(Context aCtxt, int anEncodingRules, IValue aVal)
       throws Asn1ValueException,IOException;

  /**
   * Check the constraints on the value aVal after decoding.
   * 
   * @param aCtxt The context in progress !
   * @param anEncodingRules the encoding rules
   * @param aVal the value to check
   * @exception Asn1ValueException if a problem occurs during the check.
   * @exception IOException if an I/O problem has occurred
   */
   public void decodingCheck(Context aCtxt, int anEncodingRules, IValue aVal)
       throws Asn1ValueException,IOException;

  /**
   * Check the constraints on the value aVal before encoding, without recursion. One can choose as well
   * a location as an "at"-notation context in order to select a particular level for the checking.
   *
   * @param aCtxt The context in progress !
   * @param aLocation the ASN1 location of the sub-SEQUENCE value to encode
   * @param aVal the value to check (must contain a sequence)
   * @param anAtContext the "at"-notation context to apply on aVal
   * @exception Asn1ValueException if a problem occurs during the check.
   * @exception IOException if an I/O problem has occurred
   */
  public void notRecursiveEncodingCheck(Context  aCtxt, ILocationType aLocation,
                                        IValue aVal, IAtNotationContext anAtContext) throws Asn1ValueException, IOException;

  /**
   * Check the constraints on the value aVal after decoding, without recursion. One can choose as well
   * a location as an "at"-notation context in order to select a particular level for the checking.
   *
   * @param aCtxt The context in progress !
   * @param aLocation the ASN1 location of the sub-SEQUENCE value to decode
   * @param aVal the value to check (must contain a sequence)
   * @param anAtContext the "at"-notation context to apply on aVal
   * @exception Asn1ValueException if a problem occurs during the check.
   * @exception IOException if an I/O problem has occurred
   */
   public void notRecursiveDecodingCheck(Context  aCtxt, ILocationType aLocation, IValue aVal, IAtNotationContext anAtContext)
       throws Asn1ValueException, IOException;

}
