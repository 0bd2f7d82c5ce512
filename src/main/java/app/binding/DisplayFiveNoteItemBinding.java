/*
 * Wraps a layout whose whole content is a single TextView, exposing that one view under two
 * fields. inflate builds it detached and passes it to bind, which checks the root for null and
 * casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import me.elrania.app.im.core.R;

public final class DisplayFiveNoteItemBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView tvNoteItem;

  public DisplayFiveNoteItemBinding(@NonNull TextView rootView,
      @NonNull TextView tvNoteItem) {
    this.rootView = rootView;
    this.tvNoteItem = tvNoteItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayFiveNoteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_display_five_note_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplayFiveNoteItemBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast below, because casting null succeeds, and
    // would produce a binding whose fields are both null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout's root is the note text view itself.
    TextView tvNoteItem = (TextView) rootView;

    // rootView and tvNoteItem hold the same object, so any change made through either field
    // affects the one view.
    return new DisplayFiveNoteItemBinding(tvNoteItem, tvNoteItem);
  }
}
