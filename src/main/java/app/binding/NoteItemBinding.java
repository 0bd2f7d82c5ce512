/*
 * Wraps a note-item layout whose root is itself a single TextView. inflate builds the layout and
 * hands it to bind, which casts the root and stores the same object as both rootView and
 * primaryText.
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

public final class NoteItemBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView primaryText;

  public NoteItemBinding(@NonNull TextView rootView, @NonNull TextView primaryText) {
    this.rootView = rootView;
    this.primaryText = primaryText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach false so the root gets the parent's layout params, and
    // attaching is done separately below. Passing attachToParent true with a null parent therefore
    // throws on addView.
    View root = inflater.inflate(R.layout.layout_note_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another class fails here with ClassCastException. There is no child lookup because
    // the text view is the root.
    TextView tvPrimary = (TextView) rootView;

    return new NoteItemBinding(tvPrimary, tvPrimary);
  }
}
