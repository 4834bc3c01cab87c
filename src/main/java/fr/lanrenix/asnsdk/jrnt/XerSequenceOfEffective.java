/*
 * XER settings for SEQUENCE OF, adding list-encoding and any-attributes flags and a namespace
 * restriction for attributes; accept dispatches to the visitor.
 */
package fr.lanrenix.asnsdk.jrnt;

public class XerSequenceOfEffective extends XerTypeEffective {
  protected boolean isListEncoding;
  protected boolean isAnyAttributes;
  protected XerNamespaceRestriction anyAttrNSRestriction;

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
