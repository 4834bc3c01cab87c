package fr.lanrenix.asnsdk.jrnt;

/**
 * Minimum and maximum encoding lengths of a NamedType for each of the
 * supported encoding rules.
 */
public class MinMax extends RuntimeNode
{
/**
 * minimum BER encoding length for the NamedType.
 */
public int minBer;

/**
 * maximum BER encoding length for the NamedType.
 */
public int maxBer;

/**
 * minimum DER encoding length for the NamedType.
 */
public int minDer;

/**
 * maximum DER encoding length for the NamedType.
 */
public int maxDer;

/**
 * minimum PER encoding length for the NamedType.
 */
public int minPer;

/**
 * maximum PER encoding length for the NamedType.
 */
public int maxPer;

/**
 * minimum UNALIGNED PER encoding length for the NamedType.
 */
public int minUper;

/**
 * maximum UNALIGNED PER encoding length for the NamedType.
 */
public int maxUper;

/**
 * @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor
 */
public void accept(RuntimeVisitor visitor) throws Exception
{
    // Double dispatch: the visitor overload chosen is the one for MinMax, so a visitor sees these
    // eight lengths as one node rather than through a NamedType.
    visitor.visit(this);
}
}
