/*
 * Defines the pseudorandom function Pbkdf2 needs: its output length, keying, and a one-shot MAC of
 * a message.
 */
package crypto.mac;

public interface MacAlgorithm {
    int getMacLength2();
    void init(byte[] keyData);
    byte[] doFinal(byte[] input);
}
