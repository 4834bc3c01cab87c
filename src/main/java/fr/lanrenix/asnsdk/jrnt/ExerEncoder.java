/*
 * Builds an EXER XML encoding of a runtime value by walking the runtime type tree as a visitor. It
 * first builds an in-memory DOM tree, then writes that tree to the output stream through
 * DomXerSerializer. The static encode method creates one encoder per call, and
 * visit(TypeAssignment) sets up the document. Each type visit reads the current value from inValue
 * and its XER instructions from inXerEffective. How a node is written is steered by the shared
 * encodeAs mode, the target fields addToDOMElement, addToDOMText and addToDOMAttribute, and
 * encodingFlags; a composite visit sets these for each child before calling accept and restores
 * part of them afterwards. Namespace declarations live on a linked stack tied to the DOM elements
 * that declare them, and a composite visit pops a child's entries using createdDOMElement as the
 * child's report of what it created.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DysfunctionException;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.LimitationException;
import fr.lanrenix.asnsdk.japi.si.IBigIntegerSupport;
import fr.lanrenix.asnsdk.japi.si.IEncodingTracer;
import fr.lanrenix.asnsdk.japi.vi.IBooleanValue;
import fr.lanrenix.asnsdk.japi.vi.IChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.IEnumeratedValue;
import fr.lanrenix.asnsdk.japi.vi.IIntIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.ILongIntegerValue;
import fr.lanrenix.asnsdk.japi.vi.IOctetStringValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IUnicodeStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.jrnt.xer.DomXerSerializer;

import java.io.IOException;
import java.io.OutputStream;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * Encodes values with the EXER (Extended XML Encoding Rules). The entry point
 * is {@link #encode(Context, int, IValue, OutputStream)}, which visits the
 * runtime type tree to build a DOM document and then serializes it.
 */
public class ExerEncoder extends RuntimeEncoder {

  
  /**
   * The current value to be processed (along the traversal of the
   * runtime nodes).
   */
  private IValue inValue;
  
  /**
   * The XER parameters of the root type assignment.
   */
  private XerTypeEffective  rootXerEffective;
  
  /**
   * The enclosing choice which uses a type attribute, if any.
   */
  private XerTypeEffective  runtimeParentXerEffective;
  
  /**
   * The runtime XER parameters of the current runtime node in process.
   */
  private XerTypeEffective  inXerEffective;  
  
  /**
   * The document which is built and encoded
   */
  private DOMDocument      outDocument;
  
  /**
   * The namespace element stack which contains the last prefixes used.
   */
  private NamespaceElementOnStack  lastDefinedNamespace;
  
  /**
   * The element to which new nodes are added
   */
  private DOMElement addToDOMElement;
  
  /**
   * Result of a DomElement creation
   */
  private DOMElement createdDOMElement;
  
  /**
   * Result of a DomText creation
   */
  private DOMText    createdDOMText;
  
  /**
   * Result of a Attribute creation
   */
  private DOMAttribute createdDOMAttribute;
  
  /**
   * The attribute to which values are appended
   */
  private DOMAttribute addToDOMAttribute;
  
  /**
   * The text to which values are appended
   */
  private DOMText addToDOMText;
  
  
  /**
   * The current encoding flags.
   */
  private EncodingFlags encodingFlags;
  
  /**
   * Used to generate an unique prefix name.
   */
  private short  prefixNr;
  
  /**
   * Place holder for the ordered set/seqof while visiting each element
   */
  private SequenceOf order;
  
  /**
   * The number of ordered values to be processed
   */
  private int nbrOrderedValues;
  
  /**
   * The value of the ORDER element to be processed
   */
  private ISetSeqOfValue inValueOrder = null;
  
  
  
  /**
   * To force that we use either element, attribute, ...
   */
  private short encodeAs;
  
  // Possible values for encodeAs
  private final static short USE_XER_EFFECTIVE = 0;
  /**
   * ELEMENT makes createDOMNode append a child element to addToDOMElement. It is also the mode the
   * root starts in, so the root type always produces an element.
   */
  private final static short ELEMENT = 1;
  /**
   * UNTAGGED writes the value as a bare text child of addToDOMElement with no element around it. A
   * null value writes nothing at all, which lets an empty untagged value vanish from the output.
   */
  private final static short UNTAGGED = 3;
  private final static short ATTRIBUTE = 4;
  /**
   * APPEND_ATTRIBUTE and APPEND_TEXT do not create nodes. They append the value to the attribute
   * or text already held in addToDOMAttribute or addToDOMText, which is how list items and union
   * alternatives share one node.
   */
  private final static short APPEND_ATTRIBUTE = 5;
  private final static short APPEND_TEXT = 6;
  /**
   * ORDERED_SEQ is only set by the sequence visit, for the nil-content field of a sequence that
   * also uses an ORDER field. It makes the nested sequence reuse the outer order list held in the
   * order field, and write into the outer parent element.
   */
  private final static short ORDERED_SEQ = 7;
  /**
   * ENCODED is only set for a character string marked as any-element. createDOMNode then adds a
   * DOMEncoded node holding the string, instead of an escaped text node.
   */
  private final static short ENCODED= 8;
  private final static short TEXT = 9;
  
  
  /**
   * Encodes a value of the given type assignment in EXER and writes it to the
   * output stream.
   * <p>
   * @return the number of bytes written, or 0 when an error has been handled
   * @throws Asn1ValueException - if the value does not match the type it belongs to 
   * @throws IOException
   */
  public static int encode(Context context, int typeIndex, IValue inIValue, OutputStream out)
  throws Asn1ValueException, IOException {
    try {
      // Inherited preparation step, run with the same arguments before the type tree is visited.
      workBeforeEncoding(context, typeIndex, inIValue);

      // this class (ExerEncoder) is a visitor that traverses every encoding instruction
      // and build the encoded result.
      AbstractSyntax as = (AbstractSyntax) context.getAbstractSyntax();
      TypeAssignment typeAss = as.getTypeAssignment(typeIndex);
      // The encoder holds the root value. Accepting on the type assignment dispatches to
      // visit(TypeAssignment), which fills encoder.outDocument with the whole tree before anything
      // is written.
      ExerEncoder encoder = new ExerEncoder(context, inIValue);
      typeAss.accept(encoder);
      
      // then, output a DOM tree in XML format
      if (context.isEncodingTraceWhileEncoding()) {
        IEncodingTracer tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
        // The tracer's returned stream replaces out, so the serializer below writes through it.
        // The same wrapped stream is handed back to stopEncodingTrace.
        out = tracer.startEncodingTrace(context, out);
      }
      // The stream state is undefined while serialization writes, and becomes final only after
      // serialize returns without throwing.
      context.setStreamState(Context.STREAM_STATE_UNDEFINED);
      DomXerSerializer serializer = new DomXerSerializer();
      // serialize returns a count that becomes both the context's encoding length and the method
      // result.
      int length = serializer.serialize(encoder.outDocument, out);
      context.setStreamState(Context.STREAM_STATE_FINAL);
      if (context.isEncodingTraceWhileEncoding()) {
        IEncodingTracer tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
        tracer.stopEncodingTrace(context, out);
      }
      context.setEncodingLength(length);
      return length;
    }
    catch (Exception javaExc) {
      // Every exception, including IOException and value errors, is routed to handleException. The
      // method returns 0 only when that handler returns normally rather than throwing.
      handleException(context,javaExc);
      return 0;
    }
  }

  /**
   * Only the root value is stored here. The document, root instructions and flags are set up when
   * the type assignment is visited.
   */
  private ExerEncoder(Context context, IValue iVal) {
    super(context);
    inValue = iVal;
  }

  /**
   * Entry visit for the root. It resets per-encoding state, encodes the root type as an element,
   * and then clears the value path.
   */
  public void visit(TypeAssignment runtimeNode) throws Exception {
    outDocument = new DOMDocument();
    context.valuePath.push(runtimeNode);
    inXerEffective = runtimeNode.encodingInstruction;
    rootXerEffective = inXerEffective;
    // The root is forced to ELEMENT, so the first node the root type creates is an element.
    encodeAs = ELEMENT;
    encodingFlags = new EncodingFlags();
    initEncodingFlags(encodingFlags);
    // A nameless placeholder element acts as a temporary parent for the root node. It never
    // reaches the document itself.
    addToDOMElement = new DOMElement(null, null);
    DOMElement rootElement = addToDOMElement;
    runtimeNode.type.accept(this);
    // Only the placeholder's first son is moved into the document, so the root type must create
    // its element before any other son of the placeholder. Anything else added to the placeholder
    // is dropped.
    outDocument.addDOMSon(rootElement.getSon(0));
    inXerEffective = null;
    context.valuePath.clear(true);
  }
  
  /** Initialize the encoding flags */
  private void initEncodingFlags(EncodingFlags encodingFlags) {
    // Default flag set used at the root, at each sequence field and at each choice. Every flag is
    // false except add_type_attribute, so a union may write a type attribute unless a caller turns
    // it off.
    encodingFlags.must_be_character_encodable = false;
    encodingFlags.must_be_without_whitespace = false;
    encodingFlags.non_empty_if_possible = false;
    encodingFlags.as_discriminant_as_possible = false;
    encodingFlags.add_type_attribute = true;
    encodingFlags.ignore_default_for_empty = false;
  }
  
  /**
   * Is a given namespace (hashed table) already in the stack ? 
   */
  private boolean isNamespaceFromTableOnStack(XerNamespace refToRuntimeTable) {
    // Walks the stack from the newest entry through prev links. It compares XerNamespace objects
    // by reference, not by URI, so an equal URI held in a different object does not count as
    // declared.
    NamespaceElementOnStack tmpDefinedNamespace = lastDefinedNamespace;
    while (tmpDefinedNamespace != null) {
      if (tmpDefinedNamespace.refToRuntimeTable != null) {
        if (tmpDefinedNamespace.refToRuntimeTable == refToRuntimeTable) {
          return true;
        }
        tmpDefinedNamespace = tmpDefinedNamespace.prev;
      }
    }
    return false;
  }

/**
 * Is a given namespace already in the stack ? 
 */

private XerTag getPrefixOnStack(String uri) {
  // Searches from the newest entry to the oldest and returns the first match, so an inner
  // declaration shadows an outer one for the same URI. A null result means no entry on the stack
  // carries the URI.
  NamespaceElementOnStack tmpDefinedNamespace = lastDefinedNamespace;
  if (uri == "") {
    return null;
  }
  XerTag prefix = null;
  while (tmpDefinedNamespace != null) {
    XerNamespace ns;
    // Entries pushed from the runtime table are read through refToRuntimeTable; any other entry is
    // read through newNamespace.
    if (tmpDefinedNamespace.refToRuntimeTable == null) {
      ns =  tmpDefinedNamespace.newNamespace;
    }
    else {
      ns = tmpDefinedNamespace.refToRuntimeTable;
    }
    if (uri.equals(ns.URI.value)) {
      prefix = ns.prefix;
      return prefix;
    }
    tmpDefinedNamespace = tmpDefinedNamespace.prev;
  }
  return prefix;
}

  /**
   * Creates a new prefix made of the default prefix followed by a counter.
   * <p>
   * @param uri The URI for which a prefix is needed.
   * @return the prefix created
   */
  private XerTag createNewNamespace(String uri) {
    // The prefix is the abstract syntax's default prefix followed by a per-encoder counter. For
    // example, with default prefix "ns" and prefixNr 0 the result is "ns0", and prefixNr becomes
    // 1. The counter starts again at 0 in each encode call. The prefix is neither declared nor
    // pushed here.
    XerTag prefix = new XerTag();
    prefix.value =   new StringBuffer().append(
        ((AbstractSyntax) context.getAbstractSyntax())
        .defaultPrefix.value).append(Integer.toString(prefixNr++)).toString();
    return prefix;
  }

  /**
   * Creates a Namespace declaration (for example : xmlns:xs="http://www.w3.org/2001/XMLSchema")
   */
  private void addNamespaceToElement(XerTag domName, String domValue, DOMElement domElementToAdd) {
    // Writes a declaration attribute whose prefix is xmlns, whose name is domName and whose value
    // is the URI. With name p and URI u this gives xmlns:p="u".
    XerTag xmlns = new XerTag();
    xmlns.value = "xmlns";
    short oldEncodeAs = encodeAs;
    // createDOMNode chooses what to build from encodeAs, so the mode is switched to ATTRIBUTE and
    // restored afterwards. addToDOMElement is not restored: it stays pointing at domElementToAdd,
    // and createdDOMAttribute is overwritten.
    encodeAs = ATTRIBUTE;
    addToDOMElement = domElementToAdd;
    createDOMNode(domName, domValue, true, xmlns);
    encodeAs = oldEncodeAs;
  }
  
  /**
   * Creates a Namespace declaration if not on stack yet
   * @param nameSpace the Namespace to be added if needed
   */
  private void addNamespaceToElementCheckStack(XerNamespace nameSpace, DOMElement domElementToAdd, boolean addToStack) {
    // Declares the namespace only if that exact XerNamespace object is not on the stack already.
    // When addToStack is true, the push is tied to domElementToAdd so the entry is popped with
    // that element.
    boolean isDefined  = isNamespaceFromTableOnStack(nameSpace);
    if (!isDefined) {
      addNamespaceToElement(nameSpace.prefix, nameSpace.URI.value, domElementToAdd);
      if (addToStack)
        pushNamespaceOnStack(nameSpace, domElementToAdd);
    }
    }
  
  /**
   * Creates an Attribute in the DOM tree and take care of adding namespaces, if needed 
   */
   private void createControlAttribute(XerNamespace controlNS, String name, String domValue) {
    // The control namespace is declared on the current element first, so the prefix used just
    // below is in scope.
    addNamespaceToElementCheckStack(controlNS, addToDOMElement, true);
    XerTag domName = new XerTag();
    domName.value = name;
    // encodeAs is left as ATTRIBUTE after return. Callers that need their mode back save and
    // restore it themselves, as the choice visit does around createTypeIdAttribute.
    encodeAs = ATTRIBUTE;
    createDOMNode(domName, domValue, true, controlNS.prefix);
    // Later APPEND_ATTRIBUTE writes go into this new control attribute.
    addToDOMAttribute = createdDOMAttribute;    
  }
   
   /**
    * Creates an Type Identifier attribute covering  "any namespace" + "no namespace" case
    * <p>
    * @param namedType The namedType from where the type info is extracted
    */
   private void createTypeIdAttribute (ChoiceNamedType namedType) {
     // The type value is a qualified name when the alternative has a namespace with a prefix;
     // otherwise it is the bare name. For example, prefix "a" and name "Alt" give "a:Alt", and
     // that namespace is also declared on the current element.
     StringBuffer domValue = new StringBuffer();
     if ((namedType.xerEffective.nameSpace != null) && (namedType.xerEffective.nameSpace.prefix != null))  {
       domValue.append(namedType.xerEffective.nameSpace.prefix.value);
       domValue.append(":");
       domValue.append(namedType.xerEffective.newName.value);
       addNamespaceToElementCheckStack(namedType.xerEffective.nameSpace, addToDOMElement, true);
     }
     else {
       domValue.append(namedType.xerEffective.newName.value);
     }
     // The attribute is always named "type" and always uses the root type's control namespace,
     // whatever choice is being encoded.
     createControlAttribute(rootXerEffective.controlNS, "type", domValue.toString());
   }
   
  /**
   * Parses one attribute of the form: (uri " ")? name "=" quoted-value
   * 
   * @param value The string to be parsed
   * @return A list holding the URI (or null), the attribute name and the
   *         quoted value
   * @throws Exception
   */
  private CLDCArrayList parseAnyAttributes(String value)
    throws Exception {
    // byteToRead counts the characters not yet consumed, and each scan stops when it reaches 0,
    // raising InvalidValueException. For input U n="v" the list is [U, n, "v" with its quotes];
    // for n='v' it is [null, n, 'v' with its quotes].
    CLDCArrayList myList = new CLDCArrayList();
    char[] current = value.toCharArray();
    int byteToRead = value.length();
    int stringBegin = 0;
    int stringEnd = 0;
    int i;
    // Skips leading spaces. A string made only of spaces, or an empty one, fails here.
    for (i = 0; byteToRead > 0 && current[i] == ' '; i++, byteToRead--);
    if (byteToRead == 0) {
      throw new InvalidValueException("Unexpected end of string");
    }
    stringBegin = i;
    // The first name character is consumed without being tested, so a name is at least one
    // character long.
    i++;
    byteToRead--;
    // Scans for either '=' or a space. A space means the first token was the URI, so n = 'v' is
    // read as URI n followed by a name starting at '='.
    for (; byteToRead > 0 && current[i] != '=' && current[i] != ' '; i++, byteToRead--);
    if (byteToRead == 0) {
      throw new InvalidValueException("Unexpected end of string");
    }
    stringEnd = i;
    if (current[i] == ' ') {
      myList.add(value.substring(stringBegin, stringEnd));
      i++;
      byteToRead--;
      for (; byteToRead > 0 && current[i] == ' '; i++, byteToRead--);
      if (byteToRead == 0) {
        throw new InvalidValueException("Unexpected end of string");
      }
      stringBegin = i;
      i++;
      byteToRead--;
      for (; byteToRead > 0 && current[i] != '='; i++, byteToRead--);
      if (byteToRead == 0) {
        throw new InvalidValueException("Unexpected end of string");
      }
      stringEnd = i;
    }
    else {
      // A null placeholder keeps the name at index 1 and the value at index 2 whether or not a URI
      // was given.
      myList.add(null);
    }
    XerTag attributeName = new XerTag();
    attributeName.value = value.substring(stringBegin, stringEnd);
    myList.add(attributeName);
    // Steps over the '='. The next character is taken as the quote character, whatever it is, and
    // the value runs up to its next occurrence.
    i++;
    byteToRead--;
    char quote = current[i];
    stringBegin = i++;
    byteToRead--;
    for (; byteToRead > 0 && current[i] != quote; i++, byteToRead--);
    if (byteToRead == 0) {
      throw new InvalidValueException("Unexpected end of string");
    }
    stringEnd = i;
    // The end index moves past the closing quote, so the returned value keeps both quote
    // characters. Any text after the closing quote is ignored.
    stringEnd++;
    myList.add(value.substring(stringBegin, stringEnd));
    return myList;  
  }
  
  /**
   * Push a New namespace 
   * @param refToRuntimeTable The namespace to be pushed
   * @param domElementWithNamespace The element declaring the namespace
   */
  private void pushNamespaceOnStack(XerNamespace refToRuntimeTable, DOMElement domElementWithNamespace) {
    // When the top node still has a next node, that node is reused and overwritten instead of
    // allocating a new one. Otherwise a new node is linked on top through prev.
    if ((lastDefinedNamespace != null) && (lastDefinedNamespace.next != null)) {
      lastDefinedNamespace = lastDefinedNamespace.next;
      lastDefinedNamespace.domElementWithNamespace = domElementWithNamespace;
      lastDefinedNamespace.refToRuntimeTable = refToRuntimeTable;
      return;
    }
    NamespaceElementOnStack ns = new NamespaceElementOnStack();
    ns.domElementWithNamespace = domElementWithNamespace;
    ns.refToRuntimeTable = refToRuntimeTable;
    ns.prev = lastDefinedNamespace;
    lastDefinedNamespace = ns;
  }

  /**
   * Pop a New namespace 
   * @param  domElementWithNamespace The item, if any, to be popped
   */
  private void popNamespaceFromStack(DOMElement domElementWithNamespace) {
    // Pops only while the top entries belong to the given element, which removes every declaration
    // that element made. Nothing is popped when createdDOMElement is null, which is the case when
    // the child that just ran created no element.
    if (createdDOMElement != null) {
      while ((lastDefinedNamespace != null) && (lastDefinedNamespace.domElementWithNamespace == domElementWithNamespace)) {
        lastDefinedNamespace = lastDefinedNamespace.prev;
      }
    }
  }
  
  /**
   * Copy encoding flags. If the target flag is null, then create one.
   * @param from An non null reference to the source flags
   * @param to The target flags to be (re)set
   */
  private void copyEncodingFlags(EncodingFlags from, EncodingFlags to) {
    // Copies the flags field by field into the target object, so the shared encodingFlags instance
    // keeps its identity for later visits.
    if (to == null) {
      to = new EncodingFlags();
    }
    to.must_be_character_encodable = from.must_be_character_encodable;
    to.must_be_without_whitespace = from.must_be_without_whitespace;
    to.non_empty_if_possible = from.non_empty_if_possible;
    to.as_discriminant_as_possible = from.as_discriminant_as_possible;
    to.add_type_attribute = from.add_type_attribute;
    to.ignore_default_for_empty = from.ignore_default_for_empty;
  }
  
  /**
   * Encodes a value in Base64.
   * <p>
   * @param valueAddr: The java value to be encoded in Base64.
   * @param length: The size, in bytes, of the value to be encoded.
   * @return: The Base64 encoded value, or an empty string when the value
   *          is null or its length is zero.
   */
  private String encodeBase64(byte[] valueAddr, int length) {
    // Standard Base64 alphabet: each 6-bit group indexes one of these 64 characters, and '=' pads
    // the last group.
    String base_enc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    if ((valueAddr == null) || (length == 0)) {
      return new String();
    }
    byte[] readingByte = valueAddr;
    // Capacity is four characters per started group of three bytes. Because + binds tighter than
    // <<, length/3+1<<2 is ((length/3)+1)*4; for 5 bytes this gives (1+1)*4 = 8.
    StringBuffer retString = new StringBuffer((length%3==0) ? ((length/3)<<2) : (length/3+1<<2));
    int indexBaseEnc = 0;
    int i=0;
    int cpt=0;
    while (i<length){
      // A CRLF is inserted before a group once 76 characters have been written on the current
      // line. Groups are four characters long, so each full line holds exactly 76 characters.
      if (cpt>=76){
        retString.append("\r\n");
        cpt=0;
      }

      /* retrieve the six left bits of the first byte */
      retString.append(base_enc.charAt((readingByte[indexBaseEnc] >> 2) & 0x3F));
      cpt++;
      i++;

      // Only one byte was left: its low two bits become the second character and two '=' pad the
      // group. For the single byte 0x4D: 0x4D>>2 = 19 gives 'T', (0x4D<<4)&0x30 = 16 gives 'Q',
      // and the result is "TQ==".
      if (i>=length) {
        /* retrieve the two right bits of the first byte,
           then added with four zeroes to the right before appending it to
           the correct base64 encoded string */
        retString.append(base_enc.charAt((readingByte[indexBaseEnc] << 4) & 0x30));
        retString.append('=');
        retString.append('=');
        cpt+=3;
      } else {
        /* retrieve the four left bits of the second byte,
           then append it to the two-bits string retrieved from the first byte */
        retString.append(base_enc.charAt(((readingByte[indexBaseEnc++] << 4) & 0x30) | ((readingByte[indexBaseEnc] >> 4) & 0x0F)));
        cpt++;
        i++;
        if (i>=length) {
          /*
           * retrieve the four right bits of the second byte,
             then added with two zeroes to the right before appending it to
             the correct base64 encoded string
           */
          retString.append(base_enc.charAt((readingByte[indexBaseEnc] << 2) & 0x3C));
          retString.append('=');
          cpt+=2;
        }
        else {
          /* retrieve the two left bits of the third byte,
              then append it to the four bits string retrieved from the second byte */
          retString.append(base_enc.charAt(((readingByte[indexBaseEnc++] << 2) & 0x3C) | ((readingByte[indexBaseEnc] >> 6) & 0x03)));   
          cpt++;
          /* retrieve the six right bits of the third byte,
           */
          retString.append(base_enc.charAt(readingByte[indexBaseEnc++] & 0X3F));
          cpt++;
          i++;
        }
      }
    }
    return retString.toString();
  }
  
  /**
   * Writes true or false as text, or an empty node when the value equals the type's
   * default-for-empty value.
   */
  public void visit(JrntBoolean runtimeNode) throws Exception {
	  if (!inValue.asnIsNature(IType.NATURE_BOOLEAN)) {
      throw new InvalidStructureException(
          "the value in decoded form is not consistent with its type",
          context.valuePath);
    }
	  XerTextEffective xerEffective = (XerTextEffective) inXerEffective;
    
    boolean isElementCreated = false;
    if (xerEffective.defaultForEmpty != null) {
      // Unlike the integer visits, the ignore_default_for_empty flag is not consulted here.
      if (runtimeNode.equalValues(context, xerEffective.defaultForEmpty, inValue)) {
        createDOMNode(xerEffective.newName, null, true, null);
        isElementCreated = true;
      }
    }
    if (!isElementCreated) {
    	String domValue; 
    	if (((IBooleanValue) inValue).asnGetBooleanValue(context)) {
    	  domValue = "true";
    	}
    	else {
    	  domValue = "false";
    	}
      // The node kind comes from encodeAs. For example, under APPEND_TEXT "true" is appended to a
      // list's text rather than placed in an element.
      createDOMNode(xerEffective.newName, domValue, true, null);
    }
  }
  
  /**
   * Writes the int value in decimal, or an empty node for the default-for-empty value.
   */
  public void visit(IntInteger runtimeNode) throws Exception {
    if (!inValue.asnIsNature(IType.NATURE_INT_INTEGER)) {
      throw new InvalidStructureException(
          "the value in decoded form is not consistent with its type",
          context.valuePath);
    }
    XerTextEffective xerEffective = (XerTextEffective) inXerEffective;
    
    // text and processing instructions or comments are not supported
    if ((xerEffective.isText) || (xerEffective.piOrComment != null)) { 
      throw new LimitationException("Encoding not yet supported", context.valuePath);
    }
    else {
      boolean isElementCreated = false;
      if (xerEffective.defaultForEmpty != null) {
        // List encoding sets ignore_default_for_empty, so a list item equal to the default is
        // still written as digits rather than dropped.
        if ((!encodingFlags.ignore_default_for_empty) && 
            (runtimeNode.equalValues(context, xerEffective.defaultForEmpty, inValue))) {
          createDOMNode(xerEffective.newName, null, true, null);
          isElementCreated = true;
        }
      }
      if (!isElementCreated) {
        short position = 0;
        IIntIntegerValue localValue = (IIntIntegerValue) inValue;
        int value = localValue.asnGetIntValue(context);
        // A '+' is added to a non-negative value only under modified encoding while a union asks
        // for the most discriminating form. For example, 5 becomes "+5", 0 becomes "+0", and -3
        // stays "-3".
        if ((xerEffective.isModifiedEncoding) && (encodingFlags.as_discriminant_as_possible) && (value > -1)) {
          position++;
        }
        String intValue = Integer.toString(value);
        String domValue;
        if (position > 0) {
          domValue = ("+").concat(intValue);
        }
        else {
          domValue = intValue;
        }
        createDOMNode(xerEffective.newName, domValue, true, null);
      }
    }
  }

  /**
   * Same rules as the int visit, applied to a long value.
   */
  public void visit(LongInteger runtimeNode) throws Exception { 
    if (!inValue.asnIsNature(IType.NATURE_LONG_INTEGER)) {
      throw new InvalidStructureException(
          "the value in decoded form is not consistent with its type",
          context.valuePath);
    }
    XerTextEffective xerEffective = (XerTextEffective) inXerEffective;
    
    // text and processing instructions or comments are not supported
    if ((xerEffective.isText) || (xerEffective.piOrComment != null)) { 
      throw new LimitationException("Encoding not yet supported", context.valuePath);
    }
    else {
      boolean isElementCreated = false;
      if (xerEffective.defaultForEmpty != null) {
        if ((!encodingFlags.ignore_default_for_empty) && 
            (runtimeNode.equalValues(context, xerEffective.defaultForEmpty, inValue))) {
          createDOMNode(xerEffective.newName, null, true, null);
          isElementCreated = true;
        }
      }
      if (!isElementCreated) {
        short position = 0;
        ILongIntegerValue localValue = (ILongIntegerValue) inValue;
        long value = localValue.asnGetLongValue(context);
        // value > -1 means zero or positive, so the '+' never doubles a minus sign.
        if ((xerEffective.isModifiedEncoding) && (encodingFlags.as_discriminant_as_possible) && (value > -1)) {
          position++;
        }
        String intValue = Long.toString(value);
        String domValue;
        if (position > 0) {
          domValue = ("+").concat(intValue);
        }
        else {
          domValue = intValue;
        }
        createDOMNode(xerEffective.newName, domValue, true, null);
      }
    }
  }

  /**
   * Same rules as the other integer visits, but the value is held as a byte array.
   */
  public void visit(HugeInteger runtimeNode) throws Exception {
    if (!inValue.asnIsNature(IType.NATURE_HUGE_INTEGER)) {
      throw new InvalidStructureException(
          "the value in decoded form is not consistent with its type",
          context.valuePath);
    }
    XerTextEffective xerEffective = (XerTextEffective) inXerEffective;
    
    // text and processing instructions or comments are not supported
    if ((xerEffective.isText) || (xerEffective.piOrComment != null)) { 
      throw new LimitationException("Encoding not yet supported", context.valuePath);
    }
    else {
      boolean isElementCreated = false;
      if (xerEffective.defaultForEmpty != null) {
        if ((!encodingFlags.ignore_default_for_empty) && 
            (runtimeNode.equalValues(context, xerEffective.defaultForEmpty, inValue))) {
          createDOMNode(xerEffective.newName, null, true, null);
          isElementCreated = true;
        }
      }
      if (!isElementCreated) {
        short position = 0;
        IOctetStringValue localValue = (IOctetStringValue) inValue;
        byte[] value = localValue.asnGetOSValue(context);
        // A leading byte of 0x2D, the ASCII minus sign, counts as negative and gets no '+'. Any
        // other first byte lets a '+' be added under the same two conditions as the other
        // integers.
        if ((xerEffective.isModifiedEncoding) && (encodingFlags.as_discriminant_as_possible) && (value[0] != 0x2D)) {
          position++;
        }
        // The big-integer service turns the byte array into the text placed in the node.
        IBigIntegerSupport service = (IBigIntegerSupport) ConfigurationManager.getService(ConfigurationManager.SERVICE_BIG_INTEGER_SUPPORT);
        String intValue = service.byteArrayToString(value);
        String domValue;
        if (position > 0) {
          domValue = new StringBuffer().append("+").append(intValue).toString();
        }
        else {
          domValue = intValue;
        }
        createDOMNode(xerEffective.newName, domValue, true, null);
      }
    }
  }
  
  /**
   * Encode a sequence of of or list-separated
   *
   */
  public void visit(SequenceOf runtimeNode) throws Exception {
    
    // Handles three cases. Any-attributes lists become attributes of the current element;
    // list-encoded values become one text or attribute holding all items; any other SEQUENCE OF is
    // accepted only untagged, each item written by its own rules.
    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException(
          "the value in decoded form is not consistent with its type",
          context.valuePath);
    }
    
    ISetSeqOfValue localValue;        // The runtime value to be read
    short encode_elements_as = USE_XER_EFFECTIVE;
    DOMElement thisSequenceOf = null;
    // A private flag set is built here and copied into the shared encodingFlags before each item.
    // Each item therefore starts from the same flags, whatever the previous item changed.
    EncodingFlags encoding_flags = new EncodingFlags();
    initEncodingFlags(encoding_flags);    
    XerSequenceOfEffective xerSeqOfEffective = (XerSequenceOfEffective) inXerEffective;
    localValue = (ISetSeqOfValue) inValue;
   
   
    // Each item is a UTF8 string of the form (uri space)? name=quoted-value. It becomes one
    // attribute on the current element, so this path creates no element of its own.
    if (xerSeqOfEffective.isAnyAttributes) {
        int countNamedType = localValue.asnGetSetSeqOfCount(context);
        context.valuePath.push(runtimeNode.namedType);
        context.valuePath.pop();
        
        for (int i = 0; i < countNamedType; i++) {
          // pushNewOcc records the item's occurrence in the value path, so errors point at the
          // failing item.
          context.valuePath.pushNewOcc(runtimeNode.namedType);
          IValue current = localValue.asnGetSetSeqOfValue(context, i);
          if (null == current) {
            throw new InvalidValueException("value expected", context.valuePath);
          }
          String utf8String = ((IUnicodeStringValue) current).asnGetUSValue(
              context);
       
         String uri;
         XerTag attributeName;
         String value;
        try { 
              CLDCArrayList myList = parseAnyAttributes(utf8String);
               uri = (String) myList.get(0);
               attributeName = (XerTag) myList.get(1);
               value = (String) myList.get(2);
        } catch (Exception javaExc) {
          // Every parse failure, whatever its cause, is reported as "Unexpected end of string"
          // with the current value path.
          throw new InvalidValueException("Unexpected end of string", context.valuePath);
        } 
          XerNamespace nameSpace = null;
          boolean isOnStack = false;
          XerTag prefix = null;
          // Checks the URI against the allowed or excluded list. A URI in an except list fails. A
          // URI missing from a non-except list fails. A URI found in a non-except list takes that
          // entry's prefix.
          XerNamespaceRestriction nsRestriction = xerSeqOfEffective.anyAttrNSRestriction;
          if (xerSeqOfEffective.anyAttrNSRestriction != null) {
            if (uri != null) {
              if (nsRestriction.uriList != null) {
                int j = 0;
                while (j < nsRestriction.uriList.length) {
                  if (uri.equals(nsRestriction.uriList[j].URI.value)) {
                    nameSpace = nsRestriction.uriList[j];
                    break;
                  }
                  j++;
                }
              }
              if (nameSpace != null) {
                if (nsRestriction.isExcept)  {
                  throw new InvalidValueException("Unauthorized namespace", context.valuePath);
                }
                else {
                  prefix = nameSpace.prefix;
                  isOnStack = isNamespaceFromTableOnStack(nameSpace);
                }
              }
              else {
                if (!nsRestriction.isExcept) {
                  throw new InvalidValueException("Unauthorized namespace", context.valuePath);
                }
              }
            }
            else {
              // With no URI, an attribute with no namespace is rejected when isExcept equals
              // isAbsent. For example, isExcept false with isAbsent true accepts it, while
              // isExcept true with isAbsent true rejects it.
              if (nsRestriction.isExcept == nsRestriction.isAbsent) {
                throw new InvalidValueException("Unauthorized namespace", context.valuePath);
              }
            }
          }
          
          
          // A namespace from the restriction list is declared on the current element and pushed,
          // unless that object is already on the stack.
          if ((nameSpace != null) && (!isOnStack)) {
                addNamespaceToElementCheckStack(nameSpace, addToDOMElement, true);
          }
          else {
            // Otherwise a URI without a prefix is resolved in order: first from the stack, then
            // from the abstract syntax's namespace table, and last by a generated prefix.
            if ((prefix == null) && (uri != null)) { 
              prefix = getPrefixOnStack(uri);
                if (prefix == null) {
                 XerNamespace[] nsTableEntry = ((AbstractSyntax) context.getAbstractSyntax()).nsTableEntry;
                 int nsTableCount = ((AbstractSyntax) context.getAbstractSyntax()).nsTableEntry.length;
                 for (int j = 0; j < nsTableCount; j++) {
                   if (nsTableEntry[j].URI.value.equals(uri)) {
                     prefix = nsTableEntry[j].prefix;
                     nameSpace = nsTableEntry[j];
                     addNamespaceToElementCheckStack(nameSpace, addToDOMElement, true);
                     break;
                   }
                }
                 if (prefix == null) {
                   prefix = createNewNamespace(uri);
                   String uriBuffer = uri;
                   // A generated prefix is declared on the current element and pushed as a new
                   // namespace object. Later items with the same URI then find it through
                   // getPrefixOnStack.
                   addNamespaceToElement(prefix, uriBuffer, addToDOMElement);
                   XerNamespace ns = new XerNamespace();
                   XerTag uriXerTag = new XerTag();
                   uriXerTag.value = uriBuffer;
                   ns.prefix = prefix;
                   ns.URI = uriXerTag;
                   pushNamespaceOnStack(ns, addToDOMElement);
                 }
                }
            }
          }

          DOMAttribute domAttribute;
          
          if (prefix == null) {
            // The parsed value is passed on with its quote characters still in place.
            domAttribute = new DOMEncodedAttribute(attributeName.value, value, null);
          }
          else {
            domAttribute = new DOMEncodedAttribute(attributeName.value, value, prefix.value);
          }
          
          addToDOMElement.addAttribute(domAttribute);
          context.valuePath.pop();
        }
        // thisSequenceOf is still null on this path, so the caller's namespace pop does nothing
        // for these attributes.
        createdDOMElement = thisSequenceOf;
        return;
    }
   
    // The current targets are saved here so each item starts from the same parent, text or
    // attribute.
    XerTag domName = xerSeqOfEffective.newName;
    DOMElement nodeToAddSubElements = addToDOMElement;
    DOMText textToAddSubElements = addToDOMText;
    DOMAttribute attributeToAddSubElements = addToDOMAttribute;
    
   if (xerSeqOfEffective.isListEncoding)
   {
      // A list equal to its default-for-empty value becomes an empty element. When untagged it
      // writes nothing, and createdDOMText is cleared so an enclosing union finds no text to pass
      // to the helper.
      if (xerSeqOfEffective.defaultForEmpty != null) {
        if (runtimeNode.equalValues(context, xerSeqOfEffective.defaultForEmpty, inValue)) {
          if (encodeAs != UNTAGGED) {
            createDOMNode(domName, null, true, null);
          }
          else {
            createdDOMText = null;
          }
          return;
        }
      }      
      // Items of a list must be whitespace-free and non-empty. They never write a type attribute,
      // and they ignore default-for-empty so each item keeps its text.
      encoding_flags.must_be_without_whitespace = true;
      encoding_flags.non_empty_if_possible = true;
      encoding_flags.add_type_attribute = false;
      encoding_flags.ignore_default_for_empty = true;
      
      // A list marked as attribute, when not the root, becomes one attribute, and each item
      // appends its text to that attribute's value.
      if ((xerSeqOfEffective.isAttribute) && (inXerEffective != rootXerEffective)) {
        encodeAs = ATTRIBUTE;
        createDOMNode(domName, null, true, null);
        attributeToAddSubElements = createdDOMAttribute;
        encode_elements_as = APPEND_ATTRIBUTE;
        encoding_flags.must_be_character_encodable = true;
      }
      
      else {
        
        // Inside an attribute already being built, for example by an enclosing choice, items
        // append to that same attribute.
        if (encodeAs == APPEND_ATTRIBUTE) {
          attributeToAddSubElements = addToDOMAttribute;
          encode_elements_as = APPEND_ATTRIBUTE;
          encoding_flags.must_be_character_encodable = true;
        }
        else {
          // A wrapper element is created when the mode asks for one. Its children then go inside
          // it.
          if ((encodeAs == ELEMENT) || ((encodeAs == USE_XER_EFFECTIVE) && (xerSeqOfEffective.isElement))) {
            createDOMNode(domName, null, true, null);
            thisSequenceOf = createdDOMElement;
            nodeToAddSubElements = createdDOMElement;
            addToDOMElement = createdDOMElement;
          }
          int count = localValue.asnGetSetSeqOfCount(context);
          // An empty list leaves the wrapper element, if any, with no text node. createdDOMElement
          // still points at that wrapper from createDOMNode.
          if (count <= 0) {
            return;     
          }
          // One text node is created, and every item then appends to it through APPEND_TEXT.
          encodeAs = TEXT;
          createDOMNode(null, null, false, null);
          textToAddSubElements = createdDOMText;
          encode_elements_as = APPEND_TEXT;
        }
      }
    }
   else {
      // Outside list encoding, only an untagged SEQUENCE OF is encoded. An attribute form, except
      // at the root, or an element form raises LimitationException.
      if ((xerSeqOfEffective.isAttribute) && (inXerEffective != rootXerEffective)) {
        throw new LimitationException("Encoding not yet supported", context.valuePath);
      }
      if (encodeAs != UNTAGGED) {
        throw new LimitationException("Encoding not yet supported", context.valuePath);
      }
      else {
        encode_elements_as = USE_XER_EFFECTIVE;
      }
    }
   
    SetSeqOfNamedType namedType = runtimeNode.namedType;      
    int countNamedType = localValue.asnGetSetSeqOfCount(context);
    context.valuePath.push(runtimeNode.namedType);
    context.valuePath.pop();
    // For each item, the parent, text, attribute, mode and flags are reset before the item's type
    // is visited, so one item cannot affect the next.
    for (int i = 0; i < countNamedType; i++) {
      context.valuePath.pushNewOcc(runtimeNode.namedType);
      inValue = localValue.asnGetSetSeqOfValue(context, i);
      XerTypeEffective  previousXerEffective = inXerEffective;
      inXerEffective = namedType.xerEffective;  
      addToDOMElement = nodeToAddSubElements;
      addToDOMText = textToAddSubElements;
      addToDOMAttribute = attributeToAddSubElements;
      encodeAs = encode_elements_as;
      copyEncodingFlags(encoding_flags, encodingFlags);
      // With no forced mode, the item's own instructions choose the mode: attribute first, then
      // element, and untagged otherwise.
      if (encodeAs == USE_XER_EFFECTIVE) {
        if (inXerEffective.isAttribute) {
          encodeAs = ATTRIBUTE;
        }
        else if (inXerEffective.isElement) {
          encodeAs = ELEMENT;
        }
        else if (!inXerEffective.isElement) {
          encodeAs = UNTAGGED;
        }
      }
      // Cleared so that popNamespaceFromStack below only pops when the item itself created an
      // element.
      createdDOMElement = null;
      runtimeNode.namedType.type.accept(this);
      inXerEffective = previousXerEffective;
      popNamespaceFromStack(createdDOMElement); 
      context.valuePath.pop();
    }
    // Reports the wrapper element, or null, to the caller so it can pop the namespaces declared on
    // it.
    createdDOMElement = thisSequenceOf;
  }
  
  
  /**
   * SET OF values are rejected before any node is added.
   */
  public void visit(SetOf runtimeNode) throws Exception {
    throw new LimitationException("Encoding not yet supported", context.valuePath);
  }

  public void visit(Null runtimeNode) throws Exception {
    throw new LimitationException("Encoding not yet supported", context.valuePath);
  }

  
  /**
   * Writes an enumeration as a number, as a name in text, or as an empty child element named after
   * the item, following the XER instructions.
   */
  public void visit(Enumerated runtimeNode) throws Exception {
   
    if (!inValue.asnIsNature(runtimeNode.getNature())) {
        throw new InvalidStructureException(
            "the value in decoded form is not consistent with its type",
            context.valuePath);
    }
    
    XerTextEffective xerTextEffective;
    xerTextEffective = (XerTextEffective) inXerEffective;
    if (xerTextEffective.piOrComment != null) {
      throw new LimitationException("Encoding not yet supported", context.valuePath);
    }
    
    boolean isElementCreated = false;
    // A value equal to default-for-empty becomes an empty node and nothing else is written.
    if (xerTextEffective.defaultForEmpty != null) {
      if (runtimeNode.equalValues(context, xerTextEffective.defaultForEmpty, inValue)) {
        createDOMNode(xerTextEffective.newName, null, true, null);
        isElementCreated = true;
      }
    }
    
    if (isElementCreated) { // an element has been created above
      return;
    }
    
    XerTag domName = xerTextEffective.newName;
    String domValue;
      
    if (false == runtimeNode.isExtensible) {
      int val;
      IEnumeratedValue localValue = (IEnumeratedValue) inValue;
      val = localValue.asnGetEnumeratedValue(context);
      // The numeric form is used when useNumber is set and the type is not text or uses modified
      // encoding. For example, value 3 becomes "3".
      if ((xerTextEffective.useNumber) && ((!xerTextEffective.isText) || 
          (xerTextEffective.isModifiedEncoding))) { 
        domValue = (new Integer(val)).toString();
        createDOMNode(xerTextEffective.newName, domValue, true, null);
      }
      else {
        NamedEnumerated namedEnum = null;
        int count = 0;
        boolean enumFound = false;
        // Without a canonical root the item is found by comparing values. With one, the value
        // itself is the index, so value 2 selects root[2]. count is kept because newNames is
        // indexed the same way as root.
        if (!runtimeNode.hasCanonicalRoot) {
          for (count = 0; count < runtimeNode.root.length; count++) {
            NamedEnumerated currentNamedEnum = runtimeNode.root[count];
            if (currentNamedEnum.value == val) {
              namedEnum = currentNamedEnum;
              enumFound = true;
              break;
            }
          }
        }
        else if ((val < runtimeNode.root.length) && (val >= 0)){
            namedEnum = runtimeNode.root[val];
            count= val;
            enumFound = true;
          }
        // A value with no matching item, or one outside the canonical range, raises
        // LimitationException.
        if (!enumFound) {
          throw new LimitationException("Encoding not yet supported", context.valuePath);
        }
        // In element mode a wrapper element is created first, and the item is written inside it.
        if (encodeAs == ELEMENT) {
          createDOMNode(domName, null, true, null);
          addToDOMElement = createdDOMElement;
        }
        // In the text forms the text is the item's text name when isText is set, or its XER tag
        // otherwise. Inside the wrapper it is written untagged.
        if ((xerTextEffective.isModifiedEncoding) || (xerTextEffective.isText) || (xerTextEffective.useNumber)) { 
          if (xerTextEffective.isText) {
            domValue = xerTextEffective.newNames[count].value;
          }
          else {
            domValue = namedEnum.xerTag.value;
          }
          if (encodeAs == ELEMENT) {
            encodeAs = UNTAGGED;
          }
        }
        else {
          // Otherwise the item becomes an empty child element named after it, as in
          // <wrapper><item/></wrapper>.
          encodeAs = ELEMENT;
          domName = xerTextEffective.newNames[count];
          domValue = null;
        }
        // usePrefix is false, so the item text or element never takes a namespace prefix.
        createDOMNode(domName, domValue, false, null);
      }
    }
    else {
      // extensible enumerations are not supported
      throw new LimitationException("Encoding not yet supported", context.valuePath);
    }
  }
  
  /**
   * Encode a choice 
   *
   */  
  public void visit(Choice runtimeNode) throws Exception {
    // Encodes the selected alternative. useUnion and useType choices write it without its own
    // element and may carry a type attribute and a union helper callback.
    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException(
        "the value in decoded form is not consistent with its type",
            context.valuePath);
    }
    
    IChoiceValue localValue;
    ChoiceNamedType namedType;
    XerChoiceEffective  xerChoiceEffective = (XerChoiceEffective) inXerEffective;
     
    // An untagged choice equal to its default-for-empty value writes nothing.
    if (encodeAs == UNTAGGED) {
      if (xerChoiceEffective.defaultForEmpty != null) {
        if (runtimeNode.equalValues(context, xerChoiceEffective.defaultForEmpty, inValue)) {
          return;
        }
      }
    }

    localValue = (IChoiceValue) inValue;
    // The alternative is the one the value selects. If the value has none, the value is rejected.
    namedType = (ChoiceNamedType) localValue.asnGetChoiceNamedType(context, runtimeNode.namedType);
    if (namedType == null) {
      throw new InvalidStructureException("the value has an invalid choice alternative", context.valuePath);
    }
    
    short fieldNr = namedType.fieldNumber;
    // The shared flags are reset, so flags set by an enclosing list are rebuilt below from the
    // current mode.
    initEncodingFlags(encodingFlags);
    short encodeSubElementsAs = USE_XER_EFFECTIVE;

    // Union and type choices write their alternative untagged, or appended when the choice is an
    // attribute. A type attribute is only allowed when the choice is an element and is being
    // written as an element.
    if ((xerChoiceEffective.useUnion) || (xerChoiceEffective.useType)) {
      encodeSubElementsAs = UNTAGGED;
      if (xerChoiceEffective.isAttribute) {
        encodeSubElementsAs = APPEND_ATTRIBUTE;
        encodingFlags.must_be_character_encodable = true; 
      }
      else if (!xerChoiceEffective.isElement) {
        encodingFlags.add_type_attribute = false;
      }
      if (encodeAs != ELEMENT) {
        encodingFlags.add_type_attribute = false;
      }
    }
    DOMElement thisChoice = null;
    // In element mode the choice's element is created before the default-for-empty check. A
    // default value therefore leaves that element empty and returns.
    if (encodeAs == ELEMENT) {
      createDOMNode(xerChoiceEffective.newName, null, true, null);
      thisChoice = createdDOMElement;
      if (xerChoiceEffective.defaultForEmpty != null) {
        if (runtimeNode.equalValues(context, xerChoiceEffective.defaultForEmpty, inValue)) {
          return;
        }
      }
      addToDOMElement = createdDOMElement;
      encodeAs = encodeSubElementsAs;
    }
    else if (encodeAs == UNTAGGED)  {
      encodeAs = encodeSubElementsAs;
    }
    else if (encodeAs == ATTRIBUTE) {
      createDOMNode(xerChoiceEffective.newName, null, true, null);
      addToDOMAttribute = createdDOMAttribute;
      encodingFlags.must_be_character_encodable = true;
      encodeAs = APPEND_ATTRIBUTE;
    }
    else if (encodeAs == APPEND_ATTRIBUTE) {
      // When appending into an enclosing attribute or list text, the alternative must be
      // character-encodable, whitespace-free and non-empty.
      encodingFlags.must_be_character_encodable = true;
      encodingFlags.must_be_without_whitespace = true;
      encodingFlags.non_empty_if_possible = true;
    }
    else if (encodeAs == APPEND_TEXT) {
      encodingFlags.must_be_character_encodable = true;
      encodingFlags.must_be_without_whitespace = true;
      encodingFlags.non_empty_if_possible = true;
    }
    
    // A useType choice always writes a type attribute. It records itself in
    // runtimeParentXerEffective so a nested union can see that a type attribute already exists.
    if (xerChoiceEffective.useType)  {
        short oldEncodingAs = encodeAs;
        runtimeParentXerEffective = xerChoiceEffective;
        createTypeIdAttribute(namedType);
        encodeAs = oldEncodingAs;
    }
    else if (xerChoiceEffective.useUnion) {
        encodingFlags.as_discriminant_as_possible = true;
        // runtimeParentXerEffective is only set by a useType choice. A union directly inside one
        // therefore writes no type attribute of its own.
        if (runtimeParentXerEffective != null) {
          if (((XerChoiceEffective)runtimeParentXerEffective).useType) {
            // the enclosing choice has already written the type attribute
          }
         }
        else {
           if (encodingFlags.add_type_attribute) {
             if (namedType.xerEffective.newName != null)  {
                 short oldEncodingAs = encodeAs;
                 createTypeIdAttribute(namedType);
                 encodeAs = oldEncodingAs;
             }
           }
         }
         // The marker is cleared so that unions further down decide about type attributes on their
         // own.
         runtimeParentXerEffective = null;
      }
      else {
        runtimeParentXerEffective = null;
      }

    // The length of the shared attribute or text before the alternative is written is recorded.
    // This lets the helper below receive only the text the alternative added.
    int totalValueLength = 0;
    if ((xerChoiceEffective.useUnion) || (xerChoiceEffective.useType)) {
      if (encodeAs == APPEND_ATTRIBUTE) {
        totalValueLength = addToDOMAttribute.getValue().length();
      }
      else if (encodeAs == APPEND_TEXT) {
        totalValueLength = addToDOMText.getValue().length();
      }
    }

    inValue = localValue.asnGetChoiceValue(context);
    if (inValue != null) {
      context.valuePath.push(namedType);
      XerTypeEffective  previousXerEffective = inXerEffective;
      inXerEffective = namedType.xerEffective; 
      if (encodeAs == USE_XER_EFFECTIVE) {
        if (inXerEffective.isAttribute) {
          encodeAs = ATTRIBUTE;
        }
        else if (inXerEffective.isElement) {
          encodeAs = ELEMENT;
        }
        else if (!inXerEffective.isElement) {
          encodeAs = UNTAGGED;
        }
      }
      // Cleared so that the pop below only removes declarations made on an element the alternative
      // created.
      createdDOMElement = null;
      namedType.type.accept(this);
      inXerEffective = previousXerEffective;
      popNamespaceFromStack(createdDOMElement);
      context.valuePath.pop();
    }

    // The union helper, if one is set, receives the field number and the text the alternative
    // produced. A non-null result replaces that text.
    if ((xerChoiceEffective.useUnion) || (xerChoiceEffective.useType)) {
      int oldTotalValueLength = totalValueLength;
      String oldValue = "";
      if (encodeAs == APPEND_ATTRIBUTE) {
        oldValue = addToDOMAttribute.getValue(oldTotalValueLength);
      }
      else if (encodeAs == APPEND_TEXT) {
        oldValue =  addToDOMText.getValue(oldTotalValueLength);
      }
      else if ((encodeAs == UNTAGGED) && (createdDOMText != null)) {  
        oldValue =  createdDOMText.getValue(oldTotalValueLength);
      }
      String newValue = null;
      if (context.getUnionHelper()!= null) {
        newValue = context.getUnionHelper().encodingCallBack(context, fieldNr, oldValue);
      }
      if (newValue != null) {
        if (encodeAs == APPEND_ATTRIBUTE) {
          // When earlier content exists, the replacement starts one character past the recorded
          // length.
          if (oldTotalValueLength > 0) {
            oldTotalValueLength++;
          } 
          addToDOMAttribute.setNewValue(oldTotalValueLength, newValue);
        }
        else if (encodeAs == APPEND_TEXT) {
          if (oldTotalValueLength > 0) {
            oldTotalValueLength++;
          } 
          addToDOMText.setNewValue(oldTotalValueLength, newValue);
        }
        else if ((encodeAs == UNTAGGED) && (createdDOMText != null)) {
          createdDOMText.setNewValue(0, newValue);
        }
      }
    }
    
    // The choice's own element, or null, is reported to the caller for the namespace pop.
    createdDOMElement = thisChoice;
  }
  
 

  /**
   * Encode a sequence value
   *
   */
  public void visit(Sequence runtimeNode) throws Exception {
    // Encodes a SEQUENCE. It covers the QName form, nil, ORDER and embedded-values fields; other
    // fields are written by their own instructions.
    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException(
          "the value in decoded form is not consistent with its type",
          context.valuePath);
    }
    
    XerSequenceEffective xerSeqEffective;
    ISetSeqValue localValue;
    
    xerSeqEffective = (XerSequenceEffective) inXerEffective;
    // When character-encodable output is required, for example inside an attribute, only the QName
    // form is accepted.
    if (encodingFlags.must_be_character_encodable) {
      if (!xerSeqEffective.useQName) {
        throw new DysfunctionException(
            "sequence is not character-encodable except for QName");
      }
    }
    DOMElement thisSequence = null;
   
    localValue = (ISetSeqValue) inValue;
    // In the QName form, field 1 holds the local name and field 0 holds the optional URI. The
    // result is one node whose text is either prefix:local or just local.
    if (xerSeqEffective.useQName) {
      if (xerSeqEffective.defaultForEmpty != null) {
         throw new LimitationException("Encoding not yet supported", context.valuePath);
      }
      String uri = null;
      XerTag prefixQName = null;
      IValue tmpIValue;
      SetSeqNamedType namedTypeNC = runtimeNode.root[1];
      tmpIValue = localValue.asnGetSetSeqValue(context, namedTypeNC);
      if (!tmpIValue.asnIsNature(IType.NATURE_UTF8_STRING)) {
        throw new InvalidStructureException("the value in decoded form is not consistent with its type",
            context.valuePath);
      } 
      IUnicodeStringValue inValueNC = (IUnicodeStringValue) tmpIValue;
      SetSeqNamedType namedTypeURI = runtimeNode.root[0];
      tmpIValue = localValue.asnGetSetSeqValue(context, namedTypeURI);
      String domValue;
      if (tmpIValue != null) {
        if (!tmpIValue.asnIsNature(IType.NATURE_UTF8_STRING)) {
          throw new InvalidStructureException("the value in decoded form is not consistent with its type",
              context.valuePath);
        }
        IUnicodeStringValue inValueURI = (IUnicodeStringValue) tmpIValue;
        uri = inValueURI.asnGetUSValue(context);
        // The prefix is looked for on the stack, then in the namespace table, and is generated
        // last. In the table loop there is no break, so the last entry with that URI wins.
        prefixQName = getPrefixOnStack(uri);
        if (prefixQName == null) {
          XerNamespace[] nsTableEntry = ((AbstractSyntax) context.getAbstractSyntax()).nsTableEntry;
          int nsTableCount = ((AbstractSyntax) context.getAbstractSyntax()).nsTableEntry.length;
          for (int i = 0; i < nsTableCount; i++) {
            if (nsTableEntry[i].URI.value.equals(uri)) {
              prefixQName = nsTableEntry[i].prefix;
            }
          }
          if (prefixQName == null) {
            prefixQName = createNewNamespace(uri);
          }
        }
        domValue = prefixQName.value;
        // For example, prefix "ns0" and local name "x" give the text "ns0:x".
        domValue = new StringBuffer().append(domValue).append(":").toString();
        domValue = new StringBuffer().append(domValue).append(inValueNC.asnGetUSValue(context)).toString();
      }
      else {
        domValue = inValueNC.asnGetUSValue(context);
      }

      DOMElement nodeToAdd = addToDOMElement;
      createDOMNode(xerSeqEffective.newName, domValue, true, null);
      thisSequence = createdDOMElement;
      // A prefix not yet on the stack, whether it came from the table or was generated, is
      // declared and pushed. It goes on the new element in element mode, and on the current parent
      // otherwise.
      if (prefixQName != null) {
        XerTag tmpPrefix;
        tmpPrefix = getPrefixOnStack(uri);
        if (tmpPrefix == null) {
          XerTag uriXerTag = new XerTag();
          uriXerTag.value = uri;
          XerNamespace nameSpace = new XerNamespace();
          nameSpace.prefix = prefixQName;
          nameSpace.URI = uriXerTag;
          String uriBuffer = uri;
          if (encodeAs == ELEMENT) {
            nodeToAdd = createdDOMElement;
          }
          addNamespaceToElement(prefixQName, uriBuffer, nodeToAdd);
          pushNamespaceOnStack(nameSpace, nodeToAdd);
        }
      }
      return;
    } 


    IValue inValueNil = null;
    
  
    // The nil field is located by useNil.fieldNumber. An absent value there later produces a
    // nil="true" control attribute.
    if (xerSeqEffective.useNil != null) { 
      SetSeqNamedType namedTypeNil = runtimeNode.root[xerSeqEffective.useNil.fieldNumber];
      inValueNil = localValue.asnGetSetSeqValue(context, namedTypeNil);
    }
    
    int startIndex = 0;
    boolean insertEmbedValues = false;
    
    SequenceOf embedSeqOf = null;
    // With embedded values, field 0 is a SEQUENCE OF strings that is skipped in the field loops.
    // Its strings are woven between the children at the end, unless the sequence is nil.
    if (xerSeqEffective.embedValues) {
      startIndex++;
      if ((xerSeqEffective.useNil != null) && (inValueNil == null)) {
        insertEmbedValues = false;
      }
      else {
        insertEmbedValues = true;
        embedSeqOf = (SequenceOf)runtimeNode.root[0].type;
      }
    }
  
  
    boolean isOrderedSeq = false;
    SequenceOf orderSeqOf = null;   
    DOMElement nodeToAddSubElements;
    // In ORDERED_SEQ mode the sequence is the nil content of an outer ordered sequence. It writes
    // into the outer element and follows the outer ORDER list.
    if (encodeAs == ELEMENT) {
      createDOMNode(xerSeqEffective.newName, null, true, null);
      thisSequence = createdDOMElement;
      nodeToAddSubElements = createdDOMElement;
    }
    else if (encodeAs == ORDERED_SEQ) {
      isOrderedSeq = true;
      orderSeqOf = order;
      nodeToAddSubElements = addToDOMElement;
    }
    else { 
      nodeToAddSubElements = addToDOMElement;
    }
    addToDOMElement = nodeToAddSubElements;

  
    // The ORDER field comes next after any embed field. Its order is applied here only when there
    // is no nil field; otherwise the nil content sequence applies it through ORDERED_SEQ.
    if ((encodeAs != ORDERED_SEQ) && (xerSeqEffective.useOrder)) {
      orderSeqOf = (SequenceOf) runtimeNode.root[startIndex].type;
      // If a nil is present, then the order is unordered
      if (xerSeqEffective.useNil == null) {
        isOrderedSeq = true;    
      }
      SetSeqNamedType namedTypeOrder;
      IValue tmpIIValue;
      namedTypeOrder = runtimeNode.root[startIndex];
      tmpIIValue = localValue.asnGetSetSeqValue(context, namedTypeOrder);
      if (!tmpIIValue.asnIsNature(IType.NATURE_SEQUENCE_OF)) {
        throw new InvalidStructureException("the value in decoded form is not consistent with its type",
            context.valuePath);
      } 
      inValueOrder = (ISetSeqOfValue) tmpIIValue;
      nbrOrderedValues = inValueOrder.asnGetSetSeqOfCount(context);
    
      // Only the first ORDER value's kind is checked; the others are read as enumerations later.
      if (nbrOrderedValues > 0) {
        IValue tmpIOValue;
        tmpIOValue = inValueOrder.asnGetSetSeqOfValue(context, 0);
        if (!tmpIOValue.asnIsNature(IType.NATURE_ENUMERATED)) {
          throw new InvalidStructureException("the value in decoded form is not consistent with its type",
              context.valuePath);
        }       
      }
      startIndex++;
    }
    
    
    // A sequence whose nil content is absent gets nil="true" in its control namespace.
    if ((xerSeqEffective.useNil != null) && (inValueNil == null)) {
      createControlAttribute(xerSeqEffective.controlNS, "nil", "true");
    }
    
    if (!isOrderedSeq) { // no order to respect
      // Fields in declaration order, skipping absent ones. A field equal to its DEFAULT is also
      // skipped when default suppression is on.
      for (int count = startIndex; count < runtimeNode.root1Count; count++) {
        SetSeqNamedType namedType = runtimeNode.root[count];
        IValue tmpIValue = localValue.asnGetSetSeqValue(context, namedType);
        if (tmpIValue != null) {
          if ((namedType.defaultValue != null) && (context.isDefaultSuppressionWhileEncoding())) {
            if (namedType.type.equalValues(context, namedType.defaultValue, tmpIValue)) {
              continue;
            }
          }
        }
        else {
          continue;
        }
        encodeAs = USE_XER_EFFECTIVE;
        initEncodingFlags(encodingFlags);
        addToDOMElement = nodeToAddSubElements;
        // The default-for-empty field is left out when it equals that value. When it differs, it
        // must be written non-empty if possible.
        if (xerSeqEffective.defaultForEmpty != null) {
          if (xerSeqEffective.defaultForEmptyFN.fieldNumber == count) {
            if (namedType.type.equalValues(context, xerSeqEffective.defaultForEmpty, tmpIValue)) {
                continue;
            }
            else {
              encodingFlags.non_empty_if_possible = true;
            }
          }
        }
        // The nil content field is written without its own element. It becomes ORDERED_SEQ when an
        // ORDER field exists, and UNTAGGED otherwise.
        if ((xerSeqEffective.useNil != null) && (count == xerSeqEffective.useNil.fieldNumber)) {
          if (xerSeqEffective.useOrder) {
            encodeAs = ORDERED_SEQ;
            order = orderSeqOf;
          }
          else {
            encodeAs = UNTAGGED;
          }
        }
        else {
          encodeAs = USE_XER_EFFECTIVE;
        }
        inValue = localValue.asnGetSetSeqValue(context, namedType);
        if (inValue != null) {
          context.valuePath.push(namedType);
          XerTypeEffective  previousXerEffective = inXerEffective;
          inXerEffective = namedType.xerEffective;
          if (encodeAs == USE_XER_EFFECTIVE) {
            if (inXerEffective.isAttribute) {
              encodeAs = ATTRIBUTE;
            }
            else if (inXerEffective.isElement) {
              encodeAs = ELEMENT;
            }
            else if (!inXerEffective.isElement) {
              encodeAs = UNTAGGED;
            }
          }
          // Cleared so the pop only removes declarations made on an element this field created.
          createdDOMElement = null;
          namedType.type.accept(this);
          inXerEffective = previousXerEffective;
          popNamespaceFromStack(createdDOMElement);
          context.valuePath.pop();
        }         
        else if (namedType.isMandatory) {
          throw new InvalidStructureException(
              "the value has a mandatory field missing", context.valuePath);
        }
      }
    }
    
    
    else { // the field order must be respected
      // count the present fields encoded as elements; this must match the
      // number of ORDER values
      short nbrPresentNamedTypes = 0;
      // Counts the fields that ORDER must cover: element fields that are mandatory or present,
      // leaving out attributes and any-attributes lists. For example, three element fields with
      // one optional field absent need exactly two ORDER values.
      for (int count = startIndex; count < runtimeNode.root1Count; count++) {
        SetSeqNamedType namedType = runtimeNode.root[count]; 
        if (namedType.xerEffective.isAttribute) { 
          continue;
        }

        if (namedType.type.getNature() == IType.NATURE_SEQUENCE_OF) {
          XerSequenceOfEffective xerSeqOfEffective = (XerSequenceOfEffective) namedType.xerEffective; 
          if (xerSeqOfEffective.isAnyAttributes) {
            continue;
          }
        }
        if (namedType.isMandatory) {
          nbrPresentNamedTypes++;
          continue;
        }
       
        IValue tmpIValue = localValue.asnGetSetSeqValue(context, namedType);
        if (tmpIValue != null) {
          nbrPresentNamedTypes++;
        }
      }
      if (nbrOrderedValues != nbrPresentNamedTypes) {
        throw new InvalidValueException("not enough enums for named types", context.valuePath);
      }
      encodeAs = USE_XER_EFFECTIVE;
      initEncodingFlags(encodingFlags);
      addToDOMElement = nodeToAddSubElements;
      // first encode the attributes
      for (int count = startIndex; count < runtimeNode.root1Count; count++) {
        SetSeqNamedType namedType = runtimeNode.root[count]; 
        if (!namedType.xerEffective.isAttribute) { 
          if (namedType.type.getNature() != IType.NATURE_SEQUENCE_OF) {
            continue;
          }
          else {
            XerSequenceOfEffective xerSeqOfEffective;
            xerSeqOfEffective = (XerSequenceOfEffective) namedType.xerEffective; 
            if (!xerSeqOfEffective.isAnyAttributes) {
                continue;
            }
          }
        }
        IValue tmpIValue = localValue.asnGetSetSeqValue(context, namedType);
        if (tmpIValue != null) {
          if ((namedType.defaultValue != null) && (context.isDefaultSuppressionWhileEncoding())) {
            if (namedType.type.equalValues(context, namedType.defaultValue, tmpIValue)) {
              continue;
            }
          }
        }
        else {
          continue;
        }
        inValue = localValue.asnGetSetSeqValue(context, namedType);
        if (inValue != null) {
          context.valuePath.push(namedType);
          XerTypeEffective  previousXerEffective = inXerEffective;
          inXerEffective = namedType.xerEffective;
          if (encodeAs == USE_XER_EFFECTIVE) {
            if (inXerEffective.isAttribute) {
              encodeAs = ATTRIBUTE;
            }
            else if (inXerEffective.isElement) {
              encodeAs = ELEMENT;
            }
            else if (!inXerEffective.isElement) {
              encodeAs = UNTAGGED;
            }
          }
          createdDOMElement = null;
          // The mode resolved for this field is saved and put back after the visit, since the
          // field's visit may change encodeAs.
          short oldEncodeAs = encodeAs;
          namedType.type.accept(this);
          encodeAs = oldEncodeAs;
          inXerEffective = previousXerEffective;
          popNamespaceFromStack(createdDOMElement);
          context.valuePath.pop();
        }         
        else if (namedType.isMandatory) {
          throw new InvalidStructureException(
              "the value has a mandatory field missing", context.valuePath);
        }
      }
   
      // then encode the elements in the order given by the ORDER values
      for (int count = 0; count < nbrOrderedValues; count++) {    
        // Each ORDER value is an index into useOrderFieldNumbers, which gives the field to write
        // next. For example, ORDER values [2, 0] write the field mapped from 2 and then the field
        // mapped from 0.
        encodeAs = USE_XER_EFFECTIVE;
        initEncodingFlags(encodingFlags);
        addToDOMElement = nodeToAddSubElements;
        IEnumeratedValue currentEnum = (IEnumeratedValue) inValueOrder.asnGetSetSeqOfValue(context, count);
        int enumValue = currentEnum.asnGetEnumeratedValue(context); 
         
        int fieldNrNamedType = xerSeqEffective.useOrderFieldNumbers[enumValue].fieldNumber;
        SetSeqNamedType namedType = runtimeNode.root[fieldNrNamedType];
        
        if (xerSeqEffective.defaultForEmpty != null) {
          if (xerSeqEffective.defaultForEmptyFN.fieldNumber == fieldNrNamedType) {
            IValue tmpIValue;
            tmpIValue = localValue.asnGetSetSeqValue(context, namedType);
            if (namedType.type.equalValues(context, xerSeqEffective.defaultForEmpty, tmpIValue)) {
                continue;
            }
            else {
              encodingFlags.non_empty_if_possible = true;
            }
          }
        }
              
        inValue = localValue.asnGetSetSeqValue(context, namedType);
        if (inValue != null) {
          context.valuePath.push(namedType);
          XerTypeEffective  previousXerEffective = inXerEffective;
          inXerEffective = namedType.xerEffective;
          if (encodeAs == USE_XER_EFFECTIVE) {
            if (inXerEffective.isAttribute) {
              encodeAs = ATTRIBUTE;
            }
            else if (inXerEffective.isElement) {
              encodeAs = ELEMENT;
            }
            else if (!inXerEffective.isElement) {
              encodeAs = UNTAGGED;
            }
          }
          createdDOMElement = null;
          namedType.type.accept(this);
          inXerEffective = previousXerEffective;
          popNamespaceFromStack(createdDOMElement);
          context.valuePath.pop();
        }         else if (namedType.isMandatory) {
              throw new InvalidStructureException(
                  "the value has a mandatory field missing", context.valuePath);
        }
      }
    }

   
    // Embedded strings go around the children already written. They are inserted only if at least
    // one string is non-empty.
    if (insertEmbedValues) { // Case insertion from a SEQUENCE OF (embed values)
      SetSeqNamedType namedTypeEmbed;
      IValue tmpIIValue;
      namedTypeEmbed = runtimeNode.root[0];
      tmpIIValue = localValue.asnGetSetSeqValue(context, namedTypeEmbed);
      if (!tmpIIValue.asnIsNature(IType.NATURE_SEQUENCE_OF)) {
       throw new InvalidStructureException("the value in decoded form is not consistent with its type",
           context.valuePath);
      } 
      ISetSeqOfValue inValueEmbed = (ISetSeqOfValue) tmpIIValue;   
      int nbrEmbedValues = inValueEmbed.asnGetSetSeqOfCount(context);
    
      IValue tmpIEValue;
      // Only the first string's kind is checked; the others are cast when read.
      tmpIEValue = inValueEmbed.asnGetSetSeqOfValue(context, 0);
      if (!tmpIEValue.asnIsNature(IType.NATURE_UTF8_STRING)) {
        throw new InvalidStructureException("the value in decoded form is not consistent with its type",
            context.valuePath);
      }
      
      IUnicodeStringValue tmpCurrent;                    
      tmpCurrent = (IUnicodeStringValue) tmpIEValue;
      String str = new String();
    

      // Look for a non empty embedded string. If there is none, nothing is
      // inserted.
      int count;
      for (count = 0; count < nbrEmbedValues; count++) {
        tmpCurrent = (IUnicodeStringValue) inValueEmbed.asnGetSetSeqOfValue(context, count);
        str = tmpCurrent.asnGetUSValue(context);
        if (str.length() > 0) {
          break;
        }
      }

      if (count < nbrEmbedValues) {
        int nbrDOMSons = nodeToAddSubElements.getNbrSons();
        // There must be exactly one string more than there are children, so that the strings sit
        // before, between and after them.
        if ((nbrDOMSons + 1) != nbrEmbedValues) {
          throw new InvalidValueException("the number of embed values is inconsistent with the number of elements",
              context.valuePath);
        }
        Type os = embedSeqOf.namedType.type; // element type of the embedded SEQUENCE OF
             
        IUnicodeStringValue current = (IUnicodeStringValue) inValueEmbed.asnGetSetSeqOfValue(context, 0);
        str = current.asnGetUSValue(context).toString();
        // With no children, a first string equal to the default-for-empty value inserts nothing.
        if ((nbrDOMSons == 0) && (xerSeqEffective.defaultForEmpty != null)) {
          if (os.equalValues(context, ((SetSeqOfValue) xerSeqEffective.defaultForEmpty).value[0], current)) {
            createdDOMElement = thisSequence;
            return;
          }
        }
        if ((nbrDOMSons == 0) && (str.length() == 0)) {
          // nothing to insert
        }
        else {
          addToDOMElement = nodeToAddSubElements;
          encodeAs = TEXT;
          DOMText domText = new DOMText(str);
          // String 0 goes first and string k goes at position 2k. For children A and B with
          // strings s0, s1 and s2, the result is [s0, A, B], then [s0, A, s1, B], then [s0, A, s1,
          // B, s2].
          addToDOMElement.insertDOMSon(domText,0);
          for (count = 1; count < nbrEmbedValues; count++) {
            current = (IUnicodeStringValue) inValueEmbed.asnGetSetSeqOfValue(context, count);
            str = current.asnGetUSValue(context).toString();
            domText = new DOMText(str);
            addToDOMElement.insertDOMSon(domText,count*2);
          }
        }     
      }
    }
   
    createdDOMElement = thisSequence;
  }
  
  /**
   * SET values are rejected before any node is added.
   */
  public void visit(Set runtimeNode) throws Exception {
    throw new LimitationException("Encoding not yet supported", context.valuePath);
  }
  
  /**
   * Writes an OCTET STRING as Base64 or as uppercase hexadecimal text, or as an empty node.
   */
  public void visit(OctetString runtimeNode) throws Exception {
    if (!inValue.asnIsNature(IType.NATURE_OCTET_STRING)) {
      throw new InvalidStructureException(
        "the value in decoded form is not consistent with its type",
            context.valuePath);
    }
    
    XerOctetStringEffective xerOctetStringEffective;
    IOctetStringValue localValue;
    
    xerOctetStringEffective = (XerOctetStringEffective) inXerEffective;
    if (xerOctetStringEffective.piOrComment != null) {
      throw new LimitationException("Encoding not yet supported", context.valuePath);
    }
   
    boolean isElementCreated = false;
    // A value equal to default-for-empty becomes an empty node and nothing else is written.
    if (xerOctetStringEffective.defaultForEmpty != null) {
      if (runtimeNode.equalValues(context, xerOctetStringEffective.defaultForEmpty, inValue)) {
        createDOMNode(xerOctetStringEffective.newName, null, true, null);
        isElementCreated = true;
      }
    }
    
    if (isElementCreated) { // an element has been created above
      return;
    }
  
    String domValue;
    localValue = (IOctetStringValue) inValue;
    byte[] value = localValue.asnGetOSValue(context);
    // A non-empty value is written as Base64 or hexadecimal; for example, bytes 0x0A 0xFF give
    // "0AFF" in hexadecimal. An empty value gives a node with no text.
    if (value.length > 0) {
      if (xerOctetStringEffective.isBase64) { 
        domValue = encodeBase64(value,value.length); 
      }
      else {
        domValue = bytesToHexa(value);
      }
      createDOMNode(xerOctetStringEffective.newName, domValue, true, null);
    }
    else {
      createDOMNode(xerOctetStringEffective.newName, null, true, null);
    }

  } 

  /**
   * BIT STRING values are rejected before any node is added.
   */
  public void visit(BitString runtimeNode) throws Exception {
    throw new LimitationException("Encoding not yet supported", context.valuePath);
  }
  
  public void visit(ContainingBitString runtimeNode) throws Exception {
    throw new LimitationException("Encoding not yet supported", context.valuePath);
  }

  public void visit(ContainingOctetString runtimeNode) throws Exception {
    throw new LimitationException("Encoding not yet supported", context.valuePath);
  }
  
  public void visit(Time runtimeNode) throws Exception {
    throw new LimitationException("Encoding not yet supported", context.valuePath);
  }

  public void visit(ObjectIdentifier runtimeNode) throws Exception {
    throw new LimitationException("Encoding not yet supported", context.valuePath);
  }
  
  public void visit(OpenTypeFieldType runtimeNode) throws Exception {
    throw new LimitationException("Encoding not yet supported", context.valuePath);
  }

    
  /**
   * Writes a REAL from its BER form as decimal or scientific text, or as an empty node for the
   * default-for-empty value.
   */
  public void visit(Real runtimeNode) throws Exception {
    if (!inValue.asnIsNature(IType.NATURE_REAL)) {
      throw new InvalidStructureException(
        "the value in decoded form is not consistent with its type",
            context.valuePath);
    }
    
    XerRealEffective  xerRealEffective;
    
    xerRealEffective = (XerRealEffective) inXerEffective;

    boolean isElementCreated = false;
    IOctetStringValue localValue;     
    localValue = (IOctetStringValue) inValue;
    byte[] oldApiValue = localValue.asnGetOSValue(context);
    byte[] apiValue = oldApiValue;
    // Before comparing with the default, a base-2 value is converted to base 10 when the default
    // is in base 10, and the other way round. The unconverted bytes are still used for the text.
    if (xerRealEffective.defaultForEmpty != null) {
      RealValue intVal;
      short intType;
      intVal = (RealValue)xerRealEffective.defaultForEmpty;
      intType = RealToolkit.getType(intVal.value.toByteArray());
      short extType = RealToolkit.getType(oldApiValue);
      if (extType != intType) { 
        if ((extType == 2) && (intType == 10)
          || (extType == 10) && (intType == 2)) {
           byte[] tmpBerValue = RealToolkit.changeBase(oldApiValue, extType);
           apiValue = tmpBerValue;
         }
       }
      
      if (runtimeNode.equalValues(context, xerRealEffective.defaultForEmpty, apiValue)) {
        createDOMNode(xerRealEffective.newName, null, true, null);
        isElementCreated = true;
      }
    }
    
    if (!isElementCreated) {
      // as_discriminant_as_possible is set by an enclosing union; it forces a fraction or an
      // exponent so the text cannot be read as an integer.
      String domValue = berToExer(oldApiValue, xerRealEffective.isDecimalEncoding, 
          encodingFlags.as_discriminant_as_possible);
         createDOMNode(xerRealEffective.newName, domValue, true, null);
    }
  }

  /**
   * Converts the BER encoding of a REAL value into its EXER text form,
   * either as a decimal value or in scientific notation.
   * <p>
   * When asDiscriminantAsPossible is set, a fraction or an exponent is
   * always written.
   */
  public static String berToExer(byte[] encoding, boolean isDecimal, boolean asDiscriminantAsPossible)
    throws InvalidValueException {
    // Any base-2 value is first converted to base 10, so only base-10 text and the special types
    // reach the formatting below.
    short type = RealToolkit.getType(encoding);
    byte[] bytes = null;
    int bOffset = 0;
    if (type == 2) {
      /* We must normalize it to base 10 */
      encoding = RealToolkit.changeBase(encoding, 2); 
      type = RealToolkit.getType(encoding);
    }
    int encodingLength = encoding.length;
    if (type == 10) {
      if (isDecimal) {
        // Index 0 is skipped, and the digits start after any spaces.
        int i = 1;
        int dot = 0;
        boolean overflow = false;
        int exponent = 0;
        // remove heading spaces
        for (; encoding[i] == ' '; i++);
        int startIndex = i;
        // first pass to find the dot and the 'E' (exponent)
        for (; i < encoding.length; i++) {
          byte b = encoding[i];
          if ((b == '.') || (b == ',')) {
            dot = i;
          }
          else if ((b == 'e') || (b == 'E')) {
            // The mantissa ends at 'E'. The exponent is read from the characters after it, and
            // encodingLength is cut to the mantissa.
            exponent = RealToolkit.readBerBase10Exponent(encoding, encoding.length - i - 1, i + 1, overflow );
            encodingLength = i;
            break;
          }
        }
     
        // With no decimal point, the point is placed at the end of the mantissa.
        if (dot == 0) {
          dot = i;
        }
      
        // calculate the length needed for the result
        if ((overflow) || (exponent < -65536) || (exponent > 65535)) {
          type = RealToolkit.getOverflowType(0, exponent);
        }
        else {
          // Room for the mantissa, one zero per exponent step and three extra positions for sign,
          // point and the ".0" suffix.
          int len = encodingLength
            - startIndex
            + ((exponent < 0)  ? -exponent : exponent)
            + 3;
          bytes = new byte[len];
          int j = 0;
          boolean dotWritten = false;
          boolean onlyZero = true;
          // first fill the buffer with zeros
          for (j = 0; j < len; j++) {
            bytes[j] = (byte) '0';
          }
          j = 0;
      
          byte b = encoding[startIndex];
          if ((b == '-') || (b == '+')) {
            bytes[j++] = b;
            startIndex++;
          }
      
          // A non-negative exponent moves the point right while digits are copied, with leading
          // zeros dropped. For "1.25E1": '1' is copied, '2' uses up the exponent, and '5' writes
          // '.' and then '5', giving "12.5".
          if (exponent >= 0) {
            //-- copy mantissa + shift dot + drop 
            boolean inFraction = false;
            for (i = startIndex; i < encodingLength; i++) {
              b = encoding[i];
              if ((b == '.') || (b == ',')) {
                inFraction = true;
              }
              else {
                if (inFraction) {
                  if (exponent == 0) {
                    bytes[j++] = (byte) '.';
                    dotWritten = true;
                    onlyZero = false;
                  }
                  exponent--;
                }
                if ((b != '0') || (onlyZero == false)) {
                   bytes[j++] = b;
                   onlyZero = false;
                }    
              }
            }
          }
          else {
            // A negative exponent is first added to the number of integer digits. For "12.5E-3":
            // -3 + 2 = -1, so '.' is written, one pre-filled zero is skipped, and the digits
            // follow, giving ".0125".
            exponent += dot - startIndex;
            if (exponent <= 0) {
              bytes[j++] = (byte) '.';
              dotWritten = true;
              onlyZero = false;
              j += -exponent;
              exponent = 0;
            }
            for (i = startIndex; i < encodingLength; i++) {
              b = encoding[i];
              if ( (b == '.') || (b == ',')) {
                continue;
              }
              if (!dotWritten) {
                if (exponent == 0) {
                  bytes[j++] = (byte) '.';
                  dotWritten = true;
                  onlyZero = false;
                }
                exponent--;
              }
              if ((b != '0') || (onlyZero == false)) {
                bytes[j++] = b;
                onlyZero = false;
              }
            }
          }
        
          // A remaining positive exponent keeps that many pre-filled zeros. For example, "5E2"
          // becomes "500".
          if (exponent > 0){
            j += exponent;
          }
          else if (onlyZero) {
            j++;
          }
      
          // With no point written and the discriminant form requested, ".0" is added, so "500"
          // becomes "500.0".
          if ((asDiscriminantAsPossible) && (!dotWritten)) {
            bytes[j++] = (byte) '.';
            bytes[j++] = (byte) '0';
          }
          bOffset = j;
        }
      }
    
      else {
        // skip initial space if any
        int i;
        // In scientific form the mantissa and exponent are copied, with leading zeros dropped and
        // ',' turned into '.'. A '0' is written before 'E' when nothing was written yet.
        for (i = 1; encoding[i] == ' '; i++);
        bytes = new byte[encoding.length - i + 3]; // +3: ".E0"
        
        boolean exponentSeen = false;
        boolean onlyZero = true;
        int j = 0;
        
        byte b = encoding[i];
        if ((b == '-') || (b == '+')) {
          bytes[j++] = b;
          i++;
        }
        for (; i < encoding.length; i++) {
          b = encoding[i];
          if ((b == ',') || (b == '.')) {
            b = (byte) '.';
            onlyZero = false;
          }
          else if ((b == 'E') || (b == 'e')) {
            exponentSeen = true;
            if (onlyZero) {
              bytes[j++] = (byte) '0';
              onlyZero = false;
            }
          }
          if ((b != '0') || (onlyZero == false)) {
            bytes[j++] = b;
            onlyZero = false;
          }
        }
        if (onlyZero) {
          j++;
        }
     
        // With no exponent and the discriminant form requested, "E0" is added. For example, "12"
        // becomes "12E0".
        if (asDiscriminantAsPossible && (!exponentSeen)) {
          bytes[j++] = (byte) 'E';
          bytes[j++] = (byte) '0';
        }
        bOffset = j;   
      }
    }
  
    if (type == 10) {
      return new String(bytes, 0, bOffset);
    } 
    else {
      String text;
      if (isDecimal) {
        // The decimal form cannot express INF, -INF or NaN, so these types raise
        // InvalidValueException. Every other special type, including -0, is written as zero.
        switch (type) {
          case -3 :
          case -2 :
          case -1 :
            throw new InvalidValueException("the REAL value is invalid");
          default :
            text = (asDiscriminantAsPossible ? "0.0" : "0"); // No exponent
        }
      }
      else {
        // The scientific form writes the named special values. Any other special type is written
        // as zero, with E0 added when the discriminant form is requested.
        switch (type) {
          case -4 :
            text = (asDiscriminantAsPossible ? "-0E0" : "-0");
            break;
          case -3 :
            text = "NaN"; // case matters
            break;
          case -2 :
            text = "-INF";
            break;
          case -1 :
            text = "INF";
            break;
          default :
            text = (asDiscriminantAsPossible ? "0E0" : "0");
        }
      }
      return text;
    }
  }
  
  public void visit(External runtimeNode) throws Exception {
    throw new LimitationException("Encoding not yet supported", context.valuePath);
  }
  
  public void visit(EmbeddedPdv runtimeNode) throws Exception {
    throw new LimitationException("Encoding not yet supported", context.valuePath);
  }
  
  public void visit(InstanceOf runtimeNode) throws Exception {
    throw new LimitationException("Encoding not yet supported", context.valuePath);
  }
  
  public void visit(UnrestrictedCharacterString runtimeNode) throws Exception {
    throw new LimitationException("Encoding not yet supported", context.valuePath);
  }

  /**
   * Writes a UTF8String as text. With any-element set, the string is written through a DOMEncoded
   * node instead.
   */
  public void visit(NonKnownMultiplierCharacterString runtimeNode) throws Exception {
    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException(
        "the value in decoded form is not consistent with its type",
            context.valuePath);
    }
    String domValue;
    IUnicodeStringValue localValue;
    XerCharStringEffective xerCharStringEffective;
    short nature = runtimeNode.getNature();
    // Only the UTF8String kind is handled; other strings of this kind raise LimitationException.
    if (nature != IType.NATURE_UTF8_STRING) {
      throw new LimitationException("Encoding not yet supported", context.valuePath);
    }    
    xerCharStringEffective = (XerCharStringEffective) inXerEffective;
    if ((xerCharStringEffective.isBase64) || (xerCharStringEffective.piOrComment != null)) { 
      throw new LimitationException("Encoding not yet supported", context.valuePath);
    }
    // A value equal to default-for-empty becomes an empty node unless list encoding set
    // ignore_default_for_empty.
    if (xerCharStringEffective.defaultForEmpty != null) {
        if ((!encodingFlags.ignore_default_for_empty) && 
            (runtimeNode.equalValues(context, xerCharStringEffective.defaultForEmpty, inValue))) {
          createDOMNode(xerCharStringEffective.newName, null, true, null);
          return;
        }
     }
    // encodeAs is switched to ENCODED on the shared field. createDOMNode then adds the string
    // through a DOMEncoded node, and the mode stays set until the caller resets it for the next
    // child.
    if (xerCharStringEffective.isAnyElement) {
      encodeAs = ENCODED;
    }
    localValue = (IUnicodeStringValue) inValue;
    String str = localValue.asnGetUSValue(context);
    if (str.length() > 0) {
      domValue = str;
      createDOMNode(xerCharStringEffective.newName, domValue, true, null);
    }
    else {
      // An empty any-element string writes nothing. An empty ordinary string gives an empty node.
      if (encodeAs != ENCODED) {
        createDOMNode(xerCharStringEffective.newName, null, true, null);
      }
    }
  }
  
  /**
   * Writes a VisibleString as text under the same rules as UTF8String, without the any-element
   * case.
   */
  public void visit(KnownMultiplierCharacterString runtimeNode) throws Exception {
    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException(
        "the value in decoded form is not consistent with its type",
            context.valuePath);
    }
    String domValue;
    IUnicodeStringValue localValue;
    XerCharStringEffective xerCharStringEffective;
    short nature = runtimeNode.getNature();
    if (nature != IType.NATURE_VISIBLE_STRING) {
      throw new LimitationException("Encoding not yet supported", context.valuePath);
    }
    xerCharStringEffective = (XerCharStringEffective) inXerEffective;
    if ((xerCharStringEffective.isBase64) || (xerCharStringEffective.piOrComment != null)) { 
      throw new LimitationException("Encoding not yet supported", context.valuePath);
    }
    if (xerCharStringEffective.defaultForEmpty != null) {
        if ((!encodingFlags.ignore_default_for_empty) && 
            (runtimeNode.equalValues(context, xerCharStringEffective.defaultForEmpty, inValue))) {
          createDOMNode(xerCharStringEffective.newName, null, true, null);
          return;
        }
     }
    localValue = (IUnicodeStringValue) inValue;
    String str = localValue.asnGetUSValue(context);
    if (str.length() > 0) {
      domValue = str;
      createDOMNode(xerCharStringEffective.newName, domValue, true, null);
    }
    else {
      createDOMNode(xerCharStringEffective.newName, null, true, null);
    }

  }
  
  /**
   * Create a DOM Node, as an element, a text or an attribute depending on
   * encodeAs.
   * @param domName the name of the node
   * @param domValue the value of the node
   * @param usePrefix whether a namespace prefix may be used
   * @param prefix the prefix to use, or null for the current namespace
   */
  private void createDOMNode(XerTag domName, String domValue, boolean usePrefix, XerTag prefix) {
      
    // Builds the node that encodeAs asks for and attaches it to the current targets. It records
    // the result in createdDOMElement, createdDOMText or createdDOMAttribute for the caller.
    DOMElement nodeToAddSubElements = null;
    DOMAttribute namespaceElement = null;
 
    // Text, appended and encoded output never carries a prefix, and neither does a node created
    // with usePrefix false.
    if (!usePrefix || encodeAs == UNTAGGED || encodeAs == APPEND_ATTRIBUTE || encodeAs == APPEND_TEXT || encodeAs == ENCODED)  {
      prefix = null;
    }
    else if (prefix == null) {
      if (inXerEffective.nameSpace != null) {
        prefix = inXerEffective.nameSpace.prefix;
        if (!isNamespaceFromTableOnStack(inXerEffective.nameSpace)) {
          namespaceElement = new DOMAttribute(prefix.value, inXerEffective.nameSpace.URI.value, "xmlns");
        }
      }
    }
    
    if (encodeAs == ELEMENT) {
      if (prefix != null) {
        nodeToAddSubElements = new DOMElement(domName.value, prefix.value);
      }
      else { 
        nodeToAddSubElements = new DOMElement(domName.value, null);
      }
      // The element is appended as the last child of addToDOMElement, and createdDOMElement then
      // names it for the caller's namespace pop.
      addToDOMElement.addDOMSon(nodeToAddSubElements);
      createdDOMElement = nodeToAddSubElements;
      if ((domValue != null) && (domValue != "")) {
        DOMText domText = new DOMText(domValue);
        nodeToAddSubElements.addDOMSon(domText);
      }
    }
    else if (encodeAs == UNTAGGED) {
      // Untagged output adds a text node only when there is a value, so an empty value leaves no
      // trace in the tree.
      if ((domValue == null) || (domValue == "")) {
        return;
      }
      DOMText domText = new DOMText(domValue);
      addToDOMElement.addDOMSon(domText);
      createdDOMText = domText;
    }
    else if (encodeAs == ATTRIBUTE) {
      DOMAttribute domAttribute;
      if (prefix == null) {
        domAttribute = new DOMAttribute(domName.value, domValue, null);
      }
      else {
        domAttribute = new DOMAttribute(domName.value, domValue, prefix.value);
      }
      // The element that owns the attribute also receives any namespace declaration prepared
      // above.
      nodeToAddSubElements = addToDOMElement;
      addToDOMElement.addAttribute(domAttribute);
      createdDOMAttribute = domAttribute;
    }
    else if ((encodeAs == APPEND_ATTRIBUTE) || (encodeAs == APPEND_TEXT)) {
      // Appending does nothing without a value, so the shared attribute or text is left as it was.
      if ((domValue == null) || (domValue == "")) {
         return;
      }
      if (encodeAs == APPEND_ATTRIBUTE) {
        addToDOMAttribute.appendValue(domValue);
      }
      else {  
        addToDOMText.appendValue(domValue);
      }
    }
    else if (encodeAs == TEXT) {
      // TEXT mode always adds a text node, even for a null value, because list encoding needs a
      // node to append to.
      DOMText domText = new DOMText(domValue);
      addToDOMElement.addDOMSon(domText);
      createdDOMText = domText;
    }
    else if (encodeAs == ENCODED) {
        addToDOMElement.addDOMSon(new DOMEncoded(domValue));
    }
    // The declaration is pushed on the stack tied to the node that received it. That node is the
    // new element in element mode, and the owning element in attribute mode, so popping the
    // element removes the entry.
    if (namespaceElement != null) {
      pushNamespaceOnStack(inXerEffective.nameSpace, nodeToAddSubElements);
      nodeToAddSubElements.addAttribute(namespaceElement);
    }
  }
  
  /**
   * Each byte becomes two uppercase hexadecimal digits, high nibble first. The unsigned shift and
   * the mask keep sign extension out, so 0xFF gives "FF".
   */
  private String bytesToHexa(byte[] value) {
    StringBuffer abstString = new StringBuffer(2*value.length);
    for (int i = 0; i < value.length; i++) {
      abstString.append(hexString.charAt((value[i] >>> 4) & 0xf));
      abstString.append(hexString.charAt(value[i] & 0xf));
    }   
    return abstString.toString();   
  }
  
  /**
   * A copy of the string containing the hexadecimal values.
   */
  private final static String hexString ="0123456789ABCDEF";

}
