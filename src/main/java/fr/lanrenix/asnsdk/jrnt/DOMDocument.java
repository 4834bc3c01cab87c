package fr.lanrenix.asnsdk.jrnt;

public class DOMDocument extends DOMNode {
    /** Returns the xerSons count.
     * @return the xerSons count
     */
    public int getSonsCount() {
        return sons.size();
    }


    /** Returns the son at the given index.
     * @return DOMNode son
     */
    public DOMNode getSon(int index) {
        return (DOMNode) sons.get(index);
    }


    /**
     * Sons keep insertion order, which is the serialization order.
     */
    private CLDCArrayList sons;


    public DOMDocument() {
        sons = new CLDCArrayList();
    }


    public void addDOMSon(DOMNode son) {
        sons.add(son);
    }

}
