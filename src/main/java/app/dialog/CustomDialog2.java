/*
 * Builds a simple dialog in two stages: the caller fills the public fields or setters on one
 * instance, then createDialog() inflates a single layout, fills or hides its title, message, note,
 * list and custom panels, and wraps the result in a second, themed instance. Panel weights are
 * adjusted so that the list or the custom view takes the free height. createAndShow() also shows
 * that second dialog and keeps it in shownDialog, which the close button in the layout dismisses
 * through this builder's onClick.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import me.elrania.app.im.core.R;

/**
 * Builder-style dialog: setters fill fields on this instance. createDialog() builds a second
 * CustomDialog2 that holds the inflated view, and that second dialog is the one shown.
 */
public class CustomDialog2 extends Dialog implements View.OnClickListener {

    /**
     * Labels for a plain list; used only when adapter is null, in which case setupItems wraps them
     * in an ArrayAdapter.
     */
    public CharSequence[] items;
    public View customView;
    /**
     * Gravity for the note text; -1 keeps the layout's own gravity, and the default 0 is applied
     * as is.
     */
    public int noteGravity;

    /**
     * Same rule as noteGravity, for the message text.
     */
    public int messageGravity;

    /**
     * Empty or null values hide or skip the matching part of the layout rather than showing blank
     * text.
     */
    public CharSequence title, message, note;

    /**
     * Called with createdDialog and the clicked position; the dialog is then dismissed.
     */
    public DialogInterface.OnClickListener itemListener;
    public DialogInterface.OnCancelListener cancelListener;
    /**
     * Copied onto the created dialog, together with cancelListener, because the builder instance
     * itself is never shown.
     */
    public boolean cancelable = true;

    /**
     * The inflated layout; every setup method looks its views up here, so it must be set by
     * createDialog() before they run.
     */
    public View contentView;

    public LinearLayout closeButton;

    public boolean fullWidth = false;

    /**
     * Set only by createAndShow(); it is the dialog that the close button dismisses.
     */
    public CustomDialog2 shownDialog;
    /**
     * Takes priority over items when both are set.
     */
    public ListAdapter adapter;

    /**
     * The dialog built by the last createDialog() call; item clicks report and dismiss this one.
     */
    public CustomDialog2 createdDialog;

    public ListView listView;

    /**
     * Only the one-argument constructor sets this. createDialog() and setTitle(int) need it, so builders
     * must use that constructor.
     */
    public Context context;
    /**
     * Row passed to setItemChecked once the list is filled.
     */
    public int checkedItem = 0;

    public CustomDialog2(Context context) {
        super(context);
        this.context = context;
    }

    public CustomDialog2(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returns null if inflation yields no view. The setup calls must follow inflation, and the
     * panel visibility and weight changes after them rely on the visibility that setupMessage and
     * setupTitle have already applied.
     */
    public CustomDialog2 createDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.custom_dialog_weberror_layout, null);
        if (contentView == null) {
            return null;
        }
        closeButton = (LinearLayout) contentView.findViewById(R.id.title_btn_close);
        closeButton.setOnClickListener(this);
        boolean hasTitle = setupTitle();
        boolean hasMessage = setupMessage();
        boolean hasNote = setupNote();
        boolean hasItems = setupItems();
        boolean hasCustom = setupCustomView();
        if (hasItems) {
            LinearLayout listPanel = (LinearLayout) contentView.findViewById(R.id.listContentPanel);
            listPanel.setVisibility(View.VISIBLE);
            // With a list, the custom panel gets weight 0 so the list panel, given weight 1 in
            // setupListView, takes the spare height.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) contentView.findViewById(R.id.customPanel).getLayoutParams();
            param.weight = 0;
        } else {
            contentView.findViewById(R.id.listContentPanel).setVisibility(View.GONE);
            // Without a list, the message panel gets weight 1 and fills the space the list would
            // have used.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) contentView.findViewById(R.id.contentPanel).getLayoutParams();
            param.weight = 1;
        }
        if (hasCustom) {
            LinearLayout custom = (LinearLayout) contentView.findViewById(R.id.contentPanel);
            // A custom view replaces the message panel, so its children are removed and it is
            // hidden.
            custom.removeAllViews();
            contentView.findViewById(R.id.contentPanel).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.customPanel).setVisibility(View.GONE);
        }

        // The themed two-argument constructor leaves context unset on the new dialog, so the
        // builder stays the object that owns the state.
        createdDialog = new CustomDialog2(context, R.style.CustomDialog);
        createdDialog.setContentView(contentView);
        // Passed on so the created dialog's onStart widens its window.
        createdDialog.setFullWidth(fullWidth);

        createdDialog.setCancelable(cancelable);

        if (cancelListener != null) {
            createdDialog.setOnCancelListener(cancelListener);
        }

        return createdDialog;
    }

    /**
     * Swaps the layout's scroll view for a freshly inflated ListView in the same panel, then binds
     * the adapter and the item click handling.
     */
    public final void setupListView(ListAdapter adapter) {
        LinearLayout listPanel = (LinearLayout) contentView.findViewById(R.id.listContentPanel);
        View sv = contentView.findViewById(R.id.listScrollView);
        listPanel.removeView(sv);

        LayoutInflater inflater = LayoutInflater.from(context);
        listView = (ListView) inflater.inflate(R.layout.custom_dialog_listview, null);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // A cache colour hint of 0 is transparent, so the list draws on the dialog's background
        // while scrolling.
        listView.setCacheColorHint(0);
        listPanel.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 lets the list panel stretch over the space the other panels
        // leave.
        listPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setAdapter(adapter);

        listView.setItemChecked(checkedItem, true);

        if (itemListener != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // createdDialog is assigned later in createDialog(), but it is read only at click
                    // time, so it is set by then.
                    itemListener.onClick(createdDialog, position);
                    createdDialog.dismiss();
                }

            });
        }
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.itemListener = listener;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * Returns false only when neither an adapter nor items were supplied; otherwise it builds the
     * list and returns true.
     */
    public final boolean setupItems() {
        ListAdapter adapter = this.adapter;
        if (adapter == null) {
            if (items == null) {
                return false;
            }

            adapter = new ArrayAdapter<CharSequence>(context, R.layout.webmessage_dialog_item, android.R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, android.view.ViewGroup parent) {
                    return super.getView(position, convertView, parent);
                }

            };
        }
        this.setupListView(adapter);
        return true;
    }

    /**
     * With no message the whole content panel is hidden, not just the text view.
     */
    public final boolean setupMessage() {
        if (!TextUtils.isEmpty(message)) {
            TextView textView = (TextView) contentView.findViewById(R.id.message);
            textView.setText(message);
            if (messageGravity != -1) {
                textView.setGravity(messageGravity);
            }
            return true;
        } else {
            contentView.findViewById(R.id.contentPanel).setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Makes the note visible only when it has text; otherwise the layout's visibility for it is
     * left unchanged.
     */
    public final boolean setupNote() {
        if (!TextUtils.isEmpty(note)) {
            TextView textView = (TextView) contentView.findViewById(R.id.note);
            textView.setText(note);
            textView.setVisibility(View.VISIBLE);
            if (noteGravity != -1) {
                textView.setGravity(noteGravity);
            }
            // LinkMovementMethod makes links in the note tappable, and the transparent highlight
            // hides the colour flash on a tapped link.
            textView.setHighlightColor(Color.TRANSPARENT);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            return true;
        }
        return false;
    }

    public final boolean setupTitle() {
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) contentView.findViewById(R.id.title_message);
            titleView.setText(title);
            return true;
        } else {
            contentView.findViewById(R.id.title_panel).setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Adds the caller's view to the custom frame at full size; the panel around it is shown or
     * hidden by createDialog().
     */
    public final boolean setupCustomView() {
        if (customView == null) {
            return false;
        }
        FrameLayout custom = (FrameLayout) contentView.findViewById(R.id.custom);
        custom.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return true;
    }

    /**
     * Only this method sets shownDialog, which the close button dismisses. After createDialog() alone,
     * the close button has no dialog to close.
     */
    public CustomDialog2 createAndShow() {
        shownDialog = createDialog();
        // createDialog() can return null, so this depends on the layout inflating.
        shownDialog.show();
        return shownDialog;
    }

    @Override
    public void onClick(View v) {
        shownDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Copies the current window attributes first so only the width and height change: full
        // screen width, height fitted to the content.
        if (fullWidth) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = getWindow();
            params.copyFrom(window.getAttributes());

            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

    }

    /**
     * Only stores the title; createDialog() puts it into the layout's title panel instead of the window
     * title.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void setTitle(int titleId) {
        title = context.getString(titleId);
    }
}
