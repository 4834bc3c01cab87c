/*
 * Namespace held as two tags, prefix and URI, both null until set; visited like other runtime
 * nodes.
 */
package fr.lanrenix.asnsdk.jrnt;

public class XerNamespace extends RuntimeNode {

  protected XerTag prefix = null;
  protected XerTag URI = null;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
