package fr.lanrenix.asnsdk.japi;

/** XER Tag Occurrence Data.
 *  Tag name and occurrence of one step of a value path.
 */
public class XerTagOcc
{
	/** The name of the tag for the occurrence path */
	public String tag;
	
	/** The SEQUENCE OF or SET OF occurrence  */
	public int occ;

	/**
	 * occ stays 0 here, the value used for a step that is not an element of a list.
	 */
	public XerTagOcc(String t)
	{
		tag = t;
	}

	public XerTagOcc(String t, int o)
	{
		tag = t;
		occ = o;
	}
}
