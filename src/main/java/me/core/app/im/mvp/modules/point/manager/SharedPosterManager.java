/*
 * Keeps per-type poster images on disk in line with the poster lists in the invite config held by
 * PointManager. Types 1, 2 and 3 map to directories through getPosterDir, and any other type has
 * none. downloadPosterImagesByType first ensures a no-media marker file, then asks
 * filterDownloadList which configured URLs are missing locally; that call also deletes local files
 * that are no longer configured. It then starts one background task per missing URL. When a poster
 * is needed, getDefaultPosterBean picks a random local file and pairs it with its config entry by
 * file name, or falls back to a bundled drawable.
 */
package me.core.app.im.mvp.modules.point.manager;

import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import me.core.app.im.cdn.S3FileDownloader;
import me.core.app.im.datatype.DTWalletPointInviteConfigResponse;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.NougatTools;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToolsForEmail;
import me.syvovik.app.im.log.TZLog;
import resource.PosterDrawables;

import org.apache.commons.lang.StringUtils;

public abstract class SharedPosterManager {

    public static final String POSTER_IMAGE_PATH = SDCardUtil.POSTER_IMAGE_FILE_PATH;

    /**
     * Saves url to path plus its last path segment, so path must end with a separator. E.g. url
     * "img/p1.png" with path "/x/posters/" gives "/x/posters/p1.png". Returns false when either
     * part is empty or the directory step throws.
     */
    public static boolean downloadBackgroundImg(String url, String path) {
        String fileName = getFileNameFromUrl(url);
        TZLog.i("SharedPosterMgr", "Wallet, SharedPosterMgr, downloadBackgroundImg name: " + fileName + " path: " + path);
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            ensureDirectory(path);
        } catch (Exception e) {
            TZLog.e("SharedPosterMgr", "Wallet, SharedPosterMgr, downloadBackgroundImg Exception " + e.toString());
            return false;
        }

        String fileNameWithPath = path + fileName;
        S3FileDownloader mS3FileDownloader = new S3FileDownloader(fileNameWithPath, url);

        mS3FileDownloader.setDownloaderListener(new S3FileDownloader.DownloadListener2() {
            @Override
            public void onDownloadProgress(int i) {

            }

            @Override
            public void onDownloadComplete() {
                TZLog.d("SharedPosterMgr", "Wallet, SharedPosterMgr, onDownload group bakcground image complete!");
            }

            @Override
            public void onDownloadCanceled() {
                TZLog.d("SharedPosterMgr", "Wallet, SharedPosterMgr, onDownload group bakcground image canceled");
            }
        });

        // The result is read right after startDownload returns: true unless the downloader reports
        // itself canceled. The finally block releases the downloader even when startDownload
        // throws, and such an exception is not caught here.
        boolean downloadRet = false;
        try {
            mS3FileDownloader.startDownload();
            if (mS3FileDownloader.isCanceled()) {
                TZLog.i("SharedPosterMgr", "Wallet, SharedPosterMgr, mS3FileDownloader isCanceled");
            } else {
                downloadRet = true;
            }
        } finally {
            mS3FileDownloader.release();
        }

        return downloadRet;
    }

    public static boolean downloadPosterImage(String url, String path) {
        return downloadBackgroundImg(url, path);
    }

    /**
     * Deletes only an existing regular file; null, missing paths and directories are just logged.
     * The result of delete is not checked.
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists() && !file.isDirectory()) {
            file.delete();
        } else {
            TZLog.i("SharedPosterMgr", "Wallet, SharedPosterMgr, file not exists");
        }
    }

    /**
     * Also creates missing parent directories; a false return from mkdirs is ignored.
     */
    public static void ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /**
     * Only when no regular file exists at the no-media path does it create one and send a
     * media-scan broadcast for it through a file-provider URI. Failures are printed and otherwise
     * ignored.
     */
    public static void createNoMediaFile() {
        File file = new File(SDCardUtil.POSTER_IMAGE_NO_MEDIA_PATH);
        boolean create = false;
        if (file.exists()) {
            if (!file.isFile()) {
            } else {
                create = true;
            }
        }
        if (!create) {
            try {
                file.createNewFile();
                TZLog.d("SharedPosterMgr", "Wallet, SharedPosterMgr, create ignore file...");
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, NougatTools.formatFileProviderUri(DTApplication.getInstance(), file));
                DTApplication.getInstance().sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one poster download off the calling thread and yields its success flag;
     * downloadPosterImagesByType does not read that result.
     */
    public static class PosterDownloadTask extends AsyncTask<Void, Void, Boolean> {

        public String url;
        public String dir;

        public PosterDownloadTask(String url, String dir) {
            this.url = url;
            this.dir = dir;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            return downloadPosterImage(url, dir);
        }
    }

    /**
     * Each call resyncs one type: createNoMediaFile first, then filterDownloadList, which also
     * deletes stale files. Every missing URL gets its own task on the shared thread pool, so
     * downloads run in parallel and this method returns before they finish.
     */
    public static void downloadPosterImagesByType(int type) {
        createNoMediaFile();

        TZLog.d("SharedPosterMgr", "Wallet, SharedPosterMgr, downloadPostImageByType type: " + type);
        List<String> downloadList = filterDownloadList(type);
        TZLog.d("SharedPosterMgr", "Wallet, SharedPosterMgr, Filter new download list: " + StrUtils.getStringFromList(downloadList));

        if (StrUtils.size(downloadList) <= 0) {
            return;
        }

        String posterDirPathByType = getPosterDir(type);
        if (StringUtils.isEmpty(posterDirPathByType)) {
            return;
        }

        for (String url : downloadList) {
            PosterDownloadTask downloadTask = new PosterDownloadTask(url, posterDirPathByType);
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns null when the type has no poster list or no directory. Returns every configured URL
     * when the directory is missing or empty; otherwise only the URLs whose file name is not yet
     * on disk.
     */
    public static List filterDownloadList(int type) {
        DTWalletPointInviteConfigResponse.PosterBean posterBean = PointManager.getInstance().getPosterByType(type);
        if (posterBean == null || posterBean.getConfigInfo() == null || StrUtils.size(posterBean.getConfigInfo().getPosterInfoList()) == 0) {
            return null;
        }
        List<String> configImageList = new ArrayList<>();
        for (DTWalletPointInviteConfigResponse.PosterBean.PosterConfigInfoBean.PosterListBean posterListBean : posterBean.getConfigInfo().getPosterInfoList()) {
            if (posterListBean != null) {
                configImageList.add(posterListBean.getPostUrl());
            }
        }
        String posterDirPathByType = getPosterDir(type);
        if (StringUtils.isEmpty(posterDirPathByType)) {
            TZLog.d("SharedPosterMgr", "Wallet, SharedPosterMgr, No path...");
            return null;
        }

        File path = new File(posterDirPathByType);
        if (!path.exists() || path.listFiles() == null || path.listFiles().length == 0) {
            TZLog.d("SharedPosterMgr", "Wallet, SharedPosterMgr, No file in local, need to download");
            return configImageList;
        }

        List<String> localList = new ArrayList<>();
        List<File> fileList = new ArrayList<>();
        // localList and fileList grow together, so index i in the delete loop below refers to
        // fileList.get(i). Subdirectories are left out of both lists.
        for (File file : path.listFiles()) {
            if (file != null && file.isFile()) {
                localList.add(file.getName());
                fileList.add(file);
            }
        }
        List<String> downloadList = new ArrayList<>();
        List<String> configImageNameList = new ArrayList<>();
        // Example: a config of a/p1.png and a/p2.png with local files p1.png and old.png gives a
        // download list of a/p2.png, keeps p1.png and deletes old.png.
        for (String url : configImageList) {
            if (StringUtils.isEmpty(url)) {
                continue;
            }
            String filename = getFileNameFromUrl(url);
            if (localList.contains(filename)) {
                configImageNameList.add(filename);
            } else {
                downloadList.add(url);
            }
        }
        TZLog.d("SharedPosterMgr", "Wallet, SharedPosterMgr, Filter local download list: " + StrUtils.getStringFromList(localList));
        TZLog.d("SharedPosterMgr", "Wallet, SharedPosterMgr, Filter config already download list: " + StrUtils.getStringFromList(configImageNameList));
        // Local files whose names are not among the configured ones are deleted, so only
        // configured posters stay in the directory.
        for (int i = 0; i < localList.size(); ++i) {
            String localImage = localList.get(i);
            if (!configImageNameList.contains(localImage)) {
                TZLog.d("SharedPosterMgr", "Wallet, SharedPosterMgr, Filter local delete: " + localImage);
                deleteFile(fileList.get(i));
            }
        }


        return downloadList;
    }

    /**
     * Never returns null: with no usable local poster, it builds a bean around a bundled drawable.
     * Type 3 uses the check-in drawable without layout values. Other types use the wallet
     * drawable, or its zh-cn variant for that language, plus fixed placement, size, font and
     * color. setFile(null) marks that no local file backs the bean.
     */
    public static DTWalletPointInviteConfigResponse.PosterBean.PosterConfigInfoBean.PosterListBean getDefaultPosterBean(int type) {
        DTWalletPointInviteConfigResponse.PosterBean.PosterConfigInfoBean.PosterListBean posterListBean = getLocalPosterBean(type);
        if (posterListBean == null) {
            TZLog.d("SharedPosterMgr", "Wallet, SharedPosterMgr, getLocalPostImageBeanByType bean empty so use local drawable");
            posterListBean = new DTWalletPointInviteConfigResponse.PosterBean.PosterConfigInfoBean.PosterListBean();
            int id;
            if (type == 3) {
                id = PosterDrawables.CHECK_IN_POSTER;
            } else {
                id = PosterDrawables.WALLET_POSTER;
                String language = ToolsForEmail.GetLanguageEnv();
                if (!StringUtils.isEmpty(language) && "zh-cn".equalsIgnoreCase(language)) {
                    id = PosterDrawables.WALLET_POSTER_ZH;
                }
                // local config
                posterListBean.setCenterX(162.5f);
                posterListBean.setCenterY(250);
                posterListBean.setWidth(325);
                posterListBean.setHeight(532);
                posterListBean.setFont(50);
                posterListBean.setFontColor("FF9802");
            }
            posterListBean.setDrawableRes(id);
            posterListBean.setFile(null);
        }
        return posterListBean;
    }

    /**
     * Picks one random local file first, then returns the config entry whose URL ends in that file
     * name, with the file attached to it. Returns null when no file exists, the type has no poster
     * list, or the chosen file matches no entry; getDefaultPosterBean then uses its fallback.
     */
    public static DTWalletPointInviteConfigResponse.PosterBean.PosterConfigInfoBean.PosterListBean getLocalPosterBean(int type) {
        File file = randomLocalPosterFile(type);
        if (file == null) return null;

        DTWalletPointInviteConfigResponse.PosterBean posterBean = PointManager.getInstance().getPosterByType(type);
        if (posterBean == null || posterBean.getConfigInfo() == null || StrUtils.size(posterBean.getConfigInfo().getPosterInfoList()) == 0) {
            TZLog.d("SharedPosterMgr", "Wallet, SharedPosterMgr, getLocalPostImageBeanByType bean empty");
            return null;
        }

        for (DTWalletPointInviteConfigResponse.PosterBean.PosterConfigInfoBean.PosterListBean posterListBean : posterBean.getConfigInfo().getPosterInfoList()) {
            String fileName = getFileNameFromUrl(posterListBean.getPostUrl());
            String localImagePath = file.getName();
            if (!StringUtils.isEmpty(fileName) && fileName.equals(localImagePath)) {
                TZLog.d("SharedPosterMgr", "Wallet, SharedPosterMgr, getLocalPostImageBeanByType bean found name: " + fileName + " getPath(): " + file.getPath());
                posterListBean.setFile(file);
                return posterListBean;
            }
        }
        return null;
    }

    public static File randomLocalPosterFile(int type) {
        List<File> list = listLocalPosterFiles(type);
        if (StrUtils.size(list) > 0) {
            return StrUtils.randomFileFromList(list);
        }
        return null;
    }

    /**
     * Null when the type has no directory, or the directory is missing, is not a directory or
     * cannot be listed. Zero-length files are dropped from the list and deleted from disk as they
     * are found, so the list can come back empty.
     */
    public static List listLocalPosterFiles(int type) {
        String dir = getPosterDir(type);
        if (StringUtils.isEmpty(dir)) {
            return null;
        }

        File file = new File(dir);
        if (!file.exists()) return null;
        if (!file.isDirectory()) return null;

        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }

        List<File> arrayList = new ArrayList<>(Arrays.asList(files));
        Iterator<File> itor = arrayList.listIterator();
        while (itor.hasNext()) {
            File temp = itor.next();
            if (temp.length() <= 0) {
                TZLog.i("SharedPosterMgr", "Wallet, SharedPosterMgr, getLocalPostImageListByType remove invalid file");
                itor.remove();
                temp.delete();
            }
        }

        return arrayList;
    }

    /**
     * Callers check the empty string returned for unknown types with isEmpty and stop early.
     */
    public static String getPosterDir(int type) {
        if (type == 1) {
            return SDCardUtil.POSTER_WALLET_NEW_PATH;
        } else if (type == 2) {
            return SDCardUtil.POSTER_WALLET_SHARE_PATH;
        } else if (type == 3) {
            return SDCardUtil.POSTER_CHECK_IN_PATH;
        } else {
            return "";
        }
    }

    /**
     * Takes everything after the last '/', e.g. "a/b/p1.png" gives "p1.png". Any text after that
     * slash, such as a query string, stays in the name, and a string with no '/' is returned
     * whole. A null url lands in the catch and gives an empty string.
     */
    public static String getFileNameFromUrl(String url) {
        try {
            int lastQuestionMark = url.lastIndexOf('/');
            return url.substring(lastQuestionMark + 1);
        } catch (Exception e) {
            TZLog.e("SharedPosterMgr", e.getMessage());
            return "";
        }
    }
}
