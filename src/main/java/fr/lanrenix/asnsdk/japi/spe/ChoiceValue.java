package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DysfunctionException;
import fr.lanrenix.asnsdk.japi.vi.IChoiceNamedType;
import fr.lanrenix.asnsdk.japi.vi.IChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;

public class ChoiceValue extends Value implements IChoiceValue {

  //*******************
  // Data
  //*******************
  

	/** The field number of the selected alternative.*/
	protected short fieldNumber = -2;

  /** The Value of the selected alternative.*/
  protected Value value;

  //*******************
  // Constructors
  //*******************

	/**
   * Create a new ChoiceValue. */
	public ChoiceValue() {
	}

  //*******************
  // "get" Methods.
  //*******************

  public short getFieldNumber() {
    return fieldNumber;
  }

  public Value getValue() {
    return this.value;
  }

  //----------------------------------
  // Methods of the IChoice interface.
  //----------------------------------

  public IChoiceNamedType asnGetChoiceNamedType(Context aCtxt, IChoiceNamedType[] theFields) {
    // Out-of-range field numbers, including the initial -2, give null rather than an exception.
    if ((fieldNumber < 0)  || (fieldNumber >= theFields.length)) {
      return null;
    } else {
      return theFields[fieldNumber];
    }
  }

  
  /**
   * Gets the IValue selected into the Choice.
   * @param aCtxt The context in progress !
   * @return the IValue or null if no choice has been performed
   */    
   public IValue asnGetChoiceValue(Context aCtxt) {
     return value;
   }


  public IValue asnSetNewChoiceValue(Context aCtxt, IChoiceNamedType aField) {
    String jnt = aField.getJavaTypeName(aCtxt);
    // Without a Java type name, the value is built by the context's ValueFactory from the ASN.1
    // type.
    if (jnt == null) {
      // First we create a value of the relevant type
      ValueFactory vfact = (ValueFactory) (aCtxt.getValueFactory());
      value = vfact.asnCreateValue(aCtxt, aField.getType(aCtxt)); 
    } else {
      // The class name is the abstract syntax's package prefix followed by the field's Java type
      // name, loaded by reflection.
      String jtn = aCtxt.getAbstractSyntax().getJavaPackagePrefix() + jnt;
      try {
        Class cl =  Class.forName(jtn);
        value = (Value) (cl.newInstance());
      } catch (Exception e) {
        // Any reflective failure is rethrown as an unchecked DysfunctionException with the cause
        // attached, and value and fieldNumber stay unchanged.
        DysfunctionException ne = new DysfunctionException("Unable to instantiate Class " + jtn);
        ne.initCause(e);
        throw ne;
      }
    }
    // fieldNumber is set only after value was created, so a failed creation leaves the old
    // selection intact.
    fieldNumber = aField.getFieldNumber(aCtxt);
    return value;
  }
  
  public boolean asnIsNature(short aNature) {
    return (aNature == 15);
  }
}
