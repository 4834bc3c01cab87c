package fr.lanrenix.asnsdk.japi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

import fr.lanrenix.asnsdk.japi.si.IDecoder;
import fr.lanrenix.asnsdk.japi.si.IEncoder;
import fr.lanrenix.asnsdk.japi.spe.IntIntegerValue;
import fr.lanrenix.asnsdk.japi.spe.SetOfValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;
import fr.lanrenix.asnsdk.japi.vi.TypedValue;
import sample.Item;
import sample.Record;

/** The PER, UPER, XER, CXER and EXER jobs on the sample module (SampleSyntax). */
public class EncodingRulesTest {

	private static final Context CONTEXT = Sample.context();

	private static IValue decode(IDecoder decoder, int typeIndex, IValue into, byte[] encoding) throws Exception {
		assertEquals(encoding.length, decoder.decode(CONTEXT, typeIndex, into, new ByteArrayInputStream(encoding)));
		return into;
	}

	private static void assertRefused(IDecoder decoder, int typeIndex, IValue into, byte[] encoding) throws Exception {
		assertRefused(decoder, typeIndex, into, encoding, ConfigurationManager.getMaxPduLength());
	}

	private static void assertRefused(IDecoder decoder, int typeIndex, IValue into, byte[] encoding, int maxLength)
			throws Exception {
		try {
			decoder.decode(CONTEXT, typeIndex, into, new ByteArrayInputStream(encoding), maxLength);
			fail("accepted " + Sample.hex(encoding));
		} catch (Asn1ValueException expected) {
			// refused
		}
	}

	/** Encodes, checks the bytes, decodes and checks the decoded value equals the original. */
	private static byte[] roundTrip(IEncoder encoder, IDecoder decoder, int typeIndex, IValue value, IValue fresh,
			String expectedHex) throws Exception {
		byte[] encoding = Sample.encode(encoder, CONTEXT, typeIndex, value);
		assertEquals(expectedHex, Sample.hex(encoding));
		assertTrue(new ValueComparator().isEqual(CONTEXT, typeIndex, value, decode(decoder, typeIndex, fresh, encoding), null));
		return encoding;
	}

	/**
	 * Encodes, checks the text, decodes and checks the decoded value re-encodes to the same text (the
	 * XML decoders keep a REAL in base 10, which the comparator counts as another value than 0.5 in base 2).
	 */
	private static String xmlRoundTrip(IEncoder encoder, IDecoder decoder, int typeIndex, IValue value, IValue fresh,
			String expected) throws Exception {
		String text = new String(Sample.encode(encoder, CONTEXT, typeIndex, value), "UTF-8");
		assertEquals(expected, text);
		decode(decoder, typeIndex, fresh, text.getBytes("UTF-8"));
		assertEquals(text, new String(Sample.encode(encoder, CONTEXT, typeIndex, fresh), "UTF-8"));
		return text;
	}

	/** X.691 ALIGNED: preamble bits, octet-aligned lengths and constrained integers, REAL as BER content. */
	@Test
	public void per() throws Exception {
		// 00 05: no note, no level, then id (0..255) in an aligned octet; 01 FF: count -1; A0: flag 1,
		// colour 01; 03 80 FF 01: 0.5 = 1 x 2^-1; 03 A0: '101'B; 02 01 02; 03 2A 86 48: 1.2.840; 02 61 62;
		// 40 03 1E 00: DATE near-future(01) 2024-2021=3, month-1 0001, day-1 11100; 01 07 (a), b 0, pick
		// num 0, 01 09; 02 01 01 01 02 (list); 02 02 01 2C 01 04 (tags, in order)
		byte[] record = roundTrip(new PerEncoder(), new PerDecoder(), 0, Sample.record(), new Record(),
				"00 05 01 FF A0 03 80 FF 01 03 A0 02 01 02 03 2A 86 48 02 61 62 40 03 1E 00 01 07 00 01 09 "
						+ "02 01 01 01 02 02 02 01 2C 01 04");
		byte[] item = roundTrip(new PerEncoder(), new PerDecoder(), 1, Sample.item(), new Item(),
				"00 2A C0 03 80 FF 01 03 01 02 03 07 65 78 61 6D 70 6C 65 80 06 63 68 6F 73 65 6E");
		assertRefused(new PerDecoder(), 1, new Item(), Arrays.copyOf(item, item.length - 1));
		// count (INTEGER, held in an int) sent as 01 00 00 00 05 is refused, not cut to 5
		assertRefused(new PerDecoder(), 0, new Record(), Sample.bytes(Sample.hex(record).replaceFirst("01 FF", "05 01 00 00 00 05")));
		// a stream that gives one octet a read, as a socket may, decodes the same
		assertEquals(item.length, new PerDecoder().decode(CONTEXT, 1, new Item(), Sample.oneOctetARead(item)));
		Item withLevel = Sample.item(); // the preamble bit set, level 4 after name
		withLevel.level = new IntIntegerValue(4);
		roundTrip(new PerEncoder(), new PerDecoder(), 1, withLevel, new Item(),
				"80 2A C0 03 80 FF 01 03 01 02 03 07 65 78 61 6D 70 6C 65 01 04 80 06 63 68 6F 73 65 6E");
	}

	/** X.691 UNALIGNED: the same fields, no padding, 7-bit VisibleString characters. */
	@Test
	public void uper() throws Exception {
		byte[] record = roundTrip(new UperEncoder(), new UperDecoder(), 0, Sample.record(), new Record(),
				"01 40 7F E8 1C 07 F8 08 1D 02 01 02 03 2A 86 48 02 C3 89 03 1E 00 83 80 21 20 40 20 20 20 40 40 "
						+ "40 25 80 20 80");
		byte[] item = roundTrip(new UperEncoder(), new UperDecoder(), 1, Sample.item(), new Item(),
				"15 60 38 0F F0 10 30 10 20 30 7C BE 30 ED E1 B3 2C 1B 1E 8D FC F2 EE");
		assertRefused(new UperDecoder(), 1, new Item(), Arrays.copyOf(item, item.length - 1));
		// count: length 05 and 01 00 00 00 05 in place of 01 FF, from the 11th bit on
		assertRefused(new UperDecoder(), 0, new Record(), Sample.bytes(Sample.hex(record).replaceFirst("01 40 7F E8", "01 41 40 40 00 00 01 68")));
		// a stream that gives one octet a read, as a socket may, decodes the same
		assertEquals(item.length, new UperDecoder().decode(CONTEXT, 1, new Item(), Sample.oneOctetARead(item)));
	}

	/** BASIC-XER typed, then untyped: the decoder finds the PDU from the root element. */
	@Test
	public void xer() throws Exception {
		xmlRoundTrip(new XerEncoder(), new XerDecoder(), 0, Sample.record(), new Record(),
				"<Record><id>5</id><count>-1</count><flag><true/></flag><colour><green/></colour><ratio>0.5</ratio>"
						+ "<bits>101</bits><data>0102</data><nothing/><oid>1.2.840</oid><name>ab</name><day>2024-02-29</day>"
						+ "<attrs><a>7</a><b><false/></b></attrs><pick><num>9</num></pick>"
						+ "<list><INTEGER>1</INTEGER><INTEGER>2</INTEGER></list>"
						+ "<tags><INTEGER>300</INTEGER><INTEGER>4</INTEGER></tags></Record>");
		String item = "<Item><id>42</id><flag><true/></flag><colour><blue/></colour><ratio>0.5</ratio><data>010203</data>"
				+ "<name>example</name><pick><text>chosen</text></pick></Item>";
		TypedValue typed = new XerDecoder().decode(CONTEXT, new ByteArrayInputStream(item.getBytes("UTF-8")));
		assertEquals(1, typed.typeIndex);
		assertEquals(item, new String(Sample.encode(new XerEncoder(), CONTEXT, 1, typed.value), "UTF-8"));
		assertRefused(new XerDecoder(), 1, new Item(), item.replace("</Item>", "").getBytes("UTF-8"));
		// a PDU one byte longer than the given maximum length
		assertRefused(new XerDecoder(), 1, new Item(), item.getBytes("UTF-8"), item.length() - 1);
	}

	/**
	 * CXER: canonical REAL 5.0E-1, SET OF elements sorted by their encodings (300 before 4: "3" < "4"), a
	 * component equal to its DEFAULT left out.
	 */
	@Test
	public void cxer() throws Exception {
		Record record = Sample.record();
		record.level = new IntIntegerValue(3);
		record.tags = new SetOfValue(Arrays.asList(new IntIntegerValue(4), new IntIntegerValue(300)));
		xmlRoundTrip(new CxerEncoder(), new CxerDecoder(), 0, record, new Record(),
				"<Record><id>5</id><count>-1</count><flag><true/></flag><colour><green/></colour><ratio>5.0E-1</ratio>"
						+ "<bits>101</bits><data>0102</data><nothing/><oid>1.2.840</oid><name>ab</name><day>2024-02-29</day>"
						+ "<attrs><a>7</a><b><false/></b></attrs><pick><num>9</num></pick>"
						+ "<list><INTEGER>1</INTEGER><INTEGER>2</INTEGER></list>"
						+ "<tags><INTEGER>300</INTEGER><INTEGER>4</INTEGER></tags></Record>");
		Item item = Sample.item();
		item.level = new IntIntegerValue(4);
		xmlRoundTrip(new CxerEncoder(), new CxerDecoder(), 1, item, new Item(),
				"<Item><id>42</id><flag><true/></flag><colour><blue/></colour><ratio>5.0E-1</ratio><data>010203</data>"
						+ "<name>example</name><level>4</level><pick><text>chosen</text></pick></Item>");
	}

	/** EXTENDED-XER without instructions: an ENUMERATED is an empty element, a BOOLEAN a text. */
	@Test
	public void exer() throws Exception {
		String item = xmlRoundTrip(new ExerEncoder(), new ExerDecoder(), 1, Sample.item(), new Item(),
				"<Item><id>42</id><flag>true</flag><colour><blue/></colour><ratio>.5</ratio><data>010203</data>"
						+ "<name>example</name><pick><text>chosen</text></pick></Item>");
		assertRefused(new ExerDecoder(), 1, new Item(), item.replace("<blue/>", "<purple/>").getBytes("UTF-8"));
		// the collapsed text of an INTEGER keeps the space between its words: "4 2" is not 42
		assertRefused(new ExerDecoder(), 1, new Item(), item.replace("<id>42</id>", "<id>4 2</id>").getBytes("UTF-8"));
		assertRefused(new ExerDecoder(), 1, new Item(), item.getBytes("UTF-8"), item.length() - 1);
		// the text of a CDATA section is the value
		Item cdata = (Item) decode(new ExerDecoder(), 1, new Item(),
				item.replace("<name>example</name>", "<name><![CDATA[exa<m]ple]]></name>").getBytes("UTF-8"));
		assertEquals("exa<m]ple", cdata.name.getValue());
	}
}
