package fr.lanrenix.asnsdk.japi.vi;

//
//   The Interface to a PER constraint (SIZE, value range, etc).
//
//

public interface IPerConstraint extends IInterval
{
   /**
   * Returns true if the PER constraint is extensible
   *
   * @return            true if the PER constraint is extensible, false otherwise.
   */
   //asn-signature type-safe
   boolean isExtensible();

   /**
   * Returns an array of all root elements (when the constraint is a SIZE constraint)
   * or intervals (when the constraint is an INTEGER value range)
   *
   * @return            All root elements or interval.
   */
   //asn-signature type-safe
   IInterval[] getRootInterval();

   /**
   * Returns an array of all extension elements (when the constraint is a SIZE constraint)
   * or intervals (when the constraint is an INTEGER value range)
   *
   * @return            All extension elements or interval.
   */
   //asn-signature type-safe
   IInterval[] getExtensionInterval();
}
