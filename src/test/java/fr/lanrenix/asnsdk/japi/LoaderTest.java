/*
 * Builds minimal abstract-syntax byte streams and checks that Loader.load refuses each one with a
 * BadConfigurationException whose message names the reason. One helper writes the stream and
 * another runs the load and checks the message.
 */
package fr.lanrenix.asnsdk.japi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The Loader job, up to the licence check and no further. */
public class LoaderTest {

	/**
	 * Writes the fields big-endian through DataOutputStream: magic, version, an empty pool, then
	 * one abstract-syntax table whose only value is an int field carrying the licence.
	 */
	private static byte[] stream(long magic, short version, int licence) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(magic);
		out.writeShort(version);
		out.writeShort(0); // no pool
		out.writeShort(1); // one table: the abstract syntax root
		out.writeShort(fr.lanrenix.asnsdk.jrnt.Loader.TABLE_ABSTRACT_SYNTAX);
		out.writeInt(1);
		out.writeShort(fr.lanrenix.asnsdk.jrnt.Loader.TABLE_ABSTRACT_SYNTAX);
		out.writeShort(0);
		out.writeByte(fr.lanrenix.asnsdk.jrnt.Loader.FIELD_INT);
		out.writeInt(licence);
		return bytes.toByteArray();
	}

	private static void assertRefused(byte[] stream, String expected) throws IOException {
		try {
			Loader.load(new Context(), new ByteArrayInputStream(stream));
			fail("the stream was accepted");
		} catch (BadConfigurationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(expected));
		}
	}

	@Test
	public void refusesForeignWrongVersionAndUnlicensedStreams() throws IOException {
		long magic = fr.lanrenix.asnsdk.jrnt.Loader.MAGIC_NUMBER;
		short version = fr.lanrenix.asnsdk.jrnt.Loader.ABSTRACT_SYNTAX_VERSION;
		// 0x000FFFFF: a checksum field of 0 that does not match its nibbles
		assertRefused(stream(magic + 1, version, 0x000FFFFF), "not an abstract syntax");
		assertRefused(stream(magic, (short) (version + 1), 0x000FFFFF), "bad version number");
		assertRefused(stream(magic, version, 0x000FFFFF), "Invalid license");
	}
}
