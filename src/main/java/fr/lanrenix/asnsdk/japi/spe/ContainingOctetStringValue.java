package fr.lanrenix.asnsdk.japi.spe;

public class ContainingOctetStringValue extends OpenTypeValue {
  
  //*******************
  // Constructors
  //*******************

  /**
     * Create a ContainingOctetStringValue, with no representation !
     */
   public ContainingOctetStringValue() {
   }

  /**
   * Create a ContainingOctetStringValue, with a "real" representation
   * @param aVal - the real value (NOT YET ENCODED)
   */
  public ContainingOctetStringValue(Value aVal) {
    super (aVal);
    }

  /**
   * Create a ContainingOctetStringValue, with the given encoding rules and the encoding
   * from which to create the containing value.
   * @param anEncodingRules the encoding rules
   * @param anEncoding the containing value (ENCODED)
   */
  public ContainingOctetStringValue(short anEncodingRules, byte[] anEncoding) {
    // The encoding is given in whole octets, with no bit count, unlike the bit-string variant.
    super (anEncodingRules, anEncoding);
   }

  public boolean asnIsNature(short aNature) {
    // Nature code 44 identifies this class.
    return (aNature == 44);
  }

}
