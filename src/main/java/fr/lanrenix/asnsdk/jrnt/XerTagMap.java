package fr.lanrenix.asnsdk.jrnt;

/**
 * Field number paired with the tag used for that field.
 */
public class XerTagMap extends RuntimeNode {
  /**
   * NB: Only need if XER_MAP unavailable (XER_MAP not for sequence or sequence of or choice)
   */
  protected short fieldNumber;
  protected XerTag xerTag;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
