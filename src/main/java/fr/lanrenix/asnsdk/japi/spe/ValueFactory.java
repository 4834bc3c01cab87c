package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DysfunctionException;
import fr.lanrenix.asnsdk.japi.vi.IISO8601IntervalType;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeType;
import fr.lanrenix.asnsdk.japi.vi.IType;
import fr.lanrenix.asnsdk.japi.vi.ITypeAssignment;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IValueFactory;

/**
 * This class should not be used directly by the user. It is used by the SPE to
 * create new Values.
 */
public abstract class ValueFactory implements IValueFactory {

	/**
	 * Creates a new value from a type.
	 * 
	 * @param ctxt The used Context.
	 * @param asnType The type of the value to create.
	 * @return The new value.
	 */
	protected Value asnCreateValue(Context ctxt, IType asnType) {
		// Dispatch is on the nature code alone, so each code must map to exactly one value class.
		// VideotexStringValue.asnIsNature answers true for 37 and VisibleStringValue for 38,
		// matching the cases here. Adding a class means adding its code in both places.
		switch (asnType.getNature()) {
		case 8:
			return new BooleanValue();
		case 2:
			return new IntIntegerValue();
		case 3:
			return new LongIntegerValue();
		case 4:
			return new HugeIntegerValue();
		case 6:
			return new EnumeratedValue();
		case 20:
			return new RealValue();
		case 10:
			return new BitStringValue();
		case 43:
			return new ContainingBitStringValue();
		case 5:
			return new OctetStringValue();
		case 44:
			return new ContainingOctetStringValue();
		case 1:
			return new NullValue();
		case 9:
			return new ObjectIdentifierValue();
		case 29:
			return new ObjectDescriptorValue();
		case 31:
			return new RelativeOIDValue();
		case 28:
			return new NumericStringValue();
		case 30:
			return new PrintableStringValue();
		case 26:
			return new IA5StringValue();
		case 38:
			return new VisibleStringValue();
		case 27:
			return new ISO646StringValue();
		case 32:
			return new T61StringValue();
		case 37:
			return new VideotexStringValue();
		case 25:
			return new GraphicStringValue();
		case 24:
			return new GeneralStringValue();
		case 33:
			return new TeletexStringValue();
		case 36:
			return new UTF8StringValue();
		case 22:
			return new BMPStringValue();
		case 34:
			return new UniversalStringValue();
		case 35:
			return new UTCTimeValue();
		case 23:
			return new GeneralizedTimeValue();
		case 21:
			return new OpenTypeValue();
		case 39:
			return new ExtEnumeratedValue();
		case 45:
			// Nature 45 assumes the type also implements IISO8601TimeType. Any other type fails
			// here with a ClassCastException rather than a DysfunctionException.
			final IISO8601TimeType timeType = (IISO8601TimeType) asnType;
			switch (timeType.getTimeType(ctxt)) {
			case 1:
				return new ISO8601DateValue();
			
			case 3:
				return new ISO8601DateTimeValue();
				
			case 2:
				return new ISO8601TimeOfDayValue();
			
			case 4:
			    // The interval cases also assume the type implements IISO8601IntervalType. The
			    // recurring flag chooses the Rec variant of the same interval shape.
			    if(((IISO8601IntervalType)timeType).isRecInterval())
			       return new ISO8601RecStartEndValue();
			    else
			        return new ISO8601StartEndValue();
			
			case 6:
			    if(((IISO8601IntervalType)timeType).isRecInterval())
			        return new ISO8601RecStartDurationValue();
			    else
			        return new ISO8601StartDurationValue();
			    
			case 7:
			    if(((IISO8601IntervalType)timeType).isRecInterval())
			        return new ISO8601RecDurationEndValue();
			    else
			        return new ISO8601DurationEndValue();
			    
			case 5:
			    if(((IISO8601IntervalType)timeType).isRecInterval())
			        return new ISO8601RecDurationValue();
			    else
			        return new ISO8601DurationValue();
			    
			case 12:
				return new ISO8601IntervalValue();
				
			case 13:
				return new ISO8601TimeValue();
				
			// An unrecognised time type is reported the same way as an unrecognised nature.
			default:
				throw new DysfunctionException("the value is of an unknown type");
			}
		
		case 46:
			return new DateValue();
			
		case 48:
			return new DateTimeValue();
			
		case 47:
			return new TimeOfDayValue();
			
		case 49:
			return new DurationValue();
			
		case 50:
			return new OidIRIValue();
			
		case 51:
			return new RelativeOidIRIValue();
			
		// Unknown natures never yield null; callers can rely on a non-null result or an exception.
		default:
			throw new DysfunctionException("the value is of an unknown type");
		}
	}

	/**
	 * Creates a new value from a type definition (name plus type).
	 * It first tries to create the value from the assigment.
	 * If no java class is attached to it, then it will be created from its ASN.1 type.
	 * @param ctxt The used Context.
	 * @param typeAss The type assignment of the value to create.
	 */
	public IValue asnCreateValue(Context ctxt, ITypeAssignment typeAss) {
		String typeName;
		String packagePref;
		IValue out;
		
		//creation from type assignment.
		
		typeName = typeAss.getJavaTypeName(ctxt);
		
		
		
		// A null Java type name means no generated class is bound to the assignment, so a generic
		// value is built from the ASN.1 type instead.
		if(typeName == null)
			//creation from asn type
			return asnCreateValue(ctxt,typeAss.getType(ctxt));

		//creation from type assignment.
		
		packagePref = ctxt.getAbstractSyntax().getJavaPackagePrefix(); 
		
		try {
			// The prefix is expected to end with a dot ("x.y.z."), so the two parts are
			// concatenated directly. The class needs a public no-argument constructor and must
			// implement IValue.
			out = (IValue)Class.forName(packagePref + typeName).newInstance();
		} catch (Exception e) {
			// Any failure (class missing, no access, constructor error, wrong type) becomes a
			// DysfunctionException. Only the class name is kept; the cause is dropped.
			throw new DysfunctionException("Unable to instantiate Class " + packagePref + typeName);
		}
		
		return out;

	}

}
