package fr.lanrenix.asnsdk.japi.spe;

/**
 * Behaves exactly like ExtSequenceValue; only the nature code it accepts differs.
 */
public class ExtSetValue extends ExtSequenceValue {
    
    public boolean asnIsNature (short nature) {
        return (nature == 42);
    }
    
}
