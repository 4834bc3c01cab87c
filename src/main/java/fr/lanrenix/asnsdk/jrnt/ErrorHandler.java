package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DysfunctionException;
import fr.lanrenix.asnsdk.japi.IErrorHandler;

public class ErrorHandler {

	/**
	 * Throws the given exception or lets the context's error handler decide, depending on the checking mode.
	 * 
	 * @param checkingMode
	 *            1 to always throw, 2 to ask the error handler
	 * @param exc
	 *            the exception to be thrown
	 * @throws Asn1ValueException
	 * @throws DysfunctionException
	 */
	public static void handleError(final Context context, final short checkingMode, final Asn1ValueException exc)
		throws Asn1ValueException, DysfunctionException {
		IErrorHandler handler = context.getErrorHandler();
		// Mode 1 always throws; mode 2 throws unless the handler returns 2; any other mode is a
		// dysfunction.
		switch (checkingMode) {
			case Context.ENCDEC_STRICT_MODE : {
				break;
			}
			case Context.ENCDEC_PERMISSIVE_MODE : {
				// The handler must return 1 (throw) or 2 (ignore); other returns raise a
				// dysfunction.
				short checkErrorReturn = handler.processError(exc);
				switch (checkErrorReturn) {
					case IErrorHandler.RESUME : {
						return;
					}
					case IErrorHandler.STOP : {
						break;
					}
					default : {
						throw new DysfunctionException(
							"Unexpected value of the IErrorHandler.processError() method.");
					}
				}
				break;
			}
			default : {
				throw new DysfunctionException("Unexpected value of checking mode.");
			}
		}
		throw exc;
	}
}
