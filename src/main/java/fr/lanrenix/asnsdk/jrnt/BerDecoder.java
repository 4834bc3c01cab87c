package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InconsistentStructureException;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.si.IEncodingTracer;
import fr.lanrenix.asnsdk.japi.vi.IBitStringValue;
import fr.lanrenix.asnsdk.japi.vi.IBooleanValue;
import fr.lanrenix.asnsdk.japi.vi.IChoiceValue;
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
import fr.lanrenix.asnsdk.japi.vi.TypedValue;
import fr.lanrenix.asnsdk.jrnt.ber.BerDecoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import fr.lanrenix.asnsdk.japi.vi.IType;

/**
 * this class is a simple decoder based on the Runtime Visitor pattern: it decodes a BER encoding
 * (ITU-T X.690) read from a Java stream into a value. DerDecoder reuses it with the DER rule.
 */
public class BerDecoder extends RuntimeDecoder
{
    /** no TL of the enclosing constructed value is pending (see readNextTL) */
    private static final int TL_NONE = 0;
    /** the TL of the next element has been read and is not used yet */
    private static final int TL_READ = 1;
    /** the end of the enclosing constructed value has been reached and popped */
    private static final int TL_END = 2;

    /** the value being filled by the decoding */
    protected IValue outValue;

    /** the BER reader; made from inStream when the walk starts, unless given to the constructor */
    protected BerDecoding decoder;

    /** the number of bytes of the decoded PDU, set when the walk ends */
    protected int bytesRead;

    /** the maximum length the encoding may have */
    protected int maxPduLen;

    /** the stream read by the decoder */
    protected InputStream inStream;

    /** the rule stored in unknown extensions and open types: 3 BER, 4 DER */
    protected short berRule = 3;

    /** values of the components referenced by at-notations */
    protected AtNotationContext atNotationContext;

    /** decode contained and open type values into the existing decoded values only */
    protected boolean decodeToSetOffset;

    /** shift of the offsets of a value decoded from a contained encoding */
    private int additionalOffset = 0;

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
      // Stays 0 until the first tag is matched, so a failure before that reports type index 0.
      int typeIndex = 0;

      BerDecoding initData = new BerDecoding(context, source, maxPduLen);

      try
      {
        if (context.isEncodingTraceWhileDecoding())
        {
          IEncodingTracer  tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
          // Only initData's stream is wrapped; the decoder built below reads through initData, so
          // the trace sees every byte.
          initData.inStream = tracer.startDecodingTrace(context, initData.inStream);
        }
        context.setStreamState(Context.STREAM_STATE_UNDEFINED);

        // the first tag gives the type of the PDU
        initData.readTL(context);
        try
        {
          AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();
          BerTagTypeAssMap[] berTagMap = abstractSyntax.berTagTypeAssMap;
          TypeAssignment typeAss = null;
          int i = 0;

          // The first matching entry stops the walk; an entry with an empty tag matches any tag,
          // so entry order matters.
          while (i < berTagMap.length)
          {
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
                  // The " -" prefix is added only when the tag text is not blank.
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
          // The walk reaches the end only when no entry matched; a match either breaks or throws.
          if (i == berTagMap.length)
          {
            throw new InvalidValueException("the tag is not a known tag", initData.bytesRead, context.valuePath);
          }
          // Created before the walk so that a failure can still hand it to workAfterDecoding.
          tmpValue = context.getValueFactory().asnCreateValue(context, typeAss);

          // initData already holds the first tag and length
          BerDecoder ber = new BerDecoder(context, tmpValue, source, initData);
          // Set to BER explicitly; this value is stored in unknown extensions and open types.
          ber.berRule = 3;
          workBeforeDecoding(context, typeIndex);
          typeAss.accept(ber);
          // Here the encoding length is set only on success.
          context.setEncodingLength(ber.bytesRead);
        }
        catch (Exception e)
        {
          // clear(false) on failure; a successful walk clears the path with true in
          // visit(TypeAssignment).
          context.valuePath.clear(false);
          if (context.isEncodingTraceWhileDecoding())
          {
            IEncodingTracer  tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
            tracer.stopDecodingTrace(context, initData.inStream);
          }
          // workAfterDecoding runs only when a value exists; a failure in the tag lookup skips it.
          if (tmpValue != null)
            workAfterDecoding(context, typeIndex, tmpValue, false);
          // Rethrown after the trace is stopped, so the outer catch passes it to handleException.
          throw e;
        }
        if (context.isEncodingTraceWhileDecoding())
        {
          IEncodingTracer  tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
          tracer.stopDecodingTrace(context, initData.inStream);
        }
        workAfterDecoding(context, typeIndex, tmpValue, true);
        context.setStreamState(Context.STREAM_STATE_FINAL);
      }
      catch (Exception javaExc)
      {
        handleException(context, javaExc);
      }
      // Reached only when handleException returns; the value may then be null or partly filled.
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
      // No reader yet: visit(TypeAssignment) builds it from inStream, which lets the tracer wrap
      // inStream below first.
      BerDecoder ber = new BerDecoder(context, targValue, source);
      ber.berRule = 3;
      // Replaces the configured default set by the constructor.
      ber.maxPduLen = maxPduLen;

      try
      {
        workBeforeDecoding(context, typeIndex);
        AbstractSyntax abstractSyntax = (AbstractSyntax) context.getAbstractSyntax();

        // An index with no assignment gives null, and the accept below then fails through the
        // error path.
        TypeAssignment typeAss = abstractSyntax.getTypeAssignment(typeIndex);

        if (context.isEncodingTraceWhileDecoding())
        {
          IEncodingTracer  tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
          // Must come before accept, because the reader is created from inStream only when the
          // walk starts.
          ber.inStream = tracer.startDecodingTrace(context, ber.inStream);
        }
        context.setStreamState(Context.STREAM_STATE_UNDEFINED);
        try
        {
          typeAss.accept(ber);
        }
        catch (Exception e)
        {
          context.valuePath.clear(false);
          if (context.isEncodingTraceWhileDecoding())
          {
            IEncodingTracer  tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
            tracer.stopDecodingTrace(context, ber.inStream);
          }
          workAfterDecoding(context, typeIndex, targValue, false);
          throw e;
        }
        if (context.isEncodingTraceWhileDecoding())
        {
          IEncodingTracer  tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
          tracer.stopDecodingTrace(context, ber.inStream);
        }
        workAfterDecoding(context, typeIndex, targValue, true);
        context.setStreamState(Context.STREAM_STATE_FINAL);
      }
      catch (Exception javaExc)
      {
        handleException(context, javaExc);
      }
      // Also set after a handled failure; bytesRead is still 0 unless visit(TypeAssignment)
      // completed.
      context.setEncodingLength(ber.bytesRead);
      retCode = ber.bytesRead;
      return retCode;
    }

    /**
     * new decoder; the BER reader is made from inStream and maxPduLen when the walk starts.
     * @param context the global context
     * @param value the value to decode into
     * @param source the stream to read
     */
    protected BerDecoder(Context context, IValue value, InputStream source)
    {
      super(context);
      this.outValue = value;
      this.inStream = source;
      // A default that the static entry points can override.
      this.maxPduLen = ConfigurationManager.getMaxPduLength();
      // Each decoder has its own at-notation values; they are not shared between decodings.
      this.atNotationContext = new AtNotationContext();
      // Read once; changing the context during the walk has no effect on this decoder.
      this.decodeToSetOffset = context.isDecodeToSetOffset();
    }

    /**
     * new decoder working with a BER reader that has already read the first tag and length.
     * @param context the global context
     * @param value the value to decode into
     * @param source the stream to read
     * @param initData the BER reader to go on with
     */
    protected BerDecoder(Context context, IValue value, InputStream source, BerDecoding initData)
    {
      this(context, value, source);
      // initData has already read the first TL, so visit(TypeAssignment) does not read it again.
      this.decoder = initData;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // tools
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Compare an array of bytes with a tag.
     * @param bytes array of bytes.
     * @param count number of bytes in the byte array.
     * @param berTag the BER tag.
     * @return true if bytes = berTag or the tag is empty; false otherwise.
     */
    protected static boolean compareByteArrayAndTag(byte[] bytes, int count, BerTag berTag)
    {
      // An empty tag matches any byte array.
      int berTagCount = berTag.value.count;
      if (berTagCount == 0)
      {
        return true;
      }
      // tlBuffer may hold more than the tag, so only the first count bytes are compared, and only
      // when the lengths agree.
      if (berTagCount != count)
      {
        return false;
      }
      byte[] berTagValue = berTag.value.value;
      int tagOffset = berTag.value.offset;
      for (int i = 0; i < count; ++i)
      {
        // The tag bytes start at its offset inside a shared array.
        if (bytes[i] != berTagValue[i + tagOffset])
        {
          return false;
        }
      }
      return true;
    }

    /**
     * Decodes a type behind its tags (outermost first), the TL of the outermost tag being already
     * read: each explicit tag is checked and opened, the type is visited, then the explicit tags
     * are closed. An empty tag (untagged CHOICE or open type) matches any tag.
     */
    protected void decodeTaggedType(BerTag[] berTag, Type type) throws Exception
    {
      // A null array means no tag: the type reads the pending TL directly.
      int count = (berTag == null) ? 0 : berTag.length;
      for (int i = 0; i < count; i++)
      {
        // The caller has read the outer TL; each inner explicit tag needs its own TL read inside
        // the outer one.
        if (i > 0)
        {
          decoder.readTL(context);
        }
        if (!compareByteArrayAndTag(decoder.tlBuffer, decoder.tagCount, berTag[i]))
        {
          throw new InconsistentStructureException("Unexpected tag", decoder.bytesRead, context.valuePath);
        }
      }
      // The type reads its contents under the TL of its innermost tag.
      type.accept(this);
      if (count > 1)
      {
        // Closes the explicit tags opened around the type: three tags give 2 pops, a single tag
        // gives none.
        decoder.popTaggedTypes(context, count - 1);
      }
    }

    /**
     * Reads the TL of the next element of the current constructed value unless one is pending.
     * @param state TL_NONE, TL_READ or TL_END
     * @return TL_READ when a TL is pending, TL_END when the constructed value is ended
     */
    private int readNextTL(int state) throws Exception
    {
      // A pending TL or a reached end is kept, so a tag refused by an optional component is
      // offered to the next one.
      if (state != TL_NONE)
      {
        return state;
      }
      // The end is tested first, so nothing past the enclosing constructed value is read.
      if (decoder.endReached(context))
      {
        return TL_END;
      }
      decoder.readTL(context);
      return TL_READ;
    }

    /**
     * true if the pending tag is one of the allowed tags, or, without them, the first tag of
     * the component.
     */
    private boolean isTagAllowed(BerTag[] allowedBerTag, BerTag[] berTag)
    {
      // When a list of allowed tags exists only that list counts, and berTag is ignored.
      if (allowedBerTag != null && allowedBerTag.length != 0)
      {
        for (int i = 0; i < allowedBerTag.length; i++)
        {
          if (compareByteArrayAndTag(decoder.tlBuffer, decoder.tagCount, allowedBerTag[i]))
          {
            return true;
          }
        }
        return false;
      }
      // No tag, as for an untagged CHOICE or open type, accepts any pending tag.
      if (berTag == null || berTag.length == 0)
      {
        return true;
      }
      // Only the outermost tag is compared; decodeTaggedType checks the inner ones.
      return compareByteArrayAndTag(decoder.tlBuffer, decoder.tagCount, berTag[0]);
    }

    /**
     * true if the pending tag may start the components, up to the first mandatory one.
     */
    private boolean isTagAllowed(SetSeqNamedType[] namedTypes, int first, int count)
    {
      // Stops after the first mandatory component, which must come before any later one. For
      // optional, optional, mandatory, optional only the first three are tried.
      for (int i = first; i < first + count; i++)
      {
        if (isTagAllowed(namedTypes[i].allowedBerTag, namedTypes[i].berTag))
        {
          return true;
        }
        if (namedTypes[i].isMandatory)
        {
          break;
        }
      }
      return false;
    }

    /** true if the pending tag starts the given extension addition */
    private boolean isExtensionPresent(SetSeqExtensionAddition extensionAdd)
    {
      if (extensionAdd.allowedBerTag != null && extensionAdd.allowedBerTag.length != 0)
      {
        return isTagAllowed(extensionAdd.allowedBerTag, null);
      }
      // Without a list of tags, the components of the group up to its first mandatory one decide.
      return isTagAllowed(extensionAdd.root, 0, extensionAdd.root.length);
    }

    /** true if the pending tag starts the second root part of the sequence */
    private boolean isRoot2Start(Sequence runtimeNode)
    {
      // With no second root part, every remaining tag before the end is an unknown extension.
      if (runtimeNode.root2Count == 0)
      {
        return false;
      }
      if (runtimeNode.root2AllowedBerTag != null && runtimeNode.root2AllowedBerTag.length != 0)
      {
        return isTagAllowed(runtimeNode.root2AllowedBerTag, null);
      }
      return isTagAllowed(runtimeNode.root, runtimeNode.root1Count, runtimeNode.root2Count);
    }

    /**
     * true if the field at index is mandatory: bit index of the mask (first bit the most
     * significant one of the first byte), or isMandatory when there is no mask.
     */
    private static boolean isMandatoryField(ByteString mandatoryMask, int index, SetSeqNamedType namedType)
    {
      if (mandatoryMask == null)
      {
        return namedType.isMandatory;
      }
      // Index 10 tests byte 1 with mask 0x80 >> 2 = 0x20.
      int byteIndex = index >> 3;
      // Bits beyond the end of the mask count as not mandatory.
      if (byteIndex >= mandatoryMask.count)
      {
        return false;
      }
      return (mandatoryMask.value[mandatoryMask.offset + byteIndex] & (0x80 >> (index & 7))) != 0;
    }

    /** reports a missing mandatory field through the error handler */
    private void missingField() throws Asn1ValueException
    {
      ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
          new InvalidStructureException("the value has a mandatory field missing", decoder.bytesRead, context.valuePath));
    }

    /** keeps the pending TLV as an unknown extension of the SET or SEQUENCE value */
    private void decodeUnknownSetSeqExtension(IExtSetSeqValue localValue) throws Exception
    {
      // Starts at the TL already read, so the offsets cover the whole TLV kept by readOpenType.
      int beginOffset = decoder.bytesRead - decoder.tlCount;
      UnknownExtensionValue unknownExtension = new UnknownExtensionValue();
      unknownExtension.rule = berRule;
      unknownExtension.encoding = decoder.readOpenType(context);
      localValue.asnAddUnknownSetSeqExtension(context, unknownExtension);
      // Shifted by additionalOffset so that offsets inside a contained encoding point into the
      // outer encoding.
      localValue.asnSetUnknownSetSeqExtensionOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, 8, 8);
    }

    /**
     * Decodes a root component of a SEQUENCE when the pending tag allows it, or handles its
     * absence (missing mandatory field, DEFAULT value).
     * @return the new TL state
     */
    private int decodeComponent(Sequence runtimeNode, SetSeqNamedType namedType, ISetSeqValue localValue, int state) throws Exception
    {
      state = readNextTL(state);
      // If the tag does not match, the TL stays pending for the next component.
      if (state == TL_READ && isTagAllowed(namedType.allowedBerTag, namedType.berTag))
      {
        decodeNamedType(namedType, localValue);
        return TL_NONE;
      }
      if (namedType.isMandatory)
      {
        missingField();
      }
      else if (namedType.defaultValue != null)
      {
        if (context.isDefaultInstantiationWhileDecoding())
        {
          buildDefaultNamedType(localValue, namedType);
        }
        else if (runtimeNode.atNotationId != null)
        {
          namedType.buildTmpDefaultNamedType(localValue, context, atNotationContext);
        }
      }
      // Returns TL_READ or TL_END unchanged so the next component reuses it.
      return state;
    }

    /** builds the DEFAULT values of an absent extension addition, as PerDecoder does */
    private void buildAbsentExtension(Sequence runtimeNode, SetSeqExtensionAddition extensionAdd, ISetSeqValue localValue) throws Asn1ValueException
    {
      // Nothing to build when defaults are not instantiated and no at-notation needs them.
      if (runtimeNode.atNotationId == null && !context.isDefaultInstantiationWhileDecoding())
      {
        return;
      }
      // Only optionality 2 gets default values; any other value leaves the addition absent.
      if (2 != extensionAdd.optionality)
      {
        return;
      }
      if (!extensionAdd.isGroup)
      {
        // A single addition has exactly one component, root[0].
        if (null != extensionAdd.root[0].defaultValue)
        {
          if (context.isDefaultInstantiationWhileDecoding())
          {
            buildDefaultNamedType(localValue, extensionAdd.root[0]);
          }
          else
          {
            extensionAdd.root[0].buildTmpDefaultNamedType(localValue, context, atNotationContext);
          }
        }
      }
      else
      {
        for (int count = 0; count < extensionAdd.root.length; ++count)
        {
          SetSeqNamedType namedType = extensionAdd.root[count];
          if (null != namedType.defaultValue)
          {
            if (context.isDefaultInstantiationWhileDecoding())
            {
              buildExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, namedType);
            }
            else
            {
              namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, context, atNotationContext);
            }
          }
        }
      }
    }

    /** decodes a component whose TL is pending into a new field of the SET or SEQUENCE value */
    protected void decodeNamedType(SetSeqNamedType namedType, ISetSeqValue localValue) throws Exception
    {
      // Counts back over the TL already read: with bytesRead 12 and a 2-byte TL the field starts
      // at 10.
      int beginOffset = decoder.bytesRead - decoder.tlCount;
      // outValue points at the new field during the visit; the caller restores it.
      outValue = localValue.asnSetNewSetSeqValue(context, namedType);
      context.valuePath.push(namedType);
      decodeTaggedType(namedType.berTag, namedType.type);
      // A negative id marks a component that no at-notation refers to.
      if (0 <= namedType.atNotationId)
      {
        atNotationContext.setValue(namedType.atNotationId, outValue);
      }
      context.valuePath.pop();
      // The offsets are set after the whole TLV is read, so the end is known.
      outValue.asnSetOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, 8, 8);
    }

    /** decodes a component whose TL is pending into a new field of an extension group */
    protected void decodeGrpNamedType(SetSeqNamedType namedType, ISetSeqExtensionGroup group, IExtSetSeqValue localValue) throws Exception
    {
      int beginOffset = decoder.bytesRead - decoder.tlCount;
      outValue = localValue.asnSetNewSetSeqGroupValue(context, group, namedType);
      context.valuePath.push(namedType);
      decodeTaggedType(namedType.berTag, namedType.type);
      if (0 <= namedType.atNotationId)
      {
        atNotationContext.setValue(namedType.atNotationId, outValue);
      }
      context.valuePath.pop();
      outValue.asnSetOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, 8, 8);
    }

    /** builds the DEFAULT value of an absent component */
    protected void buildDefaultNamedType(ISetSeqValue localValue, SetSeqNamedType namedType) throws Asn1ValueException
    {
      IValue newValue = localValue.asnSetNewSetSeqValue(context, namedType);
      namedType.type.buildApiValue(context, atNotationContext, namedType.defaultValue, newValue);
      // setValue ignores negative ids, so there is no id test here.
      atNotationContext.setValue(namedType.atNotationId, newValue);
    }

    /** builds the DEFAULT value of an absent component of an extension group */
    protected void buildExtDefaultNamedType(IExtSetSeqValue localValue, SetSeqExtensionAddition extNamedType, SetSeqNamedType namedType) throws Asn1ValueException
    {
      IValue newValue = localValue.asnSetNewSetSeqGroupValue(context, extNamedType, namedType);
      namedType.type.buildApiValue(context, atNotationContext, namedType.defaultValue, newValue);
      atNotationContext.setValue(namedType.atNotationId, newValue);
    }

    /** decodes a contained encoding into the value of the contained type */
    private void decodeContainedValue(TypeAssignment localTypeAss, byte[] encoding) throws Exception
    {
      // The outer reader is saved, because the contained encoding is read through a reader of its
      // own.
      BerDecoding saveDecoder = decoder;
      // The new reader is bounded by the length of the contents.
      decoder = new BerDecoding(context, new ByteArrayInputStream(encoding), encoding.length);
      context.valuePath.push(localTypeAss);
      // A contained encoding starts with its own TL.
      decoder.readTL(context);
      decodeTaggedType(localTypeAss.berTag, localTypeAss.type);
      context.valuePath.pop();
      // The contained value starts at the first content byte, which is additionalOffset in outer
      // terms.
      outValue.asnSetOffset(additionalOffset, decoder.bytesRead + additionalOffset, 8, 8);
      // Restored so reading goes on after the string in the outer encoding.
      decoder = saveDecoder;
    }

    /** reads the text of an ISO 8601 time type */
    private String readTimeString() throws Exception
    {
      // The constructed form is accepted only under BER (rule 3); DER allows only the primitive
      // form.
      byte[] tmpVal = decoder.readOctetString(context, berRule == 3);
      return UnicodeStringValue.convertAsciiBytesToString(tmpVal, 0, tmpVal.length);
    }

    /** reports an invalid ISO 8601 time text through the error handler */
    private void invalidTime(Exception e) throws Asn1ValueException
    {
      ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
          new InvalidValueException(e.getMessage(), decoder.bytesRead, context.valuePath));
    }

    /** throws the error of a value of the wrong nature */
    private void checkNature(short nature) throws Asn1ValueException
    {
      // Tested before any byte is read, so a value of the wrong nature fails without consuming
      // input.
      if (!outValue.asnIsNature(nature))
        throw new InvalidStructureException("the value in decoded form is not consistent with its type", decoder.bytesRead, context.valuePath);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // visits
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * decodes the PDU: reads its first TL unless already read, then its tags and its type.
     */
    public void visit(TypeAssignment runtimeNode) throws Exception
    {
      // Null only on the typeIndex entry; the top-level entry passes a reader that has already
      // read the first TL.
      if (decoder == null)
      {
        decoder = new BerDecoding(context, inStream, maxPduLen);
        decoder.readTL(context);
      }
      int beginOffset = decoder.bytesRead - decoder.tlCount;
      context.valuePath.push(runtimeNode);
      decodeTaggedType(runtimeNode.berTag, runtimeNode.type);
      // Kept in a field because the static entry points read it after accept returns.
      bytesRead = decoder.bytesRead;
      outValue.asnSetOffset(beginOffset, bytesRead, 8, 8);
      // clear(true) on success; failure paths use clear(false).
      context.valuePath.clear(true);
    }

    /** decodes a BOOLEAN */
    public void visit(JrntBoolean runtimeNode) throws Exception
    {
      checkNature((short) 8);
      decoder.readBoolean(context, (IBooleanValue) outValue);
    }

    /** decodes an INTEGER held in an int */
    public void visit(IntInteger runtimeNode) throws Exception
    {
      checkNature((short) 2);
      ((IIntIntegerValue) outValue).asnSetIntValue(context, decoder.readIntInteger(context));
    }

    /** decodes an INTEGER held in a long */
    public void visit(LongInteger runtimeNode) throws Exception
    {
      checkNature((short) 3);
      decoder.readLongInteger(context, (ILongIntegerValue) outValue);
    }

    /** decodes an INTEGER held in its two's complement octets */
    public void visit(HugeInteger runtimeNode) throws Exception
    {
      checkNature((short) 4);
      decoder.readHugeInteger(context, (IOctetStringValue) outValue);
    }

    /** decodes a REAL, kept as its content octets */
    public void visit(Real runtimeNode) throws Exception
    {
      checkNature((short) 20);
      byte[] realValue = decoder.readOctetString(context, false);
      // The octets are stored whatever the check says, unless the error handler throws.
      if (!RealToolkit.checkBerFormat(realValue))
      {
        ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
            new InvalidValueException("the REAL encoding is invalid", decoder.bytesRead, context.valuePath));
      }
      ((IOctetStringValue) outValue).asnSetOSValue(context, realValue);
    }

    /** decodes an ENUMERATED; an unknown value of an extensible type is kept as an unknown extension */
    public void visit(Enumerated runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      // Taken before the read so the range covers the whole TLV.
      int beginOffset = decoder.bytesRead - decoder.tlCount;
      int value = decoder.readIntInteger(context);
      // The root is searched first; the extensions are searched only for an extensible type.
      for (int i = 0; i < runtimeNode.root.length; i++)
      {
        if (runtimeNode.root[i].value == value)
        {
          ((IEnumeratedValue) outValue).asnSetEnumeratedValue(context, value);
          return;
        }
      }
      if (runtimeNode.isExtensible)
      {
        for (int i = 0; i < runtimeNode.extensions.length; i++)
        {
          if (runtimeNode.extensions[i].value == value)
          {
            ((IEnumeratedValue) outValue).asnSetEnumeratedValue(context, value);
            return;
          }
        }
        // the content octets are kept
        UnknownExtensionValue unknownExtension = new UnknownExtensionValue();
        unknownExtension.rule = berRule;
        unknownExtension.encoding = decoder.getIntBuffer();
        ((IExtEnumeratedValue) outValue).asnSetUnknownEnumeratedExtension(context, unknownExtension);
        ((IExtEnumeratedValue) outValue).asnSetUnknownEnumeratedExtensionOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, 8, 8);
        return;
      }
      // Thrown directly instead of through the error handler.
      throw new InvalidValueException("the value has an invalid enumerated value", decoder.bytesRead, context.valuePath);
    }

    /** decodes a NULL: empty contents */
    public void visit(Null runtimeNode) throws Exception
    {
      checkNature((short) 1);
      // Only the primitive form is read, and any content octet is an error.
      if (decoder.readOctetString(context, false).length != 0)
      {
        throw new InvalidValueException("the data in encoding stream do not have a valid BER structure", decoder.bytesRead, context.valuePath);
      }
    }

    /** decodes a SET OF as a SEQUENCE OF */
    public void visit(SetOf runtimeNode) throws Exception
    {
      visit((SequenceOf) runtimeNode);
    }

    /** decodes a SEQUENCE OF: one element per TLV up to the end of the contents */
    public void visit(SequenceOf runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      ISetSeqOfValue localValue = (ISetSeqOfValue) outValue;
      context.valuePath.push(runtimeNode.namedType);
      context.valuePath.pop();
      while (!decoder.endReached(context))
      {
        // Each element's TL is read here; decodeTaggedType checks its tag.
        decoder.readTL(context);
        int beginOffset = decoder.bytesRead - decoder.tlCount;
        // A new occurrence is pushed for every element so error paths name its rank.
        context.valuePath.pushNewOcc(runtimeNode.namedType);
        outValue = localValue.asnAddNewSetSeqOfValue(context, runtimeNode.namedType);
        decodeTaggedType(runtimeNode.namedType.berTag, runtimeNode.namedType.type);
        context.valuePath.pop();
        // The element range includes its TL.
        outValue.asnSetOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, 8, 8);
      }
      // Restored after the loop; with empty contents the list stays empty.
      outValue = localValue;
    }

    /**
     * decodes a SEQUENCE: root components in order (absent ones found by their tag), then the
     * extension additions, the unknown extensions and the second root part.
     */
    public void visit(Sequence runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      ISetSeqValue localValue = (ISetSeqValue) outValue;
      if (null != runtimeNode.atNotationId)
      {
        // Clears the ids of this SEQUENCE so values of an earlier value are not seen by the table
        // constraints.
        atNotationContext.resetValues(runtimeNode.atNotationId);
      }
      // At most one TL is pending at a time, carried from component to component.
      int state = TL_NONE;
      for (int nbItem = 0; nbItem < runtimeNode.root1Count; ++nbItem)
      {
        state = decodeComponent(runtimeNode, runtimeNode.root[nbItem], localValue, state);
      }
      if (runtimeNode.isExtensible)
      {
        for (int nbItem = 0; nbItem < runtimeNode.extensionCount; ++nbItem)
        {
          SetSeqExtensionAddition extensionAdd = runtimeNode.extensions[nbItem];
          state = readNextTL(state);
          if (state == TL_READ && isExtensionPresent(extensionAdd))
          {
            if (!extensionAdd.isGroup)
            {
              decodeNamedType(extensionAdd.root[0], localValue);
              state = TL_NONE;
            }
            else
            {
              // The group range starts at its first component's TL.
              int groupOffset = decoder.bytesRead - decoder.tlCount;
              // Moves on only when a component is decoded; the range ends after the last decoded
              // one.
              int groupEnd = groupOffset;
              for (int nbExtItem = 0; nbExtItem < extensionAdd.root.length; ++nbExtItem)
              {
                SetSeqNamedType namedType = extensionAdd.root[nbExtItem];
                // The first pass reuses the TL already accepted by isExtensionPresent.
                state = readNextTL(state);
                if (state == TL_READ && isTagAllowed(namedType.allowedBerTag, namedType.berTag))
                {
                  decodeGrpNamedType(namedType, extensionAdd, (IExtSetSeqValue) localValue);
                  groupEnd = decoder.bytesRead;
                  state = TL_NONE;
                }
                else if (namedType.isMandatory)
                {
                  missingField();
                }
                else if (namedType.defaultValue != null)
                {
                  if (context.isDefaultInstantiationWhileDecoding())
                  {
                    buildExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, namedType);
                  }
                  else if (runtimeNode.atNotationId != null)
                  {
                    namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, context, atNotationContext);
                  }
                }
              }
              ((IExtSetSeqValue) localValue).asnSetSetSeqGroupValueOffset(context, groupOffset + additionalOffset,
                  groupEnd + additionalOffset, 8, 8, extensionAdd);
            }
          }
          else
          {
            buildAbsentExtension(runtimeNode, extensionAdd, localValue);
          }
        }
        // what is left before the second root part are unknown extensions
        state = readNextTL(state);
        // Stops at the end of the contents or at a tag that starts the second root part.
        while (state == TL_READ && !isRoot2Start(runtimeNode))
        {
          decodeUnknownSetSeqExtension((IExtSetSeqValue) localValue);
          // TL_NONE forces a new read after each TLV kept.
          state = readNextTL(TL_NONE);
        }
      }
      for (int nbItem = 0; nbItem < runtimeNode.root2Count; ++nbItem)
      {
        state = decodeComponent(runtimeNode, runtimeNode.root[runtimeNode.root1Count + nbItem], localValue, state);
      }
      state = readNextTL(state);
      // Any TLV left after the last component is an error; TL_END is the only normal ending.
      if (state == TL_READ)
      {
        throw new InconsistentStructureException("Unexpected tag", decoder.bytesRead, context.valuePath);
      }
      // Restored before the end callback so it sees the SEQUENCE value.
      outValue = localValue;
      localValue.asnEndOfSetSeqValue(context);
    }

    /**
     * decodes a SET: components in any order, found through the tag map; then the missing
     * mandatory components are reported and the DEFAULT values built.
     */
    public void visit(Set runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      ISetSeqValue localValue = (ISetSeqValue) outValue;
      if (null != runtimeNode.atNotationId)
      {
        atNotationContext.resetValues(runtimeNode.atNotationId);
      }
      // Root slots come first, then one slot per extension addition: with 3 roots and 2 additions,
      // fieldNb 4 is extensions[1].
      int rootCount = runtimeNode.root1Count + runtimeNode.root2Count;
      // A type that is not extensible has no extension slots, so such a field number falls into
      // the unknown tag branch.
      int extensionCount = runtimeNode.isExtensible ? runtimeNode.extensionCount : 0;
      boolean[] found = new boolean[rootCount + extensionCount];
      BerTagMap[] berTagMap = runtimeNode.berTagMap;

      while (!decoder.endReached(context))
      {
        decoder.readTL(context);
        int fieldNb = -1;
        // The first matching entry wins, so an empty tag in the map catches every tag after it.
        for (int i = 0; berTagMap != null && i < berTagMap.length; i++)
        {
          if (compareByteArrayAndTag(decoder.tlBuffer, decoder.tagCount, berTagMap[i].berTag))
          {
            fieldNb = berTagMap[i].fieldNumber;
            break;
          }
        }
        // An unknown or out-of-range field is kept as an unknown extension only for an extensible
        // type.
        if (fieldNb < 0 || fieldNb >= found.length)
        {
          if (!runtimeNode.isExtensible)
          {
            throw new InconsistentStructureException("Unexpected tag", decoder.bytesRead, context.valuePath);
          }
          decodeUnknownSetSeqExtension((IExtSetSeqValue) localValue);
          continue;
        }
        if (fieldNb < rootCount)
        {
          // A repeated field is thrown directly, not passed to the error handler.
          if (found[fieldNb])
          {
            throw new InvalidStructureException("the actual field is already decoded", decoder.bytesRead, context.valuePath);
          }
          found[fieldNb] = true;
          decodeNamedType(runtimeNode.root[fieldNb], localValue);
        }
        else
        {
          SetSeqExtensionAddition extensionAdd = runtimeNode.extensions[fieldNb - rootCount];
          if (!extensionAdd.isGroup)
          {
            if (found[fieldNb])
            {
              throw new InvalidStructureException("the actual field is already decoded", decoder.bytesRead, context.valuePath);
            }
            found[fieldNb] = true;
            decodeNamedType(extensionAdd.root[0], localValue);
          }
          else
          {
            // Inside a group the component is chosen by its own tag; repeats are found through the
            // value, not through found.
            SetSeqNamedType namedType = null;
            for (int i = 0; i < extensionAdd.root.length; i++)
            {
              if (isTagAllowed(extensionAdd.root[i].allowedBerTag, extensionAdd.root[i].berTag))
              {
                namedType = extensionAdd.root[i];
                break;
              }
            }
            if (namedType == null)
            {
              throw new InconsistentStructureException("Unexpected tag", decoder.bytesRead, context.valuePath);
            }
            if (null != ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, extensionAdd, namedType))
            {
              throw new InvalidStructureException("the actual field is already decoded", decoder.bytesRead, context.valuePath);
            }
            decodeGrpNamedType(namedType, extensionAdd, (IExtSetSeqValue) localValue);
          }
        }
      }

      // Absent fields can be known only after the whole SET is read.
      for (int i = 0; i < rootCount; i++)
      {
        SetSeqNamedType namedType = runtimeNode.root[i];
        if (!found[i])
        {
          if (isMandatoryField(runtimeNode.mandatoryMask, i, namedType))
          {
            missingField();
          }
          else if (namedType.defaultValue != null)
          {
            if (context.isDefaultInstantiationWhileDecoding())
            {
              buildDefaultNamedType(localValue, namedType);
            }
            else if (runtimeNode.atNotationId != null)
            {
              namedType.buildTmpDefaultNamedType(localValue, context, atNotationContext);
            }
          }
        }
      }
      for (int i = 0; i < extensionCount; i++)
      {
        SetSeqExtensionAddition extensionAdd = runtimeNode.extensions[i];
        // Only a group that is present must hold its mandatory components.
        if (extensionAdd.isGroup && ((IExtSetSeqValue) localValue).asnIsSetSeqGroupPresent(context, extensionAdd))
        {
          // a present group must hold its mandatory components
          for (int j = 0; j < extensionAdd.root.length; j++)
          {
            SetSeqNamedType namedType = extensionAdd.root[j];
            if (null == ((IExtSetSeqValue) localValue).asnGetSetSeqGroupValue(context, extensionAdd, namedType))
            {
              if (isMandatoryField(extensionAdd.mandatoryMask, j, namedType))
              {
                missingField();
              }
              else if (namedType.defaultValue != null)
              {
                if (context.isDefaultInstantiationWhileDecoding())
                {
                  buildExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, namedType);
                }
                else if (runtimeNode.atNotationId != null)
                {
                  namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue) localValue, extensionAdd, context, atNotationContext);
                }
              }
            }
          }
        }
        else if (extensionAdd.isGroup || !found[rootCount + i])
        {
          // Absent groups and absent single additions get their DEFAULT values.
          buildAbsentExtension(runtimeNode, extensionAdd, localValue);
        }
      }
      outValue = localValue;
      localValue.asnEndOfSetSeqValue(context);
    }

    /**
     * decodes a CHOICE: the alternative is found from the pending tag through the tag map; an
     * unknown tag of an extensible type is kept as an unknown extension.
     */
    public void visit(Choice runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      IChoiceValue localValue = (IChoiceValue) outValue;
      // A CHOICE has no TL of its own here: the pending TL belongs to the alternative.
      int beginOffset = decoder.bytesRead - decoder.tlCount;
      ChoiceNamedType namedType = null;
      BerTagMap[] berTagMap = runtimeNode.berTagMap;
      for (int i = 0; berTagMap != null && i < berTagMap.length; i++)
      {
        if (compareByteArrayAndTag(decoder.tlBuffer, decoder.tagCount, berTagMap[i].berTag))
        {
          // fieldNumber indexes the alternatives of the CHOICE.
          namedType = runtimeNode.namedType[berTagMap[i].fieldNumber];
          break;
        }
      }
      if (namedType != null)
      {
        outValue = localValue.asnSetNewChoiceValue(context, namedType);
        context.valuePath.push(namedType);
        decodeTaggedType(namedType.berTag, namedType.type);
        outValue.asnSetOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, 8, 8);
        // Restored before the pop so callers see the CHOICE value.
        outValue = localValue;
        context.valuePath.pop();
      }
      else if (runtimeNode.isExtensible)
      {
        UnknownExtensionValue unknownExtension = new UnknownExtensionValue();
        unknownExtension.rule = berRule;
        // The whole TLV of the unknown alternative is kept.
        unknownExtension.encoding = decoder.readOpenType(context);
        ((IExtChoiceValue) localValue).asnSetUnknownChoiceExtension(context, unknownExtension);
        ((IExtChoiceValue) localValue).asnSetUnknownChoiceExtensionOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, 8, 8);
      }
      else
      {
        throw new InvalidStructureException("the value has an invalid choice alternative", decoder.bytesRead, context.valuePath);
      }
    }

    /** decodes an OCTET STRING, primitive or (BER only) constructed */
    public void visit(OctetString runtimeNode) throws Exception
    {
      checkNature((short) 5);
      ((IOctetStringValue) outValue).asnSetOSValue(context, decoder.readOctetString(context, berRule == 3));
    }

    /** decodes a BIT STRING, primitive or constructed */
    public void visit(BitString runtimeNode) throws Exception
    {
      checkNature((short) 10);
      ByteArrayOutputStream bString = new ByteArrayOutputStream();
      // The bits go to bString; the count is returned because the last byte may be partly used.
      int bitCount = decoder.readBitString(context, bString);
      ((IBitStringValue) outValue).asnSetBSValue(context, bString.toByteArray(), bitCount);
    }

    /**
     * decodes a BIT STRING CONTAINING: the contained value is decoded when automatic decoding
     * is on, otherwise the encoding is kept.
     */
    public void visit(ContainingBitString runtimeNode) throws Exception
    {
      checkNature((short) 43);
      int beginOffset = decoder.bytesRead - decoder.tlCount;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      int bitCount = decoder.readBitString(context, bos);
      decodeContaining((IOpenTypeValue) outValue, runtimeNode.containingTypeAss, runtimeNode.encodedByValue,
          bos.toByteArray(), bitCount, beginOffset);
    }

    /**
     * decodes an OCTET STRING CONTAINING: the contained value is decoded when automatic decoding
     * is on, otherwise the encoding is kept.
     */
    public void visit(ContainingOctetString runtimeNode) throws Exception
    {
      checkNature((short) 44);
      int beginOffset = decoder.bytesRead - decoder.tlCount;
      byte[] tmpVal = decoder.readOctetString(context, berRule == 3);
      // A bit count of -1 marks octet contents.
      decodeContaining((IOpenTypeValue) outValue, runtimeNode.containingTypeAss, runtimeNode.encodedByValue,
          tmpVal, -1, beginOffset);
    }

    /**
     * Decodes the contents of a BIT or OCTET STRING CONTAINING (bitCount -1 for an OCTET STRING):
     * the contained value when automatic decoding is on, otherwise the encoding is kept.
     */
    protected void decodeContaining(IOpenTypeValue localValue, TypeAssignment localTypeAss,
        ObjectIdentifierValue encodedByValue, byte[] contents, int bitCount, int beginOffset) throws Exception
    {
      // Decoded only with automatic decoding, no ENCODED BY, non-empty contents and, in offset
      // mode, an existing decoded value.
      if (context.isAutomaticDecoding()
          && encodedByValue == null
          && contents.length != 0
          && (!decodeToSetOffset || localValue.asnIsDecodedValue(context)))
      {
        int savAdditionalOffset = additionalOffset;
        // bytesRead is already past the contents, so subtracting their length gives the first
        // content byte: 5 bytes ending at 20 add 15.
        additionalOffset += decoder.bytesRead - contents.length;
        if (!decodeToSetOffset)
        {
          // A new value is created; in offset mode the existing decoded value is filled again
          // instead.
          outValue = context.getValueFactory().asnCreateValue(context, localTypeAss);
          localValue.asnSetDecodedValue(context, localTypeAss.typeIndex, outValue);
        }
        else
        {
          outValue = localValue.asnGetDecodedValue(context);
        }
        decodeContainedValue(localTypeAss, contents);
        // Restored so offsets after the string are not shifted.
        additionalOffset = savAdditionalOffset;
      }
      else
      {
        short rule = berRule;
        if (encodedByValue != null)
        {
          // The rule named by ENCODED BY replaces this decoder's rule in the kept value.
          rule = encodedByValue.getEncodingRule();
        }
        localValue.asnSetEncodedValue(context, rule, contents, bitCount);
        localValue.asnSetEncodedValueOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, 8, 8);
      }
      outValue = localValue;
    }

    /** decodes a character string whose characters have a fixed size */
    public void visit(KnownMultiplierCharacterString runtimeNode) throws Exception
    {
      short nature = runtimeNode.getNature();
      checkNature(nature);
      byte[] tmpVal = decoder.readOctetString(context, berRule == 3);
      // The position after the contents is passed for conversion errors.
      String value = UnicodeStringValue.convertToStringValue(context, tmpVal, nature, decoder.bytesRead);
      ((IUnicodeStringValue) outValue).asnSetUSValue(context, value);
    }

    /** decodes a character string whose characters have no fixed size */
    public void visit(NonKnownMultiplierCharacterString runtimeNode) throws Exception
    {
      short nature = runtimeNode.getNature();
      checkNature(nature);
      // Taken before the read; it is the position passed for conversion errors.
      int beginOffset = decoder.bytesRead;
      byte[] tmpVal = decoder.readOctetString(context, berRule == 3);
      // These natures are Unicode strings, the others stay octets.
      if (nature == IType.NATURE_UTF8_STRING || nature == IType.NATURE_OID_IRI || nature == IType.NATURE_RELATIVE_OID_IRI)
      {
        String value = UnicodeStringValue.convertToStringValue(context, tmpVal, nature, beginOffset);
        ((IUnicodeStringValue) outValue).asnSetUSValue(context, value);
      }
      else
      {
        ((IOctetStringValue) outValue).asnSetOSValue(context, tmpVal);
      }
    }

    /** decodes an OID-IRI as a character string */
    public void visit(OidIRI runtimeNode) throws Exception
    {
      visit((NonKnownMultiplierCharacterString) runtimeNode);
    }

    /** decodes a RELATIVE-OID-IRI as a character string */
    public void visit(RelativeOidIRI runtimeNode) throws Exception
    {
      visit((NonKnownMultiplierCharacterString) runtimeNode);
    }

    /** decodes a UTCTime or a GeneralizedTime */
    public void visit(Time runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      byte[] tmpVal = decoder.readOctetString(context, berRule == 3);
      String stringValue = UnicodeStringValue.convertAsciiBytesToString(tmpVal, 0, tmpVal.length);
      boolean isValid;
      // The value's nature decides between the UTCTime and GeneralizedTime checks.
      if (outValue.asnIsNature(IType.NATURE_UTC_TIME))
      {
        isValid = UtcTimeToolkit.isValid(stringValue);
      }
      else
      {
        isValid = GeneralizedTimeToolkit.isValid(stringValue);
      }
      if (!isValid)
      {
        // The text is stored even when invalid, unless the error handler throws.
        ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
            new InvalidValueException("the UTCTime or GeneralizedTime encoding is invalid", decoder.bytesRead, context.valuePath));
      }
      ((IUnicodeStringValue) outValue).asnSetUSValue(context, stringValue);
    }

    /** decodes an OBJECT IDENTIFIER or a RELATIVE-OID, kept as its content octets */
    public void visit(ObjectIdentifier runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      // Only the primitive form is read.
      byte[] tmpVal = decoder.readOctetString(context, false);
      if (!OidConverter.isValid(tmpVal))
      {
        ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(),
            new InvalidValueException("the OID encoding is invalid", decoder.bytesRead, context.valuePath));
      }
      ((IOctetStringValue) outValue).asnSetOSValue(context, tmpVal);
    }

    /** decodes an EXTERNAL as its SEQUENCE */
    public void visit(External runtimeNode) throws Exception
    {
      visit(runtimeNode.sequence);
    }

    /** decodes an EMBEDDED PDV as its SEQUENCE */
    public void visit(EmbeddedPdv runtimeNode) throws Exception
    {
      visit(runtimeNode.sequence);
    }

    /** decodes an INSTANCE OF as its SEQUENCE */
    public void visit(InstanceOf runtimeNode) throws Exception
    {
      visit(runtimeNode.sequence);
    }

    /** decodes a CHARACTER STRING as its SEQUENCE */
    public void visit(UnrestrictedCharacterString runtimeNode) throws Exception
    {
      visit(runtimeNode.sequence);
    }

    /**
     * decodes an open type: the value is decoded when automatic decoding is on and the object
     * set gives its type, otherwise its whole TLV is kept.
     */
    public void visit(OpenTypeFieldType runtimeNode) throws Exception
    {
      checkNature((short) 21);
      IOpenTypeValue localValue = (IOpenTypeValue) outValue;
      int beginOffset = decoder.bytesRead - decoder.tlCount;
      // Both the context and this node must allow automatic decoding.
      if (context.isAutomaticDecoding() && runtimeNode.isAutomaticDecoding)
      {
        if (!decodeToSetOffset || localValue.asnIsDecodedValue(context))
        {
          // Only the first open type constraint is used; the object is found from the at-notation
          // values recorded so far.
          ObjectSet oSet = runtimeNode.openTypeConstraint[0].objectSet;
          TypeAssignment localTypeAss = oSet.getTypeAssEntry(context, runtimeNode.openTypeConstraint[0], atNotationContext);
          // No matching object falls through to keeping the encoding.
          if (localTypeAss != null)
          {
            if (!decodeToSetOffset)
            {
              outValue = context.getValueFactory().asnCreateValue(context, localTypeAss);
              localValue.asnSetDecodedValue(context, localTypeAss.typeIndex, outValue);
            }
            else
            {
              outValue = localValue.asnGetDecodedValue(context);
            }
            context.valuePath.push(localTypeAss);
            // The open type's TL is pending and is checked as the found type's outer tag.
            decodeTaggedType(localTypeAss.berTag, localTypeAss.type);
            context.valuePath.pop();
            outValue.asnSetOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, 8, 8);
            outValue = localValue;
            return;
          }
        }
      }
      byte[] encoding = decoder.readOpenType(context);
      // -1 marks octet-aligned contents; the kept encoding is the whole TLV.
      localValue.asnSetEncodedValue(context, berRule, encoding, -1);
      localValue.asnSetEncodedValueOffset(beginOffset + additionalOffset, decoder.bytesRead + additionalOffset, 8, 8);
      outValue = localValue;
    }

    /** decodes a DATE from its text */
    public void visit(Date runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      String value = readTimeString();
      try
      {
        ISO8601TimeToolkit.parseStringToDate(value, (IISO8601DateValue) outValue);
      }
      catch (Exception e)
      {
        // A parse failure goes through the error handler instead of being thrown directly.
        invalidTime(e);
      }
    }

    /** decodes a TIME-OF-DAY from its text */
    public void visit(TimeOfDay runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      String value = readTimeString();
      try
      {
        ISO8601TimeToolkit.parseStringToTimeOfDay(value, (IISO8601TimeOfDayValue) outValue);
      }
      catch (Exception e)
      {
        invalidTime(e);
      }
    }

    /** decodes a DATE-TIME from its text */
    public void visit(DateTime runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      String value = readTimeString();
      try
      {
        ISO8601TimeToolkit.parseStringToDateTime(value, (IISO8601DateTimeValue) outValue);
      }
      catch (Exception e)
      {
        invalidTime(e);
      }
    }

    /** decodes a DURATION from its text */
    public void visit(Duration runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      String value = readTimeString();
      try
      {
        ISO8601TimeToolkit.parseStringToDuration(value, (IISO8601DurationValue) outValue);
      }
      catch (Exception e)
      {
        invalidTime(e);
      }
    }

    /** decodes a start and end interval from its text */
    public void visit(StartEnd runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      String value = readTimeString();
      try
      {
        ISO8601TimeToolkit.parseStringToStartEnd(value, (IISO8601StartEndValue) outValue);
      }
      catch (Exception e)
      {
        invalidTime(e);
      }
    }

    /** decodes a start and duration interval from its text */
    public void visit(StartDuration runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      String value = readTimeString();
      try
      {
        ISO8601TimeToolkit.parseStringToStartDuration(value, (IISO8601StartDurationValue) outValue);
      }
      catch (Exception e)
      {
        invalidTime(e);
      }
    }

    /** decodes a duration and end interval from its text */
    public void visit(DurationEnd runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      String value = readTimeString();
      try
      {
        ISO8601TimeToolkit.parseStringToDurationEnd(value, (IISO8601DurationEndValue) outValue);
      }
      catch (Exception e)
      {
        invalidTime(e);
      }
    }

    /** decodes an interval from its text */
    public void visit(Interval runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      String value = readTimeString();
      try
      {
        ISO8601TimeToolkit.parseStringToInterval(value, (IISO8601IntervalValue) outValue);
      }
      catch (Exception e)
      {
        invalidTime(e);
      }
    }

    /** decodes a recurring interval from its text */
    public void visit(RecInterval runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      String value = readTimeString();
      try
      {
        // A recurring interval is parsed with the same parser as an interval.
        ISO8601TimeToolkit.parseStringToInterval(value, (IISO8601IntervalValue) outValue);
      }
      catch (Exception e)
      {
        invalidTime(e);
      }
    }

    /** decodes a TIME from its text */
    public void visit(ISO8601Time runtimeNode) throws Exception
    {
      checkNature(runtimeNode.getNature());
      String value = readTimeString();
      try
      {
        ISO8601TimeToolkit.parseStringToTime(value, (IISO8601TimeValue) outValue);
      }
      catch (Exception e)
      {
        invalidTime(e);
      }
    }

}
