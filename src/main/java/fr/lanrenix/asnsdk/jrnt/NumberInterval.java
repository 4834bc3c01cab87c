/*
 * Integer range with int bounds, widened to long through IInterval; both byte-array bound getters
 * always return null.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IInterval;

public class NumberInterval 
	extends RuntimeNode
	implements IInterval
{

protected int lb;

protected int ub;

public long getLowerBound()
{
	return lb;
}

public long getUpperBound()
{
	return ub;
}

public byte[] getHugeIntegerLowerBound()
{
    return null;
}

public byte[] getHugeIntegerUpperBound()
{
    return null;
}
/**
 * @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor
 */
public void accept(RuntimeVisitor visitor) throws Exception
{
    visitor.visit(this);
}
}
