/*
 * Holds an XER tag together with a type assignment; accept dispatches to the visitor's overload
 * for this node.
 */
package fr.lanrenix.asnsdk.jrnt;

public class XerTagTypeAssMap extends RuntimeNode {
  protected XerTag xerTag;
  protected TypeAssignment typeAssignment;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
