/*
 * Abstract base that UTCTimeValue, UTF8StringValue and UniversalStringValue extend; each encode,
 * decode, check, locate, trace, compare and copy method fetches a service from
 * ConfigurationManager by a short id, on every call, and hands it this value. The id chooses the
 * codec, with one pair per encoding: BER decodes with 1 and encodes with 0, DER 3 and 2, XER 9 and
 * 8, CXER 11 and 10, EXER 13 and 12, PER 5 and 4, UPER 7 and 6. Most instance methods also pass
 * asnGetTypeIndex(), which throws IllegalArgumentException unless a subclass overrides it, so they
 * work only on such subclasses; the static create-and-decode methods and the two notRecursive
 * checks pass no type index.
 */
package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.BadConfigurationException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.ValuePath;
import fr.lanrenix.asnsdk.japi.si.IDecoder;
import fr.lanrenix.asnsdk.japi.si.IEncoder;
import fr.lanrenix.asnsdk.japi.si.IValueChecker;
import fr.lanrenix.asnsdk.japi.si.IValueComparator;
import fr.lanrenix.asnsdk.japi.si.IValueCopy;
import fr.lanrenix.asnsdk.japi.si.IValueLocator;
import fr.lanrenix.asnsdk.japi.si.IValueTracer;
import fr.lanrenix.asnsdk.japi.vi.IAtNotationContext;
import fr.lanrenix.asnsdk.japi.vi.ILocationType;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.IValueDiffHandler;

public abstract class Value
implements IValue
{
   // Overridden by PDU types; plain values have no type index.
   protected int asnGetTypeIndex() {
      throw new IllegalArgumentException("this value is not a PDU");
   }

   /**
    * Final, so callers always reach the subclass's asnGetTypeIndex and get its
    * IllegalArgumentException for a value that does not override it.
    */
   public final int getTypeIndex() {
      return this.asnGetTypeIndex();
   }

   /**
    * Subclasses answer true only for their own nature constant, as the string and time classes
    * each compare against one IType constant.
    */
   public abstract boolean asnIsNature(short nature);

   /**
    * The default ignores the given byte and bit positions; a subclass must override it to keep
    * them.
    */
   public void asnSetOffset(final int begin, final int end, final int firstBit, final int lastBit) {
   }

   /**
    * Decodes into this existing object through service id 1 and returns the decoder's int result;
    * asnGetTypeIndex is evaluated as an argument before decode is called, so a value without a
    * type index throws before any input is read.
    */
   public int berDecode(final Context context, final java.io.InputStream in)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 1);

      return service.decode(
            context, this.asnGetTypeIndex(), this, in);
   }

   /**
    * Same as the two-argument form, with bufferLength handed to the decoder unchanged.
    */
   public int berDecode(
         final Context context,
         final java.io.InputStream in,
         final int bufferLength)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 1);

      return service.decode(
            context, this.asnGetTypeIndex(), this, in, bufferLength);
   }

   /**
    * Static, so no type index is supplied; the value field of the decoder's result is cast to
    * Value, and a result that is not a Value fails with ClassCastException.
    */
   static public Value berCreateAndDecode(final Context context, final java.io.InputStream in)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 1);

      return (Value) service.decode(context, in).value;
   }

   static public Value berCreateAndDecode(
         final Context context,
         final java.io.InputStream in,
         final int bufferLength)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 1);

      return (Value) service.decode(context, in, bufferLength).value;
   }

   /**
    * DER decoding under service id 3, paired with id 2 in derEncode; otherwise the same steps as
    * berDecode.
    */
   public int derDecode(final Context context, final java.io.InputStream in)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 3);

      return service.decode(context, this.asnGetTypeIndex(), this, in);
   }

   public int derDecode(final Context context, final java.io.InputStream in, final int bufferLength)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 3);

      return service.decode(
            context, this.asnGetTypeIndex(), this, in, bufferLength);
   }

   static public Value derCreateAndDecode(final Context context, final java.io.InputStream in)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 3);

      return (Value) service.decode(context, in).value;
   }

   static public Value derCreateAndDecode(
         final Context context,
         final java.io.InputStream in,
         final int bufferLength)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 3);

      return (Value) service.decode(context, in, bufferLength).value;
   }

   /**
    * XER decoding under service id 9, the partner of id 8 in xerEncode.
    */
   public int xerDecode(final Context context, final java.io.InputStream in)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 9);

      return service.decode(context, this.asnGetTypeIndex(), this, in);
   }

   public int xerDecode(final Context context, final java.io.InputStream in, final int bufferLength)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 9);

      return service.decode(
            context, this.asnGetTypeIndex(), this, in, bufferLength);
   }

   static public Value xerCreateAndDecode(final Context context, final java.io.InputStream in)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 9);

      return (Value) service.decode(context, in).value;
   }

   static public Value xerCreateAndDecode(
         final Context context,
         final java.io.InputStream in,
         final int bufferLength)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 9);

      return (Value) service.decode(context, in, bufferLength).value;
   }

   /**
    * CXER decoding under service id 11, the partner of id 10 in cxerEncode.
    */
   public int cxerDecode(
         final Context context,
         final java.io.InputStream in)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 11);

      return service.decode(context, this.asnGetTypeIndex(), this, in);
   }

   public int cxerDecode(
         final Context context,
         final java.io.InputStream in,
         final int bufferLength)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 11);

      return service.decode(
            context, this.asnGetTypeIndex(), this, in, bufferLength);
   }

   static public Value cxerCreateAndDecode(
         final Context context,
         final java.io.InputStream in)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 11);

      return (Value) service.decode(context, in).value;
   }

   static public Value cxerCreateAndDecode(
         final Context context,
         final java.io.InputStream in,
         final int bufferLength)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 11);

      return (Value) service.decode(context, in, bufferLength).value;
   }

   /**
    * EXER decoding under service id 13, the partner of id 12 in exerEncode.
    */
   public int exerDecode(
         final Context context,
         final java.io.InputStream in)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 13);

      return service.decode(context, this.asnGetTypeIndex(), this, in);
   }

   public int exerDecode(
         final Context context,
         final java.io.InputStream in,
         final int bufferLength)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 13);

      return service.decode(
            context, this.asnGetTypeIndex(), this, in, bufferLength);
   }

   static public Value exerCreateAndDecode(
         final Context context,
         final java.io.InputStream in)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 13);

      return (Value) service.decode(context, in).value;
   }

   static public Value exerCreateAndDecode(
         final Context context,
         final java.io.InputStream in,
         final int bufferLength)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 13);

      return (Value) service.decode(context, in, bufferLength).value;
   }

   /**
    * PER decoding under service id 5; PER and UPER have no static create-and-decode form, so they
    * always start from an instance whose asnGetTypeIndex is overridden.
    */
   public int perDecode(
         final Context context,
         final java.io.InputStream in)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 5);

      return service.decode(context, this.asnGetTypeIndex(), this, in);
   }

   public int perDecode(
         final Context context,
         final java.io.InputStream in,
         final int bufferLength)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 5);

      return service.decode(
            context, this.asnGetTypeIndex(), this, in, bufferLength);
   }

   /**
    * UPER decoding under service id 7, the partner of id 6 in uperEncode.
    */
   public int uperDecode(
         final Context context,
         final java.io.InputStream in)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 7);

      return service.decode(context, this.asnGetTypeIndex(), this, in);
   }

   public int uperDecode(
         final Context context,
         final java.io.InputStream in,
         final int bufferLength)
      throws Asn1ValueException, java.io.IOException
   {
      final IDecoder service = (IDecoder) ConfigurationManager.getService(
            (short) 7);

      return service.decode(
            context, this.asnGetTypeIndex(), this, in, bufferLength);
   }

   /**
    * Encodes through service id 0 and returns the encoder's int result; the type index is read
    * before encode is called, so a value without one throws IllegalArgumentException and nothing
    * reaches out.
    */
   public int berEncode(
         final Context context,
         final java.io.OutputStream out)
      throws Asn1ValueException, java.io.IOException
   {
      final IEncoder service = (IEncoder) ConfigurationManager.getService(
            (short) 0);

      return service.encode(context, this.asnGetTypeIndex(), this, out);
   }

   /**
    * DER encoding under id 2; the encode methods differ only in this id, with XER 8, CXER 10, EXER
    * 12, PER 4 and UPER 6.
    */
   public int derEncode(
         final Context context,
         final java.io.OutputStream out)
      throws Asn1ValueException, java.io.IOException
   {
      final IEncoder service = (IEncoder) ConfigurationManager.getService(
            (short) 2);

      return service.encode(context, this.asnGetTypeIndex(), this, out);
   }

   public int xerEncode(
         final Context context,
         final java.io.OutputStream out)
      throws Asn1ValueException, java.io.IOException
   {
      final IEncoder service = (IEncoder) ConfigurationManager.getService(
            (short) 8);

      return service.encode(context, this.asnGetTypeIndex(), this, out);
   }

   public int cxerEncode(
         final Context context,
         final java.io.OutputStream out)
      throws Asn1ValueException, java.io.IOException
   {
      final IEncoder service = (IEncoder) ConfigurationManager.getService(
            (short) 10);

      return service.encode(context, this.asnGetTypeIndex(), this, out);
   }

   public int exerEncode(
         final Context context,
         final java.io.OutputStream out)
      throws Asn1ValueException, java.io.IOException
   {
      final IEncoder service = (IEncoder) ConfigurationManager.getService(
            (short) 12);

      return service.encode(context, this.asnGetTypeIndex(), this, out);
   }

   public int perEncode(
         final Context context,
         final java.io.OutputStream out)
      throws Asn1ValueException, java.io.IOException
   {
      final IEncoder service = (IEncoder) ConfigurationManager.getService(
            (short) 4);

      return service.encode(context, this.asnGetTypeIndex(), this, out);
   }

   public int uperEncode(
         final Context context,
         final java.io.OutputStream out)
      throws Asn1ValueException, java.io.IOException
   {
      final IEncoder service = (IEncoder) ConfigurationManager.getService(
            (short) 6);

      return service.encode(context, this.asnGetTypeIndex(), this, out);
   }

   /**
    * encodingCheck and decodingCheck share service id 14 and pass the type index, so they need a
    * subclass that overrides asnGetTypeIndex.
    */
   public void encodingCheck(
         final Context context)
      throws Asn1ValueException, java.io.IOException
   {
      final IValueChecker service = (IValueChecker) ConfigurationManager.getService(
            (short) 14);

      service.encodingCheck(context, this.asnGetTypeIndex(), this);
   }

   public void decodingCheck(
         final Context context)
      throws Asn1ValueException, java.io.IOException
   {
      final IValueChecker service = (IValueChecker) ConfigurationManager.getService(
            (short) 14);

      service.decodingCheck(context, this.asnGetTypeIndex(), this);
   }

   /**
    * Passes the caller's runtime node and at-notation context in place of a type index, so unlike
    * encodingCheck it never calls asnGetTypeIndex; notRecursiveDecodingCheck does the same.
    */
   public void notRecursiveEncodingCheck(
         final Context context,
         final ILocationType runtimeNode,
         final IAtNotationContext atNotationContext)
      throws Asn1ValueException, java.io.IOException
   {
      final IValueChecker service = (IValueChecker) ConfigurationManager.getService(
            (short) 14);

      service.notRecursiveEncodingCheck(context, runtimeNode, this, atNotationContext);
   }

   public void notRecursiveDecodingCheck(
         final Context context,
         final ILocationType runtimeNode,
         final IAtNotationContext atNotationContext)
      throws Asn1ValueException, java.io.IOException
   {
      final IValueChecker service = (IValueChecker) ConfigurationManager.getService(
            (short) 14);

      service.notRecursiveDecodingCheck(context, runtimeNode, this, atNotationContext);
   }

   /**
    * Asks service id 17 for the path to searchedValue within this value and returns the service's
    * ValuePath unchanged.
    */
   public ValuePath locate(
         final Context context,
         final Value searchedValue)
      throws Asn1ValueException, java.io.IOException
   {
      final IValueLocator service = (IValueLocator) ConfigurationManager.getService(
            (short) 17);

      return service.locate(context, this.asnGetTypeIndex(), this, searchedValue);
   }

   public void trace(
         final Context context)
      throws Asn1ValueException, java.io.IOException
   {
      final java.io.Writer writerDest = context.getTraceWriter();

      // The writer is tested before the service lookup, so a context without a trace writer fails
      // with BadConfigurationException and service id 15 is never fetched.
      if (writerDest == null) {
         throw new BadConfigurationException("the trace writer is not defined in the context");
      }
      final IValueTracer service = (IValueTracer) ConfigurationManager.getService(
            (short) 15);

      service.trace(context, this.asnGetTypeIndex(), this, writerDest);
   }

   /**
    * Skips the context check and passes the given writer to the tracer as it is.
    */
   public void trace(
         final Context context,
         final java.io.Writer writerDest)
      throws Asn1ValueException, java.io.IOException
   {
      final IValueTracer service = (IValueTracer) ConfigurationManager.getService(
            (short) 15);

      service.trace(context, this.asnGetTypeIndex(), this, writerDest);
   }

   /**
    * Compares through service id 22 with a null diff handler; the three-argument form takes an
    * IValueDiffHandler instead.
    */
   public boolean isEqual(
         final Context context,
         final Value other)
      throws Exception
   {
      final IValueComparator service = (IValueComparator) ConfigurationManager.getService(
            (short) 22);

      return service.isEqual(context, this.asnGetTypeIndex(), this, other, null);
   }

   public boolean isEqual(
         final Context context,
         final Value other,
         final IValueDiffHandler diffHandler)
      throws Exception
   {
      final IValueComparator service = (IValueComparator) ConfigurationManager.getService(
            (short) 22);

      return service.isEqual(context, this.asnGetTypeIndex(), this, other, diffHandler);
   }

   /**
    * Copies through service id 23 into this object; the type index given to the service is this
    * value's, not that of other.
    */
   public void copyFrom(
         final Context context,
         final Value other)
      throws Exception
   {
      final IValueCopy service = (IValueCopy) ConfigurationManager.getService(
            (short) 23);

      service.copyFrom(context, this.asnGetTypeIndex(), this, other);
   }
}
