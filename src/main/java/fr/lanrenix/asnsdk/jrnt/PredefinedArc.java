package fr.lanrenix.asnsdk.jrnt;

/**
 * An object identifier arc that may be written by its name alone in the string form of an
 * <code>OBJECT IDENTIFIER</code> (iso, member-body...), with the named arcs below it.
 */
public class PredefinedArc
{
/** the name of the arc */
protected String name;

/** the number of the arc */
protected int number;

/** the named arcs below this one; null when there are none */
protected PredefinedArc[] children;

/**
 * Creates a named arc.
 *
 * @param name the name of the arc.
 * @param number the number of the arc.
 * @param children the named arcs below this one, or null when there are none.
 */
public PredefinedArc(String name, int number, PredefinedArc[] children)
{
    this.name = name;
    this.number = number;
    // The array is kept as passed, not copied, so a later change to it changes this arc's
    // children; null stands for no named arcs.
    this.children = children;
}
}
