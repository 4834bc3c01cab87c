/*
 * Runtime node pairing a type with a value as a field setting; accept dispatches to the visitor's
 * overload for it.
 */
package fr.lanrenix.asnsdk.jrnt;

public class ValueSetting extends FieldSetting {
  protected Type type;
  protected Value value;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
