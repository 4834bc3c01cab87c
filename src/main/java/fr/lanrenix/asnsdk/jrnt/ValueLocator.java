/*
 * Finds where one value sits inside a root value by walking the runtime type tree and the value
 * tree together, comparing each visited value to the searched one by reference. locate picks the
 * type assignment, runs the visitor over it, and copies context.valuePath if the search succeeded.
 * While descending, each container visit pushes a path node for a child and replaces inValue with
 * that child; on a miss it pops the node and restores inValue. When found turns true, the pushes
 * left on context.valuePath form the route to the target. found also stops every enclosing loop at
 * once, leaving the path untouched.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.ValuePath;
import fr.lanrenix.asnsdk.japi.vi.IAbstractSyntax;
import fr.lanrenix.asnsdk.japi.vi.IChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.IContainingBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IExtSetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IOpenTypeValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqOfValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;

/**
 * This class can be used to determine the {@link ValuePath} that correspond to a given {@link IValue}
 * contained in the root value
 * 
 */
public class ValueLocator extends RuntimeVisitor {
  /**
   * Value matched against the type node now being visited; containers overwrite it with each child
   * before descending and put the container value back after a miss.
   */
  private IValue inValue;
  /**
   * Target of the search; matching uses ==, so an equal but distinct value object is never found.
   */
  private IValue searchedValue;
  /**
   * Set by the first visit that meets the target; after that each container returns at once
   * without popping, so the path is frozen.
   */
  private boolean found = false;

  /**
   * Returns the path from value, whose type is the assignment at typeIndex, to searchedValue, or
   * null when searchedValue is not reached. If searchedValue is value itself, the path holds only
   * the type assignment node.
   */
  public static ValuePath locate(Context context, int typeIndex, IValue value, IValue searchedValue) throws Asn1ValueException {
    AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
    TypeAssignment typeAss = abstractSyntax.getTypeAssignment(typeIndex);
    // An unknown typeIndex is rejected before the visitor is built or any path entry is pushed.
    if (typeAss == null) {
      throw new IllegalArgumentException("the typeIndex is invalid for the abstract syntax");
    }

    ValueLocator valueLocator = new ValueLocator(context, value, searchedValue);
    try {
      typeAss.accept((RuntimeVisitor) valueLocator);
    } catch (Exception javaExc) {
      // Exceptions from the walk, such as InvalidStructureException on a value whose nature does
      // not match its type, are handed to handleAsn1Exception rather than propagating from here.
      handleAsn1Exception(context, javaExc);
    }

    ValuePath vPath = null;
    // The path must be copied here because the shared context path is cleared next, whether or not
    // the search succeeded.
    if (valueLocator.found) {
      vPath = context.valuePath.getClone();
    }

    context.valuePath.clear(false);

    return vPath;
  }

  private ValueLocator(Context context, IValue value, IValue searchedValue) {
    super(context);
    inValue = value;
    this.searchedValue = searchedValue;
  }

  // ====================== visitor methods ==========================

  @Override
  public void visit(TypeAssignment runtimeNode) throws Exception {
    // The type assignment is the first path entry, so every located path starts from the root
    // type.
    context.valuePath.push(runtimeNode);
    runtimeNode.type.accept(this);
    // Only a miss clears the path here; on a hit the pushed entries are kept for locate to copy.
    if (!found) {
      context.valuePath.clear(true);
    }
  }

  /**
   * Leaf types have no inner values, so the only possible match is the current value itself.
   * Nothing is pushed here, so a hit leaves the path ending at the node the enclosing container
   * pushed. Every other leaf visit below follows this rule.
   */
  @Override
  public void visit(JrntBoolean runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(IntInteger runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(LongInteger runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(HugeInteger runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(Enumerated runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(Null runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(SequenceOf runtimeNode) throws Exception {
    // The container itself is checked first, so a hit here ends the path at the node pushed for
    // this container, with no item entry.
    if (searchedValue == inValue) {
      found = true;
      return;
    }

    // Before casting, the value's nature must match the type's; otherwise the walk stops with the
    // path up to this container.
    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }

    ISetSeqOfValue localValue = (ISetSeqOfValue) inValue;
    int nbItem = localValue.asnGetSetSeqOfCount(context);
    Type elementType = runtimeNode.namedType.type;
    // clear the last node so that the same node that represent all the itemS can be used
    context.valuePath.push(runtimeNode.namedType);
    context.valuePath.pop();
    // Items are tried in order. For example, with three items and the target in item 1, item 0's
    // occurrence is pushed and popped, then item 1's occurrence stays on the path.
    for (int i = 0; i < nbItem; i++) {
      context.valuePath.pushNewOcc(runtimeNode.namedType);
      inValue = localValue.asnGetSetSeqOfValue(context, i);
      elementType.accept(this);
      if (found) {
        return;
      }
      context.valuePath.pop();
    }
    inValue = localValue; // restore the current value
  }

  @Override
  public void visit(SetOf runtimeNode) throws Exception {
    // SET OF values are walked exactly as SEQUENCE OF values.
    ValueLocator.this.visit((SequenceOf) runtimeNode);
  }

  @Override
  public void visit(Sequence runtimeNode) throws Exception {
    if (searchedValue == inValue) {
      found = true;
      return;
    }

    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }

    ISetSeqValue localValue = (ISetSeqValue) inValue;
    // Root components come first: the first root1Count plus root2Count entries of root, in array
    // order, then the extension additions.
    int rootCount = runtimeNode.root1Count + runtimeNode.root2Count;
    for (int count = 0; count < rootCount; count++) {
      SetSeqNamedType namedType = runtimeNode.root[count];
      inValue = localValue.asnGetSetSeqValue(context, namedType);
      // Absent components come back as null and are skipped without a path entry.
      if (inValue != null) {
        context.valuePath.push(namedType);
        namedType.type.accept(this);
        if (found) {
          return;
        }
        context.valuePath.pop();
      }
    }
    for (int count = 0; count < runtimeNode.extensionCount; count++) {
      SetSeqExtensionAddition ext = runtimeNode.extensions[count];
      // A single extension addition keeps its one component in root[0].
      if (!ext.isGroup) {
        SetSeqNamedType namedType = ext.root[0];
        inValue = localValue.asnGetSetSeqValue(context, namedType);
        if (inValue != null) {
          context.valuePath.push(namedType);
          namedType.type.accept(this);
          if (found) {
            return;
          }
          context.valuePath.pop();
        }
      } else if (((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent(context, ext)) {
        for (int i = 0; i < ext.root.length; i++) {
          SetSeqNamedType namedType = ext.root[i];
          inValue = ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, ext, namedType);
          if (inValue != null) {
            // Only the component is pushed, not the group, so a path through a group looks like
            // one through a plain component.
            context.valuePath.push(namedType);
            namedType.type.accept(this);
            if (found) {
              return;
            }
            context.valuePath.pop();
          }
        }
      }
    }
    inValue = localValue; // restore the current value
  }

  @Override
  public void visit(fr.lanrenix.asnsdk.jrnt.Set runtimeNode) throws Exception {
    // SET values are walked exactly as SEQUENCE values.
    ValueLocator.this.visit((Sequence) runtimeNode);
  }

  @Override
  public void visit(External runtimeNode) throws Exception {
    // This and the next three visits walk their type's sequence field as a SEQUENCE; the wrapping
    // type adds no path entry of its own.
    ValueLocator.this.visit(runtimeNode.sequence);
  }

  @Override
  public void visit(EmbeddedPdv runtimeNode) throws Exception {
    ValueLocator.this.visit(runtimeNode.sequence);
  }

  @Override
  public void visit(InstanceOf runtimeNode) throws Exception {
    ValueLocator.this.visit(runtimeNode.sequence);
  }

  @Override
  public void visit(UnrestrictedCharacterString runtimeNode) throws Exception {
    ValueLocator.this.visit(runtimeNode.sequence);
  }

  @Override
  public void visit(Choice runtimeNode) throws Exception {
    if (searchedValue == inValue) {
      found = true;
      return;
    }

    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }

    IChoiceValue localValue = (IChoiceValue) inValue;
    // Only the chosen alternative is looked up, from the alternatives in runtimeNode.namedType. A
    // null result, or a null alternative value, ends this branch with no match.
    ChoiceNamedType namedType = (ChoiceNamedType) localValue.asnGetChoiceNamedType(context, runtimeNode.namedType);
    if (namedType != null) {
      inValue = localValue.asnGetChoiceValue(context);

      if (inValue != null) {
        context.valuePath.push(namedType);
        namedType.type.accept(this);
        if (found) {
          return;
        }
        context.valuePath.pop();
      }

    }
    inValue = localValue; // restore the current value
  }

  @Override
  public void visit(OctetString runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(BitString runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(ContainingBitString runtimeNode) throws Exception {
    if (searchedValue == inValue) {
      found = true;
      return;
    }

    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }

    IContainingBitStringValue localValue = (IContainingBitStringValue) inValue;
    // Only a decoded content can hold the target. An encoded content, or a type index past the end
    // of the table, ends the visit with found still false.
    boolean isDecoded = localValue.asnIsDecodedValue(context);
    if (isDecoded) {
      int index = localValue.asnGetDecodedTypeIndex(context);
      AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
      if (index < abstractSyntax.typeAssignment.length) {
        TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];

        // A decoded value is refused when the type is encoded by a value. Its type assignment must
        // also be the very object named by the content constraint.
        if (runtimeNode.encodedByValue != null) {
          throw new InvalidValueException("containing bit string in decoded form expected", context.valuePath);
        }
        if (containingTypeAss != runtimeNode.containingTypeAss) {
          throw new InvalidValueException("the typeAssignment of the value does not match the content constraint", context.valuePath);
        }
        // The contained type assignment becomes the path entry for the inner value.
        context.valuePath.push(containingTypeAss);
        inValue = localValue.asnGetDecodedValue(context);
        containingTypeAss.type.accept(this);
        if (found) {
          return;
        }
        context.valuePath.pop();
        inValue = localValue; // restore the current value
      }
    }
  }

  @Override
  public void visit(ContainingOctetString runtimeNode) throws Exception {
    if (searchedValue == inValue) {
      found = true;
      return;
    }

    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }
    // Same walk as for a containing BIT STRING, with the content read through IOpenTypeValue.
    IOpenTypeValue localValue = (IOpenTypeValue) inValue;
    boolean isDecoded = localValue.asnIsDecodedValue(context);
    if (isDecoded) {
      int index = localValue.asnGetDecodedTypeIndex(context);
      AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
      if (index < abstractSyntax.typeAssignment.length) {
        TypeAssignment containingTypeAss = abstractSyntax.typeAssignment[index];

        if (runtimeNode.encodedByValue != null) {
          throw new InvalidValueException("containing octet string in decoded form expected", context.valuePath);
        }
        if (containingTypeAss != runtimeNode.containingTypeAss) {
          throw new InvalidValueException("the typeAssignment of the value does not match the content constraint", context.valuePath);
        }
        context.valuePath.push(containingTypeAss);
        inValue = localValue.asnGetDecodedValue(context);
        containingTypeAss.type.accept(this);
        if (found) {
          return;
        }
        context.valuePath.pop();
        inValue = localValue; // restore the current value
      }
    }
  }

  @Override
  public void visit(KnownMultiplierCharacterString runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(NonKnownMultiplierCharacterString runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(Time runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(ObjectIdentifier runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(Real runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(OpenTypeFieldType runtimeNode) throws Exception {
    if (searchedValue == inValue) {
      found = true;
      return;
    }
    if (!inValue.asnIsNature(runtimeNode.getNature())) {
      throw new InvalidStructureException("the value in decoded form is not consistent with its type", context.valuePath);
    }

    IOpenTypeValue localValue = (IOpenTypeValue) inValue;
    boolean isDecoded = localValue.asnIsDecodedValue(context);

    if (isDecoded) {
      // Unlike the containing strings, an index past the table throws here. Any type assignment is
      // accepted, since no content constraint is checked.
      int index = localValue.asnGetDecodedTypeIndex(context);
      IAbstractSyntax abstractSyntax = context.getAbstractSyntax();
      if (index >= ((AbstractSyntax) abstractSyntax).typeAssignment.length) {
        throw new InvalidValueException("the type in the open type is not a valid message type", context.valuePath);
      }
      TypeAssignment openTypeAss = ((AbstractSyntax) abstractSyntax).typeAssignment[index];

      context.valuePath.push(openTypeAss);
      inValue = localValue.asnGetDecodedValue(context);

      openTypeAss.type.accept(this);
      if (found) {
        return;
      }
      context.valuePath.pop();
      inValue = localValue; // restore the current value
    }
  }

  @Override
  public void visit(ISO8601Time runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(Date runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(TimeOfDay runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(DateTime runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(Interval runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(RecInterval runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(StartEnd runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(Duration runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(StartDuration runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(DurationEnd runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(OidIRI runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

  @Override
  public void visit(RelativeOidIRI runtimeNode) throws Exception {
    found = inValue == searchedValue;
  }

}
