package fr.lanrenix.asnsdk.japi.si;

import fr.lanrenix.asnsdk.japi.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Service interface for the encoding Tracer.
 * 
 * <p>
 * A Tracer is able to log on a given stream the binary representation (when encoding) or decoded (when decoding) of a Value.
 * </p>
 */

public interface IEncodingTracer extends IService {

  /**
   * Get the output stream which really encodes. 
   * Whatever is written on the returned stream is traced, so there is no need to have an
   * intermediate stream for that !
   *
   * @param aCtxt the context in progress !
   * @param anOutStream the stream on which the trace has to be written.
   * @return the stream where the value to encode need to be written !
   * @exception IOException If an I/O error has occurred.
   */
  public OutputStream startEncodingTrace(Context aCtxt, OutputStream anOutStream) throws IOException;

  /**
   * Stops the encoding trace opened on the ostream anOutStream.
   *
   * @param aCtxt the context in progress !
   * @param anOutStream the stream on which the trace has to be written.
   * @exception IOException If an I/O error has occurred.
   */
   public void stopEncodingTrace(Context aCtxt, OutputStream anOutStream) throws IOException;

  /**
   * Get the input stream which really decodes. 
   * From this stream the decoder will have the code to decode !
   * Whatever is read from the returned stream is traced, so there is no need to have an
   * intermediate stream for that !
   *
   * @param aCtxt the context in progress !
   * @param anInStream the stream to trace.
   * @return the stream where the value to decode need to be read.
   * @exception IOException If an I/O error has occurred.
   */
  public InputStream startDecodingTrace(Context aCtxt, InputStream anInStream) throws IOException;


  /**
   * Stops the decoding trace opened on the istream anInStream.
   *
   * @param aCtxt the context in progress !
   * @param anInStream the traced stream.
   * @exception IOException If an I/O error has occurred.
   */
  public void stopDecodingTrace(Context aCtxt, InputStream anInStream) throws IOException;

}
