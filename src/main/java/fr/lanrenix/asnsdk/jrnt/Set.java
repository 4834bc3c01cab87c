/*
 * SET descriptor that reuses all of Sequence's comparison and value building, and overrides only
 * the nature codes and the base type name; it adds canonical-order, mandatory-mask and tag-map
 * fields that no method here reads.
 */
package fr.lanrenix.asnsdk.jrnt;

public class Set extends Sequence
{
  // runtime :
  protected boolean isDynSorted; 
  
  // constraint :
  protected ShortString canonicalOrder;
  protected ShortString defaultCanonicalOrder;
  protected ShortString staticCanonicalOrder;
  
  protected ByteString mandatoryMask;
  
  protected XerTagMap xerTagMap[];
  protected BerTagMap berTagMap[];
  
  public short getNature()
  {
    if(isExtensible)
    {
      return 42;
    }
    else
    {
      return 14;
    }
  }
  
  public String getAsnBaseTypeName()
  {
    return "SET";
  }

  public void accept(RuntimeVisitor visitor) throws Exception
  {   
    visitor.visit(this);
  }

}
