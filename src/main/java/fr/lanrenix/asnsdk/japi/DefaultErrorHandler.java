package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.jrnt.JavaVersion;

import java.io.IOException;
import java.io.Writer;

/**
 * This class offers you the possibility to catch asn.1 errors in order to handle
 * the management of asn.1 errors. 
 * This default handler has a very simple behavior because it just writes the error
 * to the trace writer of the context.
 * If you want to implement your own handler, you have to inherit from IErrorHandler
 * and code your own manager.
 * */
public class DefaultErrorHandler implements IErrorHandler{
    
    private Context context;
    
    private Writer writer;
    
    /**
     * Constructor.
     * @param c the context whose trace writer receives the errors
     * 
     * */
    public DefaultErrorHandler(Context c) {
        this.context = c;
        // May capture null if the context has no writer yet; processError retries the lookup.
        this.writer = this.context.getTraceWriter();
    }
    
    /**
     * The process error function.
     * @return a command to indicate the software what to do after the error handling 
     * @param e The exception.
     * 
     * */
    public short processError(Asn1ValueException e) {
        
        
        //if the trace writter has not been initialized in the constructor, 
        //we initialize it during the error notification
        if(writer == null) {
            // Caches the first non-null writer. A writer replaced on the context later is not seen
            // here.
            writer = context.getTraceWriter();
        }
        if(writer != null) {
            StringBuffer buff = new StringBuffer();
            buff.append("Error notification:\n");
            buff.append(e.toString()).append("\n");
            //the cause is only appended when the reported Java version is below 14
            if(e.getCause() != null && JavaVersion.getVersion() < 14) {
                buff.append("Caused by: \n");
                buff.append(e.getCause().toString()).append("\n");
            }
            buff.append("ErrorOffset: ");
            buff.append(e.getErrorOffset()).append("\n");
            buff.append("ValuePath: ");
            buff.append(e.getValuePath()).append("\n");
            try {
                // Write failures are discarded, so error reporting never raises its own exception.
                writer.write(buff.toString());
            } catch (IOException ioe) {
            //write failures are discarded.
                
            }
        }
        //command telling the software what to do after the error
        return IErrorHandler.RESUME;
    }
    
}
