package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.vi.IBerTag;

/**
 * Identifier octets of a tag, stored with the constructed bit cleared; an empty tag ends the
 * chain of an untagged CHOICE or open type.
 */
public class BerTag extends RuntimeNode implements IBerTag {
  protected ByteString value;

  /** @return the identifier octets of this tag */
  public ByteString getValue() {
    return value;
  }

  /** @see IBerTag#getByteArrayValue() */
  public byte[] getByteArrayValue() {
    return value.toByteArray();
  }

  /** @see IBerTag#berTagtoString() */
  public String berTagtoString() {
    // An empty tag has no identifier octet to read, so it prints as an empty string.
    if (value.getCount() == 0) {
      return "";
    }
    byte[] bytes = value.getValue();
    // Masked so that first >> 6 gives a class index of 0 to 3, never a negative one.
    int first = bytes[value.getOffset()] & 0xFF;
    int number = first & 0x1F;
    // When the five low bits are all set, the number follows in seven-bit groups, high group
    // first; 1F 81 00 gives 128.
    if (number == 0x1F) {
      number = 0;
      for (int i = 1; i < value.getCount(); i++) {
        number = (number << 7) | (bytes[value.getOffset() + i] & 0x7F);
      }
    }
    // Context-specific tags print without a class name, e.g. [3].
    String[] classNames = { "UNIVERSAL ", "APPLICATION ", "", "PRIVATE " };
    return "[" + classNames[first >> 6] + number + "]";
  }

  // ====================== visitor accept method(s) ==========================

  @Override
  public void accept(RuntimeVisitor visitor) throws Exception {
    visitor.visit(this);
  }
}
