package fr.lanrenix.asnsdk.jrnt;

/**
 * Element node with an optional namespace prefix, attributes and ordered children.
 */
public class DOMElement extends DOMNode {
    private String name;
    private String prefix;
    private CLDCArrayList attributes;
    private CLDCArrayList sons;


    private DOMElement() {
    }


    public DOMElement(String elementName, String elementPrefix) {
        name = elementName;
        prefix = elementPrefix;
        attributes = new CLDCArrayList();
        sons = new CLDCArrayList();
    }


    /** Returns the xerName.
     * @return String name
     */
    public String getName() {
        return name;
    }


    /** Tells whether a prefix is set.
     * @return true if the prefix is not null
     */
    public boolean hasPrefix() {
        return prefix != null;
    }


    /** Returns the xerPrefix.
     * @return String prefix
     */
    public String getPrefix() {
        return prefix;
    }


    /** Returns the xerAttributes count.
     * @return the xerAttributes count
     */
    public int getAttributeCount() {
        return attributes.size();
    }


    /** Returns the attribute at the given index.
     * @return DOMAttribute attribute
     */
    public DOMAttribute getAttribute(int index) {
        return (DOMAttribute) attributes.get(index);
    }


    /** Returns the xerSons count.
     * @return the xerSons count
     */
    public int getNbrSons() {
        return sons.size();
    }


    /** Returns the son at the given index.
     * @return DOMNode son
     */
    public DOMNode getSon(int index) {
        return (DOMNode) sons.get(index);
    }


    public void addDOMSon(DOMNode son) {
        sons.add(son);
    }


    /** permet d'insérer le noeud au niveau index
     * @param son
     * @param index
     */
    public void insertDOMSon(DOMNode son, int index) {
        // Inserts at index, shifting later sons right.
        sons.insert(son, index);
    }


    public void addAttribute(DOMAttribute attr) {
        attributes.add(attr);
    }


    /** Swaps the sons at index1 and index2
     */
    public void swapChilds(int index1, int index2) {
        // on effectue la permutation
        Object tmpChild = sons.get(index1);
        sons.set(index1, sons.get(index2));
        sons.set(index2, tmpChild);
    }

}
