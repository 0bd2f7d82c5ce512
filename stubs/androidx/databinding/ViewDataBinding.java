// Stands in for androidx.databinding.ViewDataBinding (data-binding runtime).
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
	private final View mRoot;
	private boolean mPendingRebind;

	protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
		mRoot = root;
	}

	public View getRoot() {
		return mRoot;
	}

	public abstract void invalidateAll();

	public abstract boolean hasPendingBindings();

	public abstract boolean setVariable(int variableId, Object value);

	protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

	protected abstract void executeBindings();

	public void executePendingBindings() {
		mPendingRebind = false;
		if (hasPendingBindings()) {
			executeBindings();
		}
	}

	/** Runs the pending bindings on the main thread's next turn. */
	protected void requestRebind() {
		if (!mPendingRebind) {
			mPendingRebind = true;
			new Handler(Looper.getMainLooper()).post(this::executePendingBindings);
		}
	}

	/** No property-change callbacks can be registered here, so there is no one to tell. */
	public void notifyPropertyChanged(int fieldId) {
	}

	/** Nothing reads a binding back from its root view here. */
	protected void setRootTag(View view) {
	}

	protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
			ViewGroup parent, boolean attachToParent, Object bindingComponent) {
		return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, (DataBindingComponent) bindingComponent);
	}

	/**
	 * Collects the views of a layout into slots: the root and views tagged "layout/..._N" or "binding_N"
	 * go to slot N, views whose id viewsWithIds maps go to its slot.
	 */
	protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
			IncludedLayouts includes, SparseIntArray viewsWithIds) {
		Object[] bindings = new Object[numBindings];
		mapBindings(root, bindings, viewsWithIds);
		return bindings;
	}

	private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
		Object tag = view.getTag();
		int index = -1;
		if (tag instanceof String) {
			String tagName = (String) tag;
			if (tagName.startsWith("layout") || tagName.startsWith("binding_")) {
				index = Integer.parseInt(tagName.substring(tagName.lastIndexOf('_') + 1));
			}
		}
		if (index < 0 && view.getId() != View.NO_ID && viewsWithIds != null) {
			index = viewsWithIds.get(view.getId(), -1);
		}
		if (index >= 0 && bindings[index] == null) {
			bindings[index] = view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				mapBindings(group.getChildAt(i), bindings, viewsWithIds);
			}
		}
	}

	/** Layouts included into a binding's layout; the bindings here include none. */
	public static class IncludedLayouts {
	}
}
