package fr.lanrenix.asnsdk.japi;

/**
*Specifies a BER tag and its occurrence number.
*/

public class BerTagOcc
{
	public byte[]       tag;
	/**
	 * Defaults to 0 when the one-argument constructor is used.
	 */
	public int          occ;


	/**
	*Builds a BerTagOcc with the specified tag and the default occurrence number.
	*@param tag a byte array storing the BER tag
	*/
	public BerTagOcc (byte[] tag)
	{
		this.tag = tag;
	}


	/**
	*Builds a BerTagOcc
	*@param tag a byte array storing the BER tag
	*@param occ the occurrence number of the BER tag
	*/
	public BerTagOcc (byte[] tag, int occ)
	{
		this.tag = tag;
		this.occ = occ;
	}
}
