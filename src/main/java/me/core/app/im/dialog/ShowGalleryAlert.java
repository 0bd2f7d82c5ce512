/*
 * Shows a photo-action menu whose rows each report the tapped view's id to a ClickCallback and
 * then close the dialog. onCreate inflates the layout and calls initView to look up the views. It
 * then hides the horizontal scroll view and the divider, restyles the choose row, and finally
 * calls bindClickListeners. The listeners must be bound after initView, because before that the
 * layout fields are still null.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.adapter.GalleryHorizontalScrollView;
import me.elrania.app.im.core.R;

/**
 * The listener passed to the constructor is called without a null check on every click, so it must
 * not be null.
 */
public class ShowGalleryAlert extends SuperDialog implements View.OnClickListener {
    public LinearLayout chooseLayout;
    public LinearLayout takePhotoLayout;
    public LinearLayout sendPhotoLayout;
    public LinearLayout windowLayout;
    public LinearLayout popupLayout;
    public TextView cancelText;
    public TextView sendPhotoText;
    public List items = new ArrayList();
    public Context context;
    public ClickCallback listener;

    public View dilive_line;

    public ShowGalleryAlert(Context context, int theme, ClickCallback listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Must run after initView. The outer popup layout is bound too, so a tap on it reports its own
     * id and closes the dialog just like a row.
     */
    public void bindClickListeners() {
        popupLayout.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        sendPhotoLayout.setOnClickListener(this);
        chooseLayout.setOnClickListener(this);

    }

    public void initView() {
        chooseLayout = (LinearLayout) findViewById(R.id.popup_choose_photo);
        takePhotoLayout = (LinearLayout) findViewById(R.id.popup_take_photo);
        sendPhotoLayout = (LinearLayout) findViewById(R.id.popup_send_photo);
        windowLayout = (LinearLayout) findViewById(R.id.popup_window);
        popupLayout = (LinearLayout) findViewById(R.id.popup_layout);
        dilive_line = (View) findViewById(R.id.dilive_line);
        cancelText = (TextView) findViewById(R.id.popup_text);
        sendPhotoText = (TextView) findViewById(R.id.popup_send_photo_text);
        // The cancel label comes from string resources, whatever text the layout holds.
        cancelText.setText(context.getString(R.string.cancel));
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The callback runs before dismiss, so the caller gets the id while the dialog is still
        // showing.
        listener.onClick(id);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alert_dialog_gallery_menu_layout);
        initView();
        // The layout includes a horizontal scroll view, but this dialog hides it and shows only
        // the rows.
        GalleryHorizontalScrollView mScrollView = (GalleryHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
        mScrollView.setVisibility(View.GONE);

        dilive_line.setVisibility(View.GONE);
        chooseLayout.setBackgroundResource(R.drawable.bg_white_table_top);

        bindClickListeners();
    }

    public abstract class GalleryBase {
    }


    /**
     * Receives the resource id of the clicked view, which is one of the four layouts bound in
     * bindClickListeners.
     */
    public interface ClickCallback {
        public void onClick(int id);
    }
}
