/*
 * Runtime RELATIVE-OID-IRI type, handled as a non-known-multiplier character string with nature
 * 51.
 */
package fr.lanrenix.asnsdk.jrnt;

public class RelativeOidIRI
    extends NonKnownMultiplierCharacterString {

    public short getNature() {
        return 51;
    }

    public String getAsnBaseTypeName() {
        return "RELATIVE-OID-IRI";
    }

    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
