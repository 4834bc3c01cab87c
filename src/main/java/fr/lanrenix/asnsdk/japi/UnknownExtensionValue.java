package fr.lanrenix.asnsdk.japi;

/**
 * The content of an Unknown Extension
 */
public class UnknownExtensionValue {
    /**
     * It is the extension rule in which encoding the extension is added
     */
    public short rule;
    /**
     * It is the 16 bit value in which the extension is added
     */
    public short perRank;
    /**
     * The unknown extension encoding
     */
    public byte[] encoding;
}
