package me.core.app.im.mvp.libs.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog showing a layout, built with a Builder: once the layout is on screen the
 * OnConfirmListener fills it in, using findView to reach its views.
 */
public class CustomDialogFragment extends DialogFragment {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private Builder builder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (builder == null) {
            dismissAllowingStateLoss();
            return null;
        }
        return inflater.inflate(builder.layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (builder != null && builder.confirmListener != null) {
            builder.confirmListener.onConfirm();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (builder != null && builder.cancelListener != null) {
            builder.cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (builder != null && builder.dismissListener != null) {
            builder.dismissListener.onDismiss(dialog);
        }
    }

    public static class Builder {
        public final int layoutId;
        public final FragmentManager fragmentManager;
        private OnConfirmListener confirmListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;
        private boolean cancelable = true;
        private CustomDialogFragment fragment;

        public Builder(int layoutId, FragmentManager fragmentManager) {
            this.layoutId = layoutId;
            this.fragmentManager = fragmentManager;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            confirmListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public void show() {
            fragment = new CustomDialogFragment();
            fragment.builder = this;
            fragment.setCancelable(cancelable);
            fragment.show(fragmentManager, "CustomDialogFragment");
        }

        public boolean isShowing() {
            return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
        }

        public void dismiss() {
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
        }

        /** A view of the shown layout, or null before it is shown. */
        public View findView(int id) {
            View root = fragment == null ? null : fragment.getView();
            return root == null ? null : root.findViewById(id);
        }
    }
}
