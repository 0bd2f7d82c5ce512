/*
 * Binds one cell of the cover photo grid: the image, an edit button and a progress indicator.
 * Construction sizes the image to a square a quarter of Global.WidthPixels wide and the progress
 * view to a twentieth, so a width of 1080 gives a 270 by 270 image and a 54 wide progress view.
 * bind shows either an add placeholder for an empty display path or the loaded cover. It routes
 * taps, edit taps and long presses to a HolderListener, which must be set before the user touches
 * the cell. The drag callback hides and shows the edit button around a drag.
 */
package me.core.app.im.newprofile.view.draggrid;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import me.core.app.im.util.Global;
import me.elrania.app.im.core.R;
import me.dt.imageloader.ImageLoader;

import app.profile2.CoverManager;

public class SelectImgHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView editButton;
    public HolderListener listener;
    public View progressView;
    /**
     * When false, bind attaches no long-press or edit-button handlers.
     */
    public boolean editable;
    public View rootView;

    /**
     * Instantiates a new ViewHolder.
     *
     * @param itemView the item view
     */
    public SelectImgHolder(View itemView, boolean editable) {
        super(itemView);
        this.rootView = itemView;
        this.editable = editable;
        image = (ImageView) itemView.findViewById(R.id.img);
        editButton = (TextView) itemView.findViewById(R.id.img_edit);
        progressView = itemView.findViewById(R.id.progress);
        // 设置图片宽高
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(Global.WidthPixels / 4, Global.WidthPixels / 4);
        image.setLayoutParams(lp);
        // 设置进度条
        ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
        layoutParams.width = Global.WidthPixels / 20;
        progressView.setLayoutParams(layoutParams);
    }

    public void bind(final CoverManager.CoverItem cover, int position) {
        // Each visible part is set in both branches because recycled holders may still carry an
        // earlier cover's listeners and visibility.
        if (TextUtils.isEmpty(cover.getDisplayPath())) {
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setImageResource(R.drawable.profile_bg_add_icon);
            image.setBackgroundColor(Color.parseColor("#DDDDDD"));
            editButton.setVisibility(View.GONE);
            rootView.setOnLongClickListener(null);
            progressView.setVisibility(View.GONE);
        } else {
            image.setBackgroundResource(R.drawable.new_profile_cover_no_loaded);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The not-loaded background shows behind the image until the loader fills it.
            ImageLoader.INSTANCE.loadImage(rootView.getContext(), cover.getDisplayPath(), image, null);
            if (editable) {
                rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press asks the listener to start dragging this holder; returning
                        // false means the press is not reported as consumed.
                        listener.onItemLongClick(SelectImgHolder.this);
                        return false;
                    }
                });
                editButton.setVisibility(View.VISIBLE);
            } else {
                rootView.setOnLongClickListener(null);
            }
            // Progress shows only on the cell whose path equals the cover path that CoverManager
            // currently reports.
            if (cover.getDisplayPath().equals(CoverManager.getInstance().getCoverPath())) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
        // The position tag is how the listener finds this cell's item, and every bind rewrites it.
        rootView.setTag(position);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPhotoClick(view);
            }
        });
        if (editable) {
            editButton.setTag(position);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEditClick(view);
                }
            });
        }
    }

    /**
     * Called when a drag picks this item up; showEditButton runs after the drop animation.
     */
    public void hideEditButton() {
        editButton.setVisibility(View.GONE);
    }

    public void showEditButton() {
        editButton.setVisibility(View.VISIBLE);
    }



    /**
     * Used by partial binds that change only the progress indicator.
     */
    public void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public SelectImgHolder setListener(HolderListener listener) {
        this.listener = listener;
        return this;
    }


    public interface HolderListener {

        void onPhotoClick(View view);

        void onEditClick(View view);

        void onItemLongClick(SelectImgHolder holder);
    }

}
