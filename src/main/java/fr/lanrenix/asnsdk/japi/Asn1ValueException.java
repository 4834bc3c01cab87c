package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.jrnt.JavaVersion;

/**
*This exception is thrown as soon as an error concerning the parsing of an ASN.1 value is detected.
*It contains the location and the path in the parsed value of the location of the error.
*/
public class Asn1ValueException extends Exception
{
    /**
     * Stays 0 when a constructor without an offset is used, so 0 is also the value reported when
     * no offset is known.
     */
    protected int            	  errorOffset;
    /**
     * Holds a clone of the path given to the constructor, so later changes to the caller's path do
     * not alter the reported location.
     */
    protected ValuePath       	  valuePath;
    /**
     * Kept in a field of its own, so getCause returns only what was set through initCause here and
     * not any cause held by Throwable.
     */
    protected Throwable			  cause;


    /**
     * Creates a Asn1ValueException.
	 * @param msg the message of the exception
    */
    public Asn1ValueException (String msg)
    {
		super(msg);
	}


    /**
     * Creates a Asn1ValueException without an offset in the stream.
	 * If a valid location in the tested value is provided it should be added.
     *
     * @param msg a message explaining the exception
     * @param path a valid location in the tested value.
     */
    public Asn1ValueException (String msg, ValuePath path)
    {
		super(msg);
       	if (path != null)
           	valuePath = path.getClone();
    }


    /**
     * Creates a Asn1ValueException. The error offset and a valid location in the tested value should be provided.
     *
     * @param msg a message explaining the exception.
     * @param offset the location of the error in the stream.
     * @param path a valid location in the tested value.
     */
    public Asn1ValueException (String msg, int offset, ValuePath path)
    {
		super(msg);
       	this.errorOffset = offset;
       	if (path != null)
           	this.valuePath = path.getClone();
	}


	/**
	 * Sets the cause of this exception.
	 */
	public Throwable initCause(Throwable cause)
	{
		// Unlike Throwable.initCause, this can be called more than once and accepts this exception
		// itself; every call replaces the stored cause.
		this.cause = cause;
		return this;
	}


	/**
	 * Returns the cause of this exception.
	 */
	public Throwable getCause()
	{
		return cause;
	}


    /**
     * Returns the stream offset of the error.
     *
     * @return the stream offset of the error
     */
    public int getErrorOffset()
    {
       	return errorOffset;
    }


    /**
     * Returns an object containing a description of the location of the error in the tested value.
     *
     * @return a description of the location of the error in the tested value.
     */
   public ValuePath getValuePath()
   {
       	// A missing path is created lazily, so callers never receive null; the first call also
       	// fixes the empty path on this exception.
       	if (valuePath == null)
           	valuePath = new ValuePath();
       	return valuePath;
   }


   /**
	* Adds the trace of the cause exception.
	*/
   public void printStackTrace()
   {
		super.printStackTrace();
		// On runtime versions below 14 the cause trace is printed here by hand; from 14 on,
		// nothing is printed here, so the super call's output is the only place the cause can
		// appear.
		if (cause != null && JavaVersion.getVersion() < 14)
		{
			System.err.print("Caused by: ");
			cause.printStackTrace();
		}
	  	// Offset and path are always appended after the trace, even when the exception was built
	  	// without them (offset 0, empty path).
	  	System.err.println("ErrorOffset: " + getErrorOffset());
       	System.err.println("ValuePath: " + getValuePath());
   }

	// (Javadoc inherited)
	public void printStackTrace(java.io.PrintStream s)
	{
		super.printStackTrace(s);
		// Same version rule as the no-argument form, writing to the given stream instead of
		// standard error.
		if (cause != null && JavaVersion.getVersion() < 14)
		{
			s.print("Caused by: ");
			cause.printStackTrace(s);
		}
		s.println("ErrorOffset: " + getErrorOffset());
		s.println("ValuePath: " + getValuePath());
   }

	// (Javadoc inherited)
	public void printStackTrace(java.io.PrintWriter s)
	{
		super.printStackTrace(s);
		// Same version rule as the no-argument form, writing to the given writer.
		if (cause != null && JavaVersion.getVersion() < 14)
		{
			s.print("Caused by: ");
			cause.printStackTrace(s);
		}
		s.println("ErrorOffset: " + getErrorOffset());
		s.println("ValuePath: " + getValuePath());
   }
}
