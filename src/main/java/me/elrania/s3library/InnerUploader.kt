package me.elrania.s3library

import android.content.Context
import apptype.UrlConstants
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.ObjectMetadata
import java.io.File

/**
 * An uploader of its own for one region. Like S3Util it signs with the library's credentials and
 * sends to the app server's address, so identityPoolId and regions are only kept.
 */
class InnerUploader(
    context: Context,
    currentRegion: Regions,
    val regions: Regions,
    val identityPoolId: String,
    accelerate: Boolean
) {
    val s3Client = AmazonS3Client(S3AWSSignUrlCredentialsProvider(), Region.getRegion(currentRegion)).apply {
        setEndpoint(UrlConstants.SERVER)
        setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).setAccelerateModeEnabled(accelerate).build())
    }
    private val transferUtility = TransferUtility.builder().context(context).s3Client(s3Client).build()

    /** The listener gets progress, then the object's URL, a failure or a cancel. */
    fun uploadFile(key: String, bucket: String, file: File, listener: TransferListener2): TransferObserver {
        val observer = transferUtility.upload(bucket, key, file, ObjectMetadata())
        observer.setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                if (state == TransferState.COMPLETED) listener.onSuccess(s3Client.getResourceUrl(bucket, key))
                else if (state == TransferState.CANCELED) listener.onCanceled()
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) = listener.onProgress(bytesCurrent, bytesTotal)

            override fun onError(id: Int, ex: Exception) = listener.onFailure(ex)
        })
        return observer
    }

    fun setObjectAccess(bucket: String, key: String, acl: CannedAccessControlList) {
        s3Client.setObjectAcl(bucket, key, acl)
    }
}
