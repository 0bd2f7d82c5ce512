/*
 * Shows a four-column grid of images and videos and lets the user select up to nine of them for
 * one of four footer actions. The grid displays imageItemList, but every posted MenuClickEvent
 * carries positions in originImageItemList, so selected display positions are translated through
 * item equality before posting. The right button toggles the shared ImagePicker singleton between
 * single and multi mode. In multi mode each selection change calls onImageSelected, which updates
 * the title count, enables or greys out the footer and redraws the changed cell. Footer actions
 * post their event and then reset the screen to browsing, and tapping a cell opens a preview whose
 * returned list replaces the grid's contents.
 */
package com.lzy.imagepicker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.adapter.CommonImageRecyclerWithHeadAdapter;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.dialog.DeleteAlertDialog;
import com.lzy.imagepicker.event.MenuClickEvent;
import com.lzy.imagepicker.listener.OnClickDo;
import com.lzy.imagepicker.util.Utils;
import com.lzy.imagepicker.view.GridSpacingItemWithHeadDecoration;
import com.lzy.imagepicker.view.item.ItemIconWithText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.listener.OnMultiClickListener;
import me.elrania.app.im.core.R;

public class CommonImageGridActivity extends ImageBaseActivity implements CommonImageRecyclerWithHeadAdapter.OnImageItemClickListener, ImagePicker.OnImageSelectedListener, View.OnClickListener {
    private final static String TAG = "CommonImageGridActivity";
    public static final String EXTRAS_IMAGES = "IMAGES";
    public static final String EXTRAS_IMAGES_ORIGIN = "IMAGES_ORIGIN";

    private RecyclerView mRecyclerView;
    private CommonImageRecyclerWithHeadAdapter mRecyclerAdapter;
    private TextView tvLeft;
    private Button btnRight;
    private LinearLayout llFooterBar;
    private ItemIconWithText bottomViewForward;
    private ItemIconWithText bottomViewFavorite;
    private ItemIconWithText bottomViewDelete;
    private ItemIconWithText bottomViewSave;
    private ImagePicker imagePicker;
    /**
     * Items shown in the grid; the picker's selected positions index this list.
     */
    private ArrayList<ImageItem> imageItemList;
    /**
     * Second list whose positions are the ones reported in MenuClickEvent; it is matched to
     * imageItemList by equals, not by position.
     */
    private ArrayList<ImageItem> originImageItemList;

    /**
     * Translates display positions to positions in originImageItemList by looking up each selected
     * item with indexOf, which uses equals and returns the first match, or -1 if the item is
     * absent. The output keeps the input's order and length. Example: display [B, C], origin [A,
     * B, C], input [1] gives item C and output [2].
     */
    private List<Integer> getSelectedItemsIndexBaseOriginItems(List<Integer> selectedItems) {
        List<Integer> result = new ArrayList<>();
        for (Integer index : selectedItems) {
            ImageItem item = imageItemList.get(index);
            int indexInOrigin = originImageItemList.indexOf(item);
            result.add(indexInOrigin);
        }
        return result;
    }

    /**
     * Returns to browsing: leaves multi mode, clears the picker's selection, restores the header
     * texts, fades out and hides the footer, disables its actions and rebinds every cell so the
     * cleared state is redrawn.
     */
    private void initChooseView() {
        imagePicker.setMultiMode(false);
        imagePicker.clear();

        btnRight.setText(getString(R.string.select));
        tvLeft.setText(getString(R.string.chat_photos_and_videos));
        llFooterBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        llFooterBar.setVisibility(View.GONE);
        setFooterBarEnable(false);
        mRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * When enabled, the four footer items get normal icons, dark text and click handlers. When
     * disabled, they get grey icons and text and their handlers are cleared, so taps do nothing
     * while nothing is selected.
     */
    private void setFooterBarEnable(boolean enable) {
        if (enable) {
            bottomViewForward.setIcon(ContextCompat.getDrawable(this, R.drawable.picker_icon_forward));
            bottomViewForward.setItemTextColor(ContextCompat.getColor(this, R.color.color_222222));
            bottomViewFavorite.setIcon(ContextCompat.getDrawable(this, R.drawable.picker_icon_favorite));
            bottomViewFavorite.setItemTextColor(ContextCompat.getColor(this, R.color.color_222222));
            bottomViewDelete.setIcon(ContextCompat.getDrawable(this, R.drawable.picker_icon_delete));
            bottomViewDelete.setItemTextColor(ContextCompat.getColor(this, R.color.color_222222));
            bottomViewSave.setIcon(ContextCompat.getDrawable(this, R.drawable.picker_icon_save));
            bottomViewSave.setItemTextColor(ContextCompat.getColor(this, R.color.color_222222));
            bottomViewForward.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // The selected positions are read and translated before resetChooseView, which
                    // clears the picker's selection; swapping the two calls would post an empty
                    // list. The action code is 1 here, and 2, 3 and 4 for the other footer items.
                    EventBus.getDefault().post(new MenuClickEvent(1, toOriginIndexes(CommonImageGridActivity.this, getImagePicker(CommonImageGridActivity.this).getSelectedPosList()), CommonImageGridActivity.this));
                    resetChooseView(CommonImageGridActivity.this);
                }
            });
            bottomViewFavorite.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    EventBus.getDefault().post(new MenuClickEvent(2, toOriginIndexes(CommonImageGridActivity.this, getImagePicker(CommonImageGridActivity.this).getSelectedPosList()), CommonImageGridActivity.this));
                    resetChooseView(CommonImageGridActivity.this);
                }
            });
            bottomViewDelete.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // Delete asks for confirmation first. Nothing is removed unless the dialog
                    // reports the delete button, and the dialog dismisses itself after the
                    // callback either way.
                    Dialog dialog = new DeleteAlertDialog(CommonImageGridActivity.this, R.style.MMTheme_DataSheet, new OnClickDo() {
                        @Override
                        public void onClick(int viewId) {
                            if (viewId == R.id.popup_choose_delete) {
                                ArrayList<Integer> indexes = getImagePicker(CommonImageGridActivity.this).getSelectedPosList();
                                // With nothing selected, return without removing, posting or
                                // leaving multi mode.
                                if (indexes.size() == 0) {
                                    return;
                                }
                                // Origin positions must be computed before the removeAll calls
                                // below, because indexOf on removed items would then give -1. They
                                // are then sorted descending, e.g. [1, 4] becomes [4, 1], so
                                // removing them one by one by index would not shift a position
                                // still to be removed.
                                List<Integer> indexListInOrigin = toOriginIndexes(CommonImageGridActivity.this, indexes);
                                // highest index first
                                Collections.sort(indexListInOrigin, Collections.reverseOrder());
                                // Items are gathered first and removed by value afterwards,
                                // because removing by position one at a time would shift the
                                // remaining positions. removeAll drops every element equal to a
                                // selected item from each list.
                                List<ImageItem> selectedItems = new ArrayList<>();
                                for (int index : indexes) {
                                    ImageItem item = (ImageItem) getImageItemList(CommonImageGridActivity.this).get(index);
                                    selectedItems.add(item);
                                }
                                getOriginImageItemList(CommonImageGridActivity.this).removeAll(selectedItems);
                                getImageItemList(CommonImageGridActivity.this).removeAll(selectedItems);
                                // The adapter is given the shrunken list, while the event carries
                                // the origin positions as they were before removal.
                                getRecyclerAdapter(CommonImageGridActivity.this).refreshData(getImageItemList(CommonImageGridActivity.this));

                                EventBus.getDefault().post(new MenuClickEvent(3, indexListInOrigin, CommonImageGridActivity.this));
                                resetChooseView(CommonImageGridActivity.this);
                            }
                        }
                    });
                    dialog.show();
                    ToolsForImage.getWindowAttributes(dialog, CommonImageGridActivity.this);
                }
            });
            bottomViewSave.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    EventBus.getDefault().post(new MenuClickEvent(4, toOriginIndexes(CommonImageGridActivity.this, getImagePicker(CommonImageGridActivity.this).getSelectedPosList()), CommonImageGridActivity.this));
                    resetChooseView(CommonImageGridActivity.this);
                }
            });
        } else {
            bottomViewForward.setIcon(ContextCompat.getDrawable(this, R.drawable.picker_icon_forward_disable));
            bottomViewForward.setItemTextColor(ContextCompat.getColor(this, R.color.color_999999));
            bottomViewFavorite.setIcon(ContextCompat.getDrawable(this, R.drawable.picker_icon_favorite_disable));
            bottomViewFavorite.setItemTextColor(ContextCompat.getColor(this, R.color.color_999999));
            bottomViewDelete.setIcon(ContextCompat.getDrawable(this, R.drawable.picker_icon_delete_disable));
            bottomViewDelete.setItemTextColor(ContextCompat.getColor(this, R.color.color_999999));
            bottomViewSave.setIcon(ContextCompat.getDrawable(this, R.drawable.picker_icon_save_disable));
            bottomViewSave.setItemTextColor(ContextCompat.getColor(this, R.color.color_999999));

            bottomViewForward.setOnClickListener(null);
            bottomViewFavorite.setOnClickListener(null);
            bottomViewDelete.setOnClickListener(null);
            bottomViewSave.setOnClickListener(null);
        }
    }

    /**
     * Opens the grid and finishes the caller, so the grid takes the caller's place. Both lists are
     * cast to ArrayList so they can be put into the intent as serializable extras; any other List
     * type throws ClassCastException.
     */
    public static void startWithFinishActivity(Activity srcActivity, List<ImageItem> imageItemList, List<ImageItem> imageItemOriginList) {
        Intent intent = new Intent(srcActivity, CommonImageGridActivity.class);
        intent.putExtra(EXTRAS_IMAGES, (ArrayList<ImageItem>) imageItemList);
        intent.putExtra(EXTRAS_IMAGES_ORIGIN, (ArrayList<ImageItem>) imageItemOriginList);
        srcActivity.startActivity(intent);
        srcActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getExtras() != null) {
            // Request 1010 is the one onImageItemClick starts the preview with, and only result
            // code 1005 is handled. The returned list replaces imageItemList, while
            // originImageItemList is left as it is.
            if (requestCode == 1010 && resultCode == 1005) {
                imageItemList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (imageItemList != null && imageItemList.size() > 0)
                {
                    mRecyclerAdapter.refreshData(imageItemList);
                } else {
                    // nothing left to show
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right button toggles modes, chosen by the picker's current multi-mode flag.
        if (id == R.id.btn_right) {
            if (imagePicker.isMultiMode()) {
                initChooseView();
            } else {
                // Entering multi mode allows at most nine items, registers this activity for
                // selection changes, shows the current count in the title and fades the footer in.
                imagePicker.setMultiMode(true);
                imagePicker.setSelectLimit(9);
                imagePicker.addOnImageSelectedListener(this);
                btnRight.setText(getString(R.string.cancel));
                tvLeft.setText(getString(R.string.chat_photo_items_selected, "" + imagePicker.getSelectImageCount()));
                llFooterBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
                llFooterBar.setVisibility(View.VISIBLE);
                mRecyclerAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.view_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity_common_image_grid);
        // ImagePicker is a shared singleton, so it is reset to single mode with no selection,
        // which drops any state left from earlier screens.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(false);
        imagePicker.clear();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        findViewById(R.id.view_back).setOnClickListener(this);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        btnRight = (Button) findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
        llFooterBar = (LinearLayout) findViewById(R.id.ll_footer_bar);
        llFooterBar.setVisibility(View.GONE);
        bottomViewForward = (ItemIconWithText) findViewById(R.id.bottom_view_forward);
        bottomViewFavorite = (ItemIconWithText) findViewById(R.id.bottom_view_favorite);
        bottomViewDelete = (ItemIconWithText) findViewById(R.id.bottom_view_delete);
        bottomViewSave = (ItemIconWithText) findViewById(R.id.bottom_view_save);
        // The adapter exists before onImagesLoaded fills it. The extras are null if the starter
        // omitted them, and onImagesLoaded treats that as an empty list.
        mRecyclerAdapter = new CommonImageRecyclerWithHeadAdapter(this, null);
        imageItemList = (ArrayList<ImageItem>) getIntent().getSerializableExtra(EXTRAS_IMAGES);
        originImageItemList = (ArrayList<ImageItem>) getIntent().getSerializableExtra(EXTRAS_IMAGES_ORIGIN);
        onImagesLoaded(imageItemList);

    }

    @Override
    public void onDestroy() {
        // Unregistering keeps the singleton picker from holding and calling back this activity
        // after it is destroyed.
        imagePicker.removeOnImageSelectedListener(this);
        super.onDestroy();
    }

    @Override
    public void onImageItemClick(View view, ImageItem imageItem, int position) {
        // Request code 1010 routes the preview's result to onActivityResult.
        CommonImagePreviewActivity.startForResult(this, imageItemList, position, 1010);
        overridePendingTransition(R.anim.scale_in_fast, R.anim.base_slide_remain_fast);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onImageSelected(int position, ImageItem item, boolean isAdd) {
        // Runs on every selection change in multi mode. The footer is enabled only while at least
        // one item is selected.
        int selectImageCount = imagePicker.getSelectImageCount();
        tvLeft.setText(getString(R.string.chat_photo_items_selected, "" + selectImageCount));
        setFooterBarEnable(selectImageCount > 0);
        // Only the changed cell is redrawn. The loop compares the media path of each adapter item
        // (videoPath for videos, path otherwise) and stops at the first match. Items with an empty
        // path never match, and if nothing matches, nothing is redrawn.
        for (int i = 0; i < mRecyclerAdapter.getItemCount(); i ++){
            ImageItem itemIterator = mRecyclerAdapter.getItem(i);
            String iteratorImagePath = itemIterator.isVideo() ? itemIterator.videoPath : itemIterator.path;
            String imagePath = item.isVideo() ? item.videoPath : item.path;
            if (!TextUtils.isEmpty(iteratorImagePath) && iteratorImagePath.equals(imagePath)) {
                mRecyclerAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Null or empty input is passed to the adapter as null. The grid has four columns with 1 dp
     * spacing, converted to pixels.
     */
    public void onImagesLoaded(ArrayList<ImageItem> imageItems) {
        if (imageItems ==null || imageItems.size() == 0) {
            mRecyclerAdapter.refreshData(null);
        } else {
            mRecyclerAdapter.refreshData(imageItems);
        }
        mRecyclerAdapter.setOnImageItemClickListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        // These span values must match the column count of 4 given above, or headers would not
        // fill their row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // a header spans the whole row
                if (mRecyclerAdapter.hasHeader(position)) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new GridSpacingItemWithHeadDecoration(4, Utils.dp2px(this, 1), false));
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * Static accessors let the anonymous listeners above reach this activity's state through an
     * explicit instance. The list getters return raw ArrayLists, so callers cast elements to
     * ImageItem.
     */
    public static void resetChooseView(CommonImageGridActivity activity) {
        activity.initChooseView();
    }

    public static ArrayList getImageItemList(CommonImageGridActivity activity) {
        return activity.imageItemList;
    }

    public static ImagePicker getImagePicker(CommonImageGridActivity activity) {
        return activity.imagePicker;
    }

    public static CommonImageRecyclerWithHeadAdapter getRecyclerAdapter(CommonImageGridActivity activity) {
        return activity.mRecyclerAdapter;
    }

    public static ArrayList getOriginImageItemList(CommonImageGridActivity activity) {
        return activity.originImageItemList;
    }

    /**
     * Raw-typed wrapper over getSelectedItemsIndexBaseOriginItems; the list must hold Integer
     * positions into imageItemList.
     */
    public static List toOriginIndexes(CommonImageGridActivity activity, List selectedItems) {
        return activity.getSelectedItemsIndexBaseOriginItems(selectedItems);
    }
}
