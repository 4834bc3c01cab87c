package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.DysfunctionException;

/**
 * Base node; by default it rejects children, and only container nodes override addDOMSon.
 */
public abstract class DOMNode
{
    /**
     * Adds a son; fails for nodes which can't have sons
     */
    public void addDOMSon(DOMNode son)
    {
        throw new DysfunctionException("try to add a son to a DOM node which can't have sons");
    }
}
