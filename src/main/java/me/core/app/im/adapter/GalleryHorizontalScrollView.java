package me.core.app.im.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The gallery dialog's sideways strip of recent pictures (a row inside a HorizontalScrollView).
 */
public class GalleryHorizontalScrollView extends HorizontalScrollView {

    public GalleryHorizontalScrollView(Context context) {
        super(context);
    }

    public GalleryHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
