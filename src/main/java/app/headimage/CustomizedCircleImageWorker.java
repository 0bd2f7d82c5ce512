/*
 * Turns an already loaded Bitmap into a circular one through HeadImgMgr. HeadImageLoader uses it
 * for downloaded images shown in views that are not CircleImageView.
 */
package app.headimage;

import android.content.Context;
import android.graphics.Bitmap;

import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.imageutil.ImageWorker;
import me.syvovik.app.im.log.TZLog;

public class CustomizedCircleImageWorker extends ImageWorker {

    public CustomizedCircleImageWorker(Context context) {
        super(context);
    }

    @Override
    public Bitmap processBitmap(Object data) {
        Bitmap bitmap;
        // Anything that is not a Bitmap, including null, is logged and returns null, so no
        // conversion is attempted.
        if (data instanceof Bitmap) {
            bitmap = HeadImgMgr.getInstance().convertToCircleImage((Bitmap)data);
        } else {
            TZLog.w("CustomizedCircleImageWorker", "wrong param: " + data);
            return null;
        }

        return bitmap;
    }
}
