/*
 * Decodes values under the CXER rule, reusing XerDecoder and replacing only the SET visit. The
 * first `decode` reads the root XML tag, finds the matching type through the abstract syntax's tag
 * map, creates an empty value of that type and fills it. The second `decode` fills a
 * caller-supplied value for a known type index and returns the bytes consumed. Both set the stream
 * state, optionally wrap the input in an encoding tracer, and turn XML reader and parser failures
 * into ASN.1 exceptions. `visit(Set)` reads root components in canonical order, then the known
 * extension additions, and keeps any remaining elements as re-serialized unknown extensions.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InconsistentStructureException;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.si.IEncodingTracer;
import fr.lanrenix.asnsdk.japi.vi.IExtSetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.TypedValue;
import fr.lanrenix.asnsdk.jrnt.xer.DomXerSerializer;
import fr.lanrenix.asnsdk.jrnt.xer.XerReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implementation of the CXER (Canonical XML Encoding Rules) decoder.
 * 
 * This Decoder inherits from the XerDecoder and only overrides the
 * SET/SEQUENCE decoding.
 */
public class CxerDecoder extends XerDecoder
{
    /**
     * Decoding interface of the CXER decoding rule.
     */
    public static TypedValue decode(Context context, InputStream inputStream,
            int inputLimit) throws Asn1ValueException, IOException
    {
        // Every exception, including the ones rethrown by the inner handlers, ends in
        // `handleException`; if that call returns normally, the result is null.
        try
        {
            AbstractSyntax rs = null;
            TypeAssignment ta = null;
            int typeIndex = 0;
            IValue inValue = null;

            // The tracer wraps the stream before the `XerReader` is built, so every byte the
            // reader consumes passes through the trace.
            if (context.isEncodingTraceWhileDecoding())
            {
                IEncodingTracer tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                inputStream = tracer.startDecodingTrace(context, inputStream);
            }

            // The state stays undefined throughout decoding and is set to final only after a
            // successful decode.
            context.setStreamState(Context.STREAM_STATE_UNDEFINED);
            XerReader reader = new XerReader(inputStream, inputLimit);
            boolean isDecoded = false;

            try
            {
                rs = ((AbstractSyntax) context.getAbstractSyntax());
                XerTagTypeAssMap[] map = rs.xerTagTypeAssMap;

                // The decoder starts with no value because the type is not known until the first
                // tag has been read.
                CxerDecoder decoder = new CxerDecoder(context, null, reader);
                // The same rule number 6 is stamped on unknown extensions collected in `visit`.
                decoder.xerRule = 6;
                // `nextTag` moves to the root start tag, whose name alone selects the type to
                // decode.
                decoder.parser.nextTag();
                String xerTag = decoder.parser.getName();
                int i;

                // The scan stops at the first entry whose tag equals the root tag name; a match
                // whose type assignment is null is an error rather than a reason to keep
                // searching.
                for (i = 0; i < map.length; i++)
                {
                    if (!xerTag.equals(map[i].xerTag.value))
                    {
                        continue;
                    }

                    ta = map[i].typeAssignment;
                    if (ta == null)
                    {
                        throw new InvalidValueException("the first tag does not allow to identify the message type", reader.getByteCount(),
                                context.valuePath);
                    }

                    typeIndex = ta.typeIndex;
                    break;
                }

                // The index reaches `map.length` only when no entry matched, which includes an
                // empty map.
                if (i == map.length)
                {
                    throw new InvalidStructureException("the tag is not a known tag", reader.getByteCount(), context.valuePath);
                }

                // A fresh value of the identified type is created, and `createAndDecode` is set
                // true so the decoder fills that new value.
                inValue = context.getValueFactory().asnCreateValue(context, ta);
                decoder.createAndDecode = true;
                decoder.inValue = inValue;

                // Pre-decoding work runs only once the type index is known, here after the tag
                // lookup.
                workBeforeDecoding(context, typeIndex);
                ta.accept(decoder);
                isDecoded = true;
            }
            catch (XerReader.XerException e)
            {
                Asn1ValueException exc = new InconsistentStructureException("the encoding contains illegal XML characters or UTF-8 sequences",
                        reader.getByteCount(), context.valuePath);
                exc.initCause(e);
                throw exc;
            }
            catch (XmlPullParserException e)
            {
                InvalidStructureException exc = new InvalidStructureException("Invalid XER encoding", reader.getByteCount(), context.valuePath);
                exc.initCause(e);
                throw exc;
            }
            finally
            {
                // This block runs on success and on failure: it clears the value path, stops any
                // trace, and calls `workAfterDecoding` only if a value was created, passing
                // `isDecoded` false when decoding threw.
                context.valuePath.clear(false);

                if (context.isEncodingTraceWhileDecoding())
                {
                    IEncodingTracer tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                    tracer.stopDecodingTrace(context, inputStream);
                }
                if (inValue != null)
                {
                    workAfterDecoding(context, typeIndex, inValue, isDecoded);
                }
            }

            // Reached only after a successful decode; the encoding length is the reader's total
            // byte count.
            context.setStreamState(Context.STREAM_STATE_FINAL);
            context.setEncodingLength(reader.getByteCount());

            return new TypedValue(typeIndex, inValue);
        }
        catch (Exception e)
        {
            handleException(context, e);
            return null;
        }
    }

    /**
     * Navigator interface of the CXER decoding rule.
     */
    public static int decode(Context context, int typeIndex, IValue inValue,
            InputStream inputStream, int inputLimit) throws Asn1ValueException, IOException
    {
        // If `handleException` returns normally, the method returns 0 instead of a byte count.
        try
        {
            // Unlike the tag-driven entry point, pre-decoding work runs before tracing starts and
            // before any input is read.
            workBeforeDecoding(context, typeIndex);

            AbstractSyntax rs = (AbstractSyntax) context.getAbstractSyntax();
            // No tag lookup happens here; the type comes straight from the caller's index.
            TypeAssignment ta = rs.getTypeAssignment(typeIndex);

            if (context.isEncodingTraceWhileDecoding())
            {
                IEncodingTracer tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                inputStream = tracer.startDecodingTrace(context, inputStream);
            }

            context.setStreamState(Context.STREAM_STATE_UNDEFINED);
            XerReader reader = new XerReader(inputStream, inputLimit);
            boolean isDecoded = false;

            try
            {
                // The caller's value is decoded in place, so `createAndDecode` is false.
                CxerDecoder decoder = new CxerDecoder(context, inValue, reader);
                decoder.xerRule = 6;
                decoder.createAndDecode = false;

                ta.accept(decoder);
                isDecoded = true;
            }
            catch (XerReader.XerException e)
            {
                Asn1ValueException exc = new InconsistentStructureException("the encoding contains illegal XML characters or UTF-8 sequences",
                        reader.getByteCount(), context.valuePath);
                exc.initCause(e);
                throw exc;
            }
            catch (XmlPullParserException e)
            {
                InvalidStructureException exc = new InvalidStructureException("Invalid XER encoding", reader.getByteCount(), context.valuePath);
                exc.initCause(e);
                throw exc;
            }
            finally
            {
                context.valuePath.clear(false);

                if (context.isEncodingTraceWhileDecoding())
                {
                    IEncodingTracer tracer = (IEncodingTracer) ConfigurationManager.getService(ConfigurationManager.SERVICE_ENCODING_TRACER);
                    tracer.stopDecodingTrace(context, inputStream);
                }
                // With a caller-supplied value, post-decoding work always runs, and `isDecoded`
                // reports whether decoding completed.
                workAfterDecoding(context, typeIndex, inValue, isDecoded);
            }

            context.setStreamState(Context.STREAM_STATE_FINAL);
            context.setEncodingLength(reader.getByteCount());

            // Returns the number of bytes the reader consumed.
            return reader.getByteCount();
        }
        catch (Exception e)
        {
            handleException(context, e);
            return 0;
        }
    }

    /**
     * Private, so instances exist only inside the two static `decode` methods.
     */
    private CxerDecoder(Context c, IValue v, XerReader r)
    {
        super(c, v, r);
    }

    /**
     * CXER SET/SEQUENCE decoding.
     * The root components are read in the static canonical order, then the
     * extension additions; remaining unknown elements are kept as serialized
     * XML unknown extensions.
     */
	@Override
	public void visit(Set n) throws Exception
	{
		// Rejects a target value whose nature differs from the SET type being decoded.
		if (!inValue.asnIsNature(n.getNature())) {
			throw new InvalidStructureException("the value in decoded form is not consistent with its type", reader.getByteCount(), context.valuePath);
		}
	
		// The caller's offset is saved here and restored after all components are decoded, because
		// each component overwrites `offset` with its own start position.
		int savOffset = offset;
		ISetSeqValue value = (ISetSeqValue) inValue;
		SetSeqNamedType namedType = null;

		// Clears at-notation values left over from earlier decoding of this SET.
		if (n.atNotationId != null)
		{
			atNotationContext.resetValues(n.atNotationId);
		}
		
		// `offset` holds the byte position where the next component starts, taken before the
		// parser moves onto it.
		offset = reader.getByteCount();
		// Moves from the SET start tag onto the first child start tag, or onto the SET end tag
		// when the SET is empty.
		parser.nextTag();
	
		// Entry `count` of the order is read at `value[offset + count]` and used as an index into
		// `n.root`; for example, offset 3 and count 2 visit `root[value[3]]` and then
		// `root[value[4]]`. When the order is null, no root component is read.
		if (n.staticCanonicalOrder !=null){
			for (int count=0; count < n.staticCanonicalOrder.count; count++) 
			{
				short fieldNumber=n.staticCanonicalOrder.value[n.staticCanonicalOrder.offset + count];
				namedType=n.root[fieldNumber];
				
				String name = parser.getName();
				// A component matches only on a start tag with its name; otherwise it counts as
				// absent, the parser does not move, and the same element is compared with the next
				// component.
				if(parser.getEventType()!=XmlPullParser.END_TAG && name.equals(namedType.xerTag.value))
				{
					decodeNamedType(namedType, value);
					// Confirms that the component's decoding left the parser on that component's
					// own end tag before advancing.
					parser.require(XmlPullParser.END_TAG, null, namedType.xerTag.value);
					offset = reader.getByteCount();
					parser.nextTag();
				}
				else
				{
					// A missing mandatory component is reported through `ErrorHandler` using the
					// context's decoding error mode.
					if (namedType.isMandatory) {
						ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidStructureException("the value has a mandatory field missing", reader.getByteCount(), context.valuePath));
                                        }
					else if (namedType.defaultValue !=null) {
						if (context.isDefaultInstantiationWhileDecoding()) {
							buildDefaultNamedType(value, namedType);
						} else if (n.atNotationId !=null) {
							namedType.buildTmpDefaultNamedType(value, context, atNotationContext);
                                                }
					}
				}
			}
		}
	
		if (n.isExtensible)
		{
			// Each extension addition is tried once, in declaration order, against the current
			// element; additions whose tags are absent do not consume input.
			for (int count=0; count<n.extensionCount; count++)
			{
				String name = parser.getName();
				boolean found = false;
				SetSeqExtensionAddition extNamedType = n.extensions[count];

				// On an end tag nothing matches; otherwise the addition matches if any of its
				// allowed tags equals the element name.
				if(parser.getEventType()!=XmlPullParser.END_TAG) {
					for (int exCount1=0; exCount1<extNamedType.allowedXerTag.length; exCount1++)
					{
						XerTag tag = extNamedType.allowedXerTag[exCount1];
						if(tag.value.equals(name))
						{
							found = true;
							break;
						}
					}
                                }
                                
				if(found)
				{
					// A non-group addition holds a single component, `root[0]`.
					if(!extNamedType.isGroup)
					{
						namedType=extNamedType.root[0];
						decodeNamedType(namedType, value);
						parser.require(XmlPullParser.END_TAG, null, namedType.xerTag.value);
						offset = reader.getByteCount();
						parser.nextTag();
					}
	
					else
					{
						// Members of a group are matched in order, like root components; the byte
						// range from `grpOffset` to the end of the last member is then recorded on
						// the group.
						int grpOffset=offset;
						for(short extNbItem=0 ; extNbItem < extNamedType.root.length; extNbItem++)
						{
							String nameGroup = parser.getName();	
							namedType = extNamedType.root[extNbItem];
							if (parser.getEventType()!=XmlPullParser.END_TAG && nameGroup.equals(namedType.xerTag.value))
							{
								decodeGrpNamedType(namedType, extNamedType, (IExtSetSeqValue) value);
								parser.require(XmlPullParser.END_TAG, null, namedType.xerTag.value);
								offset = reader.getByteCount();
								parser.nextTag();						
							}
							else
							{
								if (namedType.isMandatory) {
									ErrorHandler.handleError(context, context.getErrorModeWhileDecoding(), new InvalidStructureException("the value has a mandatory field missing", reader.getByteCount(), context.valuePath));
                                                                }
								
								if (namedType.defaultValue != null) {
									if (context.isDefaultInstantiationWhileDecoding()) {
										buildExtDefaultNamedType((IExtSetSeqValue)value, extNamedType, namedType);
									} else if (n.atNotationId != null) {
										namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue)value, extNamedType, context, atNotationContext);
                                                                        }
								}
							}
						}
						((IExtSetSeqValue)value).asnSetSetSeqGroupValueOffset(context, grpOffset, offset, 8, 8, extNamedType);	
					}
				}
				else
				{
					// An absent addition gets defaults only when its optionality equals 2 and
					// either an at-notation id is present or default instantiation is on.
					if((n.atNotationId!=null || context.isDefaultInstantiationWhileDecoding()) && 2 == extNamedType.optionality) {
						if (!extNamedType.isGroup)
						{
							namedType=extNamedType.root[0];
							if (namedType.defaultValue != null) {
								if (context.isDefaultInstantiationWhileDecoding()) {
									buildDefaultNamedType(value, namedType);
								} else if (n.atNotationId !=null) {
									namedType.buildTmpDefaultNamedType(value, context, atNotationContext);
                                                                }
							}
						} else {
							// For an absent group, every member that has a default is handled,
							// whether it is optional or mandatory.
							for(int i=0 ; i < extNamedType.root.length; i++)
							{
								namedType=extNamedType.root[i];
								
								if (namedType.defaultValue != null) {
									if (context.isDefaultInstantiationWhileDecoding()) {
										buildExtDefaultNamedType((IExtSetSeqValue)value, extNamedType, namedType);
									} else if (n.atNotationId != null) {
										namedType.buildTmpExtDefaultNamedType((IExtSetSeqValue)value, extNamedType, context, atNotationContext);
                                                                        }
								}
							}
						}
					}
				}
			}
			
			// Start tags still present after all known additions are unknown extensions; the loop
			// stops at the SET's end tag.
			while(parser.getEventType()==XmlPullParser.START_TAG)
			{
				String name = parser.getName();
				UnknownExtensionValue unknownExtension = new UnknownExtensionValue();
				unknownExtension.rule = 6;
				
				// The element returned by `recursivePassage` is placed in a new document and
				// serialized with `DomXerSerializer`, and the resulting bytes become the unknown
				// extension's encoding.
				DOMElement unknownExtDE = recursivePassage(name);
				
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				DomXerSerializer encoder = new DomXerSerializer();
				DOMDocument doc = new DOMDocument();
				doc.addDOMSon(unknownExtDE);
				encoder.serialize(doc, result);
				unknownExtension.encoding = result.toByteArray();
				
				((IExtSetSeqValue)value).asnAddUnknownSetSeqExtension(context, unknownExtension);
				((IExtSetSeqValue)value).asnSetUnknownSetSeqExtensionOffset(offset, reader.getByteCount(), 8, 8);
				 
				offset = reader.getByteCount();
				parser.nextTag();
			}
		}

		inValue = value;
		// Restores the caller's offset saved on entry.
		offset = savOffset;
	
		// Signals completion of the value, for both extensible and non-extensible SETs.
		value.asnEndOfSetSeqValue(context);
	}

}
