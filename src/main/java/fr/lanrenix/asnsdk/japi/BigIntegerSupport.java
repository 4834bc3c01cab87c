package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IBigIntegerSupport;

import java.math.BigInteger;

/**
*Converts a string to an integer represented as a big-endian byte array and vice versa.
*When converting a string to an Integer, a digit might be preceded by a minus sign.
*This class is based on the BigInteger class of the Java API.
*/
public class BigIntegerSupport implements IBigIntegerSupport
{
	// (Javadoc inherited)
	public short getServiceId()
	{
		return ConfigurationManager.SERVICE_BIG_INTEGER_SUPPORT;
	}


	/**
	 * Creates a string corresponding to the value of the big-endian byte array.
	 * The string contains a sequence of digits preceded by a "-" sign if the top bit is set to 1.
	 */
	public String byteArrayToString(byte[] value) throws NumberFormatException
	{
		// The array is read as two's complement, so a set top bit gives a negative number; for
		// example {0xFF} gives "-1" and {0x00,0xFF} gives "255".
		return new BigInteger(value).toString();
	}


	/**
	 * Creates a big-endian byte array corresponding to the value of the string.
	 * The string should contain a sequence of digits preceded by an optional "-" sign.
	 */
	public byte[] stringToByteArray(String value) throws NumberFormatException
	{
		// Throws NumberFormatException for empty or non-decimal input; the output is the shortest
		// two's complement form, so "128" gives {0x00,0x80}.
		return new BigInteger(value).toByteArray();
	}
}
