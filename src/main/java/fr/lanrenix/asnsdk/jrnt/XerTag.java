/*
 * Wraps a single string as a visitable runtime node; the no-argument constructor leaves value
 * null.
 */
package fr.lanrenix.asnsdk.jrnt;

public class XerTag extends RuntimeNode {
  protected String value;

  public XerTag() {

  }

  public XerTag(String value) {
    this.value = value;
  }

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
