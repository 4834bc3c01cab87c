/*
 * Checks its arguments and the context, then passes unaligned PER encoding of the value to the
 * runtime encoder, which writes to the output stream. Service number 6 identifies it, both in
 * getServiceId and in the availability check. Errors are traced through the context, when it is
 * present, and rethrown as the same exceptions.
 */
package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IEncoder;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Unaligned PER encoder : encode data according to Unaligned Packed
 * Encoding Rules.
 */
public class UperEncoder implements IEncoder {
	@SuppressWarnings("static-method")
	public short getServiceId() {
		return 6;
	}

	public int encode(Context context, int typeId, IValue value, OutputStream buffer) throws Asn1ValueException, IOException {
		if (context == null || value == null || buffer == null) {
			final IllegalArgumentException iae = new IllegalArgumentException("unexpected null parameter");
			if (context != null) {
				context.xmlErrorTrace(iae);
			}
			throw iae;
		}
		// Set to zero ahead of the configuration checks, so stream state from an earlier call is
		// not carried into this one.
		context.streamState = 0;
		if (context.abstractSyntax == null) {
			final BadConfigurationException bca = new BadConfigurationException("the abstract syntax is not defined in the context");
			context.xmlErrorTrace(bca);
			throw bca;
		} else if (!context.abstractSyntax.isServiceAvailable((short) 6)) {
			final BadConfigurationException bca = new BadConfigurationException("this service is not available for this abstract syntax");
			context.xmlErrorTrace(bca);
			throw bca;
		}
		try {
			// Returns the runtime encoder's int result unchanged; exceptions are traced and then
			// rethrown as they are.
			return fr.lanrenix.asnsdk.jrnt.UperEncoder.encode(context, typeId, value, buffer);
		} catch (final Asn1ValueException ave) {
			context.xmlErrorTrace(ave);
			throw ave;
		} catch (final IOException ioe) {
			context.xmlErrorTrace(ioe);
			throw ioe;
		}
	}
}
