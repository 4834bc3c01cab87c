package fr.lanrenix.asnsdk.japi.vi;

/**
 * This interface allows only to have one
 * access to the value of the BerTag. Extends
 * this interface to get more access to manage
 * specific BER used for encoding/decoding
 * processes.
 *
 */
public interface IBerTag {

    /**
     * Gets the BerTag as a array of java
     * <code>byte</code> containing the first octet
     * ONLY if it is a valid BerTag.
     * 
     * @return The value of the BerTag.
     * @throws DysfunctionException If the BerTag is not a valid Ber Tag.
     */
    public byte[] getByteArrayValue();

    /**
     * Gets the BerTag as a string 
     * encapsuling the protected java
     * <code>IBerTag.toString()</code> method.
     * 
     * @return The value of the BerTag.
     */
    public String berTagtoString();
}
