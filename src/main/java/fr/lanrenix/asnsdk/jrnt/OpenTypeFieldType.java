package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConstraintException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.LimitationException;
import fr.lanrenix.asnsdk.japi.vi.IAbstractSyntax;
import fr.lanrenix.asnsdk.japi.vi.IAtNotationContext;
import fr.lanrenix.asnsdk.japi.vi.INamedItem;
import fr.lanrenix.asnsdk.japi.vi.IOpenTypeFieldType;
import fr.lanrenix.asnsdk.japi.vi.IOpenTypeValue;
import fr.lanrenix.asnsdk.japi.vi.ITypeAssignment;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IValueFactory;

/** type of an open type field from an information object */
public class OpenTypeFieldType extends Type implements IOpenTypeFieldType
{	
	/** if the isAutomaticDecoding flag is true, the open type is decoded (rather than stay "encoded" */
	protected boolean isAutomaticDecoding;

	/** constraint defined on the open type and matching FCO  (openTypeConstraint[ i ] contains the object field at index i and matching constraint (if any) */
	protected ComponentRelationConstraint[] openTypeConstraint ;
	
	/** indicates if this type is the PDU open type */
	private boolean isPDU ;
	
	/** allowed named item, usefull to make the decoded values available without having to decode them */
	protected TypeAssignment[] allowedTypeAssignments;
	
	/**
	 * These templates are built lazily on first use and shared by every instance.
	 */
	private static Sequence ENCODED_VALUE_SEQUENCE = null;
	private static Sequence UNDECODABLE_VALUE_SEQUENCE = null;
	private static TypeAssignment ENCODED_VALUE_NAMED_ITEM = null; 
	private static TypeAssignment UNDECODABLE_NAMED_ITEM = null;
	private static TypeAssignment PDU_NAMED_ITEM = null;
	
	public OpenTypeFieldType()
	{
		this.isPDU = false ;
	}
	
	
	
	/** creates an OpenTypeFieldType for a PDU open type field, this type will allow all types from the abstract syntax 
	 * (plus a special type "encodedValue" that is needed to store a value as undecoded octets if necessary) */
	public OpenTypeFieldType( TypeAssignment[] ta )
	{
		// A PDU open type allows every type of the abstract syntax. Slot 0 is always the
		// encoded-value entry, so those types start at index 1. A null list leaves only that
		// entry.
		this.isPDU = true ;
		if( ta == null )
		{
			// this abstract syntax has no type assignation
			allowedTypeAssignments = new TypeAssignment [ 1 ] ;
			allowedTypeAssignments[ 0 ] = (TypeAssignment)getEncodedUnknownExtensionNamedItem() ;
		}else{
			allowedTypeAssignments = new TypeAssignment[ ta.length + 1 ] ;
			allowedTypeAssignments[ 0 ] = (TypeAssignment)getEncodedUnknownExtensionNamedItem() ;
			System.arraycopy( ta, 0, allowedTypeAssignments, 1, ta.length ) ;
		}
		
	}
	
	
	
	public String getAsnBaseTypeName()
	{
		// A PDU open type has no base type name of its own.
		return isPDU ? "" : "OPEN TYPE" ;
	}
	
	public boolean equalValues(Context ctxt, Value currentValue, IValue inValue) throws Asn1ValueException {
		if( (inValue.asnIsNature( (short) 21 ) ) == false )
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", ctxt.valuePath);
		}
		boolean isDecoded = ((IOpenTypeValue) inValue).asnIsDecodedValue(ctxt);
		if (!isDecoded) {
			// A still-encoded value cannot be compared with a decoded one, so this throws instead
			// of returning false.
			throw new LimitationException("Encoded and decoded values are not comparable");
		}
		
		int index = ((IOpenTypeValue) inValue).asnGetDecodedTypeIndex(ctxt);
		IAbstractSyntax absSyntax = ctxt.getAbstractSyntax();		
		// The index points into the abstract syntax type list. Both bounds are checked
		// here.
		if (index < 0 || index >= ((AbstractSyntax) absSyntax).typeAssignment.length) {
			throw new InvalidValueException("the type in the open type is not a valid message type", ctxt.valuePath);
		}
		TypeAssignment typeAss = ((AbstractSyntax) absSyntax).typeAssignment[index];		
		// The types are compared by reference identity. Different types never compare equal, even
		// if their contents match.
		if (typeAss != ((OpenTypeFieldValue) currentValue).typeAssignment) {
			return false;
		}
		
		IValue innerValue = ((IOpenTypeValue) inValue).asnGetDecodedValue(ctxt);		
		return typeAss.type.equalValues(ctxt, ((OpenTypeFieldValue) currentValue).value, innerValue);		
	}
	
	/** add the items encoded in at-notation values */
	public void putAtNotationValues( Context ctxt, IAtNotationContext atCtxt, ITypeAssignment tass )
	throws Asn1ValueException, ConstraintException
	{
		// Only the first constraint is consulted. With no automatic decoding or an empty set,
		// nothing is written back.
		if( isAutomaticDecoding == false || openTypeConstraint[ 0 ].objectSet.object == null )
		{
			// nothing to do 
			
		}else if( tass instanceof TypeAssignment && atCtxt instanceof AtNotationContext )
		{
			TypeAssignment ta = (TypeAssignment)tass ;
			AtNotationContext innerAtCtxt = (AtNotationContext)atCtxt ;
			
			ComponentRelationConstraint crc = openTypeConstraint[ 0 ] ;
			ObjectSet oset = crc.objectSet ;
			JrntObject obj = null ;
		
			// findind the object set entry whose object has matching field with the type value
			boolean found = false ;
			// Finds the object whose type field is the very TypeAssignment passed in, by
			// reference.
			for( int i = 0 ; i < oset.object.length ; i++ )
			{
				obj = oset.object[ i ] ;
				FieldSetting fs =  obj.setting[ crc.objectFieldNumber ] ;
				if( fs != null && ((TypeSetting)fs).typeAssignment == ta )
				{
					found = true  ;
					break ;
				}
			}
			
			// With no matching object, an extensible set is accepted silently and a non-extensible
			// set throws.
			if( found == false )
			{
				// no match
				if( oset.isExtensible == false )
				{
					throw new ConstraintException( "the object set contains no object matching the constraint") ;
				}
			}else{
				
				// putting the @-notation items defined in the matching object
				for( int i = 0 ; i < crc.atNotation.length ; i++ )
				{
					// Copies the matching object's fixed value into each @-notation slot that
					// already holds a value. Slots with no value are skipped.
					ValueSetting vs =  (ValueSetting)obj.setting[ crc.atNotation[ i ].objectFieldNumber ] ;
					IValue val = innerAtCtxt.getValue( crc.atNotation[ i ].atNotationId ) ;
					if( val != null )
					{
						vs.type.buildApiValue( ctxt, innerAtCtxt, vs.value, val ) ;
					}
				}
				
			}
		}
	}
	
	public boolean isObjectSetExtensible()
	{
		// A PDU or unconstrained open type is reported as non-extensible.
		return ( isPDU || openTypeConstraint == null ) ? false : openTypeConstraint[ 0 ].objectSet.isExtensible ;
	}

	
	
	public IValue buildApiValue(Context ctxt, AtNotationContext atCtxt, Value v, IValue inValue) throws Asn1ValueException {
		if( (inValue.asnIsNature( (short) 21 ) ) == false )
		{
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", ctxt.valuePath);
		}
		
		IOpenTypeValue p = (IOpenTypeValue) inValue;
		TypeAssignment typeAss = ((OpenTypeFieldValue)v).typeAssignment;
		IValueFactory valueFactory = ctxt.getValueFactory();
		
		// The decoded value is stored with the type's index, so it must agree with the abstract
		// syntax indexing used in equalValues.
		int index = typeAss.typeIndex;
		IValue outValue = valueFactory.asnCreateValue( ctxt, typeAss );
		IValue value = typeAss.type.buildApiValue(ctxt, atCtxt, ((OpenTypeFieldValue) v).value, outValue);
		
		p.asnSetDecodedValue(ctxt, index, value);
		return p;
		
	}
	
	public short getNature()
	{
		return 21;
	}
	
	public boolean hasNamedItems()
	{
		return true ;
	}
	
	public INamedItem[] getNamedItems( Context ctxt, IAtNotationContext iAtCtxt )
	{
		// The result always begins with the encoded-value entry. The resolved type, if any, comes
		// second.
		if( isAutomaticDecoding == false || openTypeConstraint[ 0 ].objectSet.object == null )
		{
			TypeAssignment[] result = new TypeAssignment[ 1 ] ;
			result[ 0 ] = (TypeAssignment)getEncodedUnknownExtensionNamedItem() ;
			return result;
		}else{
			
			ObjectSet oset = openTypeConstraint[ 0 ].objectSet ;
			try{
				TypeAssignment typeAss = oset.getTypeAssEntry( ctxt, openTypeConstraint[ 0 ], (AtNotationContext)iAtCtxt ) ;
				if( typeAss != null )
				{
					// the matching type is known
					TypeAssignment[] result = new TypeAssignment[ 2 ] ;
					result[ 0 ] = (TypeAssignment)getEncodedUnknownExtensionNamedItem() ;
					result[ 1 ] = typeAss ;
					return result;
					
				}else{
					
					// no matching type could be found because no object matched or no type found in the object
					// we display only the encodedValue entry
					TypeAssignment[] result = new TypeAssignment[ 1 ] ;
					result[ 0 ] = (TypeAssignment)getEncodedUnknownExtensionNamedItem() ;
					return result;
				
				}
			}catch( Asn1ValueException e )
			{
				// fallback: only the encodedValue entry is displayed
				TypeAssignment[] result = new TypeAssignment[ 1 ] ;
				result[ 0 ] = (TypeAssignment)getEncodedUnknownExtensionNamedItem() ;
				return result;
			}
		}
	}
	
	public INamedItem[] getNamedItems()
	{
		// The result is cached on first call. A PDU instance fills it in its constructor, so it
		// never takes this path.
		if( allowedTypeAssignments == null )
		{
			
			if( isAutomaticDecoding == false || openTypeConstraint[ 0 ].objectSet.object == null )
			{
				// only the encodedValue is accessible
				allowedTypeAssignments = new TypeAssignment[ 1 ] ;
				allowedTypeAssignments[ 0 ] = (TypeAssignment)getEncodedUnknownExtensionNamedItem() ;
				
			}else{
				
				allowedTypeAssignments = new TypeAssignment[ openTypeConstraint[ 0 ].objectSet.object.length + 1 ] ;
				allowedTypeAssignments[ 0 ] = (TypeAssignment)getEncodedUnknownExtensionNamedItem() ;
				
				int j = 1 ;
				int l = openTypeConstraint[ 0 ].objectSet.object.length ;
				for( int i = 0 ; i < l ; i++ )
				{
					FieldSetting[] fs = openTypeConstraint[ 0 ].objectSet.object[ i ].setting ;
					TypeSetting ts = (TypeSetting)fs[ openTypeConstraint[ 0 ].objectFieldNumber ] ;
					if( ts != null )
					{
						allowedTypeAssignments[ j ] = ts.typeAssignment ;
						j++ ;
					}
				}
				
				// Objects without a type setting leave trailing empty slots. Example: 3 objects
				// with one unset give j = 3, so the array is trimmed from 4 to 3.
				if( j != l + 1 )
				{
					// some entry have not been filled because there was no matching type in the object
					TypeAssignment[] tmpTypeAssignments = new TypeAssignment[ j ] ;
					System.arraycopy( allowedTypeAssignments, 0, tmpTypeAssignments, 0, j ) ;
					allowedTypeAssignments = tmpTypeAssignments ;
				}
			}
		}
		
		return allowedTypeAssignments ;
	}
	
	/** returns the named item to be used to show the encoded value */
	public INamedItem getEncodedUnknownExtensionNamedItem()
	{
		if( isPDU )
		{
			if( PDU_NAMED_ITEM == null )
			{
				PDU_NAMED_ITEM = new TypeAssignment() ;
				PDU_NAMED_ITEM.asnName = "-- choose the type --" ;
				PDU_NAMED_ITEM.javaName = "-- choose the type --" ;
				PDU_NAMED_ITEM.xerTag = new XerTag( "-- choose the type --" ) ;
				PDU_NAMED_ITEM.berTag = null ;
		        PDU_NAMED_ITEM.type = getEncodedValueSequence() ;
		        PDU_NAMED_ITEM.encodingInstruction = null ;
		        // Negative type indexes mark the synthetic entries: -2 for PDU, -1 for encoded, -3
		        // for undecodable. They stay clear of real abstract syntax indexes.
		        PDU_NAMED_ITEM.typeIndex = -2 ;
			}
			
			return PDU_NAMED_ITEM ;
			
		}else{
			
			if( ENCODED_VALUE_NAMED_ITEM == null )
			{
				ENCODED_VALUE_NAMED_ITEM = new TypeAssignment() ;
				ENCODED_VALUE_NAMED_ITEM.asnName = "Encoded value" ;
				ENCODED_VALUE_NAMED_ITEM.javaName = "Encoded value" ;
				ENCODED_VALUE_NAMED_ITEM.xerTag = new XerTag( "Encoded value" ) ;
				ENCODED_VALUE_NAMED_ITEM.berTag = null ;
				ENCODED_VALUE_NAMED_ITEM.type = getEncodedValueSequence() ;
				ENCODED_VALUE_NAMED_ITEM.encodingInstruction = null ;
				ENCODED_VALUE_NAMED_ITEM.typeIndex = -1 ;
			}
			
			return ENCODED_VALUE_NAMED_ITEM ;
		}
	}
	
	/** returns the named item to be used to show the encoded value when it has been chosen by the user but can t be decoded */
	public INamedItem getUndecodableValueNamedItem()
	{
		if( UNDECODABLE_NAMED_ITEM == null )
		{
			UNDECODABLE_NAMED_ITEM = new TypeAssignment() ;
			UNDECODABLE_NAMED_ITEM.asnName = "Encoded value" ;
			UNDECODABLE_NAMED_ITEM.javaName = "Encoded value" ;
			UNDECODABLE_NAMED_ITEM.xerTag = new XerTag( "Encoded value" ) ;
			UNDECODABLE_NAMED_ITEM.berTag = null ;
			UNDECODABLE_NAMED_ITEM.type = getUndecodableSequence() ;
			UNDECODABLE_NAMED_ITEM.encodingInstruction = null ;
			UNDECODABLE_NAMED_ITEM.typeIndex = -3 ;
		}
		
		return UNDECODABLE_NAMED_ITEM ;
	}
	
	protected static Sequence getEncodedValueSequence()
	{
		if( ENCODED_VALUE_SEQUENCE == null )
		{
			// defining the "rule" enumerated
			Enumerated ruleT = new Enumerated() ;
			ruleT.isConstraintExtensible = false ;
			ruleT.hasCanonicalRoot = true ;
			ruleT.isExtensible = false ;
			ruleT.root = new NamedEnumerated[] {
											new NamedEnumerated( "NOER", 0 ), new NamedEnumerated( "PER", 1 ),
											new NamedEnumerated( "UPER", 2 ), new NamedEnumerated( "BER", 3 ),
											new NamedEnumerated( "DER", 4 ), new NamedEnumerated( "XER", 5 ),
											new NamedEnumerated( "CXER", 6 ), new NamedEnumerated( "EXER", 7 ) 
			} ;
			ruleT.extensions = new NamedEnumerated[ 0 ];
			// The rule enumerated has eight roots, so its PER values are 0 to 7.
			ruleT.perNumber = new PerSmallEffectiveNumberConstraint( 0, 7, false, 3, 3, 3, 3 ) ;
			
			// defining the "rule" component
			SetSeqNamedType ruleNT = new SetSeqNamedType() ;
			ruleNT.fieldNumber = 0 ;
			ruleNT.asnName = "rule" ;
			ruleNT.javaName = "rule" ;
			ruleNT.xerTag = new XerTag( "rule" ) ;
			ruleNT.berTag = null ;
			ruleNT.asnTypeName = "ENUMERATED" ;
			ruleNT.javaTypeName = "ENUMERATED" ;
			ruleNT.type = ruleT ;
			ruleNT.xerEffective = null ;
			ruleNT.isMandatory = true ;
			ruleNT.perOptionalityNumber = -1 ;
			ruleNT.atNotationId = -1 ;
	        ruleNT.allowedBerTag = null;
	        ruleNT.defaultValue = null;
			
			// defining the OCTET STRING type for second component
			OctetString encodingT = new OctetString() ;
			encodingT.isConstraintExtensible = false ;
			// The encoded octets may be any length from 0 to Integer.MAX_VALUE.
			encodingT.perLength = new PerSmallEffectiveNumberConstraint( 0, 2147483647, false, 0, 0, 0, 0 )  ;
			
			// defining the "encoding" component
			SetSeqNamedType encodingNT = new SetSeqNamedType() ;
			encodingNT.fieldNumber = 1 ;
			encodingNT.asnName = "encoding" ;
			encodingNT.javaName = "encoding" ;
			encodingNT.xerTag = new XerTag( "encoding" ) ;
			encodingNT.berTag = null ;
			encodingNT.asnTypeName = "OCTET STRING" ;
			encodingNT.javaTypeName = "OctetString" ;
			encodingNT.type = encodingT ;
			encodingNT.xerEffective = null ;
			encodingNT.isMandatory = true ;
			encodingNT.perOptionalityNumber = -1 ;
			encodingNT.atNotationId = -1 ;
	        encodingNT.allowedBerTag = null;
	        encodingNT.defaultValue = null;
	        
			// defining the sequence
			ENCODED_VALUE_SEQUENCE = new Sequence() ;
			ENCODED_VALUE_SEQUENCE.isConstraintExtensible = false ;
			ENCODED_VALUE_SEQUENCE.isExtensible = false ;
			// Both components are mandatory root components, and the PER counts below must agree
			// with this.
			ENCODED_VALUE_SEQUENCE.root1Count = 2 ;
			ENCODED_VALUE_SEQUENCE.root2Count = 0 ;
			ENCODED_VALUE_SEQUENCE.root = new SetSeqNamedType[] { ruleNT, encodingNT } ;
			ENCODED_VALUE_SEQUENCE.extensionCount = 0 ;
			ENCODED_VALUE_SEQUENCE.atNotationId = null;
	        ENCODED_VALUE_SEQUENCE.root2AllowedXerTag = null;
	        ENCODED_VALUE_SEQUENCE.root2AllowedBerTag = null;
	        ENCODED_VALUE_SEQUENCE.extensions = null;
	        ENCODED_VALUE_SEQUENCE.perCoding = new PerSetSeqCoding();
	        ENCODED_VALUE_SEQUENCE.perCoding.mandatoryCount = 2;
	        ENCODED_VALUE_SEQUENCE.perCoding.optionalCount = 0;
	        ENCODED_VALUE_SEQUENCE.perCoding.extensionCount = 0;
		}

		return ENCODED_VALUE_SEQUENCE ;
	}
	
	/**
	 * Same layout as the encoded-value sequence but without the rule component, since the encoding
	 * rule is unknown.
	 */
	protected static Sequence getUndecodableSequence()
	{
		if( UNDECODABLE_VALUE_SEQUENCE == null )
		{
			// defining the OCTET STRING type for the single component
			OctetString encodingT = new OctetString() ;
			encodingT.isConstraintExtensible = false ;
			encodingT.perLength = new PerSmallEffectiveNumberConstraint( 0, 2147483647, false, 0, 0, 0, 0 )  ;
			
			// defining the "encoding" component
			SetSeqNamedType encodingNT = new SetSeqNamedType() ;
			encodingNT.fieldNumber = 0 ;
			encodingNT.asnName = "encoding" ;
			encodingNT.javaName = "encoding" ;
			encodingNT.xerTag = new XerTag( "encoding" ) ;
			encodingNT.berTag = null ;
			encodingNT.asnTypeName = "OCTET STRING" ;
			encodingNT.javaTypeName = "OctetString" ;
			encodingNT.type = encodingT ;
			encodingNT.xerEffective = null ;
			encodingNT.isMandatory = true ;
			encodingNT.perOptionalityNumber = -1 ;
			encodingNT.atNotationId = -1 ;
	        encodingNT.allowedBerTag = null;
	        encodingNT.defaultValue = null;
	        
			// defining the sequence
			UNDECODABLE_VALUE_SEQUENCE = new Sequence() ;
			UNDECODABLE_VALUE_SEQUENCE.isConstraintExtensible = false ;
			UNDECODABLE_VALUE_SEQUENCE.isExtensible = false ;
			UNDECODABLE_VALUE_SEQUENCE.root1Count = 1 ;
			UNDECODABLE_VALUE_SEQUENCE.root2Count = 0 ;
			UNDECODABLE_VALUE_SEQUENCE.root = new SetSeqNamedType[] { encodingNT } ;
			UNDECODABLE_VALUE_SEQUENCE.extensionCount = 0 ;
			UNDECODABLE_VALUE_SEQUENCE.atNotationId = null;
	        UNDECODABLE_VALUE_SEQUENCE.root2AllowedXerTag = null;
	        UNDECODABLE_VALUE_SEQUENCE.root2AllowedBerTag = null;
	        UNDECODABLE_VALUE_SEQUENCE.extensions = null;
	        UNDECODABLE_VALUE_SEQUENCE.perCoding = new PerSetSeqCoding();
	        UNDECODABLE_VALUE_SEQUENCE.perCoding.mandatoryCount = 1;
	        UNDECODABLE_VALUE_SEQUENCE.perCoding.optionalCount = 0;
	        UNDECODABLE_VALUE_SEQUENCE.perCoding.extensionCount = 0;
		}
		return UNDECODABLE_VALUE_SEQUENCE ;
	}
	
	/** calls the visit() method of the visitor passed as parameter */
	public void accept( RuntimeVisitor v )
		throws Exception
	{
		v.visit( this );
	}
	
	/** runtime list of @-notation Ids 
	 * @return null if there is not set of @-notations
	 */
	public int[] getAtNotationIdList()
	{
		// Lists the @-notation ids of the first constraint only, in their declared order.
		int[] result ;
		if( openTypeConstraint != null )
		{
			result = new int[ openTypeConstraint[ 0 ].atNotation.length ] ;
			for( int i = 0 ; i < openTypeConstraint[ 0 ].atNotation.length ; i++ )
			{
				result[ i ] = openTypeConstraint[ 0 ].atNotation[ i ].atNotationId ;
			}
			
		}else{
			result = null ;
		}
		
		return result ;
	}
}
