/*
 * Shows one saved image in the fragment's inflated ImageView and opens it in a full-screen viewer
 * when tapped. onCreateView reads the "imagePath" argument and passes the view and path to
 * bindImage. bindImage loads a scaled bitmap from the shared memory cache, falls back to a
 * placeholder drawable, and attaches the click handler.
 */
package me.core.app.im.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.memcache.BitmapMemoryCache;

import java.io.File;

import me.core.app.im.activity.ImageFullScreenActivity;
import me.core.app.im.util.Global;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;

public class FavoriteMsgImageFragment extends Fragment {

    /**
     * The bitmap is bounded by the screen size minus fixed margins, converted to pixels for the
     * current activity: 40dp off the width and 120dp off the height.
     */
    private void bindImage(ImageView iv, String path) {
        int maxSizeWidth = Global.WidthPixels
                - ToolsForAll.dip2px(getActivity(), 40.0F);
        int maxSizeHeight = Global.HeightPixels
                - ToolsForAll.dip2px(getActivity(), 120.0F);
        Bitmap bitmap = BitmapMemoryCache.getInstance().getZoomedBitmapForPath(
                path, maxSizeWidth, maxSizeHeight, false);
        // A null bitmap, such as from a missing or unreadable file, shows the placeholder drawable
        // instead of the image.
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_pic));
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File imgFile = new File(path);
                // The file is checked again at tap time, so tapping an image deleted after binding
                // does nothing.
                if (imgFile.exists()) {
                    Intent intent = new Intent(getActivity(),
                            ImageFullScreenActivity.class);
                    intent.putExtra("ImagePath", path);

                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.scale_in,
                            R.anim.base_slide_remain);
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The key here is "imagePath" in lower case, unlike the "ImagePath" extra sent to the
        // viewer; callers must supply this exact key.
        String path = getArguments().getString("imagePath");
        ImageView rootView = (ImageView) inflater.inflate(R.layout.fragment_favorite_message_image, container, false);
        bindImage(rootView, path);
        return rootView;
    }
}
