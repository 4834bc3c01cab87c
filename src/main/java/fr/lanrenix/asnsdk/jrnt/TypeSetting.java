package fr.lanrenix.asnsdk.jrnt;

/***
 * Field setting that contains a type assignment
 */
public class TypeSetting extends FieldSetting
{
  /**
   * The type assignment this field setting holds.
   */
  protected TypeAssignment typeAssignment;
  
  public void accept(RuntimeVisitor visitor) throws Exception { visitor.visit(this); }  
}
