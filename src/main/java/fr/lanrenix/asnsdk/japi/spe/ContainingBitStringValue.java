package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IContainingBitStringValue;

public class ContainingBitStringValue extends OpenTypeValue implements IContainingBitStringValue {
  
  //*******************
  // Data
  //*******************
  
  /** The number of bits of this containing value (it is not necessarily a multiple of 8)!*/
  protected int bitCount;

  //*******************
  // Constructors
  //*******************

  /**
     * Create a ContainingBitStringValue, with no representation !
     */
   public ContainingBitStringValue() {
    // bitCount is 0 until an encoding is supplied.
    bitCount = 0;
   }

  /**
   * Create a ContainingBitStringValue, with a "real" representation
   * @param aVal - the real value (NOT YET ENCODED)
   */
  public ContainingBitStringValue(Value aVal) {
    super (aVal);
    // A value that is not yet encoded has no bit length, so bitCount is 0.
    bitCount = 0;
  }

  /**
   * Create a ContainingBitStringValue, with the given encoding rules and the encoding
   * from which to create the containing value.
   * @param anEncodingRules the encoding rules
   * @param anEncoding the containing value (ENCODED)
   * @param aBitCount the number of bits in the byte array (>= 0 and <= 8 * Encoding.length)
   */
  public ContainingBitStringValue(short anEncodingRules, byte[] anEncoding, int aBitCount) {
    super (anEncodingRules, anEncoding);
    // aBitCount is stored without checking it against anEncoding.length.
    bitCount = aBitCount;
  }
  
  /** Gets the number of bits of the encoding of this ContainingBitString. */
  public int asnGetCBSBitCount(Context aCtxt) {
    return bitCount;
  }

 
  public void asnSetEncodedValue(Context aCtxt, short anEncodingRules, byte[] anEncoding, int aBitCount) {
    super.asnSetEncodedValue(aCtxt, anEncodingRules, anEncoding, aBitCount);
    // This subclass keeps its own copy of the bit count for asnGetCBSBitCount, updated after the
    // superclass call.
    bitCount = aBitCount;
  }

  public boolean asnIsNature(short aNature) {
    // Nature code 43 identifies this class.
    return (aNature == 43);
  }
}
