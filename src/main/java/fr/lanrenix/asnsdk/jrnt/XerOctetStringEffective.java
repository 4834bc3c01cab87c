/*
 * XER settings for octet strings, adding only a base64 flag to the common type settings.
 */
package fr.lanrenix.asnsdk.jrnt;

public class XerOctetStringEffective extends XerTypeEffective {
  protected boolean isBase64;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
