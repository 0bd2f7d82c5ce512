/*
 * Declares the data-binding holder for the ad-configuration test item, exposing its progress bar
 * and two binding variables. Setting a configuration is left to a concrete subclass. Both inflate
 * overloads go through ViewDataBinding.inflateInternal with R.layout.item_ad_configuration_test,
 * which returns the concrete binding for that layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import me.elrania.app.im.core.R;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

public abstract class AdConfigurationTestItemBinding extends ViewDataBinding {
  @NonNull
  public final ContentLoadingProgressBar progressBar;

  /**
   * mAdInstanceConfiguration and mTestEnabled are only declared here, and this class never assigns
   * them; mTestEnabled is a Boolean object and can be null.
   */
  public AdInstanceConfiguration mAdInstanceConfiguration;

  public Boolean mTestEnabled;

  public AdConfigurationTestItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ContentLoadingProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
  }

  public abstract void bindConfiguration(@Nullable AdInstanceConfiguration configuration);

  @NonNull
  public static AdConfigurationTestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Gives the same result as passing DataBindingUtil.getDefaultComponent() to the four-argument
    // overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AdConfigurationTestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdConfigurationTestItemBinding>inflateInternal(inflater, R.layout.item_ad_configuration_test, root, attachToRoot, component);
  }
}
