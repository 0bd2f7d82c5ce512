/*
 * Decrypts a byte array with AES in CBC mode, using the given key and an IV of sixteen zero bytes.
 * It first tries no padding and falls back to PKCS5 padding only when a BadPaddingException is
 * thrown.
 */
package callrecording;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.syvovik.app.im.log.TZLog;

public abstract class AesCipher {

    /**
     * The key must be 16, 24 or 32 bytes, or cipher.init throws InvalidKeyException. Every
     * exception except BadPaddingException from the first attempt propagates to the caller.
     */
    public static byte[] decrypt(byte[] key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        byte[] initvec = new byte[16];
        for (int i = 0; i < initvec.length; i++){
            initvec[i] = 0;
        }

        IvParameterSpec ivSpec = new IvParameterSpec(initvec);
        byte[] decrypted = null;
        try {
            // With NoPadding, the data length must be a multiple of 16. Any padding bytes in the
            // plaintext are returned as part of the result.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            decrypted = cipher.doFinal(data);
            TZLog.i("CallRecording", "Dt recording decrypt decrypted size "+ decrypted.length);
        } catch (BadPaddingException ff) {
            TZLog.i("CallRecording", "Dt recording decrypt no padding mode failed try padding mode");
            // The retry reuses the same key and IV. A failure here is not caught and reaches the
            // caller.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            decrypted = cipher.doFinal(data);
        }
        return decrypted;
    }
}
