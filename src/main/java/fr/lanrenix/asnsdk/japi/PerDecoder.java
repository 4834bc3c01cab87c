/*
 * Checks its arguments and the context, then passes aligned PER decoding to the runtime decoder.
 * Failures are reported through context.xmlErrorTrace, when a context exists, before being thrown.
 * Service number 5 identifies this decoder: getServiceId returns it, and the abstract syntax must
 * list it as available. The four-argument decode uses the configured maximum PDU length and the
 * five-argument one a limit given by the caller; otherwise they run the same steps. The forms
 * without a type id always throw BadConfigurationException.
 */
package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IDecoder;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.TypedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * PER decoder : decode data according to Aligned Packed Encoding Rules.
 */
public class PerDecoder implements IDecoder {
	@SuppressWarnings("static-method")
	public short getServiceId() {
		return 5;
	}

	public int decode(Context context, int typeId, IValue value, InputStream data) throws Asn1ValueException, IOException {
		// A null context is rejected like the other arguments but traced only when present, since
		// tracing needs the context itself.
		if (context == null || value == null || data == null) {
			final IllegalArgumentException iae = new IllegalArgumentException("unexpected null parameter");
			if (context != null) {
				context.xmlErrorTrace(iae);
			}
			throw iae;
		}
		// Reset before the configuration checks, so stream state left by an earlier call is not
		// seen by this one, even when the call then fails.
		context.streamState = 0;
		if (context.abstractSyntax == null) {
			final BadConfigurationException bca = new BadConfigurationException("the abstract syntax is not defined in the context");
			context.xmlErrorTrace(bca);
			throw bca;
		} else if (!context.abstractSyntax.isServiceAvailable((short) 5)) {
			final BadConfigurationException bca = new BadConfigurationException("this service is not available for this abstract syntax");
			context.xmlErrorTrace(bca);
			throw bca;
		}
		try {
			// The runtime decoder's int result is returned as is. Errors are traced and rethrown
			// unchanged, so callers see the original exception type.
			return fr.lanrenix.asnsdk.jrnt.PerDecoder.decode(context, typeId, value, data, ConfigurationManager.getMaxPduLength());
		} catch (final Asn1ValueException ave) {
			context.xmlErrorTrace(ave);
			throw ave;
		} catch (final IOException ioe) {
			context.xmlErrorTrace(ioe);
			throw ioe;
		}
	}

	/**
	 * Same steps as the four-argument form, but maxLen replaces
	 * ConfigurationManager.getMaxPduLength().
	 */
	public int decode(Context context, int typeId, IValue value, InputStream data, int maxLen) throws Asn1ValueException,
	        IOException {
		if (context == null || value == null || data == null) {
			final IllegalArgumentException iae = new IllegalArgumentException("unexpected null parameter");
			if (context != null) {
				context.xmlErrorTrace(iae);
			}
			throw iae;
		}
		context.streamState = 0;
		if (context.abstractSyntax == null) {
			final BadConfigurationException bca = new BadConfigurationException("the abstract syntax is not defined in the context");
			context.xmlErrorTrace(bca);
			throw bca;
		} else if (!context.abstractSyntax.isServiceAvailable((short) 5)) {
			final BadConfigurationException bca = new BadConfigurationException("this service is not available for this abstract syntax");
			context.xmlErrorTrace(bca);
			throw bca;
		}
		try {
			return fr.lanrenix.asnsdk.jrnt.PerDecoder.decode(context, typeId, value, data, maxLen);
		} catch (final Asn1ValueException ave) {
			context.xmlErrorTrace(ave);
			throw ave;
		} catch (final IOException ioe) {
			context.xmlErrorTrace(ioe);
			throw ioe;
		}
	}

	@SuppressWarnings("static-method")
	public TypedValue decode(Context context, InputStream data) throws IOException {
		final BadConfigurationException bca = new BadConfigurationException("this service is not available for this abstract syntax");
		context.xmlErrorTrace(bca);
		throw bca;
	}

	public TypedValue decode(Context context, InputStream data, int maxLen) throws IOException {
		final BadConfigurationException bca = new BadConfigurationException("this service is not available for this abstract syntax");
		context.xmlErrorTrace(bca);
		throw bca;
	}
}
