/*
 * Describes a field of a SET or SEQUENCE root, with its mandatory flag, default value, at-notation
 * id and allowed BER tags. Its two helpers turn the default value into a temporary field value and
 * publish it for at-notation lookups.
 */
package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.vi.IExtSetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IInternalValue;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqNamedType;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqValue;
import fr.lanrenix.asnsdk.japi.vi.IValue;

public class SetSeqNamedType extends NamedType implements ISetSeqNamedType {
	protected boolean isMandatory;
	protected short perOptionalityNumber;
	protected int atNotationId;
	protected BerTag[] allowedBerTag;
	protected Value defaultValue;

	@Override
	public boolean isMandatory(Context context) {
		return isMandatory;
	}

	@Override
	public IInternalValue getDefaultValue() {
		return defaultValue;
	}

	@Override
	public boolean isExtension(Context context) {
		return false;
	}

	public void accept(RuntimeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int getAtNotationId() {
		return atNotationId;
	}

	/**
	 * Asks the enclosing value for a fresh temporary field value and fills it from defaultValue
	 * through the field type's buildApiValue. It then stores the value in atNotationContext under
	 * atNotationId, so that later at-notation references can find it.
	 */
	protected void buildTmpDefaultNamedType(ISetSeqValue localValue, Context context,
			AtNotationContext atNotationContext) throws Asn1ValueException {
		IValue newValue = localValue.asnSetNewTmpSetSeqValue(context, this);
		type.buildApiValue(context, atNotationContext, defaultValue, newValue);
		atNotationContext.setValue(atNotationId, newValue);
	}

	/**
	 * Works like buildTmpDefaultNamedType, except that the temporary value is created inside the
	 * given extension addition of an extensible SET or SEQUENCE value.
	 */
	protected void buildTmpExtDefaultNamedType(IExtSetSeqValue localValue, SetSeqExtensionAddition extNamedType,
			Context context, AtNotationContext atNotationContext) throws Asn1ValueException {
		IValue newValue = localValue.asnSetNewTmpSetSeqGroupValue(context, extNamedType, this);
		type.buildApiValue(context, atNotationContext, defaultValue, newValue);
		atNotationContext.setValue(atNotationId, newValue);
	}
}
