package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IDecoder;

import java.io.IOException;

/** XER Decoder.
 *
 */
public class XerDecoder implements IDecoder
{
    
    /** Get the service identifier.
     */
    public short getServiceId()
    {
        // Service id 9, used by all four decode overloads in their availability check.
        return 9;
    }
    
    /** Decode the ASN.1 Value.
     * @param context the context, containing the associated abstract syntax information, the runtime plug-in and system parameters (like tracers)
     * @param typeId the type of the value to be decoded
     * @param value the ASN.1 value receiving the decoded data
     * @param inputStream the input stream holding the encoded value
     * @return returns the number of bytes of the encoded value in the input stream
     */
    public int decode(fr.lanrenix.asnsdk.japi.Context context, int typeId, fr.lanrenix.asnsdk.japi.vi.IValue value, java.io.InputStream inputStream) throws Asn1ValueException, IOException
    {
        // The stream state is reset only after the null checks pass, so a null argument leaves a
        // previous state in place.
        if ((context == null) || (value == null) || (inputStream == null))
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
            
        if (context.abstractSyntax.isServiceAvailable((short) 9) == false)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }
        
        try
        {
            // call the Java Runtime API
            return fr.lanrenix.asnsdk.jrnt.XerDecoder.decode(context, typeId, value, inputStream, fr.lanrenix.asnsdk.japi.ConfigurationManager.getMaxPduLength());
        }
        catch (Asn1ValueException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
        catch(IOException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
    }
    
    /** Decode the ASN.1 Value.
     * @param context the context, containing the associated abstract syntax information, the runtime plug-in and system parameters (like tracers)
     * @param inputStream the input stream holding the encoded value
     * @throws Asn1ValueException is thrown if the encoded value break an ASN1 constraint
     */
    public fr.lanrenix.asnsdk.japi.vi.TypedValue decode(fr.lanrenix.asnsdk.japi.Context context, java.io.InputStream inputStream) throws Asn1ValueException, IOException
    {
        // No typeId or target value is supplied; the runtime chooses the type and returns it
        // inside a TypedValue.
        if ((context == null) || (inputStream == null))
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
            
        if (context.abstractSyntax.isServiceAvailable((short) 9) == false)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }
        
        try
        {
            // call the Java Runtime API
            return fr.lanrenix.asnsdk.jrnt.XerDecoder.decode(context, inputStream, fr.lanrenix.asnsdk.japi.ConfigurationManager.getMaxPduLength());
        }
        catch (Asn1ValueException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
        catch(IOException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
    }
    
    /** Decode the ASN.1 Value.
     * @param context the context, containing the associated abstract syntax information, the runtime plug-in and system parameters (like tracers)
     * @param typeId the type of the value to be decoded
     * @param value the ASN.1 value receiving the decoded data
     * @param inputStream the input stream holding the encoded value
     * @param pduLen the number of bytes to consume in the input stream
     * @return returns the number of bytes of the encoded value in the input stream
     */
    public int decode(fr.lanrenix.asnsdk.japi.Context context, int typeId, fr.lanrenix.asnsdk.japi.vi.IValue value, java.io.InputStream inputStream, int pduLen) throws Asn1ValueException, IOException
    {
        if ((context == null) || (value == null) || (inputStream == null))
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
            
        if (context.abstractSyntax.isServiceAvailable((short) 9) == false)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }
        
        try
        {
            // call the Java Runtime API
            return fr.lanrenix.asnsdk.jrnt.XerDecoder.decode(context, typeId, value, inputStream, pduLen);
        }
        catch (Asn1ValueException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
        catch(IOException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
    }
    
    /** Decode the ASN.1 Value.
     * @param context the context, containing the associated abstract syntax information, the runtime plug-in and system parameters (like tracers)
     * @param inputStream the input stream holding the encoded value
     * @param pduLen the number of bytes to consume in the input stream
     * @throws Asn1ValueException is thrown if the encoded value break an ASN1 constraint
     */
    public fr.lanrenix.asnsdk.japi.vi.TypedValue decode(fr.lanrenix.asnsdk.japi.Context context, java.io.InputStream inputStream, int pduLen) throws Asn1ValueException, IOException
    {
          // Same as the two-argument form except that pduLen is used in place of the configured
          // maximum.
          if ((context == null) || (inputStream == null))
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
            
        if (context.abstractSyntax.isServiceAvailable((short) 9) == false)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }
        
        try
        {
            // call the Java Runtime API
            return fr.lanrenix.asnsdk.jrnt.XerDecoder.decode(context, inputStream, pduLen);
        }
        catch (Asn1ValueException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
        catch(IOException e)
        {
            context.xmlErrorTrace(e);
            throw e;
        }
    }
}
