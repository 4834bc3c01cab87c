package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;

/**
 * IBooleanValue represents the 'value' of the BOOLEAN type.
 */
public interface IBooleanValue extends IValue 
{
    /**
     * The SPE sets the boolean value.
     * 
     * @param ctxt The used Context.
     * @param value The boolean value that the SPE wants to be set.
     */
    public void asnSetBooleanValue(Context ctxt, boolean value);
        
    /**
     * The SPE gets the boolean value.
     * 
     * @param ctxt The used Context.
     * 
     * @return The boolean value that the SPE want to get.
     */    
    public boolean asnGetBooleanValue(Context ctxt);

}
