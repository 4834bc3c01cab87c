package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IEncoder;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <b>Class CxerEncoder.</b>
 * 
 * This class contains the methods allowing the encoding of an ASN.1 value
 * according to the CXER encoding rule.
 */
public class CxerEncoder
    implements IEncoder {

    /**
     * Constructor.
     */
    public CxerEncoder() {
        // no treatment
    }

    /**
     * Get this service Identifier.
     * 
     * @return this service Identifier.
     */
    public short getServiceId() {

        // Must match the id tested below with isServiceAvailable((short) 10).
        return 10;
    }

    /**
     * This method performs the encoding of the input ASN.1 value, following the
     * CXER encoding.
     * 
     * @param p_context
     *            : the environment to configure the encoding
     * @param p_typeIndex
     *            : index of the type to be encoded.
     * @param p_value
     *            : the value to encode
     * @param p_buffer
     *            : the buffer to fill with the encoding
     * @return the number of bytes which has been written.
     * @throws Asn1ValueException
     *             if an error occurs during the encoding
     */
    public int encode(Context p_context, int p_typeIndex, IValue p_value,
        OutputStream p_buffer) throws Asn1ValueException, IOException {

        // The error is traced only when there is a context to trace it.
        if (p_context == null || p_value == null || p_buffer == null) {
            IllegalArgumentException l_exception = new IllegalArgumentException(
                "unexpected null parameter");
            if (p_context != null) {
                p_context.xmlErrorTrace(l_exception);
            }
            throw l_exception;
        }

        // Every encode call starts from the initial streaming state.
        p_context.streamState = Context.STREAM_STATE_INITIAL;

        // check input consistency
        if (p_context.abstractSyntax == null) {
            BadConfigurationException l_exception = new BadConfigurationException(
                "the abstract syntax is not defined in the context");
            p_context.xmlErrorTrace(l_exception);
            throw l_exception;
        }

        if (p_context.abstractSyntax
            .isServiceAvailable((short) 10) == false) {
            BadConfigurationException l_exception = new BadConfigurationException(
                "this service is not available for this abstract syntax");
            p_context.xmlErrorTrace(l_exception);
            throw l_exception;
        }

        try {
            // Exceptions from the runtime encoder are traced as XML and then rethrown.
            return fr.lanrenix.asnsdk.jrnt.CxerEncoder.encode(p_context,
                p_typeIndex, p_value, p_buffer);
        }
        catch (Asn1ValueException l_exception) {
            p_context.xmlErrorTrace(l_exception);
            throw l_exception;

        }
        catch (IOException l_exception) {
            p_context.xmlErrorTrace(l_exception);
            throw l_exception;
        }
    }
}
