/*
 * A PER number constraint over small bounds. It is an interval itself and may also list explicit
 * root and extension intervals. The constructor fills the bounds and coding fields and leaves both
 * arrays null, so the object becomes its own single root interval.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IInterval;
import fr.lanrenix.asnsdk.japi.vi.IPerConstraint;

public class PerSmallEffectiveNumberConstraint
	extends NumberInterval
	implements IPerConstraint {

	protected boolean isExtensible;
	
	protected short  codingPer;
	protected short  codingPerParam;

	protected short  codingUper;
	protected short  codingUperParam;

	protected NumberInterval[] root;
	protected NumberInterval[] extension; 
	
	/**
	 * Leaves the fields declared here at Java defaults: flags false, codings zero and both
	 * interval arrays null.
	 */
	public PerSmallEffectiveNumberConstraint() {
	}
	
	/**
	 * The int coding arguments are narrowed to short, so values outside -32768..32767 wrap; for
	 * example, 40000 is stored as -25536.
	 */
	public PerSmallEffectiveNumberConstraint(int lb, int ub, boolean isExtensible,
										int codingPer, int codingPerParam,
										int codingUper, int codingUperParam) {
		this.lb = lb;
		this.ub = ub;
		this.isExtensible = isExtensible;
		this.codingPer = (short) codingPer;
		this.codingPerParam = (short) codingPerParam;
		this.codingUper = (short) codingUper;
		this.codingUperParam = (short) codingUperParam;
		// With root null, getRootInterval returns a one-element array holding this object.
		this.root = null;
		this.extension = null;
	}
	
	public boolean isExtensible()
	{
		return isExtensible;
	}

	public IInterval[] getRootInterval()
	{
		if(root == null)
		{
			// without explicit root intervals, this constraint itself is the only root interval
			IInterval[] unlimitedValue = new IInterval[1];
			unlimitedValue[0] = this;
			return unlimitedValue;
		}
		else
		{
			return root;
		}
	}

	public IInterval[] getExtensionInterval()
	{
		return extension; 
	}

    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }

}
