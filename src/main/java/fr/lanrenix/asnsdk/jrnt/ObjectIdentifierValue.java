package fr.lanrenix.asnsdk.jrnt;

public class ObjectIdentifierValue extends Value
{
/**
 * decoded value of this ASN.1 value.
 */
protected ByteString value;


/**
 * @see fr.lanrenix.asnsdk.jrnt.RuntimeVisitor
 */
public void accept(RuntimeVisitor visitor) throws Exception
{
    visitor.visit(this);
}


/**
 * Maps the encoded OID of a known encoding rule to its identifier.
 * 
 * @return the encoding rule identifier, or 0 if the OID is not a known one.
 */
protected short getEncodingRule()
{

    // Only encodings of 2 to 4 bytes can match; any other length returns 0.
    switch (value.count)
    {
    case 2:
        // All known OIDs begin with the same first byte, 0x51, which combines arcs 2 and 1.
        if ((value.value[value.offset]==(byte)0x51)
          && (value.value[value.offset+1]==(byte)0x01))
            return 3;
        break;
    case 3:
        if ((value.value[value.offset]==(byte)0x51)
          && (value.value[value.offset+1]==(byte)0x02)
          && (value.value[value.offset+2]==(byte)0x01))
            return 4;
        // The 0x05 branch is split on its last byte, 1 giving 6 and 0 giving 5.
        if ((value.value[value.offset]==(byte)0x51) 
          && (value.value[value.offset+1]==(byte)0x05)
          && (value.value[value.offset+2]==(byte)0x01))
            return 6;
        if ((value.value[value.offset]==(byte)0x51)
          && (value.value[value.offset+1]==(byte)0x05)
          && (value.value[value.offset+2]==(byte)0x00))
            return 5;
        break;
    case 4:
        if ((value.value[value.offset]==(byte)0x51)
          && (value.value[value.offset+1]==(byte)0x03)
          && (value.value[value.offset+2]==(byte)0x00)
          && (value.value[value.offset+3]==(byte)0x00))
            return 1;
        if ((value.value[value.offset]==(byte)0x51)
          && (value.value[value.offset+1]==(byte)0x03)
          && (value.value[value.offset+2]==(byte)0x00)
          && (value.value[value.offset+3]==(byte)0x01))
            return 2;
        break;
    default:
        break;
    }
    return 0;
}
}
