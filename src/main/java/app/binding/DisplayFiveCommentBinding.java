/*
 * Holds typed references to the views of a layout whose root is a ConstraintLayout and which shows
 * a five-star image, a comment text and a name text. inflate builds the layout detached and hands
 * it to bind. bind finds each required child by id and returns a filled holder, or throws naming
 * the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class DisplayFiveCommentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivFiveStar;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvName;

  public DisplayFiveCommentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivFiveStar, @NonNull TextView tvComment, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivFiveStar = ivFiveStar;
    this.tvComment = tvComment;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayFiveCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply layout params while the
    // view stays detached, so attaching happens only through the explicit addView below, when the
    // caller asks for it.
    View root = inflater.inflate(R.layout.layout_display_five_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplayFiveCommentBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so the error can name the missing one.
    int id;
    // Lookups run in field order, and each null check breaks out before any later lookup runs. If
    // both tv_comment and tv_name are absent, only tv_comment is reported.
    missingId: {
      id = R.id.iv_five_star;
      ImageView ivFiveStar = ViewBindings.findChildViewById(rootView, id);
      if (ivFiveStar == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a layout root that is not a
      // ConstraintLayout fails here with ClassCastException rather than with the missing-id error.
      return new DisplayFiveCommentBinding((ConstraintLayout) rootView, ivFiveStar, tvComment,
          tvName);
    }
    // Reached only through a break. A missing tv_name, for example, yields a message ending in its
    // full resource name in the package:id/tv_name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
