/*
 * Launches the camera to save a photo at a uri it creates itself, and returns that uri if the
 * capture succeeds. createIntent must run before parseResult, because it sets photoUri and
 * resolver, which parseResult then reads.
 */
package me.core.app.im.newprofile

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.FileProvider
import androidx.core.content.contentValuesOf
import me.syvovik.app.im.log.TZLog
import java.io.File

class TakePhotoContract : ActivityResultContract<Unit, Uri?>() {

    /**
     * Null until createIntent runs, and stays null if the MediaStore insert returns null.
     */
    var photoUri: Uri? = null

    private var resolver: ContentResolver? = null

    override fun createIntent(context: Context, input: Unit): Intent {
        // A timestamp name such as 1700000000000.jpg, so two launches in the same millisecond get
        // the same name.
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        resolver = context.applicationContext.contentResolver
        // On API 29 and later the target is a new MediaStore row under DCIM; on older versions it
        // is a FileProvider uri for a file in the external cache.
        photoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = contentValuesOf(
                MediaStore.MediaColumns.DISPLAY_NAME to fileName,
                MediaStore.MediaColumns.MIME_TYPE to "image/jpeg",
                MediaStore.MediaColumns.RELATIVE_PATH to Environment.DIRECTORY_DCIM
            )
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } else {
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                File(context.externalCacheDir!!.absolutePath, fileName)
            )
        }
        // EXTRA_OUTPUT makes the camera write to photoUri, so parseResult returns that uri.
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
    }

    /**
     * Returns the uri from createIntent, or null if no photo was taken. intent is not read.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        TZLog.i("TakePhotoContract", "take photo uri = $photoUri")
        if (resultCode != Activity.RESULT_OK) {
            // Removes the row inserted in advance so that a cancelled capture leaves no empty
            // image entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) photoUri?.let { resolver?.delete(it, null, null) }
            return null
        }
        return photoUri
    }
}
