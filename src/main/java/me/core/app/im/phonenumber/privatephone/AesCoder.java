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

    public static byte[] decryptAESData(String str, byte[] bArr) {
        byte[] decode = TZBase64.decode(str, 1);
        SecretKeySpec secretKeySpec = new SecretKeySpec(bArr, "AES");
        byte[] bArr2 = new byte[16];
        for (int i2 = 0; i2 < 16; i2++) {
            bArr2[i2] = 0;
        }
        IvParameterSpec ivParameterSpec = new IvParameterSpec(bArr2);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(2, secretKeySpec, ivParameterSpec);
            byte[] doFinal = cipher.doFinal(decode);
            String str2 = TAG;
            TZLog.d(str2, "decryptData length = " + doFinal.length);
            return doFinal;
        } catch (Throwable th) {
            String str3 = TAG;
            TZLog.e(str3, "DecryptString...Exception = " + ExceptionUtils.getFullStackTrace(th));
            return null;
        }
    }

    public static String encryptAESData(byte[] bArr, byte[] bArr2) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(bArr2, "AES");
        byte[] bArr3 = new byte[16];
        for (int i2 = 0; i2 < 16; i2++) {
            bArr3[i2] = 0;
        }
        IvParameterSpec ivParameterSpec = new IvParameterSpec(bArr3);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(1, secretKeySpec, ivParameterSpec);
            byte[] doFinal = cipher.doFinal(bArr);
            String str = new String(TZBase64.encode(doFinal, 1));
            String str2 = TAG;
            TZLog.d(str2, "encryptAESData data length = " + doFinal.length);
            return str;
        } catch (Throwable th) {
            String str3 = TAG;
            TZLog.e(str3, "EncryptAESData...Exception = " + ExceptionUtils.getFullStackTrace(th));
            return "";
        }
    }
}
