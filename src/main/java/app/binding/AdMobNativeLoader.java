package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/** Base binding of a layout holding one RecyclerView. */
public abstract class AdMobNativeLoader extends ViewDataBinding {
    public final RecyclerView rvContent;

    public AdMobNativeLoader(Object bindingComponent, View root, int localFieldCount, RecyclerView rvContent) {
        super(bindingComponent, root, localFieldCount);
        this.rvContent = rvContent;
    }
}
