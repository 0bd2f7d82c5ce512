/*
 * Builds or recovers a holder for one adapter row. The constructor inflates the layout without
 * attaching it and tags the root view with the holder, and obtain reads that tag back when a
 * recycled view is passed in. findView caches child lookups per id, and the setters use it and
 * return the holder so calls can be chained.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.core.app.im.util.PhotoImageLoader;

public class AdapterViewHolder {
    public final SparseArray<View> views;

    public View rootView;
    public int position;

    public AdapterViewHolder(Context context, ViewGroup parent,
                              int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        view.setTag(this);
        rootView = view;
    }

    /**
     * A non-null convertView must have been created by this class, because its tag is cast to
     * AdapterViewHolder; on reuse only the position is refreshed and layoutId is ignored.
     */
    public static AdapterViewHolder obtain(Context context, View convertView,
                                           ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new AdapterViewHolder(context, parent, layoutId, position);
        } else {
            AdapterViewHolder holder = (AdapterViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
    }

    public View getRootView() {
        return rootView;
    }


    public View findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }


    public AdapterViewHolder setImageUrl(int viewId, String url) {
        ImageView view = (ImageView) findView(viewId);
        PhotoImageLoader.getInstance(3, PhotoImageLoader.Type.LIFO)
                .loadImage(url, view);
        return this;
    }

    public AdapterViewHolder setImageResource2(int viewId, int resId) {
        ImageView view = (ImageView) findView(viewId);
        view.setImageResource(resId);
        return this;
    }

}
