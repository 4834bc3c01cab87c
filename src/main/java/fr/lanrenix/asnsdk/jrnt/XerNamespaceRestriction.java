/*
 * Namespace restriction holding a list of namespaces plus except and absent flags; accept
 * dispatches to the visitor.
 */
package fr.lanrenix.asnsdk.jrnt;

public class XerNamespaceRestriction extends RuntimeNode {
  protected XerNamespace[] uriList;
  protected boolean isExcept;
  protected boolean isAbsent;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
