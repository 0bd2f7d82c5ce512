/*
 * Binds the configuration form layout to the views its parent binding class expects. The static
 * table assigns each view id a slot number. `mapBindings` fills a 19-slot array using that table,
 * and the three-argument constructor casts each slot into the parent's fields and into this
 * class's two layout fields. Slot 2 is bound again as a back bar. No variable is bound:
 * `executeBindings` only clears the dirty flag that `invalidateAll` sets, so `hasPendingBindings`
 * is true only between an invalidation and the next rebind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import component.BindingComponent;
import me.elrania.app.im.core.R;

public class ConfigActivityBinding extends InputFormBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    public static final SparseIntArray viewIdsMap;
    /**
     * Any nonzero value means a rebind is pending. It starts at -1, `invalidateAll` changes it to
     * 1, and `executeBindings` resets it to 0.
     */
    public long dirtyFlags;

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final RelativeLayout relativeLayout;

    static {
        includes = null;
        // Slots 0 and 1 are not in this table; the constructor reads them as the root
        // `LinearLayout` and the `RelativeLayout`.
        viewIdsMap = new SparseIntArray();
        viewIdsMap.put(R.id.config_activity_button_back, 2);
        viewIdsMap.put(R.id.config_title, 3);
        viewIdsMap.put(R.id.btn_save, 4);
        viewIdsMap.put(R.id.cb_use_server_config, 5);
        viewIdsMap.put(R.id.et_configuration_list, 6);
        viewIdsMap.put(R.id.et_configuration_playtimes, 7);
        viewIdsMap.put(R.id.et_configuration_duration, 8);
        viewIdsMap.put(R.id.et_configuration_list_old, 9);
        viewIdsMap.put(R.id.et_configuration_list_new, 10);
        viewIdsMap.put(R.id.et_configuration_placement_id, 11);
        viewIdsMap.put(R.id.et_configuration_placement_id_times, 12);
        viewIdsMap.put(R.id.et_configuration_dynamic_video_list, 13);
        viewIdsMap.put(R.id.et_configuration_vpn_list, 14);
        viewIdsMap.put(R.id.et_configuration_adposition_list, 15);
        viewIdsMap.put(R.id.et_configuration_mediabrix, 16);
        viewIdsMap.put(R.id.btn_coupon, 17);
        viewIdsMap.put(R.id.btn_coupon_bonus, 18);
    }

    public ConfigActivityBinding(@NonNull final BindingComponent bindingComponent, @NonNull final View view) {
        // 19 is the slot count, covering indices 0 through 18; 18 is the highest slot assigned in
        // the table.
        this(bindingComponent, view, ViewDataBinding.mapBindings((DataBindingComponent) bindingComponent, view, 19, includes, viewIdsMap));
    }

    public ConfigActivityBinding(final BindingComponent bindingComponent, final View view, final Object[] array) {
        // The parent's parameter order differs from slot order; for example, slots 17 and 18 are
        // passed first. A null slot 2 gives a null back-bar binding instead of a `bind` call on
        // null.
        super(bindingComponent, view, 0, (Button) array[17], (Button) array[18], (Button) array[4], (CheckBox) array[5], (array[2] != null) ? BackBarBinding.bind((View) array[2]) : null, (TextView) array[3], (EditText) array[15], (EditText) array[8], (EditText) array[13], (EditText) array[6], (EditText) array[10], (EditText) array[9], (EditText) array[16], (EditText) array[11], (EditText) array[12], (EditText) array[7], (EditText) array[14]);
        this.dirtyFlags = -1L;
        (this.rootLayout = (LinearLayout) array[0]).setTag((Object) null);
        (this.relativeLayout = (RelativeLayout) array[1]).setTag((Object) null);
        // Clearing the two layout tags and setting the root tag must come before `invalidateAll`,
        // so the first rebind runs on a fully set-up binding.
        this.setRootTag(view);
        this.invalidateAll();
    }

    @Override
    public void executeBindings() {
        // Locks on `this`, like `hasPendingBindings` and `invalidateAll`, so flag reads and writes
        // cannot interleave.
        synchronized (this) {
            this.dirtyFlags = 0L;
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
            this.dirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(final int n, final Object o, final int n2) {
        return false;
    }

    @Override
    public boolean setVariable(final int n, final Object o) {
        // Accepts any variable id and returns true without storing anything.
        return true;
    }
}
