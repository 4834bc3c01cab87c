package fr.lanrenix.asnsdk.japi.vi;

//
//   Struct to return a value and its index in the OpenPdu
//
//

public class TypedValue
{
   public int  typeIndex;
	public IValue 	value;


   //constructor

	public TypedValue(int typeIndex, IValue pValue)
   {
		// The value reference is stored as given, not copied.
		this.typeIndex = typeIndex;
      this.value = pValue;
   }
};
