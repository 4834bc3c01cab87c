package fr.lanrenix.asnsdk.jrnt;

/**
 * Links a first BER tag to the type assignment it stands for; a null type assignment marks a
 * tag that several types share.
 */
public class BerTagTypeAssMap extends RuntimeNode {
  protected BerTag berTag;
  /**
   * Null when several type assignments share berTag, so the tag alone picks none.
   */
  protected TypeAssignment typeAssignment;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
