package fr.lanrenix.asnsdk.japi.si;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.ValuePath;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.io.IOException;

/**
 * Service interface for a ValueLocator.
 * 
 * <p>
 * A ValueLocator is a Service allowing to retrieve into a ValueTree the location or path 
 * of a particular IValue.
 * </p>
 */

public interface IValueLocator extends IService {

  /**
   *  Gets the location to access the value anIval from the ValueTree aSV ...
   * 
   * @param aCtxt The context in progress
   * @param aLocation the location to use as root of the search
   * @param aSV The starting Value from which the location will be deduced
   * @param anIval The IValue to find from aSV ...
   * @return the location to access the value anIval from the previous ValueTree aSV or null if not found
   * @exception Asn1ValueException if a problem occurs during the exploration of the value tree.
   * @exception IOException If an I/O error has occurred
   */
  public ValuePath locate(Context aCtxt, int aLocation, IValue aSV, IValue anIval) throws Asn1ValueException, IOException;

}
