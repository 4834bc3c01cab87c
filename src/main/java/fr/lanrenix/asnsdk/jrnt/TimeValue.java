/*
 * Holds a TIME value as text and passes itself to a runtime visitor's matching visit overload.
 */
package fr.lanrenix.asnsdk.jrnt;

/***
 * Time value TIME
 */
public class TimeValue extends Value
{
  protected String value;
  
  public void accept(RuntimeVisitor visitor) throws Exception { visitor.visit(this); }
}
