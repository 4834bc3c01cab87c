package fr.lanrenix.asnsdk.jrnt;

/**
 * Field reference of an EXER encoding instruction.
 */
public class AsnFieldNumber extends RuntimeNode {
  protected short fieldNumber;
  protected short extensionGroupFieldNumber;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    // Double dispatch: the visitor's AsnFieldNumber overload does the work.
    visitor.visit(this);
  }
}
