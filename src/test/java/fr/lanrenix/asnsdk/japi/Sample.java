package fr.lanrenix.asnsdk.japi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Vector;

import fr.lanrenix.asnsdk.japi.si.IEncoder;
import fr.lanrenix.asnsdk.japi.spe.BitStringValue;
import fr.lanrenix.asnsdk.japi.spe.BooleanValue;
import fr.lanrenix.asnsdk.japi.spe.DateValue;
import fr.lanrenix.asnsdk.japi.spe.EnumeratedValue;
import fr.lanrenix.asnsdk.japi.spe.IntIntegerValue;
import fr.lanrenix.asnsdk.japi.spe.NullValue;
import fr.lanrenix.asnsdk.japi.spe.ObjectIdentifierValue;
import fr.lanrenix.asnsdk.japi.spe.OctetStringValue;
import fr.lanrenix.asnsdk.japi.spe.RealValue;
import fr.lanrenix.asnsdk.japi.spe.SequenceOfValue;
import fr.lanrenix.asnsdk.japi.spe.SetOfValue;
import fr.lanrenix.asnsdk.japi.spe.VisibleStringValue;
import fr.lanrenix.asnsdk.jrnt.SampleSyntax;
import sample.Item;
import sample.Record;
import sample.SampleValueFactory;

/** The sample module's context and values, shared by the tests. */
public class Sample {

	/** @return a context on the sample abstract syntax, with the double support registered */
	public static Context context() {
		Context context = new Context();
		context.setAbstractSyntax(SampleSyntax.build());
		context.setValueFactory(new SampleValueFactory());
		// The service is registered on ConfigurationManager, not on this context, so it stays
		// registered for every later context too.
		ConfigurationManager.setService(new DoubleSupport());
		return context;
	}

	/** @return a context on the module Extra, whose Records holds the sample's Record */
	public static Context extraContext() {
		Context context = context();
		// Only the abstract syntax changes; the value factory and the registered double support
		// stay as context() set them.
		context.setAbstractSyntax(SampleSyntax.buildExtra());
		return context;
	}

	/** @return a Record with every component but the optional note and the default level */
	public static Record record() throws Exception {
		Record record = new Record();
		record.id = new IntIntegerValue(5);
		record.count = new IntIntegerValue(-1);
		record.flag = new BooleanValue(true);
		// Enumeration index 1 is written as green in XER; Item's 2 is blue.
		record.colour = new EnumeratedValue(1);
		record.ratio = new RealValue(0.5);
		// 0xA0 with 3 bits used is '101'B; the five unused low bits are zero.
		record.bits = new BitStringValue(new byte[] { (byte) 0xA0 }, 3);
		record.data = new OctetStringValue(new byte[] { 1, 2 });
		record.nothing = new NullValue();
		record.oid = new ObjectIdentifierValue("1.2.840");
		record.name = new VisibleStringValue("ab");
		record.day = new DateValue(2024, 2, 29);
		record.attrs = new Record.Attrs();
		record.attrs.a = new IntIntegerValue(7);
		record.attrs.b = new BooleanValue(false);
		record.pick = new Record.Pick();
		record.pick.setNum(new IntIntegerValue(9));
		record.list = new SequenceOfValue(Arrays.asList(new IntIntegerValue(1), new IntIntegerValue(2)));
		// 300 comes before 4 on purpose. BER keeps this order, while DER sorts by encoding (02 01
		// 04 before 02 02 01 2C).
		record.tags = new SetOfValue(Arrays.asList(new IntIntegerValue(300), new IntIntegerValue(4)));
		return record;
	}

	/** @return an Item, with the types that EXER supports */
	public static Item item() {
		Item item = new Item();
		item.id = new IntIntegerValue(42);
		item.flag = new BooleanValue(true);
		item.colour = new EnumeratedValue(2);
		item.ratio = new RealValue(0.5);
		item.data = new OctetStringValue(new byte[] { 1, 2, 3 });
		item.name = new VisibleStringValue("example");
		item.pick = new Record.Pick();
		item.pick.setText(new VisibleStringValue("chosen"));
		return item;
	}

	/** @return the encoding of a value by an encoder */
	public static byte[] encode(IEncoder encoder, Context context, int typeIndex, fr.lanrenix.asnsdk.japi.vi.IValue value)
			throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		encoder.encode(context, typeIndex, value, out);
		return out.toByteArray();
	}

	/** @return a stream that gives the bytes one octet a read, as a socket may */
	public static InputStream oneOctetARead(byte[] bytes) {
		Vector<InputStream> octets = new Vector<InputStream>();
		for (int i = 0; i < bytes.length; i++)
			octets.add(new ByteArrayInputStream(bytes, i, 1));
		return new SequenceInputStream(octets.elements());
	}

	/** @return the bytes of upper-case hexadecimal pairs separated by spaces */
	public static byte[] bytes(String hex) {
		// Pairs must be separated by exactly one space. A double space or an empty string yields
		// an empty pair, and parseInt throws NumberFormatException.
		String[] pairs = hex.split(" ");
		byte[] result = new byte[pairs.length];
		for (int i = 0; i < pairs.length; i++)
			result[i] = (byte) Integer.parseInt(pairs[i], 16);
		return result;
	}

	/** @return the bytes as upper-case hexadecimal pairs separated by spaces */
	public static String hex(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < bytes.length; i++)
			result.append(String.format("%02X ", bytes[i] & 0xFF));
		// trim drops the trailing space; an empty array gives an empty string.
		return result.toString().trim();
	}
}
