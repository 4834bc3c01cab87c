/*
 * Holds an extensible CHOICE value that carries either a known alternative, through the inherited
 * fieldNumber and value, or an unknown extension read for an alternative outside the known ones.
 * Setting an unknown extension clears the known alternative, so the two states exclude each other.
 * Whether an extension is held is judged only by unknownExt being non-null.
 */
package fr.lanrenix.asnsdk.japi.spe;

import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.UnknownExtensionValue;
import fr.lanrenix.asnsdk.japi.vi.IExtChoiceValue;
import fr.lanrenix.asnsdk.japi.vi.IType;

public class ExtChoiceValue extends ChoiceValue implements IExtChoiceValue
{
    protected UnknownExtensionValue unknownExt;
    
    public void setUnknownExtension( UnknownExtensionValue unknownExtension )
    {
        if( unknownExtension == null )
            throw new IllegalArgumentException( "the parameter is null" );
        
        // Setting -1 marks that no known alternative is selected, and clearing value keeps an
        // older alternative from sitting beside the extension.
        this.fieldNumber = -1;
        this.value = null;
        this.unknownExt = unknownExtension;
    }

    public boolean isUnknownExtension()
    {
        return unknownExt != null;
    }

    public UnknownExtensionValue getUnknownExtension()
    {
        return unknownExt;
    }

    /**
     * This makes the same state change as setUnknownExtension but skips the null check, so a null
     * argument leaves neither an alternative nor an extension.
     */
    public void asnSetUnknownChoiceExtension( Context context, UnknownExtensionValue unknownExtension )
    {
        this.fieldNumber = -1;
        this.value = null;
        this.unknownExt = unknownExtension;
    }

    public boolean asnIsUnknownChoiceExtension( Context context )
    {
        return unknownExt != null;
    }

    public UnknownExtensionValue asnGetUnknownChoiceExtension( Context context )
    {
        return unknownExt;
    }
    
    public boolean asnIsNature (short nature) {
        return (nature == IType.NATURE_EXT_CHOICE);
    }

    public void asnSetUnknownChoiceExtensionOffset( int readHighestBytePosition, int readHighestByte, int readHighestBitPosition, int readHighestBit )
    {
        // does nothing
    }

    /**
     * Only the extension is dropped; fieldNumber stays -1 and value stays null until a known
     * alternative is set.
     */
    public void asnRemoveUnknownChoiceExtension(Context c) {
        unknownExt = null;
    }

    
}
