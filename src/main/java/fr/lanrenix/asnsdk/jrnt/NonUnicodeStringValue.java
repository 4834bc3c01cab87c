package fr.lanrenix.asnsdk.jrnt;

public class NonUnicodeStringValue
    extends Value
{
/**
 * decoded value of this ASN.1 value.
 */
protected ByteString value;

/**
 * @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor
 */
public void accept(RuntimeVisitor visitor) throws Exception
{
    visitor.visit(this);
}
}
