/*
 * Checks its arguments and the context, then passes unaligned PER decoding to the runtime decoder.
 * Failures are logged through context.xmlErrorTrace, when a context exists, and then rethrown.
 * Service number 7 names this decoder: getServiceId returns it, and the abstract syntax must
 * report it as available. The four-argument decode takes its length limit from
 * ConfigurationManager.getMaxPduLength(), and the five-argument one takes it from the caller; the
 * checks are the same. The decode forms without a type id always throw BadConfigurationException.
 */
package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IDecoder;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.TypedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unaligned PER decoder : decode data according to Unaligned Packed Encoding Rules.
 */
public class UperDecoder implements IDecoder {
	@SuppressWarnings("static-method")
	public short getServiceId() {
		return 7;
	}

	public int decode(Context context, int typeId, IValue value, InputStream data) throws Asn1ValueException, IOException {
		// All three arguments are required. The context is traced only if it is non-null, since
		// the trace call needs it.
		if (context == null || value == null || data == null) {
			final IllegalArgumentException iae = new IllegalArgumentException("unexpected null parameter");
			if (context != null) {
				context.xmlErrorTrace(iae);
			}
			throw iae;
		}
		// Reset before the abstract syntax is examined, so a state left by a previous decode
		// cannot affect this one.
		context.streamState = 0;
		if (context.abstractSyntax == null) {
			final BadConfigurationException bca = new BadConfigurationException("the abstract syntax is not defined in the context");
			context.xmlErrorTrace(bca);
			throw bca;
		} else if (!context.abstractSyntax.isServiceAvailable((short) 7)) {
			final BadConfigurationException bca = new BadConfigurationException("this service is not available for this abstract syntax");
			context.xmlErrorTrace(bca);
			throw bca;
		}
		try {
			// The runtime result is returned directly. Each caught exception is traced and
			// rethrown as the same object.
			return fr.lanrenix.asnsdk.jrnt.UperDecoder.decode(context, typeId, value, data, ConfigurationManager.getMaxPduLength());
		} catch (final Asn1ValueException ave) {
			context.xmlErrorTrace(ave);
			throw ave;
		} catch (final IOException ioe) {
			context.xmlErrorTrace(ioe);
			throw ioe;
		}
	}

	/**
	 * Identical to the four-argument form except that maxLen is used instead of the configured
	 * maximum PDU length.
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
		} else if (!context.abstractSyntax.isServiceAvailable((short) 7)) {
			final BadConfigurationException bca = new BadConfigurationException("this service is not available for this abstract syntax");
			context.xmlErrorTrace(bca);
			throw bca;
		}
		try {
			return fr.lanrenix.asnsdk.jrnt.UperDecoder.decode(context, typeId, value, data, maxLen);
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
