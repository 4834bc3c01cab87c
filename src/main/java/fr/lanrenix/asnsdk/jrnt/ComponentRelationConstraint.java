/*
 * Carries a component relation constraint's object set, a field number within its objects and its
 * at-notation entries, for visitor traversal.
 */
package fr.lanrenix.asnsdk.jrnt;

public class ComponentRelationConstraint extends Constraint {

    protected short objectFieldNumber;
    protected AtNotation[] atNotation;
    protected ObjectSet objectSet;

    public ComponentRelationConstraint() {
    }

    public void accept(RuntimeVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
