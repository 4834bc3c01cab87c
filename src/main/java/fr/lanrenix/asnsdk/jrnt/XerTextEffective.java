package fr.lanrenix.asnsdk.jrnt;

/**
 * XER settings for text forms; useNumber and isText choose how the value is written.
 */
public class XerTextEffective extends XerTypeEffective {
  /**
   * - NULL if no REPLACE attribute - Otherwise for each named alternatives
   */
  protected XerTag[] newNames;
  protected boolean useNumber;
  protected boolean isText;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
