package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.si.IEncodingTracer;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.TypedValue;
import fr.lanrenix.asnsdk.jrnt.ber.BerDecoding;

import java.io.IOException;
import java.io.InputStream;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * this class is a simple decoder based on the Runtime Visitor pattern. It works like jrnt.BerDecoder, with the DER rule.
 */
public class DerDecoder extends BerDecoder
{
    /**
     * top-level decoding entry point : decodes from a Java Stream, identifying the type by its first tag.
     * @param context the global Context
     * @param source the Java input stream for reading the received binary data.
     * @param maxPduLen the maximum length the encoding may have
     * @return the decoded value with the index of its type
     * @throws Asn1ValueException to report back non-conformance or damaged data for decoding
     * @throws IOException if the Java stream raises an I/O error.
     */
    public static TypedValue decode(Context context, InputStream source, int maxPduLen) throws Asn1ValueException, IOException
    {
      TypedValue retCode = null;
      IValue tmpValue = null;
      int typeIndex = 0;

      // initData reads the first tag and length itself, before any type is known.
      BerDecoding initData = new BerDecoding(context, source, maxPduLen);

      try
      {
        //the optional tracing prelude
        if (context.isEncodingTraceWhileDecoding())
        {
          IEncodingTracer  tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
          // From here on, reads go through the wrapped stream, and the same stream is later handed
          // to stopDecodingTrace.
          initData.inStream = tracer.startDecodingTrace(context, initData.inStream);
        }
        context.setStreamState(Context.STREAM_STATE_UNDEFINED);
        // read tag and length

        // if we identify a known TYPE, we decode it, if not, error occurs
        initData.readTL(context);
        try
        {
          AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
          BerTagTypeAssMap[] berTagMap = abstractSyntax.berTagTypeAssMap;
          TypeAssignment typeAss = null;
          int i = 0;
          // look up the first tag in the tag map

          while (i < berTagMap.length)
          {
            // A matching entry with no type assignment is an error, not a miss; the loop then
            // stops with an exception.
            if (compareByteArrayAndTag(initData.tlBuffer, initData.tagCount, berTagMap[i].berTag))
            {
              typeAss = berTagMap[i].typeAssignment;
              if (typeAss != null)
              {
                typeIndex = typeAss.typeIndex;
                break;
              }
              else
              {
                if (berTagMap[i].berTag != null)
                {
                  String tagNumber = berTagMap[i].berTag.berTagtoString();
                  // The tag text is appended only when it is non-blank, so the message never ends
                  // in a bare " -".
                  if (!tagNumber.trim().equals(""))
                  {
                    tagNumber = " -" + tagNumber;
                  }
                  throw new InvalidValueException("the first tag does not allow to identify the message type" + tagNumber, initData.bytesRead, context.valuePath);
                }

              }
            }
            i++;
          }
          // A break leaves i below the length, so reaching the length means no entry matched.
          if (i == berTagMap.length)
          {
            // means that the tag is not known
            throw new InvalidValueException("the tag is not a known tag", initData.bytesRead, context.valuePath);
          }
          // create an instance of value for the correspondent type
          tmpValue = context.getValueFactory().asnCreateValue(context, typeAss);

          // initData, which already holds the first tag and length, is handed over to the decoder
          // that walks the type.
          DerDecoder der = new DerDecoder(context, tmpValue, source, initData);
          // Both entry points set the same rule before the traversal starts.
          der.berRule = 4;
          //pre-decoding call
          workBeforeDecoding(context, typeIndex);
          typeAss.accept(der);
          context.setEncodingLength(der.bytesRead);
        }
        catch (Exception e)
        {
          // On failure, the path is cleared and the trace is stopped, and the post-decoding hook
          // runs with false before the exception goes to handleException.
          context.valuePath.clear(false);
            if (context.isEncodingTraceWhileDecoding())
          {
            IEncodingTracer  tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
            tracer.stopDecodingTrace(context, initData.inStream);
          }
          // tmpValue is still null when the tag lookup failed, so the hook is skipped then.
          if (tmpValue != null)
            workAfterDecoding(context, typeIndex, tmpValue, false);
          throw e;
        }
        if (context.isEncodingTraceWhileDecoding())
        {
          IEncodingTracer  tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
          tracer.stopDecodingTrace(context, initData.inStream);
        }
        //post-decoding call
        workAfterDecoding(context, typeIndex, tmpValue, true);
        // Stream state 2 is set only on the success path; a failure leaves the state set at the
        // start.
        context.setStreamState(Context.STREAM_STATE_FINAL);
      }
      catch (Exception javaExc)
      {
        handleException(context, javaExc);
      }
      // If handleException returns normally, a TypedValue is still built, with typeIndex 0 and a
      // null value when the failure came before value creation.
      retCode = new TypedValue(typeIndex, tmpValue);
      return retCode;
    }


    /**
     * this decoding entry decodes a value of a known type from a Java stream into the given value.
     * @param context the global context
     * @param typeIndex the index (in the syntax) of the type that is being decoded
     * @param targValue the value to decode into
     * @param source the source stream for reading the binary data.
     * @param maxPduLen the maximum length the encoding may have
     * @return the number of bytes read
     * @throws Asn1ValueException to report back non-conformance or damaged data for decoding
     * @throws IOException if the Java stream raises an I/O error.
     */
    public static int decode(Context context, int typeIndex, IValue targValue, InputStream source, int maxPduLen) throws Asn1ValueException, IOException
    {
      int retCode = 0;
      DerDecoder der = new DerDecoder(context, targValue, source);
      der.berRule = 4;

      // In this entry maxPduLen goes to the decoder directly, while the first entry passes it
      // through BerDecoding.
      der.maxPduLen = maxPduLen;

      try
      {
        //the pre-decoding call
        workBeforeDecoding(context, typeIndex);
        AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();

        TypeAssignment typeAss = abstractSyntax.getTypeAssignment(typeIndex);

        //decode into the specified value
        if (context.isEncodingTraceWhileDecoding())
        {
          IEncodingTracer  tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
          der.inStream = tracer.startDecodingTrace(context, der.inStream);
        }
        context.setStreamState(Context.STREAM_STATE_UNDEFINED);
        try
        {
          typeAss.accept(der);
        }
        catch (Exception e)
        {
          context.valuePath.clear(false);
          if (context.isEncodingTraceWhileDecoding())
          {
            IEncodingTracer  tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
            tracer.stopDecodingTrace(context, der.inStream);
          }
          // targValue is supplied by the caller and is never null, so the failure hook always runs
          // here.
          workAfterDecoding(context, typeIndex, targValue, false);
          throw e;
        }
        if (context.isEncodingTraceWhileDecoding())
        {
          IEncodingTracer  tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
          tracer.stopDecodingTrace(context, der.inStream);
        }
        //a post-decoding call
        workAfterDecoding(context, typeIndex, targValue, true);
        context.setStreamState(Context.STREAM_STATE_FINAL);
      }
      catch (Exception javaExc)
      {
        handleException(context, javaExc);
      }
      // The length is recorded after the outer catch, so it is also set when handleException
      // returns after a failure.
      context.setEncodingLength(der.bytesRead);
      retCode = der.bytesRead;
      return retCode;
    }

    //new instance of DER decoder
    private DerDecoder(Context context, IValue inValue, InputStream source)
    {
      super(context, inValue, source);
    }

    private DerDecoder(Context context, IValue tmpValue, InputStream source, BerDecoding initData)
    {
      super(context, tmpValue, source, initData);
    }

    /**
     * see base implementation : this additionally checks that the value being decoded is a SET value.
     */
    public void visit(Set input) throws Exception
    {
      // A Set accepts an output value of nature 14 or 42; anything else is rejected at the current
      // byte offset before the base visit reads it.
      if(!(outValue.asnIsNature(IType.NATURE_SET) || outValue.asnIsNature(IType.NATURE_EXT_SET)))
        throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
      super.visit(input);
    }


}
