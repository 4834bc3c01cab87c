/*
 * Tests the runtime's support services through their public entry points, using hand-built inputs
 * and expected outputs. The services covered are BER tag, length and element copying, path-based
 * location and extraction inside a BER buffer, large-integer and real conversion through XER and
 * PER, ISO 8601 text parsing, OID text and BER conversion, abstract-syntax queries, and the simple
 * value converter. Most tests take their context from Sample.context(). The big-integer test swaps
 * a service through the static ConfigurationManager.setService, so that change outlives the test.
 * Failure cases go through assertRefused, which passes only when the expected exception type or a
 * subclass is thrown.
 */
package fr.lanrenix.asnsdk.japi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

import fr.lanrenix.asnsdk.japi.si.IISO8601TimeSupport;
import fr.lanrenix.asnsdk.japi.si.ISimpleValueConverter;
import fr.lanrenix.asnsdk.japi.spe.BitStringValue;
import fr.lanrenix.asnsdk.japi.spe.BooleanValue;
import fr.lanrenix.asnsdk.japi.spe.DateValue;
import fr.lanrenix.asnsdk.japi.spe.ISO8601DateValue;
import fr.lanrenix.asnsdk.japi.spe.ISO8601DurationValue;
import fr.lanrenix.asnsdk.japi.spe.ISO8601StartEndValue;
import fr.lanrenix.asnsdk.japi.spe.ISO8601TimeOfDayValue;
import fr.lanrenix.asnsdk.japi.spe.IntIntegerValue;
import fr.lanrenix.asnsdk.japi.spe.ObjectIdentifierValue;
import fr.lanrenix.asnsdk.japi.spe.OctetStringValue;
import fr.lanrenix.asnsdk.japi.spe.RealValue;
import fr.lanrenix.asnsdk.japi.spe.RelativeOIDValue;
import fr.lanrenix.asnsdk.japi.spe.VisibleStringValue;
import fr.lanrenix.asnsdk.japi.vi.IAbstractSyntax;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqType;
import fr.lanrenix.asnsdk.japi.vi.IType;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import sample.Big;
import sample.Item;
import sample.Record;

/** The toolkits and support services: BER toolkits, number, time, OID text, abstract-syntax queries, simple value converter. */
public class ToolkitsTest {

	/**
	 * Works like Runnable but may throw checked exceptions, so lambdas calling throwing toolkit
	 * methods can be handed to assertRefused.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Runs the call and accepts an exception of the expected class or any subclass. Any other
	 * exception is rethrown, so the test reports the real cause rather than a mismatch.
	 */
	private static void assertRefused(Class<? extends Exception> expected, Call call) throws Exception {
		try {
			call.run();
			// fail throws AssertionError, which is an Error and not an Exception, so it escapes
			// the catch below instead of being tested against expected.
			fail("accepted");
		} catch (Exception e) {
			if (!expected.isInstance(e))
				throw e;
		}
	}

	/**
	 * Narrows each int to a byte so octets such as 0xFF can be written without casts; values above
	 * 127 wrap, so 0xFF is stored as -1.
	 */
	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = (byte) values[i];
		return result;
	}

	/**
	 * Drains the buffer from its position to its limit, which moves the position to the limit; a
	 * buffer can be rendered only once.
	 */
	private static String hex(ByteBuffer buffer) {
		byte[] result = new byte[buffer.remaining()];
		buffer.get(result);
		return Sample.hex(result);
	}

	@Test
	public void berTagAndLengthCoding() throws Exception {
		// X.690 8.1.2.4: [APPLICATION 200] primitive is 5F then 200 in base 128 (81 48)
		byte[] tag = BerToolkit.encodeTag(BerToolkit.CLASS_APPLICATION, 200, false);
		assertEquals("5F 81 48", Sample.hex(tag));
		assertEquals(BerToolkit.CLASS_APPLICATION, BerToolkit.decodeTagClass(tag));
		assertEquals(200, BerToolkit.decodeTagNumber(tag));
		assertEquals("A5", Sample.hex(BerToolkit.encodeTag(BerToolkit.CLASS_CONTEXTUAL, 5, true)));
		// 0xA5 has class bits 10 (context), the constructed bit set and number 5.
		assertTrue(BerToolkit.isConstructed(bytes(0xA5)));
		// X.690 8.1.3: short form up to 127, long form 82 01 2C for 300, 80 indefinite
		assertEquals("7F", Sample.hex(BerToolkit.encodeLength(127)));
		// 300 is 0x012C and needs two octets, so the first octet 0x82 announces the long form with
		// two length octets.
		assertEquals("82 01 2C", Sample.hex(BerToolkit.encodeLength(300)));
		assertEquals(300, BerToolkit.decodeLength(bytes(0x82, 0x01, 0x2C)));
		assertEquals(-1, BerToolkit.decodeLength(bytes(0x80)));
		// 0x81 announces one length octet that never follows, so the truncated form is refused.
		assertRefused(InvalidValueException.class, () -> BerToolkit.decodeLength(bytes(0x81)));
		// readTag and readLength consume the same stream in turn and return the raw octets they
		// read, so the length is only found after the tag has been consumed.
		ByteArrayInputStream in = new ByteArrayInputStream(bytes(0x5F, 0x81, 0x48, 0x82, 0x01, 0x2C));
		assertEquals("5F 81 48", Sample.hex(BerToolkit.readTag(new Context(), in)));
		assertEquals("82 01 2C", Sample.hex(BerToolkit.readLength(new Context(), in)));
	}

	@Test
	public void berCopyAndSkipEncoding() throws Exception {
		Context context = Sample.context();
		// SEQUENCE { INTEGER 5, BOOLEAN TRUE } then an empty OCTET STRING left in the stream
		ByteArrayInputStream in = new ByteArrayInputStream(bytes(0x30, 0x06, 0x02, 0x01, 0x05, 0x01, 0x01, 0xFF, 0x04, 0x00));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The count is the octets copied, 2 of header plus 6 of contents = 8; copying stops after
		// one element, leaving the trailing 04 00 unread.
		assertEquals(8, BerToolkit.copyEncoding(context, in, out));
		assertEquals("30 06 02 01 05 01 01 FF", Sample.hex(out.toByteArray()));
		assertEquals(2, in.available());
		// indefinite length: the end-of-contents octets are part of the encoding
		byte[] indefinite = bytes(0x30, 0x80, 0x02, 0x01, 0x05, 0x00, 0x00, 0x04, 0x00);
		in = new ByteArrayInputStream(indefinite);
		out = new ByteArrayOutputStream();
		// 7 = 30 80 (2) + 02 01 05 (3) + 00 00 (2).
		assertEquals(7, BerToolkit.copyEncoding(context, in, out));
		assertEquals("30 80 02 01 05 00 00", Sample.hex(out.toByteArray()));
		in = new ByteArrayInputStream(indefinite);
		// A fresh stream is needed because the copy above consumed the previous one; skipping
		// consumes the same 7 octets and writes nothing.
		assertEquals(7, BerToolkit.skipEncoding(context, in));
		assertEquals(2, in.available());
		// The header promises 6 content octets but only 2 follow.
		assertRefused(InconsistentStructureException.class, () -> BerToolkit.copyEncoding(context,
				new ByteArrayInputStream(bytes(0x30, 0x06, 0x02, 0x01)), new ByteArrayOutputStream()));
	}

	@Test
	public void berLargeToolkitLocatesComponents() throws Exception {
		Context context = Sample.context();
		// SEQUENCE { [0] 5, [1] { INTEGER 7, INTEGER 8 }, [2] FF }; path tags have the constructed bit cleared
		byte[] encoding = bytes(0x30, 0x0E, 0x80, 0x01, 0x05, 0xA1, 0x06, 0x02, 0x01, 0x07, 0x02, 0x01, 0x08, 0x82, 0x01, 0xFF);
		// One-argument occurrences name a tag alone. The 2 in the third path entry selects the
		// second INTEGER inside [1], which is the 02 01 08.
		BerTagOcc[] toSet = { new BerTagOcc(bytes(0x10)), new BerTagOcc(bytes(0x81)) };
		BerTagOcc[] toSecond = { toSet[0], toSet[1], new BerTagOcc(bytes(0x02), 2) };
		// false returns the whole element (tag, length and contents); true returns its contents
		// only.
		assertEquals("02 01 08", hex(BerLargeToolkit.getValue(context, ByteBuffer.wrap(encoding), toSecond, false)));
		assertEquals("08", hex(BerLargeToolkit.getValue(context, ByteBuffer.wrap(encoding), toSecond, true)));
		// SET (0x11) does not match the outer SEQUENCE, so getValue answers null instead of
		// throwing.
		assertNull(BerLargeToolkit.getValue(context, ByteBuffer.wrap(encoding), new BerTagOcc[] { new BerTagOcc(bytes(0x11)) }, false));
		// extraction: the contents of [1], and the rest rewritten with indefinite lengths
		ByteBuffer buffer = ByteBuffer.wrap(encoding);
		ByteBuffer[] parts = BerLargeToolkit.extractValue(context, buffer, toSet);
		assertEquals("02 01 07 02 01 08", hex(parts[0]));
		// The rest keeps [1] as an empty indefinite element with its own 00 00, then [2], then the
		// outer 00 00.
		assertEquals("30 80 80 01 05 A1 80 00 00 82 01 FF 00 00", hex(parts[1]));
		// The source buffer is consumed to the end of the whole 16-octet element.
		assertEquals(16, buffer.position());
		ByteArrayOutputStream before = new ByteArrayOutputStream();
		// Writing before, then parts[0], then the returned rest rebuilds a valid encoding: 30 80
		// 80 01 05 A1 80 + 02 01 07 02 01 08 + 00 00 82 01 FF 00 00.
		ByteBuffer after = BerLargeToolkit.copyBeforeValue(context, ByteBuffer.wrap(encoding), toSet, before);
		assertEquals("30 80 80 01 05 A1 80", Sample.hex(before.toByteArray()));
		assertEquals("00 00 82 01 FF 00 00", hex(after));
		// Unlike getValue, extraction refuses a path that matches nothing.
		assertRefused(InvalidStructureException.class, () -> BerLargeToolkit.extractValue(context,
				ByteBuffer.wrap(encoding), new BerTagOcc[] { new BerTagOcc(bytes(0x11)) }));
		// indefinite lengths: a value without its end-of-contents octets, and a search that stops at them
		byte[] indefinite = bytes(0x30, 0x80, 0xA1, 0x80, 0x04, 0x01, 0xBB, 0, 0, 0, 0, 0x02, 0x01, 0x09);
		assertEquals("04 01 BB", hex(BerLargeToolkit.getValue(context, ByteBuffer.wrap(indefinite), toSet, true)));
		// Inside the outer level the search meets A1, then the outer 00 00 that ends it, so the 02
		// 01 09 placed after it is never reached.
		assertNull(BerLargeToolkit.getValue(context, ByteBuffer.wrap(indefinite),
				new BerTagOcc[] { toSet[0], new BerTagOcc(bytes(0x02)) }, false));
		// extraction from one indefinite level holding another: the whole inner element, and the end-of-contents octets kept
		buffer = ByteBuffer.wrap(bytes(0x30, 0x80, 0xA1, 0x80, 0x02, 0x01, 0x07, 0, 0, 0, 0));
		parts = BerLargeToolkit.extractValue(context, buffer, new BerTagOcc[] { toSet[0] });
		assertEquals("A1 80 02 01 07 00 00", hex(parts[0]));
		assertEquals("30 80 00 00", hex(parts[1]));
		// All 11 octets, both end-of-contents pairs included, are consumed.
		assertEquals(11, buffer.position());
		// a 4-octet tag [APPLICATION 16384] with a 5-octet length form
		byte[] longTL = bytes(0x30, 0x0A, 0x5F, 0x81, 0x80, 0x00, 0x84, 0, 0, 0, 0x01, 0x07);
		// Tag number 16384 = 1*128^2 + 0*128 + 0 from 81 80 00. Length 84 is followed by four
		// octets 00 00 00 01, giving 1. The outer length 0x0A = 4 + 5 + 1.
		assertEquals("07", hex(BerLargeToolkit.getValue(context, ByteBuffer.wrap(longTL),
				new BerTagOcc[] { toSet[0], new BerTagOcc(bytes(0x5F, 0x81, 0x80, 0x00)) }, true)));
	}

	@Test
	public void bigIntegerSupportCarriesHugeIntegerThroughXerAndPer() throws Exception {
		Context context = Sample.context();
		ConfigurationManager.setService(new BigIntegerSupport());
		// 2^64 as the minimal two's complement of X.690 8.3, and its decimal XER text
		Big big = new Big();
		// 2^64 needs nine octets: 01 then eight zeros. A leading 01 keeps the value positive as
		// two's complement.
		big.setValue(bytes(0x01, 0, 0, 0, 0, 0, 0, 0, 0));
		byte[] xml = Sample.encode(new XerEncoder(), context, 2, big);
		assertEquals("<Big>18446744073709551616</Big>", new String(xml, "UTF-8"));
		Big back = new Big();
		new XerDecoder().decode(context, 2, back, new ByteArrayInputStream("<Big>-129</Big>".getBytes("UTF-8")));
		// -129 lies below the one-octet range -128..127, so it takes two octets; 0xFF7F as 16 bits
		// is -129.
		assertEquals("FF 7F", Sample.hex(back.getValue()));
		assertRefused(NumberFormatException.class, () -> new BigIntegerSupport().stringToByteArray("12a"));
		// X.691 unconstrained whole number: a length octet, then the two's complement; 2^100 in PER, -2^70 in UPER
		big.setValue(bytes(0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		byte[] per = Sample.encode(new PerEncoder(), context, 2, big);
		// 0D is the length 13, then 0x10 followed by twelve zero octets, which is 2^4 * 2^96 =
		// 2^100.
		assertEquals("0D 10 00 00 00 00 00 00 00 00 00 00 00 00", Sample.hex(per));
		// The same back object is reused for each decode, overwriting its value.
		new PerDecoder().decode(context, 2, back, new ByteArrayInputStream(per));
		assertArrayEquals(big.getValue(), back.getValue());
		big.setValue(bytes(0xC0, 0, 0, 0, 0, 0, 0, 0, 0));
		byte[] uper = Sample.encode(new UperEncoder(), context, 2, big);
		// 09 is the length, then 0xC0 as one signed octet is -64 = -2^6, followed by eight zero
		// octets: -2^6 * 2^64 = -2^70.
		assertEquals("09 C0 00 00 00 00 00 00 00 00", Sample.hex(uper));
		new UperDecoder().decode(context, 2, back, new ByteArrayInputStream(uper));
		assertArrayEquals(big.getValue(), back.getValue());
	}

	@Test
	public void doubleSupportCarriesRealThroughXer() throws Exception {
		Context context = Sample.context(); // registers DoubleSupport
		byte[] xml = Sample.encode(new XerEncoder(), context, 1, Sample.item());
		assertTrue(new String(xml, "UTF-8").contains("<ratio>0.5</ratio>"));
		Item back = new Item();
		new XerDecoder().decode(context, 1, back, new ByteArrayInputStream(xml));
		// A delta of 0 demands exact equality, which works because 0.5 is exactly representable as
		// a double.
		assertEquals(0.5, back.ratio.getDoubleValue(), 0);
		// X.690 8.5.7 base 2: N = 2^63 on 8 octets, then the same N scaled by F = 2
		assertEquals(Math.pow(2, 63), new RealValue(bytes(0x80, 0x00, 0x80, 0, 0, 0, 0, 0, 0, 0)).getDoubleValue(), 0);
		// Bits 4-3 of 0x88 give F = 2, so the mantissa 2^63 is multiplied by 2^2, giving 2^65.
		assertEquals(Math.pow(2, 65), new RealValue(bytes(0x88, 0x00, 0x80, 0, 0, 0, 0, 0, 0, 0)).getDoubleValue(), 0);
	}

	@Test
	public void iso8601TimeSupportParsesAndWrites() throws Exception {
		Context context = Sample.context();
		// The cast holds only if the service registered under this key implements
		// IISO8601TimeSupport.
		IISO8601TimeSupport support = (IISO8601TimeSupport) ConfigurationManager.getService(ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT);
		ISO8601DateValue date = new ISO8601DateValue();
		// Parsing fills the given value in place; writing it back must give the same text.
		support.parseStringToDate("1985-04-12", date);
		assertEquals(4, date.asnGetMonth(context));
		assertEquals("1985-04-12", support.dateToString(date));
		ISO8601TimeOfDayValue time = new ISO8601TimeOfDayValue();
		support.parseStringToTimeOfDay("10:15:30Z", time);
		assertEquals(15, time.asnGetMinute(context));
		assertEquals("10:15:30Z", support.timeOfDayToString(time));
		ISO8601DurationValue duration = new ISO8601DurationValue();
		support.parseStringToDuration("P1Y2M3DT4H5M6S", duration);
		assertEquals(4, duration.asnGetHours(context));
		assertEquals("P1Y2M3DT4H5M6S", support.durationToString(duration));
		ISO8601StartEndValue interval = new ISO8601StartEndValue();
		support.parseStringToStartEnd("1985-04-12/1985-06-25", interval);
		assertEquals(25, interval.asnGetEnd(context).asnGetDate(context).asnGetDay(context));
		assertEquals("1985-04-12/1985-06-25", support.startEndToString(interval));
		// Month 13 and day 45 are out of range, as is hour 25 below.
		assertRefused(InvalidValueException.class, () -> support.parseStringToDate("1985-13-45", new ISO8601DateValue()));
		assertRefused(InvalidValueException.class, () -> support.parseStringToTimeOfDay("25:00:00", new ISO8601TimeOfDayValue()));
	}

	@Test
	public void oidTextAndBerForms() throws Exception {
		// X.690 8.19: 1.2 -> 40*1+2 = 2A, 840 -> 86 48, 113549 -> 86 F7 0D; {2 999 3} -> 88 37 03
		assertEquals("2A 86 48 86 F7 0D", Sample.hex(new ObjectIdentifierValue("1.2.840.113549").getBerValue()));
		assertEquals("1.2.840.113549", new ObjectIdentifierValue(bytes(0x2A, 0x86, 0x48, 0x86, 0xF7, 0x0D)).getStringValue());
		// The named arcs iso and member-body stand for 1 and 2, giving 2A; 250 = 1*128 + 122,
		// which is 81 7A.
		assertEquals("2A 81 7A", Sample.hex(new ObjectIdentifierValue("iso.member-body.250").getBerValue()));
		// 88 37 is 8*128 + 55 = 1079, and 1079 - 80 = 999 under arc 2.
		assertEquals("2.999.3", new ObjectIdentifierValue(bytes(0x88, 0x37, 0x03)).getStringValue());
		// A relative OID has no combined first octet: 840 is 86 48 and 1 is 01.
		assertEquals("86 48 01", Sample.hex(new RelativeOIDValue("840.1").getBerValue()));
		assertEquals("840.1", new RelativeOIDValue(bytes(0x86, 0x48, 0x01)).getStringValue());
		// The final 0x86 keeps its continuation bit set, so the last subidentifier is unfinished;
		// the same holds for the lone 0x86 below.
		assertRefused(InvalidValueException.class, () -> new ObjectIdentifierValue(bytes(0x2A, 0x86)));
		assertRefused(InvalidValueException.class, () -> new RelativeOIDValue(bytes(0x86)));
		// Under arcs 0 and 1 the second arc must be below 40, so 1.40 is refused.
		assertRefused(InvalidValueException.class, () -> new ObjectIdentifierValue("1.40"));
	}

	@Test
	public void abstractSyntaxQueries() throws Exception {
		Context context = Sample.context();
		IAbstractSyntax syntax = context.getAbstractSyntax();
		assertTrue(syntax.isServiceAvailable(ConfigurationManager.SERVICE_BER_DECODER));
		assertFalse(syntax.isServiceAvailable(ConfigurationManager.SERVICE_DOUBLE_SUPPORT));
		assertEquals(1, syntax.getTypeIndexByXerTag("Item"));
		assertEquals(-1, syntax.getTypeIndexByXerTag("Other"));
		// first octets of encoded PDUs: [APPLICATION 1] and SEQUENCE, both constructed
		assertEquals(1, syntax.getTypeIndexByBerTag(syntax.getBerTagFromStream(context, new ByteArrayInputStream(bytes(0x61, 0x00)))));
		assertEquals(0, syntax.getTypeIndexByBerTag(syntax.getBerTagFromStream(context, new ByteArrayInputStream(bytes(0x30, 0x00)))));
		assertEquals(-1, syntax.getTypeIndexByBerTag(syntax.getBerTagFromStream(context, new ByteArrayInputStream(bytes(0x31, 0x00)))));
		assertEquals("Item", syntax.getITypeAssignment(1).getAsnName(context));
		// An index past the assignments gives null, not an exception.
		assertNull(syntax.getITypeAssignment(3));
		assertEquals(3, syntax.getPdus().length);
		assertEquals(0, syntax.getPduAssignment().getTypeIndex(context));
		assertEquals("sample.", syntax.getJavaPackagePrefix());
		assertNotNull(syntax.getUnknownExtensionSequence());
		assertNotNull(syntax.getEncodedValueSequence());
		assertNotNull(syntax.getUndecodableSequence());
		assertNotNull(syntax.getContainingBitStringEncodedValueSequence());
	}

	@Test
	public void simpleValueConverterWritesAndReadsCxerText() throws Exception {
		Context context = Sample.context();
		ISimpleValueConverter converter = (ISimpleValueConverter) ConfigurationManager.getService(ConfigurationManager.SERVICE_SIMPLE_VALUE_CONVERTER);
		// Record's components are reached below by field number through getNamedType.
		ISetSeqType record = (ISetSeqType) context.getAbstractSyntax().getITypeAssignment(0).getType(context);
		Record value = Sample.record();
		// X.693 CXER contents: id, flag, bits ('101'B of A0 with 3 bits), data in upper-case hex, oid, day, name escaped
		IValue[] values = { value.id, value.flag, value.bits, value.data, value.oid, value.day,
				new VisibleStringValue("a<&>b") };
		IValue[] empty = { new IntIntegerValue(), new BooleanValue(), new BitStringValue(), new OctetStringValue(),
				new ObjectIdentifierValue(), new DateValue(), new VisibleStringValue() };
		// values, empty, fields and texts are parallel arrays and must stay aligned by index.
		// Field 9 (name) is paired with a string that needs escaping.
		int[] fields = { 0, 2, 5, 6, 8, 10, 9 };
		// CXER writes BOOLEAN as an empty element and escapes <, & and > as entities.
		String[] texts = { "5", "<true/>", "101", "0102", "1.2.840", "2024-02-29", "a&lt;&amp;&gt;b" };
		// Each case is a round trip: value to text, text parsed into a blank value, then that
		// value written back to the same text.
		for (int i = 0; i < fields.length; i++) {
			IType type = record.getNamedType(fields[i]).getType(context);
			assertEquals(texts[i], converter.valueToString(context, type, values[i]));
			converter.stringToValue(context, type, texts[i], empty[i]);
			assertEquals(texts[i], converter.valueToString(context, type, empty[i]));
		}
		IType flag = record.getNamedType(2).getType(context);
		assertRefused(InvalidValueException.class, () -> converter.stringToValue(context, flag, "<maybe/>", new BooleanValue()));
		IType attrs = record.getNamedType(13).getType(context);
		// Field 13 is the SET attrs; the converter refuses it with Asn1ValueException.
		assertRefused(Asn1ValueException.class, () -> converter.valueToString(context, attrs, value.attrs));
	}
}
