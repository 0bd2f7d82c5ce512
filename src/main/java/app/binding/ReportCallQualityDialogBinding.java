/*
 * Binds the report_call_quality_dialog_new layout: a ConstraintLayout root with a title, a close
 * icon, an options container, a free-text field, a send-log radio button in its own container, and
 * a submit button. inflate inflates the layout and hands its root to bind, and bind finds the nine
 * children by id and builds the object, or throws naming the first one missing. The binding adds
 * no listeners or state, so reading the text field and radio button and wiring the buttons is left
 * to the caller.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class ReportCallQualityDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final ConstraintLayout clSendLogContainer;

  /**
   * Holds only a reference to the text field; the typed report is read from it whenever the caller
   * chooses, so nothing is captured at bind time.
   */
  @NonNull
  public final EditText etUserReport;

  @NonNull
  public final ImageView ivClose;

  /**
   * The options LinearLayout is held only as a container; any option views placed inside it are
   * not bound by this class.
   */
  @NonNull
  public final LinearLayout llSelectOptions;

  /**
   * Stored as a single RadioButton rather than a group, so its checked state is read from this one
   * field.
   */
  @NonNull
  public final RadioButton rdSendLog;

  @NonNull
  public final TextView tvSelectOption;

  @NonNull
  public final TextView tvSendTip;

  @NonNull
  public final TextView tvTitle;

  public ReportCallQualityDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnSubmit, @NonNull ConstraintLayout clSendLogContainer,
      @NonNull EditText etUserReport, @NonNull ImageView ivClose,
      @NonNull LinearLayout llSelectOptions, @NonNull RadioButton rdSendLog,
      @NonNull TextView tvSelectOption, @NonNull TextView tvSendTip, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.clSendLogContainer = clSendLogContainer;
    this.etUserReport = etUserReport;
    this.ivClose = ivClose;
    this.llSelectOptions = llSelectOptions;
    this.rdSendLog = rdSendLog;
    this.tvSelectOption = tvSelectOption;
    this.tvSendTip = tvSendTip;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportCallQualityDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportCallQualityDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent without attaching, so layout params come from the parent while
    // the root view itself is returned.
    View root = inflater.inflate(R.layout.report_call_quality_dialog_new, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportCallQualityDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by name.
    int id;
    // Reaching the return below means all nine lookups succeeded; a null at any step leaves id set
    // to that view's id and jumps to the error path.
    missingId: {
      id = R.id.btn_submit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.cl_send_log_container;
      ConstraintLayout clSendLogContainer = ViewBindings.findChildViewById(rootView, id);
      if (clSendLogContainer == null) {
        break missingId;
      }

      id = R.id.et_user_report;
      EditText etUserReport = ViewBindings.findChildViewById(rootView, id);
      if (etUserReport == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_select_options;
      LinearLayout llSelectOptions = ViewBindings.findChildViewById(rootView, id);
      if (llSelectOptions == null) {
        break missingId;
      }

      id = R.id.rd_send_log;
      RadioButton rdSendLog = ViewBindings.findChildViewById(rootView, id);
      if (rdSendLog == null) {
        break missingId;
      }

      id = R.id.tv_select_option;
      TextView tvSelectOption = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectOption == null) {
        break missingId;
      }

      id = R.id.tv_send_tip;
      TextView tvSendTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSendTip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException even when
      // every child was found.
      return new ReportCallQualityDialogBinding((ConstraintLayout) rootView, btnSubmit,
          clSendLogContainer, etUserReport, ivClose, llSelectOptions, rdSendLog, tvSelectOption,
          tvSendTip, tvTitle);
    }
    // For example, if et_user_report is missing, the message is "Missing required view with ID: "
    // followed by its package:id/et_user_report name, and the later lookups such as iv_close never
    // run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
