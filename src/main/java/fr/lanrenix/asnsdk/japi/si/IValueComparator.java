package fr.lanrenix.asnsdk.japi.si;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IValueDiffHandler;

/**
 * Service interface for a ValueComparator.
 * 
 * <p>
 * A ValueComparator is a Service allowing to compare two values for equality.
 * It is possible to indicate a handler of type IValueDiffHandler to be notified of the 
 * comparison of each field of the values by the ValueComparator Service !
 * </p>
 */

public interface IValueComparator extends IService {

  /**
   * Compares two values for equality.
   * 
   * @param aCtxt The context in progress !
   * @param aLocation Location of the subsequence or subset to compare. Need that the container value is a SEQUENCE/SET or a CHOICE.
   * @param aV1 first value to process
   * @param aV2 second value to process
   * @param aVDH the handler which will handle the comparison of each field (ex : aSE1.field0 <=> aSE2.field0)
   * @return true if the values are equal, false otherwise.
   * @exception Exception if an error occurs during the comparison
   */
	public boolean isEqual(Context aCtxt, int aLocation, IValue aV1, IValue aV2, IValueDiffHandler aVDH) throws Exception;


}
