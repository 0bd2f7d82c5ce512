/*
 * Data binding for a layout whose root is a NestedScrollView holding one RecyclerView with the id
 * rv_content. The constructor maps the views, passes the RecyclerView to the superclass and marks
 * the binding dirty. There are no variables or observed fields, so executeBindings only clears the
 * dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import me.elrania.app.im.core.R;

public class RecyclerContentBinding extends AdMobNativeLoader {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps rv_content to slot 1 of the bindings array; slot 0 holds the root, which is why
     * mapBindings is asked for 2 slots.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts with every bit set and is then set to 1 by invalidateAll in the constructor, so a
     * rebind is pending after construction until executeBindings resets it to 0.
     */
    public long mDirtyFlags = -1L;
    public final NestedScrollView scrollView;

    static {
        sViewsWithIds.put(R.id.rv_content, 1);
    }

    public RecyclerContentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings((DataBindingComponent) bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    public RecyclerContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RecyclerView) bindings[1]);
        this.scrollView = (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
