/*
 * Builds the complete BER BOOLEAN encoding (copied tag, length octet, one content octet) once in
 * the constructor, and write sends it unchanged.
 */
package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.jrnt.ByteString;

import java.io.IOException;
import java.io.OutputStream;

public class BerBooleanTLV extends BerItem
{

   protected byte[] encodedTLV;

   public BerBooleanTLV(ByteString tag, boolean booleanValue, Context context, boolean berRule)
   {
      int tagSize = tag.getCount();

      this.encodedTLV = new byte[tagSize + 2];
      System.arraycopy(tag.getValue(), tag.getOffset(), this.encodedTLV, 0, tagSize);
      // The length octet is always 1 because the content is a single octet.
      this.encodedTLV[tagSize] = 1;
      if (false == booleanValue)
      {
         this.encodedTLV[tagSize + 1] = 0;
      }
      else if (berRule)
      {
         // A nonzero octet decodes as true, so the BER true octet is taken from the context;
         // without berRule, 0xFF is written.
         this.encodedTLV[tagSize + 1] = context.getEncodingBerTrueValue();
      }
      else
      {
         this.encodedTLV[tagSize + 1] = (byte) 0xFF;
      }
      // For a one-octet tag this gives 3.
      this.encodingLength = tagSize + 2;
   }

   public void write(OutputStream outStream) throws IOException
   {
      outStream.write(this.encodedTLV, 0, this.encodingLength);

   }

   public byte[] getTag()
   {
      // Returns the whole TLV array, not only the tag octets.
      return this.encodedTLV;
   }

}
