package fr.lanrenix.asnsdk.japi.vi;

/**
 * This interface is used to get if the type
 * is a recInterval or not, to help create
 * right value type.
 */
public interface IISO8601IntervalType {

    /**
     * Gets if the interval is a RecInterval type
     * or not.
     * @return <code>true</code> adequate interval type is
     * a RecInterval, <code>false</code> elsewithe.
     */
    public boolean isRecInterval();
  
}
