package app.binding;

import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;

import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/** Base binding of an ad instance status row (an item_ad_configuration_test row): the bound configuration and test flag. */
public abstract class AdInstanceBaseBinding extends AdConfigurationTestItemBinding {
    public AdInstanceConfiguration adInstanceConfiguration;
    public Boolean testEnabled;

    public AdInstanceBaseBinding(Object bindingComponent, View root, int localFieldCount, ContentLoadingProgressBar progressBar) {
        super(bindingComponent, root, localFieldCount, progressBar);
    }
}
