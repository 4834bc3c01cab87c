package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.BadConfigurationException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.si.IValueTracer;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.io.Writer;

/** definitions common to all JRNT decoders */
public abstract class RuntimeDecoder extends RuntimeVisitor {

    public RuntimeDecoder(final Context ctx) {
        super(ctx);
    }

    /** process the context before decoding :
     *  - check that the abstract syntax inclueded in the context
     *    contains the typeIndex
     *  - check the the value factory is defined in the context
     */
    public static void workBeforeDecoding(final Context context,
                                      final int typeIndex) throws Exception {
        // The abstract syntax is read before the value factory is checked, so a context without an
        // abstract syntax fails here rather than with the configuration error below.
        final AbstractSyntax as = (AbstractSyntax)context.getAbstractSyntax();
        // check the the value factory is defined in the context
        if (context.getValueFactory() == null)
            throw new BadConfigurationException("the value factory is not defined in the context");
        // look for the type assignment from the type index
        final TypeAssignment ta = as.getTypeAssignment(typeIndex);
        // An unknown index fails before any byte is read, so a decoder never starts on a type the
        // syntax does not hold.
        if (ta == null)
            throw new IllegalArgumentException("the typeIndex is invalid for the abstract syntax");
    }

    /**
     * Call once decoding has produced decVal; tracing runs even when continueDecoding is false,
     * but the constraint check does not.
     */
    public static void workAfterDecoding(final Context ctx, final int typeIndex,
                                         final IValue decVal, final boolean continueDecoding) throws Exception {
        // Tracing is optional and depends only on the context flag; a set flag without a trace
        // writer is a configuration error.
        if (ctx.isValueTraceWhileDecoding()) {
            final Writer out = ctx.getTraceWriter();
            if (out == null)
                throw new BadConfigurationException("the trace writer is not defined in the context");
            // service 15 is the value tracer
            final IValueTracer vt = (IValueTracer)ConfigurationManager.getService(ConfigurationManager.SERVICE_VALUE_TRACER);
            // The value is traced before it is checked, so a value that breaks a constraint still
            // shows up in the trace.
            vt.trace(ctx, typeIndex, decVal, out);
        }
        // When decoding stops here, constraint checking is skipped even if the context asks for
        // it.
        if (continueDecoding) {
            if (ctx.isConstraintCheckWhileDecoding()) {
                // The false flag tells the checker that this value comes from a decoding.
                ValueChecker.check(ctx, typeIndex, decVal, false/*not an encoding*/);
            }
        }
    }

}
