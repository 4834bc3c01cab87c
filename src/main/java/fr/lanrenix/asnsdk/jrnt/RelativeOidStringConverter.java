package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.LimitationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Low level conversion methods for RELATIVE-OID values.
 */
public class RelativeOidStringConverter
	extends OidConverter {
		
    /**
     * Converts the BER encoding of a RELATIVE-OID into its string representation.
     * @param encoding An OS of the BER encoding of a RELATIVE-OID.
     * @param separator char placed between successive arcs.
     * @return The list of successive arcs separated by the separator character.
     * @throws InvalidValueException if an arc of the encoding is invalid.
     * @throws LimitationException if an arc cannot be handled.
     */    
	public static String toString(byte[] encoding, char separator) throws LimitationException, InvalidValueException
    {
        // Each arc takes at least one byte, so encoding.length slots always suffice.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(encoding);
        int[] arcs = new int[encoding.length];
        int arcCount = 0;
        // The first arc is decoded before the loop, so an empty encoding still makes one decode
        // attempt.
        arcs[arcCount ++] = OidConverter.berDecodeArc(inputStream);
        while (inputStream.available() > 0)
        {
            arcs[arcCount ++] = OidConverter.berDecodeArc(inputStream);
        }
        return OidConverter.arcsToString(arcs, arcCount, separator);
    }

    /**
     * Converts a string representing a RELATIVE-OID
	 * into the corresponding BER OS value of the RELATIVE-OID.
     * @param value The string corresponding to a RELATIVE-OID.
     * @return An OS of the BER encoding of a RELATIVE-OID.
     * @throws InvalidValueException if the string does not contain any valid arc.
     * @throws LimitationException if an arc cannot be handled.
     */   
    public static byte[] valueOf(String value)
        throws LimitationException, InvalidValueException
    {
        int[] arcs = OidConverter.stringToArcs(value, null);
	// At least one arc is required; an empty arc list is rejected.
	if (arcs.length < 1)
        {
            throw new InvalidValueException("the OID encoding is invalid");
        }

        // The size is only an initial hint; the stream grows as needed.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(value.length()/2 + 1);
        for (int i = 0; i< arcs.length; i++)
        {
			OidConverter.berEncodeArc(arcs[i], outputStream);
        }

        return outputStream.toByteArray();
    }
}
