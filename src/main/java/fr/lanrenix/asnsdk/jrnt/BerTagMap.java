package fr.lanrenix.asnsdk.jrnt;

/**
 * Field number paired with the BER tag used for that field.
 */
public class BerTagMap extends RuntimeNode {
  /** index of the alternative (CHOICE) or of the component (SET) */
  protected short fieldNumber;
  /**
   * The BER tag paired with fieldNumber; the visitor is given the whole pair.
   */
  protected BerTag berTag;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
