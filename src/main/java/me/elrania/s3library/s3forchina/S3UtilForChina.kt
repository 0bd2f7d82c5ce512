/*
 * Uploads files to China-region buckets through one lazily created InnerUploader, taking the
 * bucket from the global environment flags and the key from S3KeyBuilder.buildUniqueKey. Each
 * caller listener is wrapped so that, on success, a background thread makes the object
 * public-read, builds its URL, optionally strips https and swaps in a CDN host, and only then
 * reports that URL. uploadFile either returns as soon as the transfer starts or blocks the calling
 * thread until the wrapped listener reports success, failure or cancel. S3Util must hold a context
 * before the first upload, since building the uploader reads it.
 */
package me.elrania.s3library.s3forchina

import android.content.Context
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.util.Base64
import java.io.File
import me.elrania.s3library.InnerUploader
import me.elrania.s3library.S3Settings
import me.elrania.s3library.S3Util
import me.elrania.s3library.TransferListener2
import me.elrania.s3library.TransferOptions

object S3UtilForChina {
    // 为中国区特殊处理
    private val uploaderForChina: InnerUploader by lazy {
        // The uploader is built on first access and reused by every upload and ACL call; if
        // building throws, Kotlin's lazy stays uninitialised and retries on the next access.
        createUploader()
    }

    private fun createUploader(): InnerUploader{
        // The value is decoded each time the uploader is built and passed to InnerUploader as its
        // fourth argument.
        val encodedValue = "Y24tbm9ydGgtMTo2M2FiMjdjNi1jZjliLTRmZDItOWEyNi02MmYxNDAyMmYxMzc="
        val decodedBytes = Base64.decode(encodedValue)
        val decodedValue = String(decodedBytes)

        val context = getContext()
        return InnerUploader(
            context = context,
            currentRegion = Regions.CN_NORTHWEST_1,
            regions = Regions.CN_NORTH_1,
            decodedValue,
            accelerate = false
        )
    }

    private fun getContext(): Context {
        // This runs inside the lazy initialiser, so a missing context surfaces as an exception
        // from the first upload.
        val context = S3Util.getInstance().context ?: throw IllegalStateException(
                "S3Util 还没有被初始化！请调用 init(context) 方法"
            )
        return context
    }


    /**
     * configuration is not read. DN1 is checked first, and any environment other than PN1 gets the
     * DN1 bucket.
     */
    private fun getBucketName(configuration: TransferOptions): String {
        //参数结合环境调用
        return if (S3Settings.isDn1Environment()) {
            "sampledn1"
        } else if (S3Settings.isPn1Environment()) {
            "samplepn1"
        } else {
            "sampledn1"
        }
    }

    fun getUploader(): InnerUploader {
        return getUploaderForChina2()
    }


    private fun rewriteHost(result: String): String {
        return if (S3Settings.isDn1Environment()) {
            //修正DN1下的地址错误
            result.replace(
                "sampledn1.s3.cn-northwest-1.example",
                "dl.cdn-cn.example"
            )
        } else if (S3Settings.isPn1Environment()) {
            //修正PN1下的地址错误
            result.replace(
                "samplepn1.s3.cn-northwest-1.example",
                "pl.cdn-cn.example"
            )
        } else {
            result
                .replace(
                    "sampledn1.s3.cn-northwest-1.example",
                    "dl.cdn-cn.example"
                )
                .replace(
                    "samplepn1.s3.cn-northwest-1.example",
                    "pl.cdn-cn.example"
                )
        }
    }

    private fun getUploaderForChina2(): InnerUploader {
        return uploaderForChina
    }

    fun uploadFile(
        file: File,
        configuration: TransferOptions,
        transferListener: TransferListener2
    ): TransferObserver {

        val uploaderForChina = getUploaderForChina2()
        val key = S3KeyBuilder.buildUniqueKey(configuration)
        val bucket = getBucketName(configuration)
        // When isEnabled is true this returns once the transfer is started; when false it first
        // waits for the transfer's end state.
        return if (configuration.isEnabled) {
            startUpload(uploaderForChina, key, bucket, file, transferListener, configuration)
        } else {
            uploadBlocking(uploaderForChina, key, bucket, file, transferListener, configuration)
        }
    }

    private fun startUpload(
        uploaderForChina: InnerUploader,
        key: String,
        bucket: String,
        file: File,
        transferListener: TransferListener2,
        configuration: TransferOptions
    ): TransferObserver {

        return uploaderForChina.uploadFile(
            key,
            bucket,
            file,
            wrapTransferListener(transferListener, bucket, key, configuration)
        )
    }

    private fun uploadBlocking(
        uploaderForChina: InnerUploader,
        key: String,
        bucket: String,
        file: File,
        transferListener: TransferListener2,
        configuration: TransferOptions
    ): TransferObserver {

        val lock = Object()
        // The sync listener sits inside the public-URL wrapper, so the wait also covers the ACL
        // call and URL building and ends only after the final onSuccess, onFailure or onCanceled.
        val syncListener = SyncTransferListener(transferListener, lock)
        val observer =
            startUpload(uploaderForChina, key, bucket, file, syncListener, configuration)

        synchronized(lock) {
            // done is written under the same lock, so a callback that fires before this wait is
            // caught by the loop check. Re-checking after each wake also ignores spurious wakeups.
            while (!syncListener.done) {
                lock.wait()
            }
        }

        return observer
    }

    private fun wrapTransferListener(
        transferListener: TransferListener2,
        bucket: String,
        key: String,
        configuration: TransferOptions
    ): TransferListener2 {
        return PublicUrlTransferListener(transferListener, bucket, key, configuration)
    }

    /**
     * Forwards each callback and then, in finally, marks done and wakes waiters, so the blocked
     * thread is released even if the wrapped listener throws; progress never releases it.
     */
    class SyncTransferListener(private val listener: TransferListener2, private val lock: Object) : TransferListener2 {
        var done = false

        override fun onFailure(ex: Exception) {
            try {
                listener.onFailure(ex)
            } finally {
                synchronized(lock) {
                    done = true
                    lock.notifyAll()
                }
            }
        }

        override fun onProgress(current: Long, total: Long) {
            listener.onProgress(current, total)
        }

        override fun onSuccess(fileUrl: String) {
            try {
                listener.onSuccess(fileUrl)
            } finally {
                synchronized(lock) {
                    done = true
                    lock.notifyAll()
                }
            }
        }

        override fun onCanceled() {
            try {
                listener.onCanceled()
            } finally {
                synchronized(lock) {
                    done = true
                    lock.notifyAll()
                }
            }
        }
    }

    class PublicUrlTransferListener(
        private val listener: TransferListener2,
        private val bucket: String,
        private val key: String,
        private val configuration: TransferOptions
    ) : TransferListener2 {
        override fun onFailure(ex: Exception) {
            listener.onFailure(ex)
        }

        override fun onProgress(current: Long, total: Long) {
            listener.onProgress(current, total)
        }

        /**
         * The fileUrl passed in is ignored, and the reported URL is rebuilt from bucket and key.
         */
        override fun onSuccess(fileUrl: String) {
            S3Settings.applyDefaultRegion()
            //每次强制设置公开！！！

            Thread {
                // An error from the ACL call or URL building is reported as onFailure and
                // suppresses onSuccess, so the caller hears exactly one of them for this success.
                val resolved: String? = try {
                    val acl = CannedAccessControlList.PublicRead
                    getUploaderForChina2().setObjectAccess(bucket, key, acl)

                    var url: String = getUploaderForChina2().s3Client.getResourceUrl(bucket, key)
                    //如果合适就去掉https:
                    if (!configuration.isEncrypted) {
                        url = toHttp(url)
                    }
                    // isPaused, not an environment flag, decides whether the host is rewritten.
                    if (configuration.isPaused) {
                        url = rewriteHost(url)
                    }
                    url
                } catch (e: Exception) {
                    listener.onFailure(e)
                    null
                }
                if (resolved != null) {
                    listener.onSuccess(resolved)
                }
            }.start()
        }

        private fun toHttp(url: String): String {
            return url.replaceFirst("s", "")
        }

        override fun onCanceled() {
            listener.onCanceled()
        }
    }


}
