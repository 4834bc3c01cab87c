package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqExtensionGroup;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqNamedType;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqType;
import fr.lanrenix.asnsdk.japi.vi.IValue;

/**
 * is the information class used for the UnrestrictedCharacterString type.
 */
public class UnrestrictedCharacterString extends Type implements ISetSeqType {

   /**
    * the embedded SEQUENCE type for the UnrestrictedCharacterString, to which
    * the value and structure operations are delegated.
    */
   protected Sequence sequence;

   /**
    * the PerEmbeddedPdvCase used for the UnrestrictedCharacterString type.
    */
   protected PerEmbeddedPdvCase perCase;

   /*
    * (non-Javadoc)
    * 
    * @see fr.lanrenix.asnsdk.jrnt.Type#getAsnBaseTypeName()
    */
   public String getAsnBaseTypeName() {
      return "CHARACTER STRING";
   }

   /*
    * (non-Javadoc)
    * 
    * @see fr.lanrenix.asnsdk.jrnt.Type#equalValues(fr.lanrenix.asnsdk.japi.Context,
    *      fr.lanrenix.asnsdk.jrnt.Value,
    *      fr.lanrenix.asnsdk.japi.vi.IValue)
    */
   public boolean equalValues(Context context, Value internalValue,
         IValue externalValue) throws Asn1ValueException {
      // Every value and structure operation goes through the embedded sequence, so it has to be
      // set before any of them is called.
      return sequence.equalValues(context, internalValue, externalValue);
   }

   /*
    * (non-Javadoc)
    * 
    * @see fr.lanrenix.asnsdk.jrnt.Type#buildApiValue(fr.lanrenix.asnsdk.japi.Context,
    *      fr.lanrenix.asnsdk.jrnt.AtNotationContext,
    *      fr.lanrenix.asnsdk.jrnt.Value,
    *      fr.lanrenix.asnsdk.japi.vi.IValue)
    */
   public IValue buildApiValue(Context context,
         AtNotationContext atNotationContext, Value internalValue,
         IValue externalValue) throws Asn1ValueException {
      return sequence.buildApiValue(context, atNotationContext, internalValue,
            externalValue);
   }

   /**
    * returns the nature code of the CHARACTER STRING type.
    */
   public short getNature() {
      return 13;
   }

   /*
    * (non-Javadoc)
    * 
    * @see fr.lanrenix.asnsdk.jrnt.RuntimeNode#accept(fr.lanrenix.asnsdk.jrnt.RuntimeVisitor)
    */
   public void accept(RuntimeVisitor visitor) throws Exception {
      visitor.visit(this);
   }

   /*
    * (non-Javadoc)
    * 
    * @see fr.lanrenix.asnsdk.japi.vi.ISetSeqType#getFieldCount()
    */
   public int getFieldCount() {
      return sequence.getFieldCount();
   }

   /*
    * (non-Javadoc)
    * 
    * @see fr.lanrenix.asnsdk.japi.vi.ISetSeqType#getRootCount()
    */
   public int getRootCount() {
      return sequence.getRootCount();
   }

   /*
    * (non-Javadoc)
    * 
    * @see fr.lanrenix.asnsdk.japi.vi.ISetSeqType#getExtCount()
    */
   public int getExtCount() {
      return sequence.getExtCount();
   }

   /*
    * (non-Javadoc)
    * 
    * @see fr.lanrenix.asnsdk.japi.vi.ISetSeqType#getNamedType(int)
    */
   public ISetSeqNamedType getNamedType(int i) {
      return sequence.getNamedType(i);
   }

   /*
    * (non-Javadoc)
    * 
    * @see fr.lanrenix.asnsdk.japi.vi.ISetSeqType#getExtNamedType(int)
    */
   public ISetSeqExtensionGroup getExtNamedType(int i) {
      return sequence.getExtNamedType(i);
   }
}
