/**
 * Packed bit array backed by 32-bit words.
 */
public final class BitArray {

    public int[] bits;
    public int length;

    public BitArray(int length) {
        // Rounds up to whole words: length 33 gives (32 >> 5) + 1 = 2 words, and length 0 gives
        // (-1 >> 5) + 1 = 0, because the shift keeps the sign.
        this.bits = new int[((length - 1) >> 5) + 1];
        this.length = length;
    }

    // Reset all bits to zero.
    public final void clearAll() {
        int wordCount = ((length - 1) >> 5) + 1;
        for (int i = 0; i < wordCount; i++) {
            bits[i] = 0;
        }
    }

    // Set bit at index.
    public final void set(int index) {
        // index >> 5 picks the word and index & 31 the bit, so index 37 is bit 5 of word 1.
        bits[index >> 5] |= 1 << (index & 31);
    }

    // Clear bit at index.
    public final void clear(int index) {
        bits[index >> 5] &= ~(1 << (index & 31));
    }

    // Return bit value (0 or 1) at index.
    public final int get(int index) {
        return (bits[index >> 5] >> (index & 31)) & 1;
    }

    // True if bit is set.
    public final boolean isSet(int index) {
        if (((bits[index >> 5] >> (index & 31)) & 1) != 0) {
            return true;
        }
        return false;
    }

    // Returns index of first set bit, or -1 if none set.
    public final int firstSetBit() {
        int wordCount = ((length - 1) >> 5) + 1;
        for (int i = 0; i < wordCount; i++) {
            if (bits[i] != 0) {
                int result = i << 5;
                int value = bits[i];
                int bit = 0;
                while (value != 0) {
                    if ((value & 1) != 0) {
                        return result | bit;
                    }
                    // The unsigned shift fills with zeros, so the loop always ends.
                    value >>>= 1;
                    bit++;
                }
                return result | -1;
            }
        }
        return -1;
    }

    // Return binary string (0/1 characters).
    public final String toString() {
        char[] chars = new char[length];
        int i = length;
        // Character i holds bit i, so index 0 is leftmost.
        while (i-- > 0) {
            chars[i] = (char) ('0' + get(i));
        }
        return new String(chars);
    }
}
