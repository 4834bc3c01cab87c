package fr.lanrenix.asnsdk.japi.vi;

/**
 * This interface represents informations about the Enumerated.
 */
public interface IEnumeratedType extends IType {
}
