/*
 * Shows a saved video as its thumbnail image and opens the video file in an external player when
 * tapped. onCreateView reads the "VideoPath" and "ImagePath" arguments and passes the thumbnail
 * view and both paths to bindVideo. bindVideo sets the bitmap or a placeholder and installs the
 * click handler.
 */
package me.core.app.im.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.memcache.BitmapMemoryCache;

import java.io.File;

import me.core.app.im.util.GlobalForImage;
import me.core.app.im.util.NougatTools;
import me.elrania.app.im.core.R;

public class FavoriteMsgVideoFragment extends Fragment {

    public final void bindVideo(ImageView iv, String imgPath, final String videoPath) {
        // The thumbnail is scaled to the shared chat image size bounds rather than the screen, and
        // the placeholder is used when no bitmap loads.
        Bitmap bitmap = BitmapMemoryCache.getInstance().getZoomedBitmapForPath(imgPath,
                GlobalForImage.CHAT_IMAGE_SIZE, GlobalForImage.CHAT_IMAGE_MIN_SIZE, false);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageResource(R.drawable.img_pic);
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(videoPath);
                // If the video was deleted after binding, a short toast is shown instead of
                // launching a player.
                if (!file.exists()) {
                    Toast.makeText(getActivity(), getString(R.string.file_gone),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent = NougatTools.formatFileProviderIntent(getContext(), file, intent, "video/*");
                getActivity().startActivity(intent);
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String videoPath = getArguments().getString("VideoPath");
        String imagePath = getArguments().getString("ImagePath");
        View rootView = inflater.inflate(R.layout.fragment_favorite_message_video, container, false);
        bindVideo((ImageView) rootView.findViewById(R.id.iv_video), imagePath, videoPath);
        return rootView;
    }
}
