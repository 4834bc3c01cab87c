package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.BadConfigurationException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.si.IValueTracer;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.io.Writer;

/** definitions common to all JRNT encoders */
public abstract class RuntimeEncoder extends RuntimeVisitor {

    public RuntimeEncoder(Context ctx) {
        super(ctx);
    }

    /** process the context before encoding :
     *  - check that the abstract syntax inclueded in the context
     *    contains the typeIndex
     *  - look for the type assignment from the type index
     *  - check the the value factory is defined in the context
     *  - trace and check the value according to the content of the context
     */
    public static void workBeforeEncoding(final Context ctx,
                                          final int typeIndex,
                                          final IValue valueToEncode) throws Exception {
        // Unlike the decoder, the type index is checked before the value factory, so an invalid
        // index wins over a missing factory.
        final AbstractSyntax as = (AbstractSyntax)ctx.getAbstractSyntax();
        // look for the type assignment from the type index
        final TypeAssignment ta = as.getTypeAssignment(typeIndex);
        if (ta == null)
            throw new IllegalArgumentException("the typeIndex is invalid for the abstract syntax");
        // check the the value factory is defined in the context
        if (ctx.getValueFactory() == null)
            throw new BadConfigurationException("the value factory is not defined in the context");
        // Trace and check both run on the value before any encoding, so an invalid value is
        // rejected before any output is written.
        if (ctx.isValueTraceWhileEncoding()) {
            final Writer out = ctx.getTraceWriter();
            if (out == null)
                throw new BadConfigurationException("the trace writer is not defined in the context");
            // service 15 is the value tracer
            final IValueTracer vt = (IValueTracer)ConfigurationManager.getService(ConfigurationManager.SERVICE_VALUE_TRACER);
            // The value is traced before it is checked, so a value that breaks a constraint still
            // shows up in the trace.
            vt.trace(ctx, typeIndex, valueToEncode, out);
        }
        if (ctx.isConstraintCheckWhileEncoding()) {
            // The true flag tells the checker that this value is about to be encoded.
            ValueChecker.check(ctx, typeIndex, valueToEncode, true/*an encoding*/);
        }
    }

}
