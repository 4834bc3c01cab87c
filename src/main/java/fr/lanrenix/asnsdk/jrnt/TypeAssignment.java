package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IBerTag;
import fr.lanrenix.asnsdk.japi.vi.IType;
import fr.lanrenix.asnsdk.japi.vi.ITypeAssignment;

/**
 * An Asn type assignment: "Name ::= type"
 */
public class TypeAssignment extends RuntimeNode implements ITypeAssignment
{
  protected String asnName;//type name in ASN
  protected String javaName;//type name in Java
  /**
   * getXerTag dereferences this field, so it must be set before that call.
   */
  protected XerTag xerTag;//XER tag
  /**
   * Callers of getBerTag must handle null.
   */
  protected BerTag[] berTag;//Ber tag(s), can be null
  protected Type type;//the definition of the type (see Type)
  /**
   * Two names refer to the same type when their indexes are equal.
   */
  protected int typeIndex;//index of the type in the syntax
  protected XerTypeEffective encodingInstruction;
  /**
   * When null, every min and max encoding length getter returns -1.
   */
  public MinMax minMax;//can be null
  /***
   * returns the ASN name of the type
   */
  public String getAsnName(Context context) { return this.asnName; }
  /***
   * returns the java name of the type
   */
  public String getJavaName(Context context) { return this.javaName; }
  /***
   * Returns the same name as {@link #getAsnName(Context)}
   */
  public String getAsnTypeName(Context context) { return this.asnName; }
  /***
   * Returns the same name as {@link #getJavaName(Context)}
   */
  public String getJavaTypeName(Context context) { return this.javaName; }
  /***
   * returns the type of the object
   */
  public IType getType(Context context){return this.type;}
  /***
   * returns the Ber tags
   */
  public IBerTag[] getBerTag(){ return this.berTag; }
  /***
   * returns the min (-1 for no min) Ber encoding length
   */
  public int getMinBerEncodingLength() { return minMax == null ? -1 : minMax.minBer; }
  /***
   * returns the max (-1 for no max) Ber encoding length
   */
  public int getMaxBerEncodingLength() { return minMax == null ? -1 : minMax.maxBer; }
  /***
   * returns the min (-1 for no min) Der encoding length
   */
  public int getMinDerEncodingLength() { return minMax == null ? -1 : minMax.minDer; }
  /***
   * returns the max (-1 for no max) Der encoding length
   */
  public int getMaxDerEncodingLength() { return minMax == null ? -1 : minMax.maxDer; }
  /***
   * returns the min (-1 for no min) Per encoding length
   */
  public int getMinPerEncodingLength() { return minMax == null ? -1 : minMax.minPer; }
  /***
   * returns the max (-1 for no max) Per encoding length
   */
  public int getMaxPerEncodingLength() { return minMax == null ? -1 : minMax.maxPer; }
  /***
   * returns the min (-1 for no min) Uper encoding length
   */
  public int getMinUperEncodingLength() { return minMax == null ? -1 : minMax.minUper; }
  /***
   * returns the max (-1 for no max) Uper encoding length
   */
  public int getMaxUperEncodingLength() { return minMax == null ? -1 : minMax.maxUper; }
  /***
   * returns the Xer tag
   */
  public String getXerTag(){ return this.xerTag.value; }
  /***
   * returns the index of the type name to check if the names are for the same type
   */
  public int getTypeIndex(Context context) { return this.typeIndex; }
  /***
   * returns the type effective encoding instruction (for Xer encoding)
   */
  public XerTypeEffective getEncodingInstruction() { return this.encodingInstruction; }
  
  /**
   * Double dispatch: the visitor picks its overload from the static type of this.
   */
  public void accept(RuntimeVisitor visitor) throws Exception { visitor.visit(this); }  
}
