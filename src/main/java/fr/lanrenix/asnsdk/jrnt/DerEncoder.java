/*
 * Encodes a value with DER by reusing the inherited BER visitor and overriding the visits for
 * REAL, SET OF, SEQUENCE, SET, BIT STRING and time types. The static encode method creates an
 * encoder, runs workBeforeEncoding, looks up the type assignment by index and lets it accept the
 * encoder; the resulting item tree in outBerItem is then written to the stream, optionally through
 * an encoding tracer. Visits share three fields: the caller sets inValue and inBerTag before
 * accept, and each visit leaves its result in outBerItem. Composite visits save the outer tags,
 * visit each component in turn, then restore inValue and inBerTag and replace outBerItem with the
 * container they built. Components whose value equals their declared default are left out.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.si.IEncodingTracer;
import fr.lanrenix.asnsdk.japi.vi.IBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IExtSetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.jrnt.ber.BerBitStringTLV;
import fr.lanrenix.asnsdk.jrnt.ber.BerRealTLV;
import fr.lanrenix.asnsdk.jrnt.ber.BerTLItem;
import fr.lanrenix.asnsdk.jrnt.ber.BerUnicodeStringTLV;
import fr.lanrenix.asnsdk.jrnt.ber.BerVItem;

import java.io.IOException;
import java.io.OutputStream;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
*internal class, not intended to be instanciated or inherited by users.<p>
* <i>This class can't be serializable, because there
* are current encoding context variables.</i>
*/
public class DerEncoder extends BerEncoder {
	
	// Constructor 'private' as it is intended to
	// be used only from the 'encode' method.
    private DerEncoder(Context context, IValue value)
    {
    super(context, value);
    }

	
    /**
	* feature reserved to RNT
	*/
	public static int encode(
			Context context, int typeIndex, IValue value, OutputStream os) 
			throws Asn1ValueException, IOException {
		int retCode = 0;

		// A new encoder is made for each call because the visit fields hold per-encoding state;
		// berRule is cleared before any visit runs, so inherited visit methods see it false for
		// the whole traversal.
		DerEncoder derEncoder = new DerEncoder(context, value);
		derEncoder.berRule = false;

		try{
			// work before encoding
			workBeforeEncoding(context, typeIndex, value);


			// encoding...
			AbstractSyntax abstractSyntax = (AbstractSyntax)context.getAbstractSyntax();
			TypeAssignment typeAss = abstractSyntax.getTypeAssignment(typeIndex);
			// Dispatch from the type assignment reaches the visit methods, which leave the
			// complete item tree in outBerItem for the write below.
			typeAss.accept(derEncoder);

			if (context.isEncodingTraceWhileEncoding()) {
			    IEncodingTracer service = (IEncodingTracer)ConfigurationManager.getService(
		                (short) 16);
			    // When tracing is on, os is replaced by the stream the tracer returns, so the
			    // write goes through it and the same replaced stream is later handed to
			    // stopEncodingTrace.
			    os = service.startEncodingTrace(context, os);
			}

			// The stream state is set to one value just before writing and to another just after,
			// so a write that throws leaves the first value in place.
			context.setStreamState( (short) 1 );
			// writing the encoding
			derEncoder.outBerItem.write(os);
			context.setStreamState( (short) 2 );
			
			if (context.isEncodingTraceWhileEncoding()) {
		        IEncodingTracer service = (IEncodingTracer)ConfigurationManager.getService(
		                (short) 16);
			    service.stopEncodingTrace(context, os);
			}
			
		}catch(Exception javaExc){
			// Every exception, checked or unchecked, from preparation, visiting, tracing or
			// writing is routed to handleException instead of propagating directly.
			handleException(context, javaExc);
		}
		// The same length is both recorded in the context and returned; an encoding length of 12
		// gives 12 in both places.
		context.setEncodingLength(derEncoder.outBerItem.getEncodingLength());
		retCode = derEncoder.outBerItem.getEncodingLength();

		return retCode;

	}


	
	
    ////////////////////////////////////////////////////////////////////////////////
    // visite
    ////////////////////////////////////////////////////////////////////////////////
	
	/**
	* feature reserved to RNT
	*/
	public void visit(Real runtimeNode) throws Exception{
		// The REAL value is held as encoded content bytes and is read through the octet-string
		// interface once its nature has been checked.
		if (!(inValue.asnIsNature(IType.NATURE_REAL)))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IOctetStringValue localValue = (IOctetStringValue) inValue;
		byte[] value = localValue.asnGetOSValue( context );
		
		// A zero forbiddenBase disables this step; otherwise, when RealToolkit.getType reports
		// that base for the bytes, they are converted with changeBase before the DER conversion.
		if (runtimeNode.forbiddenBase != 0 && 
				runtimeNode.forbiddenBase == RealToolkit.getType(value) )
				value = RealToolkit.changeBase(value, runtimeNode.forbiddenBase);
		
		value = RealToolkit.berToDer(value);
		
		// Only the last entry of inBerTag is used as the tag of this primitive TLV.
		outBerItem = new BerRealTLV(inBerTag[inBerTag.length - 1].value, value);
	}



	/**
	* feature reserved to RNT
	*/
	public void visit(SetOf runtimeNode) throws Exception {
	    if (!inValue.asnIsNature(IType.NATURE_SET_OF))
	        throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);

	    ISetSeqOfValue localValue = (ISetSeqOfValue) inValue;

	    // The caller's tags are saved so the element tags can be used for each element visit and
	    // the caller's restored afterwards.
	    BerTag[] outerBerTag  = inBerTag;
	    inBerTag = runtimeNode.namedType.berTag;
	    Type elementType      = runtimeNode.namedType.type;
	    int count  = localValue.asnGetSetSeqOfCount( context );

	    // The container takes the last tag of the outer list, while each element is visited with
	    // the element's own tags.
	    BerTLItem outerTLItem = new BerTLItem( outerBerTag[outerBerTag.length - 1].getValue() );

	    context.valuePath.push(runtimeNode.namedType);
	    context.valuePath.pop();
	    // Each element gets a new occurrence on valuePath, so an error names that element, and the
	    // occurrence is popped after the element is appended; a null element throws.
	    for (int i = 0; i < count; i++) {
	        context.valuePath.pushNewOcc(runtimeNode.namedType);
	        inValue = localValue.asnGetSetSeqOfValue(context, i);
	        if(inValue == null)
	            throw new InvalidValueException("the Set/Sequence Of value must not contain a null element", context.valuePath);
	        elementType.accept(this);
	        // As in the other composite visits, addTaggedType runs after each visit and before the
	        // result is appended.
	        addTaggedType();
	        outerTLItem.addBerItem(outBerItem);
	        context.valuePath.pop();
	    }
	    // The contents are closed with mode 2, unlike the mode 0 used for SEQUENCE.
	    outerTLItem.closeContents( (short) 2 );

	    // The parent reads these fields after accept returns, so the SET OF value, the outer tags
	    // and the built container must be put back here.
	    inValue    = localValue;
	    inBerTag   = outerBerTag;
	    outBerItem = outerTLItem;

	}



	
	/**
	* feature reserved to RNT
	*/
	public void visit(Sequence runtimeNode) throws Exception {
		SetSeqNamedType namedType;
		SetSeqExtensionAddition extNamedType;

		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		ISetSeqValue localValue = (ISetSeqValue) inValue;

		BerTag[] outerBerTag  = inBerTag;
		Type elementType      = null;
		BerTLItem outerTLItem = new BerTLItem( outerBerTag[outerBerTag.length - 1].value );

		// The first root1Count root components come before the extension block; a present value is
		// encoded only if it differs from its default, so a component with DEFAULT 0 that holds 0
		// writes nothing.
		for (int i = 0; i < runtimeNode.root1Count; i++) {
			namedType       = runtimeNode.root[i];
			inBerTag        = namedType.berTag;
			elementType     = namedType.type;

			inValue = localValue.asnGetSetSeqValue( context, namedType);
			if (inValue != null) {
				if(namedType.defaultValue == null
						|| !elementType.equalValues(context, namedType.defaultValue, inValue)) {
					context.valuePath.push(namedType);
					elementType.accept( this );
					addTaggedType();
					outerTLItem.addBerItem(outBerItem) ;
					context.valuePath.pop();
				}
			}
			else {
				// missing mandatory value
				if (namedType.isMandatory == true) {
					// A missing mandatory component is passed to ErrorHandler with the context's
					// encoding error mode, and encoding carries on with the next component if that
					// call returns.
					ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidStructureException("the value has a mandatory field missing", context.valuePath));
				}
			}
		}

		// encodage du bloc D'EXTENSION
		if (runtimeNode.isExtensible()) {
			// Extension additions are encoded in declaration order after the first root part; a
			// group is encoded only when asnIsSetSeqGroupPresent is true, and its members then
			// follow the root-component rules.
			for (int i = 0; i < runtimeNode.extensionCount; i++) {
				extNamedType = runtimeNode.extensions[i];
				// it may be a group
				if (extNamedType.isGroup) {
					if (((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent( context, extNamedType )) {
						for (int j = 0; j < extNamedType.root.length; j++) {
							namedType       = extNamedType.root[j];
							inBerTag        = namedType.berTag;
							elementType     = namedType.type;

							inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue( context, extNamedType, namedType);
							if (inValue != null) {
								if(namedType.defaultValue == null
										|| !elementType.equalValues(context, namedType.defaultValue, inValue)) {
									context.valuePath.push(namedType);
									elementType.accept( this);
									addTaggedType();
									outerTLItem.addBerItem(outBerItem);
									context.valuePath.pop();
								}
							}
							else {
								// missing mandatory value
								if (namedType.isMandatory == true) {
									ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidStructureException("the value has a mandatory field missing", context.valuePath));
								}
							}
						}
					}
				}
				else {
					// A non-group addition holds its single component at root[0]; an absent value
					// here is simply skipped.
					namedType       = extNamedType.root[0];
					inBerTag        = namedType.berTag;
					elementType     = namedType.type;
					inValue = localValue.asnGetSetSeqValue(context, namedType);
					if (inValue != null) {
						if(namedType.defaultValue == null
								|| !elementType.equalValues(context, namedType.defaultValue, inValue)) {
							context.valuePath.push(namedType);
							elementType.accept( this);
							addTaggedType();
							outerTLItem.addBerItem(outBerItem) ;
							context.valuePath.pop();
						}
					}
				}
			}

			// Unknown extensions kept in the value are appended as raw bytes after the known
			// additions; any one whose rule is not 4 throws, and null entries are skipped.
			int countExt = ((IExtSetSeqValue)localValue).asnGetUnknownSetSeqExtensionCount( context );
			for (short i = 0; i < countExt; i++) {
				UnknownExtensionValue unknownExtension = ((IExtSetSeqValue)localValue).asnGetUnknownSetSeqExtension(context, i);
				if(unknownExtension != null) {
					if(unknownExtension.rule != 4)
						throw new InvalidValueException("the encoding rule mismatch on unknown extension", context.valuePath);
					outerTLItem.addBerItem( new BerVItem(unknownExtension.encoding));
				}
			}

			// The second root part starts at root[root1Count] and is encoded only when the type is
			// extensible, after every extension.
			for (int i = 0; i < runtimeNode.root2Count; i++) {
				namedType       = runtimeNode.root[runtimeNode.root1Count + i];
				inBerTag        = namedType.berTag;
				elementType     = namedType.type;
				inValue = localValue.asnGetSetSeqValue(context, namedType);
				if (inValue != null) {
					if(namedType.defaultValue == null
							|| !elementType.equalValues(context, namedType.defaultValue, inValue)) {
						context.valuePath.push(namedType);
						elementType.accept( this);
						addTaggedType();

						outerTLItem.addBerItem(outBerItem) ;
						context.valuePath.pop();
					}
				}
				else {
					// missing mandatory value
					if (namedType.isMandatory == true) {
						ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidStructureException("the value has a mandatory field missing", context.valuePath));
					}
				}
			}
		}

		outerTLItem.closeContents( (short) 0 );

		// restauration de l'environnement
		inValue    = localValue;
		inBerTag   = outerBerTag;
		outBerItem = outerTLItem;
	}

	

	/**
	* feature reserved to RNT
	*/
	public void visit(Set runtimeNode) throws Exception {
		SetSeqNamedType namedType;
		SetSeqExtensionAddition extNamedType;

		if (!inValue.asnIsNature(runtimeNode.getNature()))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		ISetSeqValue localValue = (ISetSeqValue) inValue;

		BerTag[] outerBerTag  = inBerTag;
		Type elementType      = null;
		BerTLItem outerTLItem = new BerTLItem( outerBerTag[outerBerTag.length - 1].value );

		// Root components are written in canonicalOrder: value[offset] to value[offset+count-1]
		// give indexes into root, so offset 2 and count 3 visit root[value[2]], root[value[3]] and
		// root[value[4]]; when canonicalOrder is null no root component is written.
		if (runtimeNode.canonicalOrder != null) {
			for (int i = runtimeNode.canonicalOrder.offset; i < runtimeNode.canonicalOrder.count + runtimeNode.canonicalOrder.offset; i++) {
				namedType       = runtimeNode.root[runtimeNode.canonicalOrder.value[i]];
				inBerTag        = namedType.berTag;
				elementType     = namedType.type;

				inValue = localValue.asnGetSetSeqValue(context, namedType);
				if (inValue != null) {
					if(namedType.defaultValue == null
							|| !elementType.equalValues(context, namedType.defaultValue, inValue)) {
						context.valuePath.push(namedType);
						elementType.accept( this);
						addTaggedType();

						outerTLItem.addBerItem(outBerItem) ;
						context.valuePath.pop();
					}
				}
				else {
					// missing mandatory value
					if (namedType.isMandatory == true) {
						ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidStructureException("the value has a mandatory field missing", context.valuePath));
					}
				}
			}

		}

		// encodage du bloc D'EXTENSION
		if (runtimeNode.isExtensible()) {
			// Extension additions and unknown extensions follow the same rules as in the SEQUENCE
			// visit, appended after the ordered root components.
			for (int i = 0; i < runtimeNode.extensionCount; i++) {
				extNamedType = runtimeNode.extensions[i];

				// Il peut s'agir d'un groupe
				if (extNamedType.isGroup) {
					if (((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent( context, extNamedType)) {
						for (int j = 0; j < extNamedType.root.length; j++) {
							namedType       = extNamedType.root[j];
							inBerTag        = namedType.berTag;
							elementType     = namedType.type;

							inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, extNamedType, namedType);
							if (inValue != null) {
								if(namedType.defaultValue == null
										|| !elementType.equalValues(context, namedType.defaultValue, inValue)) {
									context.valuePath.push(namedType);
									elementType.accept( this);
									addTaggedType();

									outerTLItem.addBerItem(outBerItem) ;
									context.valuePath.pop();
								}
							}
							else {
								// missing mandatory value
								if (namedType.isMandatory == true) {
									ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(), new InvalidStructureException("the value has a mandatory field missing", context.valuePath));
								}
							}
						}
					}
				}
				else {
					namedType       = extNamedType.root[0];
					inBerTag        = namedType.berTag;
					elementType     = namedType.type;
					inValue = localValue.asnGetSetSeqValue(context, namedType);
					if (inValue!=null) {
						if(namedType.defaultValue == null
								|| !elementType.equalValues(context, namedType.defaultValue, inValue)) {
							context.valuePath.push(namedType);
							elementType.accept( this);
							addTaggedType();

							outerTLItem.addBerItem(outBerItem) ;
							context.valuePath.pop();
						}
					}
				}
			}

			int countExt = ((IExtSetSeqValue)localValue).asnGetUnknownSetSeqExtensionCount( context );
			for (short i = 0; i < countExt; i++) {
				UnknownExtensionValue unknownExtension = ((IExtSetSeqValue)localValue).asnGetUnknownSetSeqExtension(context, i);
				if(unknownExtension != null) {
					if(unknownExtension.rule != 4)
						throw new InvalidValueException("the encoding rule mismatch on unknown extension", context.valuePath);
					outerTLItem.addBerItem( new BerVItem(unknownExtension.encoding));
				}
			}
		}

		// isDynSorted chooses between closing mode 1 and mode 0 for the SET contents.
		if (runtimeNode.isDynSorted) {
			outerTLItem.closeContents( (short) 1 );
		}
		else {
			outerTLItem.closeContents( (short) 0 );
		}

			// restauration de l'environnement
		inValue    = localValue;
		inBerTag   = outerBerTag;
		outBerItem = outerTLItem;
	}

	

	/**
	* feature reserved to RNT
	*/
	public void visit(BitString runtimeNode) throws Exception {
	    if (!inValue.asnIsNature(IType.NATURE_BIT_STRING))
	        throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
	    IBitStringValue localValue = (IBitStringValue) inValue;
	    byte[] value  = localValue.asnGetBSValue( context );
	    int bitCount  = localValue.asnGetBSBitCount( context );

	    // With named bits, the count from the value is replaced by getSignificativeLength, and the
	    // TLV is built with that count and the same byte array.
	    if(runtimeNode.hasNamedBits)
	        bitCount = runtimeNode.getSignificativeLength(context, value, bitCount);

	    outBerItem = new BerBitStringTLV(inBerTag[inBerTag.length - 1].value, bitCount, value);
	}



	
	/**
	* feature reserved to RNT
	*/
	public void visit(Time runtimeNode)throws Exception {
		short nature = runtimeNode.getNature();
		if(!inValue.asnIsNature(nature))
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
		IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;

		String value = localValue.asnGetUSValue( context );
		// 35: UTCTime, otherwise GeneralizedTime
		if(runtimeNode.stringType == IType.NATURE_UTC_TIME) {
			// A UTCTime string goes through UtcTimeToolkit; any other time nature goes through
			// GeneralizedTimeToolkit, which also takes the context.
			value = UtcTimeToolkit.canonize(value);
		} else {
			value = GeneralizedTimeToolkit.canonize(context, value);
	    }

		// The value's nature is passed with the canonical string, so the TLV is built for the same
		// string kind that was checked at entry.
		outBerItem = new BerUnicodeStringTLV( context, inBerTag[inBerTag.length - 1].getValue(), nature, value);

	}


}
