package fr.lanrenix.asnsdk.jrnt;

/**
 * XER settings for a choice, with the union and type attribute flags.
 */
public class XerChoiceEffective extends XerTypeEffective {
  protected boolean useType;
  protected boolean useUnion;

  // List of new alternative names if XER_USE_TYPE attribute is present
  protected XerChoiceAlternative[] altFromType;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
