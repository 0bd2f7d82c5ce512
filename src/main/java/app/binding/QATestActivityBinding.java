/*
 * Abstract data-binding base for the QA test screen. It holds three buttons, a content frame and
 * the current activity, and leaves rebind logic and `setActivity` to a subclass that the
 * data-binding runtime drives.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import me.core.app.im.mvp.modules.ad.test.QATestMainActivity;

public abstract class QATestActivityBinding extends ViewDataBinding {
    /**
     * Written by a subclass's `setActivity` and read during rebinding to route button clicks to
     * this activity.
     */
    public QATestMainActivity activity;
    @NonNull
    public final Button btnFirst;
    @NonNull
    public final Button btnSecond;
    @NonNull
    public final Button btnThird;
    @NonNull
    public final FrameLayout contentFrame;

    /**
     * Passes `localFieldCount` to `ViewDataBinding`, which sizes its observed-field tracking; the
     * subclass passes 0.
     */
    public QATestActivityBinding(Object bindingComponent, View root, int localFieldCount,Button btnFirst,
                                    Button btnSecond,Button btnThird, FrameLayout contentFrame) {
        super(bindingComponent, root, localFieldCount);
        this.btnFirst=btnFirst;
        this.btnSecond=btnSecond;
        this.btnThird=btnThird;
        this.contentFrame=contentFrame;
    }

    public abstract void setActivity(@Nullable QATestMainActivity activity);
}
