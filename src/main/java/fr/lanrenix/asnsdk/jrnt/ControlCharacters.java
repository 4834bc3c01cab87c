package fr.lanrenix.asnsdk.jrnt;

/**
 * XER names of the control characters 0 to 31 (X.680), indexed by character code.
 */
public class ControlCharacters {

	/** the element names, indexed by character code */
	public static String[] ctrlCharTab = {
		"nul", "soh", "stx", "etx", "eot", "enq", "ack", "bel",
		"bs", "tab", "lf", "vt", "ff", "cr", "so", "si",
		"dle", "dc1", "dc2", "dc3", "dc4", "nak", "syn", "etb",
		"can", "em", "sub", "esc", "is4", "is3", "is2", "is1" };
}
