/*
 * Binds a view that is itself the bar's LinearLayout: there are no child lookups, and rootView and
 * contentLayout end up as the same object.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class BackBarBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout contentLayout;

    public BackBarBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BackBarBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // contentLayout is the root itself, not a child; a root of any other type throws
        // ClassCastException here.
        LinearLayout contentLayout = (LinearLayout) rootView;

        return new BackBarBinding((LinearLayout) rootView, contentLayout);
    }
}
