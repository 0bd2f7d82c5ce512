package component;

import androidx.databinding.DataBindingComponent;

/** The component the app's data bindings are built with; it adds no adapters of its own. */
public interface BindingComponent extends DataBindingComponent {
}
