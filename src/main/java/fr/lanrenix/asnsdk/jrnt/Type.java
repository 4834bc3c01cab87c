package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IAtNotationContext;
import fr.lanrenix.asnsdk.japi.vi.INamedItem;
import fr.lanrenix.asnsdk.japi.vi.INamedType;
import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqNamedType;
import fr.lanrenix.asnsdk.japi.vi.IType;
import fr.lanrenix.asnsdk.japi.vi.IValue;

/**
 * An Asn type node: SEQUENCE, SEQUENCE-OF, SET, SET-OF, CHOICE, INTEGER, BOOLEAN ...
 */
public abstract class Type extends RuntimeNode implements IType
{
  /**
   * Set on the node and read only through the final isConstraintExtensible().
   */
  protected boolean isConstraintExtensible;//indicates if the type has an extensible constraint

  /***
   * Returns the base type of the type. For example, for <code>MyInt ::= INTEGER(1..MAX)</code>,
   * this method will always return <code>INTEGER</code>.
   */
  public abstract String getAsnBaseTypeName();
  /***
   * Indicates if the type allows the multi-line text value
   */
  public boolean allowMultilineText() { return false; }
  /***
   * Indicates if the type allows unspecified items (ASN.1:X.681)<br>
   */
  public boolean allowUnspecifiedItems() { return false; }
  /***
   * Indicates if the type has named items (enumeration, named bits, identifiers ...)
   */
  public boolean hasNamedItems() { return false; }
  /***
   * Returns the named items. Returns null if <code>{@link #hasNamedItems()}</code> returns false
   */
  public INamedItem[] getNamedItems() { return null; }
  
  /**
   * No named item by default; subtypes with named items may return one.
   */
  public INamedItem getEncodedUnknownExtensionNamedItem() { return null; }  
  
  /***
   * Indicates if the type has an extension marker
   */
  public boolean isTypeExtensible() { return false; }
  /***
   * Indicates if the type has an extensible constraint.<br>
   * ie false for <code>A ::= INTEGER(0..MAX)</code> and true for <code>B ::=A(0..255, ...)</code><br>
   * This notion can be applied to SIZE(xx), value range or inner subtype constraint
   */
  public final boolean isConstraintExtensible() { return this.isConstraintExtensible; }
  //----------------------------------------------------------------------------
  /***
   * Compares a given parse value with a decoded value of this type.<br>
   * @param left the parse value to compare with
   * @param right the api value to compare with
   * @return <code>true</code> if the values are equal according to the type<br>
   * <code>false</code> otherwise
   * @throws Asn1ValueException if the value does not match with the type
   */
  public abstract boolean equalValues(Context context, Value left, IValue right) throws Asn1ValueException;
  /***
   * Returns the api value from a given parse value storage
   * @param atNotationContext the context for at-notation values, or null
   * @param defaultValue the default value
   * @param inputValue the value to convert
   * @throws Asn1ValueException if the value does not match with the type
   */
  public abstract IValue buildApiValue(Context context, AtNotationContext atNotationContext, Value defaultValue, IValue inputValue) throws Asn1ValueException;
  
  /**
   * Bridges the API interfaces to the runtime classes: the casts assume defaultLocationType is an
   * ISetSeqNamedType and its default value and context are runtime objects; otherwise a
   * ClassCastException is thrown.
   */
  public IValue buildApiValue(Context context, IAtNotationContext atNotationContext, INamedType defaultLocationType, IValue inputValue) throws Asn1ValueException
  {
    return buildApiValue(context, (AtNotationContext)atNotationContext, (Value)((ISetSeqNamedType)defaultLocationType).getDefaultValue(), inputValue);
  }

  /**
   * By default no PER constraint; constrained subtypes override these.
   */
  public IPerConstraint getPerConstraint() { return null; }
  public IPerConstraint getPerSizeConstraint() { return null; }
  public void accept(RuntimeVisitor visitor) throws Exception { visitor.visit(this); }
  /**
   * Null means the type has no at-notation ids.
   */
  public int[] getAtNotationIdList() { return null; }

  /***
   * Indicates if the type is a simple type for PER
   */
  public final boolean isPERSimpleType()
  {
    // The natures listed return false and every other nature, including ones added later, counts
    // as simple; a new structured nature must be added here.
    switch(getNature())
    {
    case IType.NATURE_SEQUENCE_OF:
    case IType.NATURE_SET_OF:
    case IType.NATURE_SEQUENCE:
    case IType.NATURE_SET:
    case IType.NATURE_CHOICE:
    case IType.NATURE_EXT_CHOICE:
    case IType.NATURE_EXT_SEQUENCE:
    case IType.NATURE_EXT_SET:
      return false;
    default:
      return true;
    }
  }
}
