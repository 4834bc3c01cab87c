package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IAtNotationContext;
import fr.lanrenix.asnsdk.japi.vi.IValue;

/**
 * Values of the components referenced by <code>@component</code> notations, indexed by their
 * atNotationId, while a value is walked.
 */
public class AtNotationContext implements IAtNotationContext {

	/** values by atNotationId; grown on demand */
	protected IValue[] values = new IValue[8];

	/** @see IAtNotationContext#setValue(int, IValue) */
	public void setValue(int rank, IValue value) {
		// a negative id marks a component nobody refers to (the decoders pass it for DEFAULT values)
		if (rank < 0) {
			return;
		}
		if (rank >= values.length) {
			// At least doubles; a far index grows to exactly rank + 1. Length 8 with rank 9 gives
			// 16; with rank 20 it gives 21.
			IValue[] newValues = new IValue[Math.max(rank + 1, values.length * 2)];
			System.arraycopy(values, 0, newValues, 0, values.length);
			values = newValues;
		}
		values[rank] = value;
	}

	/** @see IAtNotationContext#getValue(int) ; null when the value is not set */
	public IValue getValue(int rank) {
		// An id outside the array reads as null, the same as an id never set.
		return (rank >= 0 && rank < values.length) ? values[rank] : null;
	}

	/** clears the values of the ids listed */
	public void resetValues(IntString ids) {
		// Only count ids from offset are cleared; ids outside the array are skipped and the array
		// never grows here.
		for (int i = ids.offset; i < ids.offset + ids.count; i++) {
			if (ids.value[i] >= 0 && ids.value[i] < values.length) {
				values[ids.value[i]] = null;
			}
		}
	}
}
