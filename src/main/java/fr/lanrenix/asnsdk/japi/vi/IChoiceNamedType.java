package fr.lanrenix.asnsdk.japi.vi;

/**
 * IChoiceNamedType represents a named type in the CHOICE type.
 */
public interface IChoiceNamedType extends INamedType { }
