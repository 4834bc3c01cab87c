package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IEncoder;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements the encoding in Extended Encoding Rules (EXER).
 * 
 *
 */
public class ExerEncoder implements IEncoder {

    /**
     * Default constructor.
     */
    public ExerEncoder() {
        super();
    }

    /**
     * Returns the service identifier.
     */
    public short getServiceId() {
        return 12;
    }
    
    /**
     * Encodes the given value into its binary form. The resulted binary form is
     * written into the given output stream.
     * 
     * @param   context the context
     * @param   typeIndex the type index
     * @param   value the value to encode
     * @param   output the output stream
     * @return          the number of bytes written into the output 
     * @throws IOException a IO errors occurs
     */
    public int encode(Context context, int typeIndex, IValue value, OutputStream output) throws Asn1ValueException, IOException {
        // Without a context nothing can be traced, so the null check traces only when a context is
        // present and then throws in every case.
        if (context == null || value == null || output == null) {
            IllegalArgumentException exception = new IllegalArgumentException("unexpected null parameter");
            if (context != null) {
                context.xmlErrorTrace(exception);
            }
            throw exception;
        }

        // The stream state is reset before configuration is checked, as in the decoder.
        context.streamState=0;

        if (context.abstractSyntax == null) {
            BadConfigurationException exception = new BadConfigurationException("the abstract syntax is not defined in the context");
            context.xmlErrorTrace(exception);
            throw exception;
        }

        // Service 12 matches getServiceId; an abstract syntax that does not offer it is rejected
        // before any byte is written.
        if (context.abstractSyntax.isServiceAvailable((short) 12) == false) {
            BadConfigurationException exception = new BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(exception);
            throw exception;
        }

        try {
            return fr.lanrenix.asnsdk.jrnt.ExerEncoder.encode(context, typeIndex, value, output);
        }
        catch (Asn1ValueException e) {
            // Failures are recorded in the context trace and thrown again unchanged.
            context.xmlErrorTrace(e);
            throw e;
        }
        catch (IOException e) {
            context.xmlErrorTrace(e);
            throw e;
        }
        
    }
}
