package app.binding;

import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.ViewDataBinding;

import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/** Base binding of an ad instance status row: its progress bar and the bound configuration. */
public abstract class AdInstanceBaseBinding extends ViewDataBinding {
    public final ContentLoadingProgressBar progressBar;
    public AdInstanceConfiguration adInstanceConfiguration;
    public Boolean testEnabled;

    public AdInstanceBaseBinding(Object bindingComponent, View root, int localFieldCount, ContentLoadingProgressBar progressBar) {
        super(bindingComponent, root, localFieldCount);
        this.progressBar = progressBar;
    }

    public abstract void bindConfiguration(AdInstanceConfiguration adInstanceConfiguration);
}
