package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IDecoder;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.TypedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * <b>Class DerDecoder.</b>
 * <p>
 * This class contains the methods allowing the decoding of ASN.1 values encoded
 * in DER.
 */
public class DerDecoder
    implements IDecoder {

    /**
     * Constructor.
     */
    public DerDecoder() {
        // no treatment
    }

    /**
     * Gets the service ID for this derDecoder.
     * 
     * @return the service ID.
     */
    public short getServiceId() {
        // Must match the id tested with isServiceAvailable((short) 3) in each overload.
        return 3;
    }

    /**
     * This method performs the decoding of an ASN.1 value,
     * in the DER format.
     * <p>
     * Note that the buffer may contain several encoded values.
     * 
     * @param context
     *            : the context to manage the decoding
     * @param typeIndex
     *            : the index of the type to decode
     * @param value
     *            : the ASN.1 value in which the decoding result will be placed
     * @param inputStream
     *            : the buffer to decode
     * @return the number of bytes which has been decoded.
     * @throws Asn1ValueException
     *             if an error occurs during the decoding
     */
    public int decode(final Context context, final int typeIndex,
        final IValue value, final InputStream inputStream)
        throws Asn1ValueException, IOException {

        // Unlike the CXER decoder, a null-parameter error is thrown here without being traced.
        if (context == null || value == null || inputStream == null) {
            throw new IllegalArgumentException("unexpected null parameter");
        }

        // Reset before the configuration checks, so the state is INITIAL even when the call fails.
        context.streamState = Context.STREAM_STATE_INITIAL;

        // check input consistency
        if (context.abstractSyntax == null) {
            BadConfigurationException e = new BadConfigurationException(
                "the abstract syntax is not defined in the context");
            context.xmlErrorTrace(e);
            throw e;
        }

        if (context.abstractSyntax.isServiceAvailable((short) 3) == false) {
            BadConfigurationException e = new BadConfigurationException(
                "this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }

        try {
            // Without an explicit limit, the configured maximum PDU length applies.
            return fr.lanrenix.asnsdk.jrnt.DerDecoder.decode(context, typeIndex,
                value, inputStream, ConfigurationManager.getMaxPduLength());
        }
        catch (Asn1ValueException e) {
            // Traced as XML and then rethrown unchanged.
            context.xmlErrorTrace(e);
            throw e;

        }
        catch (IOException e) {
            context.xmlErrorTrace(e);
            throw e;
        }
    }

    /**
     * This method performs the decoding of an ASN.1 value, in the DER format.
     * <p>
     * Note that the buffer may contain several encoded values. The value created
     * during the decoding takes the type from the abstract syntax.
     * 
     * @param context
     *            : the context to manage the decoding
     * @param inputStream
     *            : the buffer to decode
     * @return TypedValue : A TypedValue object containing the value and its type index.
     * 
     * @throws Asn1ValueException
     *             if an error occurs during the decoding
     */
    public TypedValue decode(Context context, InputStream inputStream)
        throws Asn1ValueException, IOException {
        // A null context or stream is rejected without any trace.
        if (context == null || inputStream == null) {
            throw new IllegalArgumentException("unexpected null parameter");
        }

        context.streamState = Context.STREAM_STATE_INITIAL;

        // check input consistency
        if (context.abstractSyntax == null) {
            BadConfigurationException e = new BadConfigurationException(
                "the abstract syntax is not defined in the context");
            context.xmlErrorTrace(e);
            throw e;
        }

        if (context.abstractSyntax.isServiceAvailable((short) 3) == false) {
            BadConfigurationException e = new BadConfigurationException(
                "this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }

        try {
            // The runtime chooses the type from the abstract syntax, under the configured maximum
            // PDU length.
            return fr.lanrenix.asnsdk.jrnt.DerDecoder.decode(context,
                inputStream, ConfigurationManager.getMaxPduLength());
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

    /**
     * Performs the decoding of an ASN.1 value.
     * <p>
     * Note that the buffer may contain several encoded values.
     * 
     * @param context
     *            : the context to manage the decoding
     * @param index
     *            : the index of the type to decode
     * @param value
     *            : the ASN.1 value in which the decoding result will be placed
     * @param inputStream
     *            : the buffer to decode
     * @param maximumLength :
     *            the maximum length which can be decoded
     * @return the number of bytes which has been decoded.
     * @throws Asn1ValueException
     *             if an error occurs during the decoding
     */
    public int decode(Context context, int index, IValue value,
        InputStream inputStream, int maximumLength) throws Asn1ValueException,
        IOException {

        if (context == null || value == null || inputStream == null) {
            throw new IllegalArgumentException("unexpected null parameter");
        }

        context.streamState = Context.STREAM_STATE_INITIAL;

        // check input consistency
        if (context.abstractSyntax == null) {
            BadConfigurationException e = new BadConfigurationException(
                "the abstract syntax is not defined in the context");
            context.xmlErrorTrace(e);
            throw e;
        }

        if (context.abstractSyntax.isServiceAvailable((short) 3) == false) {
            BadConfigurationException e = new BadConfigurationException(
                "this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }

        try {
            // The caller-supplied limit is used instead of the configured maximum.
            return fr.lanrenix.asnsdk.jrnt.DerDecoder.decode(context, index,
                value, inputStream, maximumLength);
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

    /**
     * This method performs the decoding of an ASN.1 value.
     * <p>
     * Note that the buffer may contain several encoded values. The value created
     * during the decoding takes the type from the abstract syntax.
     * 
     * @param p_context
     *            : the context to manage the decoding
     * @param p_inputStream
     *            : the buffer to decode
     * @param p_maximumLength :
     *            the maximum length which can be decoded
     * @return A TypedValue containing the value decoded with its index.
     * @throws Asn1ValueException
     *             if an error occurs during the decoding
     */
    public TypedValue decode(Context p_context, InputStream p_inputStream,
        int p_maximumLength) throws Asn1ValueException, IOException {

        if (p_context == null || p_inputStream == null) {
            throw new IllegalArgumentException("unexpected null parameter");
        }

        p_context.streamState = Context.STREAM_STATE_INITIAL;

        // check input consistency
        if (p_context.abstractSyntax == null) {
            BadConfigurationException l_exception = new BadConfigurationException(
                "the abstract syntax is not defined in the context");
            p_context.xmlErrorTrace(l_exception);
            throw l_exception;
        }

        if (p_context.abstractSyntax
            .isServiceAvailable((short) 3) == false) {
            BadConfigurationException l_exception = new BadConfigurationException(
                "this service is not available for this abstract syntax");
            p_context.xmlErrorTrace(l_exception);
            throw l_exception;
        }

        try {
            // Same as the other untyped overload, but with the caller's length limit.
            return fr.lanrenix.asnsdk.jrnt.DerDecoder.decode(p_context,
                p_inputStream, p_maximumLength);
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
