package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConstraintException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IValue;

/** defines a set of allowed information object: the actual object set */
public class ObjectSet extends RuntimeNode
{
	/** whether the set is extensible */
	protected boolean isExtensible;
	/** number of fields contained in each object */
	protected short fieldCount;
	/** object list */
	protected JrntObject[] object;
	
	/**
	 * Returns the first object whose value fields equal every @-notation value of the constraint,
	 * or null when the set is empty, an @-notation value is missing or nothing matches.
	 */
	public JrntObject getObject(Context ctx, ComponentRelationConstraint crc, AtNotationContext atCtx) throws Asn1ValueException
	{
		IValue[] tmpList = new IValue[crc.atNotation.length];
		if ( object == null )
		{
			/* no object currently defined in the set */
			return null;
		}
		
		for ( int at_i = 0 ; at_i < tmpList.length ; at_i++ )
		{
			IValue val = atCtx.getValue( crc.atNotation [ at_i ].atNotationId );
			if ( null == val )
			{
				/* no value defined for one of the @-notation */
				return null;
			}
			tmpList [ at_i ] = val;
		}
				
		// Objects are tried in array order, so with duplicate matches the earliest one wins.
		for ( int obj_i = 0 ; obj_i < object.length ; obj_i++ )
		{
			JrntObject obj = object [ obj_i ];
			
			boolean ok = false;
			for ( int at_i = 0 ; at_i < tmpList.length ; at_i++ )
			{
				// A missing field setting counts as a mismatch for this object. The setting is
				// cast to ValueSetting, so these fields must hold values.
				FieldSetting fs = obj.setting [ crc.atNotation [ at_i ].objectFieldNumber ];
				if ( null == fs )
				{
					ok = false;
					break;
				}
				ok = ((ValueSetting) fs).type.equalValues( ctx, ((ValueSetting) fs).value, tmpList [ at_i ] );
				if ( false == ok )
				{
					break;
				}
			}
			if ( ok )
			{
				return obj;
			}
		}
		/* no object in the set matching */
		return null;
	}
	
	/**
	 * Resolves the type carried by the matching object. With no match, an extensible set yields
	 * null and a non-extensible set throws.
	 */
	public TypeAssignment getTypeAssEntry(Context ctx, ComponentRelationConstraint crc, AtNotationContext atCtx) throws Asn1ValueException
	{
		JrntObject obj = getObject( ctx, crc, atCtx );
		
		if ( obj == null )
		{
			if ( isExtensible == false )
			{
				throw new ConstraintException( "the object set contains no object matching the constraint", ctx.valuePath );
			}
			return null;
		}
		
		// The matched object must set the field named by the constraint, and that setting is read
		// as a TypeSetting.
		FieldSetting tmp = obj.setting [ crc.objectFieldNumber ];
		if ( null == tmp )
		{
			throw new ConstraintException( "the object matching the constraint contains no type", ctx.valuePath );
		}
		return ((TypeSetting) tmp).typeAssignment;
	}
	
	/** calls the visit() method of the visitor passed as parameter */
	public void accept( RuntimeVisitor v )
		throws Exception
	{
		v.visit( this );
	}
}
