package fr.lanrenix.asnsdk.jrnt;

/** Class that gives you information about the JAVA VM used */
public class JavaVersion
{
	private static final int javaVersion = computeVersion() ;
	
	private static int computeVersion()
	{
		// This is the default answer when the probe below fails. The result is computed once and
		// cached in a static field.
		int toReturn = 13 ;
		try
		{
			// Throwable.getCause() is missing before 1.4, so the call fails there
			Throwable t = new Throwable() ;
			Throwable cause = t.getCause() ;
			// This line is reached only if getCause exists on the running VM.
			toReturn = 14 ;
		}
		catch(Throwable e){}
		return toReturn ;
	}
	
	/**
	 * @return return 13 if JDK13 or / 14 if JDK14
	 */
	public static int getVersion()
	{
		return javaVersion ;
	}
}
