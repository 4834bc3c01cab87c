package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IEncoder;

import java.io.IOException;

/** XER Encoder.
 *
 */
public class XerEncoder implements IEncoder
{
    
    /** Get the service identifier.
     */
    public short getServiceId()
    {
        // Service id 8, matched by the availability check in encode.
        return 8;
    }
    
    /** Encode the ASN.1 Value.
     * @param context the context, containing the associated abstract syntax information, the runtime plug-in and system parameters (like tracers)
     * @param typeId the type of the value to be encoded
     * @param value the ASN.1 value to be encoded
     * @param outputStream the stream where the encoded value should be encoded
     * @return returns the number of encoded bytes in the output stream
     * @throws Asn1ValueException is thrown if the ASN.1 value break an ASN1 constraint
     * @throws IOException is thrown if an error is detected by the stream operation
     */
    public int encode(fr.lanrenix.asnsdk.japi.Context context, int typeId, fr.lanrenix.asnsdk.japi.vi.IValue value, java.io.OutputStream outputStream) throws Asn1ValueException, IOException
    {
        // All three arguments are mandatory; the encoder does not require a value factory.
        if ((context == null) || (value == null) || (outputStream == null))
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
            
        if (context.abstractSyntax.isServiceAvailable((short) 8) == false)
        {
            fr.lanrenix.asnsdk.japi.BadConfigurationException e = new fr.lanrenix.asnsdk.japi.BadConfigurationException("this service is not available for this abstract syntax");
            context.xmlErrorTrace(e);
            throw e;
        }
        
        // Both constraint errors and stream errors are traced and then rethrown to the caller.
        try
        {
            // call the Java Runtime API
            return fr.lanrenix.asnsdk.jrnt.XerEncoder.encode(context, typeId, value, outputStream);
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
