/*
 * XER settings that add, on top of the octet-string ones, an any-element namespace restriction, a
 * control-character namespace, an any-element flag and a white-space action.
 */
package fr.lanrenix.asnsdk.jrnt;

public class XerCharStringEffective extends XerOctetStringEffective {
  /**
   * Codes for whiteSpaceAction.
   */
  public static final short PRESERVE = 0;
  public static final short REPLACE = 1;
  public static final short COLLAPSE = 2;

  protected XerNamespaceRestriction anyElementNSRestriction;
  protected XerNamespace controlCharacterNS;
  protected boolean isAnyElement;
  protected short whiteSpaceAction;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
