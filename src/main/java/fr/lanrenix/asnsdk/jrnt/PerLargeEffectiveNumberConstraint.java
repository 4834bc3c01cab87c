/*
 * A PER number constraint over large bounds. It is an interval itself, and it may also list
 * explicit root and extension intervals, with separate coding fields for PER and UPER.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IInterval;
import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;

public class PerLargeEffectiveNumberConstraint
    extends LargeNumberInterval
    implements IPerConstraint {
    /**
     * Kept independently of extension, so the flag and the array are not required to agree.
     */
    protected boolean isExtensible;
    
    protected short  codingPer;
    protected short  codingPerParam;
    protected short  codingUper;
    protected int    codingUperParam;

    protected LargeNumberInterval[] root;
    protected LargeNumberInterval[] extension; 
    
    
    public boolean isExtensible() {
        return isExtensible;
    }


    public IInterval[] getRootInterval() {
        if (root == null) {
            // without explicit root intervals, this constraint itself is the only root interval
            IInterval[] unlimitedValue = new IInterval[1];
            unlimitedValue[0] = this;
            return unlimitedValue;
        }
        return root;
    }


    public IInterval[] getExtensionInterval() {
        // May return null when no extension intervals were set; callers should test isExtensible
        // before relying on this array.
        return extension; 
    }

    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
