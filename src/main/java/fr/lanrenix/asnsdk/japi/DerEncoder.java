package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IEncoder;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <b>Class DerEncoder.</b>
 * <p>
 * This class contains the methods allowing the encoding of an ASN.1 value
 * according to the DER encoding rule.
 */
public class DerEncoder
    implements IEncoder {

    /**
     * Constructor.
     */
    public DerEncoder() {
        // no treatment
    }

    /**
     * Gets the service ID for this derEncoder.
     * 
     * @return the service ID.
     */
    public short getServiceId() {

        // Must match the id tested with isServiceAvailable((short) 2) below.
        return 2;
    }

    /**
     * This method performs the encoding of the input ASN.1 value, following the
     * DER encoding.
     * 
     * @param context
     *            : the environment to configure the encoding
     * @param typeIndex
     *            : index of the type to be encoded.
     * @param value
     *            : the value to encode
     * @param buffer
     *            : the buffer to fill with the encoding
     * @return the number of bytes which has been written.
     * @throws Asn1ValueException
     *             if an error occurs during the encoding
     */
    public int encode(Context context, int typeIndex, IValue value,
        OutputStream buffer) throws Asn1ValueException, IOException {

        // The null-parameter error is traced only when a context exists.
        if (context == null || value == null || buffer == null) {
            IllegalArgumentException e = new IllegalArgumentException(
                "unexpected null parameter");
            if (context != null) {
                context.xmlErrorTrace(e);
            }
            throw e;
        }

        // Every encode call starts from the initial streaming state.
        context.streamState = Context.STREAM_STATE_INITIAL;

        // check input consistency
        if (context.abstractSyntax == null) {
            BadConfigurationException e = new BadConfigurationException(
                "the abstract syntax is not defined in the context");
            context.xmlErrorTrace(e);
            throw e;
        }

        if (context.abstractSyntax.isServiceAvailable((short) 2) == false) {
            BadConfigurationException e = new BadConfigurationException(
                "this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }

        try {
            // Runtime failures are traced as XML and then rethrown.
            return fr.lanrenix.asnsdk.jrnt.DerEncoder.encode(context, typeIndex,
                value, buffer);
        }
        catch (Asn1ValueException e) {
            context.xmlErrorTrace(e);
            throw e;

        }
        catch (IOException e) {
            context.xmlErrorTrace(e);
            throw e;
        }
    }
}
