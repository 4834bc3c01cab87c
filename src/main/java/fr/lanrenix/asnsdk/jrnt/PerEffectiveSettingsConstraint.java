package fr.lanrenix.asnsdk.jrnt;

/**
 * Constraint checked by comparing the coding of a value with an admissible settings set.
 */
public class PerEffectiveSettingsConstraint extends RuntimeNode {
    /**
     * The admissible set.
     */
    protected Settings[] settings = null;

    /**
     * The coding of the value to be compared with settings.
     */
    protected byte[] coding = null;

    /**
     * <code>true</code> if <code>settings</code> possibly contain components with specs (WITH COMPONENT(S)).
     */
    protected boolean isMixed = true;

    /**
     * Double dispatch: the visitor picks its overload from the static type of this.
     */
    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }

}
