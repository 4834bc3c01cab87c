package fr.lanrenix.asnsdk.japi.si;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.io.IOException;
import java.io.Writer;

/**
 * Service interface for the ValueTracer.
 * 
 * <p>
 * A Tracer is able to log the ASN.1 contents of a Value.
 * </p>
 */

public interface IValueTracer extends IService {

  /**
   * Print the content of aVal on aWriter !
   *
   * @param aCtxt The context in progress !
   * @param aLocation The location to use as root tracing (ie. the subvalue to trace)
   * @param aVal the Value to trace
   * @param aWriter The relevant Writer
   * @exception Asn1ValueException if a problem occurs during the value processing.
   * @exception IOException If an I/O error has occurred
   */
  public void trace(Context aCtxt, int aLocation, IValue aVal, Writer aWriter)	throws Asn1ValueException, IOException;

 
}
