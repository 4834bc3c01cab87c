package fr.lanrenix.asnsdk.jrnt;

/**
 * One <code>@component</code> reference of a table constraint.
 */
public class AtNotation extends RuntimeNode {
  /** id of the referenced component in the AtNotationContext */
  protected int atNotationId;
  /** number of the object field the referenced component is checked against */
  protected short objectFieldNumber;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    // Double dispatch: the visitor's AtNotation overload does the work; this node holds only data.
    visitor.visit(this);
  }
}
