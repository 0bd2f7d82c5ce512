/*
 * Builds, shows and returns Android dialogs: a list menu pinned to the bottom of the screen, a
 * caller-id list with separate title, note and cancel views, and several centered confirm, warning
 * and success panels. The menu entry points form a chain. showDialog, showDialogWithCancel,
 * showIconDialog and showDialogWithDismiss each fill missing arguments with null and end in
 * showMenuDialog. Every builder inflates a layout, wires click listeners, edits the window's
 * layout parameters, sets the content view and calls show. It then returns the visible Dialog so
 * the caller can dismiss it later. No state is shared between calls, and five builders send a
 * GaTracker event before building anything.
 */
package app.dialog3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.elrania.app.im.core.R;

import app.dateutil.DateUtils2;
import app.stats.GaTracker;

/**
 * Abstract and holding only static members, so it cannot be instantiated directly; all use goes
 * through the static builders.
 */
public abstract class DialogFactory {

    /**
     * Receives the row the user picked. In showMenuDialog that is the list position minus the
     * title and note rows; in showCallerIdDialog it is the raw list position.
     */
    public interface ItemClickListener {
        public void onClick(int resId);
    }

    /**
     * The shortest menu entry point: no cancel listener, no dismiss listener and no icons. The
     * dialog still cancels on an outside touch.
     */
    public static Dialog
    showDialog(Context context, String title, String note, String[] string_ids, String cancel, ItemClickListener onClickListener) {
        return showDialogWithCancel(context, title, note, string_ids, cancel, onClickListener, null);
    }

    /**
     * Adds only a cancel listener and passes null icons on through showIconDialog.
     */
    public static Dialog
    showDialogWithCancel(Context context, String title, String note, String[] string_ids, String cancel, ItemClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        return showIconDialog(context, title, note, string_ids, null, cancel, onClickListener, onCancelListener);
    }

    /**
     * Calls showMenuDialog directly rather than through showIconDialog, because only
     * showMenuDialog accepts a dismiss listener; the rows get no icons.
     */
    public static Dialog
    showDialogWithDismiss(Context context, String title, String note, String[] string_ids, String cancel,
                          ItemClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnDismissListener onDismissListener) {
        return showMenuDialog(context, title, note, string_ids, null, cancel, onClickListener, onCancelListener, onDismissListener);
    }

    /**
     * A non-null resDraws switches showMenuDialog to the icon adapter; pass null for a text-only
     * menu. No dismiss listener is attached on this path.
     */
    public static Dialog
    showIconDialog(Context context, String title, String note, String[] nameStrs, int[] resDraws, String cancelStr,
                   ItemClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        return showMenuDialog(context, title, note, nameStrs, resDraws, cancelStr, onClickListener, onCancelListener, null);
    }

    /**
     * isProfileActivity picks the style and the layout, and PopupMenuAdapter fills the list from
     * title, note, nameStrs, the optional resDraws and cancelStr. A click handler then routes each
     * row by its MenuItem2 id. The dialog cancels on an outside touch and is already showing when
     * returned.
     */
    public static Dialog
    showMenuDialog(Context context, String title, String note, String[] nameStrs, int[] resDraws, String cancelStr,
                   ItemClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnDismissListener onDismissListener) {
        String anonymous = context.getString(R.string.cancel);
        int style;
        // The same test is repeated below to pick the layout, so a _New style always pairs with a
        // _new layout; change both branches together or the theme and layout will no longer match.
        if (DateUtils2.isProfileActivity(context)) {
            style = R.style.MMTheme_DataSheet_New;
        } else {
            style = R.style.MMTheme_DataSheet;
        }
        final Dialog dialog = new Dialog(context, style);
        // Attached before show so the listener sees every dismissal: row clicks, the id 3 row, and
        // cancels, because Android dismisses a dialog after cancelling it.
        if (null != onDismissListener) {
            dialog.setOnDismissListener(onDismissListener);
        }
        int menuView;
        if (DateUtils2.isProfileActivity(context)) {
            menuView = R.layout.alert_dialog_menu_layout_new;
        } else {
            menuView = R.layout.alert_dialog_menu_layout;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(menuView, null);
        layout.setMinimumWidth(10000);

        final ListView list = (ListView) layout.findViewById(R.id.content_list);
        ListAdapter adapter;

        // A non-null resDraws selects the icon constructor; otherwise the text-only constructor
        // builds the rows.
        if (null != resDraws) {
            adapter = new PopupMenuAdapter(context, title, note, nameStrs, resDraws, cancelStr, anonymous);
        } else {
            adapter = new PopupMenuAdapter(context, title, note, nameStrs, cancelStr, anonymous);
        }
        list.setAdapter(adapter);
        list.setDividerHeight(0);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Each row is read back from the adapter as a MenuItem2, so every item the adapter
                // returns must be one or this cast throws ClassCastException.
                MenuItem2 menuItem = (MenuItem2) parent.getAdapter().getItem(pos);
                int menuID = menuItem.getId();
                // items with ids 1, 5, 4 and 2 ignore clicks; id 3 only closes the dialog
                if (menuID == 1 ||
                        menuID == 5 ||
                        menuID == 4 ||
                        menuID == 2) {
                } else if (menuID == 3) {
                    dialog.dismiss();
                } else {
                    // Turns the list position into the callback index by subtracting one for a
                    // non-empty title and one for a non-empty note. For example, with title "Send"
                    // and note "Pick one", a click at position 3 gives 1; with an empty note it
                    // gives 2. onClickListener is called without a null check, so it must be
                    // non-null whenever a plain row can be clicked.
                    int nPos = pos;
                    if (title != null && !title.isEmpty()) {
                        nPos--;
                    }
                    if (note != null && !note.isEmpty()) {
                        nPos--;
                    }
                    // adjust with index
                    onClickListener.onClick(nPos);
                    // The callback runs while the dialog is still showing; the dismissal, and any
                    // dismiss listener it triggers, comes after it.
                    dialog.dismiss();
                    list.requestFocus();
                }
            }
        });
        // The window exists once the Dialog is constructed; its params are edited in place and
        // then applied through onWindowAttributesChanged before the content is set.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // set all x padding
        lp.x = 0;
        lp.y = -1000;
        // BOTTOM gravity anchors the sheet to the bottom edge of the screen instead of centering
        // it.
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        // An outside touch cancels, which runs onCancelListener if one was given and then the
        // dismiss listener.
        dialog.setCanceledOnTouchOutside(true);
        if (null != onCancelListener) {
            dialog.setOnCancelListener(onCancelListener);
        }
        dialog.setContentView(layout);
        // Shown here, so callers receive a dialog that is already visible and only need the return
        // value to close it early.
        dialog.show();

        return dialog;
    }

    /**
     * Title, note and cancel are fixed views outside the list, so the list holds only the nameStrs
     * rows and click positions reach onClickListener unchanged. isShowProlable is handed to
     * CallerIdPopupAdapter as is.
     */
    public static Dialog showCallerIdDialog(Context context, String title, String note, String[] nameStrs, int[] resDraws,
                                            boolean isShowProlable,
                                            final ItemClickListener onClickListener, View.OnClickListener cancelListener) {
        String anonymous = context.getString(R.string.cancel);

        int style;
        int calleridView;
        // One check picks the layout and the style together, keeping the _new layout matched with
        // the _New style.
        if (DateUtils2.isProfileActivity(context)) {
            calleridView = R.layout.alert_dialog_menu_layout_callerid_new;
            style = R.style.MMTheme_DataSheet_New;
        } else {
            calleridView = R.layout.alert_dialog_menu_layout_callerid;
            style = R.style.MMTheme_DataSheet;
        }
        final Dialog dialog = new Dialog(context, style);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(calleridView, null);

        View contentTitleView = layout.findViewById(R.id.content_title);
        contentTitleView.setBackgroundResource(R.drawable.bg_white_table_top);
        TextView titleTextView = (TextView) contentTitleView.findViewById(R.id.popup_text);
        // The title is set without an empty check, unlike the note, so its row stays visible even
        // when the title is empty or null.
        titleTextView.setText(title);

        View contentNoteView = layout.findViewById(R.id.content_note);
        contentNoteView.setBackgroundResource(R.drawable.bg_white_table_mid);
        TextView noteTextView = (TextView) contentNoteView.findViewById(R.id.popup_text);
        // A null or empty note hides only the inner text view; the container and its mid
        // background stay in the layout.
        if (null != note && !note.isEmpty()) {
            noteTextView.setText(note);
        } else {
            noteTextView.setVisibility(View.GONE);
        }

        View anonymousView = layout.findViewById(R.id.content_anonymous);
        TextView anonymousCancelTextView = (TextView) anonymousView.findViewById(R.id.popup_text);
        anonymousCancelTextView.setText(anonymous);
        // The dialog is stored as the view's tag so that cancelListener, which receives only the
        // clicked view, can fetch the dialog with getTag and dismiss it.
        anonymousCancelTextView.setTag(dialog);

        // Without a cancelListener the cancel text does nothing when clicked.
        if (null != cancelListener) {
            anonymousCancelTextView.setOnClickListener(cancelListener);
        }

        layout.setMinimumWidth(10000);

        final ListView list = (ListView) layout.findViewById(R.id.content_list);
        ListAdapter adapter;

        if (null != resDraws) {
            adapter = new CallerIdPopupAdapter(context, nameStrs, resDraws, isShowProlable);
        } else {
            adapter = new CallerIdPopupAdapter(context, nameStrs, null, isShowProlable);
        }
        list.setAdapter(adapter);
        list.setDividerHeight(0);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The position is passed unadjusted because no header rows sit inside this list.
                // onClickListener is called without a check and must be non-null.
                onClickListener.onClick(pos);
                dialog.dismiss();
                list.requestFocus();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // set all x padding
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        // No cancel listener or outside-touch setting is applied here, so both follow the Dialog
        // defaults and the chosen style.
        dialog.setContentView(layout);
        dialog.show();

        return dialog;
    }

    /**
     * A centered confirm panel. The cancel area dismisses the dialog and logs one of two events,
     * chosen by isExtendNum. The ok area runs confirmLogoutClick, which must close the returned
     * dialog itself because the dialog is not cancelable.
     */
    public static Dialog showConfirmPayYearDialog(Context context, String showStr, final boolean isExtendNum, View.OnClickListener confirmLogoutClick) {

        // Always uses the plain MMTheme_DataSheet style, with no isProfileActivity check.
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_confirm_pay_year, null);

        View cancelLayout = (RelativeLayout) layout.findViewById(R.id.rl_cancel);
        View okLayout = (RelativeLayout) layout.findViewById(R.id.rl_ok);

        TextView alertTipTextView = (TextView) layout.findViewById(R.id.alert_tip);
        alertTipTextView.setText(showStr);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissal comes before the tracking call, so the dialog is already closed
                // even if sending the event throws.
                dialog.dismiss();
                if (isExtendNum) {
                    GaTracker.getInstance().sendRoutedEvent("PrivatePhone", "extend_pay_year_enter_show_confirm_dialog_cancel", null, 0l);
                } else {
                    GaTracker.getInstance().sendRoutedEvent("PrivatePhone", "pay_year_enter_show_confirm_dialog_cancel", null, 0l);
                }
            }
        });
        // The caller's listener receives only the clicked view, not the dialog; it must close the
        // dialog through the reference this method returns.
        okLayout.setOnClickListener(confirmLogoutClick);

        layout.setMinimumWidth(10000);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;

        dialog.onWindowAttributesChanged(lp);
        dialog.setContentView(layout);
        // With cancelable false the back key does nothing, leaving the two buttons as the only
        // ways to close the panel.
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    /**
     * Sends a tracking event on every call before building. The single ok button runs
     * confirmLogoutClick, which has to close the dialog because it is not cancelable and nothing
     * else dismisses it.
     */
    public static Dialog showCustomDialog(Context context, String showStr, String contentText, View.OnClickListener confirmLogoutClick) {
        GaTracker.getInstance().sendRoutedEvent("survey", "survey_type_pollfish_user_not_eligible_show_alert", null, 0L);
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet_For_Custom_Dialog);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_custom_view, null);

        View okLayout = (RelativeLayout) layout.findViewById(R.id.rl_ok);

        TextView alertTitleTextView = (TextView) layout.findViewById(R.id.tv_title);
        TextView alertContentTextView = (TextView) layout.findViewById(R.id.tv_content);
        alertTitleTextView.setText(showStr);
        alertContentTextView.setText(contentText);

        okLayout.setOnClickListener(confirmLogoutClick);


        layout.setMinimumWidth(10000);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        // Set before show so the back key is ignored from the first frame the dialog is visible.
        dialog.setCancelable(false);

        dialog.onWindowAttributesChanged(lp);
        dialog.setContentView(layout);
        dialog.show();

        return dialog;
    }

    /**
     * Uses the same layout and text fields as showSimpleWarningDialog, but ok runs the caller's
     * listener instead of dismissing. The caller closes the dialog through the returned reference.
     */
    public static Dialog showWarningDialogWithAction(Context context, String showStr, String content, View.OnClickListener confirmLogoutClick) {
        GaTracker.getInstance().sendRoutedEvent("survey", "survey_type_pollfish_user_not_eligible_show_alert", null, 0L);
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_show_warning, null);

        View okLayout = (RelativeLayout) layout.findViewById(R.id.rl_ok);
        TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);

        tv_content.setText(content);
        tv_title.setText(showStr);

        okLayout.setOnClickListener(confirmLogoutClick);

        layout.setMinimumWidth(10000);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        dialog.setCancelable(false);

        dialog.onWindowAttributesChanged(lp);
        dialog.setContentView(layout);
        dialog.show();

        return dialog;
    }

    /**
     * All three actions come from the caller, and none of them dismisses the dialog here. Unlike
     * the other centered panels it stays cancelable, so the back key can still close it.
     */
    public static Dialog showBuyPhoneSuccessDialog(Context context, String phoneNumber, View.OnClickListener makeACallClick, View.OnClickListener sendTextsClick, View.OnClickListener alertCloseClick) {
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.alert_dialog_buy_phone_success, null);

        View alertCloseLayout = (RelativeLayout) layout.findViewById(R.id.rl_alert_close);
        View makeACallLayout = (RelativeLayout) layout.findViewById(R.id.rl_make_a_call);
        View sendTextLayout = (RelativeLayout) layout.findViewById(R.id.rl_send_texts);

        TextView phoneNumberTextView = (TextView) layout.findViewById(R.id.tv_phone);

        phoneNumberTextView.setText(phoneNumber);

        // close dialog
        alertCloseLayout.setOnClickListener(alertCloseClick);

        // make a call
        makeACallLayout.setOnClickListener(makeACallClick);

        // send text
        sendTextLayout.setOnClickListener(sendTextsClick);

        layout.setMinimumWidth(10000);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        // CENTER with x reset to 0 centers the panel on both axes, whereas the other centered
        // panels use CENTER_VERTICAL.
        lp.gravity = Gravity.CENTER;

        dialog.onWindowAttributesChanged(lp);
        dialog.setContentView(layout);
        dialog.show();

        return dialog;
    }

    /**
     * The phoneNumber argument is shown in the content text view. The ok button dismisses the
     * dialog itself, so the caller supplies no listener.
     */
    public static Dialog showPayYearSuccessDialog(Context context, String phoneNumber) {
        GaTracker.getInstance().sendRoutedEvent("survey", "survey_type_pollfish_user_not_eligible_show_alert", null, 0L);
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_pay_year_success, null);
        View okLayout = (RelativeLayout) layout.findViewById(R.id.rl_ok);
        TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
        tv_content.setText(phoneNumber);


        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.setMinimumWidth(10000);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        dialog.setCancelable(false);

        dialog.onWindowAttributesChanged(lp);
        dialog.setContentView(layout);
        dialog.show();

        return dialog;
    }


    /**
     * Shows a fixed layout with no text set from code. okClickListener must close the dialog,
     * because it is not cancelable and no other handler dismisses it.
     */
    public static Dialog showPollfishNotEligibleDialog(final Context context, View.OnClickListener okClickListener) {
        GaTracker.getInstance().sendRoutedEvent("survey", "survey_type_pollfish_user_not_eligible_show_alert", null, 0L);
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_pollfish_not_eligible, null);

        RelativeLayout rl_ok = (RelativeLayout) layout.findViewById(R.id.rl_ok);

        rl_ok.setOnClickListener(okClickListener);

        layout.setMinimumWidth(10000);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        dialog.setCancelable(false);
        dialog.onWindowAttributesChanged(lp);
        dialog.setContentView(layout);
        dialog.show();

        return dialog;

    }

    /**
     * Uses the same layout and text fields as showWarningDialogWithAction, but ok dismisses here,
     * so the caller passes only the two strings.
     */
    public static Dialog showSimpleWarningDialog(final Context context, String title, String content) {
        GaTracker.getInstance().sendRoutedEvent("survey", "survey_type_pollfish_user_not_eligible_show_alert", null, 0L);
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_show_warning, null);

        View okLayout = (RelativeLayout) layout.findViewById(R.id.rl_ok);
        TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);

        tv_content.setText(content);
        tv_title.setText(title);

        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        layout.setMinimumWidth(10000);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        dialog.setCancelable(false);

        dialog.onWindowAttributesChanged(lp);
        dialog.setContentView(layout);
        dialog.show();

        return dialog;
    }
}
