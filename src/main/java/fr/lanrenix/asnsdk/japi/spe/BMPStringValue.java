package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;

/**
  * Implementation of the IUnicodeStringValue interface for the BMPString type.
  * The value is stored as a Java String.
  */
public class BMPStringValue extends Value implements IUnicodeStringValue {

  /** Default value of this class. */
  private static final String DEFAULT_VALUE = "";

  //*******************
  // Data
  //*******************

  /**
   * Unicode representation of the BMPString
   */
  protected String value;

  //*******************
  // Constructors
  //*******************

	/** Create a new BMPStringValue. */
	public BMPStringValue() {
		// The default is the empty string, so getValue never returns null on a freshly built
		// value.
		this.value = DEFAULT_VALUE;
	}


  /**
    * Create a new BMPStringValue from the String aVal.
    * @param aVal the String
    * @exception IllegalArgumentException if aVal is null.
    */
	public BMPStringValue(String aVal) {
    if (aVal == null)
			throw new IllegalArgumentException("the parameter is null");
    // The field keeps the caller's String as given.
    this.value = aVal;
	}

  /**
   * Sets the value.
   * @param anUCV the string
   * @exception IllegalArgumentException if anUCV is null.
   */
  public void setValue(String anUCV)  {
    if (anUCV == null) throw new IllegalArgumentException("the parameter is null");
    value = anUCV;
  }

  /**
    * Gets the value.
    * @return the String value.
    */
  public String getValue() {
    return value;
  }

  /**
   * This setter does not reject null, unlike setValue, so value may become null through this path.
   */
  public void asnSetUSValue(Context aCtxt, String aString)
  {
    value = aString;
  }

  public String asnGetUSValue(Context aCtxt)
  {
    return value;
  }

  public boolean asnIsNature(short aNature) {
    // Nature code 22 identifies this class; asnIsNature is true only for that code.
    return (aNature == 22);
  }


}
