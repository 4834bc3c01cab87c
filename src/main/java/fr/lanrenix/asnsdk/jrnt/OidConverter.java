package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.LimitationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Conversions shared by the <code>OBJECT IDENTIFIER</code> and <code>RELATIVE-OID</code> values:
 * the subidentifiers of their BER contents (X.690 8.19 and 8.20), each an unsigned number in
 * base 128 whose octets all have bit 8 set except the last, and their string form, the arcs
 * separated by a character.
 */
public abstract class OidConverter
{
/**
 * Checks the contents octets of an <code>OBJECT IDENTIFIER</code> or <code>RELATIVE-OID</code>
 * encoding: at least one octet, the last octet ending a subidentifier (bit 8 clear), and no
 * subidentifier starting with the octet 0x80 (X.690 8.19.2: the fewest octets possible).
 *
 * @param encoding the contents octets to check.
 * @return true if the encoding is valid, false otherwise (null included).
 */
public static boolean isValid(byte[] encoding)
{
    // The last octet must have bit 8 clear, or the final subidentifier is cut short.
    if ((encoding == null) || (encoding.length == 0) || ((encoding[encoding.length-1] & 0x80) != 0))
        return false;

    // A subidentifier starts at the first octet and after every octet with bit 8 clear.
    boolean isFirstOctet= true;
    for (int i=0; i<encoding.length; i++)
    {
        // An octet 0x80 opening a subidentifier carries seven leading zero bits, so the same value
        // has a shorter encoding.
        if (isFirstOctet && ((encoding[i] & 0xFF) == 0x80))
            return false;
        isFirstOctet= ((encoding[i] & 0x80) == 0);
    }
    return true;
}

/**
 * Reads one subidentifier from the stream.
 *
 * @param inputStream the stream positioned on the first octet of the subidentifier.
 * @return the value of the subidentifier.
 * @throws InvalidValueException if the stream ends before the last octet of the subidentifier.
 * @throws LimitationException if the value does not fit in an int.
 */
protected static int berDecodeArc(ByteArrayInputStream inputStream)
throws LimitationException, InvalidValueException
{
    int arc= 0;
    int octet;
    do
    {
        octet= inputStream.read();
        if (octet < 0)
            throw new InvalidValueException(InvalidValueException.INVALID_OID_ENCODING);
        // Seven more bits must still leave the value at or below Integer.MAX_VALUE.
        if (arc > (Integer.MAX_VALUE >> 7))
            throw new LimitationException(LimitationException.INTEGER_OVERFLOW);
        arc= (arc << 7) | (octet & 0x7F);
    }
    while ((octet & 0x80) != 0);

    return arc;
}

/**
 * Writes one subidentifier in the fewest octets: 113549 is written <code>86 F7 0D</code>.
 *
 * @param arc the value of the subidentifier.
 * @param outputStream the stream receiving the octets.
 * @throws LimitationException if the value is negative, as when the two first arcs of an
 * object identifier add up beyond the int range.
 */
protected static void berEncodeArc(int arc, ByteArrayOutputStream outputStream)
throws LimitationException
{
    if (arc < 0)
        throw new LimitationException(LimitationException.INTEGER_OVERFLOW);

    // Skip the leading groups of seven zero bits; the last group is always written.
    int shift= 28;
    // A non-negative int has 31 bits, so it needs at most five groups of seven starting at bit 28.
    // Zero stops at shift 0 and writes the single octet 00.
    while ((shift > 0) && ((arc >>> shift) == 0))
        shift-= 7;
    // Every octet but the last carries bit 8 to show that more octets follow.
    for (; shift > 0; shift-= 7)
        outputStream.write(((arc >>> shift) & 0x7F) | 0x80);
    outputStream.write(arc & 0x7F);
}

/**
 * Builds the string form of a list of arcs: <code>{2, 1, 13, 1}</code> gives
 * <code>2.1.13.1</code> for a '.' separator.
 *
 * @param arcs the arcs, in order.
 * @param count the number of arcs of the array to use.
 * @param separator the character placed between successive arcs.
 * @return the string form.
 */
protected static String arcsToString(int[] arcs, int count, char separator)
{
    StringBuffer result= new StringBuffer(count*4);
    for (int i=0; i<count; i++)
    {
        if (i > 0)
            result.append(separator);
        result.append(arcs[i]);
    }
    return result.toString();
}

/**
 * Reads the arcs of a string form whose arcs are separated by '.', surrounding white space
 * being ignored. Each arc is a number (<code>840</code>), a name followed by a number in
 * parentheses (<code>iso(1)</code>), or a name alone, which must then be a predefined arc found
 * below the arc before it (<code>iso.member-body.250</code> gives <code>{1, 2, 250}</code>).
 *
 * @param value the string form.
 * @param predefinedArcs the predefined arcs allowed as first arc, or null if no name alone is
 * allowed.
 * @return the arcs, in an array of their exact count.
 * @throws InvalidValueException if the string is not a list of arcs.
 * @throws LimitationException if a number does not fit in an int.
 */
protected static int[] stringToArcs(String value, PredefinedArc[] predefinedArcs)
throws LimitationException, InvalidValueException
{
    String text= value.trim();
    // There is always one more arc than separators, so an empty string gives one empty component,
    // which matches no name and is rejected.
    int count= 1;
    for (int i=0; i<text.length(); i++)
    {
        if (text.charAt(i) == '.')
            count++;
    }

    int[] arcs= new int[count];
    // The names allowed at each level are those of the children of the arc before.
    PredefinedArc[] names= predefinedArcs;
    int start= 0;
    for (int i=0; i<count; i++)
    {
        // Consecutive dots or a dot at either end give an empty component, which is rejected
        // below.
        int end= text.indexOf('.', start);
        if (end < 0)
            end= text.length();
        // Only the whole string is trimmed, so a space inside a component makes it invalid.
        String component= text.substring(start, end);
        start= end + 1;

        PredefinedArc arc= null;
        int open= component.indexOf('(');
        if (open >= 0)
        {
            if (!isIdentifier(component.substring(0, open)) || !component.endsWith(")"))
                throw new InvalidValueException(InvalidValueException.INVALID_OID_ENCODING);
            // The number in parentheses is read, and the name before it only has to be a valid
            // identifier.
            arcs[i]= parseNumber(component.substring(open+1, component.length()-1));
        }
        else if ((component.length() > 0) && (component.charAt(0) >= '0') && (component.charAt(0) <= '9'))
        {
            arcs[i]= parseNumber(component);
        }
        else
        {
            for (int j=0; (names != null) && (j < names.length) && (arc == null); j++)
            {
                if (names[j].name.equals(component))
                    arc= names[j];
            }
            if (arc == null)
                throw new InvalidValueException(InvalidValueException.INVALID_OID_ENCODING);
            arcs[i]= arc.number;
        }

        // A number, or a name with a number, is looked up by value among the predefined arcs so
        // that names alone remain usable below it. A name alone has already set arc, so this loop
        // does not run.
        for (int j=0; (names != null) && (j < names.length) && (arc == null); j++)
        {
            if (names[j].number == arcs[i])
                arc= names[j];
        }
        // Once an arc is not predefined, no later component may be a name alone.
        names= (arc == null) ? null : arc.children;
    }
    return arcs;
}

/**
 * Reads a number made of decimal digits only.
 */
private static int parseNumber(String digits)
throws LimitationException, InvalidValueException
{
    if (digits.length() == 0)
        throw new InvalidValueException(InvalidValueException.INVALID_OID_ENCODING);
    long number= 0;
    for (int i=0; i<digits.length(); i++)
    {
        char c= digits.charAt(i);
        if ((c < '0') || (c > '9'))
            throw new InvalidValueException(InvalidValueException.INVALID_OID_ENCODING);
        // The check after each digit keeps the long from overflowing. Leading zeros are accepted,
        // so 007 gives 7.
        number= number*10 + (c - '0');
        if (number > Integer.MAX_VALUE)
            throw new LimitationException(LimitationException.INTEGER_OVERFLOW);
    }
    return (int) number;
}

/**
 * Tells whether the text is an ASN.1 identifier: a letter, then letters, digits and hyphens.
 */
private static boolean isIdentifier(String text)
{
    for (int i=0; i<text.length(); i++)
    {
        char c= text.charAt(i);
        boolean isLetter= ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'));
        if (!isLetter && ((i == 0) || (((c < '0') || (c > '9')) && (c != '-'))))
            return false;
    }
    return (text.length() > 0);
}
}
