package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.vi.IAbstractSyntax;
import fr.lanrenix.asnsdk.japi.vi.IValueFactory;

import java.io.IOException;
import java.io.Writer;

/**
 * <b>Class Context.</b>
 * 
 * This class is the mandatory communication channel between the ASN.1 Java SDK
 * and the user. It is the mean to configure the services (encoding rules, check
 * mode, trace mode) and it is also the means to send back information.
 */

public class Context {

    /** stores the iso 8824 abstract syntax to perform encoding/decoding. */
    protected IAbstractSyntax abstractSyntax;

    /** stores the iso 8824 value factory. */
    protected IValueFactory valueFactory;

    /** stores the valuepath (position of the current decode/encode ASN.1 value ) . */
    public ValuePath valuePath = new ValuePath();

    /**
     * Destination of every trace and XML error report; null disables xmlErrorTrace output
     * entirely.
     */
    protected Writer traceWriter;

    /**
     * Opaque object kept for the caller; this class only stores and returns it.
     */
    protected Object userContext;

    /** activate/deactivate the automatic decoding of non blocked services. */
    protected boolean automaticDecoding = true;

    /** activate/deactivate the constraint checking while encoding (default is false). */
    protected boolean constraintCheckWhileEncoding = false;

    /** activate/deactivate the constraint checking while decoding (default is
     * false). */
    protected boolean constraintCheckWhileDecoding = false;

    /** activate/deactivate the generation of value trace during the encoding. */
    protected boolean valueTraceWhileEncoding = false;

    /** activate/deactivate the generation of value trace during the decoding. */
    protected boolean valueTraceWhileDecoding = false;

    /** activate/deactivate the generation of encoding trace during the encoding. */
    protected boolean encodingTraceWhileEncoding = false;

    /** activate/deactivate the generation of encoding trace during the decoding. */
    protected boolean encodingTraceWhileDecoding = false;

    /** activate/deactivate hexa representation in encoding trace. */
    protected boolean hexaEncodingTrace = true;

    /** activate/deactivate ASCII characters in encoding trace. */
    protected boolean asciiEncodingTrace = true;

    /** integer offsetValue to display the time instead of the UTC time. */
    protected int timeZoneOffset = 0;

    /** specifies the maximum size of the content trace. */
    protected int maxTraceContentSize = 256;

    /** specifies the max number of char per line. */
    protected int lineWidth = 500;

    /** specifies the indentation (nb char) shift into the trace. */
    protected short indentationShift = 2;

    /** activate/desactivate the generation of errors in the log. */
    protected boolean enableXMLErrorTrace = true;

    /** activate/desactivate the generation of indented xml value output. */
    protected boolean indentedXerValueTrace = false;

    /** activate/desactivate the generation of ascii xml value output. */
    protected boolean asciiXerValueTrace = false;

    /**
     * specifies whether the CHOICES should be suppressed during the encoding
     * when equal to their default value.
     */
    protected boolean defaultSuppressionWhileEncoding = false;

    /**
     * specifies whether the CHOICES should be instantiated during the decoding
     * when attached to their default value.
     */
    protected boolean defaultInstanciationWhileDecoding = false;

    /** contains the encoding length of the last encoding. */
    protected int encodingLength;

    /**
     * flag involved into encoding and decoding in order to manage
     * encodingOffset in values.
     */
    protected boolean decodeToSetOffset = false;

    /** the class choosing which union to use while decoding. */
    protected IUnionHelper unionHelper;

    /**
     * contains the minimum number of padding zero added from the end of
     * encoding.
     */
    protected short paddingBitCount;

    /**
     * initial state value indicating that the streaming has not been intialised
     * yet.
     */
    public static final short STREAM_STATE_INITIAL = 0;

    /**
     * the state indicating that the stream is initialised but no command value
     * was found yet.
     */
    public static final short STREAM_STATE_UNDEFINED = 1;

    /**
     * it indicates that the encoding or decododing sequence is over and that
     * the context should not be used again without reinitialization.
     */
    public static final short STREAM_STATE_FINAL = 2;

    /** the true value for boolean (0xff or 1 according to the rules). */
    protected byte asnBERTRUE = (byte) 0xFF;

    /** describes the current state of the streaming encoder. */
    protected short streamState;

    /** strict error mode for encoding and decoding. */
    public static final short ENCDEC_STRICT_MODE = 1;

    /** permissive error mode for encoding and decoding. */
    public static final short ENCDEC_PERMISSIVE_MODE = 2;

    /** informs the level of error tolerance during the encoding operation. */
    protected short errorModeWhileEncoding = Context.ENCDEC_STRICT_MODE;

    /** informs the level of error tolerance during the decoding operation. */
    protected short errorModeWhileDecoding = Context.ENCDEC_STRICT_MODE;

    /**
     * Created with this context as owner. The default handler reads the trace writer lazily, so a
     * writer set after construction is still picked up.
     */
    protected IErrorHandler errorHandler = new DefaultErrorHandler(this);

    /**
     * Set an Abstract Syntax in this context.
     * 
     * @param abstractSyntax
     *            : the Abstract Syntax we want to set in this context.
     */
    public void setAbstractSyntax(IAbstractSyntax abstractSyntax) {
        // Stored as given; the encoders and decoders reject a null abstract syntax with
        // BadConfigurationException before any work starts.
        this.abstractSyntax = abstractSyntax;
    }

    /**
     * Get the Abstract Syntax set in this context.
     * 
     * @return the Abstract Syntax set in this context.
     */
    public IAbstractSyntax getAbstractSyntax() {
        return this.abstractSyntax;
    }

    /**
     * Stored as given, with no null check.
     */
    public void setValueFactory(IValueFactory valueFactoryIface) {
        this.valueFactory = valueFactoryIface;
    }

    public IValueFactory getValueFactory() {
        return this.valueFactory;
    }

    /**
     * Allows to retrieve access to the valuepath at any position.
     * 
     */
    public ValuePath getValuePath() {
        // Returns the live shared instance, not a copy, so changes made by the caller affect the
        // context.
        return this.valuePath;
    }

    /**
     * Passing null turns off XML error traces, because xmlErrorTrace writes only when a writer is
     * set.
     */
    public void setTraceWriter(Writer writer) {
        this.traceWriter = writer;
    }

    public Writer getTraceWriter() {
        return this.traceWriter;
    }

    public void setUserContext(Object o) {
        this.userContext = o;
    }

    public Object getUserContext() {
        return this.userContext;
    }

    /**
     * Set the union helper.
     * 
     * @param helper
     *            the helper class implementing IUnionHelper
     */
    public void setUnionHelper(IUnionHelper helper) {
        // Stored as given; null is accepted and returned unchanged by getUnionHelper.
        this.unionHelper = helper;
    }

    /**
     * Get the unionHelper.
     * 
     * @return unionHelper the object that resolves union ambiguites.
     */
    public IUnionHelper getUnionHelper() {
        return this.unionHelper;
    }

    /**
     * Sets the automaticDecoding.
     * 
     * @param automaticDecoding activate/deactivate the automatic decoding
     * of non blocked services.
     */
    public void setAutomaticDecoding(boolean automaticDecoding) {
        this.automaticDecoding = automaticDecoding;
    }

    /**
     * Gets the automaticDecoding.
     * 
     * @return return the automaticDecoding.
     */
    public boolean isAutomaticDecoding() {
        return this.automaticDecoding;
    }

    /**
     * Sets the constraintCheckWhileEncoding.
     * 
     * @param flag true to activate the constraint checking.
     */
    public void setConstraintCheckWhileEncoding(boolean flag) {
        this.constraintCheckWhileEncoding = flag;
    }

    /**
     * Gets the constraintCheckWhileEncoding.
     * 
     * @return return the constraintCheckWhileEncoding.
     */
    public boolean isConstraintCheckWhileEncoding() {
        return this.constraintCheckWhileEncoding;
    }

    /**
     * Sets the constraintCheckWhileDecoding.
     * 
     * @param flag true to activate the constraint checking.
     */
    public void setConstraintCheckWhileDecoding(boolean flag) {
        this.constraintCheckWhileDecoding = flag;
    }

    /**
     * Gets the constraintCheckWhileDecoding.
     * 
     * @return return the constraintCheckWhileDecoding.
     */
    public boolean isConstraintCheckWhileDecoding() {
        return this.constraintCheckWhileDecoding;
    }

    /**
     * Sets the valueTraceWhileEncoding.
     * 
     * @param flag activate/deactivate the generation of value trace during the
     * encoding.
     */
    public void setValueTraceWhileEncoding(boolean flag) {
        this.valueTraceWhileEncoding = flag;
    }

    /**
     * Gets the valueTraceWhileEncoding.
     * 
     * @return return the valueTraceWhileEncoding.
     */
    public boolean isValueTraceWhileEncoding() {
        return this.valueTraceWhileEncoding;
    }

    /**
     * Sets the valueTraceWhileDecoding.
     * 
     * @param flag activate/deactivate the generation of value trace during the
     * decoding.
     */
    public void setValueTraceWhileDecoding(boolean flag) {
        this.valueTraceWhileDecoding = flag;
    }

    /**
     * Gets the valueTraceWhileDecoding.
     * 
     * @return return the valueTraceWhileDecoding.
     */
    public boolean isValueTraceWhileDecoding() {
        return this.valueTraceWhileDecoding;
    }

    /**
     * Sets the encodingTraceWhileEncoding.
     * 
     * @param flag activate/deactivate the generation of encoding trace during
     * the encoding.
     */
    public void setEncodingTraceWhileEncoding(boolean flag) {
        this.encodingTraceWhileEncoding = flag;
    }

    /**
     * Gets the encodingTraceWhileEncoding.
     * 
     * @return return the encodingTraceWhileEncoding.
     */
    public boolean isEncodingTraceWhileEncoding() {
        return this.encodingTraceWhileEncoding;
    }

    /**
     * Sets the encodingTraceWhileDecoding.
     * 
     * @param flag activate/deactivate the generation of encoding trace during
     * the decoding.
     */
    public void setEncodingTraceWhileDecoding(boolean flag) {
        this.encodingTraceWhileDecoding = flag;
    }

    /**
     * Gets the encodingTraceWhileDecoding.
     * 
     * @return return the encodingTraceWhileDecoding.
     */
    public boolean isEncodingTraceWhileDecoding() {
        return this.encodingTraceWhileDecoding;
    }

    /**
     * Sets the hexaEncodingTrace.
     * 
     * @param flag activate/deactivate hexa representation in encoding trace.
     */
    public void setHexaEncodingTrace(boolean flag) {
        this.hexaEncodingTrace = flag;
    }

    /**
     * Gets the hexaEncodingTrace.
     * 
     * @return return the hexaEncodingTrace.
     */
    public boolean isHexaEncodingTrace() {
        return this.hexaEncodingTrace;
    }

    /**
     * Sets the asciiEncodingTrace.
     * 
     * @param flag activate/deactivate ASCII characters in encoding trace.
     */
    public void setAsciiEncodingTrace(boolean flag) {
        this.asciiEncodingTrace = flag;
    }

    /**
     * Gets the asciiEncodingTrace.
     * 
     * @return return the asciiEncodingTrace.
     */
    public boolean isAsciiEncodingTrace() {
        return this.asciiEncodingTrace;
    }

    /**
     * Sets the timeZoneOffset.
     * 
     * @param diff the difference between the local and the gmt time.
     */
    public void setTimeZoneOffset(int diff) {
        this.timeZoneOffset = diff;
    }

    /**
     * Gets the timeZoneOffset.
     * 
     * @return return the timeZoneOffset.
     */
    public int getTimeZoneOffset() {
        return this.timeZoneOffset;
    }

    /**
     * Sets the maxTraceContentSize.
     * 
     * @param maxTraceContentSize the max size of the content trace.
     */
    public void setMaxTraceContentSize(int maxTraceContentSize) {
        this.maxTraceContentSize = maxTraceContentSize;
    }

    /**
     * Gets the maxTraceContentSize.
     * 
     * @return return the maxTraceContentSize.
     */
    public int getMaxTraceContentSize() {
        return this.maxTraceContentSize;
    }

    /**
     * Sets the lineWidth.
     * 
     * @param lineWidth the number of char per line.
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Gets the lineWidth.
     * 
     * @return return the lineWidth.
     */
    public int getLineWidth() {
        return this.lineWidth;
    }

    /**
     * Sets the indentationShift.
     * 
     * @param indentationShift the indentation (nb char) shift into the trace.
     */
    public void setIndentationShift(int indentationShift) {
        // Narrowed to short, so values outside the short range wrap; for example 65538 becomes 2.
        // A negative shift makes the indentation loops in xmlErrorTrace write no spaces.
        this.indentationShift = (short) indentationShift;
    }

    /**
     * Gets the indentationShift.
     * 
     * @return return the indentationShift.
     */
    public int getIndentationShift() {
        // Widened back to int, so any value that wrapped in the setter comes back in its wrapped
        // form.
        return this.indentationShift;
    }

    /**
     * Sets the indented xml format output value.
     * 
     * @param flag if true the output value will be indented.
     */
    public void setIndentedXerValueTrace(boolean flag) {
        this.indentedXerValueTrace = flag;
    }

    /**
     * Gets if the valuetrace xml is indented or not.
     * 
     * @return return if the valuetrace xml is indented or not.
     */
    public boolean isIndentedXerValueTrace() {
        return this.indentedXerValueTrace;
    }

    /**
     * Sets the ascii conversion of the xml output value.
     * 
     * @param flag if true the output value will be converted to ascii. If
     *            false there won't be any ascii conversion.
     */
    public void setAsciiXerValueTrace(boolean flag) {
        this.asciiXerValueTrace = flag;
    }

    /**
     * Gets if the valuetrace xml is converted to ascii or not.
     * 
     * @return return if the valuetrace xml is converted to ascii or not.
     */
    public boolean isAsciiXerValueTrace() {
        return this.asciiXerValueTrace;
    }

    /**
     * Sets the errorTrace.
     * 
     * @param flag activate/desactivate the generation of errors in the log.
     */
    public void setErrorTrace(boolean flag) {
        this.enableXMLErrorTrace = flag;
    }

    /**
     * Gets the errorTrace.
     * 
     * @return return the errorTrace.
     */
    public boolean isErrorTrace() {
        return this.enableXMLErrorTrace;
    }

    /**
     * Sets the defaultSuppressionWhileEncoding.
     * 
     * @param flag specifies whether the CHOICES should be suppressed during the
     * encoding when equal to their default value.
     */
    public void setDefaultSuppressionWhileEncoding(boolean flag) {
        this.defaultSuppressionWhileEncoding = flag;
    }

    /**
     * Gets the defaultSuppressionWhileEncoding.
     * 
     * @return return the defaultSuppressionWhileEncoding.
     */
    public boolean isDefaultSuppressionWhileEncoding() {
        return this.defaultSuppressionWhileEncoding;
    }

    /**
     * Sets the defaultInstantiationWhileDecoding.
     * 
     * @param flag specifies whether the CHOICES should be instantiated during
     * the decoding when attached to their default value.
     */
    public void setDefaultInstantiationWhileDecoding(boolean flag) {
        // The field keeps the spelling "Instanciation" while the accessor methods use
        // "Instantiation".
        this.defaultInstanciationWhileDecoding = flag;
    }

    /**
     * Gets the defaultInstantiationWhileDecoding.
     * 
     * @return return the defaultInstantiationWhileDecoding.
     */
    public boolean isDefaultInstantiationWhileDecoding() {
        return this.defaultInstanciationWhileDecoding;
    }

    /**
     * Get the value of encodingLength (in BITS).
     * 
     * @return value of encodingLength.
     */
    public int getEncodingLength() {
        // Measured in bits, not bytes; callers wanting bytes must convert themselves.
        return this.encodingLength;
    }

    /**
     * Set the value of encodingLength (in Bits).
     * 
     * @param newEncodingLength
     *            desired value of encodingLength.
     */
    public void setEncodingLength(int newEncodingLength) {
        this.encodingLength = newEncodingLength;
    }

    /**
     * Get the number of padding bits added at the end of the encoding.
     * 
     * @return value of paddingBitCount.
     */
    public short getPaddingBitCount() {
        return this.paddingBitCount;
    }

    /**
     * Set the number of padding bits added at the end of the encoding.
     * 
     * @param padding
     *            short value.
     */
    public void setPaddingBitCount(short padding) {
        this.paddingBitCount = padding;
    }

    /**
     * Set the BER/DER encoding of the ASN.1 boolean <b>TRUE</b> value.
      * 
     * @param encBerTrue : byte value, either 0xFF (default) or 0x01.
     */
    public void setEncodingBerTrueValue(byte encBerTrue) {
        // Any byte is stored, even though the documented values are 0xFF and 0x01.
        this.asnBERTRUE = encBerTrue;
    }

    /**
     * Get the BER/DER encoding of ASN.1 boolean <b>TRUE</b> value.
     * 
     * @return Byte value, either 0xFF or 0x01.
     */
    public byte getEncodingBerTrueValue() {
        return this.asnBERTRUE;
    }

    /**
     * Sets the value of the variable streamState.
     * 
     * @param streamState the value of the variable streamState.
     */
    public void setStreamState(short streamState) {
        // Not validated against the STREAM_STATE_ constants; the public encode and decode entry
        // points reset it to STREAM_STATE_INITIAL.
        this.streamState = streamState;
    }

    /**
     * Gets the value of the variable streamState.
     * 
     * @return return the value of the variable streamState.
     */
    public short getStreamState() {
        return this.streamState;
    }

    /**
     * Gets exception data and writes an xml structure containing: nature,
     * description, ErrorOffset & Valuepath (optional).
     * 
     * @param e Exception which can be a Asn1ValueException a IOException.
     */
    public void xmlErrorTrace(Exception e) throws IOException {
        // Nothing is written unless error tracing is enabled and a writer is present; otherwise
        // the call does nothing. Write failures propagate as IOException.
        if (this.enableXMLErrorTrace && this.traceWriter != null) {
            this.traceWriter.write("\n<error>\n");
            // description
            int i;
            for (i = 0; i < this.indentationShift; i++) {
                this.traceWriter.write(" ");
            }
            this.traceWriter.write("<description>");
            // The message is escaped so that it cannot break the XML element around it.
            StringBuffer buff = new StringBuffer();

            String descr = e.getMessage();
            if (descr == null) {
                // A null message is written as an empty description element, not as the text
                // "null".
                descr = "";
            }
            // Counts the escaped output length; for example the message "a<b" gives 1 + 4 + 1 = 6.
            int k = 0;

            for (int j = 0; j < descr.length(); j++) {
                char c = descr.charAt(j);
                if (c == '&') {
                    buff.append("&amp;");
                    k += 5;
                } else if (c == '<') {
                    buff.append("&lt;");
                    k += 4;
                } else if (c == '>') {
                    buff.append("&gt;");
                    k += 4;
                } else {
                    buff.append(descr.charAt(j));
                    k++;
                }
            } 

            this.traceWriter.write(buff.toString());
            this.traceWriter.write("</description>\n");

            // nature
            for (i = 0; i < this.indentationShift; i++) {
                this.traceWriter.write(" ");
            }
            this.traceWriter.write("<nature>");
            this.traceWriter.write(e.getClass().getName());
            this.traceWriter.write("</nature>\n");

            // Only Asn1ValueException carries an offset and a value path.
            if (e instanceof Asn1ValueException) {
                // errorOffset
                if (((Asn1ValueException) e).getErrorOffset() != 0) {
                    for (i = 0; i < this.indentationShift; i++) {
                        this.traceWriter.write(" ");
                    }
                    this.traceWriter.write("<ErrorOffset>"
                            + ((Asn1ValueException) e).getErrorOffset());
                    this.traceWriter.write("</ErrorOffset>\n");
                }

                // Valuepath
                if (((Asn1ValueException) e).valuePath != null && ((Asn1ValueException) e).valuePath.getCount() != 0) {
                    for (i = 0; i < this.indentationShift; i++) {
                        this.traceWriter.write(" ");
                    }
                    this.traceWriter.write("<ValuePath>"
                            + ((Asn1ValueException) e).getValuePath());
                    this.traceWriter.write("</ValuePath>\n");
                }
            }

            // end error
            this.traceWriter.write("</error>\n");
        }
    }

    /**
     * Gets flag deciding the action to be taken during decoding after ENCODE,
     * RENCODE or SET_OFFSET command.
     * 
     * @return flag deciding action after ENCODE, RENCODE or SET_OFFSET.
     */
    public boolean isDecodeToSetOffset() {
        return this.decodeToSetOffset;
    }

    /**
     * Sets the flag deciding the action to be taken during decoding after
     * ENCODE, RENCODE or SET_OFFSET command.
     * 
     * @param rencode
     *            flag deciding action after ENCODE, RENCODE or SET_OFFSET.
     */
    public void setDecodeToSetOffset(boolean rencode) {
        this.decodeToSetOffset = rencode;
    }

    /**
     * Sets the errorMode.
     * 
     * @param mode : the level of error tolerance required for the decoding.
     */
    public void setErrorModeWhileDecoding(short mode)
            throws BadConfigurationException {
        // Only the two ENCDEC_ constants are accepted; any other value throws and keeps the
        // previous mode.
        switch (mode) {
        case ENCDEC_STRICT_MODE:
        case ENCDEC_PERMISSIVE_MODE:
            this.errorModeWhileDecoding = mode;
            break;
        default:
            throw new BadConfigurationException(
                    "Unexpected value of checking mode.");
        }
    }

    /**
     * Gets the error Mode While Decoding.
     * 
     * @return return the errorModeWhileDecoding.
     */
    public short getErrorModeWhileDecoding() {
        return this.errorModeWhileDecoding;
    }

    /**
     * Sets the errorMode.
     * 
     * @param mode : the level of error tolerance required for the encoding.
     */
    public void setErrorModeWhileEncoding(short mode)
            throws BadConfigurationException {
        // Same rule as for decoding: any other value throws and keeps the previous mode.
        switch (mode) {
        case ENCDEC_STRICT_MODE:
        case ENCDEC_PERMISSIVE_MODE:
            this.errorModeWhileEncoding = mode;
            break;
        default:
            throw new BadConfigurationException(
                    "Unexpected value of checking mode.");
        }
    }

    /**
     * Gets the error Mode While Encoding.
     * 
     * @return return the errorModeWhileEncoding.
     */
    public short getErrorModeWhileEncoding() {
        return this.errorModeWhileEncoding;
    }

    /**
     * Set an error handler.
     * 
     * @param handler
     *            : the error handler to use; a null handler is ignored.
     */
    public void setErrorHandler(IErrorHandler handler) {
        // Null is ignored, so a handler is always present.
        if (handler != null) {
            this.errorHandler = handler;
        }
    }

    /**
     * Returns the handler whose 'processError' operation will be launched each
     * time an asn.1 error is encountered.
     * <p>
     * The user can set his own asn.1 error handler by calling the
     * 'setErrorHandler' operation.
     * 
     * @return the error handler.
     * 
     */
    public IErrorHandler getErrorHandler() {
        return this.errorHandler;
    }
}
