/*
 * Associates a field number with a replacement name tag and a URI tag; accept hands the node to
 * the visitor.
 */
package fr.lanrenix.asnsdk.jrnt;

public class XerChoiceAlternative extends RuntimeNode {
  protected short fieldNumber;
  protected XerTag newName;
  protected XerTag uri;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
