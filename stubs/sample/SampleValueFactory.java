/*
 * STAND-IN for the output of the ASN.1 compiler, which is not part of this project: the value
 * factory that the compiler generates for the sample module (see SampleSyntax).
 */
package sample;

import fr.lanrenix.asnsdk.japi.spe.ValueFactory;

/** Value factory of the sample module. */
public class SampleValueFactory extends ValueFactory {
}
