package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IValueComparator;

/** ASN.1 values comparison service.
 *
 */
public class ValueComparator implements IValueComparator
{
    
    /** Get the service identifier.
     */
    public short getServiceId()
    {
        // Service id 22; isEqual does no null, configuration or service-availability checks of its
        // own and delegates everything to the runtime.
        return 22;
    }
    
    /** Perform a comparison of two ASN.1 values.
     * <p> Differences between the two values are reported to the diff handler.
     * @param context the context, containing the associated abstract syntax information, the runtime plug-in and system parameters (like tracers)
     * @param typeId the type of the values
     * @param value1 the first ASN.1 value to be compared
     * @param value2 the second ASN.1 value to be compared
     * @param diffHandler the handler receiving the differences
     * @return 'true' if the two values are identical, 'false' if they are different
     * @throws Exception is thrown if an unexpected error occurs making return code inappropriate
     */
    public boolean isEqual(fr.lanrenix.asnsdk.japi.Context context, int typeId, fr.lanrenix.asnsdk.japi.vi.IValue value1, fr.lanrenix.asnsdk.japi.vi.IValue value2, fr.lanrenix.asnsdk.japi.vi.IValueDiffHandler diffHandler) throws Exception
    {
        // Exceptions from the runtime comparison are not traced here; they pass straight to the
        // caller.
        return fr.lanrenix.asnsdk.jrnt.CompareApiValues.isEqual(context, typeId, value1, value2, diffHandler);
    }
}
