package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IDecoder;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.TypedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 *The decoding service interface allows reading a data structure described in ASN.1 from its binary encoding.
 */
public class BerDecoder implements IDecoder
{
	// (Javadoc inherited)
	public short getServiceId()
	{
		return ConfigurationManager.SERVICE_BER_DECODER;
	}


    /**
     *Decodes a BER encoded value from an InputStream.
     *
     * @param context an execution context containing abstract syntax information with a defined value factory
     * @param typeIndex the index of the type in the abstract syntax
     * @param value the destination value
     * @param input the stream where the encoded value is stored
     * @return the number of bytes read
	 * @throws Asn1ValueException if the encoding is invalid
	 * @throws IOException if an error occurs on the input
     */
    public int decode(Context context, int typeIndex, IValue value, InputStream input) throws Asn1ValueException, IOException
    {
		// Null arguments are rejected before any state is touched; the failure can be traced only
		// when a context exists.
		if (context == null || value == null || input == null) {
			IllegalArgumentException exc = new IllegalArgumentException("unexpected null parameter");
			if (context != null)
				context.xmlErrorTrace(exc);
			throw exc;
		}
		// Stream state is reset before the configuration checks, so it is reset even when those
		// checks throw.
		context.streamState = 0;
		// Each failure is traced through the context and then rethrown unchanged, so callers see
		// the same exception that was traced.
		if (context.abstractSyntax == null) {
			BadConfigurationException exc = new BadConfigurationException(BadConfigurationException.NO_ABSTRACT_SYNTAX);
			context.xmlErrorTrace(exc);
			throw exc;
		}
		// The abstract syntax must have been generated with the BER decoding service, or decoding
		// is refused.
		if (context.abstractSyntax.isServiceAvailable(ConfigurationManager.SERVICE_BER_DECODER) == false) {
			BadConfigurationException exc = new BadConfigurationException(BadConfigurationException.SERVICE_UNAVAILABLE);
			context.xmlErrorTrace(exc);
			throw exc;
		}
		try {
			// The global maximum from ConfigurationManager is read on every call, so a change to
			// it affects later calls only.
			return fr.lanrenix.asnsdk.jrnt.BerDecoder.decode(context, typeIndex, value, input, ConfigurationManager.getMaxPduLength());
		}
		catch (Asn1ValueException asv) {
			context.xmlErrorTrace(asv);
			throw asv;
		}
		catch (IOException ioe) {
			context.xmlErrorTrace(ioe);
			throw ioe;
		}
	}


    /**
     *Decodes a BER encoded value from an InputStream.
     * Returns a TypeValue object containing the decoded value and the corresponding type.
     *
     * @param context an execution context containing abstract syntax information with a defined value factory
     * @param input the stream where the encoded value is stored
     * @return a typed value from the input stream
	 * @throws Asn1ValueException if the encoding is invalid
	 * @throws IOException if an error occurs on the input
     */
    public TypedValue decode(Context context, InputStream input) throws Asn1ValueException, IOException
    {
		// This form needs no destination value; the runtime works out the type and returns it with
		// the value.
		if (context == null || input == null) {
			IllegalArgumentException exc = new IllegalArgumentException("unexpected null parameter");
			if (context != null)
				context.xmlErrorTrace(exc);
			throw exc;
		}
		context.streamState = 0;
		if (context.abstractSyntax == null) {
			BadConfigurationException exc = new BadConfigurationException(BadConfigurationException.NO_ABSTRACT_SYNTAX);
			context.xmlErrorTrace(exc);
			throw exc;
		}
		if (context.abstractSyntax.isServiceAvailable(ConfigurationManager.SERVICE_BER_DECODER) == false) {
			BadConfigurationException exc = new BadConfigurationException(BadConfigurationException.SERVICE_UNAVAILABLE);
			context.xmlErrorTrace(exc);
			throw exc;
		}
		try {
			// Limited by the global maximum PDU length, as in the indexed form.
			return fr.lanrenix.asnsdk.jrnt.BerDecoder.decode(context, input, ConfigurationManager.getMaxPduLength());
		}
		catch (Asn1ValueException asv) {
			context.xmlErrorTrace(asv);
			throw asv;
		}
		catch (IOException ioe) {
			context.xmlErrorTrace(ioe);
			throw ioe;
		}
	}


    /**
     *Decodes a BER encoded value from an InputStream.
     *
     * @param context an execution context containing abstract syntax information with a defined value factory
     * @param typeIndex the index of the type in the abstract syntax
     * @param value the destination value
     * @param input the stream where the encoded value is stored
     * @param pduLength the maximal value in bytes allocated for the encoding of the PDU.
     * @return the number of bytes read
	 * @throws Asn1ValueException if the encoding is invalid
	 * @throws IOException if an error occurs on the input
     */
    public int decode(Context context, int typeIndex, IValue value, InputStream input, int pduLength) throws Asn1ValueException, IOException
    {
		// Same checks as the form without a length; only the PDU limit given by the caller
		// differs.
		if (context == null || value == null || input == null) {
			IllegalArgumentException exc = new IllegalArgumentException("unexpected null parameter");
			if (context != null)
				context.xmlErrorTrace(exc);
			throw exc;
		}
		context.streamState = 0;
		if (context.abstractSyntax == null) {
			BadConfigurationException exc = new BadConfigurationException(BadConfigurationException.NO_ABSTRACT_SYNTAX);
			context.xmlErrorTrace(exc);
			throw exc;
		}
		if (context.abstractSyntax.isServiceAvailable(ConfigurationManager.SERVICE_BER_DECODER) == false) {
			BadConfigurationException exc = new BadConfigurationException(BadConfigurationException.SERVICE_UNAVAILABLE);
			context.xmlErrorTrace(exc);
			throw exc;
		}
		try {
			// The caller's pduLength is used instead of the global maximum.
			return fr.lanrenix.asnsdk.jrnt.BerDecoder.decode(context, typeIndex, value, input, pduLength);
		}
		catch (Asn1ValueException asv) {
			context.xmlErrorTrace(asv);
			throw asv;
		}
		catch (IOException ioe) {
			context.xmlErrorTrace(ioe);
			throw ioe;
		}
	}


    /**
     *Decodes a BER encoded value from an InputStream.
     * Returns a TypeValue object containing the decoded value and the corresponding type.
     *
     * @param context an execution context containing abstract syntax information with a defined value factory
     * @param input the stream where the encoded value is stored
     * @param pduLength the maximal value in bytes allocated for the encoding of the PDU.
     * @return a typed value from the input stream
	 * @throws Asn1ValueException if the encoding is invalid
	 * @throws IOException if an error occurs on the input
     */
    public TypedValue decode(Context context, InputStream input, int pduLength) throws Asn1ValueException, IOException
    {
		// Same checks as the other forms; the caller's pduLength replaces the global maximum.
		if (context == null || input == null) {
			IllegalArgumentException exc = new IllegalArgumentException("unexpected null parameter");
			if (context != null)
				context.xmlErrorTrace(exc);
			throw exc;
		}
		context.streamState = 0;
		if (context.abstractSyntax == null) {
			BadConfigurationException exc = new BadConfigurationException(BadConfigurationException.NO_ABSTRACT_SYNTAX);
			context.xmlErrorTrace(exc);
			throw exc;
		}
		if (context.abstractSyntax.isServiceAvailable(ConfigurationManager.SERVICE_BER_DECODER) == false) {
			BadConfigurationException exc = new BadConfigurationException(BadConfigurationException.SERVICE_UNAVAILABLE);
			context.xmlErrorTrace(exc);
			throw exc;
		}
		try {
			return fr.lanrenix.asnsdk.jrnt.BerDecoder.decode(context, input, pduLength);
		}
		catch (Asn1ValueException asv) {
			context.xmlErrorTrace(asv);
			throw asv;
		}
		catch (IOException ioe) {
			context.xmlErrorTrace(ioe);
			throw ioe;
		}
	}
}
