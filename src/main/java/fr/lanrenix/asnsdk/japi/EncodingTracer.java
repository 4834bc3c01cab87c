/*
 * Copies the bytes of an encoding or decoding run into the context's trace writer. Each start
 * method checks that a writer is set and wraps the caller's stream in a tee that copies every byte
 * to a dump stream. It then writes an opening marker and returns the wrapped stream. The matching
 * stop method flushes that stream and writes the closing marker, so start must run before stop,
 * and bytes are traced only if they pass through the returned stream.
 */
package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IEncodingTracer;
import fr.lanrenix.asnsdk.jrnt.DumpOutputStream;
import fr.lanrenix.asnsdk.jrnt.TeeInputStream;
import fr.lanrenix.asnsdk.jrnt.TeeOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Implements the encoding traces.
 * This service provide methods called before the encoding into the output stream and after the encoding.  
 */
public class EncodingTracer implements IEncodingTracer {

    public short getServiceId() {
        return 16;
    }

    /**
     * Throws BadConfigurationException before anything is written when the context has no trace
     * writer, and the stream is left unwrapped.
     */
    public OutputStream startEncodingTrace(Context context, OutputStream output) throws IOException {
        Writer writer = context.getTraceWriter();
        if (writer == null) {
            throw new BadConfigurationException("the trace writer is not defined in the context");
        }

        // The dump stream formats the copied bytes as hex and/or ASCII, according to the two
        // context flags.
        OutputStream dumpStream = new DumpOutputStream(writer, context.isHexaEncodingTrace(), context.isAsciiEncodingTrace());
        OutputStream newOutput = new TeeOutputStream(output, dumpStream);
        writer.write("<encoding>");
        writer.write(ConfigurationManager.getEndOfLine());
        return newOutput;
    }

    public void stopEncodingTrace(Context context, OutputStream myOutputStream) throws IOException {
        // Flushing first pushes any bytes still buffered into the writer, so they appear before
        // the closing marker. The writer is not checked here, so it must still be the one that was
        // set when tracing started.
        myOutputStream.flush();
        Writer writer = context.getTraceWriter();
        writer.write("</encoding>");
        writer.write(ConfigurationManager.getEndOfLine());
        writer.write(ConfigurationManager.getEndOfLine());
    }

    public InputStream startDecodingTrace(Context context, InputStream input) throws IOException {
        Writer writer = context.getTraceWriter();
        if (writer == null) {
            throw new BadConfigurationException("the trace writer is not defined in the context");
        }

        OutputStream dumpStream = new DumpOutputStream(writer, context.isHexaEncodingTrace(), context.isAsciiEncodingTrace());
        InputStream result = new TeeInputStream(input, dumpStream);
        // Decoding traces open with the same marker as encoding traces.
        writer.write("<encoding>");
        writer.write(ConfigurationManager.getEndOfLine());
        return result;
    }

    public void stopDecodingTrace(Context context, InputStream input) throws IOException {
        // The cast succeeds only on the stream returned by startDecodingTrace; any other stream
        // raises ClassCastException.
        TeeInputStream teeInput = (TeeInputStream) input;
        teeInput.flush();
        Writer writer = context.getTraceWriter();
        writer.write("</encoding>");
        writer.write(ConfigurationManager.getEndOfLine());
        writer.write(ConfigurationManager.getEndOfLine());
    }
}
