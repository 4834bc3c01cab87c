/*
 * Builds a DOM trace of an ASN.1 value and writes it to a Writer, naming elements after the type's
 * XER tags. trace() finds the type assignment and walks the runtime type tree as a visitor. Each
 * visit reads the current value from inValue, names its element from inXerTag, and leaves the
 * built element in outElement for its caller to attach. Constructed types save both input fields,
 * recurse into each component with that component's value and tag, collect the children, then
 * restore the fields, so the fields act as an implicit call stack. context.valuePath gets a push
 * before and a pop after each nested component. The finished tree goes to DomTraceSerializer with
 * settings taken from the context.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.si.IBigIntegerSupport;
import fr.lanrenix.asnsdk.japi.vi.IAbstractSyntax;
import fr.lanrenix.asnsdk.japi.vi.IBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IBooleanValue;
import fr.lanrenix.asnsdk.japi.vi.IChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.IContainingBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IExtChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.IExtEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IExtSetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateTimeValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DateValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601IntervalValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartDurationValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601StartEndValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeOfDayValue;
import fr.lanrenix.asnsdk.japi.vi.IISO8601TimeValue;
import fr.lanrenix.asnsdk.japi.vi.IIntIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.ILongIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.IOpenTypeValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqExtensionGroup;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;

import java.io.IOException;
import java.io.Writer;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Instances exist only inside one trace() call, because the constructor is private. The three
 * mutable fields below are therefore never shared between traces.
 */
public class ValueTracer extends RuntimeVisitor {
	/**
	 * Holds the value matching the type node being visited. Constructed types swap in a
	 * component's value before recursing and put the container value back afterwards.
	 */
	private IValue inValue;
	/**
	 * Names the element for the node being visited. BOOLEAN, ENUMERATED and CHOICE accept null
	 * here, by using a type name or returning the bare value element. Every other visit reads
	 * .value from it directly.
	 */
	private XerTag inXerTag;
	/**
	 * Callers must read this right after accept(), since the next visit overwrites it.
	 */
	private DOMElement outElement; // returned by the method visit(). It is necessary to have a return value
								   // since: x= value.accept(visitor) is not possible

	/* Exception comments */
	private static final String INCONSISTENT_TYPE_VALUE = " Inconsistent Value "; //$NON-NLS-1$
	/**
	 * These strings are placed inside DOM comments in the element when a value cannot be rendered
	 * normally. The trace then continues.
	 */
	private static final String UNKNOWN_ENUMERATED_VALUE = " Unknown Enumerated Value "; //$NON-NLS-1$
	private static final String UNKNOWN_ALTERNATIVE = " Unknown Alternative "; //$NON-NLS-1$
	private static final String MANDATORY_FIELD_MISSING = " Mandatory Field Missing "; //$NON-NLS-1$
	private static final String INVALID_OPEN_TYPE_VALUE = " Invalid Open Type Value "; //$NON-NLS-1$
    private static final String INVALID_CONTAINING_BIT_STRING_VALUE = " Invalid CONTAINING BIT STRING Value "; //$NON-NLS-1$
    private static final String INVALID_CONTAINING_OCTET_STRING_VALUE = " Invalid CONTAINING OCTET STRING Value "; //$NON-NLS-1$    
    private static final String INVALID_XML_CHARACTER = " Invalid XML character "; //$NON-NLS-1$
	private static final String BAD_SURROGATE_PAIR = " Bad surrogate pair "; //$NON-NLS-1$
	
	/**
	 * Digit table indexed by a nibble 0-15. Every hex dump in this class uses it, so output is
	 * uppercase, e.g. byte 0x3C gives "3C".
	 */
	private static final String hexString = "0123456789ABCDEF"; //$NON-NLS-1$
	private static final String INVALID_OBJECTIDENTIFER_VALUE = " Invalid Object Identifier Value "; //$NON-NLS-1$
	private static final String INVALID_RELATIVEOBJECTIDENTIFER_VALUE = " Invalid Relative Object Identifier Value "; //$NON-NLS-1$
	
	
	/**
	 * Entry point of the class. typeIndex must name a type assignment of the context's abstract
	 * syntax, otherwise IllegalArgumentException is thrown before anything is written. Any
	 * exception raised during traversal or serialization, including writer I/O errors, is caught
	 * and passed to handleException.
	 */
	public static void trace(Context context, int typeIndex, IValue value, Writer writer)
	throws Asn1ValueException, IOException {
		// The cast requires the context's abstract syntax to be this package's AbstractSyntax
		// class.
		AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
		TypeAssignment typeAss = abstractSyntax.getTypeAssignment(typeIndex);
		if (typeAss == null)
			throw new IllegalArgumentException("the typeIndex is invalid for the abstract syntax"); //$NON-NLS-1$
		
		// A fresh tracer holds the root value, and the traversal below fills its outElement.
		ValueTracer valueTracer = new ValueTracer(context, value);
		
		// The whole DOM tree is built before serialization starts, so a failure during traversal
		// writes nothing to the writer.
		try {
			//Traversal and Build of the DOM tree
			typeAss.accept(valueTracer);
			
			//Creation and activation of the DOM tree serializer
			DomTraceSerializer domTracer = new DomTraceSerializer();
			//Transfer of the parameters
			domTracer.setAsciiMode(context.isAsciiXerValueTrace());
			// The serializer options all come from the context: ASCII mode, indentation,
			// indentation shift, line width and maximum text size.
			domTracer.setIndentedMode(context.isIndentedXerValueTrace());
			domTracer.setIndentationShift(context.getIndentationShift());
			domTracer.setMaxLineWidth(context.getLineWidth());
			domTracer.setMaxTextSize(context.getMaxTraceContentSize());
			//Trace itself
			DOMDocument doc = new DOMDocument();
		  	// The root element built for the type assignment is the document's only child.
		  	doc.addDOMSon(valueTracer.outElement);
		  	domTracer.serialize(doc, writer);
		  	// The end-of-line string from ConfigurationManager is written after the serialized
		  	// tree.
		  	writer.write(ConfigurationManager.getEndOfLine());
		}catch (Exception javaExc) {
			handleException(context, javaExc);
		}
	}

	
	/**
	 * Only trace() creates instances. The base RuntimeVisitor stores the context, which every
	 * visit reads as the inherited context field.
	 */
	private ValueTracer(Context context, IValue value) {
		super(context);
		this.inValue = value;
	}
	
	/* Root node */
	
	public void visit(TypeAssignment runtimeNode) throws Exception {
			// The assignment is pushed first, so valuePath starts at this assignment for the whole
			// traversal.
			context.valuePath.push(runtimeNode);
			
			// The assignment's own tag names the root element. It is reset to null once the type
			// has been visited.
			inXerTag = runtimeNode.xerTag;
			runtimeNode.type.accept(this);
			inXerTag = null;
		
		// This line runs only if the type visit returned normally. An exception skips it and goes
		// straight to trace()'s handler.
		context.valuePath.clear(true);
	}
	
	
	/* Non string types but Enumerated */
	
	public void visit(JrntBoolean runtimeNode) throws Exception {
		// The nature test guards the cast below. On a mismatch the element holds a comment instead
		// of a value, and is named BOOLEAN when no tag is set.
		if (!inValue.asnIsNature(IType.NATURE_BOOLEAN)) {
			outElement = new DOMElement(inXerTag == null ? "BOOLEAN" : inXerTag.value, null); //$NON-NLS-1$
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
			IBooleanValue localValue = (IBooleanValue) inValue;
			boolean value = localValue.asnGetBooleanValue(context);
			// The value becomes an empty element named true or false. With tag flag the result is
			// element true nested inside element flag; with no tag it is element true alone.
			DOMElement emptyTag = new DOMElement(value
					? "true" //$NON-NLS-1$
					: "false", //$NON-NLS-1$
					null); 

			if (inXerTag == null)
				outElement = emptyTag;
			else {
				outElement = new DOMElement(inXerTag.value, null);
				outElement.addDOMSon(emptyTag);
			}
		}
	}
	
	
	/**
	 * Each scalar visit follows the same pattern: check the nature, emit the inconsistency comment
	 * on a mismatch, otherwise emit a tag element with text. Here the int is written in decimal,
	 * e.g. -5 becomes the text -5.
	 */
	public void visit(IntInteger runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag.value, null); 
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
			IIntIntegerValue localValue = (IIntIntegerValue) inValue;
			// The value is read only after the nature test succeeded, so the cast above is valid.
			int value = localValue.asnGetIntValue(context);
			outElement = new DOMElement(inXerTag.value, null); 
			outElement.addDOMSon(new DOMText(Integer.toString(value)));
		}
	}

	
	/**
	 * Same pattern as the int case, but for 64-bit values, e.g. 5000000000 is written as that
	 * decimal text.
	 */
	public void visit(LongInteger runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag.value, null); 
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
			ILongIntegerValue localValue = (ILongIntegerValue) inValue;
			long value = localValue.asnGetLongValue(context);
			outElement = new DOMElement(inXerTag.value, null);
			outElement.addDOMSon(new DOMText(Long.toString(value)));
		}
	}

	
	/**
	 * HUGE integers arrive as raw bytes through the octet-string view of the value.
	 */
	public void visit(HugeInteger runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag.value, null);
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
			IOctetStringValue localValue = (IOctetStringValue) inValue;
			byte[] value = localValue.asnGetOSValue(context);
			outElement = new DOMElement(inXerTag.value, null); 
			// Conversion of those bytes to text is delegated to the big-integer service registered
			// with ConfigurationManager.
			IBigIntegerSupport service = (IBigIntegerSupport) ConfigurationManager.getService(ConfigurationManager.SERVICE_BIG_INTEGER_SUPPORT);
			outElement.addDOMSon(new DOMText(service.byteArrayToString(value))); 
		}
	}

	
	/**
	 * Resolves the numeric value to a NamedEnumerated and emits an empty element named by that
	 * entry's tag. namedEnum stays null when nothing matches, which yields the
	 * UNKNOWN_ENUMERATED_VALUE comment at the end.
	 */
	public void visit(Enumerated runtimeNode) throws Exception {
		NamedEnumerated namedEnum = null;
		
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag == null ? "ENUMERATED" : inXerTag.value, null); //$NON-NLS-1$
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
			// The early return keeps the inconsistency element from being overwritten by the
			// lookup below.
			return;
		}
		
		// Non-extensible types read the value through IEnumeratedValue. Extensible types use
		// IExtEnumeratedValue, which can also report an unknown extension.
		if (!runtimeNode.isExtensible) {
            IEnumeratedValue localValue = (IEnumeratedValue) inValue;
            int value = localValue.asnGetEnumeratedValue(context);

            // Without a canonical root, root entries are searched linearly by their value field,
            // and the first match wins.
            if (!runtimeNode.hasCanonicalRoot) {
            	for (int count = 0; count < runtimeNode.root.length; count++) {
            		NamedEnumerated currentNamedEnum = runtimeNode.root[count];
            		if (currentNamedEnum.value == value) {
            			namedEnum = currentNamedEnum;
            			break;
            		}
            	}
            } else { //canonical enumerated
            	// With a canonical root the value is used directly as an index, e.g. value 2 picks
            	// root[2]. Negative values, or values of root.length and above, leave namedEnum
            	// null.
            	if ( (value < runtimeNode.root.length) && (value >= 0) )   
            		namedEnum = runtimeNode.root[value];
            }
            	
        } 
		else {
        	IExtEnumeratedValue extLocalValue = (IExtEnumeratedValue) inValue;
            // A non-null unknown extension short-circuits: getOutElem_UnknownExt sets outElement
            // from the extension's rule and encoding, and the method returns.
            UnknownExtensionValue unknownExtension = extLocalValue.asnGetUnknownEnumeratedExtension(context);

            if (unknownExtension != null) {
                if (inXerTag == null)
                	getOutElem_UnknownExt(unknownExtension, "ENUMERATED", false); //$NON-NLS-1$
                else
                	getOutElem_UnknownExt(unknownExtension, inXerTag.value, false);
                return;
            }
            
            // The known-value path below repeats the root lookup used for non-extensible types.
            int value = extLocalValue.asnGetEnumeratedValue(context);
            if (!runtimeNode.hasCanonicalRoot) {
	            for (int count = 0; count < runtimeNode.root.length; count++) {
	                NamedEnumerated currentNamedEnum = runtimeNode.root[count];
	                if (currentNamedEnum.value == value) {
	                    namedEnum = currentNamedEnum;
	                    break;
	                }
	            }
            } else { // canonical enumerated
            	if ( (value < runtimeNode.root.length) && (value >= 0) )   
            		namedEnum = runtimeNode.root[value];
            }
            
            /* If "Namedenum" has not yet been assigned then the value is not in the root. We must now search amongst the 
              known extensions */
            if (namedEnum == null) {
	            // Known extensions are searched linearly by value, even when the root is
	            // canonical.
	            for (int count = 0; count < runtimeNode.extensions.length; count++) {
	                NamedEnumerated currentNamedEnum = runtimeNode.extensions[count];
	                if (currentNamedEnum.value == value) {
	                    namedEnum = currentNamedEnum;
	                    break;
	                }  
	            }
            }
        }
		
		// The unknown-value element is named ENUMERATED when there is no outer tag.
		if (namedEnum == null) { /* The value is unknown */
            outElement = new DOMElement(inXerTag == null ? "ENUMERATED" : inXerTag.value, null); //$NON-NLS-1$
            outElement.addDOMSon(new DOMComment(UNKNOWN_ENUMERATED_VALUE));
        } else {
        	// The matched entry's tag names the inner element. For example, entry red under outer
        	// tag color gives element red nested inside element color.
        	DOMElement enumTag = new DOMElement(namedEnum.xerTag.value, null);
        	
            if (inXerTag == null)
                outElement = enumTag;
            else {
            	outElement = new DOMElement(inXerTag.value, null);
            	outElement.addDOMSon(enumTag);
            }
        }
	}

	
	/**
	 * NULL has no content, so the result is an empty element named by the current tag.
	 */
	public void visit(Null runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_NULL)) {
            outElement = new DOMElement(inXerTag.value, null); 
            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
        } else
            outElement = new DOMElement(inXerTag.value, null); 
	}

	
	/**
	 * Each occurrence is traced with the element type and the element tag. The resulting elements
	 * are appended in index order under one element named by the outer tag, and a count of 0
	 * yields an empty element.
	 */
	public void visit(SequenceOf runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
            outElement = new DOMElement(inXerTag.value, null); 
            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
        } else {
            ISetSeqOfValue localValue = (ISetSeqOfValue) inValue;
            // The outer tag and the container value are saved here and restored after the loop,
            // because each recursive visit overwrites inXerTag, inValue and outElement.
            XerTag outerXerTag = inXerTag;
            inXerTag = runtimeNode.namedType.xerTag;

            Type elementType = runtimeNode.namedType.type;
            // The number of occurrences comes from the value, not the type, so any number of
            // elements can be emitted.
            int count = localValue.asnGetSetSeqOfCount(context);
            DOMElement outerElement = new DOMElement(outerXerTag.value, null); 
            
            context.valuePath.push(runtimeNode.namedType);
            context.valuePath.pop();
            for (int i = 0; i < count; i++) {
                // pushNewOcc records a new occurrence of the same component on valuePath for each
                // index. The pop after the child visit keeps the path balanced.
                context.valuePath.pushNewOcc(runtimeNode.namedType);
                inValue = localValue.asnGetSetSeqOfValue(context, i);
                elementType.accept(this);
                // The child's element must be collected here, before the next iteration's visit
                // replaces outElement.
                outerElement.addDOMSon(outElement);
                context.valuePath.pop();
            }
            inValue = localValue;
            inXerTag = outerXerTag;
            // The collection element becomes the result only after the fields are restored, so the
            // caller sees this node's output.
            outElement = outerElement;
        }
	}

	
	/**
	 * SET OF is traced exactly like SEQUENCE OF. The cast selects that overload; without it, this
	 * method would call itself.
	 */
	public void visit(SetOf runtimeNode) throws Exception {
		visit(( SequenceOf ) runtimeNode); 
	}

	
	/**
	 * Components are emitted in declaration layout: first the root1Count leading root fields, then
	 * the extension additions, then any unknown extensions, and last the root2Count trailing root
	 * fields, which are stored after the leading ones in root.
	 */
	public void visit(Sequence runtimeNode) throws Exception {	
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
	            outElement = new DOMElement(inXerTag.value, null); 
	            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
	    } else {
	        ISetSeqValue localValue = (ISetSeqValue) inValue;
	        XerTag outerXerTag = inXerTag;
	        Type elementType = null;
	        int count = runtimeNode.getFieldCount();
	        // The container element takes the outer tag, and every emitted component is appended
	        // to it in order.
	        DOMElement outerElement = new DOMElement(outerXerTag.value, null); 
	            
	        for (count = 0; count < runtimeNode.root1Count; count++) {
	            SetSeqNamedType namedType = runtimeNode.root[count];
	            inXerTag = namedType.xerTag;
	            elementType = namedType.type;
	            
	            context.valuePath.push(namedType);
	            // A null value means the component is absent. An optional field is skipped
	            // silently, while a missing mandatory field still gets an element holding
	            // MANDATORY_FIELD_MISSING.
	            inValue = localValue.asnGetSetSeqValue(context, namedType);

	            if (inValue != null) {
	                elementType.accept(this);
	                outerElement.addDOMSon(outElement);
	            } else if (namedType.isMandatory) {
	                outElement = new DOMElement(inXerTag.value, null); 
	                outElement.addDOMSon(new DOMComment(MANDATORY_FIELD_MISSING));
	                outerElement.addDOMSon(outElement);
	            }
	            // Each field's push is matched by this pop, whether or not the field was present.
	            context.valuePath.pop();
	        }
	            
	        // The IExtSetSeqValue casts in this block require values of extensible types to
	        // implement that interface.
	        if (runtimeNode.isExtensible) {
	            UnknownExtensionValue unknownExtension = null;
	                
	            for (count = 0; count < runtimeNode.extensionCount; count++) {
	                    
	                // An extension group is traced only when the value reports it as present. Its
	                // members are then handled like root fields, including the missing-mandatory
	                // comment.
	                if (runtimeNode.extensions[count].isGroup) {
	                    if (((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent(context, runtimeNode.extensions[count])) {
	                        
	                        for (int groupCount = 0; groupCount < runtimeNode.extensions[count].root.length; groupCount++) {
	                            SetSeqNamedType namedType = runtimeNode.extensions[count].root[groupCount];
	                            
	                            inXerTag = namedType.xerTag;
	                            elementType = namedType.type;
	                            context.valuePath.push(namedType);
	                            ISetSeqExtensionGroup localValueGroup = runtimeNode.extensions[count];
	                            // Group members are fetched through the group and the member
	                            // together, not through asnGetSetSeqValue.
	                            inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, localValueGroup, namedType);

	                            if (inValue != null) {
	                                elementType.accept(this);
	                                outerElement.addDOMSon(outElement);
	                            } else if (namedType.isMandatory) {
	                                outElement = new DOMElement(inXerTag.value, null); 
	                                outElement.addDOMSon(new DOMComment(MANDATORY_FIELD_MISSING));
	            	            outerElement.addDOMSon(outElement);
	                            }
	                            context.valuePath.pop();
	                        }
	                    }
	                } else {         
	                    // A single extension addition is held as a one-member group at root[0].
	                    // When its value is absent nothing is emitted, whether or not it is
	                    // mandatory.
	                    SetSeqNamedType namedType = runtimeNode.extensions[count].root[0];	                    
	                    inXerTag = namedType.xerTag;
	                    elementType = namedType.type;
	                    context.valuePath.push(namedType);
	                    inValue = localValue.asnGetSetSeqValue(context, namedType);
	                    if (inValue != null) {
	                        elementType.accept(this);
	                        outerElement.addDOMSon(outElement);
	                    }
	                    context.valuePath.pop();
	                }
	            }      
	            // Unknown Extension :
	            int countExt = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtensionCount(context);
	            // Unknown extensions follow the known ones. Each becomes an unknownExtension
	            // element carrying the rule attributes and the hex encoding added by
	            // getDomElem_UnknownExt.
	            for (short i = 0; i < countExt; i++) {  
	            	// Creation of a new element that will contain the unknownExtension
	            	DOMElement unknownExtTag = new DOMElement("unknownExtension", null); //$NON-NLS-1$
	            	DOMElement finalTag = null;
	            	unknownExtension = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtension(context, i);
	            	
	            	
	            	finalTag = getDomElem_UnknownExt(unknownExtension, unknownExtTag);
	            	outerElement.addDOMSon(finalTag);
	            }
	            
	                 
	            for (count = 0; count < runtimeNode.root2Count; count++) {
	                // The trailing root fields follow the leading ones in root. For example, with
	                // root1Count 3 and root2Count 2, fields root[3] and root[4] are traced here.
	                SetSeqNamedType namedType = runtimeNode.root[runtimeNode.root1Count + count];
	                inXerTag = namedType.xerTag;
	                elementType = namedType.type;   
	                
	                context.valuePath.push(namedType);
	                inValue = localValue.asnGetSetSeqValue(context, namedType);

	                if (inValue != null) {
	                    elementType.accept(this);
	                    outerElement.addDOMSon(outElement);
	                } else if (namedType.isMandatory) {
	                    outElement = new DOMElement(inXerTag.value, null); 
	                    outElement.addDOMSon(new DOMComment(MANDATORY_FIELD_MISSING));
	                    outerElement.addDOMSon(outElement);
	                }
	                context.valuePath.pop();
	            }
	        }

	        // The container's value and tag are restored so the caller's loop continues with its
	        // own state.
	        inValue = localValue;
	        inXerTag = outerXerTag;
	        outElement = outerElement;
	    }
	}

	
	/**
	 * SET components are emitted in the order given by staticCanonicalOrder rather than
	 * declaration order. When that order is null, the root loop does not run and only extensions
	 * are traced.
	 */
	public void visit(Set runtimeNode) throws Exception {	
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
	            outElement = new DOMElement(inXerTag.value, null); 
	            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
	    } else {
	        ISetSeqValue localValue = (ISetSeqValue) inValue;
	        XerTag outerXerTag = inXerTag;
	        Type elementType = null;
	        int count = runtimeNode.getFieldCount();
	        DOMElement outerElement = new DOMElement(outerXerTag.value, null); 
	            
	        if (runtimeNode.staticCanonicalOrder != null) {
	        	for (count = 0; count < runtimeNode.staticCanonicalOrder.count; count++) {
	        		// staticCanonicalOrder is a slice of a short array, and its entries offset to
	        		// offset+count-1 are field numbers into root. For example, offset 4 and count
	        		// 2 read value[4] and value[5].
	        		short fieldNumber = runtimeNode.staticCanonicalOrder.value[ runtimeNode.staticCanonicalOrder.offset + count ]; 
	        		SetSeqNamedType namedType	= runtimeNode.root[fieldNumber];	            
	                inXerTag = namedType.xerTag;
	                elementType = namedType.type;   
	                
	                context.valuePath.push(namedType);
	                inValue = localValue.asnGetSetSeqValue(context, namedType);

	                if (inValue != null) {
	                    elementType.accept(this);
	                    outerElement.addDOMSon(outElement);
	                } else if (namedType.isMandatory) {
	                    outElement = new DOMElement(inXerTag.value, null); 
	                    outElement.addDOMSon(new DOMComment(MANDATORY_FIELD_MISSING));
	                    outerElement.addDOMSon(outElement);
	                }
	                context.valuePath.pop();
	        	}
	        } 
	        
	        
	            
	        // Extension handling here matches the SEQUENCE case, but a SET has no trailing root
	        // part after its extensions.
	        if (runtimeNode.isExtensible) {
	            UnknownExtensionValue unknownExtension = null;
	                
	            for (count = 0; count < runtimeNode.extensionCount; count++) {
	                    
	                if (runtimeNode.extensions[count].isGroup) {
	                	
	                    if (((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent(context, runtimeNode.extensions[count])) {
	                        
	                        for (int groupCount = 0; groupCount < runtimeNode.extensions[count].root.length; groupCount++) {
	                            SetSeqNamedType namedType = runtimeNode.extensions[count].root[groupCount];
	                            
	                            inXerTag = namedType.xerTag;
	                            elementType = namedType.type;
	                            context.valuePath.push(namedType);
	                            ISetSeqExtensionGroup localValueGroup = runtimeNode.extensions[count];
	                            inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, localValueGroup, namedType);

	                            if (inValue != null) {
	                                elementType.accept(this);
	                                outerElement.addDOMSon(outElement);
	                            } else if (namedType.isMandatory) {
	                                outElement = new DOMElement(inXerTag.value, null); 
	                                outElement.addDOMSon(new DOMComment(MANDATORY_FIELD_MISSING));
	            	            outerElement.addDOMSon(outElement);
	                            }
	                            context.valuePath.pop();
	                        }
	                    }
	                } else { 
	                	
	                    SetSeqNamedType namedType = runtimeNode.extensions[count].root[0];	                    
	                    inXerTag = namedType.xerTag;
	                    elementType = namedType.type;
	                    context.valuePath.push(namedType);
	                    inValue = localValue.asnGetSetSeqValue(context, namedType);
	                    if (inValue != null) {
	                        elementType.accept(this);
	                        outerElement.addDOMSon(outElement);
	                    }
	                    context.valuePath.pop();
	                }
	            }      
	            // Unknown Extension :
	            int countExt = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtensionCount(context);
	            for (short i = 0; i < countExt; i++) { 
	            	// Create a new element that will contain the unknownExtension	 
	            	DOMElement unknownExtTag = new DOMElement("unknownExtension", null); //$NON-NLS-1$
	            	DOMElement finalTag = null;
	            	// The index i runs from 0 to countExt-1 and selects each unknown extension in
	            	// turn.
	            	unknownExtension = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtension(context, i);
	            	
	            	finalTag = getDomElem_UnknownExt(unknownExtension, unknownExtTag);
	            	outerElement.addDOMSon(finalTag);
	            }
	        }
	            
	        inValue = localValue;
	        inXerTag = outerXerTag;
	        outElement = outerElement;
	   }	
	}


	
	/**
	 * EXTERNAL is traced through its sequence field, so its output is that sequence's components
	 * under the current tag.
	 */
	public void visit(External runtimeNode) throws Exception {
		visit(runtimeNode.sequence);
	}

	
	/**
	 * EMBEDDED PDV is traced through its sequence field in the same way as EXTERNAL.
	 */
	public void visit(EmbeddedPdv runtimeNode) throws Exception {
		visit(runtimeNode.sequence);
	}

	
	/**
	 * INSTANCE OF is traced through its sequence field in the same way as EXTERNAL.
	 */
	public void visit(InstanceOf runtimeNode) throws Exception {
		visit(runtimeNode.sequence);
	}

	
	/**
	 * CHARACTER STRING is traced through its sequence field in the same way as EXTERNAL.
	 */
	public void visit(UnrestrictedCharacterString runtimeNode) throws Exception {
		visit(runtimeNode.sequence);
	}

	
	/**
	 * On a nature mismatch, the inconsistency element is named CHOICE when there is no outer tag.
	 */
	public void visit(Choice runtimeNode) throws Exception {		
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
            outElement = new DOMElement(inXerTag==null ? "CHOICE" : inXerTag.value, null);
            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
        } else {
        	//s'occuper d'abord de l'eventuelle extension selon PER/XER
            if (runtimeNode.isExtensible) {
                // On extensible types, an unknown extension is checked first and, when present,
                // replaces the alternative entirely.
                UnknownExtensionValue unknownExtension = ((IExtChoiceValue) inValue).asnGetUnknownChoiceExtension(context);

                if (unknownExtension != null) {
                    if (inXerTag == null)
                    	getOutElem_UnknownExt(unknownExtension, "CHOICE", true); //$NON-NLS-1$
                    else    
                    	getOutElem_UnknownExt(unknownExtension, inXerTag.value, true);
                	
                    return;
                }
            }
            
            IChoiceValue localValue = (IChoiceValue) inValue;
            // asnGetChoiceNamedType selects the chosen alternative from runtimeNode.namedType.
            // null means the value holds no alternative this type knows.
            ChoiceNamedType namedType = (ChoiceNamedType) localValue.asnGetChoiceNamedType(context,
											 											   runtimeNode.namedType);

            if (namedType == null) {
                outElement = new DOMElement(inXerTag==null ? "CHOICE" : inXerTag.value, null);
                outElement.addDOMSon(new DOMComment(UNKNOWN_ALTERNATIVE));
            } 
            else {
            	DOMElement outerElement = null;
                
                XerTag outerXerTag = inXerTag;
                // without an outer tag, the alternative's element is the result itself
                if(outerXerTag!=null){
                	outerElement = new DOMElement(outerXerTag.value, null);
                }
                inXerTag = namedType.xerTag;
                Type elementType = namedType.type;
                context.valuePath.push(namedType);
                // The alternative's value replaces inValue only for the nested visit, and is
                // restored to the choice value afterwards.
                inValue = localValue.asnGetChoiceValue(context);
                elementType.accept(this);
                // With an outer tag, the alternative's element nests inside it, e.g. element ack
                // inside element msg. Without one, the alternative's element is returned
                // unchanged.
                if (outerXerTag!=null) outerElement.addDOMSon(outElement); else outerElement=outElement;
                context.valuePath.pop();
                inValue = localValue;
                inXerTag = outerXerTag;

                outElement = outerElement;
            }
        }
	}

	
	/**
	 * Octets are dumped as uppercase hex, two digits per byte. An empty value gives an element
	 * with no text child.
	 */
	public void visit(OctetString runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_OCTET_STRING)) {
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
        } else {
            IOctetStringValue localValue = (IOctetStringValue) inValue;
            byte[] value = localValue.asnGetOSValue(context);

            // Value in hexa string (Warning: cf DOM impl)
            outElement = new DOMElement(inXerTag.value, null);
            if (value.length == 0)
                outElement = new DOMElement(inXerTag.value, null);
            else {
                StringBuffer abstString = new StringBuffer(2 * value.length);
                for (int i = 0; i < value.length; i++) {
                    // The & 0x0f is needed because the byte is sign-extended to int before the
                    // shift. Byte 0xA5 is -91, and (-91 >>> 4) & 0x0f is 10, digit A; the low
                    // nibble 5 gives digit 5, so the output is A5.
                    abstString.append(hexString.charAt((value[i] >>> 4) & 0x0f));
                    abstString.append(hexString.charAt(value[i] & 0x0f));
                }
                outElement.addDOMSon(new DOMText(abstString.toString()));
            }
        }
	}

	
	/**
	 * Bits are written most significant first as the characters 0 and 1, exactly bitCount of them:
	 * l full bytes, then the slen leading bits of the next byte.
	 */
	public void visit(BitString runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
        } else {
            IBitStringValue localValue = (IBitStringValue) inValue;
            byte value[] = localValue.asnGetBSValue(context);
            int bitCount = localValue.asnGetBSBitCount(context);
            // For example, bitCount 10 gives l = 1 full byte and slen = 2 trailing bits.
            int mask, l = bitCount >> 3;
            int slen = bitCount & 0x7;

            // An empty byte array gives an empty element, whatever bitCount reports.
            if (value.length == 0) {
            outElement = new DOMElement(inXerTag.value, null);
            } else {
            	StringBuffer abstString = new StringBuffer(bitCount);

                int index;
                for (index = 0; index < l; index++)
                    for (mask = 0x80; mask != 0; mask >>= 1)
                        if ((value[index] & mask) != 0)
                            abstString.append('1');
                        else
                            abstString.append('0');

                {
                    // maskFinal stops the partial-byte loop after slen bits. slen 2 gives 0x20, so
                    // masks 0x80 and 0x40 are tested. slen 0 gives 0x80, so the loop does not run
                    // and value[index] is never read.
                    int maskFinal = 0x80 >> slen;
                    for (mask = 0x80; mask != maskFinal; mask >>= 1)
                        if ((value[index] & mask) != 0)
                            abstString.append('1');
                        else
                            abstString.append('0');
                }

                outElement = new DOMElement(inXerTag.value, null);
                outElement.addDOMSon(new DOMText(new String(abstString)));
            }
        }
	}

	
	/**
	 * An undecoded value is dumped as bits, as for BIT STRING. A decoded value is traced as a
	 * value of the contained type, found by index in the abstract syntax's type assignments and
	 * nested under the outer tag.
	 */
	public void visit(ContainingBitString runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_CONTAINING_BIT_STRING)) {
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
        } else {
            IContainingBitStringValue localValue = (IContainingBitStringValue) inValue;
            boolean isDecoded = localValue.asnIsDecodedValue(context);

            if (!isDecoded) {
            	byte value[] = localValue.asnGetEncodedValue(context);
                int bitCount = localValue.asnGetCBSBitCount(context);
                int mask, l = bitCount >> 3;
                int slen = bitCount & 0x7;

                if (value.length == 0) {
                    outElement = new DOMElement(inXerTag.value, null);
                } else {
                    StringBuffer abstString = new StringBuffer(bitCount);

                    int index;
                    for (index = 0; index < l; index++)
                        for (mask = 0x80; mask != 0; mask >>= 1)
                            if ((value[index] & mask) != 0)
                                abstString.append('1');
                            else
                                abstString.append('0');

                    int maskFinal = 0x80 >> slen;
                    for (mask = 0x80; mask != maskFinal; mask >>= 1)
                        if ((value[index] & mask) != 0)
                            abstString.append('1');
                        else
                            abstString.append('0');

                    outElement = new DOMElement(inXerTag.value, null);
                    outElement.addDOMSon(new DOMText(new String(abstString)));
                }
            } else {
                int index = localValue.asnGetDecodedTypeIndex(context);
                AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();

                // An index of typeAssignment.length or more yields the invalid-value comment
                // instead of a nested trace.
                if (index < abstractSyntax.typeAssignment.length) {
                    TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];
                    
                    // When encodedByValue is set, the decoded value is not expanded, and the
                    // element carries the invalid-value comment instead.
                    if (runtimeNode.encodedByValue != null) {
                        outElement = new DOMElement(inXerTag.value, null);
                        outElement.addDOMSon(new DOMComment(INVALID_CONTAINING_BIT_STRING_VALUE));
                    } else {   	       
                        XerTag outerXerTag = inXerTag;
                        inXerTag = containingTypeAss.xerTag;

                        DOMElement outerElement = new DOMElement(outerXerTag.value, null);
                        
                        // The contained assignment is on valuePath during the nested visit, and
                        // its own tag names the inner element.
                        context.valuePath.push(containingTypeAss);
                        inValue = localValue.asnGetDecodedValue(context);
                        containingTypeAss.type.accept(this);
                        outerElement.addDOMSon(outElement);
                        context.valuePath.pop();
                        inValue = localValue;
                        inXerTag = outerXerTag;

                        outElement = outerElement;
                    }
                } else {
                    outElement = new DOMElement(inXerTag.value, null);
                    outElement.addDOMSon(new DOMComment(INVALID_CONTAINING_BIT_STRING_VALUE));
                }
            }
        }
	}

	
	/**
	 * Follows the same steps as CONTAINING BIT STRING. The difference is that undecoded content is
	 * read through IOpenTypeValue and dumped as hex instead of bits.
	 */
	public void visit(ContainingOctetString runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_CONTAINING_OCTET_STRING)) {
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
        } else {
            IOpenTypeValue localValue = (IOpenTypeValue) inValue;
            boolean isDecoded = localValue.asnIsDecodedValue(context);
            
            if (!isDecoded) {
            	byte value[] = localValue.asnGetEncodedValue(context);
            	// Value in hexa string (Warning: cf DOM impl)
            	outElement = new DOMElement(inXerTag.value, null);
            	if (value.length == 0)
            		outElement = new DOMElement(inXerTag.value, null);
            	else {
            		StringBuffer abstString = new StringBuffer(2 * value.length);
            		for (int i = 0; i < value.length; i++) {
            			abstString.append(hexString.charAt((value[i] >>> 4) & 0x0f));
            			abstString.append(hexString.charAt(value[i] & 0x0f));
            		}
            		outElement.addDOMSon(new DOMText(abstString.toString()));
            	}
            	} else {
            		int index = localValue.asnGetDecodedTypeIndex(context);
            		AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();

            		// An index beyond the type assignments gives
            		// INVALID_CONTAINING_OCTET_STRING_VALUE.
            		if (index < abstractSyntax.typeAssignment.length) {
            			TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];

            			if (runtimeNode.encodedByValue != null) {
            				outElement = new DOMElement(inXerTag.value, null);
            				outElement.addDOMSon(new DOMComment(INVALID_CONTAINING_OCTET_STRING_VALUE));
            			} else {	                    
            				XerTag outerXerTag = inXerTag;
            				inXerTag = containingTypeAss.xerTag;

            				DOMElement outerElement = new DOMElement(outerXerTag.value, null);

            				context.valuePath.push(containingTypeAss);
            				inValue = localValue.asnGetDecodedValue(context);
            				containingTypeAss.type.accept(this);
            				outerElement.addDOMSon(outElement);
            				context.valuePath.pop();
            				inValue = localValue;
            				inXerTag = outerXerTag;

            				outElement = outerElement;
            			}
            		} else {
            			outElement = new DOMElement(inXerTag.value, null);
            			outElement.addDOMSon(new DOMComment(INVALID_CONTAINING_OCTET_STRING_VALUE));
            		}
            	}
        }
	}

	
	/**
	 * Copies the Unicode string into text nodes while checking that it can appear in XML. A broken
	 * surrogate pair, or U+FFFE or U+FFFF, aborts with a single comment. C0 control characters
	 * other than tab, CR and LF become empty elements named from ControlCharacters.ctrlCharTab.
	 */
	public void visit(KnownMultiplierCharacterString runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
        } else {
            IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
            String value = localValue.asnGetUSValue(context);
            outElement = new DOMElement(inXerTag.value, null);
            StringBuffer abstString = new StringBuffer(value.length()); // attention aux surrogates
            
            // The loop walks UTF-16 chars, not code points, so a surrogate pair spans two
            // iterations' worth of indexes.
            int len = value.length();
			for (int i = 0; i < len; i++) {
				char myChar = value.charAt(i);

				// A high surrogate is appended, and the next char must be a low surrogate. The
				// index then points at that low surrogate, and the code below appends it as
				// ordinary text, so U+D83D U+DE00 stays together as one pair.
				if (myChar >= 0xd800 && myChar <= 0xdbff) {

					abstString.append(value.charAt(i));
					if (++i < len
							&& (myChar = value.charAt(i)) >= 0xdc00
							&& myChar <= 0xdfff) {
						// this is a low surrogate
					} else {
						// outElement is replaced with a fresh element, so text nodes added earlier
						// are discarded and only the comment remains.
						outElement = new DOMElement(inXerTag.value, null);
						outElement.addDOMSon(new DOMComment(BAD_SURROGATE_PAIR));
						return;
					}

				} else if (myChar >= 0xdc00 && myChar <= 0xdfff) {
					// A low surrogate with no high surrogate before it is rejected the same way.
					outElement = new DOMElement(inXerTag.value, null);
					outElement.addDOMSon(new DOMComment(BAD_SURROGATE_PAIR));
					return;
				} else if (myChar >= 0xfffe) {
					// The chars 0xFFFE and 0xFFFF are not allowed in XML text.
					outElement = new DOMElement(inXerTag.value, null);
					outElement.addDOMSon(new DOMComment(INVALID_XML_CHARACTER));
					return;
				}

				// valid , but may contain invalid C0 control character
				if (myChar <= 0x1f
						&& myChar != 0x9 
						&& myChar != 0xd
						&& myChar != 0xa) {
					// tab, carriage return, and line feed are allowed. Not the
					// rest!
					if (abstString.length() != 0) {
						// Pending text is flushed before the control element, so order is kept.
						// For example, a, U+0001, b gives text a, then a control element, then
						// text b.
						outElement.addDOMSon(new DOMText(
								new String(abstString)));
						abstString.setLength(0);
					}

					// The control char's code, 0 to 0x1f, indexes ctrlCharTab directly to get the
					// element name.
					DOMElement emptyTag = new DOMElement(ControlCharacters.ctrlCharTab[value.charAt(i)], null);
					outElement.addDOMSon(emptyTag);

				} else {
					abstString.append(value.charAt(i));
				}
			}
			// Any trailing run of ordinary characters becomes the last text node. An empty string
			// gives an element with no children.
			if (abstString.length() != 0) {
				outElement.addDOMSon(new DOMText(new String(abstString)));
			}
			
        }
	}
	
	

	
	/**
	 * The nature chooses how the value is read. UTF8String, OID-IRI and relative OID-IRI are
	 * treated as Unicode text with the same XML checks as the known-multiplier case; every other
	 * nature is read as octets.
	 */
	public void visit(NonKnownMultiplierCharacterString runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag.value, null);
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
           short nature= runtimeNode.getNature();
           // here, we must choose the sub type , with the nature
           if(nature==IType.NATURE_UTF8_STRING || nature==IType.NATURE_OID_IRI || nature==IType.NATURE_RELATIVE_OID_IRI) {   
            
         	   // Unicode string
        		IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
        		String value = localValue.asnGetUSValue(context);
        		outElement = new DOMElement(inXerTag.value, null);
        		StringBuffer abstString = new StringBuffer(value.length()); // attention aux surrogates
        		
        		int len = value.length();
    			for (int i = 0; i < len; i++) {
    				char myChar = value.charAt(i);

    				if (myChar >= 0xd800 && myChar <= 0xdbff) {

    					abstString.append(value.charAt(i));
    					if (++i < len
    							&& (myChar = value.charAt(i)) >= 0xdc00
    							&& myChar <= 0xdfff) {
    						// this is a low surrogate
    					} else {
    						// As in the known-multiplier case, earlier text nodes are dropped and
    						// only the surrogate comment is kept.
    						outElement = new DOMElement(inXerTag.value, null);
    						outElement.addDOMSon(new DOMComment(BAD_SURROGATE_PAIR));
    						return;
    					}

    				} else if (myChar >= 0xdc00 && myChar <= 0xdfff) {
    					outElement = new DOMElement(inXerTag.value, null);
    					outElement.addDOMSon(new DOMComment(BAD_SURROGATE_PAIR));
    					return;
    				} else if (myChar >= 0xfffe) {
    					outElement = new DOMElement(inXerTag.value, null);
    					outElement.addDOMSon(new DOMComment(INVALID_XML_CHARACTER));
    					return;
    				}

    				// valid , but may contain invalid C0 control character
    				if (myChar <= 0x1f
    						&& myChar != 0x9 
    						&& myChar != 0xd
    						&& myChar != 0xa) {
    					// tab, carriage return, and line feed are allowed. Not the
    					// rest!
    					if (abstString.length() != 0) {
    						outElement.addDOMSon(new DOMText(
    								new String(abstString)));
    						abstString.setLength(0);
    					}

    					// The element name comes from the same control-character table used in the
    					// known-multiplier case.
    					DOMElement emptyTag = new DOMElement(ControlCharacters.ctrlCharTab[value.charAt(i)], null);
    					outElement.addDOMSon(emptyTag);

    				} else {
    					abstString.append(value.charAt(i));
    				}
    			}
    			
    			if (abstString.length() != 0) {
    				outElement.addDOMSon(new DOMText(new String(abstString)));
    			} 
				   
		   } else {  // Otherwise it is a basic octetString Type
				// Other natures are read through IOctetStringValue and shown as uppercase hex,
				// without decoding them as characters.
				IOctetStringValue localValue = (IOctetStringValue) inValue;
				byte[] value = localValue.asnGetOSValue(context);
				outElement = new DOMElement(inXerTag.value, null);
				if (value.length == 0)
					outElement = new DOMElement(inXerTag.value, null);
					else {
						StringBuffer abstString = new StringBuffer(2
								* value.length);
						for (int i = 0; i < value.length; i++) {
							abstString.append(hexString
									.charAt((value[i] >>> 4) & 0x0f));
							abstString.append(hexString.charAt(value[i] & 0x0f));
						}
						outElement.addDOMSon(new DOMText(abstString.toString()));
					}
            }
		}
	}

	
	/**
	 * The TIME string is copied as one text node unchanged, without the surrogate and
	 * control-character checks applied to character strings.
	 */
	public void visit(Time runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
        } else {
            IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;
            String value = localValue.asnGetUSValue(context);
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMText(value));
        }
	}

	
	/**
	 * Both forms turn the content bytes into arcs joined by '.'. Any exception from the converter
	 * becomes a comment instead of ending the trace.
	 */
	public void visit(ObjectIdentifier runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
        } else {
            IOctetStringValue localValue = (IOctetStringValue) inValue;
            byte[] value = localValue.asnGetOSValue(context);

            outElement = new DOMElement(inXerTag.value, null);
            
            // isRelative chooses between the relative converter and the absolute object identifier
            // converter.
            if (runtimeNode.isRelative) {
            	try {
                	outElement.addDOMSon(new DOMText(RelativeOidStringConverter.toString(value, '.')));
    			} catch (Exception e) {
    				outElement.addDOMSon(new DOMComment(INVALID_RELATIVEOBJECTIDENTIFER_VALUE));
    			}
            } else {
            	try {
            		outElement.addDOMSon(new DOMText(ObjectIdentifierStringConverter.toString(value,'.')));
            	} catch (Exception e) {
            		outElement.addDOMSon(new DOMComment(INVALID_OBJECTIDENTIFER_VALUE));
            	} 	
            }
        }
	}

	
	/**
	 * RealToolkit.getType classifies the encoded bytes. The results -1, -2 and -3 become the empty
	 * elements PLUS-INFINITY, MINUS-INFINITY and NOT-A-NUMBER.
	 */
	public void visit(Real runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_REAL)) {
            outElement = new DOMElement(inXerTag.value, null); 
            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
        } else {
            IOctetStringValue localValue = (IOctetStringValue) inValue;
            byte[] value = localValue.asnGetOSValue(context);

            outElement = new DOMElement(inXerTag.value, null); 
            switch (RealToolkit.getType(value)) {
            case -1:
            	outElement.addDOMSon(new DOMElement("PLUS-INFINITY", null)); //$NON-NLS-1$
                break;
            case -2:
            	outElement.addDOMSon(new DOMElement("MINUS-INFINITY", null)); //$NON-NLS-1$
                break;
            case -3:
            	outElement.addDOMSon(new DOMElement("NOT-A-NUMBER", null)); //$NON-NLS-1$
                break;
            default:
                // Any other classification is rendered by berToJavaString as numeric text.
                String valueJavaString = RealToolkit.berToJavaString(value);
                outElement.addDOMSon(new DOMText(valueJavaString));
                break;
            }
        }
	}

	
	/**
	 * Undecoded open-type content is dumped as hex. Decoded content is traced with the type
	 * assignment at the reported index, nested under the outer tag. An out-of-range index gives
	 * INVALID_OPEN_TYPE_VALUE.
	 */
	public void visit(OpenTypeFieldType runtimeNode) throws Exception {
		if (!inValue.asnIsNature(IType.NATURE_OPEN_TYPE)) {
	        outElement = new DOMElement(inXerTag.value, null);
	        outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
	    } else {
	        IOpenTypeValue localValue = (IOpenTypeValue) inValue;
	        boolean isDecoded = localValue.asnIsDecodedValue(context);

	        if (!isDecoded) { 
	            byte value[] = localValue.asnGetEncodedValue(context);
	            // Value in hexa string (Warning: cf DOM impl)
	            outElement = new DOMElement(inXerTag.value, null);
	            if (value.length == 0)
	                outElement = new DOMElement(inXerTag.value, null);
	            else {
	                StringBuffer abstString = new StringBuffer(2 * value.length);
	                for (int i = 0; i < value.length; i++) {
	                    abstString.append(hexString.charAt((value[i] >>> 4) & 0x0f));
	                    abstString.append(hexString.charAt(value[i] & 0x0f));
	                }
	                outElement.addDOMSon(new DOMText(abstString.toString()));
	            }
	        } else {
	            int index = localValue.asnGetDecodedTypeIndex(context);
	            IAbstractSyntax abstractSyntax = context.getAbstractSyntax();
	            if (index < ((AbstractSyntax) abstractSyntax).typeAssignment.length) {
	                TypeAssignment openTypeAss = ((AbstractSyntax) abstractSyntax).typeAssignment[index];

	                // The tag is saved and restored around the nested visit so that the caller's
	                // element naming is unaffected.
	                XerTag outerXerTag = inXerTag;
	                inXerTag = openTypeAss.xerTag;

	                DOMElement outerElement = new DOMElement(outerXerTag.value, null);
	                context.valuePath.push(openTypeAss);
	                inValue = localValue.asnGetDecodedValue(context);
	                openTypeAss.type.accept(this);
	                outerElement.addDOMSon(outElement);
	                context.valuePath.pop();
	                inValue = localValue;
	                inXerTag = outerXerTag;
	                outElement = outerElement;
	            } else {
	                outElement = new DOMElement(inXerTag.value, null);
	                outElement.addDOMSon(new DOMComment(INVALID_OPEN_TYPE_VALUE));
	            }
	        }
	    }
	}
	
	/**
	 * Sets outElement to an element named inXerTagValue that contains one unknownExtension
	 * element. ENUMERATED and CHOICE use this when a value carries an extension their type does
	 * not know.
	 */
	private void getOutElem_UnknownExt(UnknownExtensionValue unknownExtension, String inXerTagValue, boolean isChoiceExt) throws Exception {		
		outElement = new DOMElement(inXerTagValue, null);
		DOMElement unknownExtTag = new DOMElement("unknownExtension", null); //$NON-NLS-1$
		unknownExtTag = getDomElem_UnknownExt(unknownExtension, unknownExtTag);

		outElement.addDOMSon(unknownExtTag);
	}

	/**
	 * Decorates unknownExtTag in place and returns it. Rule codes 1 to 6 map to PER, UPER, BER,
	 * DER, XER and CXER, with a perRank attribute added only for PER and UPER; any other code adds
	 * no attribute.
	 */
	private DOMElement getDomElem_UnknownExt(UnknownExtensionValue unknownExtension, DOMElement unknownExtTag) throws Exception {		
		
		switch (unknownExtension.rule) {
            case 1:
            	unknownExtTag.addAttribute(new DOMAttribute("rule", "PER", null)); //$NON-NLS-1$ //$NON-NLS-2$
            	unknownExtTag.addAttribute(new DOMAttribute("perRank", Integer.toString(unknownExtension.perRank), null)); //$NON-NLS-1$
                break;
            case 2:
            	unknownExtTag.addAttribute(new DOMAttribute("rule", "UPER", null)); //$NON-NLS-1$ //$NON-NLS-2$
            	unknownExtTag.addAttribute(new DOMAttribute("perRank", Integer.toString(unknownExtension.perRank), null)); //$NON-NLS-1$
                break;
            case 3:
            	unknownExtTag.addAttribute(new DOMAttribute("rule", "BER", null)); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            case 4:
            	unknownExtTag.addAttribute(new DOMAttribute("rule", "DER", null)); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            case 5:
            	unknownExtTag.addAttribute(new DOMAttribute("rule", "XER", null)); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            case 6:
            	unknownExtTag.addAttribute(new DOMAttribute("rule", "CXER", null)); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            default:                
                break;
		}
		
        // encoding
        if (unknownExtension.encoding != null) {

            // A null encoding leaves the element without text. Otherwise its bytes become
            // uppercase hex, e.g. bytes 0x01 and 0xFF give 01FF.
            StringBuffer abstString = new StringBuffer(2 * unknownExtension.encoding.length);
            for (int i = 0; i < unknownExtension.encoding.length; i++) {
                abstString.append(hexString.charAt((unknownExtension.encoding[i] >>> 4) & 0x0f));
                abstString.append(hexString.charAt(unknownExtension.encoding[i] & 0x0f));
            }
            unknownExtTag.addDOMSon(new DOMText(abstString.toString()));
        }  
        return unknownExtTag;
        
	}
/*------------------------------------------------------------------------------------------*/	
	// Methods adapted for ISO8601Time definitions
/*------------------------------------------------------------------------------------------*/	
	
/*	------------------------------------ Date -------------------------------------------*/
	
	public void visit(Date runtimeNode) throws Exception {
		// Each ISO 8601 visit below follows this form: the toolkit formats the value, and an empty
		// result is replaced by a readable invalid-value message. That message is written as text,
		// not as a DOM comment.
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
        } else {
            IISO8601DateValue date = (IISO8601DateValue) inValue;
            String value = ISO8601TimeToolkit.dateToTraceString(date);
            if (value.length() == 0) {
                value = "invalid Date value"; //$NON-NLS-1$
            }
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMText(value));
        }
	}

	
/*	--------------------------------- Time-of-Day ----------------------------------------*/

	
	public void visit(TimeOfDay runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag.value, null);
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
            IISO8601TimeOfDayValue localValue = (IISO8601TimeOfDayValue) inValue;
			// An empty string from the formatter is treated as a value that cannot be formatted.
			String value = ISO8601TimeToolkit.timeOfDayToTraceString(localValue);
			
			if (value.length() == 0) {
				value = "invalid Time-of-Day value"; //$NON-NLS-1$
            }				
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMText(value));
		}
	}

/*	------------------------------------------------------ DATE-TIME -----------------------------------------------------*/	

	public void visit(DateTime runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag.value, null);
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
			IISO8601DateTimeValue	dateTime = (IISO8601DateTimeValue) inValue;
			// The date-time formatter's result goes into the element as text.
			String value = ISO8601TimeToolkit.dateTimeToTraceString(dateTime);
            if (value.length() == 0) {
            	value = "invalid Date-Time value"; //$NON-NLS-1$
            }
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMText(value));
		}
	}


/*	--------------------------------------------------- Start-End ------------------------------------------------------*/	

	public void visit(StartEnd runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag.value, null);
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
			IISO8601StartEndValue	startEnd = (IISO8601StartEndValue) inValue;
			// The start and end points are formatted together into one string by the toolkit.
			String value = ISO8601TimeToolkit.startEndToTraceString(startEnd);
            if (value.length() == 0) {
            	value = "invalid Start-End value"; //$NON-NLS-1$
            }
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMText(value));
		}
		
	}
	
	
	/*	--------------------------------- DURATION ----------------------------------------*/

	public void visit(Duration runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag.value, null);
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
            IISO8601DurationValue localValue = (IISO8601DurationValue) inValue;
			// The duration is formatted by the toolkit, and an empty result gets the fallback text
			// below.
			String value = ISO8601TimeToolkit.durationToTraceString(localValue);
			
			if (value.length() == 0) {
				value = "invalid Duration value"; //$NON-NLS-1$
            }				
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMText(value));
		}
	}
	
	/*	--------------------------------------- Start-Duration ---------------------------------------------- */

	public void visit(StartDuration runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag.value, null);
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
			IISO8601StartDurationValue	startDuration = (IISO8601StartDurationValue) inValue;
			// Start-Duration values use their own formatter but the same fallback rule.
			String value = ISO8601TimeToolkit.startDurationToTraceString(startDuration);
            if (value.length() == 0) {
            	value = "invalid Start-Duration value"; //$NON-NLS-1$
            }
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMText(value));
		}
	}
	
	/*	--------------------------- Duration-End ----------------------------- */

	public void visit(DurationEnd runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag.value, null);
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
			IISO8601DurationEndValue durationEnd = (IISO8601DurationEndValue) inValue;
			// Duration-End values use their own formatter but the same fallback rule.
			String value = ISO8601TimeToolkit.durationEndToTraceString(durationEnd);
			
            if (value.length() == 0) {
            	value = "invalid Duration-End value"; //$NON-NLS-1$
            }
            
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMText(value));
		}
	}
	
	/*	---------------------------- Interval  -------------------------------------------- */

	public void visit(Interval runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag.value, null);
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
			IISO8601IntervalValue interval = (IISO8601IntervalValue) inValue;
			// The interval formatter produces the text, and an empty result falls back to the
			// invalid-Interval message.
			String value = ISO8601TimeToolkit.intervalToTraceString(interval);
			
            if (value.length() == 0) {
            	value = "invalid Interval value"; //$NON-NLS-1$
            }
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMText(value));
		}
	}
	
	/*	------------------------------ Rec-Interval ---------------------------------------*/

	public void visit(RecInterval runtimeNode) throws Exception {
		// Recurring intervals are cast to the plain interval view and use the same formatter; only
		// the fallback text differs.
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag.value, null);
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
			IISO8601IntervalValue interval = (IISO8601IntervalValue) inValue;
			String value = ISO8601TimeToolkit.intervalToTraceString(interval);
			
            if (value.length() == 0) {
            	value = "invalid Rec-Interval value"; //$NON-NLS-1$
            }
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMText(value));
		}		
	}
	
	
	public void visit(ISO8601Time runtimeNode) throws Exception {
		if (!inValue.asnIsNature(runtimeNode.getNature())) {
			outElement = new DOMElement(inXerTag.value, null);
			outElement.addDOMSon(new DOMComment(INCONSISTENT_TYPE_VALUE));
		} else {
			IISO8601TimeValue time = (IISO8601TimeValue) inValue;
			// The general TIME type is formatted by iso8601TimeToTraceString, with the same
			// empty-result fallback.
			String value = ISO8601TimeToolkit.iso8601TimeToTraceString(time);
			
            if (value.length() == 0) {
            	value = "invalid TIME value"; //$NON-NLS-1$
            }
            outElement = new DOMElement(inXerTag.value, null);
            outElement.addDOMSon(new DOMText(value));
		}		
	}
	
	
	/**
	 * The cast routes to the NonKnownMultiplierCharacterString overload, whose nature test treats
	 * OID-IRI values as Unicode text.
	 */
	public void visit(OidIRI runtimeNode) throws Exception {
		visit( (NonKnownMultiplierCharacterString) runtimeNode);
	}

	
	/**
	 * The cast routes to the same overload, which treats relative OID-IRI values as Unicode text.
	 */
	public void visit(RelativeOidIRI runtimeNode) throws Exception {
		visit( (NonKnownMultiplierCharacterString) runtimeNode);
	}

	
}
