package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IDecoder;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.TypedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * <b>Class CxerDecoder.</b>
 * 
 * This class contains the methods allowing the decoding of ASN.1 values encoded
 * in CXER.
 */
public class CxerDecoder
    implements IDecoder {

    /**
     * Constructor.
     */
    public CxerDecoder() {
        // no treatment
    }

    /**
     * Returns this service Identifier.
     * 
     * @return this service Identifier.
     */
    public short getServiceId() {
        // Service id checked against the abstract syntax before decoding; it must match
        // isServiceAvailable((short) 11) below.
        return 11;
    }

    /**
     * This method performs the decoding of an ASN.1 value, in the CXER
     * encoding. Note that the buffer may contain several encoded values.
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
    public int decode(final Context context, final int typeIndex, final IValue value, final InputStream inputStream)
        throws Asn1ValueException, IOException {

        // The null-parameter error is traced only when a context exists to trace it.
        if (context == null || value == null || inputStream == null) {
            IllegalArgumentException e = new IllegalArgumentException(
                "unexpected null parameter");
            if (context != null) {
                context.xmlErrorTrace(e);
            }
            throw e;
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

        // The abstract syntax must enable service 11, this class's own id.
        if (context.abstractSyntax.isServiceAvailable((short) 11) == false) {
            BadConfigurationException e = new BadConfigurationException(
                "this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }

        try {
            // Without an explicit limit, the configured maximum PDU length applies.
            return fr.lanrenix.asnsdk.jrnt.CxerDecoder.decode(context, typeIndex,
                value, inputStream, ConfigurationManager.getMaxPduLength());
        }
        catch (Asn1ValueException e) {
            // Each failure is traced as XML and then rethrown unchanged, so callers still receive
            // the original exception.
            context.xmlErrorTrace(e);
            throw e;

        }
        catch (IOException e) {
            context.xmlErrorTrace(e);
            throw e;
        }
    }

    /**
     * This method performs the decoding of an ASN.1 value, in the CXER
     * encoding. Note that the buffer may contain several encoded values. The
     * value created during the decoding takes the type from the abstract syntax.
     * 
     * @param context
     *            : the context to manage the decoding
     * @param inputStream
     *            : the buffer to decode
     * @return A TypedValue object containing the value and its type index.
     * @throws Asn1ValueException
     *             if an error occurs during the decoding
     */
    public TypedValue decode(Context context, InputStream inputStream)
        throws Asn1ValueException, IOException {

        // Same preconditions as the typed overload, except that no target value is needed here.
        if (context == null || inputStream == null) {
            IllegalArgumentException e = new IllegalArgumentException(
                "unexpected null parameter");
            if (context != null) {
                context.xmlErrorTrace(e);
            }
            throw e;
        }

        context.streamState = Context.STREAM_STATE_INITIAL;

        // check input consistency
        if (context.abstractSyntax == null) {
            BadConfigurationException e = new BadConfigurationException(
                "the abstract syntax is not defined in the context");
            context.xmlErrorTrace(e);
            throw e;
        }

        if (context.abstractSyntax.isServiceAvailable((short) 11) == false) {
            BadConfigurationException e = new BadConfigurationException(
                "this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }

        try {
            // The runtime chooses the type from the abstract syntax and returns it together with
            // the value.
            return fr.lanrenix.asnsdk.jrnt.CxerDecoder.decode(context,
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
     * @param typeIndex
     *            : the index of the type to decode
     * @param value
     *            : the ASN.1 value in which the decoding result will be placed
     * @param inputStream
     *            : the buffer to decode
     * @param maximumLength :
     *            the maximum allowed length to be decoded
     * @return the number of bytes which has been decoded.
     * @throws Asn1ValueException
     *             if an error occurs during the decoding
     */
    public int decode(Context context, int typeIndex, IValue value,
        InputStream inputStream, int maximumLength) throws Asn1ValueException,
        IOException {

        if (context == null || value == null || inputStream == null) {
            IllegalArgumentException e = new IllegalArgumentException(
                "unexpected null parameter");
            if (context != null) {
                context.xmlErrorTrace(e);
            }
            throw e;
        }

        context.streamState = Context.STREAM_STATE_INITIAL;

        // check input consistency
        if (context.abstractSyntax == null) {
            BadConfigurationException e = new BadConfigurationException(
                "the abstract syntax is not defined in the context");
            context.xmlErrorTrace(e);
            throw e;
        }

        if (context.abstractSyntax.isServiceAvailable((short) 11) == false) {
            BadConfigurationException e = new BadConfigurationException(
                "this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }

        try {
            // The caller-supplied limit is used instead of ConfigurationManager.getMaxPduLength().
            return fr.lanrenix.asnsdk.jrnt.CxerDecoder.decode(context, typeIndex,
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
     * @param inputStream
     *            : the buffer to decode
     * @param maximumLength :
     *            the maximum allowed length to be decoded
     * @return A TypedValue object containing the value and its type index.
     * @throws Asn1ValueException
     *             if an error occurs during the decoding
     */
    public TypedValue decode(Context p_context, InputStream inputStream,
        int maximumLength) throws Asn1ValueException, IOException {

        if (p_context == null || inputStream == null) {
            IllegalArgumentException l_exception = new IllegalArgumentException(
                "unexpected null parameter");
            if (p_context != null) {
                p_context.xmlErrorTrace(l_exception);
            }
            throw l_exception;
        }

        // Reset before validation, as in the other overloads.
        p_context.streamState = Context.STREAM_STATE_INITIAL;

        // check input consistency
        if (p_context.abstractSyntax == null) {
            BadConfigurationException l_exception = new BadConfigurationException(
                "the abstract syntax is not defined in the context");
            p_context.xmlErrorTrace(l_exception);
            throw l_exception;
        }

        if (p_context.abstractSyntax
            .isServiceAvailable((short) 11) == false) {
            BadConfigurationException l_exception = new BadConfigurationException(
                "this service is not available for this abstract syntax");
            p_context.xmlErrorTrace(l_exception);
            throw l_exception;
        }

        try {
            return fr.lanrenix.asnsdk.jrnt.CxerDecoder.decode(p_context,
                inputStream, maximumLength);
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
