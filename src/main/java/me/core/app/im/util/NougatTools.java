package me.core.app.im.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import me.core.app.im.manager.DTApplication;

/**
 * content:// uris of the app's files for other apps, through the app's FileProvider.
 */
public class NougatTools {

    public static Uri formatFileProviderUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri formatFileProviderUri(File file) {
        return formatFileProviderUri(DTApplication.getInstance(), file);
    }

    public static Intent formatFileProviderIntent(Context context, File file, Intent intent, String type) {
        intent.setDataAndType(formatFileProviderUri(context, file), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
