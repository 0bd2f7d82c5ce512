/*
 * Adapts a JCA Mac to the MacAlgorithm interface, using one algorithm name both to look up the Mac
 * and to label the key given to init. Checked lookup and keying failures are rethrown as
 * RuntimeException. init must run before doFinal or update, or the underlying Mac throws
 * IllegalStateException.
 */
package crypto.mac;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hmac implements MacAlgorithm {

    public String algorithm;
    public Mac mac;
    public int macLength;

    public Hmac(String mdName) {
        algorithm = mdName;
        try {
            mac = Mac.getInstance(mdName);
            // Cached once here and reported by getMacLength2, for example 32 for HmacSHA256.
            macLength = mac.getMacLength();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getMacLength2() {
        return macLength;
    }

    @Override
    public void init(byte[] keyData) {
        try {
            mac.init(new SecretKeySpec(keyData, algorithm));
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] doFinal(byte[] input) {
        return mac.doFinal(input);
    }

    public byte[] doFinal() {
        return mac.doFinal();
    }

    public void update(byte[] input, int offset, int len) {
        try {
            mac.update(input, offset, len);
        } catch (IllegalStateException e) {
            throw new RuntimeException(e);
        }
    }

}
