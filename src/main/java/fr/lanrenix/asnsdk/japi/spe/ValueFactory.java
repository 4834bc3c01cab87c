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
		case IType.NATURE_BOOLEAN:
			return new BooleanValue();
		case IType.NATURE_INT_INTEGER:
			return new IntIntegerValue();
		case IType.NATURE_LONG_INTEGER:
			return new LongIntegerValue();
		case IType.NATURE_HUGE_INTEGER:
			return new HugeIntegerValue();
		case IType.NATURE_ENUMERATED:
			return new EnumeratedValue();
		case IType.NATURE_REAL:
			return new RealValue();
		case IType.NATURE_BIT_STRING:
			return new BitStringValue();
		case IType.NATURE_CONTAINING_BIT_STRING:
			return new ContainingBitStringValue();
		case IType.NATURE_OCTET_STRING:
			return new OctetStringValue();
		case IType.NATURE_CONTAINING_OCTET_STRING:
			return new ContainingOctetStringValue();
		case IType.NATURE_NULL:
			return new NullValue();
		case IType.NATURE_OBJECT_IDENTIFIER:
			return new ObjectIdentifierValue();
		case IType.NATURE_OBJECT_DESCRIPTOR:
			return new ObjectDescriptorValue();
		case IType.NATURE_RELATIVE_OID:
			return new RelativeOIDValue();
		case IType.NATURE_NUMERIC_STRING:
			return new NumericStringValue();
		case IType.NATURE_PRINTABLE_STRING:
			return new PrintableStringValue();
		case IType.NATURE_IA5_STRING:
			return new IA5StringValue();
		case IType.NATURE_VISIBLE_STRING:
			return new VisibleStringValue();
		case IType.NATURE_ISO646_STRING:
			return new ISO646StringValue();
		case IType.NATURE_T61_STRING:
			return new T61StringValue();
		case IType.NATURE_VIDEOTEX_STRING:
			return new VideotexStringValue();
		case IType.NATURE_GRAPHIC_STRING:
			return new GraphicStringValue();
		case IType.NATURE_GENERAL_STRING:
			return new GeneralStringValue();
		case IType.NATURE_TELETEX_STRING:
			return new TeletexStringValue();
		case IType.NATURE_UTF8_STRING:
			return new UTF8StringValue();
		case IType.NATURE_BMP_STRING:
			return new BMPStringValue();
		case IType.NATURE_UNIVERSAL_STRING:
			return new UniversalStringValue();
		case IType.NATURE_UTC_TIME:
			return new UTCTimeValue();
		case IType.NATURE_GENERALIZED_TIME:
			return new GeneralizedTimeValue();
		case IType.NATURE_OPEN_TYPE:
			return new OpenTypeValue();
		case IType.NATURE_EXT_ENUMERATED:
			return new ExtEnumeratedValue();
		case IType.NATURE_ISO8601TIME:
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
		
		case IType.NATURE_DATE:
			return new DateValue();
			
		case IType.NATURE_DATE_TIME:
			return new DateTimeValue();
			
		case IType.NATURE_TIME_OF_DAY:
			return new TimeOfDayValue();
			
		case IType.NATURE_DURATION:
			return new DurationValue();
			
		case IType.NATURE_OID_IRI:
			return new OidIRIValue();
			
		case IType.NATURE_RELATIVE_OID_IRI:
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
