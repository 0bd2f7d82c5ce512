package me.elrania.s3library;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;

import apptype.UrlConstants;
import me.elrania.s3library.s3forchina.S3KeyBuilder;

/**
 * Uploads files to S3 with the SDK's TransferUtility, signed with the library's read credentials,
 * in the configured region. Requests go to the app server's address (UrlConstants.SERVER, or where the
 * setting app.server points now) with the bucket in the path; the bucket is named after the environment.
 */
public class S3Util {
    private static final S3Util INSTANCE = new S3Util();
    private Context context;
    private AmazonS3Client s3Client;
    private TransferUtility transferUtility;

    public static S3Util getInstance() {
        return INSTANCE;
    }

    public static S3Util getSharedInstance() {
        return INSTANCE;
    }

    public static void setEnvironment(String environmentCode) {
        S3Settings.setEnvironmentCode(environmentCode);
    }

    public void init4(Context context) {
        this.context = context.getApplicationContext();
        s3Client = new AmazonS3Client(new S3AWSSignUrlCredentialsProvider(), Region.getRegion(S3Settings.getRegion()));
        s3Client.setEndpoint(UrlConstants.local(UrlConstants.SERVER));
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        TransferNetworkLossHandler.getInstance(this.context);
        transferUtility = TransferUtility.builder().context(this.context).s3Client(s3Client).build();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Transfer acceleration works on AWS's own hosts only; uploads here go to the configured
     * server, so it stays off.
     */
    public void setEnabled(boolean accelerate) {
    }

    /** Starts the upload; the listener gets progress, then the object's URL, a failure or a cancel. */
    public TransferObserver upload(File file, TransferOptions options, final TransferListener2 listener) {
        final String bucket = S3Settings.getEnvironmentCode().toLowerCase();
        final String key = S3KeyBuilder.INSTANCE.buildUniqueKey(options);
        CannedAccessControlList acl = options.isPaused() ? CannedAccessControlList.PublicRead : CannedAccessControlList.Private;
        return transferUtility.upload(bucket, key, file, new ObjectMetadata(), acl, new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {
                    listener.onSuccess(s3Client.getResourceUrl(bucket, key));
                } else if (state == TransferState.CANCELED) {
                    listener.onCanceled();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                listener.onProgress(bytesCurrent, bytesTotal);
            }

            @Override
            public void onError(int id, Exception ex) {
                listener.onFailure(ex);
            }
        });
    }

    public static void cancel(int id) {
        if (INSTANCE.transferUtility != null) {
            INSTANCE.transferUtility.cancel(id);
        }
    }
}
