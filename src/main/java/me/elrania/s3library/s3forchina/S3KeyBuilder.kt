/*
 * Builds S3 object keys by joining segments from TransferOptions with a DN1 marker read from the
 * global S3Settings. buildObjectKey starts from the fixed root d1/, buildKeyWithPrefix uses the
 * caller's prefix instead, and buildUniqueKey adds a random suffix unless partSize is 1.
 */
package me.elrania.s3library.s3forchina

import com.amazonaws.util.Md5Utils
import java.util.Date
import java.util.UUID
import me.elrania.s3library.S3Settings
import me.elrania.s3library.TransferOptions

/**
 * new规则用key
 */
object S3KeyBuilder {
    fun buildObjectKey(
        configuration: TransferOptions
    ): String {

        val prefix = getBasePrefix()
        val siteSegment = getSiteSegment(configuration)
        val envPrefix = getEnvPrefix()
        val appSegment = getAppSegment(configuration)
        val fileName = getFileName(configuration)
        // Segments run prefix, partSize, environment, filePath, fileName. For example, partSize 2,
        // filePath abc and fileName x.png under DN1 give d1/2/DN1/abc/x.png, while partSize 1
        // outside DN1 gives d1/1/x.png.
        return prefix + siteSegment + envPrefix + appSegment + fileName
    }

    fun buildKeyWithPrefix(
        configuration: TransferOptions,
        prefix: String
    ): String {

        val siteSegment = getSiteSegment(configuration)
        val envPrefix = getEnvPrefix()
        val appSegment = getAppSegment(configuration)
        val fileName = getFileName(configuration)
        return prefix + siteSegment + envPrefix + appSegment + fileName
    }

    /**
     * partSize 不为 1 时在key后追加唯一后缀
     */
    fun buildUniqueKey(
        configuration: TransferOptions
    ): String {
        val objectKey = buildObjectKey(configuration)
        // With partSize 1 the key is deterministic, so uploading the same name again reuses it.
        // Otherwise the suffix is '_' plus 24 Base64 characters (a 16-byte MD5, ending in ==).
        return if (configuration.partSize == 1) {
            objectKey
        } else {
            // 追加当前毫秒时间与随机UUID的MD5，保证key唯一
            objectKey + "_" + Md5Utils.md5AsBase64(
                Md5Utils.computeMD5Hash(
                    (java.lang.String.valueOf(Date().time) + UUID.randomUUID().toString()).toByteArray()
                )
            )
        }
    }


    private fun getFileName(
        configuration: TransferOptions
    ): String {
        return configuration.fileName
    }

    /**
     * The setting is read on every call, so keys built before and after an environment switch
     * differ in this segment.
     */
    private fun getEnvPrefix(): String {
        return if (S3Settings.isDn1Environment()) {
            "DN1/"
        } else {
            ""
        }
    }

    private fun getBasePrefix(): String {
        return "d1/"
    }

    private fun getSiteSegment(
        configuration: TransferOptions
    ): String {
        return configuration.partSize.toString() + "/"
    }

    private fun getAppSegment(
        configuration: TransferOptions
    ): String {

        return if (configuration.partSize != 1) {
            //当partSize 不为 1 才做区分文件夹。
            configuration.filePath + "/"
        } else {
            ""
        }
    }
}
