/*
 * Binds shared media messages into cells and lets the user toggle a selection on each cell by
 * tapping its image. Selected messages are kept in selectedItems, and each toggle updates the
 * cell's icon and tint and shows or hides the activity's bottom bar and select-settings text,
 * depending on whether anything is selected. The bar and text views are looked up from the
 * activity once, in the constructor, so the activity's layout must already be set. bindView routes
 * every item here, and each item must be a DtSharingContentMessage.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

public class PhotoSharingAdapter extends ListItemAdapter {
    public Activity activity;
    public Context context2;
    /**
     * Holds the selected DTMessage objects; contains and remove match by equals, and the list
     * outlives rebinds so recycled cells can redraw their state.
     */
    public ArrayList selectedItems = new ArrayList();
    public LinearLayout bottomLayout;
    public TextView selectSettingsText;

    public PhotoSharingAdapter(Activity activity, Context context, List items, int layoutId) {
        super(context, items, layoutId);
        this.context2 = context;
        this.activity = activity;
        // findViewById returns null when an id is absent; the click handler skips the bar update
        // when bottomLayout is null.
        this.bottomLayout = (LinearLayout) this.activity.findViewById(R.id.photo_load_bottom);
        this.selectSettingsText = (TextView) this.activity.findViewById(R.id.photo_load_settings_select);
    }

    @Override
    public void bindView(final AdapterViewHolder holder, Object object) {
        bindSharingMessage(holder, (DTMessage) object);
    }

    @Override
    public void setItems(List items) {
        super.setItems(items);
    }

    public void bindSharingMessage(final AdapterViewHolder holder, final DTMessage dtMessage) {
        // Each cell is reset to the default picture and the unselected icon before binding, since
        // the cell may be recycled.
        holder.setImageResource2(R.id.id_item_image_settings, R.drawable.pictures_no);
        holder.setImageResource2(R.id.id_item_select_settings, R.drawable.picture_unselected);
        // Throws ClassCastException unless the message is a DtSharingContentMessage.
        final DtSharingContentMessage sharingMessage = (DtSharingContentMessage) dtMessage;
        holder.setImageUrl(R.id.id_item_image_settings, sharingMessage.getSmallClipPath());
        final ImageView settingsImage = (ImageView) holder.findView(R.id.id_item_image_settings);
        final ImageView selectIcon = (ImageView) holder.findView(R.id.id_item_select_settings);
        TextView sizeText = (TextView) holder.findView(R.id.id_item_size_settings);
        // Types 6, 19 and 92 show the formatted big clip size, and 2, 17 and 91 hide it; any other
        // type leaves the size view as the recycled cell had it.
        int messageType = sharingMessage.getMsgType();
        if (messageType != 2) {
            if (messageType != 6) {
                if (messageType != 17) {
                    if (messageType != 19) {
                        if (messageType != 91) {
                            if (messageType == 92) {
                                sizeText.setVisibility(View.VISIBLE);
                                sizeText.setText(ToolsForAll.FormatFileSize(sharingMessage.getBigClipSize()));
                            }
                        } else {
                            sizeText.setVisibility(View.GONE);
                        }
                    } else {
                        sizeText.setVisibility(View.VISIBLE);
                        sizeText.setText(ToolsForAll.FormatFileSize(sharingMessage.getBigClipSize()));
                    }
                } else {
                    sizeText.setVisibility(View.GONE);
                }
            } else {
                sizeText.setVisibility(View.VISIBLE);
                sizeText.setText(ToolsForAll.FormatFileSize(sharingMessage.getBigClipSize()));
            }
        } else {
            sizeText.setVisibility(View.GONE);
        }
        // The tint is cleared on each bind and is applied again below only when the message is
        // already selected.
        settingsImage.setColorFilter(null);
        // Toggles membership: a second tap on the same message removes it and restores the
        // untinted image.
        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PhotoSharingAdapter.this.selectedItems.contains(dtMessage)) {
                    PhotoSharingAdapter.this.selectedItems.remove(dtMessage);
                    selectIcon.setImageResource(R.drawable.picture_unselected);
                    settingsImage.setColorFilter(null);
                } else {
                    PhotoSharingAdapter.this.selectedItems.add(dtMessage);
                    selectIcon.setImageResource(R.drawable.pictures_selected);
                    settingsImage.setColorFilter(Color.parseColor("#77000000"));
                }
                // Example: selecting the first item shows the bar with the cancel text, and
                // deselecting the last one makes the bar invisible and hides the text.
                if (PhotoSharingAdapter.this.context2 != null && PhotoSharingAdapter.this.bottomLayout != null) {
                    if (PhotoSharingAdapter.this.selectedItems != null && PhotoSharingAdapter.this.selectedItems.size() > 0) {
                        PhotoSharingAdapter.this.bottomLayout.setVisibility(View.VISIBLE);
                        PhotoSharingAdapter.this.selectSettingsText.setText(PhotoSharingAdapter.this.activity.getResources().getString(R.string.cancel));
                        PhotoSharingAdapter.this.selectSettingsText.setVisibility(View.VISIBLE);
                        // Returns early, so the hide steps below run only when nothing is
                        // selected.
                        return;
                    }
                    // View.INVISIBLE keeps the bar's layout space while hidden.
                    PhotoSharingAdapter.this.bottomLayout.setVisibility(View.INVISIBLE);
                    PhotoSharingAdapter.this.selectSettingsText.setVisibility(View.GONE);
                }
            }
        });
        // Restores the selected look for a rebound cell, since the click handler changes the icon
        // and tint only on a tap.
        if (this.selectedItems.contains(dtMessage)) {
            selectIcon.setImageResource(R.drawable.pictures_selected);
            settingsImage.setColorFilter(Color.parseColor("#77000000"));
        }
    }
}
