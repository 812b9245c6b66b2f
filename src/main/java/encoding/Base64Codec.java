package encoding;

/**
 * Base64 variant over the "./0-9A-Za-z" alphabet with no padding; within each group the first
 * character carries the lowest six bits.
 */
public final class Base64Codec {
  private static final char ALPHABET[] = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
      .toCharArray();

  /**
   * Decode Base64
   */
  public static byte[] decode(final String string) {
    // Input length n yields n*3/4 bytes: 4 chars give 3 bytes, 3 give 2, 2 give 1, and a single
    // leftover character is dropped.
    byte[] bytearray;
    byte[] bytes = string.getBytes();
    int length = bytes.length;
    int strOffset = 0;
    int byteArrayPosition = 0;

    bytearray = new byte[(length * 3) / 4];
    for (; length >= 4; length -= 4, strOffset += 4) {
      long low = decodeChunk(bytes, strOffset, 4);
      // The low eight bits of the 24-bit group go to the third byte, so bytes are filled from the
      // last position back.
      for (int i = 2; i >= 0; i--) {
        bytearray[byteArrayPosition + i] = (byte) (low & 0xFF);
        low >>= 8;
      }
      byteArrayPosition += 3;
    }
    // if there is not the full four digits for tail
    // add 0 - as actual values of Base64 characters for the
    // absent positions.
    if (length == 3) {
      long tail = decodeChunk(bytes, strOffset, 3);
      for (int i = 1; i >= 0; i--) {
        bytearray[byteArrayPosition + i] = (byte) (tail & 0xFF);
        tail >>= 8;
      }
    }

    // if there is not the full four digits for tail
    // add 0 - as actual values of Base64 characters for the
    // absent positions.
    if (length == 2) {
      // Two characters carry 12 bits; only the low eight form the output byte.
      long tail = decodeChunk(bytes, strOffset, 2);
      bytearray[byteArrayPosition] = (byte) (tail & 0xFF);
    }

    return bytearray;
  }

  /**
   * Encode a byte array in Base64
   */
  public static String encode(final byte[] bytearray) {
    int length = bytearray.length;
    // Capacity is an upper bound; 4 bytes reserve 8 characters but produce 6.
    StringBuffer toret = new StringBuffer(((length + 2) / 3) * 4);
    // used for indexing the byte array
    int arrayOffset = 0;

    // separate the array to bytes 3 a group
    for (; length >= 3; length -= 3, arrayOffset += 3) {
      // The first byte sits in the high bits, so it ends up in the last character of the group.
      int chunk =
          ((bytearray[arrayOffset] & 0xFF) << 16)
              | ((bytearray[arrayOffset + 1] & 0xFF) << 8)
              | (bytearray[arrayOffset + 2] & 0xFF);
      toret.append(encodeChunk(chunk, 4));
    }

    if (length == 2) {
      int chunk = ((bytearray[arrayOffset] & 0xFF) << 8) | (bytearray[arrayOffset + 1] & 0xFF);
      toret.append(encodeChunk(chunk, 3));
    }

    // if there is only one remaining byte to encode
    if (length == 1) {
      // Example: the single byte 0x41 (65) encodes as "//", since 65 = 1 + 1*64 and index 1 is
      // '/'.
      int chunk = bytearray[arrayOffset] & 0xFF;
      toret.append(encodeChunk(chunk, 2));
    }

    return toret.toString();
  }


  /**
   * Encode up to three bytes into characters of the ALPHABET table.
   * 
   * @param chunk the int where the 6 bit sequences are encoded to be turned to ASCII 
   * @param count the final number of characters of the ascii string.
   *     should be 4 for the general case , 3 if there are
   *     only two bytes remaining , and 2 if there is only
   *     one byte remaining
   */
  private static final String encodeChunk(long chunk, final int count) {
    int digits = count;
    // retval max length 4
    StringBuffer retbuf = new StringBuffer(digits);

    // Emits the lowest six bits first, which matches decodeChunk placing the first character at
    // bit offset 0.
    while (digits > 0) {
      // encode 6 bits of the byte into a lookup at the ALPHABET table
      retbuf.append(ALPHABET[(int) (chunk & 0x3F)]);
      // shift the chunk to get the next 6 bits of it to process on the
      // next loop iteration
      chunk >>= 6;
      digits--;
    }
    return retbuf.toString();
  }

  /**
   * Compute a little chunk from the input string and return it as a long
   * 
   * @param bytes the byte array to decode the chunk from
   * @param strOffset the offset for the first element of the four digits to comprehend the chunk
   * @param count the length of the chunk.will be 4 when the general case is processed , and it will be
   *     3 or 2 when the original byte count was not 3 divided.
   */
  private static final long decodeChunk(final byte[] bytes, int strOffset, int count) {
    long retval = 0L;
    int offset = 0;

    for (; count > 0; count--, offset += 6) {
      // Values follow ALPHABET indices: '.'=0, '/'=1, digits 2-11, upper case 12-37, lower case
      // 38-63. Any other byte counts as 0, like '.'.
      int b0 = bytes[strOffset++];
      long b = 0;
      if (b0 == '/') {
      b = 1;
      }
      if (b0 >= '0' && b0 <= '9') {
      b = (b0 + (2 - '0'));
      }
      if (b0 >= 'A' && b0 <= 'Z') {
      b = (b0 + (12 - 'A'));
      }
      if (b0 >= 'a' && b0 <= 'z') {
      // Adding 38 and then subtracting 'a' maps 'a' to 38 and 'z' to 63.
      b0 += (38);
      b = b0 - 'a';
      }
      retval += (b << offset);
    }

    return retval;
  }
}
