package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.vi.IAbstractSyntax;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
	/**
	 * Loads an Abstract Syntax from a data stream.
	 * @param context - current context
	 * @param abstractSyntax - data stream to decode
	 * @return the loaded Abstract Syntax
	 * @throws IOException - if any I/O error occurs
	 */
	public static IAbstractSyntax load(Context context, InputStream abstractSyntax) throws IOException {
		// Hands loading on to the runtime loader; any IOException from the stream passes through
		// unchanged.
		return fr.lanrenix.asnsdk.jrnt.Loader.load(context, abstractSyntax);
	}
}
