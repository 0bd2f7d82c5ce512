/*
 * Static helpers that read or replace bit fields of an int: the low 16 bits and bits 16–23. For
 * example, setThirdByte(5, 0) gives 327680, and getThirdByte(327680) returns 5.
 */
package profile;

public abstract class IntBits {
    /**
     * Keeps the low 16 bits of word and the high 16 bits of value; for example, setLowWord(7,
     * 65536) gives 65543.
     */
    public static int setLowWord(int word, int value) {
        return (word & 65535) | (value & -65536);
    }

    public static int getLowWord(int value) {
        return value & 65535;
    }

    public static int setThirdByte(int third, int value) {
        return ((third << 16) & 16711680) | (value & -16711681);
    }

    public static int getThirdByte(int value) {
        return (value & 16711680) >> 16;
    }
}
