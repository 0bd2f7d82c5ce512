/*
 * Recovers protected strings and supplies the RSA public key. xorDecrypt Base64-decodes its input
 * and XORs it byte by byte with a repeating key. getPublicKey picks one of two embedded keys
 * depending on CommonUtil.isDevMode().
 */
package app.security.json;

import app.util.Base64Utils;
import me.core.app.im.util.CommonUtil;

public abstract class LicenseKeys {

    /**
     * keyHex's UTF-8 bytes are used directly as the key. Key byte i % key.length is XORed into
     * source byte i, so a 3-byte key covers source bytes in the pattern 0,1,2,0,1,2. Any
     * exception, such as a null key or an empty key meeting non-empty data, falls through to
     * returning srcBase64 unchanged.
     */
    public static String xorDecrypt(String srcBase64, String keyHex) {
        try {
            byte[] src = Base64Utils.decodeBase64(srcBase64);
            byte[] key = keyHex.getBytes("utf-8");
            for (int i=0; i<src.length; ++i) {
                src[i] ^= key[i % key.length];
            }
            String ret = new String(src, "utf-8");
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return srcBase64;
    }

    // Base64-encoded X.509 RSA public key for the current build mode
    public static String getPublicKey() {
        return CommonUtil.isDevMode()
                ? "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCn8mHGBUleTc/vX+3lnXBkbiIGJWDxRyVSLWl/ttqSlNstHm/BeTJ4t8mSFazcOxKe4Gmkf4YwfnRti1Wn3vs12ScNIyQ2d6Kx9Uc5mSDofsbyXUiM2IfY69FKFbAkqEV4C2dSRyb1d4XtMxuKXZBisFB05JMMAEnyjMgnRPkLkwIDAQAB"
                : "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDH+HTJgiCTn/nuXy8PI2rmxh3ChdCT3LClOHbbsyX+AVUKPpJ+8ssRYW0H0szv+0z5GZ21mvLdlZZnI/u+CF6kGgtJH6lbkrb6aH00c+p6py8pTdVNQLd+l8uaG/rfIOwl/xAY4l6E3HA/hJVILcGIj6Tp2cWm9uhjPBfjrb0qoQIDAQAB";
    }
}
