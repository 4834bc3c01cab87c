/*
 * Carries no data; a visitor handles it by its class alone.
 */
package fr.lanrenix.asnsdk.jrnt;

public class NullValue extends Value 
{
/**
 * @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor
 */
public void accept(RuntimeVisitor visitor) throws Exception
{
    visitor.visit(this);
}
}
