package fr.lanrenix.asnsdk.jrnt;

import java.io.IOException;
import java.io.InputStream;

import fr.lanrenix.asnsdk.japi.Asn1ValueException;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.jrnt.ber.BerToolkit;
import fr.lanrenix.asnsdk.japi.vi.IAbstractSyntax;
import fr.lanrenix.asnsdk.japi.vi.IBerTag;
import fr.lanrenix.asnsdk.japi.vi.ISetSeqType;
import fr.lanrenix.asnsdk.japi.vi.ITypeAssignment;

/**
 * Root of a loaded abstract syntax: the rules it may be used with, its type assignments, its
 * PDUs and the maps from a first tag to the type it stands for.
 */
public class AbstractSyntax extends RuntimeNode implements IAbstractSyntax
{
	/**
	 * One flag per encoding rule, read only through isServiceAvailable.
	 */
	protected boolean isBerAvailable;
	protected boolean isDerAvailable;
	protected boolean isPerAvailable;
	protected boolean isUperAvailable;
	protected boolean isXerAvailable;
	protected boolean isCxerAvailable;
	protected boolean isExerAvailable;
	protected boolean isUserSelectedBer;
	/** Loader.NO_TRACE or Loader.XER_TRACE */
	protected short trace;
	/** Loader.NO_CCHK or Loader.TABLE_CCHK */
	protected short checkConstraint;
	protected String javaPackagePrefix;
	/** the type assignments, indexed by their typeIndex */
	protected TypeAssignment[] typeAssignment;
	protected XerTagTypeAssMap[] xerTagTypeAssMap;
	protected XerTagTypeAssMap[] exerTagTypeAssMap;
	protected BerTagTypeAssMap[] berTagTypeAssMap;
	protected ListPDU[] listPDU;
	protected XerNamespace[] nsTableEntry;
	protected XerTag defaultPrefix;

	/** @return the type assignment of the index given, null when there is none */
	public TypeAssignment getTypeAssignment(int index)
	{
		// A negative or too large index gives null instead of an exception, so callers must test
		// the result.
		if (typeAssignment == null || index < 0 || index >= typeAssignment.length)
			return null;
		return typeAssignment[index];
	}

	/** @see IAbstractSyntax#getJavaPackagePrefix() */
	public String getJavaPackagePrefix()
	{
		return javaPackagePrefix;
	}

	/**
	 * @param rule a ConfigurationManager.SERVICE_* id
	 * @see IAbstractSyntax#isServiceAvailable(short)
	 */
	public boolean isServiceAvailable(short rule)
	{
		// Every rule takes two consecutive ids (0-1 BER, 2-3 DER and so on); 16 and any id above
		// 17 are never available.
		switch (rule)
		{
		case 0: case 1: return isBerAvailable;
		case 2: case 3: return isDerAvailable;
		case 4: case 5: return isPerAvailable;
		case 6: case 7: return isUperAvailable;
		case 8: case 9: return isXerAvailable;
		case 10: case 11: return isCxerAvailable;
		case 12: case 13: return isExerAvailable;
		// Ids 14 and 15 depend on the load modes, not on a rule flag.
		case 14: return checkConstraint != Loader.NO_CCHK;
		case 15: return trace != Loader.NO_TRACE;
		case 17: return true;
		default: return false;
		}
	}

	/** @see IAbstractSyntax#isUserSelectedBer() */
	public boolean isUserSelectedBer()
	{
		return isUserSelectedBer;
	}

	/** @see IAbstractSyntax#getBerTagFromStream(Context, InputStream) */
	public IBerTag getBerTagFromStream(Context ctxt, InputStream in) throws Asn1ValueException, IOException
	{
		BerTag result = new BerTag();
		byte[] tag = BerToolkit.readTag(ctxt, in);
		// The first byte is changed in place: 0x30 becomes 0x10, so the primitive and constructed
		// forms find the same map entry.
		tag[0] &= ~0x20; // a BerTag is stored with the constructed bit cleared
		result.value = new ByteString(tag);
		return result;
	}

	/** @see IAbstractSyntax#getTypeIndexByBerTag(IBerTag) */
	public int getTypeIndexByBerTag(IBerTag berTag)
	{
		byte[] tag = berTag.getByteArrayValue();
		// Linear search where the first match wins; entries with no type assignment are skipped;
		// -1 when nothing matches.
		for (int i = 0; berTagTypeAssMap != null && i < berTagTypeAssMap.length; i++)
		{
			// Exact byte comparison, so here an empty map tag is not a wildcard.
			if (berTagTypeAssMap[i].typeAssignment != null
				&& java.util.Arrays.equals(berTagTypeAssMap[i].berTag.getByteArrayValue(), tag))
				return berTagTypeAssMap[i].typeAssignment.typeIndex;
		}
		return -1;
	}

	/** @see IAbstractSyntax#getTypeIndexByXerTag(String) */
	public int getTypeIndexByXerTag(String xerTag)
	{
		for (int i = 0; xerTagTypeAssMap != null && i < xerTagTypeAssMap.length; i++)
		{
			if (xerTagTypeAssMap[i].typeAssignment != null && xerTagTypeAssMap[i].xerTag.value.equals(xerTag))
				return xerTagTypeAssMap[i].typeAssignment.typeIndex;
		}
		return -1;
	}

	/** @see IAbstractSyntax#getITypeAssignment(int) */
	public ITypeAssignment getITypeAssignment(int index)
	{
		return getTypeAssignment(index);
	}

	/** @see IAbstractSyntax#getUnknownExtensionSequence() */
	public ISetSeqType getUnknownExtensionSequence()
	{
		return Sequence.getUnknownExtensionSequence();
	}

	/** @see IAbstractSyntax#getEncodedValueSequence() */
	public ISetSeqType getEncodedValueSequence()
	{
		return OpenTypeFieldType.getEncodedValueSequence();
	}

	/** @see IAbstractSyntax#getUndecodableSequence() */
	public ISetSeqType getUndecodableSequence()
	{
		return OpenTypeFieldType.getUndecodableSequence();
	}

	/** @see IAbstractSyntax#getContainingBitStringEncodedValueSequence() */
	public ISetSeqType getContainingBitStringEncodedValueSequence()
	{
		return ContainingBitString.getEncodedValueSequence();
	}

	/** @see IAbstractSyntax#getPduAssignment() ; the first PDU, null when there is none */
	public ITypeAssignment getPduAssignment()
	{
		// With several PDUs only the first is returned.
		return (listPDU == null || listPDU.length == 0) ? null : listPDU[0].typeAssignment;
	}

	/** @see IAbstractSyntax#getPdus() */
	public ITypeAssignment[] getPdus()
	{
		// A new array on every call; it is empty, never null, when there is no PDU.
		ITypeAssignment[] result = new ITypeAssignment[(listPDU == null) ? 0 : listPDU.length];
		for (int i = 0; i < result.length; i++)
			result[i] = listPDU[i].typeAssignment;
		return result;
	}

	/** calls the visit() method of the visitor passed as parameter */
	public void accept(RuntimeVisitor v) throws Exception
	{
		v.visit(this);
	}
}
