/*
 * Encrypts data of any length with an RSA public key given as Base64 X.509 DER. The key is decoded
 * with the inherited decodeBase64 and turned into a PublicKey. A PKCS#1 v1.5 cipher then encrypts
 * the input in chunks, and each chunk's ciphertext is appended in order to a single output buffer.
 */
package app.security.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.util.Base64Utils;

public abstract class RsaEncryptor extends Base64Utils {

    public static byte[] encryptWithPublicKey(byte[] b, String pubkeyBase64) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] derBytes = decodeBase64(pubkeyBase64);
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(derBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);

        int length = b.length;
        byte[] encryptedData;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // 117 is the 128-byte modulus of a 1024-bit key minus the 11 bytes PKCS#1 v1.5 padding
        // needs.
        int blockSize = 117; // 117 bytes plain data can generated max 128 bytes cipher data
        int offSet = 0, i = 0;
        // For 250 input bytes the loop runs three times, at offsets 0, 117 and 234, encrypting
        // 117, 117 and 16 bytes. Empty input skips the loop and returns an empty array.
        while (length - offSet > 0) {
            if (length - offSet > blockSize) {
                encryptedData = cipher.doFinal(b, offSet, blockSize);
            } else {
                encryptedData = cipher.doFinal(b, offSet, length - offSet);
            }
            bout.write(encryptedData, 0, encryptedData.length);
            // The offset is recomputed from the chunk count rather than incremented. This gives
            // the same value because every chunk except the last is exactly blockSize long.
            offSet = ++i * blockSize;
        }
        encryptedData = bout.toByteArray();
        bout.close();
        return encryptedData;
    }
}
