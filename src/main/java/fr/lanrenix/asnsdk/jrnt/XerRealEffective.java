/*
 * XER settings for REAL, adding only a decimal-encoding flag to the common type settings.
 */
package fr.lanrenix.asnsdk.jrnt;

public class XerRealEffective extends XerTypeEffective {
  protected boolean isDecimalEncoding;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
