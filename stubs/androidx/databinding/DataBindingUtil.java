// Stands in for androidx.databinding.DataBindingUtil (data-binding runtime): binds through the app's DataBinderMapperImpl.
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DataBindingUtil {
	private static final List<DataBinderMapper> MAPPERS = new ArrayList<>();

	static {
		addMapper(new me.core.app.im.DataBinderMapperImpl());
	}

	private static void addMapper(DataBinderMapper mapper) {
		MAPPERS.add(mapper);
		for (DataBinderMapper dependency : mapper.collectDependencies()) {
			addMapper(dependency);
		}
	}

	/** No default component is ever set here. */
	public static DataBindingComponent getDefaultComponent() {
		return null;
	}

	public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
			boolean attachToParent, DataBindingComponent bindingComponent) {
		boolean useChildren = parent != null && attachToParent;
		int startChildren = useChildren ? parent.getChildCount() : 0;
		View view = inflater.inflate(layoutId, parent, attachToParent);
		if (useChildren) {
			return bindToAddedViews(bindingComponent, parent, startChildren, layoutId);
		}
		return bind(bindingComponent, view, layoutId);
	}

	public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
		activity.setContentView(layoutId);
		ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		return bindToAddedViews(null, content, 0, layoutId);
	}

	@SuppressWarnings("unchecked")
	static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
		for (DataBinderMapper mapper : MAPPERS) {
			ViewDataBinding binding = mapper.getDataBinder(bindingComponent, root, layoutId);
			if (binding != null) {
				return (T) binding;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends ViewDataBinding> T bindToAddedViews(DataBindingComponent component, ViewGroup parent,
			int startChildren, int layoutId) {
		int childrenAdded = parent.getChildCount() - startChildren;
		if (childrenAdded == 1) {
			return bind(component, parent.getChildAt(startChildren), layoutId);
		}
		View[] children = new View[childrenAdded];
		for (int i = 0; i < childrenAdded; i++) {
			children[i] = parent.getChildAt(i + startChildren);
		}
		for (DataBinderMapper mapper : MAPPERS) {
			ViewDataBinding binding = mapper.getDataBinder(component, children, layoutId);
			if (binding != null) {
				return (T) binding;
			}
		}
		return null;
	}
}
