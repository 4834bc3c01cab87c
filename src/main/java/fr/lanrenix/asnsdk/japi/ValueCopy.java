package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IValueCopy;

/** Copy two ASN.1 values.
 *
 */
public class ValueCopy implements IValueCopy
{
    
    /** Get the service identifier.
     */
    public short getServiceId()
    {
        // Service id 23; like the comparator, copyFrom performs no argument or configuration
        // checks itself.
        return 23;
    }
    
    /** Perform a deep copy of an ASN.1 value into another one.
     * @param context the context, containing the associated abstract syntax information, the runtime plug-in and system parameters (like tracers)
     * @param typeId the type of the values
     * @param destValue the ASN.1 value receiving the copy
     * @param srcValue the ASN.1 value to be copied
     * @throws Exception is thrown if an unexpected error occurs
     */
    public void copyFrom(fr.lanrenix.asnsdk.japi.Context context, int typeId, fr.lanrenix.asnsdk.japi.vi.IValue destValue, fr.lanrenix.asnsdk.japi.vi.IValue srcValue) throws Exception
    {
        // The argument order is destination first, then source.
        fr.lanrenix.asnsdk.jrnt.CopyApiValues.copyFrom(context, typeId, destValue, srcValue);
    }
}
