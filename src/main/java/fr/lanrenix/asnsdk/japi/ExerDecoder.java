package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IDecoder;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.TypedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the decoding in Extended Encoding Rules (EXER).
 * 
 *
 */
public class ExerDecoder implements IDecoder {

    /**
     * Returns the service identifier.
     */
    public short getServiceId() {
        return 13;
    }

    /**
     * Decodes a value of the given abstract type in its binary form from the input stream.
     * 
     * @param   context the context
     * @param   typeIndex the type index
     * @param   value the value to set
     * @param   input the input steam
     * @return          the number of bytes read from the input stream 
     * @throws IOException a IO errors occurs
     */
    public int decode(Context context, int typeIndex, IValue value, InputStream input) throws Asn1ValueException, IOException {
        // A null context cannot record a trace, so the exception is traced only when a context
        // exists, then thrown in every case.
        if (context == null || value == null || input == null) {
            IllegalArgumentException exception = new IllegalArgumentException("unexpected null parameter");
            if (context != null) {
                context.xmlErrorTrace(exception);
            }
            throw exception;
        }
        
        // The stream state is reset before the other checks, so every call starts from a fresh
        // state even if it fails on configuration.
        context.streamState=0;

        if (context.abstractSyntax == null) {
            BadConfigurationException exception = new BadConfigurationException("the abstract syntax is not defined in the context");
            context.xmlErrorTrace(exception);
            throw exception;
        }

        // Service 13 is this decoder's own identifier, as returned by getServiceId.
        if (context.abstractSyntax.isServiceAvailable((short) 13) == false) {
            BadConfigurationException exception = new BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(exception);
            throw exception;
        }
        
        try {
            // The limit comes from the global ConfigurationManager setting; the overloads that
            // take maxPduLen use the caller's value instead.
            return        fr.lanrenix.asnsdk.jrnt.ExerDecoder.decode(context, typeIndex, value, input, ConfigurationManager.getMaxPduLength());
        }
        catch (Asn1ValueException e) {
            // Decoding and IO failures are traced in the context and then thrown again unchanged,
            // so callers still see the original exception.
            context.xmlErrorTrace(e);
            throw e;
        }
        catch (IOException e) {
            context.xmlErrorTrace(e);
            throw e;
        }
    }

    /**
     * Decodes a value in its binary form from the input stream. The value
     * directly returned has the type.
     * 
     * @param   context the context
     * @param   input the input steam
     * @return          the typed value decoded from the input stream 
     * @throws IOException a IO errors occurs
     */
    public TypedValue decode(Context context, InputStream input) throws Asn1ValueException, IOException {
        // This form needs no value because the decoded value is returned already typed.
        if (context == null || input == null) {
            IllegalArgumentException exception = new IllegalArgumentException("unexpected null parameter");
            if (context != null) {
                context.xmlErrorTrace(exception);
            }
            throw exception;
        }

        context.streamState=0;

        if (context.abstractSyntax == null) {
            BadConfigurationException exception = new BadConfigurationException("the abstract syntax is not defined in the context");
            context.xmlErrorTrace(exception);
            throw exception;
        }

        if (context.abstractSyntax.isServiceAvailable((short) 13) == false) {
            BadConfigurationException exception = new BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(exception);
            throw exception;
        }
        
        try {
            // The decoded type is identified from the stream itself, so no type index is passed.
            return fr.lanrenix.asnsdk.jrnt.ExerDecoder.decode(context, input, ConfigurationManager.getMaxPduLength());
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
     * Decodes a value of the given abstract type in its binary form from the input stream.
     * 
     * @param   context the context
     * @param   typeIndex the type index
     * @param   value the value to set
     * @param   input the input steam
     * @param   maxPduLen  the max length of the Pdu 
     * @return          the number of bytes read from the input stream 
     * @throws IOException a IO errors occurs
     */
    public int decode(Context context, int typeIndex, IValue value, InputStream input, int maxPduLen) throws Asn1ValueException, IOException {
        if (context == null || value == null || input == null) {
            IllegalArgumentException exception = new IllegalArgumentException("unexpected null parameter");
            if (context != null) {
                context.xmlErrorTrace(exception);
            }
            throw exception;
        }
        
        context.streamState=0;

        if (context.abstractSyntax == null) {
            BadConfigurationException exception = new BadConfigurationException("the abstract syntax is not defined in the context");
            context.xmlErrorTrace(exception);
            throw exception;
        }

        if (context.abstractSyntax.isServiceAvailable((short) 13) == false) {
            BadConfigurationException exception = new BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(exception);
            throw exception;
        }
        
        
        try {
            // The caller's maxPduLen replaces the configured maximum for this call only.
            return fr.lanrenix.asnsdk.jrnt.ExerDecoder.decode(context, typeIndex, value, input, maxPduLen);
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
     * Decodes a value in its binary form from the input stream. The value
     * directly returned has the type.
     * 
     * @param   context the context
     * @param   input the input steam
     * @param   maxPduLen the max length of the Pdu 
     * @return          the typed value decoded from the input stream 
     * @throws IOException a IO errors occurs
     */
    public TypedValue decode(Context context, InputStream input, int maxPduLen) throws Asn1ValueException, IOException {
        if (context == null || input == null) {
            IllegalArgumentException exception = new IllegalArgumentException("unexpected null parameter");
            if (context != null) {
                context.xmlErrorTrace(exception);
            }
            throw exception;
        }
        
		context.streamState=0;

        if (context.abstractSyntax == null) {
            BadConfigurationException exception = new BadConfigurationException("the abstract syntax is not defined in the context");
            context.xmlErrorTrace(exception);
            throw exception;
        }

        if (context.abstractSyntax.isServiceAvailable((short) 13) == false) {
            BadConfigurationException exception = new BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(exception);
            throw exception;
        }

        try {
            // Same as the typed-value form above, but limited by the caller's maximum length.
            return fr.lanrenix.asnsdk.jrnt.ExerDecoder.decode(context, input, maxPduLen);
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
