/*
 * Builds and renders a popup menu from an optional title, an optional note, the menu entries and
 * an optional cancel entry, flattened in that order into one list of MenuItem2 objects tagged by
 * kind. The constructor also records selectableIndexes, the list positions of the plain entries,
 * which getView uses to choose first, last and middle backgrounds. getView inflates a layout per
 * kind and reuses a recycled view only for non-entry kinds whose holder kind matches. It colours
 * the text red when it equals the delete, recall or block string. The _new layout and background
 * variants apply when DateUtils2.isProfileActivity is true for the context.
 */
package app.dialog3;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.dateutil.DateUtils2;
import me.elrania.app.im.core.R;

public class PopupMenuAdapter extends BaseAdapter {
    /**
     * Row kinds, stored as each MenuItem2's id and read back in the selectable-index scan and in
     * getView.
     */
    private static final int MENU_TYPE_ITEM = 0;
    private static final int MENU_TYPE_TITLE = 1;
    private static final int MENU_TYPE_INFO = 2;
    private static final int MENU_TYPE_CANCEL = 3;
    private static final int MENU_TYPE_NOTE = 5;
    public Context context;
    public List items;
    /**
     * Positions in items of MENU_TYPE_ITEM rows, ascending; e.g. a title, three entries and a
     * cancel entry give [1, 2, 3].
     */
    public int[] selectableIndexes;
    public boolean hasTitle = false;
    public boolean hasNote = false;

    public PopupMenuAdapter(Context context, String title, String note, String[] menuNames, String infoText, String cancelName) {
        // Delegates with a null icon array, so every entry is built without an icon.
        this(context, title, note, menuNames, null, infoText, cancelName);
    }

    public PopupMenuAdapter(Context context, String title, String note, String[] menuNames, int[] menuIcons, String infoText, String cancelName) {
        items = new ArrayList();
        this.context = context;

        // Null and empty strings both mean no title, which leaves hasTitle false.
        if (title != null && !"".equals(title)) {
            hasTitle = true;
            MenuItem2 titleItem = new MenuItem2(MENU_TYPE_TITLE, title);
            items.add(titleItem);
        }

        if (note != null && !"".equals(note)) {
            hasNote = true;
            MenuItem2 noteItem = new MenuItem2(MENU_TYPE_NOTE, note);
            items.add(noteItem);
        }

        if ((menuNames != null) && (menuNames.length > 0)) {

            for (int i = 0; i < menuNames.length; i++) {
                MenuItem2 item;
                // A given icon array is indexed by the same i, so it needs at least as many
                // elements as menuNames.
                if (menuIcons != null) {
                    item = new MenuItem2(MENU_TYPE_ITEM, menuNames[i], menuIcons[i]);
                } else {
                    item = new MenuItem2(MENU_TYPE_ITEM, menuNames[i]);
                }
                items.add(item);
            }
        }

        if (cancelName != null && !"".equals(cancelName)) {
            MenuItem2 cancelItem = new MenuItem2(MENU_TYPE_CANCEL, cancelName);
            items.add(cancelItem);
        }

        // Get the selectable item indexes
        List indexList = new ArrayList();

        // The scan runs after every row has been added, so the recorded indexes are the final list
        // positions.
        for (int i = 0; i < items.size(); i++) {
            MenuItem2 item = (MenuItem2) items.get(i);

            if (item.getId() == MENU_TYPE_ITEM) {
                indexList.add(i);
            }
        }

        selectableIndexes = new int[indexList.size()];

        for (int i = 0; i < indexList.size(); i++) {
            selectableIndexes[i] = (Integer) indexList.get(i);
        }

    }

    /**
     * A title, when present, is always at position 0 and cannot be clicked; every other row,
     * including note and cancel, falls through to BaseAdapter, which reports enabled.
     */
    public boolean isEnabled(int index) {

        if (index == 0 && hasTitle) {
            return false;
        }

        return super.isEnabled(index);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        MenuItem2 item = (MenuItem2) items.get(index);
        int itemType = item.getId();
        String itemText = item.getText();
        int iconId = -1;

        // Entry rows are never reused because their background depends on position. Other kinds
        // reuse a recycled view only when its holder kind equals this row's kind, so a title
        // layout is never rebound as a cancel row.
        if ((convertView != null) && (itemType != MENU_TYPE_ITEM) && (((ViewHolder) convertView.getTag()).itemType == itemType)) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();

            if (itemType == MENU_TYPE_CANCEL) {
                int layoutId = R.layout.alert_dialog_menu_list_layout_cancel;
                if(DateUtils2.isProfileActivity(context)) {
                    layoutId = R.layout.alert_dialog_menu_list_layout_cancel_new;
                }
                convertView = View.inflate(context, layoutId, null);
            } else if (itemType == MENU_TYPE_ITEM) {
                int layoutId = R.layout.alert_dialog_menu_list_layout;
                if(DateUtils2.isProfileActivity(context)) {
                    layoutId = R.layout.alert_dialog_menu_list_layout_new;
                }
                convertView = View.inflate(context, layoutId, null);
                RelativeLayout mItem = (RelativeLayout) convertView.findViewById(R.id.popup_layout_listview_item);
                View line = convertView.findViewById(R.id.dilive_line);

                //Item 1
                if (index == selectableIndexes[0]) {
                    if (hasTitle  || hasNote) {
                        mItem.setBackgroundResource(R.drawable.bg_white_table_mid);

                        line.setVisibility(View.VISIBLE);
                    } else {
                        mItem.setBackgroundResource(R.drawable.bg_white_table_top);
                    }
                    //Item last
                } else if (index == selectableIndexes[selectableIndexes.length - 1]) {
                    mItem.setBackgroundResource(R.drawable.bg_white_table_bottom);
                    line.setVisibility(View.VISIBLE);
                    //Item mid
                } else {
                    mItem.setBackgroundResource(R.drawable.bg_white_table_mid);
                    line.setVisibility(View.VISIBLE);
                }
                // A lone entry is both first and last, so this overrides the choice above: bottom
                // under a title or note, single otherwise.
                if (selectableIndexes.length == 1) {

                    if (hasTitle  || hasNote) {
                        mItem.setBackgroundResource(R.drawable.bg_white_table_bottom);
                    } else {
                        mItem.setBackgroundResource(R.drawable.bg_white_table_single);
                    }

                }

                // The profile variant uses one background for every entry, overriding all the
                // position rules above.
                if(DateUtils2.isProfileActivity(context)){
                    mItem.setBackgroundResource(R.drawable.bg_white_table_mid_new);
                }

                ImageView icon = (ImageView) convertView.findViewById(R.id.popup_icon);

                // The value from getType is used as a drawable resource; zero or a negative value
                // leaves the icon as the layout defines it.
                iconId = item.getType();
                if (iconId > 0) {
                    icon.setImageResource(iconId);
                    icon.setVisibility(View.VISIBLE);
                }

            } else if (itemType == MENU_TYPE_TITLE) {
                int layoutId = R.layout.alert_dialog_menu_list_layout_title;
                if(DateUtils2.isProfileActivity(context)){
                    layoutId = R.layout.alert_dialog_menu_list_layout_title_new;
                }
                convertView = View.inflate(context, layoutId, null);
                TextView mText = (TextView) convertView.findViewById(R.id.popup_text);
                if(!DateUtils2.isProfileActivity(context)) {
                    mText.setBackgroundResource(R.drawable.ellipse_bg_white_table_top);
                }
            } else if (itemType == MENU_TYPE_INFO) {
                convertView = View.inflate(context, R.layout.alert_dialog_menu_list_layout_special, null);
            } else if (itemType == MENU_TYPE_NOTE) {
                convertView = View.inflate(context, R.layout.alert_dialog_menu_list_layout_note, null);
                TextView mNote = (TextView) convertView.findViewById(R.id.popup_text);
                int resId = R.drawable.ellipse_bg_white_table_top;
                // When both exist, the note sits directly under the title, so it takes the middle
                // rounded background instead of the top one.
                if (hasTitle ) {
                    resId = R.drawable.ellipse_bg_white_table_mid;
                }
                mNote.setBackgroundResource(resId);
            }

            // Every kind's layout is searched for popup_text, because the text is bound below for
            // all kinds.
            holder.textView = (TextView) convertView.findViewById(R.id.popup_text);
            holder.itemType = itemType;
            convertView.setTag(holder);
        }

        holder.textView.setText(itemText);
        // Matching is exact text against the localized strings, so any entry whose label equals
        // delete, recall or block is drawn red.
        if (context.getString(R.string.menu_delete).equals(itemText) ||
                context.getString(R.string.menu_recall).equals(itemText) ||
                context.getString(R.string.menu_block).equals(itemText)
                ) {
            holder.textView.setTextColor(Color.parseColor("#FF001F"));
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView textView;
        public int itemType;
    }
}
