/*
 * Derives key bytes from a password with PBKDF2. deriveKey converts the password through
 * CharConverter and keys an Hmac named by the params' algorithm. deriveBlocks then fills
 * ceil(dkLen/hLen) blocks through computeBlock and cuts the result to the requested length. The
 * Hmac is kept in a field and rekeyed on each derivation, so concurrent calls on one instance
 * share it.
 */
package crypto.mac;

import encoding.CharConverter;

/**
 * Password-Based Key Derivation Function 2
 */
public class Pbkdf2 {

    public KeyDerivationParams params;
    public MacAlgorithm hmac;

    public Pbkdf2(KeyDerivationParams params) {
        this.params = params;
        this.hmac = null;
    }

    /**
     * Writes value big-endian into four bytes, keeping only the low byte of each quotient after
     * the cast; for example, 1 becomes 00 00 00 01. Block numbers start at 1.
     */
    public void writeInt(byte data[], int offset, int value) {
        data[offset] = (byte) (value/16777216);
        data[offset+1] = (byte) (value/65536);
        data[offset+2] = (byte) (value/256);
        data[offset+3] = (byte) (value);
    }

    public byte[] deriveBlocks(MacAlgorithm prf, final byte[] salt, final int iterations, final int dkLen) {
        // A null salt is treated as empty, so the first MAC input is just the 4-byte block number.
        byte[] saltData = (salt == null)? (new byte[0]) : salt;

        int hLen = prf.getMacLength2();
        // With dkLen 40 and hLen 32, l is 2 and r is 8, so 64 bytes are computed and the first 40
        // are returned.
        int l = ceilDiv(dkLen, hLen); // number of hLen blocks, round up
        int r = dkLen - (l-1)*hLen; // residue in last block

        byte[] dk = new byte[l*hLen];

        int offset = 0;
        for (int i=1; i<=l; i++, offset+=hLen) {
            computeBlock(dk, offset, prf, saltData, iterations, i);
        }

        // When dkLen is an exact multiple of hLen, r equals hLen and dk is returned without
        // copying.
        if (r < hLen) {
            // truncate the residue block
            byte[] ret = new byte[dkLen];
            System.arraycopy(dk, 0, ret, 0, dkLen);
            return ret;
        }
        return dk;
    }

    public void computeBlock(byte[] dest, int destOffset, MacAlgorithm prf, final byte[] salt, final int iterations, final int blockNumber) {
        int hLen = prf.getMacLength2();
        byte[] Ti = new byte[hLen];
        // U1 is the MAC of the salt followed by the block number. Each later Uj is the MAC of the
        // previous one, and Ti accumulates their XOR.
        byte[] Uj = new byte[salt.length + 4];
        System.arraycopy(salt, 0, Uj, 0, salt.length);
        writeInt(Uj, salt.length, blockNumber);
        // With zero iterations the loop never runs and the block stays all zeros.
        for (int i=0; i<iterations; i++) {
            Uj = prf.doFinal(Uj);
            xorInto(Ti, Uj);
        }
        System.arraycopy(Ti, 0, dest, destOffset, hLen);
    }

    public void initKey(byte[] keyData) {
        // Built on the first call from the params' algorithm name, then only rekeyed on later
        // calls.
        if (hmac == null) {
            hmac = new Hmac(params.getAlgorithm());
        }
        hmac.init(keyData);
    }

    public int ceilDiv(int x, int y) {
        return x / y + (x%y > 0? 1 : 0);
    }

    public byte[] deriveKey(char[] password, int dklen) {
        initKey(CharConverter.toBytes(password));
        // A dklen of 0 requests exactly one MAC length of output, for example 32 bytes for
        // HmacSHA256.
        if (dklen == 0) {
            dklen = hmac.getMacLength2();
        }
        return deriveBlocks(hmac, params.getSalt(), params.getIterations(), dklen);
    }

    public void xorInto(byte[] dest, final byte[] src) {
        // Runs over dest's length, so src must be at least as long; in computeBlock both arrays
        // are hLen bytes.
        for (int i=0; i<dest.length; i++) {
            dest[i] ^= src[i];
        }
    }

}
