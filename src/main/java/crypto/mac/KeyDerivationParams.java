/*
 * Bundles the settings Pbkdf2 reads: the MAC algorithm name used to build its Hmac, the salt and
 * the iteration count. The salt array is stored by reference, so later changes to the caller's
 * array show through getSalt.
 */
package crypto.mac;

public class KeyDerivationParams {

    public String algorithm;
    public String hashAlgorithm;
    public byte[] salt;
    public int iterations;
    public byte[] key;

    public KeyDerivationParams(String algorithm, String hashAlgorithm, final byte[] salt, int iterationCount) {
        this.algorithm = algorithm;
        this.hashAlgorithm = hashAlgorithm;
        this.salt = salt;
        this.iterations = iterationCount;
        this.key = null;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getSalt() {
        return salt;
    }

    public int getIterations() {
        return iterations;
    }

}
