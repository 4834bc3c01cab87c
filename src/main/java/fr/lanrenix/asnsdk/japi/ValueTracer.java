package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IValueTracer;

import java.io.IOException;

/** ASN.1 Value Tracer.
 *
 */
public class ValueTracer implements IValueTracer
{

    /** Get the service identifier.
     */
    public short getServiceId()
    {
        // Service id 15, checked with isServiceAvailable before tracing.
        return 15;
    }

    /** Trace an ASN1 value.
     * <p> This method writes a readable text describing the value and its contents to the Writer.
     * @param context the context, containing the associated abstract syntax information, the runtime plug-in and system parameters (like tracers)
     * @param typeId the type of the value
     * @param value the ASN.1 value to trace
     * @param writer the Writer output stream where the text must be output
     */
    public void trace(fr.lanrenix.asnsdk.japi.Context context, int typeId, fr.lanrenix.asnsdk.japi.vi.IValue value, java.io.Writer writer) throws Asn1ValueException, IOException
    {
        // The writer is mandatory as well; a null writer is refused before any configuration is
        // read.
        if ((context == null) || (value == null) || (writer == null))
        {
            java.lang.IllegalArgumentException e = new  java.lang.IllegalArgumentException("unexpected null parameter");
            if (context != null)
                context.xmlErrorTrace(e);
            throw e;
        }

        // parameters consistency checks
        context.streamState = 0; // no error

        if (context.abstractSyntax == null)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("the abstract syntax is not defined in the context");
            context.xmlErrorTrace(e);
            throw e;
        }

        if (context.abstractSyntax.isServiceAvailable((short) 15) == false)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }

        // Both value errors and write errors on the writer are traced, then rethrown unchanged.
        try
        {
            // tracing the value
            fr.lanrenix.asnsdk.jrnt.ValueTracer.trace(context, typeId, value, writer);
        }
        catch (Asn1ValueException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
        catch (IOException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
    }
}
