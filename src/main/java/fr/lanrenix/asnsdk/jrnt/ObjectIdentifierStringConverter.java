package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.LimitationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * This class allows to convert an <code>ObjectIdentifier</code> into
 * a dotted string, and a dotted string into an <code>ObjectIdentifier</code>
 * as <i>ASN.1</i> value.
 * <p>
 * For example, a <code>ObjectIdentifier</code> which is <code>{2 1 13 1}</code>
 * returns, for a '.' separator, the following formatted output:
 * <code>2.1.13.1</code>.
 */
public class ObjectIdentifierStringConverter
    extends OidConverter
{
/**
 * Root arcs that may be written by name in string form; the two aliases of each root map to the
 * same number.
 */
private static final PredefinedArc[] predefinedArcs = new PredefinedArc[5];

static
{
    {
    PredefinedArc[] ccittArcs= new PredefinedArc[5];
    {
        PredefinedArc[] recommendationArcs= new PredefinedArc[26];
        recommendationArcs[0]= new PredefinedArc("a",                       1, null);  
        recommendationArcs[1]= new PredefinedArc("b",                       2, null);  
        recommendationArcs[2]= new PredefinedArc("c",                       3, null); 
        recommendationArcs[3]= new PredefinedArc("d",                       4, null); 
        recommendationArcs[4]= new PredefinedArc("e",                       5, null);
        recommendationArcs[5]= new PredefinedArc("f",                       6, null);
        recommendationArcs[6]= new PredefinedArc("g",                       7, null);
        recommendationArcs[7]= new PredefinedArc("h",                       8, null);
        recommendationArcs[8]= new PredefinedArc("i",                       9, null);
        recommendationArcs[9]= new PredefinedArc("j",                      10, null);
        recommendationArcs[10]= new PredefinedArc("k",                     11, null);
        recommendationArcs[11]= new PredefinedArc("l",                     12, null);
        recommendationArcs[12]= new PredefinedArc("m",                     13, null);
        recommendationArcs[13]= new PredefinedArc("n",                     14, null);
        recommendationArcs[14]= new PredefinedArc("o",                     15, null);
        recommendationArcs[15]= new PredefinedArc("p",                     16, null);
        recommendationArcs[16]= new PredefinedArc("q",                     17, null);
        recommendationArcs[17]= new PredefinedArc("r",                     18, null);
        recommendationArcs[18]= new PredefinedArc("s",                     19, null);
        recommendationArcs[19]= new PredefinedArc("t",                     20, null);
        recommendationArcs[20]= new PredefinedArc("u",                     21, null);
        recommendationArcs[21]= new PredefinedArc("v",                     22, null);
        recommendationArcs[22]= new PredefinedArc("w",                     23, null);
        recommendationArcs[23]= new PredefinedArc("x",                     24, null);
        recommendationArcs[24]= new PredefinedArc("y",                     25, null);
        recommendationArcs[25]= new PredefinedArc("z",                     26, null);

        ccittArcs[0]= new PredefinedArc("recommendation",           0, recommendationArcs);
    }
        ccittArcs[1]= new PredefinedArc("question",                 1, null);
        ccittArcs[2]= new PredefinedArc("administration",           2, null);
        ccittArcs[3]= new PredefinedArc("network-operator",         3, null);
        ccittArcs[4]= new PredefinedArc("identified-organization",  4, null);

        predefinedArcs[0]= new PredefinedArc("itu-t",                   0, ccittArcs);
        // Both names share one child table, so named children resolve the same under either root.
        predefinedArcs[1]= new PredefinedArc("ccitt",                   0, ccittArcs);
    }

    {
        PredefinedArc[] isoArcs= new PredefinedArc[4];
        isoArcs[0]= new PredefinedArc("standard",                  0, null);
        isoArcs[1]= new PredefinedArc("registration-authority",    1, null);
        isoArcs[2]= new PredefinedArc("member-body",               2, null);
        isoArcs[3]= new PredefinedArc("identified-organization",   3, null);

        predefinedArcs[2]= new PredefinedArc("iso",          1, isoArcs);
    }

  // No named child arcs are defined under this root.
  predefinedArcs[3]= new PredefinedArc("joint-iso-itu-t",          2, null);
  predefinedArcs[4]= new PredefinedArc("joint-iso-ccitt",          2, null);
}

/**
 * Returns the string form as described by the supplied BER encoding.
 * The BER encoding is assumed to be a valid encoding of an object identifier.
 *
 * @param encoding the BER encoding for which a string form must be generated.
 * @param separator the separator to insert between the arcs
 */
public static String toString(byte[] encoding, char separator)
throws LimitationException, InvalidValueException
{
    ByteArrayInputStream inputStream= new ByteArrayInputStream(encoding);
    // At most one arc per encoded byte, plus one because the first encoded
    // number holds the first 2 arcs.
    int[] arcs= new int[encoding.length+1];

    // The first number holds the 2 first arcs.
    int firstNumber= berDecodeArc(inputStream);

    // Split the first number into the first arc (0, 1 or 2) and the second arc.
    if (firstNumber < 0x50)
    {
        if (firstNumber < 0x28)
        {
          arcs[0]= 0;
          arcs[1]= firstNumber;
        }
        else
        {
            arcs[0]= 1;
            arcs[1]= firstNumber - 0x28;
        }
    }
    else
    {
        arcs[0]= 2;
        arcs[1]= firstNumber - 0x50;
    }

    int arcCount= 2;
    // Arcs are decoded until the stream is empty; each arc takes at least one byte, so the array
    // cannot overflow.
    while (inputStream.available()>0)
    {
        arcs[arcCount++]= berDecodeArc(inputStream);
    }

    return arcsToString(arcs, arcCount, separator);
}

/**
 * Builds a BER encoding as described by the supplied string form.
 * Knowledge about predefined arc names is needed to resolve this string form.
 *
 * @param value the string form to convert into an BER encoding.
 */
public static byte[] valueOf(String value)
throws LimitationException, InvalidValueException
{
    int[] arcs= stringToArcs(value, predefinedArcs);
    // At least two arcs are required, the root must be 0 to 2, and under roots 0 and 1 the second
    // arc must be 39 or less, or the combined first number would be ambiguous.
    if (arcs.length<2 || ((arcs[0]<=1) && (arcs[1]>39)) || arcs[0]>2)
      throw new InvalidValueException("the OID encoding is invalid");
    
    // The first 2 arcs are encoded as a single number.
    arcs[1]+= arcs[0]*40;

    // This is only a starting capacity; the stream grows as needed.
    ByteArrayOutputStream outputStream= new ByteArrayOutputStream((value.length()/2)-1);
    for (int i=1; i<arcs.length; i++)
        berEncodeArc(arcs[i], outputStream);

    return outputStream.toByteArray();
}
}
