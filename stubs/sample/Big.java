/*
 * STAND-IN for the output of the ASN.1 compiler, which is not part of this project: the value
 * class generated for the PDU Big of the sample module (see SampleSyntax).
 */
package sample;

import fr.lanrenix.asnsdk.japi.spe.HugeIntegerValue;

/** Big ::= INTEGER (type index 2), held as big-endian two's complement bytes */
public class Big extends HugeIntegerValue {

	protected int asnGetTypeIndex() {
		return 2;
	}
}
