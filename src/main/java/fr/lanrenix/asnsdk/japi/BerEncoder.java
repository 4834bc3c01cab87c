package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IEncoder;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 *The encoding service interface allows creating a binary description of a data structure described in ASN.1 and following the BER rules.
 */
public class BerEncoder implements IEncoder
{
	// (Javadoc inherited)
	public short getServiceId()
	{
		return ConfigurationManager.SERVICE_BER_ENCODER;
	}


	/**
	 *Encodes a value and writes it to an output stream.
	 * @param context an execution context containing abstract syntax information
	 * @param typeIndex the description of the type of the value to be encoded
	 * @param value the value to be encoded
	 * @param output the stream where the encoded value should be stored
	 * @return the number of bytes written
	 * @throws Asn1ValueException if the value is invalid
	 * @throws IOException if an error occurs on the output
	 */
	public int encode(Context context, int typeIndex, IValue value, OutputStream output) throws Asn1ValueException, IOException
	{
		// Same order as the decoders: null checks, stream state reset, abstract syntax check,
		// service check, then the call itself.
		if (context == null || value == null || output == null) {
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
		// The abstract syntax must include the BER encoding service.
		if (context.abstractSyntax.isServiceAvailable(ConfigurationManager.SERVICE_BER_ENCODER) == false) {
			BadConfigurationException exc = new BadConfigurationException(BadConfigurationException.SERVICE_UNAVAILABLE);
			context.xmlErrorTrace(exc);
			throw exc;
		}
		try {
			return fr.lanrenix.asnsdk.jrnt.BerEncoder.encode(context, typeIndex, value, output);
		}
		catch (Asn1ValueException asv) {
			// Only the checked exceptions are traced before rethrow; runtime exceptions from the
			// encoder go out untraced.
			context.xmlErrorTrace(asv);
			throw asv;
		}
		catch (IOException ioe) {
			context.xmlErrorTrace(ioe);
			throw ioe;
		}
	}
}
