/*
 * STAND-IN for the output of the ASN.1 compiler, which is not part of this project: the value
 * class generated for the PDU Item of the sample module (see SampleSyntax).
 */
package sample;

import fr.lanrenix.asnsdk.japi.spe.BooleanValue;
import fr.lanrenix.asnsdk.japi.spe.EnumeratedValue;
import fr.lanrenix.asnsdk.japi.spe.IntIntegerValue;
import fr.lanrenix.asnsdk.japi.spe.OctetStringValue;
import fr.lanrenix.asnsdk.japi.spe.RealValue;
import fr.lanrenix.asnsdk.japi.spe.SequenceValue;
import fr.lanrenix.asnsdk.japi.spe.VisibleStringValue;

/** Item ::= [APPLICATION 1] SEQUENCE { ... } (type index 1), the types that EXER supports */
public class Item extends SequenceValue {
	public IntIntegerValue id;
	public BooleanValue flag;
	public EnumeratedValue colour;
	public RealValue ratio;
	public OctetStringValue data;
	public VisibleStringValue name;
	public IntIntegerValue level;
	public Record.Pick pick;

	protected int asnGetTypeIndex() {
		return 1;
	}
}
