package me.core.app.im.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

/**
 * Bitmap helpers: decoding, scaling, cropping, rotating, rounding, saving to files and to the
 * gallery.
 */
public class ToolsForImage {
    private static final String TAG = "ToolsForImage";

    public static Bitmap GetPicFromFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap GetPicFromBytes(byte[] bytes) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap DecodeUriAsBitmap(Uri uri, Activity activity) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] ReadStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Opens the url for reading; null when it cannot be fetched. */
    public static InputStream UrlAsByte(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(Global.TimeOutSmall);
            conn.setReadTimeout(Global.TimeOut);
            if (conn.getResponseCode() == 200) {
                return conn.getInputStream();
            }
            conn.disconnect();
            return null;
        } catch (Exception e) {
            TZLog.e(TAG, "UrlAsByte " + e);
            return null;
        }
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static Drawable bitmapToDrawble(Bitmap bitmap, Context context) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // ---- scaling and shaping ----

    /** Scales to exactly width x height. */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales down, keeping the aspect, to fit inside width x height. */
    public static Bitmap ReSizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return zoomBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)));
    }

    /** Crops the middle to the width:height shape, then scales to that size. */
    public static Bitmap ReSizeMapBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int cw = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int ch = Math.min(bitmap.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cw) / 2, (bitmap.getHeight() - ch) / 2, cw, ch);
        return zoomBitmap(cropped, width, height);
    }

    public static Bitmap reSizeBitmapForHdimage(Bitmap bitmap, int width, int height) {
        return ReSizeMapBitmap(bitmap, width, height);
    }

    /** Fits the picture to the screen size and saves it as the chat background file. */
    public static boolean ReSizeBitmapForChatBg(String path, Bitmap bitmap, int width, int height) {
        return SaveBitmapInFile(path, ReSizeBitmap(bitmap, width, height));
    }

    /** A square from the middle of the picture at path. */
    public static Bitmap getDefaultCropedBitmap(String path) {
        Bitmap bitmap = GetPicFromFile(path);
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null || radius <= 0) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius, int cornerType) {
        return getRoundedCornerBitmap(bitmap, radius);
    }

    // ---- rotation ----

    public static int getBitmapDegree(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int readPictureDegree(String path, Uri uri) {
        return getBitmapDegree(path != null ? path : uri.getPath());
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Matrix m = new Matrix();
        m.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    // ---- files ----

    public static boolean isGIF(String path) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (Exception e) {
            return false;
        }
    }

    public static String getPhotoFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    public static String getFilePathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean save(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        SDCardUtil.makeDirs(path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            TZLog.e(TAG, "save " + path + " " + e);
            return false;
        }
    }

    public static boolean SaveBitmapInFile(String path, Bitmap bitmap) {
        return save(path, bitmap, Bitmap.CompressFormat.JPEG);
    }

    public static boolean SaveBitmapInFileForBossPush(String path, Bitmap bitmap) {
        return save(path, bitmap, Bitmap.CompressFormat.PNG);
    }

    public static Uri SaveBitmapToPNGFile(String path, Bitmap bitmap) {
        return save(path, bitmap, Bitmap.CompressFormat.PNG) ? Uri.fromFile(new File(path)) : null;
    }

    public static void NotifySystemMeidaScan(String path) {
        DTApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** Copies the file into the public folder and has the media scanner add it. */
    private static boolean copyToGallery(String path, String folder) {
        if (path == null || !new File(path).exists()) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File dest = new File(dir, new File(path).getName());
        ToolsForAll.CopyFile(new File(path), dest);
        NotifySystemMeidaScan(dest.getAbsolutePath());
        return dest.exists();
    }

    public static boolean SaveImageToGalleryChangeMeizu(String path, Context context) {
        return copyToGallery(path, Environment.DIRECTORY_PICTURES);
    }

    public static boolean SaveFileToGalleryVideoChangeMeizu(String path, Context context) {
        return copyToGallery(path, Environment.DIRECTORY_MOVIES);
    }

    public static boolean SaveFileToGalleryVideoChangeMeizu(String path, Context context, boolean showToast) {
        boolean saved = SaveFileToGalleryVideoChangeMeizu(path, context);
        if (showToast && context != null) {
            Toast.makeText(context, saved ? context.getString(R.string.chat_photo_save_android, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()) : context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        return saved;
    }

    public static boolean saveImageToGallery(String path, Context context, boolean showToast) {
        boolean saved = SaveImageToGalleryChangeMeizu(path, context);
        if (showToast && context != null) {
            Toast.makeText(context, saved ? context.getString(R.string.chat_photo_save_android, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()) : context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        return saved;
    }

    /** Makes the dialog as wide as the screen, at its bottom. */
    public static void getWindowAttributes(Dialog dialog, Activity activity) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = activity.getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }
}
