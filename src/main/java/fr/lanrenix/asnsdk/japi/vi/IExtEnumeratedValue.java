package fr.lanrenix.asnsdk.japi.vi;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;

/**
 * IExtEnumeratedValue represents an extended ENUMERATED value.
 */
public interface IExtEnumeratedValue extends IEnumeratedValue {

    /**
     * Sets the unknown enumerated extension value.
     * 
     * @param ctxt The used Context.
     * @param unkValue The unknown extension value of the enumeration.
     */
    public void asnSetUnknownEnumeratedExtension(Context ctxt, UnknownExtensionValue unkValue);
    
    /**
     * Checks if the extension value is unknown for an ENUMERATED.
     * 
     * @param ctxt The used Context.
     * @return <code>true</code> if the extension value is unknown, <code>false</code> otherwise.
     */
    public boolean asnIsUnknownEnumeratedExtension(Context ctxt);
    
    
    /**
     * Returns UnknownExtension for this value.
     * 
     * @param ctxt The used Context.
     * @return <code>UnknownExtensionValue</code> for this value or <code>null</code> if no UnknownExtension
     */
    public UnknownExtensionValue asnGetUnknownEnumeratedExtension(Context ctxt);

}
