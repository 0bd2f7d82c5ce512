/*
 * Uploads one local file and reports the outcome through UploadListener, either to S3 through the
 * shared S3Util transfer library or, when spaceUrl is set, through the native client's storage
 * upload. The first instance built triggers initS3Library, which maps the connected edge zone to
 * an S3 region, replaces a China region for accounts outside China, applies the forced-China
 * setting, picks the environment by build type and enables acceleration for configured zones. The
 * static s3Initialized flag is set only after all of those steps succeed, so each constructor runs
 * initialization again until one run completes. Callers set the remote key and options through the
 * setters before startUpload, and cancelTransfer uses the transfer id that startUpload stores.
 */
package me.core.app.im.cdn;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.io.File;
import java.net.URLDecoder;
import java.text.DecimalFormat;

import app.stats.GaTracker;
import app.stats.TrackingEvents;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.s3library.S3Settings;
import me.elrania.s3library.S3Util;
import me.elrania.s3library.TransferListener2;
import me.elrania.s3library.TransferOptions;
import me.syvovik.app.im.cdn.TZContentUploaderForJNI;
import me.syvovik.app.im.log.TZLog;

public class NewS3FileUploader {
    /**
     * Handed to TransferOptions.setPartSize in startUpload.
     */
    public int transferMode;
    /**
     * Handed to TransferOptions.setRetryCount in startUpload.
     */
    public int transferFlags;
    /**
     * Id of the S3 transfer, 0 until startUpload gets an observer; cancelTransfer cancels by it.
     */
    public int transferId;
    public boolean useHttps           = true;
    /**
     * Set true when the file is missing or when a transfer fails or is canceled; the storage-space
     * path sets it false on success.
     */
    public boolean failed             = false;
    public boolean accelerate          = false;
    public boolean publicAccess =false;

    public String remoteKey;
    public String filePath;
    /**
     * When non-null, startUpload skips S3 and uploads through the native client to this root.
     */
    public String spaceUrl;
    public UploadListener listener;

    /**
     * 根据当前EdgePOP的zone id算出对应的AWS Region
     * 
     * @param zoneId
     */
    public static JuAWSRegionType regionFromZoneId(int zoneId) {
        switch (zoneId) {
            case 0:
                return JuAWSRegionType.JuAWSRegionUSEast1;
            case 1:
                return JuAWSRegionType.JuAWSRegionUSWest1;
            case 2:
                return JuAWSRegionType.JuAWSRegionSAEast1;
            case 3:
                return JuAWSRegionType.JuAWSRegionCNNorth1;// S3(cn-beijing)
            case 4:
                return JuAWSRegionType.JuAWSRegionCNNorth1;// S3(cn-beijing)
            case 5:
                return JuAWSRegionType.JuAWSRegionAPNortheast1;
            case 6:
                return JuAWSRegionType.JuAWSRegionAPSoutheast1;
            case 7:
                return JuAWSRegionType.JuAWSRegionEUWest1;
            case 8:
                return JuAWSRegionType.JuAWSRegionAPSoutheast2;
            case 9:
                return JuAWSRegionType.JuAWSRegionUSGovWest1;
            case 10:
                return JuAWSRegionType.JuAWSRegionUSGovWest1;
            case 11:
                return JuAWSRegionType.JuAWSRegionEUWest3;
            case 12:
                return JuAWSRegionType.JuAWSRegionAPSouth1;
            case 13:
                return JuAWSRegionType.JuAWSRegionSAEast1;
            case 14:
                return JuAWSRegionType.JuAWSRegionEUWest2;
            // Any other zone id yields JuAWSRegionUnknown, whose declaration index, and so the
            // index sent to S3Settings, is 0. Several ids share one region, such as 3 and 4, 9 and
            // 10, or 2 and 13.
            default:
                return JuAWSRegionType.JuAWSRegionUnknown;
        }
    }

    /**
     * The index is the position in declaration order and is what S3Settings receives, so
     * inserting or reordering constants shifts every later region. It returns 0, the first
     * constant, when nothing matches, for example for null.
     */
    public static int regionIndex(JuAWSRegionType region) {
        JuAWSRegionType[] allTypes = JuAWSRegionType.values();
        for (int i=0; i < allTypes.length; i++) {
            if (allTypes[i] == region) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The comparison ignores case, so "cn" and "CN" both count as China and any other code returns
     * true.
     */
    public static boolean isNotChinaCountry(String isocc) {
        if (isocc.equalsIgnoreCase("CN")) {
            return false;
        }
        return true;
    }

    /**
     * Matches on the lowercase region name containing "cn"; among the declared constants only
     * cn-north-1 and cn-northwest-1 do.
     */
    public static boolean isChinaRegion(JuAWSRegionType region) {
        if (JuAWSRegionType.nameOf(region).toLowerCase().contains("cn")) {
            return true;
        }
        return false;
    }

    public static void initS3Library() {
        int zoneID = TpClient.getInstance().getConnectedEdgeZoneID();
        // 1. 根据EdgePOP算出S3 Region
        JuAWSRegionType region = regionFromZoneId(zoneID);
        // 2. 校验S3 Region是不是CN(北京/宁夏) 并找出国家码进行校验
        String isocc = AccountManager2.getInstance().getInviteCache();
        //对于之前已经使用中国的区域但是isocc变为非中国的但是edge zoneid是中国zone id 但是s3region 不能使用中国region
        TZLog.i("S3Util","get edge zone id is: " + zoneID);
        TZLog.i("S3Util","current app isocc is: " + isocc);
        TZLog.i("S3Util","get edge zone id map to S3 region is: " + JuAWSRegionType.nameOf(region));
        // A China region is replaced by us-west-1 only when the account's country is not China; an
        // account in China keeps whatever region its zone mapped to.
        if(isNotChinaCountry(isocc) && isChinaRegion(region)) {
            region = JuAWSRegionType.JuAWSRegionUSWest1;
            TZLog.i("S3Util","current iso cc is not cn but edge zone id map s3 region is cn so force set s3region type to us-west: "+JuAWSRegionType.nameOf(region));
        }
        // 3. 设置为相应Region
        S3Settings.setRegionIndex(regionIndex(region));
        // 4. 强制使用中国Region
        if (SharedPreferencesUtil.getIsForceSetChinaRegion()) {
            TZLog.i("S3Util","Force to set China region for S3 library");
            S3Settings.applyDefaultRegion();
        }

        if(TpClient.getBuildType()==1) {
            //DEV环境
            S3Util.setEnvironment("DN1");
        }else {
            S3Util.setEnvironment("PN1");
        }

        S3Util.getSharedInstance().init4(DTApplication.getInstance());

        // Acceleration is enabled only when the connected zone id appears in the configured list;
        // setEnabled is called with false as well, so each initialization sets the flag
        // explicitly.
        boolean isEnableAccelerate  = AppConfig.getInstance().getAppCommonConfig().newS3Config.getEnableAccelerateCountries().contains(zoneID);
        if (isEnableAccelerate) {
            TZLog.i("S3Util","enable bucket accelerate for this edge zone id ");
        }
        S3Util.getSharedInstance().setEnabled(isEnableAccelerate);
        // Set last, so an exception in any step above leaves it false and the next constructor
        // tries again.
        s3Initialized = true;
    }

    /**
     * Shared by all instances and set to true only at the end of initS3Library.
     */
    public static boolean s3Initialized;

    /**
     * onCanceled is also how failures reach the caller; there is no separate failure callback.
     */
    public interface UploadListener {
        void onSuccess(String fileURL);

        void onProgress(int percent);

        void onCanceled();
    }

    public enum JuAWSRegionType {
        JuAWSRegionUnknown("us-gov-west-1"),
        JuAWSRegionUSEast1("us-east-1"), JuAWSRegionUSEast2("us-east-2"), JuAWSRegionUSWest1("us-west-1"), JuAWSRegionUSWest2(
                "us-west-2"), JuAWSRegionEUWest1("eu-west-1"), JuAWSRegionEUWest2("eu-west-2"), JuAWSRegionEUCentral1("eu-central-1"), JuAWSRegionAPSoutheast1(
                "ap-southeast-1"), JuAWSRegionAPNortheast1("ap-northeast-1"), JuAWSRegionAPNortheast2("ap-northeast-2"), JuAWSRegionAPSoutheast2(
                "ap-southeast-2"), JuAWSRegionAPSouth1("ap-south-1"), JuAWSRegionSAEast1("sa-east-1"), JuAWSRegionCNNorth1("cn-north-1"), JuAWSRegionCACentral1(
                "ca-central-1"), JuAWSRegionUSGovWest1("us-gov-west-1"), JuAWSRegionCNNorthWest1("cn-northwest-1"), JuAWSRegionEUWest3("eu-west-3");

        private final String name;

        JuAWSRegionType(String name) {
            this.name = name;
        }

        /**
         * Static form of getName, used by isChinaRegion and by the log lines.
         */
        public static String nameOf(JuAWSRegionType region) {
            return region.name;
        }

        public String getName() {
            return name;
        }
    };

    /**
     * The first instance built triggers initS3Library; filePath and useHttps are only stored here
     * and are read by startUpload.
     */
    public NewS3FileUploader(String localPath, boolean enableHttps) {
        if (!s3Initialized) {
            initS3Library();
        }

        filePath = localPath;
        useHttps = enableHttps;
    }

    public void setListener(UploadListener uListener) {
        listener = uListener;
    }

    public void reset() {
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setTransferMode(int m) {
        transferMode = m;
    }

    public void setTransferFlags(int f) {
        transferFlags = f;
    }

    public void setRemoteKey(String key) {
        remoteKey = key;
    }

    public void setPublicAccess(boolean isPublic) {
        publicAccess = isPublic;
    }

    /**
     * Builds TransferOptions from the fields set so far, then uploads. The listener gets
     * onCanceled for a missing file or a failure and onSuccess with the url, and on the S3 path it
     * also gets onProgress along the way.
     */
    public void startUpload() {
        final long startTime = System.currentTimeMillis();
        TransferOptions transferOptions = new TransferOptions();
        transferOptions.setFileName(remoteKey);
        transferOptions.setEnabled(useHttps);
        transferOptions.setPartSize(transferMode);
        transferOptions.setRetryCount(transferFlags);
        transferOptions.setFilePath(AccountManager2.getInstance().getUserIdValue());
        transferOptions.setEncrypted(accelerate);
        transferOptions.setPaused(publicAccess);
        // In a China region setEncrypted is forced to true whatever accelerate holds.
        if(S3Settings.isChinaRegion()){
            transferOptions.setEncrypted(true);
        }

        final File file = new File(filePath);
        TZLog.i("S3Util", "to be upload file path ："+file.getAbsolutePath()+" file size："+file.length());
        if(!file.exists()){
            TZLog.i("S3Util", "to be upload file path："+file.getAbsolutePath()+" file doesn't exist  return.");
            failed = true;
            if (listener != null) {
                listener.onCanceled();
            }
            return;
        }
        // A file of the storage space goes through the core's storage, at once.
        if (spaceUrl != null) {
            // The boolean result is known when the call returns, and the reported url is spaceUrl
            // and remoteKey joined with no separator: root a/ and key b.jpg give a/b.jpg.
            failed = !new TZContentUploaderForJNI().nativeUploadFile(TpClient.getInstance().getNativeClientPtr(), spaceUrl, remoteKey, filePath);
            if (listener != null) {
                if (failed) {
                    listener.onCanceled();
                } else {
                    listener.onSuccess(spaceUrl + remoteKey);
                }
            }
            return;
        }
        TransferObserver transferObserver = S3Util.getSharedInstance().upload(file, transferOptions, new TransferListener2() {
            @Override
            public void onFailure(Exception error) {
                GaTracker.getInstance().trackStatus("newS3FileUploader", TrackingEvents.fail);
                TZLog.e("S3Util", "file upload failed："+(error!= null?error.getMessage():""));
                failed = true;
                if (listener != null) {
                    listener.onCanceled();
                }
            }

            @Override
            public void onProgress(long bytesTransfer, long bytesTotal) {
                TZLog.i("S3Util", "upload progress is " + bytesTransfer +"/" +bytesTotal);
                // A zero total is skipped so there is no division by zero. Multiplying before
                // dividing keeps whole percents: 512 of 2048 bytes gives 25.
                if (listener != null&&bytesTotal!=0) {
                   int progressPercent = (int)((bytesTransfer*100)/bytesTotal);
                    listener.onProgress(progressPercent);
                }
            }

            @Override
            public void onSuccess(String url) {
                // Size is logged in KiB and time in seconds, both to two decimals: 3072 bytes give
                // 3.00.
                String fileSize = new DecimalFormat("0.00").format(file.length() / (double)1024);
                String timeSpend = new DecimalFormat("0.00").format((System.currentTimeMillis() - startTime) / (double)1000);
                GaTracker.getInstance().trackStatus("newS3FileUploader", String.format(TrackingEvents.successDetailFormat, fileSize + "_" + timeSpend));
                TZLog.i("S3Util", "upload success with generated  URL : " + NewS3FileUploader.urlDecode(url));
                if (listener != null) {
                    listener.onSuccess(url);
                }
            }

            // A cancel by the library marks the upload failed but does not call the listener.
            @Override
            public void onCanceled() {
                TZLog.e("S3Util", "cancel upload");
                failed = true;
            }
        });
        // Without an observer, transferId keeps its previous value, which is 0 for a fresh
        // instance.
        if(transferObserver!=null){
            transferId = transferObserver.getId();
        }
    }

    /**
     * Cancels the transfer recorded by the last startUpload that got an observer.
     */
    public void cancelTransfer() {
        S3Util.cancel(transferId);
    }

    /**
     * Decodes repeatedly until no '%' remains: "%2541" becomes "%41" and then "A". A '%' that is
     * not a valid escape stops the decoding, and the text decoded so far is returned.
     */
    public static String urlDecode(String url) {
        String cUrl;
        try {
            // The one-argument decode uses the platform default charset and turns '+' into a space
            // on each pass.
            cUrl = URLDecoder.decode(url);
        } catch (IllegalArgumentException e) {
            return url;
        }
        if (cUrl.contains("%")) {
            return urlDecode(cUrl);
        }
        return cUrl;
    }

    /** Uploads into the user's storage space: accessKey is its root url, secretKey the key. */
    public NewS3FileUploader(String filePath, String accessKey, String secretKey, String bucket, boolean enableHttps) {
        if (!s3Initialized) {
            initS3Library();
        }

        this.filePath = filePath;
        // Setting spaceUrl is what sends startUpload down the native storage path.
        spaceUrl = accessKey;
        remoteKey = secretKey;
    }

}
