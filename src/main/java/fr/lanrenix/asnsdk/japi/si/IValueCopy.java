package fr.lanrenix.asnsdk.japi.si;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IValue;

/**
 * Service interface for ValueCopy.
 * 
 * <p>
 * A ValueCopy is a Service allowing to copy a Value in another one.
 * </p>
 */

public interface IValueCopy extends IService {

  /**
   * Copy the Value anFrom inside anTo. 
   * 
   * @param aCtxt The context in progress !
   * @param aLocation Location of the subsequence or subset to copy. Need that the container value is a SEQUENCE/SET or a CHOICE.
   * @param anFrom the Value to copy
   * @param anTo the Value in which the Value anFrom is copied
   * @exception Exception if such a problem occurs
   */
   public void copyFrom(Context aCtxt, int aLocation, IValue anFrom, IValue anTo) throws Exception;

}
