/*
 * Fills one Item, encodes it three ways and prints each result. A single Context, holding the
 * sample abstract syntax and value factory, is set up first and passed to every encoder and
 * decoder call. PER and XER outputs are each decoded into a fresh Item, and two of its fields are
 * printed. BER is only encoded and printed.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import fr.lanrenix.asnsdk.japi.BerEncoder;
import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.DoubleSupport;
import fr.lanrenix.asnsdk.japi.PerDecoder;
import fr.lanrenix.asnsdk.japi.PerEncoder;
import fr.lanrenix.asnsdk.japi.XerDecoder;
import fr.lanrenix.asnsdk.japi.XerEncoder;
import fr.lanrenix.asnsdk.japi.spe.BooleanValue;
import fr.lanrenix.asnsdk.japi.spe.EnumeratedValue;
import fr.lanrenix.asnsdk.japi.spe.IntIntegerValue;
import fr.lanrenix.asnsdk.japi.spe.OctetStringValue;
import fr.lanrenix.asnsdk.japi.spe.RealValue;
import fr.lanrenix.asnsdk.japi.spe.VisibleStringValue;
import fr.lanrenix.asnsdk.jrnt.SampleSyntax;
import sample.Item;
import sample.Record;
import sample.SampleValueFactory;

/** Fills an Item of the sample module, encodes it with PER and XER and decodes each
 * back, and prints its BER encoding too. */
public class Example {

	public static void main(String[] args) throws Exception {
		// the abstract syntax that the compiler's stand-in builds in memory
		Context context = new Context();
		context.setAbstractSyntax(SampleSyntax.build());
		context.setValueFactory(new SampleValueFactory());
		// REAL values in XER need the optional double support
		ConfigurationManager.setService(new DoubleSupport());

		// Every field is given a value before any encoding starts.
		Item item = new Item();
		item.id = new IntIntegerValue(42);
		item.flag = new BooleanValue(true);
		item.colour = new EnumeratedValue(2);
		item.ratio = new RealValue(0.5);
		item.data = new OctetStringValue(new byte[] { 1, 2, 3 });
		item.name = new VisibleStringValue("example");
		// pick gets its own Record.Pick object before setText puts a value in it.
		item.pick = new Record.Pick();
		item.pick.setText(new VisibleStringValue("chosen"));

		ByteArrayOutputStream per = new ByteArrayOutputStream();
		// Output is kept in memory so that the same bytes can be printed and then fed to the
		// decoder.
		new PerEncoder().encode(context, SampleSyntax.ITEM, item, per);
		System.out.println("PER: " + hex(per.toByteArray()));
		// The decoder does not return an Item; it fills the empty one given to it, which is then
		// read for name and id.
		Item fromPer = new Item();
		new PerDecoder().decode(context, SampleSyntax.ITEM, fromPer, new ByteArrayInputStream(per.toByteArray()));
		System.out.println("PER decoded: name=" + fromPer.name.getValue() + " id=" + fromPer.id.getValue());

		ByteArrayOutputStream ber = new ByteArrayOutputStream();
		// BER output is printed only, never decoded back.
		new BerEncoder().encode(context, SampleSyntax.ITEM, item, ber);
		System.out.println("BER: " + hex(ber.toByteArray()));

		ByteArrayOutputStream xer = new ByteArrayOutputStream();
		new XerEncoder().encode(context, SampleSyntax.ITEM, item, xer);
		// XER output is text, so it is printed as UTF-8 rather than in hexadecimal.
		System.out.println("XER: " + xer.toString("UTF-8"));
		Item fromXer = new Item();
		new XerDecoder().decode(context, SampleSyntax.ITEM, fromXer, new ByteArrayInputStream(xer.toByteArray()));
		System.out.println("XER decoded: name=" + fromXer.name.getValue() + " id=" + fromXer.id.getValue());
	}

	private static String hex(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		// Each byte is masked with 0xFF so that negative bytes print as two digits, for example -1
		// gives 255, "FF". The trailing space is trimmed, and an empty array gives "".
		for (int i = 0; i < bytes.length; i++)
			result.append(String.format("%02X ", bytes[i] & 0xFF));
		return result.toString().trim();
	}
}
