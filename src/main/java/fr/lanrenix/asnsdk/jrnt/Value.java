package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IInternalValue;

/**
 * the base class of all JRNT values.
 */
public abstract class Value extends RuntimeNode implements IInternalValue {

   /**
    * per default, this accept method calls the visit method of the given
    * visitor with this value.
    * 
    * @see fr.lanrenix.asnsdk.jrnt.RuntimeNode#accept(fr.lanrenix.asnsdk.jrnt.RuntimeVisitor)
    */
   public void accept(RuntimeVisitor visitor) throws Exception {
      // Subclasses override this so the visitor's overload for their own type is picked.
      visitor.visit(this);
   }

}
