package fr.lanrenix.asnsdk.jrnt;

/**
 * Description of the namespace associated with an XER attribute 
 * set at a certain stack level.
 **/

public class NamespaceElementOnStack 
{
/**
 * Element whose attribute declared the namespace at this stack level.
 */
protected DOMElement domElementWithNamespace;

protected XerNamespace newNamespace;

/**
 * previous and next entries of the namespace stack.
 **/
protected NamespaceElementOnStack prev;
/**
 * Doubly linked so that entries can be removed when their stack level is popped.
 */
protected NamespaceElementOnStack next;

protected XerNamespace refToRuntimeTable;
}
