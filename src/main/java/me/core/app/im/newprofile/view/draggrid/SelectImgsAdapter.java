/*
 * Feeds a list of CoverManager.CoverItem entries into SelectImgHolder cells and serves as each
 * holder's listener, turning its taps into PhotoActionListener calls. A tap on a photo with a
 * remote URL opens it through onClickPhoto. Any other tap, and every edit-button tap, opens a menu
 * whose choices call takePhoto, choosePictureFromGallery or, for a filled slot, deletePicture with
 * the cell's position. selectPhoto marks one cell as selected and redraws every cell with a
 * payload, which changes only the progress indicator. A PhotoActionListener must be set before any
 * holder event arrives.
 */
package me.core.app.im.newprofile.view.draggrid;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.elrania.app.im.core.R;

import app.profile2.CoverManager;

import app.dialog3.DialogFactory;

/**
 * 数据适配器
 */
public class SelectImgsAdapter extends RecyclerView.Adapter<SelectImgHolder> implements SelectImgHolder.HolderListener {
    public Context context;
    /**
     * Holds CoverManager.CoverItem objects and is kept by reference as passed in.
     */
    public List photos;
    public PhotoActionListener listener;
    public boolean editable;
    /**
     * Index of the cell whose progress view shows on partial binds; -1 matches no position.
     */
    public int selectedPosition = -1;

    /**
     * Instantiates a new Image recycle adapter.
     *
     * @param context the context
     * @param photos  the photos
     */
    public SelectImgsAdapter(Context context, List photos, boolean editable) {
        this.context = context;
        this.photos = photos;
        this.editable = editable;
    }

    @Override
    public void onItemLongClick(SelectImgHolder holder) {
        // Forwards a long press so the listener can start dragging that holder.
        listener.startDrag(holder);
    }

    @Override
    public void onPhotoClick(View view) {
        // The tag set in bind holds the position; an item without a remote URL gets the menu
        // instead of being opened.
        int position = (int) view.getTag();
        if (!TextUtils.isEmpty(((CoverManager.CoverItem) photos.get(position)).getRemoteUrl())) {
            listener.onClickPhoto(position);
        } else {
            showPhotoMenu(position);
        }
    }

    @Override
    public void onEditClick(View view) {
        int position = (int) view.getTag();
        showPhotoMenu(position);
    }

    @Override
    public void onBindViewHolder(SelectImgHolder holder, final int position) {
        CoverManager.CoverItem coverItem = (CoverManager.CoverItem) photos.get(position);
        holder.bind(coverItem, position);
    }

    @Override
    public void onBindViewHolder(SelectImgHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Any payload, such as the 1 sent by selectPhoto, refreshes only the progress
            // indicator and leaves the image untouched.
            holder.setProgressVisible(selectedPosition == position);
        }
    }

    public final void showPhotoMenu(final int position) {
        String title;
        String[] strings;
        DialogFactory.ItemClickListener menuClickListener;
        // An empty display path marks an empty slot, which gets two choices and no delete; a
        // filled slot gets three.
        if (TextUtils.isEmpty(((CoverManager.CoverItem) photos.get(position)).getDisplayPath())) {
            title = context.getString(R.string.add_cover_title);
            strings = new String[]{context.getString(R.string.messages_chat_choose_photo_new),
                    context.getString(R.string.photo_album)};
            menuClickListener = new DialogFactory.ItemClickListener() {
                @Override
                public void onClick(int menuindex) {
                    // Indexes follow the order of strings, so 0 and 1 mean the same actions in
                    // both menus.
                    if (menuindex == 0) {
                        listener.takePhoto(position);
                    } else if (menuindex == 1) {
                        listener.choosePictureFromGallery(position);
                    }
                }
            };
        } else {
            title = context.getString(R.string.replace_or_delete);
            strings = new String[]{context.getString(R.string.profile_take), context.getString(R.string.photo_album),
                    context.getString(R.string.delete)};
            menuClickListener = new DialogFactory.ItemClickListener() {
                @Override
                public void onClick(int menuindex) {
                    if (menuindex == 0) {
                        listener.takePhoto(position);
                    } else if (menuindex == 1) {
                        listener.choosePictureFromGallery(position);
                    } else if (menuindex == 2) {
                        listener.deletePicture(position);
                    }
                }
            };
        }
        DialogFactory.showMenuDialog(context, title, null, strings, null, context.getString(R.string.cancel), menuClickListener, null, null);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public SelectImgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder gets this adapter as its listener and the adapter's editable flag.
        return new SelectImgHolder(View.inflate(context, R.layout.profile_bg_img_item, null), editable).setListener(this);
    }

    public void selectPhoto(String path) {
        // The last matching index wins: paths [a, b, a] with a give 2. With no match the previous
        // selection is kept, and path must not be null.
        for (int i = 0; i < photos.size(); i++) {
            CoverManager.CoverItem cover = (CoverManager.CoverItem) photos.get(i);
            if (path.equals(cover.getDisplayPath())) {
                selectedPosition = i;
            }
        }
        // Every item is notified with a payload so the progress view can be cleared on the old
        // cell and shown on the new one.
        for (int i = 0; i < photos.size(); i++) {
            notifyItemChanged(i, 1);
        }
    }

    public void setListener(PhotoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list without notifying, so the caller must trigger a refresh.
     */
    public void setPhotos(List photos) {
        this.photos = photos;
    }


    /**
     * 图片事件监听器
     *
     */
    public interface PhotoActionListener {

        /**
         * Each callback receives the adapter position of the cell concerned.
         */
        void onClickPhoto(int position);

        void takePhoto(int position);

        void choosePictureFromGallery(int position);

        void deletePicture(int position);

        void startDrag(SelectImgHolder holder);
    }
}
