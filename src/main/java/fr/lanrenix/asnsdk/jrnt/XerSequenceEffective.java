package fr.lanrenix.asnsdk.jrnt;

/**
 * The name of this class is somewhat confusing. It does not apply only to SEQUENCE and SET. It is also used for other types as CHOICE, Character string, ...
 * 
 */
public class XerSequenceEffective extends XerTypeEffective {
  /** Is not null when XER_CAN_BE_ABSENT attribute is present */
  protected AsnFieldNumber defaultForEmptyFN;

  /** Is not null when XER_CAN_BE_NIL attribute is present */
  protected AsnFieldNumber useNil;

  /**
   * list of fieldNumber when XER_USER_ORDER attribute is present. NULL otherwise.
   */
  protected AsnFieldNumber[] useOrderFieldNumbers;

  /**
   * The remaining flags apply when the matching XER attribute is present.
   */
  protected boolean embedValues; // Only for OPEN TYPE syntax optimization
  protected boolean useOrder;
  protected boolean useQName;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
