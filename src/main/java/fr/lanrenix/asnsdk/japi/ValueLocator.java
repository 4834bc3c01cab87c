package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IValueLocator;

import java.io.IOException;

/** ASN.1 Value Locator.
 *
 */
public class ValueLocator implements IValueLocator
{

    /** Get the service identifier.
     */
    public short getServiceId()
    {
        // Service id 17, matched by the isServiceAvailable call in locate.
        return 17;
    }

    /** Locate a reference to a value inside an ASN.1 value.
     * <p>  This method allows finding the location of a value inside an ASN.1 value
     * @param context the context, containing the associated abstract syntax information, the runtime plug-in and system parameters (like tracers)
     * @param typeId the type of the host value
     * @param value the host ASN.1 value in which the specified value is searched
     * @param searchedValue the value whose location in the host value is searched
     * @return the path from the root value to the searched value
     * @throws Asn1ValueException is thrown if one invalid ASN.1 constraint is found
     */
    public fr.lanrenix.asnsdk.japi.ValuePath locate(fr.lanrenix.asnsdk.japi.Context context,
            int typeId, fr.lanrenix.asnsdk.japi.vi.IValue value,
            fr.lanrenix.asnsdk.japi.vi.IValue searchedValue)
                    throws fr.lanrenix.asnsdk.japi.Asn1ValueException, IOException
     {
        // All three arguments are mandatory; unlike the checker, the value factory is not required
        // here.
        if ((context == null) || (value == null) || (searchedValue == null) )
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

        // The number must match getServiceId, or the service would be refused even when enabled.
        if (context.abstractSyntax.isServiceAvailable((short) 17) == false)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }

        // Only Asn1ValueException is traced; an IOException from the runtime propagates without a
        // trace.
        try
        {
            // call the Java Runtime API
            return fr.lanrenix.asnsdk.jrnt.ValueLocator.locate(context, typeId, value, searchedValue);
        }
        catch(fr.lanrenix.asnsdk.japi.Asn1ValueException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
     }

}
