/*
 * Base class of the runtime visitors: it holds the Context handed to every subclass and offers one
 * visit overload per runtime node class, each of which by default throws UnexpectedVisit labelled
 * with the node kind. Concrete visitors override only the overloads for the nodes they handle, so
 * a node reaching a visitor without a matching override fails at once instead of being skipped.
 * Java chooses the overload from the static type of the argument, so the visit(this) inside
 * RuntimeNode.accept lands on visit(RuntimeNode) unless a node class overrides accept. The two
 * static handlers convert whatever a visit raised into the exception kinds the callers declare,
 * after clearing the context's value path.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DysfunctionException;

import java.io.IOException;

/** the base class for all JRNT visitors ; the default behavior of
  * each methods is to throw a UnexpectedVisit exception */
public abstract class RuntimeVisitor {

    /** the SDK context (all runtime information) */
    protected final Context context;

    /** Handle all exceptions ; if the exception thrown by an operation visiting a runtime node is :
     *  - an Asn1ValueException => rethrow it
     *  - an IOException => rethrow it
     *  - a DysfunctionException => rethrow it
     *  - a java.lang.Exception => build a DysfunctionException "a java.lang.Exception was thrown"
     *          and call initCause(theJavaLangExceptionThrown) on it ; then throw the DysfunctionException
     */
    public static void handleException(final Context context,
                                       final Exception javaExc)
            throws Asn1ValueException, IOException {
        // Clearing comes first so the context's value path is reset whatever kind of exception
        // arrives; every branch below ends in a throw, so nothing placed after them would ever
        // run.
        context.valuePath.clear(false);
        // ASN.1 value errors keep their own type and message, so callers can still catch
        // Asn1ValueException and read the original detail.
        if (javaExc instanceof Asn1ValueException)
            throw (Asn1ValueException)javaExc;
        // An IOException surfaces to the caller as itself here; this is the one difference from
        // handleAsn1Exception, which wraps it instead.
        if (javaExc instanceof IOException)
            throw (IOException)javaExc;
        // An existing DysfunctionException is rethrown rather than wrapped, so the cause chain
        // does not grow an extra layer when one is passed back through this handler.
        if (javaExc instanceof DysfunctionException)
            throw (DysfunctionException)javaExc;
        // Any other Exception, checked or unchecked (a ClassCastException or NullPointerException
        // raised inside a visit, for instance), reaches this point and is replaced by a
        // DysfunctionException with a fixed message.
        final DysfunctionException dysfunctionExc =
                new DysfunctionException("a java.lang.Exception was thrown");
        // The original exception is kept as the cause, so its type, message and stack trace stay
        // reachable: an IllegalArgumentException from a visit comes out as a DysfunctionException
        // whose getCause() returns that IllegalArgumentException.
        dysfunctionExc.initCause(javaExc);
        // Every path throws, so the method never returns normally; the compiler cannot see this
        // for a void method, so code written after a call to it in a catch block still compiles
        // but is never reached.
        throw dysfunctionExc;
    }

    /** Handle all exceptions ; if the exception thrown by an operation visiting a runtime node is :
     *  - an Asn1ValueException => rethrow it
     *  - a DysfunctionException => rethrow it
     *  - a java.lang.Exception => build a DysfunctionException "a java.lang.Exception was thrown"
     *          and call initCause(theJavaLangExceptionThrown) on it ; then throw the DysfunctionException
     */
    public static void handleAsn1Exception(final Context context,
                                           final Exception javaExc)
            throws Asn1ValueException {
        // As in handleException, the value path is cleared before the exception is inspected, so
        // both handlers leave the context in the same state.
        context.valuePath.clear(false);
        // Only Asn1ValueException is declared by this variant, so its callers need not declare or
        // catch IOException.
        if (javaExc instanceof Asn1ValueException)
            throw (Asn1ValueException)javaExc;
        if (javaExc instanceof DysfunctionException)
            throw (DysfunctionException)javaExc;
        // IOException has no branch of its own here and falls through to this wrapping: an
        // IOException passed in comes back out as a DysfunctionException whose cause is that
        // IOException.
        final DysfunctionException dysfunctionExc =
                new DysfunctionException("a java.lang.Exception was thrown");
        dysfunctionExc.initCause(javaExc);
        throw dysfunctionExc;
    }

    /** constructor */
    public RuntimeVisitor(final Context ctx) {
        // The context is stored without a null check; RuntimeDecoder and RuntimeEncoder pass
        // theirs straight through super(ctx), and because the field is final a visitor keeps the
        // same context for its whole life.
        context = ctx;
    }

    /**
     * Each default below throws UnexpectedVisit with a label naming the node kind, so a subclass
     * lacking an override fails at the first node of that kind rather than silently producing
     * nothing.
     */
    public void visit(final AbstractSyntax runtimeNode) throws Exception {
        throw new UnexpectedVisit("AbstractSyntax");
    }

    public void visit(final AtNotation runtimeNode) throws Exception {
        throw new UnexpectedVisit("AtNotation");
    }

    public void visit(final BerTag runtimeNode) throws Exception {
        throw new UnexpectedVisit("BerTag");
    }

    public void visit(final BerTagMap runtimeNode) throws Exception {
        throw new UnexpectedVisit("BerTagMap");
    }

    public void visit(final BerTagTypeAssMap runtimeNode) throws Exception {
        throw new UnexpectedVisit("BerTagTypeAssMap");
    }

    /**
     * BitString and BitStringValue have separate overloads, so a visitor handling one of them does
     * not thereby handle the other.
     */
    public void visit(final BitString runtimeNode) throws Exception {
        throw new UnexpectedVisit("BitString");
    }

    public void visit(final BitStringValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("BitStringValue");
    }

    /**
     * The label drops the Jrnt prefix of the class name and reads "Boolean"; JrntInteger and
     * JrntObject are shortened the same way, so a message text is not always the exact class name.
     */
    public void visit(final JrntBoolean runtimeNode) throws Exception {
        throw new UnexpectedVisit("Boolean");
    }

    public void visit(final BooleanValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("BooleanValue");
    }

    public void visit(final ByteString runtimeNode) throws Exception {
        throw new UnexpectedVisit("ByteString");
    }

    public void visit(final Choice runtimeNode) throws Exception {
        throw new UnexpectedVisit("Choice");
    }

    public void visit(final ChoiceNamedType runtimeNode) throws Exception {
        throw new UnexpectedVisit("ChoiceNamedType");
    }

    public void visit(final ChoiceValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("ChoiceValue");
    }

    public void visit(final ComponentRelationConstraint runtimeNode) throws Exception {
        throw new UnexpectedVisit("ComponentRelationConstraint");
    }

    public void visit(final Constraint runtimeNode) throws Exception {
        throw new UnexpectedVisit("Constraint");
    }

    public void visit(final EmbeddedPdv runtimeNode) throws Exception {
        throw new UnexpectedVisit("EmbeddedPdv");
    }

    public void visit(final Enumerated runtimeNode) throws Exception {
        throw new UnexpectedVisit("Enumerated");
    }

    public void visit(final External runtimeNode) throws Exception {
        throw new UnexpectedVisit("External");
    }

    public void visit(final FieldSetting runtimeNode) throws Exception {
        throw new UnexpectedVisit("FieldSetting");
    }

    /**
     * HugeInteger, IntInteger and LongInteger each have their own overload besides JrntInteger;
     * which one runs depends on the static type at the call site, so a visitor must override every
     * one it can be handed.
     */
    public void visit(final HugeInteger runtimeNode) throws Exception {
        throw new UnexpectedVisit("HugeInteger");
    }

    public void visit(final HugeIntegerValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("HugeIntegerValue");
    }

    public void visit(final InstanceOf runtimeNode) throws Exception {
        throw new UnexpectedVisit("InstanceOf");
    }

    /**
     * Label shortened to "Integer", as for JrntBoolean.
     */
    public void visit(final JrntInteger runtimeNode) throws Exception {
        throw new UnexpectedVisit("Integer");
    }

    public void visit(final IntegerValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("IntegerValue");
    }

    public void visit(final IntInteger runtimeNode) throws Exception {
        throw new UnexpectedVisit("IntInteger");
    }

    public void visit(final IntIntegerValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("IntIntegerValue");
    }

    public void visit(final IntString runtimeNode) throws Exception {
        throw new UnexpectedVisit("IntString");
    }

    public void visit(final KnownMultiplierCharacterString runtimeNode) throws Exception {
        throw new UnexpectedVisit("KnownMultiplierCharacterString");
    }

    public void visit(final LargeNumberInterval runtimeNode) throws Exception {
        throw new UnexpectedVisit("LargeNumberInterval");
    }

    public void visit(final LongInteger runtimeNode) throws Exception {
        throw new UnexpectedVisit("LongInteger");
    }

    public void visit(final LongIntegerValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("LongIntegerValue");
    }

    public void visit(final NamedBit runtimeNode) throws Exception {
        throw new UnexpectedVisit("NamedBit");
    }

    public void visit(final NamedEnumerated runtimeNode) throws Exception {
        throw new UnexpectedVisit("NamedEnumerated");
    }

    public void visit(final NamedInteger runtimeNode) throws Exception {
        throw new UnexpectedVisit("NamedInteger");
    }

    public void visit(final NamedType runtimeNode) throws Exception {
        throw new UnexpectedVisit("NamedType");
    }

    public void visit(final NonKnownMultiplierCharacterString runtimeNode) throws Exception {
        throw new UnexpectedVisit("NonKnownMultiplierCharacterString");
    }

    public void visit(final NonUnicodeStringValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("NonUnicodeStringValue");
    }

    public void visit(final Null runtimeNode) throws Exception {
        throw new UnexpectedVisit("Null");
    }

    public void visit(final NullValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("NullValue");
    }

    public void visit(final NumberInterval runtimeNode) throws Exception {
        throw new UnexpectedVisit("NumberInterval");
    }

    /**
     * Label shortened to "Object", as for JrntBoolean.
     */
    public void visit(final JrntObject runtimeNode) throws Exception {
        throw new UnexpectedVisit("Object");
    }

    public void visit(final ObjectIdentifier runtimeNode) throws Exception {
        throw new UnexpectedVisit("ObjectIdentifier");
    }

    public void visit(final ObjectIdentifierValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("ObjectIdentifierValue");
    }

    public void visit(final ObjectSet runtimeNode) throws Exception {
        throw new UnexpectedVisit("ObjectSet");
    }

    public void visit(final OctetString runtimeNode) throws Exception {
        throw new UnexpectedVisit("OctetString");
    }

    /**
     * ContainingOctetString and ContainingBitString are separate overloads from OctetString and
     * BitString, so overriding the plain ones does not cover an argument whose static type is one
     * of the containing classes.
     */
    public void visit(final ContainingOctetString runtimeNode) throws Exception {
        throw new UnexpectedVisit("ContainingOctetString");
    }

    public void visit(final ContainingBitString runtimeNode) throws Exception {
        throw new UnexpectedVisit("ContainingBitString");
    }

    public void visit(final OctetStringValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("OctetStringValue");
    }

    /**
     * The open type field's type and value each get their own overload, following the same split
     * between type classes and value classes used throughout this class.
     */
    public void visit(final OpenTypeFieldType runtimeNode) throws Exception {
        throw new UnexpectedVisit("OpenTypeFieldType");
    }

    public void visit(final OpenTypeFieldValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("OpenTypeFieldValue");
    }

    public void visit(final PerAlphabetInterval runtimeNode) throws Exception {
        throw new UnexpectedVisit("PerAlphabetInterval");
    }

    public void visit(final PerEffectiveKnownMultiplierCharacterStringConstraint runtimeNode) throws Exception {
        throw new UnexpectedVisit("PerEffectiveKnownMultiplierCharacterStringConstraint");
    }

    public void visit(final PerEmbeddedPdvCase runtimeNode) throws Exception {
        throw new UnexpectedVisit("PerEmbeddedPdvCase");
    }

    public void visit(final PerLargeEffectiveNumberConstraint runtimeNode) throws Exception {
        throw new UnexpectedVisit("PerLargeEffectiveNumberConstraint");
    }

    public void visit(final PerSetSeqCoding runtimeNode) throws Exception {
        throw new UnexpectedVisit("PerSetSeqCoding");
    }

    public void visit(final PerSmallEffectiveNumberConstraint runtimeNode) throws Exception {
        throw new UnexpectedVisit("PerSmallEffectiveNumberConstraint");
    }

    public void visit(final Real runtimeNode) throws Exception {
        throw new UnexpectedVisit("Real");
    }

    public void visit(final RealValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("RealValue");
    }

    public void visit(final RestrictedCharacterString runtimeNode) throws Exception {
        throw new UnexpectedVisit("RestrictedCharacterString");
    }

    /**
     * This overload is the one reached from RuntimeNode.accept unless a node class overrides
     * accept, so a visitor driven only through the base accept has to handle it or every node ends
     * here with the label "RuntimeNode".
     */
    public void visit(final RuntimeNode runtimeNode) throws Exception {
        throw new UnexpectedVisit("RuntimeNode");
    }

    public void visit(final Sequence runtimeNode) throws Exception {
        throw new UnexpectedVisit("Sequence");
    }

    public void visit(final SequenceOf runtimeNode) throws Exception {
        throw new UnexpectedVisit("SequenceOf");
    }

    /**
     * Set, like Date, Duration and Interval further down, resolves to a class of this package
     * because no java.util or java.time type is imported; a single-type import such as
     * java.util.Set would change which class these parameters name.
     */
    public void visit(final Set runtimeNode) throws Exception {
        throw new UnexpectedVisit("Set");
    }

    public void visit(final SetOf runtimeNode) throws Exception {
        throw new UnexpectedVisit("SetOf");
    }

    public void visit(final SetSeqExtensionAddition runtimeNode) throws Exception {
        throw new UnexpectedVisit("SetSeqExtensionAddition");
    }

    public void visit(final SetSeqNamedType runtimeNode) throws Exception {
        throw new UnexpectedVisit("SetSeqNamedType");
    }

    public void visit(final SetSeqNamedValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("SetSeqNamedValue");
    }

    public void visit(final SetSeqOfNamedType runtimeNode) throws Exception {
        throw new UnexpectedVisit("SetSeqOfNamedType");
    }

    public void visit(final SetSeqOfValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("SetSeqOfValue");
    }

    public void visit(final SetSeqValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("SetSeqValue");
    }

    public void visit(final ShortString runtimeNode) throws Exception {
        throw new UnexpectedVisit("ShortString");
    }

    public void visit(final SimpleTableConstraint runtimeNode) throws Exception {
        throw new UnexpectedVisit("SimpleTableConstraint");
    }

    public void visit(final SizedType runtimeNode) throws Exception {
        throw new UnexpectedVisit("SizedType");
    }

    public void visit(final Time runtimeNode) throws Exception {
        throw new UnexpectedVisit("Time");
    }

    public void visit(final TimeValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("TimeValue");
    }

    public void visit(final TypeAssignment runtimeNode) throws Exception {
        throw new UnexpectedVisit("TypeAssignment");
    }

    /**
     * Type and Value are broad overloads; they run only when the argument's static type is exactly
     * Type or Value, never as a fallback for a more specific overload that a visitor left
     * unoverridden.
     */
    public void visit(final Type runtimeNode) throws Exception {
        throw new UnexpectedVisit("Type");
    }

    public void visit(final TypeSetting runtimeNode) throws Exception {
        throw new UnexpectedVisit("TypeSetting");
    }

    public void visit(final UnicodeStringValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("UnicodeStringValue");
    }

    public void visit(final UnrestrictedCharacterString runtimeNode) throws Exception {
        throw new UnexpectedVisit("UnrestrictedCharacterString");
    }

    public void visit(final Value runtimeNode) throws Exception {
        throw new UnexpectedVisit("Value");
    }

    public void visit(final ValueSetting runtimeNode) throws Exception {
        throw new UnexpectedVisit("ValueSetting");
    }

    /**
     * From here to the end of the class every label equals the simple class name, so an
     * UnexpectedVisit message names the overload that was reached.
     */
    public void visit(final XerTag runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerTag");
    }

    public void visit(final XerTagMap runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerTagMap");
    }

    public void visit(final XerTagTypeAssMap runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerTagTypeAssMap");
    }

    public void visit(final XerTypeEffective runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerTypeEffective");
    }

    public void visit(final XerTextEffective runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerTextEffective");
    }

    public void visit(final XerOctetStringEffective runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerOctetStringEffective");
    }

    public void visit(final XerCharStringEffective runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerCharStringEffective");
    }

    public void visit(final XerRealEffective runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerRealEffective");
    }

    public void visit(final XerSequenceOfEffective runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerSequenceOfEffective");
    }

    public void visit(final XerSequenceEffective runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerSequenceEffective");
    }

    public void visit(final XerChoiceEffective runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerChoiceEffective");
    }

    public void visit(final XerPiOrComment runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerPiOrComment");
    }

    public void visit(final XerNamespace runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerNamespace");
    }

    public void visit(final XerNamespaceRestriction runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerNamespaceRestriction");
    }

    /**
     * AsnFieldNumber sits among the Xer overloads, but declaration order has no effect on
     * dispatch, since Java selects overloads by parameter type alone.
     */
    public void visit(final AsnFieldNumber runtimeNode) throws Exception {
        throw new UnexpectedVisit("AsnFieldNumber");
    }

    public void visit(final XerChoiceAlternative runtimeNode) throws Exception {
        throw new UnexpectedVisit("XerChoiceAlternative");
    }

    public void visit(final ListPDU runtimeNode) throws Exception {
        throw new UnexpectedVisit("ListPDU");
    }

    public void visit(final MinMax runtimeNode) throws Exception {
        throw new UnexpectedVisit("MinMax");
    }

    /**
     * Date, TimeOfDay, DateTime and the interval forms below each have their own overload, so
     * handling one time kind in a visitor does not handle the others.
     */
    public void visit(final Date runtimeNode) throws Exception {
        throw new UnexpectedVisit("Date");
    }

    public void visit(final TimeOfDay runtimeNode) throws Exception {
        throw new UnexpectedVisit("TimeOfDay");
    }

    public void visit(final DateTime runtimeNode) throws Exception {
        throw new UnexpectedVisit("DateTime");
    }

    public void visit(final StartEnd runtimeNode) throws Exception {
        throw new UnexpectedVisit("StartEnd");
    }

    public void visit(final Duration runtimeNode) throws Exception {
        throw new UnexpectedVisit("Duration");
    }

    public void visit(final StartDuration runtimeNode) throws Exception {
        throw new UnexpectedVisit("StartDuration");
    }

    public void visit(final DurationEnd runtimeNode) throws Exception {
        throw new UnexpectedVisit("DurationEnd");
    }

    public void visit(final Interval runtimeNode) throws Exception {
        throw new UnexpectedVisit("Interval");
    }

    public void visit(final RecInterval runtimeNode) throws Exception {
        throw new UnexpectedVisit("RecInterval");
    }

    public void visit(final ISO8601Time runtimeNode) throws Exception {
        throw new UnexpectedVisit("ISO8601Time");
    }

    public void visit(final Settings runtimeNode) throws Exception {
        throw new UnexpectedVisit("Settings");
    }

    public void visit(final PerEffectiveSettingsConstraint runtimeNode) throws Exception {
        throw new UnexpectedVisit("PerEffectiveSettingsConstraint");
    }

    /**
     * OidIRI and RelativeOidIRI are distinct overloads; a visitor that handles ObjectIdentifier
     * still throws UnexpectedVisit for either of them.
     */
    public void visit(final OidIRI runtimeNode) throws Exception {
        throw new UnexpectedVisit("OidIRI");
    }

    public void visit(final RelativeOidIRI runtimeNode) throws Exception {
        throw new UnexpectedVisit("RelativeOidIRI");
    }

    /**
     * Each value class from DateValue to DurationEndValue pairs with a type class listed above,
     * yet overriding visit(Date) does not cover visit(DateValue); both must be overridden where
     * both can arrive.
     */
    public void visit(final DateValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("DateValue");
    }

    public void visit(final TimeOfDayValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("TimeOfDayValue");
    }

    public void visit(final DateTimeValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("DateTimeValue");
    }

    public void visit(final StartEndValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("StartEndValue");
    }

    public void visit(final DurationValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("DurationValue");
    }

    public void visit(final StartDurationValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("StartDurationValue");
    }

    /**
     * A node class with no overload of its own, passed with its own static type, resolves to the
     * overload of its nearest listed supertype, which may be visit(RuntimeNode) and its
     * "RuntimeNode" label.
     */
    public void visit(final DurationEndValue runtimeNode) throws Exception {
        throw new UnexpectedVisit("DurationEndValue");
    }

}
