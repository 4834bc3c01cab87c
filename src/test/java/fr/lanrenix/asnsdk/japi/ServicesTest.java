package fr.lanrenix.asnsdk.japi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import fr.lanrenix.asnsdk.japi.spe.BooleanValue;
import fr.lanrenix.asnsdk.japi.spe.ExtEnumeratedValue;
import fr.lanrenix.asnsdk.japi.spe.GeneralizedTimeValue;
import fr.lanrenix.asnsdk.japi.spe.HugeIntegerValue;
import fr.lanrenix.asnsdk.japi.spe.IntIntegerValue;
import fr.lanrenix.asnsdk.japi.spe.SetOfValue;
import fr.lanrenix.asnsdk.japi.spe.UTCTimeValue;
import fr.lanrenix.asnsdk.japi.spe.VisibleStringValue;
import fr.lanrenix.asnsdk.japi.vi.IValueDiffHandler;
import fr.lanrenix.asnsdk.jrnt.SampleSyntax;
import sample.Item;
import sample.Record;

/** The value services (checker, tracers, comparator, copy, locator), the service registry and the error policy. */
public class ServicesTest {

	/** BASIC-XER of Sample.record() (X.693), which is also the text of its value trace */
	private static final String RECORD_XER = "<Record><id>5</id><count>-1</count><flag><true/></flag>"
			+ "<colour><green/></colour><ratio>0.5</ratio><bits>101</bits><data>0102</data><nothing/>"
			+ "<oid>1.2.840</oid><name>ab</name><day>2024-02-29</day><attrs><a>7</a><b><false/></b></attrs>"
			+ "<pick><num>9</num></pick><list><INTEGER>1</INTEGER><INTEGER>2</INTEGER></list>"
			+ "<tags><INTEGER>300</INTEGER><INTEGER>4</INTEGER></tags></Record>";

	@Test
	public void checksConstraintsAloneAndWhileEncoding() throws Exception {
		Context context = Sample.context();
		Record record = Sample.record();
		// The unchanged sample record must pass before the broken ones are tried.
		new ValueChecker().encodingCheck(context, 0, record);
		record.attrs.b = null;
		try {
			new ValueChecker().encodingCheck(context, 0, record);
			fail("a missing component accepted");
		} catch (InvalidStructureException e) {
			// The path names the enclosing attrs, not the missing b inside it.
			assertEquals("Record.attrs", e.getValuePath().toString());
		}
		record = Sample.record();
		// 256 is one past the upper bound of id.
		record.id = new IntIntegerValue(256); // id INTEGER (0..255)
		try {
			new ValueChecker().encodingCheck(context, 0, record);
			fail("256 accepted");
		} catch (ConstraintException e) {
			assertEquals("Record.id", e.getValuePath().toString());
		}
		// an extension value of the extensible Shade, and 5 (8 octets) within Size (0..2^64, 9 octets)
		Context extra = Sample.extraContext();
		new ValueChecker().encodingCheck(extra, SampleSyntax.SHADE, new ExtEnumeratedValue(2));
		new ValueChecker().encodingCheck(extra, SampleSyntax.SIZE, new HugeIntegerValue(5));
		// The record still holds id 256, so the check while encoding must throw.
		context.setConstraintCheckWhileEncoding(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			new PerEncoder().encode(context, 0, record, out);
			fail("256 encoded");
		} catch (ConstraintException e) {
			// Nothing reaches the stream, so the check ran before the first octet was written.
			assertEquals(0, out.size());
		}
	}

	@Test
	public void tracesValuesAndEncodings() throws Exception {
		Context context = Sample.context();
		// Line ends come from ConfigurationManager, so the expected text follows whatever end of
		// line it gives.
		String nl = ConfigurationManager.getEndOfLine();
		StringWriter writer = new StringWriter();
		new ValueTracer().trace(context, 0, Sample.record(), writer);
		assertEquals(RECORD_XER + nl, writer.toString());

		// the value trace then the encoding dump while encoding, in the context's writer
		writer = new StringWriter();
		context.setTraceWriter(writer);
		ConfigurationManager.setService(new ValueTracer());
		context.setValueTraceWhileEncoding(true);
		context.setEncodingTraceWhileEncoding(true);
		// X.691 ALIGNED: 0 (level absent), id 2A in one aligned octet, flag 1, colour 10, REAL 0.5 as
		// 03 80 FF 01, data 03 010203, name 07 "example", pick 1 (text) + 07 "chosen-"; the last dash
		// of the line is shown as a dot, so that the comment does not end in "--->"
		Item item = Sample.item();
		item.pick.setText(new VisibleStringValue("chosen-"));
		byte[] encoding = Sample.encode(new PerEncoder(), context, 1, item);
		// The 28 octets of the PER encoding are shown as 7 groups of 4, with non-printable octets
		// as dots in the comment.
		String dump = "<encoding>" + nl + "002AC003 80FF0103 01020307 6578616D 706C6580 0763686F 73656E2D"
				+ "          <!--.*..........example..chosen.-->" + nl + "</encoding>" + nl + nl;
		assertEquals("<Item><id>42</id><flag><true/></flag><colour><blue/></colour><ratio>0.5</ratio><data>010203</data>"
				+ "<name>example</name><pick><text>chosen-</text></pick></Item>" + nl + dump, writer.toString());

		// the same dump of the octets read while decoding
		writer.getBuffer().setLength(0);
		context.setEncodingTraceWhileDecoding(true);
		new PerDecoder().decode(context, 1, new Item(), new ByteArrayInputStream(encoding));
		assertEquals(dump, writer.toString());
	}

	@Test
	public void comparesCopiesAndLocates() throws Exception {
		Context context = Sample.context();
		Record record = Sample.record();
		Record copy = new Record();
		new ValueCopy().copyFrom(context, 0, copy, record);
		// the copy is deep: changing the original in place leaves it as it was
		record.attrs.a.setValue(8);
		((IntIntegerValue) record.list.valueList.get(0)).setValue(8);
		copy.tags = new SetOfValue(Arrays.asList(new IntIntegerValue(4), new IntIntegerValue(300))); // SET OF: any order
		List<String> diffs = new ArrayList<>();
		IValueDiffHandler handler = (type, field) -> diffs.add(type + Arrays.toString(field));
		// The copy is compared with a fresh Sample.record(), since the original was changed above.
		assertTrue(new ValueComparator().isEqual(context, 0, Sample.record(), copy, handler));
		assertEquals("[]", diffs.toString());

		copy.count = new IntIntegerValue(3);
		copy.note = new VisibleStringValue("x");
		copy.attrs.b = new BooleanValue(true);
		assertFalse(new ValueComparator().isEqual(context, 0, Sample.record(), copy, handler));
		// changed field (1) count and attrs.b, field missing in value1 (3) note
		assertEquals("[1[0, 1], 3[0, 11], 1[0, 13, 1]]", diffs.toString());

		// in a SET OF Record, a differing id is not hidden by the equal SET OF tags that follows it
		Context extra = Sample.extraContext();
		Record other = Sample.record();
		other.id = new IntIntegerValue(6);
		// Each SET OF holds a single Record; only id differs, and tags come after it in both.
		assertFalse(new ValueComparator().isEqual(extra, SampleSyntax.RECORDS, new SetOfValue(Arrays.asList(Sample.record())),
				new SetOfValue(Arrays.asList(other)), null));
		// times compare in UTC (X.680): +0100 is an hour ahead of it; a local time takes the context
		// offset, local minus UTC in minutes
		assertTrue(new ValueComparator().isEqual(extra, SampleSyntax.STAMP, new GeneralizedTimeValue("20240101100000+0100"),
				new GeneralizedTimeValue("20240101090000Z"), null));
		assertTrue(new ValueComparator().isEqual(extra, SampleSyntax.MOMENT, new UTCTimeValue("240101100000+0100"),
				new UTCTimeValue("240101090000Z"), null));
		// -60 means local is an hour behind UTC: 23:30 local on 1 January is 00:30 UTC on 2
		// January.
		extra.setTimeZoneOffset(-60);
		assertTrue(new ValueComparator().isEqual(extra, SampleSyntax.STAMP, new GeneralizedTimeValue("20240101233000"),
				new GeneralizedTimeValue("20240102003000Z"), null));

		assertEquals("Record.attrs.b", new ValueLocator().locate(context, 0, record, record.attrs.b).toString());
		// Element index 1 is the second element; the path counts from 1, hence #2.
		assertEquals("Record.list.INTEGER#2", new ValueLocator().locate(context, 0, record, record.list.asnGetSetSeqOfValue(context, 1)).toString());
		// A value from another tree is not found, so the result is null.
		assertNull(new ValueLocator().locate(context, 0, record, copy.attrs.a));
		ValuePath path = new ValueLocator().locate(context, 0, record, record.pick.asnGetChoiceValue(context));
		assertEquals("Record.pick.num", path.toString());
		StringBuilder tags = new StringBuilder();
		for (BerTagOcc tag : path.getBerLocation())
			tags.append(Sample.hex(tag.tag)).append(' ');
		assertEquals("10 8E 80 ", tags.toString()); // SEQUENCE, [14] of the CHOICE, [0] of num
	}

	@Test
	public void createsOnlyTheServicesItCanMake() {
		short[] created = { ConfigurationManager.SERVICE_ENCODING_TRACER, ConfigurationManager.SERVICE_VALUE_LOCATOR,
				ConfigurationManager.SERVICE_SIMPLE_VALUE_CONVERTER, ConfigurationManager.SERVICE_VALUE_COMPARATOR,
				ConfigurationManager.SERVICE_VALUE_COPY, ConfigurationManager.SERVICE_ISO8601_TIME_SUPPORT };
		// Each of these services is made on first request and reports the id it was asked for.
		for (short id : created)
			assertEquals(id, ConfigurationManager.getService(id).getServiceId());
		try {
			// No such service was registered and the registry does not create this one, so it is
			// refused.
			ConfigurationManager.getService(ConfigurationManager.SERVICE_UNICODE_GENERALSTRING_SUPPORT);
			fail("an unregistered service was given");
		} catch (BadConfigurationException e) {
		}
	}

	@Test
	public void resumesPastAMissingComponentOnlyInPermissiveMode() throws Exception {
		Context context = Sample.context();
		byte[] withoutCount = RECORD_XER.replace("<count>-1</count>", "").getBytes("UTF-8");
		try {
			new XerDecoder().decode(context, 0, new Record(), new ByteArrayInputStream(withoutCount));
			fail("strict mode accepted a missing component");
		} catch (InvalidStructureException e) {
		}
		List<Asn1ValueException> errors = new ArrayList<>();
		context.setErrorModeWhileDecoding(Context.ENCDEC_PERMISSIVE_MODE);
		// ArrayList.add always returns true, so this handler records each error and always answers
		// RESUME.
		context.setErrorHandler(error -> errors.add(error) ? IErrorHandler.RESUME : 0);
		Record record = new Record();
		new XerDecoder().decode(context, 0, record, new ByteArrayInputStream(withoutCount));
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).getMessage().contains("mandatory field missing"));
		// decoding went on past count: the rest of the value is all there, the tracer marks the gap
		StringWriter trace = new StringWriter();
		new ValueTracer().trace(context, 0, record, trace);
		// replace is safe because "-1" appears in RECORD_XER only as count's text, where the
		// tracer writes its mark.
		assertEquals(RECORD_XER.replace("-1", "<!-- Mandatory Field Missing -->") + ConfigurationManager.getEndOfLine(), trace.toString());

		// A STOP from the handler ends decoding with the exception even in permissive mode.
		context.setErrorHandler(error -> IErrorHandler.STOP);
		try {
			new XerDecoder().decode(context, 0, new Record(), new ByteArrayInputStream(withoutCount));
			fail("the handler's STOP was ignored");
		} catch (InvalidStructureException e) {
		}
	}
}
