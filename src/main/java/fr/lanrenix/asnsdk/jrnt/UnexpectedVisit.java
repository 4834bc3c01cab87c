package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.DysfunctionException;

/***
 * Exception thrown when a runtime visitor reaches a node it does not expect.
 */
public class UnexpectedVisit extends DysfunctionException
{
  /**
   * The node text is placed in the message only; it is not otherwise kept.
   */
  public UnexpectedVisit(String node)
  {
    super("a runtime visitor reached an unexpected node : " + node);
  }
}
