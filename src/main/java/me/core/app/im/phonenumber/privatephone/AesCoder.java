/*
 * AES helpers in CBC mode with PKCS7 padding. encryptAESData turns bytes into a Base64 string
 * through TZBase64, and decryptAESData turns such a string back into bytes. Both build the same
 * 16-byte IV of zeros, so a string decrypts only with the key it was encrypted with. Failures in
 * the cipher steps are logged with their full stack trace, then returned as null from decrypt and
 * as an empty string from encrypt.
 */
package me.core.app.im.phonenumber.privatephone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;

import org.apache.commons.lang.exception.ExceptionUtils;

public abstract class AesCoder {
    public static String TAG = "AESCoder";
    // Placeholder 16-byte key value
    public static final byte[] DEFAULT_KEY = new byte[16];

    /**
     * The Base64 decode and the SecretKeySpec constructor run before the try, so their errors are
     * not turned into null; SecretKeySpec throws on a null or empty key.
     */
    public static byte[] decryptAESData(String base64Data, byte[] key) {
        byte[] encrypted = TZBase64.decode(base64Data, 1);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            iv[i] = 0;
        }
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; a key length AES rejects fails here and is caught.
            cipher.init(2, secretKeySpec, ivParameterSpec);
            byte[] decrypted = cipher.doFinal(encrypted);
            TZLog.d(TAG, "decryptData length = " + decrypted.length);
            return decrypted;
        } catch (Throwable th) {
            TZLog.e(TAG, "DecryptString...Exception = " + ExceptionUtils.getFullStackTrace(th));
            return null;
        }
    }

    public static String encryptAESData(byte[] data, byte[] key) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            iv[i] = 0;
        }
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE; the same catch covers key and padding errors here.
            cipher.init(1, secretKeySpec, ivParameterSpec);
            byte[] encrypted = cipher.doFinal(data);
            String base64Data = new String(TZBase64.encode(encrypted, 1));
            TZLog.d(TAG, "encryptAESData data length = " + encrypted.length);
            return base64Data;
        } catch (Throwable th) {
            TZLog.e(TAG, "EncryptAESData...Exception = " + ExceptionUtils.getFullStackTrace(th));
            return "";
        }
    }
}
