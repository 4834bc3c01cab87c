package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.si.IEncodingTracer;
import fr.lanrenix.asnsdk.japi.vi.IExtSetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqExtensionGroup;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.jrnt.xer.DomXerSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;
import fr.lanrenix.asnsdk.japi.vi.IType;

/** Canonical XER encoder
 */
public class CxerEncoder extends XerEncoder {
    /** Above this number of SET OF elements, a quicksort is used instead of insertion
     */
    protected final static int NB_SETOF_ELT_TO_QUICKSORT = 50;


    /*--------------------------------------------------------------------------------------
     * on descend l'arbre des TypeAssignment jusqu'aux simples types
     * et à chaque simple type, on appelle la méthode de callBack accept (ou visit )
     * qui va appeler une méthode propre au type réel (visit) (surcharge)
     *----------------------------------------------------------------------------------------
     */
    /** Encode the transfer syntax
     * @return the encoding length, or 0 on error
     */
    public static int encode(Context context, int handle, IValue value,
            OutputStream oStream)
            throws Asn1ValueException, IOException {
        // Stays 0 when any step throws, so callers cannot tell a failed encoding from an empty one
        // by length alone.
        int retCode = 0;

        try {
            // Runs before the type tree is visited so the context is prepared for this value
            // before any DOM node is built.
            workBeforeEncoding(context, handle, value);

            AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
            TypeAssignment typeAss = abstractSyntax.getTypeAssignment(handle);
            CxerEncoder cxerEncoder =
                    new CxerEncoder(context, value);
            // Builds the whole DOM tree in memory first; nothing is written to oStream until the
            // tree is complete.
            typeAss.accept(cxerEncoder);
            if (context.isEncodingTraceWhileEncoding()) {
                IEncodingTracer service = (IEncodingTracer)
                        ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                // The tracer may wrap the stream, so the returned stream replaces oStream for the
                // serialization and for stopping the trace.
                oStream = service.startEncodingTrace(context, oStream);
            }
            // Stream state is set to 1 just before serialization and to 2 only after it succeeds;
            // on an exception it stays at 1.
            context.setStreamState(Context.STREAM_STATE_UNDEFINED);

            DomXerSerializer encoder = new DomXerSerializer();
            DOMDocument doc = new DOMDocument();
            doc.addDOMSon(cxerEncoder.outElement);
            int length = encoder.serialize(doc, oStream);
            context.setStreamState(Context.STREAM_STATE_FINAL);
            if (context.isEncodingTraceWhileEncoding()) {
                IEncodingTracer service = (IEncodingTracer)
                        ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                service.stopEncodingTrace(context, oStream);
            }
            context.setEncodingLength(length);
            retCode = length;
        } catch (Exception javaExc) {
            // Every exception, including IOException from the stream, is routed to the context's
            // handler instead of propagating here.
            handleException(context, javaExc);
            retCode = 0;
        }

        return retCode;
    }


    private CxerEncoder(Context context, IValue inValue) {
        super(context, inValue);
        // Rule 6 marks this encoder as the canonical one; the unknown-extension checks compare
        // against this value.
        this.rule = 6;
    }


    /**
     * True when a component holds its DEFAULT value, which canonical XER leaves out (X.693 9.5,
     * 9.6).
     */
    private boolean isDefaultValue(SetSeqNamedType namedType, IValue value) throws Exception {
        return namedType.defaultValue != null
                && namedType.type.equalValues(context, namedType.defaultValue, value);
    }


    public void visit(Real runtimeNode)
            throws Exception {
        // Only nature 20 is accepted; the value is then read as an octet string holding the BER
        // form of the real.
        if (!inValue.asnIsNature(IType.NATURE_REAL)) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }

        IOctetStringValue localValue = (IOctetStringValue) inValue;

        // on récupère la forme BER de l'encodage
        byte[] value = localValue.asnGetOSValue(context);
        String xerValue = RealToolkit.berToCxer(value);

        outElement = new DOMElement(inXerTag.value, null);
        // A result starting with "<" is an empty-element tag such as "<X/>": stripping the first
        // character and the last two gives "X", which becomes a child element instead of text.
        if (xerValue.startsWith("<")) {
            // on enlève "<" et "/>" autour du tag
            String xerTag = xerValue.substring(1, xerValue.length() - 2);
            outElement.addDOMSon(new DOMElement(xerTag, null));
        } else {
            outElement.addDOMSon(new DOMText(xerValue));
        }

    }


    public void visit(Sequence runtimeNode)
            throws Exception {
        if (!inValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }

        ISetSeqValue localValue = (ISetSeqValue) inValue;
        // inValue, inXerTag and outElement are shared visitor state; the outer tag and value are
        // saved here and restored at the end so the caller sees this sequence's element.
        XerTag outerXerTag = inXerTag;
        Type elementType = null;

        int count = 0;
        int i = 0;
        count = runtimeNode.getFieldCount();
        DOMElement outerElement = new DOMElement(outerXerTag.value, null);
        // on balaie les composantes (root et extensions)
        for (count = 0; count < runtimeNode.root1Count; count++) {
            SetSeqNamedType namedType = runtimeNode.root[count];
            inXerTag = namedType.xerTag;
            elementType = namedType.type;
            inValue = localValue.asnGetSetSeqValue(context,
                    namedType);
            // on vérifie si le champ est optionnel
            if (inValue != null && !isDefaultValue(namedType, inValue)) {
                // valuePath is pushed before the nested visit and popped after, so error paths
                // name the field being encoded.
                context.valuePath.push(namedType);
                elementType.accept(this);
                outerElement.addDOMSon(outElement);
                context.valuePath.pop();
            } else {
                // si la composante n'est pas facultative on déclenche une erreur
                if (namedType.isMandatory) {
                    // An absent mandatory field goes to the error handler, which depends on the
                    // error mode and may continue without the field.
                    ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(),
                            new InvalidStructureException("the value has a mandatory field missing",
                            context.valuePath));
                }
            }
        }
        // on gère les extensions
        if (runtimeNode.isExtensible) {
            UnknownExtensionValue unknownExtension = null;
            for (count = 0; count < runtimeNode.extensionCount; count++) {
                // on vérifie si l'extension est un groupe
                if (runtimeNode.extensions[count].isGroup) {
                    // si le groupe est présent
                    if (((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent(context,
                            runtimeNode.extensions[count])) {
                        for (int groupCount = 0;
                                groupCount < runtimeNode.extensions[count].root.length;
                                groupCount++) {
                            // le champ est-il présent ?
                            SetSeqNamedType namedType =
                                    runtimeNode.extensions[count].root[groupCount];
                            inXerTag = namedType.xerTag;
                            elementType = namedType.type;
                            ISetSeqExtensionGroup localValueGroup =
                                    runtimeNode.extensions[count];
                            inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context,
                                    localValueGroup,
                                    namedType);
                            if (inValue != null && !isDefaultValue(namedType, inValue)) {
                                context.valuePath.push(namedType);
                                elementType.accept(this);
                                outerElement.addDOMSon(outElement);
                                context.valuePath.pop();
                            } else {
                                // si la composante n'est pas facultative on déclenche une erreur
                                if (namedType.isMandatory) {
                                    ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(),
                                            new InvalidStructureException("the value has a mandatory field missing",
                                            context.valuePath));
                                }
                            }
                            // field group present
                        }
                        // fin du groupe
                    }
                    // group value present
                } else {
                    // l'extension n'est pas un groupe
                    SetSeqNamedType namedType = runtimeNode.extensions[count].root[0];
                    inXerTag = namedType.xerTag;
                    elementType = namedType.type;
                    inValue = localValue.asnGetSetSeqValue(context,
                            namedType);
                    // on vérifie si le champ est optionnel
                    if (inValue != null && !isDefaultValue(namedType, inValue)) {
                        context.valuePath.push(namedType);
                        elementType.accept(this);
                        outerElement.addDOMSon(outElement);
                        context.valuePath.pop();
                    }
                    // else :  si l'extension est optionnelle on n'envoie pas d'erreur
                }
            }

            // on passe les inconnus
            int countExt = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtensionCount(context);
            for (i = 0; i < countExt; i++) {
                unknownExtension = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtension(context,
                        (short) i);
                // on vérifie que les règles d'encodages sont compatibles
                if ((unknownExtension.rule != this.rule)
                        && ((this.rule == 6)
                        || (unknownExtension.rule != 6))) {
                    throw new InvalidValueException("the encoding rule mismatch on unknown extension",
                            context.valuePath);
                }
                if (unknownExtension.encoding == null) {
                    throw new InvalidValueException("the unknown extension value encoding is not valid",
                            context.valuePath);
                }
                // The stored bytes are inserted verbatim, turned into a String with the platform
                // default charset.
                outerElement.addDOMSon(new DOMEncoded(new String(unknownExtension.encoding)));
            }
            // on encode la seconde partie de root
            for (count = 0; count < runtimeNode.root2Count; count++) {
                // on calcule l'index de la composante pour la matrice 'root'
                SetSeqNamedType namedType = runtimeNode.root[runtimeNode.root1Count + count];
                inXerTag = namedType.xerTag;
                elementType = namedType.type;
                inValue = localValue.asnGetSetSeqValue(context,
                        namedType);
                // on vérifie si le champ est optionnel
                if (inValue != null && !isDefaultValue(namedType, inValue)) {
                    context.valuePath.push(namedType);
                    elementType.accept(this);
                    outerElement.addDOMSon(outElement);
                    context.valuePath.pop();
                } else {
                    // si la composante n'est pas facultative on déclenche une erreur
                    if (namedType.isMandatory) {
                        ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(),
                                new InvalidStructureException("the value has a mandatory field missing",
                                context.valuePath));
                    }
                }
            }
        }
        // Restores the visitor state saved on entry; nested visits overwrote all three fields.
        inValue = localValue;
        inXerTag = outerXerTag;
        outElement = outerElement;
    }


    public void visit(Set runtimeNode)
            throws Exception {
        if (!inValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }

        ISetSeqValue localValue = (ISetSeqValue) inValue;
        XerTag outerXerTag = inXerTag;
        Type elementType = null;

        int count = 0;
        int i = 0;
        count = runtimeNode.getFieldCount();
        DOMElement outerElement = new DOMElement(outerXerTag.value, null);
        // on balaie les composantes (root et extensions)
        if (runtimeNode.staticCanonicalOrder != null) {
            // on peut utiliser les propriétés de canonicalOrder
            short[] canonicalOrder = runtimeNode.staticCanonicalOrder.value;
            int canonicalOffset = runtimeNode.staticCanonicalOrder.offset;
            int canonicalSize = runtimeNode.staticCanonicalOrder.count;
            for (count = 0; count < canonicalSize; count++) {
                // canonicalOrder is a shared table; this set's entries start at offset and span
                // count slots, each an index into root.
                int fieldIndex = canonicalOrder[canonicalOffset + count];
                SetSeqNamedType namedType = runtimeNode.root[fieldIndex];
                inXerTag = namedType.xerTag;
                elementType = namedType.type;
                inValue = localValue.asnGetSetSeqValue(context,
                        namedType);
                if (inValue != null && !isDefaultValue(namedType, inValue)) {
                    context.valuePath.push(namedType);
                    elementType.accept(this);
                    outerElement.addDOMSon(outElement);
                    context.valuePath.pop();
                } else {
                    if (namedType.isMandatory) {
                        ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(),
                                new InvalidStructureException("the value has a mandatory field missing",
                                context.valuePath));
                    }
                }
            }
        }
        // on gère les extensions
        if (runtimeNode.isExtensible) {
            UnknownExtensionValue unknownExtension = null;
            for (count = 0; count < runtimeNode.extensionCount; count++) {
                if (runtimeNode.extensions[count].isGroup) {
                    if (((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent(context,
                            runtimeNode.extensions[count])) {
                        for (int groupCount = 0;
                                groupCount < runtimeNode.extensions[count].root.length;
                                groupCount++) {
                            SetSeqNamedType namedType =
                                    runtimeNode.extensions[count].root[groupCount];
                            inXerTag = namedType.xerTag;
                            elementType = namedType.type;
                            ISetSeqExtensionGroup localValueGroup =
                                    runtimeNode.extensions[count];
                            inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context,
                                    localValueGroup,
                                    namedType);
                            if (inValue != null && !isDefaultValue(namedType, inValue)) {
                                context.valuePath.push(namedType);
                                elementType.accept(this);
                                outerElement.addDOMSon(outElement);
                                context.valuePath.pop();
                            } else {
                                if (namedType.isMandatory) {
                                    ErrorHandler.handleError(context, context.getErrorModeWhileEncoding(),
                                            new InvalidStructureException("the value has a mandatory field missing",
                                            context.valuePath));
                                }
                            }
                        }
                    }
                } else {
                    SetSeqNamedType namedType = runtimeNode.extensions[count].root[0];
                    inXerTag = namedType.xerTag;
                    elementType = namedType.type;
                    inValue = localValue.asnGetSetSeqValue(context,
                            namedType);
                    if (inValue != null && !isDefaultValue(namedType, inValue)) {
                        context.valuePath.push(namedType);
                        elementType.accept(this);
                        outerElement.addDOMSon(outElement);
                        context.valuePath.pop();
                    }
                }
            }
            // on passe les inconnus
            int countExt = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtensionCount(context);
            for (i = 0; i < countExt; i++) {
                unknownExtension = ((IExtSetSeqValue) localValue).asnGetUnknownSetSeqExtension(context,
                        (short) i);
                // on vérifie que les règles d'encodages sont compatibles
                if ((unknownExtension.rule != this.rule)
                        && ((this.rule == 6)
                        || (unknownExtension.rule != 6))) {
                    throw new InvalidValueException("the encoding rule mismatch on unknown extension",
                            context.valuePath);
                }
                if (unknownExtension.encoding == null) {
                    throw new InvalidValueException("the unknown extension value encoding is not valid",
                            context.valuePath);
                }
                outerElement.addDOMSon(new DOMEncoded(new String(unknownExtension.encoding)));
            }
        }
        inValue = localValue;
        inXerTag = outerXerTag;

        outElement = outerElement;
    }


    public void visit(SetOf runtimeNode)
            throws Exception {

        //tricks : call SequenceOf
        visit((SequenceOf) runtimeNode);
        int childCount = outElement.getNbrSons();
        DOMElement sortedElement = new DOMElement(outElement.getName(), null);
        byte[][] encodingArray = new byte[childCount][];
        // Above 50 children the children are serialized once and quicksorted in place; otherwise
        // each is serialized during insertion sort.
        if (childCount > NB_SETOF_ELT_TO_QUICKSORT) {
            sortedElement = outElement;
            for (int i = 0; i < childCount; i++) {
                ByteArrayOutputStream encodedChild = new ByteArrayOutputStream();
                DomXerSerializer encoder = new DomXerSerializer();
                DOMDocument doc = new DOMDocument();
                DOMElement myChild = (DOMElement) outElement.getSon(i);
                // Each child is serialized alone in its own document, so the sort key is the
                // child's own XER bytes.
                doc.addDOMSon(myChild);
                encoder.serialize(doc, encodedChild);
                byte[] encoding = encodedChild.toByteArray();
                encodingArray[i] = encoding;
            }
            quickSort(sortedElement, encodingArray);

        } else {
            for (int i = 0; i < childCount; i++) {
                DOMElement myChild = (DOMElement) outElement.getSon(i);
                insertByEncoding(myChild, sortedElement, encodingArray);
            }
        }
        outElement = sortedElement;
    }


    public void visit(Time runtimeNode)
            throws Exception {
        if (!inValue.asnIsNature(runtimeNode.getNature())) {
            throw new InvalidStructureException("the value in decoded form is not consistent with its type",
                    context.valuePath);
        }

        IUnicodeStringValue localValue = (IUnicodeStringValue) inValue;

        // on récupère la chaine de caractère BER
        String value = localValue.asnGetUSValue(context);

        // et on la met sous forme canonique
        if (inValue.asnIsNature(IType.NATURE_UTC_TIME)) {
            value = UtcTimeToolkit.canonize(value);
        } else {
            value = GeneralizedTimeToolkit.canonize(context, value);
        }

        outElement = new DOMElement(inXerTag.value, null);
        outElement.addDOMSon(new DOMText(value));
    }


    /** Inserts the child into sortedElement, keeping the children ordered by their encoding
     */
    protected void insertByEncoding(DOMElement myChild, DOMElement sortedElement,
            byte[][] encodingArray)
            throws Exception {
        // we encode the child
        ByteArrayOutputStream encodedChild = new ByteArrayOutputStream();
        DomXerSerializer encoder = new DomXerSerializer();
        DOMDocument doc = new DOMDocument();
        doc.addDOMSon(myChild);
        encoder.serialize(doc, encodedChild);
        byte[] encoding = encodedChild.toByteArray();

        // on commence par le rajouter à la fin
        int index = sortedElement.getNbrSons();
        sortedElement.addDOMSon(myChild);
        encodingArray[index] = encoding;

        // on insère l'élément
        // on remonte tant que encoding < encodingArray[j]
        int j = index;
        while (j-- > 0) {
            byte[] encodingOR = encodingArray[j];
            // A null entry would throw here, so every index below the new one must already hold an
            // encoding.
            if (0 >= compareByteArray(encodingOR, 0, encodingOR.length, encoding, 0, encoding.length)) {
                break;
            }
            // on décale encodingArray et l'arbre sortedElement
            encodingArray[j + 1] = encodingArray[j];
            // Array and DOM children are swapped together so index i in both always refers to the
            // same element.
            encodingArray[j] = encoding;
            sortedElement.swapChilds(j + 1, j);
        }

    }


    /** Lexicographically compares two byte arrays (two arrays are lexicographically equal
     *		only if they have same size and each byte value is the same)
     * @return zero if two arrays are equals, negative if v1 is lexicographically
     *		smaller and positive if v1 is lexicographically greater
     */
    public int compareByteArray(byte[] v1, int offset1, int len1, byte[] v2, int offset2, int len2) {
        // Bytes compare unsigned; when one array is a prefix of the other the shorter sorts first,
        // e.g. {1,2} before {1,2,0}.
        int n = len1 < len2 ? len1 : len2;
        while (n-- != 0) {
            byte b1 = v1[offset1++];
            byte b2 = v2[offset2++];
            if (b1 != b2) {
                return (b1 & 0xFF) - (b2 & 0xFF);
            }
        }
        return len1 - len2;
    }


    /** Sorts the children of sortedElement together with their encodings
     */
    protected void quickSort(DOMElement sortedElement, byte[][] encodingArray) {
        // Rewrites the algorithm in order to be non recursive

        // left arg is minimum, right arg is maximum
        int right, left;

        // A stack to contain the limits during the iterations
        Stack stack = new Stack();
        left = 0;
        // The stack holds (left, right) pairs; the first pair covers the whole array and is popped
        // last, ending the loop.
        right = encodingArray.length - 1;
        // We push the limit of array on the stack
        // This will be the old way to call quicksort
        stack.push(new Integer(left));
        stack.push(new Integer(right));
        while (!stack.isEmpty()) {
            // We have something to do
            if ((right > left)
                    && (right != encodingArray.length)) {
                // We don't have a pair of limits, we continue
                // this step is the equivalent of a recursive call
                int i = partition(encodingArray, sortedElement, left, right);
                if ((i - 1) > (right - 1)) {
                    // In fact this is the same (but inverted)
                    stack.push(new Integer(left));
                    stack.push(new Integer(i - 1));

                    left = i + 1;
                } else {
                    stack.push(new Integer(i + 1));
                    stack.push(new Integer(right));
                    right = i - 1;
                }
            } else {
                // We have a simple pair of limits
                // We pop and we continue
                right = ((Integer) stack.pop()).intValue();
                left = ((Integer) stack.pop()).intValue();
            }
        }
    }


    /**
     * ecrit sous forme d'une fonction privee plus simple a lire
     * @return the final position of the pivot
     */
    private int partition(byte[][] encodingArray, DOMElement sortedElement, int left, int right) {
        // The middle element is used as pivot and moved to the right end before scanning.
        final int pivotIndex = (left + right) >> 1;
        final byte[] pivotValue = encodingArray[pivotIndex];

        int i = left - 1, j = right;
        byte[] tmp = null;
        // we put the pivot at the end
        encodingArray[pivotIndex] = encodingArray[right];
        encodingArray[right] = pivotValue;
        sortedElement.swapChilds(pivotIndex, right);

        while (i <= j) {
            do {
                i++;

            } while (0
                    > compareByteArray(encodingArray[i], 0, encodingArray[i].length, pivotValue, 0, pivotValue.length));

            // Reaching the array end stops the scan to avoid indexing past the last element.
            if (i == encodingArray.length) {
                return i;
            }

            while (--j >= left) {
                if (0 >= compareByteArray(encodingArray[j], 0, encodingArray[j].length, pivotValue, 0, pivotValue.length)) {
                    break;
                }

            }

            // No element at or below the pivot was found to the left, so the i-th element is
            // swapped with the pivot at the end.
            if (j == (left - 1)) {
                j = left;
                // prendre l'element i et le mettre a la fin
                tmp = encodingArray[i];
                encodingArray[i] = encodingArray[right];
                encodingArray[right] = tmp;
                sortedElement.swapChilds(i, right);

                return left;
            }

            tmp = encodingArray[i];
            encodingArray[i] = encodingArray[j];
            encodingArray[j] = tmp;
            sortedElement.swapChilds(i, j);

        }
        // The final rotation puts the pivot at i; the returned index splits the range into parts
        // below and above it.
        encodingArray[j] = encodingArray[i];
        sortedElement.swapChilds(j, i);
        encodingArray[i] = encodingArray[right];
        sortedElement.swapChilds(i, right);

        encodingArray[right] = tmp;

        return i;
    }

}
