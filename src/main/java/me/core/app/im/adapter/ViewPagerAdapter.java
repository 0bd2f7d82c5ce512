/*
 * Shows a swipeable gallery of image messages. Each page is a new ImageView with a
 * PhotoViewAttacher. It is loaded from the message's full-size file through BitmapMemoryCache when
 * external storage is present, and shows a placeholder drawable when no bitmap is found. Taps on
 * any page reach the single ItemClickListener through the shared photoTapListener. items is a copy
 * of the list given to setItems.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.memcache.BitmapMemoryCache;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.photo.PhotoViewAttacher;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import app.stats.GaTracker;

public class ViewPagerAdapter extends PagerAdapter {
    public ArrayList items = new ArrayList();
    public Context context;

    public ViewPagerAdapter(Context c, ArrayList User) {
        this.context = c;
        setItems(User);
    }

    /**
     * items is cleared first, so if addAll throws (for example on a null list) the failure is
     * recorded through GaTracker and the gallery is left empty.
     */
    public void setItems(ArrayList iItems) {
        try {
            this.items.clear();
            this.items.addAll(iItems);
        } catch (Exception E) {
            GaTracker.getInstance().setFlag("GalleryImageAdapter...setListData...Exception ...Thread id =" + Thread.currentThread().getId(), false);
        }
    }

    /**
     * Null means photo taps are ignored.
     */
    public ItemClickListener clickListener;

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * object is the ImageView returned by instantiateItem for this page.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * One listener serves every page and reads clickListener at tap time, so a listener set after
     * the pages exist still receives taps.
     */
    public PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            if (null != clickListener) {
                clickListener.onClick(view);
            }
        }
    };

    @Override
    public Object instantiateItem(View container, int position) {
        ImageView view = new ImageView(context);
        PhotoViewAttacher attacher = new PhotoViewAttacher(view);
        attacher.setOnPhotoTapListener(photoTapListener);
        // items must hold DTMessage objects, and when storage is present each must also be a
        // DtSharingContentMessage for the cast below.
        DTMessage message = (DTMessage) items.get(position);
        Bitmap bigBitmap = null;
        if(SDCardUtil.hasSDCard()) {
            DtSharingContentMessage sharingContentMessage = (DtSharingContentMessage) message;
            // A null or empty clip name skips the lookup, so the page shows the placeholder.
            if(sharingContentMessage.getBigClipName() != null && !"".equals(sharingContentMessage.getBigClipName())) {
                // The full path is the download folder for the conversation's user followed by the
                // clip file name.
                String bigSavePathAndName = ToolsForAll.GetDownloadPathOfMessage(sharingContentMessage.getConversationUserId())
                        + sharingContentMessage.getBigClipName();

                bigBitmap = BitmapMemoryCache.getInstance().getBitmapForPath(
                        bigSavePathAndName,
                        0, 0, false,
                        sharingContentMessage.getMsgType(), sharingContentMessage.isSentMsg(DtAppInfo.getInstance().getUserIdValue(),
                                DtAppInfo.getInstance().getLastSearchTermValue()));
            }
        }

        if (null != bigBitmap) {
            view.setImageBitmap(bigBitmap);
        } else {
            view.setImageDrawable(context.getResources().getDrawable(R.drawable.img_pic));
        }
        ((ViewPager) container).addView(view, 0);
        return view;
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == ((View) o);
    }

    public interface ItemClickListener {
        void onClick(View view);
    }
}
