package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.InvalidValueException;

/**
 * Converts between Java doubles and BER REAL encodings.
 */
public class RealDoubleToolkit
    extends RealToolkit {

    /**
     * Converts a <code>double</code> into a BER value.
     * @param doubleValue the <code>double</code> to convert.
     * @return the BER encoding of a REAL.
     */
    public static byte[] doubleToBer(double doubleValue)
    {

        long rawValue = Double.doubleToLongBits(doubleValue);
        // sign, exponent and mantissa of the IEEE 754 representation
        int sss = (int) (rawValue >>> 63);
        // Arithmetic shift is fine here since the 0x7FF mask drops the sign bits.
        int eee = (int) ((rawValue >> 52) & 0x7FF);

        long mmm = rawValue & 0x000FFFFFFFFFFFFFL;

        byte[] berValue;

        if (eee == 0x7FF) // Inf or NaN
        {
            if (mmm == 0) // Inf
            {
                if (sss == 0)
                    return new byte[] {0x40};
                else
                    return new byte[] {0x41};
            }
            else
            { // NaN
                return new byte[] {0x42};
            }
        }
        else
        {
            if (eee == 0) // 0 or subnormal
            {
                if (mmm == 0) // 0
                {
                    if (sss == 0)
                        return new byte[] {};
                    else
                        return new byte[] {0x43};
                }
                else // subnormal
                {
                    // Subnormals have no hidden bit; shifting left by one gives the same scale as
                    // normals with one exponent less, so both share the 1075 bias.
                    mmm = mmm << 1;
                    eee -= 1075;
                }

            }
            else // normal
            {

                // Adds the hidden leading one, making a 53-bit mantissa with value mmm times 2 to
                // the eee.
                mmm = mmm | 0x0010000000000000L;

                // 1075 is the bias 1023 plus 52 fraction bits, so 1.0 gives mantissa 2^52 and
                // exponent -52.
                eee -= 1075;
            }
        }


        // binary, base 2

        if (-128 <= eee && eee <= 127)
        {
            berValue = new byte[9];
            berValue[0] = (byte) (0x80 | sss << 6);
            berValue[1] = (byte) eee;
        }
        else
        {
            berValue = new byte[10];
            berValue[0] = (byte) (0x81 | sss << 6);
            berValue[1] = (byte) (eee >> 8);
            berValue[2] = (byte) (eee & 0xFF);
        }
        // Writes the seven low mantissa bytes from the end; 53 bits fit in seven bytes.
        for (int i = 1;i < 8;i++)
        {
            berValue[berValue.length-i] = (byte) mmm;
            mmm = mmm >> 8;
        }

        return berValue;
    }

    /**
     * Converts the BER encoding of a REAL into a <code>double</code>.
     * @param berValue An OS of the BER/DER encoding of a REAL.
     * @return The corresponding double's value.
     * @throws InvalidValueException if the BER encoding of the REAL is invalid.
     */
    public static double berToDouble(byte[] berValue)
        throws InvalidValueException
    {

        // Type 10 is a decimal encoding parsed as text; every other type goes through the raw bit
        // path.
        short type = getType(berValue);

        if (type == 10)
        {
            try
            {
                return Double.parseDouble(berToJavaString(berValue));
            }
            catch (NumberFormatException exc2)
            {
                // A parse failure is reported as an invalid value, not as NumberFormatException.
                throw new InvalidValueException("the REAL encoding is invalid");
            }
        }
        else
        {
            long rawValue = berToLongBits(berValue);

            return java.lang.Double.longBitsToDouble(rawValue);
        }
    }


}
