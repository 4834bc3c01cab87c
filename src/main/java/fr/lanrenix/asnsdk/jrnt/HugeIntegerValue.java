package fr.lanrenix.asnsdk.jrnt;

/**
 * This class describes an Integer or an Enumerated value of arbitrary effective size
 * 
 */
public class HugeIntegerValue extends IntegerValue
{

  /**
   * This porperty stoes the value.
  */
  protected ByteString value;
  /**
   * This method implements the visitor design pattern.
   */
  public void accept(RuntimeVisitor visitor) throws Exception
  {
    visitor.visit(this);
  }
}
