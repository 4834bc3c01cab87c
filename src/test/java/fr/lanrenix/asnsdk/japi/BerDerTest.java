package fr.lanrenix.asnsdk.japi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

import fr.lanrenix.asnsdk.japi.spe.IntIntegerValue;
import fr.lanrenix.asnsdk.japi.spe.RealValue;
import fr.lanrenix.asnsdk.japi.vi.TypedValue;
import sample.Record;

/** The BER and DER jobs on the sample Record (X.690, AUTOMATIC TAGS). */
public class BerDerTest {

	// components 0 to 3 (id, count, flag, colour), then ratio: given apart, REAL 0.5 differs
	private static final String HEAD = "80 01 05 81 01 FF 82 01 FF 83 01 01";
	// bits to list: '101'B, 0102, NULL, 1.2.840, "ab", DATE, SET {7, FALSE}, [14] {num 9}, {1, 2}
	private static final String MIDDLE = "85 02 05 A0 86 02 01 02 87 00 88 03 2A 86 48 89 02 61 62 "
			+ "8A 0A 32 30 32 34 2D 30 32 2D 32 39 AD 06 80 01 07 81 01 00 AE 03 80 01 09 AF 06 02 01 01 02 01 02";

	@Test
	public void berEncodesAndDecodesRecord() throws Exception {
		Context context = Sample.context();
		// Type index 0 is Record, the PDU that every job in this test encodes.
		byte[] ber = Sample.encode(new BerEncoder(), context, 0, Sample.record());
		// REAL 0.5 as the value holds it (2^52 * 2^-53); SET OF in the value's order
		assertEquals("30 54 " + HEAD + " 84 09 80 CB 10 00 00 00 00 00 00 " + MIDDLE + " B0 07 02 02 01 2C 02 01 04",
				Sample.hex(ber));

		Record decoded = new Record();
		new BerDecoder().decode(context, 0, decoded, new ByteArrayInputStream(ber));
		// Equality is checked on the re-encoding, so a decoded value that encodes to the same
		// octets counts as the same value.
		assertArrayEquals(ber, Sample.encode(new BerEncoder(), context, 0, decoded));

		// the untyped decoder finds the PDU from its first tag; [APPLICATION 1] is Item
		TypedValue typed = new BerDecoder().decode(context, new ByteArrayInputStream(ber));
		assertEquals(0, typed.typeIndex);
		byte[] item = Sample.encode(new BerEncoder(), context, 1, Sample.item());
		assertEquals(1, new BerDecoder().decode(context, new ByteArrayInputStream(item)).typeIndex);

		// indefinite lengths and a constructed OCTET STRING decode to the same value
		String hex = Sample.hex(ber).replace("86 02 01 02", "A6 80 04 01 01 04 01 02 00 00");
		// substring(5) drops the "30 54" header and keeps the leading space. The outer length
		// becomes 80 (indefinite) and two end-of-contents octets close it.
		byte[] indefinite = Sample.bytes("30 80" + hex.substring(5) + " 00 00");
		decoded = new Record();
		new BerDecoder().decode(context, 0, decoded, new ByteArrayInputStream(indefinite));
		assertArrayEquals(ber, Sample.encode(new BerEncoder(), context, 0, decoded));

		// a stream that gives one octet a read, as a socket may, decodes the same
		decoded = new Record();
		new BerDecoder().decode(context, 0, decoded, Sample.oneOctetARead(ber));
		assertArrayEquals(ber, Sample.encode(new BerEncoder(), context, 0, decoded));

		// a VisibleString octet above 7F reads as its Latin-1 character
		decoded = new Record();
		new BerDecoder().decode(context, 0, decoded, new ByteArrayInputStream(Sample.bytes(Sample.hex(ber).replace("89 02 61 62", "89 02 61 E9"))));
		assertEquals("a\u00E9", decoded.name.getValue());

		// a truncated encoding is refused
		try {
			// The first 40 of the 86 octets (0x54 content plus 2 header octets) end inside the
			// content.
			new BerDecoder().decode(context, 0, new Record(), new ByteArrayInputStream(Arrays.copyOf(ber, 40)));
			fail("a truncated encoding was accepted");
		} catch (Asn1ValueException expected) {
		}
	}

	/** @return the DER encoding of the ratio component of a Record holding that ratio */
	private static String derRatio(RealValue ratio) throws Exception {
		Record record = Sample.record();
		record.ratio = ratio;
		String hex = Sample.hex(Sample.encode(new DerEncoder(), Sample.context(), 0, record));
		// The ratio starts at the first " 84 ", which HEAD never holds, and ends before the " 85 "
		// of bits. The + 1 skips the leading space.
		return hex.substring(hex.indexOf(" 84 ") + 1, hex.indexOf(" 85 "));
	}

	@Test
	public void derEncodesCanonically() throws Exception {
		Context context = Sample.context();
		Record record = Sample.record();
		// 3 is level's DEFAULT. DER must leave it out, so the length below is as if level were
		// absent.
		record.level = new IntIntegerValue(3);
		byte[] der = Sample.encode(new DerEncoder(), context, 0, record);
		// REAL 0.5 normalised (odd mantissa), DEFAULT level left out, SET OF sorted by encoding
		assertEquals("30 4E " + HEAD + " 84 03 80 FF 01 " + MIDDLE + " B0 07 02 01 04 02 02 01 2C", Sample.hex(der));

		Record decoded = new Record();
		new DerDecoder().decode(context, 0, decoded, new ByteArrayInputStream(der));
		assertArrayEquals(der, Sample.encode(new DerEncoder(), context, 0, decoded));

		// X.690 11.3: other REAL forms normalised; base 16, F = 1, E = 1, N = 2 and base 8, E = 1, N = 4 are 1 x 2^6
		// and 1 x 2^5; 0.05 in NR3 form is "5.E-2", without a leading zero
		assertEquals("84 03 80 06 01", derRatio(new RealValue(Sample.bytes("A4 01 02"))));
		assertEquals("84 03 80 05 01", derRatio(new RealValue(Sample.bytes("90 01 04"))));
		assertEquals("84 06 03 35 2E 45 2D 32", derRatio(new RealValue("0.05")));

		// a mistagged PDU (SET instead of SEQUENCE) is refused
		der[0] = 0x31;
		try {
			new DerDecoder().decode(context, 0, new Record(), new ByteArrayInputStream(der));
			fail("a mistagged encoding was accepted");
		} catch (Asn1ValueException expected) {
		}
	}
}
