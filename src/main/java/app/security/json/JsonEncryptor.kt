package app.security.json

import com.google.gson.Gson
import app.util.Base64Utils

/**
 * 将对象转 JSON 并做 RSA 加密。
 * 使用 Gson 序列化，输出为 **Base64 字符串**。
 */
object JsonEncryptor {

    /**
     * 将 Any 转为 JSON 字符串后，用 RSA 公钥加密。
     *
     * @param obj 要加密的对象（如请求 Map、DTO 等）
     * @return 加密后的 Base64 字符串，失败时返回空字符串
     */
    fun toEncryptedJson(obj: Any?): String {
        // Any failure, serialization included, returns "", so callers must treat an empty result
        // as failure.
        return try {
            val json = Gson().toJson(obj)
            encrypt(json)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 将**已序列化的 JSON 字符串**用 RSA 公钥加密，失败时返回空字符串。
     */
    fun encrypt(message: String): String {
        return try {
            // Encoding as UTF-8 keeps non-ASCII text intact.
            val plainBytes = message.toByteArray(Charsets.UTF_8)
            val encrypted = RsaEncryptor.encryptWithPublicKey(
                plainBytes,
                LicenseKeys.getPublicKey(),
            )
            Base64Utils.encodeBase64(encrypted)
        } catch (e: Exception) {
            ""
        }
    }
}
