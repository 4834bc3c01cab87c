package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IValueChecker;

import java.io.IOException;

/** ASN.1 Value Checker.
 *
 */
public class ValueChecker implements IValueChecker
{
    
    /** Get the service identifier.
     */
    public short getServiceId()
    {
        // Service id 14; encodingCheck and the other check methods pass the same number to
        // isServiceAvailable, so these values must stay in step.
        return 14;
    }
    
    /** Perform an 'encoding check'.
     * <p> This service performs all required checks prior to the encoding.
     * @param context the context, containing the associated abstract syntax information, the runtime plug-in and system parameters (like tracers)
     * @param typeId the type of the value
     * @param value the ASN.1 value structure
     * @throws Asn1ValueException is thrown if one invalid ASN.1 constraint is found
     */
    public void encodingCheck(fr.lanrenix.asnsdk.japi.Context context, int typeId, fr.lanrenix.asnsdk.japi.vi.IValue value) throws Asn1ValueException, IOException
    {
        // A null context cannot carry the error trace, so the exception is thrown untraced in that
        // case only.
        if ((context == null) || (value == null))
        {
            java.lang.IllegalArgumentException e = new  java.lang.IllegalArgumentException("unexpected null parameter");
            if (context != null)
                context.xmlErrorTrace(e);
            throw e;
        }
        
        // parameters consistency checks
        context.streamState = 0; // no error
        
        // The order matters: abstractSyntax must be known non-null before isServiceAvailable is
        // called on it below.
        if (context.abstractSyntax == null)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("the abstract syntax is not defined in the context");
            context.xmlErrorTrace(e);
            throw e;
        }
            
        // The service must be enabled for this abstract syntax; the number here must match
        // getServiceId.
        if (context.abstractSyntax.isServiceAvailable((short) 14) == false)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }
        
        // Only the checker requires a value factory; the locator, tracer and XER services shown do
        // not test it.
        if (context.valueFactory == null)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("the value factory is not defined in the context");
            context.xmlErrorTrace(e);
            throw e;
        }
        
        // value checking
        try
        {
            // The final flag 'true' selects the encoding-side rules; decodingCheck passes 'false'
            // for the same type and value.
            fr.lanrenix.asnsdk.jrnt.ValueChecker.check(context, typeId, value, true);
        }
        catch (Asn1ValueException e)
        {
            // Constraint failures are traced and then rethrown unchanged, so callers see the
            // original exception.
            context.xmlErrorTrace(e);
            throw e;
        }
    }
    
    /** Perform a 'decoding check'.
     * <p> This service performs all required checks on a decoded value.
     * @param context the context, containing the associated abstract syntax information, the runtime plug-in and system parameters (like tracers)
     * @param typeId the type of the value
     * @param value the ASN.1 value structure
     * @throws Asn1ValueException is thrown if one invalid ASN.1 constraint is found
     */
    public void decodingCheck(fr.lanrenix.asnsdk.japi.Context context, int typeId, fr.lanrenix.asnsdk.japi.vi.IValue value) throws Asn1ValueException, IOException
    {
    if ((context == null) || (value == null))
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
            
        if (context.abstractSyntax.isServiceAvailable((short) 14) == false)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }
        
        if (context.valueFactory == null)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("the value factory is not defined in the context");
            context.xmlErrorTrace(e);
            throw e;
        }
        
        // value checking
        try
        {
            // Same checks as encodingCheck except the flag 'false', which selects the rules for
            // decoded values.
            fr.lanrenix.asnsdk.jrnt.ValueChecker.check(context, typeId, value, false);
        }
        catch (Asn1ValueException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
    }
    
    /** Perform a 'not recursive encoding check'.
     * <p> This service performs the checks prior to the encoding for the given location only.
     * @param context the context, containing the associated abstract syntax information, the runtime plug-in and system parameters (like tracers)
     * @param runtimeCompUA the location type of the value
     * @param value the ASN.1 value structure
     * @param atNotationContext to resolve @ notation
     * @throws Asn1ValueException is thrown if one invalid ASN.1 constraint is found
     */
    public void notRecursiveEncodingCheck(fr.lanrenix.asnsdk.japi.Context context, fr.lanrenix.asnsdk.japi.vi.ILocationType runtimeCompUA, fr.lanrenix.asnsdk.japi.vi.IValue value, fr.lanrenix.asnsdk.japi.vi.IAtNotationContext atNotationContext) throws Asn1ValueException, IOException
    {
        if ((context == null) || (value == null))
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
            
        if (context.abstractSyntax.isServiceAvailable((short) 14) == false)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }
        
        if (context.valueFactory == null)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("the value factory is not defined in the context");
            context.xmlErrorTrace(e);
            throw e;
        }
        
        // value checking
        try
        {
            // Checks only the given location; the 'true, false' pair means encoding side, not
            // recursive, with @ notation resolved through atNotationContext.
            fr.lanrenix.asnsdk.jrnt.ValueChecker.check(context, runtimeCompUA, value, true, false, atNotationContext);
        }
        catch (Asn1ValueException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
    }
    
    /** Perform a 'not recursive decoding check'.
     * <p> This service performs the checks on a decoded value for the given location only.
     * @param context the context, containing the associated abstract syntax information, the runtime plug-in and system parameters (like tracers)
     * @param runtimeCompUA the location type of the value
     * @param value the ASN.1 value structure
     * @param atNotationContext to resolve @ notation
     * @throws Asn1ValueException is thrown if one invalid ASN.1 constraint is found
     */
    public void notRecursiveDecodingCheck(fr.lanrenix.asnsdk.japi.Context context, fr.lanrenix.asnsdk.japi.vi.ILocationType runtimeCompUA, fr.lanrenix.asnsdk.japi.vi.IValue value, fr.lanrenix.asnsdk.japi.vi.IAtNotationContext atNotationContext) throws Asn1ValueException, IOException
    {
        if ((context == null) || (value == null))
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
            
        if (context.abstractSyntax.isServiceAvailable((short) 14) == false)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }
        
        if (context.valueFactory == null)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("the value factory is not defined in the context");
            context.xmlErrorTrace(e);
            throw e;
        }
        
        // value checking
        try
        {
            // Same as the encoding variant with the first flag 'false' for the decoding side.
            fr.lanrenix.asnsdk.jrnt.ValueChecker.check(context, runtimeCompUA, value, false, false, atNotationContext);
        }
        catch (Asn1ValueException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
    }
}
