/*
 * STAND-IN for the output of the ASN.1 compiler, which is not part of this project: the value
 * class generated for the PDU Record of the sample module (see SampleSyntax).
 */
package sample;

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
import fr.lanrenix.asnsdk.japi.spe.SequenceValue;
import fr.lanrenix.asnsdk.japi.spe.SetOfValue;
import fr.lanrenix.asnsdk.japi.spe.VisibleStringValue;

/** Record ::= SEQUENCE { ... } (type index 0) */
public class Record extends SequenceValue {
	public IntIntegerValue id;
	public IntIntegerValue count;
	public BooleanValue flag;
	public EnumeratedValue colour;
	public RealValue ratio;
	public BitStringValue bits;
	public OctetStringValue data;
	public NullValue nothing;
	public ObjectIdentifierValue oid;
	public VisibleStringValue name;
	public DateValue day;
	public VisibleStringValue note;
	public IntIntegerValue level;
	public Attrs attrs;
	public Pick pick;
	public SequenceOfValue list;
	public SetOfValue tags;

	protected int asnGetTypeIndex() {
		return 0;
	}

	/** attrs SET { a INTEGER, b BOOLEAN } */
	public static class Attrs extends fr.lanrenix.asnsdk.japi.spe.SetValue {
		public IntIntegerValue a;
		public BooleanValue b;
	}

	/** pick CHOICE { num INTEGER, text VisibleString } */
	public static class Pick extends fr.lanrenix.asnsdk.japi.spe.ChoiceValue {
		/** chooses num */
		public void setNum(IntIntegerValue num) {
			fieldNumber = 0;
			value = num;
		}

		/** chooses text */
		public void setText(VisibleStringValue text) {
			fieldNumber = 1;
			value = text;
		}
	}
}
