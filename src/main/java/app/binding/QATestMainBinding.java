/*
 * Binds the QA test screen's three buttons to the activity's `click` method. `mapBindings` fills
 * five slots: the root, the three buttons and the content frame. `setActivity` (or `setVariable`)
 * stores the activity and sets dirty bit 0, while `invalidateAll` sets bit 1. `executeBindings`
 * runs only when one of those bits is set, and then gives all three buttons one shared
 * `ClickHandler` that forwards to the current activity, or clears their listeners when there is no
 * activity.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import component.BindingComponent;
import variables.BindingVariables;
import me.core.app.im.mvp.modules.ad.test.QATestMainActivity;
import me.elrania.app.im.core.R;

public class QATestMainBinding extends QATestActivityBinding {

    @Nullable
    public static final IncludedLayouts includes;
    @Nullable
    public static final SparseIntArray viewIdsMap;

    public QATestMainBinding(@NonNull final BindingComponent bindingComponent, @NonNull final View view) {
        // Five slots: 0 is the root layout, 1 to 3 are the buttons, and 4 is the content frame,
        // the only one listed by id in the table.
        this(bindingComponent, view, mapBindings((DataBindingComponent) bindingComponent, view, 5, includes, viewIdsMap));
    }

    public QATestMainBinding(final BindingComponent bindingComponent, final View view, final Object[] array) {
        super(bindingComponent, view, 0, (Button) array[1], (Button) array[2], (Button) array[3], (FrameLayout) array[4]);
        // Clears the tags `mapBindings` relied on, before the root tag is set and the first rebind
        // is requested.
        this.btnFirst.setTag((Object) null);
        this.btnSecond.setTag((Object) null);
        this.btnThird.setTag((Object) null);
        (this.rootLayout = (LinearLayout) array[0]).setTag((Object) null);
        this.setRootTag(view);
        this.invalidateAll();
    }

    @Override
    public void setActivity(@Nullable QATestMainActivity activity) {
        this.activity=activity;
        synchronized(this) {
            // OR rather than assign, so a pending full-rebind bit (value 2) is not lost; for
            // example, 2 becomes 3.
            dirtyFlags |= 1L;
        }
        // Notifies property observers first, then schedules the rebind that installs the new
        // listener.
        notifyPropertyChanged(BindingVariables.activity);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        final long n;
        synchronized (this) {
            // Takes a snapshot and clears the flags under the lock, so a change arriving during
            // the rest of this method sets fresh bits and schedules another pass.
            n = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final QATestMainActivity activity = this.activity;
        ClickHandler withListener = null;
        // bit 0: activity changed, bit 1: full rebind requested
        final long n2 = n & 0x3L;
        // After `invalidateAll`, n is 2, so n2 is 2. With an activity set, a listener is built;
        // with a null activity, `withListener` stays null.
        if (n2 != 0L && activity != null) {
            ClickHandler clickHandler;
            // One handler is created lazily and then reused; later passes only swap its activity.
            if ((clickHandler = this.clickHandler) == null) {
                clickHandler = new ClickHandler();
                this.clickHandler = clickHandler;
            }
            withListener = clickHandler.withActivity(activity);
        }
        // Runs even when the activity is null, so a cleared activity removes the old listeners
        // instead of leaving them pointing at the previous activity.
        if (n2 != 0L) {
            this.btnFirst.setOnClickListener(withListener);
            this.btnSecond.setOnClickListener(withListener);
            this.btnThird.setOnClickListener(withListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 1; `executeBindings` treats it the same as an activity change.
            this.dirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(final int n, final Object o, final int n2) {
        return false;
    }

    @Override
    public boolean setVariable(final int n, final Object o) {
        // Returns false for other variable ids, so the runtime knows this binding does not accept
        // them.
        if (BindingVariables.activity == n) {
            this.setActivity((QATestMainActivity) o);
            return true;
        }
        return false;
    }

    public static class ClickHandler implements View.OnClickListener {

        public QATestMainActivity activity;

        public ClickHandler withActivity(QATestMainActivity activity) {
            this.activity = activity;
            if (activity == null) {
                // Returning null lets the caller pass null to `setOnClickListener`, removing the
                // listener instead of installing one whose `onClick` would dereference a null
                // activity.
                return null;
            }
            return this;
        }

        @Override
        public void onClick(@NonNull final View view) {
            activity.click(view);
        }
    }

    /**
     * Starts at -1; the constructor's `invalidateAll` replaces it with 2.
     */
    public long dirtyFlags = -1L;
    @Nullable
    public ClickHandler clickHandler;
    @NonNull
    public final LinearLayout rootLayout;

    static {
        includes = null;
        viewIdsMap = new SparseIntArray();
        // Only the content frame is listed; slots 0 to 3 are filled by `mapBindings` without this
        // table.
        viewIdsMap.put(R.id.fl_content, 4);
    }
}
