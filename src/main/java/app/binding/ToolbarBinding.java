/*
 * Inflates toolbar_layout into a given parent and binds four views from it, using the parent
 * itself as the root. getRoot therefore returns that parent rather than a view created here. bind
 * checks the children in nested ifs and returns only when all four exist; otherwise it throws with
 * the last id it tried.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class ToolbarBinding implements ViewBinding {
    /**
     * Typed as plain View because the root is whatever container the layout was inflated into.
     */
    @NonNull
    public final android.view.View rootView;

    @NonNull
    public final Button toolbarBtnRightMenu;

    @NonNull
    public final ImageView toolbarIvBack;

    @NonNull
    public final FrameLayout toolbarLayoutBack;

    @NonNull
    public final TextView toolbarTvTitle;

    public ToolbarBinding(
            @NonNull android.view.View rootView,
            @NonNull Button toolbarBtnRightMenu,
            @NonNull ImageView toolbarIvBack,
            @NonNull FrameLayout toolbarLayoutBack,
            @NonNull TextView toolbarTvTitle) {
        this.rootView = rootView;
        this.toolbarBtnRightMenu = toolbarBtnRightMenu;
        this.toolbarIvBack = toolbarIvBack;
        this.toolbarLayoutBack = toolbarLayoutBack;
        this.toolbarTvTitle = toolbarTvTitle;
    }

    @Override
    @NonNull
    public android.view.View getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // Despite @Nullable, null is rejected up front, since the layout is inflated into parent
        // and parent becomes the root.
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // The two-argument inflate attaches the layout to parent, so the toolbar views become
        // parent's descendants and bind can find them there.
        inflater.inflate(R.layout.toolbar_layout, parent);
        return bind(parent);
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull android.view.View rootView) {
        // id advances only as each lookup succeeds. For example, if the right menu button and the
        // back image exist but toolbar_layout_back does not, id stays at that id for the message.
        int id = R.id.toolbar_btn_right_menu;

        Button toolbarBtnRightMenu = ViewBindings.findChildViewById(rootView, id);
        if (toolbarBtnRightMenu != null) {
            id = R.id.toolbar_iv_back;

            ImageView toolbarIvBack = ViewBindings.findChildViewById(rootView, id);
            if (toolbarIvBack != null) {
                id = R.id.toolbar_layout_back;

                FrameLayout toolbarLayoutBack = ViewBindings.findChildViewById(rootView, id);
                if (toolbarLayoutBack != null) {
                    id = R.id.toolbar_tv_title;

                    TextView toolbarTvTitle = ViewBindings.findChildViewById(rootView, id);
                    if (toolbarTvTitle != null) {
                        return new ToolbarBinding(rootView, toolbarBtnRightMenu, toolbarIvBack, toolbarLayoutBack, toolbarTvTitle);
                    }
                }
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
