/*
 * Builds custom-styled Android dialogs from an inflated layout and keeps a static queue so that
 * dialogs appear one at a time. Builder collects titles, texts, buttons, list items and extra
 * views; build() inflates the layout, runs the setup steps for title, message, note, list, buttons
 * and custom view, then creates the CustomDialog and wires its handlers. createAndShow shows a
 * dialog only when the queue is empty and then appends it; onStop drops the queue head and shows
 * the next entry. Button clicks become Messages that a ButtonHandler turns into listener calls
 * followed by a dismissal. The static create and show methods are thin wrappers that all end in
 * createDialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Vector;

import me.elrania.app.im.core.R;

public class CustomDialog extends Dialog {
    /**
     * Shared queue of every dialog passed through createAndShow, in creation order; index 0 is
     * treated as the dialog currently on screen. It is static, so dialogs from all contexts share
     * it.
     */
    public static Vector openDialogs = new Vector();
    public Builder builder;
    /**
     * Copied from Builder.fullScreen in build; when true, onStart widens the window to the full
     * parent width.
     */
    public boolean fullWidth = false;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returns the live shared queue, not a copy; createAndShow adds to it through this method.
     */
    public static Vector getOpenDialogs() {
        return openDialogs;
    }

    /**
     * Only takes matching dialogs out of the queue and does not dismiss them. Matches are gathered
     * into a second list and removed afterwards with removeAll, because removing from the Vector
     * while its iterator is in use would throw ConcurrentModificationException. Contexts are
     * compared by identity, and every queued dialog has a builder because createAndShow sets it
     * before adding.
     */
    public static void removeDialogsForContext(Context context) {
        Vector removeDialogs = new Vector();
        Iterator it = openDialogs.iterator();
        while(it.hasNext()) {
            CustomDialog customDialog = (CustomDialog)it.next();
            if (customDialog.getBuilder().getContext() == context) {
                removeDialogs.add(customDialog);
            }
        }

        openDialogs.removeAll(removeDialogs);
    }


    /**
     * A gravity of -1 leaves the layout's own gravity in place, since setupMessage and setupNote
     * skip setGravity for -1. A null or empty button text hides that button, and the dialog is
     * shown at once only if no other dialog is queued.
     */
    public static CustomDialog createDialog(Context context, CharSequence title, CharSequence message, int messageGravity,
                                      CharSequence note, int noteGravity,
                                      CharSequence negativeText, DialogInterface.OnClickListener negativeListener,
                                      CharSequence neutralText, DialogInterface.OnClickListener neutralListener,
                                      CharSequence positiveText, DialogInterface.OnClickListener positiveListener) {
        Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setMessageGravity(messageGravity);
        builder.setNote(note);
        builder.setNoteGravity(noteGravity);
        builder.setNegativeButton(negativeText, negativeListener);
        builder.setNeutralButton(neutralText, neutralListener);
        builder.setPositiveButton(positiveText, positiveListener);
        CustomDialog dlg = builder.createAndShow();
        dlg.setBuilder(builder);
        return dlg;
    }

    /**
     * Message-only dialog with a single neutral button; note and note gravity are left unset.
     */
    public static CustomDialog createSimpleDialog(Context context, CharSequence title, CharSequence message, int messageGravity,
                                            CharSequence neutralText, DialogInterface.OnClickListener neutralListener) {
        return createDialog(context, title, message, messageGravity, null, -1, null, null, neutralText, neutralListener, null, null);
    }

    /**
     * Like createSimpleDialog but with a note below the message, using the layout's default note
     * gravity.
     */
    public static CustomDialog createNoteDialog(Context context, CharSequence title, CharSequence message, int messageGravity,
                                          CharSequence note, CharSequence neutralText, DialogInterface.OnClickListener neutralListener) {
        return createDialog(context, title, message, messageGravity, note, -1, null, null, neutralText, neutralListener, null, null);
    }

    /**
     * Single neutral button; the message keeps the layout's default gravity (-1).
     */
    public static CustomDialog createOneButtonDialog(Context context, CharSequence title, CharSequence message, CharSequence note,
                                               CharSequence neutralText, DialogInterface.OnClickListener neutralListener) {
        return createThreeButtonDialog(context, title, message, note, null, null, neutralText, neutralListener, null, null);
    }

    /**
     * Negative and positive buttons only, so setupButtons computes the bitmask 2 | 1 = 3 and
     * neither button is centered.
     */
    public static CustomDialog createTwoButtonDialog(Context context, CharSequence title, CharSequence message, CharSequence note,
                                               CharSequence negativeText, DialogInterface.OnClickListener negativeListener,
                                               CharSequence positiveText, DialogInterface.OnClickListener positiveListener) {
        return createThreeButtonDialog(context, title, message, note, negativeText, negativeListener, null, null, positiveText, positiveListener);
    }

    /**
     * Despite the name, the dialog is shown immediately only when the queue is empty; otherwise it
     * waits for earlier dialogs to stop.
     */
    public static CustomDialog showAlertDialog(Context context, CharSequence title, CharSequence message, CharSequence note,
                                               CharSequence buttonText, DialogInterface.OnClickListener listener) {
        return createOneButtonDialog(context, title, message, note, buttonText, listener);
    }

    /**
     * Takes the positive pair before the negative pair and reorders them for
     * createTwoButtonDialog.
     */
    public static CustomDialog showConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence note,
                                                 CharSequence positiveText, DialogInterface.OnClickListener positiveListener,
                                                 CharSequence negativeText, DialogInterface.OnClickListener negativeListener) {
        return createTwoButtonDialog(context, title, message, note, negativeText, negativeListener, positiveText, positiveListener);
    }

    /**
     * Fixes message gravity to -1; callers needing a custom gravity use createDialog directly.
     */
    public static CustomDialog createThreeButtonDialog(Context context, CharSequence title, CharSequence message, CharSequence note,
                                                 CharSequence negativeText, DialogInterface.OnClickListener negativeListener,
                                                 CharSequence neutralText, DialogInterface.OnClickListener neutralListener,
                                                 CharSequence positiveText, DialogInterface.OnClickListener positiveListener) {
        return createDialog(context, title, message, -1, note, -1, negativeText, negativeListener, neutralText, neutralListener, positiveText, positiveListener);
    }

    public Builder getBuilder() {
        return builder;
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts from a copy of the current window attributes so that only width and height change
        // and the theme's other window settings survive.
        if (fullWidth) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = getWindow();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes the head rather than this instance, relying on the head being the dialog that
        // was showing. The next entry, if any, is then shown.
        if (openDialogs.size() != 0) {
            openDialogs.remove(0);
        }
        if (openDialogs.size() > 0) {
            CustomDialog dialog = (CustomDialog) openDialogs.get(0);
            // If showing the next dialog throws, the whole queue is cleared; otherwise the failed
            // entry would stay at index 0 and block every later createAndShow from showing its
            // dialog.
            try {
                dialog.show();
            } catch (Exception startException) {
                openDialogs.clear();
                return;
            }

        }
    }

    /**
     * Holds all options as public fields; setters return this for chaining. build() reads these
     * fields and fills in view, the buttons, listView, dialog, handler and the button Messages, so
     * those are only valid after build.
     */
    public static class Builder {
        public Context context;

        /**
         * Null means no list unless listAdapter is set.
         */
        public CharSequence[] items = null;
        /**
         * Row passed to setItemChecked in configureListView; default 0 checks the first row in
         * single-choice mode.
         */
        public int checkedItem = 0;
        public boolean singleChoice = false;
        public CharSequence title;
        public CharSequence message;
        public CharSequence note;
        /**
         * -1 keeps the layout's gravity; any other value, including the unset default 0, is passed
         * to setGravity.
         */
        public int messageGravity;
        public int noteGravity;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public CharSequence neutralText;
        public boolean hasCancelButton = false;
        /**
         * Applied to the close button only when greater than 0; otherwise the layout's image
         * stays.
         */
        public int iconResId;
        public View.OnClickListener cancelButtonListener;
        public boolean cancelable = true;
        public View customView = null;
        /**
         * 0 selects R.layout.custom_dialog_layout; any other value must be a layout containing the
         * same view ids that the setup methods look up.
         */
        public int layoutResId = 0;

        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;
        /**
         * Set by build; buttonClickListener, the close button and list clicks use it to reach the
         * dialog.
         */
        public CustomDialog dialog;

        /**
         * Root of the inflated layout; every setup method looks up children in it, so build
         * assigns it before calling them.
         */
        public View view;
        public DialogInterface.OnClickListener itemListener;
        public DialogInterface.OnCancelListener cancelListener;
        public ListAdapter listAdapter;
        /**
         * Prepared by setButton. Clicks send a copy made with Message.obtain, since a sent Message
         * cannot be sent again and the template must stay usable for later clicks.
         */
        public Message positiveMessage;
        public Message negativeMessage;
        public Message neutralMessage;
        public ListView listView;
        public Button positiveButton;
        public Button negativeButton;
        public Button neutralButton;
        public CompoundButton.OnCheckedChangeListener checkedChangeListener;
        public View customContentView;
        /**
         * Copied to CustomDialog.fullWidth in build.
         */
        public boolean fullScreen = false;

        /**
         * Shared by all three buttons and told apart by reference. It first sends the listener
         * message, if any, then always queues a dismissal, so every button closes the dialog even
         * without a listener. When the messages come from setButton both go to the same handler,
         * so the listener runs before the dismissal.
         */
        public View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message m = null;
                if (v == positiveButton && positiveMessage != null) {
                    m = Message.obtain(positiveMessage);
                } else if (v == negativeButton && negativeMessage != null) {
                    m = Message.obtain(negativeMessage);
                } else if (v == neutralButton && neutralMessage != null) {
                    m = Message.obtain(neutralMessage);
                }

                if (m != null) {
                    m.sendToTarget();
                }

                handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialog)
                        .sendToTarget();
            }
        };

        /**
         * Holds the dialog through a WeakReference; if it has been collected, button messages are
         * dropped. It uses the no-argument Handler constructor, which binds to the current
         * thread's Looper, so build must run on a thread with a Looper.
         */
        public static final class ButtonHandler extends Handler {
            // Button clicks have Message.what as the BUTTON{1,2,3} constant
            private static final int MSG_DISMISS_DIALOG = 1;

            public WeakReference dialogRef;

            public ButtonHandler(DialogInterface dialog) {
                dialogRef = new WeakReference(dialog);
            }

            @Override
            public void handleMessage(Message msg) {
                // For button messages, obj is the OnClickListener; for MSG_DISMISS_DIALOG, obj is
                // the dialog. The platform BUTTON constants are negative (-1, -2, -3), so they
                // cannot collide with MSG_DISMISS_DIALOG = 1.
                switch (msg.what) {

                    case DialogInterface.BUTTON_POSITIVE:
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                        if(null != dialogRef.get()){
                            ((DialogInterface.OnClickListener) msg.obj).onClick(
                                    (DialogInterface) dialogRef.get(), msg.what);
                        }
                        break;

                    // Dismisses the dialog carried in the message, not the weak reference.
                    case MSG_DISMISS_DIALOG:
                        ((DialogInterface) msg.obj).dismiss();
                }
            }
        };

        /**
         * Created in build; setButton obtains its messages from it, so it has to exist before
         * setButtonListeners runs.
         */
        public Handler handler;

        /**
         * The context is kept for string lookups, inflation and the queue's context matching in
         * removeDialogsForContext.
         */
        public Builder(Context context) {
            this.context = context;
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
        }

        /**
         * Leaves singleChoice as it was (false by default), so rows use the plain item layout and
         * a click closes the dialog.
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            return this;
        }

        /**
         * Resolves the string resource immediately through the builder's context.
         */
        public Builder setMessage(int id) {
            this.message = context.getString(id);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public Builder setNegativeButton(int negativeTextId, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(negativeTextId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int neutralTextId, DialogInterface.OnClickListener listener) {
            this.neutralText = context.getString(neutralTextId);
            this.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence neutralText, DialogInterface.OnClickListener listener) {
            this.neutralText = neutralText;
            this.neutralListener = listener;
            return this;
        }

        public Builder setNote(CharSequence note) {
            this.note = note;
            return this;
        }

        public Builder setNoteGravity(int gravity) {
            this.noteGravity = gravity;
            return this;
        }

        public Builder setPositiveButton(int positiveTextId, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getString(positiveTextId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Items shown in single-choice mode are cast to String in getView before Html.fromHtml, so
         * they must be String instances here.
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            this.checkedItem = checkedItem;
            this.singleChoice = true;
            return this;
        }

        public Builder setTitle(int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Builds a bitmask of visible buttons: 1 positive, 2 negative, 4 neutral; null or empty
         * text hides a button. A lone positive (1) or negative (2) is centered between spacers, a
         * lone neutral (4) is stretched to full width, and mixes keep the inflated weights. The
         * mask also selects dividers, and the result is false only when no button is visible.
         */
        public final boolean setupButtons() {
            final float density = context.getResources().getDisplayMetrics().density;
            int sumButtons = 0;
            positiveButton = (Button)view.findViewById(R.id.button1);
            positiveButton.setOnClickListener(buttonClickListener);
            // Posted so that it runs after layout, when getLineCount reflects the wrapped label.
            // Exactly two lines get 8dp vertical padding, anything else 15dp; at density 2.0 that
            // is 16px or 30px.
            positiveButton.post(new Runnable() {
                @Override
                public void run() {
                    if (getPositiveButton().getLineCount() == 2){
                        getPositiveButton().setPadding(0, (int) (8 * density), 0, (int) (8 * density));
                    }else{
                        getPositiveButton().setPadding(0, (int) (15 * density), 0, (int) (15 * density));
                    }
                }
            });
            if (TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveText);
                positiveButton.setVisibility(View.VISIBLE);
                sumButtons |= 1;
            }
            negativeButton = (Button)view.findViewById(R.id.button2);
            negativeButton.setOnClickListener(buttonClickListener);
            negativeButton.post(new Runnable() {
                @Override
                public void run() {
                    if (getNegativeButton().getLineCount() == 2){
                        getNegativeButton().setPadding(0, (int) (8 * density), 0, (int) (8 * density));
                    }else{
                        getNegativeButton().setPadding(0, (int) (15 * density), 0, (int) (15 * density));
                    }
                }
            });
            if (TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeText);
                negativeButton.setVisibility(View.VISIBLE);
                sumButtons |= 2;
            }

            neutralButton = (Button)view.findViewById(R.id.button3);
            neutralButton.setOnClickListener(buttonClickListener);
            neutralButton.post(new Runnable() {
                @Override
                public void run() {
                    if (getNeutralButton().getLineCount() == 2){
                        getNeutralButton().setPadding(0, (int) (8 * density), 0, (int) (8 * density));
                    }else{
                        getNeutralButton().setPadding(0, (int) (15 * density), 0, (int) (15 * density));
                    }
                }
            });
            if (TextUtils.isEmpty(neutralText)) {
                neutralButton.setVisibility(View.GONE);
            } else {
                neutralButton.setText(neutralText);
                neutralButton.setVisibility(View.VISIBLE);
                sumButtons |= 4;
            }

            if (sumButtons == 1) {
                centerButton(positiveButton);
            } else if (sumButtons == 2) {
                centerButton(negativeButton);
            } else if (sumButtons == 4) {
                stretchButton(neutralButton);
            }

            setupDividers(sumButtons);

            return sumButtons != 0;
        }

        /**
         * An explicitly set Message takes precedence over the listener; with neither, the stored
         * Message stays null and the button only dismisses.
         */
        public final void setButtonListeners() {
            setButton(DialogInterface.BUTTON_POSITIVE, positiveListener, positiveMessage);
            setButton(DialogInterface.BUTTON_NEGATIVE, negativeListener, negativeMessage);
            setButton(DialogInterface.BUTTON_NEUTRAL, neutralListener, neutralMessage);
        }

        /**
         * An explicit listAdapter takes precedence over items; returns false only when both are
         * null. The default adapter uses the single-choice row layout or the plain item layout,
         * each with a text view of id android.R.id.text1.
         */
        public final boolean setupListView() {
            ListAdapter adapter = listAdapter;
            if (adapter == null) {
                if (null == items) {
                    //no adapter
                    return false;
                }

                int choiceReourceId = R.layout.custom_dialog_singlechoice;
                if (!singleChoice) {
                    choiceReourceId = R.layout.custom_dialog_item;
                }
                adapter = new ArrayAdapter<CharSequence>(context, choiceReourceId, android.R.id.text1, items) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        // Only single-choice rows are re-rendered as HTML; plain rows show the
                        // text ArrayAdapter already set.
                        if (isSingleChoice()) {
                            CheckedTextView checkTextView = (CheckedTextView) v.findViewById(android.R.id.text1);
                            checkTextView.setText(Html.fromHtml((String) getItems()[position]));
                        }
                        return v;
                    }
                };

            }
            configureListView(adapter);

            return true;
        }

        /**
         * An empty message hides the whole contentPanel; build ignores the returned flag.
         */
        public final boolean setupMessage() {
            if (!TextUtils.isEmpty(message)) {
                final TextView messageView = (TextView) view.findViewById(R.id.message);
                messageView.setText(message);
                if (messageGravity != -1) {
                    messageView.setGravity(messageGravity);
                }
                return true;
            } else {
                view.findViewById(R.id.contentPanel).setVisibility(View.GONE);
                return false;
            }
        }

        /**
         * The note view is made visible only here. LinkMovementMethod lets link spans in the text
         * react to taps, and the transparent highlight stops a colored box from appearing when one
         * is tapped.
         */
        public final boolean setupNote() {
            if (!TextUtils.isEmpty(note)) {
                final TextView noteView = (TextView) view.findViewById(R.id.note);
                noteView.setText(note);
                noteView.setVisibility(View.VISIBLE);
                if (noteGravity != -1) {
                    noteView.setGravity(noteGravity);
                }

                // make links in the note clickable
                noteView.setHighlightColor(Color.TRANSPARENT);
                noteView.setMovementMethod(LinkMovementMethod.getInstance());
                return true;
            }
            return false;
        }

        /**
         * The returned flag tells build whether to swap the content background when the title
         * panel is hidden.
         */
        public final boolean setupTitle() {
            if (!TextUtils.isEmpty(title)) {
                TextView titleText = (TextView)view.findViewById(R.id.title_message);
                titleText.setText(title);
                return true;
            } else {
                view.findViewById(R.id.title_panel).setVisibility(View.GONE);
                return false;
            }
        }

        /**
         * Adds customView to the R.id.custom frame, filling it. A View can have only one parent,
         * so building twice with the same attached customView would be rejected by Android.
         */
        public final boolean setupCustomView() {
            if (customView == null) {
                return false;
            }

            FrameLayout customPanel = (FrameLayout)view.findViewById(R.id.custom);
            customPanel.addView(customView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            return true;
        }

        /**
         * Creates the dialog with the options the user has set, shows it if no other dialog
         * is queued, and adds it to the queue of open dialogs.
         *
         * @return The created dialog.
         */
        public CustomDialog createAndShow() {
            // The builder is attached before queuing, which removeDialogsForContext relies on.
            CustomDialog dialog = build();
            dialog.setBuilder(this);

            // only show the top dialog
            if (getOpenDialogs().size() == 0) {
                // do not show when the activity is finishing
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return dialog;
                    }

                    dialog.getBuilder().getContext().toString();
                    dialog.show();
                } else {
                    // Non-Activity contexts skip the finishing check and show directly.
                    dialog.show();
                }
            }

            String.valueOf(getOpenDialogs().size());
            // Queued whether or not it was shown now; a dialog not shown here waits until the ones
            // before it stop.
            getOpenDialogs().add(dialog);

            return dialog;
        }

        /*
         * Used by build. Centers a button.
         */
        public final void centerButton(Button button) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.gravity = Gravity.CENTER;
            params.weight = 0.5f;
            button.setLayoutParams(params);
            View leftSpacer = view.findViewById(R.id.leftSpacer);
            leftSpacer.setVisibility(View.VISIBLE);
            View rightSpacer = view.findViewById(R.id.rightSpacer);
            rightSpacer.setVisibility(View.VISIBLE);
        }

        /**
         * Creates the dialog with the options the user has set. This does not show the dialog.
         *
         * @return The created dialog.
         */
        public CustomDialog build() {
            // Each call inflates a fresh view and replaces view, the buttons, listView, dialog and
            // handler; returns null only if inflation gives null.
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View inflated = inflater.inflate(layoutResId != 0 ? layoutResId : R.layout.custom_dialog_layout, null);

            if (inflated == null) {
                return null;
            }
            view = inflated;

            boolean hasTitle = setupTitle();

            setupMessage();

            setupNote();

            boolean hasListView = setupListView();

            boolean hasButtons = setupButtons();

            boolean hasCustomView = setupCustomView();

            // Without a title, the content area gets a different background drawable.
            if (!hasTitle) {
                view.findViewById(R.id.content).setBackgroundResource(R.drawable.ellipse_bg_custom_dialog_content_radius);
            }

            // A list hides customPanel, and nothing later makes it visible again, so a custom view
            // set together with a list is not shown.
            if (hasListView) {
                LinearLayout listContentPanel = (LinearLayout) view.findViewById(R.id.listContentPanel);
                listContentPanel.setVisibility(View.VISIBLE);
                view.findViewById(R.id.customPanel).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.listContentPanel).setVisibility(View.GONE);
                view.findViewById(R.id.customPanel).setVisibility(View.VISIBLE);
            }

            // A custom view clears and hides the message panel; without one, customPanel is
            // hidden, leaving it visible only for a custom view without a list.
            if (hasCustomView) {
                LinearLayout contentPanel = (LinearLayout) view.findViewById(R.id.contentPanel);
                contentPanel.removeAllViews();
                view.findViewById(R.id.contentPanel).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.customPanel).setVisibility(View.GONE);
            }



            // With no visible button, the panel is hidden and also removed from the root view.
            if (!hasButtons) {
                View buttonPanel = view.findViewById(R.id.buttonPanel);
                buttonPanel.setVisibility(View.GONE);
                ((ViewGroup)view).removeView(buttonPanel);
            }

            final CustomDialog dialog = new CustomDialog(context,R.style.CustomDialog);
            dialog.setContentView(view);
            dialog.setFullWidth(fullScreen);
            // Stored before the handler and close-button listener are created, since both reach
            // the dialog through this field or getDialog.
            this.dialog = dialog;
            dialog.setCancelable(cancelable);
            // Must precede setButtonListeners, which obtains the button Messages from this
            // handler.
            handler = new ButtonHandler(dialog);
            setButtonListeners();

            if (null != cancelListener) {
                dialog.setOnCancelListener(cancelListener);
            }

            // The close button dismisses first and then calls cancelButtonListener with the
            // clicked view. Dismissal stops the dialog, and onStop then shows the next queued one.
            // With setHasCancelButton alone, it only dismisses.
            if (hasCancelButton) {
                final ImageButton closeButton = (ImageButton) view.findViewById(R.id.title_message_cancel);
                closeButton.setVisibility(View.VISIBLE);
                if (iconResId > 0) {
                    closeButton.setImageResource(iconResId);
                }

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialog dialog = getDialog();
                        if (dialog != null) {
                            dialog.dismiss();
                            View.OnClickListener listener = getCancelListener();
                            if (null != listener) {
                                listener.onClick(view);
                            }
                        }
                    }
                });
            }
            // customContentView goes into its own R.id.custom_view frame, full width and wrapping
            // its height, independent of customView.
            if (customContentView != null) {
                FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.custom_view);
                frameLayout.addView(customContentView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));

                frameLayout.setVisibility(View.VISIBLE);
            }

            // The check box row is shown only when a listener has been set.
            if (checkedChangeListener != null) {
                FrameLayout checkBoxVisibility = (FrameLayout) view.findViewById(R.id.fl_check_box);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                checkBoxVisibility.setVisibility(View.VISIBLE);
                checkBox.setOnCheckedChangeListener(checkedChangeListener);
            }
            return dialog;
        }

        /**
         * Sets the CustomDialog list view.
         */
        public final void configureListView(ListAdapter adapter) {
            // Replaces the layout's listScrollView with a freshly inflated ListView, then gives
            // listContentPanel height 0 with weight 1 so it takes the space left over in its
            // LinearLayout parent.
            LinearLayout listContentPanel = (LinearLayout) view.findViewById(R.id.listContentPanel);
            listContentPanel.removeView(view.findViewById(R.id.listScrollView));

            listView = (ListView)LayoutInflater.from(context).inflate(R.layout.custom_dialog_listview, null);

            listView.setChoiceMode(singleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);

            listView.setCacheColorHint(Color.TRANSPARENT);
            listContentPanel.addView(listView, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
            );
            listContentPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

            listView.setAdapter(adapter);
            // Has no effect in CHOICE_MODE_NONE, because ListView ignores setItemChecked when
            // choice mode is none.
            listView.setItemChecked(checkedItem, true);
            if (itemListener != null) {
                // Without itemListener, rows get no click listener, so tapping a plain-list row
                // neither reports the row nor closes the dialog.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView adapter, View v, int position, long id) {
                        getItemListener().onClick(getDialog(), position);
                        // plain item lists close on click; single choice lists stay open
                        if (!isSingleChoice()) {
                            getDialog().dismiss();
                        }
                    }
                });
            }
        }

        /*
         * Used by build. Streches a button.
         */
        public final void stretchButton(Button button) {
            // Weight 1 with both spacers gone lets the button fill the row.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.gravity = Gravity.CENTER;
            params.weight = 1;
            button.setLayoutParams(params);
            View leftSpacer = view.findViewById(R.id.leftSpacer);
            leftSpacer.setVisibility(View.GONE);
            View rightSpacer = view.findViewById(R.id.rightSpacer);
            rightSpacer.setVisibility(View.GONE);
        }

        public Context getContext() {
            return context;
        }

        public DialogInterface.OnClickListener getItemListener() {
            return itemListener;
        }

        public Button getNegativeButton() {
            return negativeButton;
        }

        public Button getNeutralButton() {
            return neutralButton;
        }

        public Button getPositiveButton() {
            return positiveButton;
        }

        public CustomDialog getDialog() {
            return dialog;
        }

        public View.OnClickListener getCancelListener() {
            return cancelButtonListener;
        }

        /**
         * Without an explicit Message, the listener is wrapped in one whose what is the button
         * constant and whose obj is the listener, matching what ButtonHandler expects. Any
         * whichButton other than the three BUTTON constants throws IllegalArgumentException.
         */
        public void setButton(int whichButton,
                              DialogInterface.OnClickListener listener, Message msg) {

            if (msg == null && listener != null) {
                msg = handler.obtainMessage(whichButton, listener);
            }

            switch (whichButton) {

                case DialogInterface.BUTTON_POSITIVE:
                    positiveMessage = msg;
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    negativeMessage = msg;
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    neutralMessage = msg;
                    break;

                default:
                    throw new IllegalArgumentException("Button does not exist");
            }
        }

        /*
         * Used by build. Sets the correct dividers for the current buttons.
         */
        public final void setupDividers(int sumButtons) {
            View dim1 = view.findViewById(R.id.button_divider1);
            View dim2 = view.findViewById(R.id.button_divider2);
            if (sumButtons == 0 || sumButtons == 4) {
                dim1.setVisibility(View.GONE);
                dim2.setVisibility(View.GONE);
            } else if (sumButtons == 3) {
                dim2.setVisibility(View.GONE);
            } else if (sumButtons == 5) {
                dim1.setVisibility(View.GONE);
            } else if (sumButtons == 6) {
                dim2.setVisibility(View.GONE);
            }
        }

        /**
         * Turns on the close icon and stores the icon and the listener that the close button calls
         * after dismissing.
         */
        public Builder setCancelButton(int iconResId, View.OnClickListener cancelListener) {
            hasCancelButton = true;
            this.iconResId = iconResId;
            this.cancelButtonListener = cancelListener;
            return this;
        }

        public Builder setCancelable(boolean b) {
            this.cancelable = b;
            return this;
        }

        public Builder setHasCancelButton(boolean has) {
            hasCancelButton = has;
            return this;
        }

        public boolean isSingleChoice() {
            return this.singleChoice;
        }

        public CharSequence[] getItems() {
            return this.items;
        }

        public Builder setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            this.checkedChangeListener = listener;
            return this;
        }

        /**
         * Field initializers run before the constructor body, so this 1.0f default is always
         * replaced by the display density read in the constructor.
         */
        public float density = 1.0f;

    }

}
