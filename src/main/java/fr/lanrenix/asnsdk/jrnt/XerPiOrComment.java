package fr.lanrenix.asnsdk.jrnt;

/**
 * Processing instruction or comment text placed around a tag and around a value.
 */
public class XerPiOrComment extends RuntimeNode {
  /** NULL if first */
  protected String beforeTag = null;
  /** NULL if first and if (*beforeTag) is required */
  protected String beforeValue = null;
  /** NULL if last */
  protected String afterTag = null;
  /** NULL if last and (*afterTag) is required */
  protected String afterValue = null;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }

}
