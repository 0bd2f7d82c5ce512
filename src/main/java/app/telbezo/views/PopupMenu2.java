/*
 * Wraps a PopupWindow that holds a ListView of text labels with optional icons inside a shadowed
 * container. Callers fill the items with setItems and may set a click listener, selected index or
 * background. They then show the menu below an anchor or at a corner offset. The inner MenuAdapter
 * reads the shared labels and icons lists, which stay paired by index, plus selectedIndex and
 * textColors. Icons pass through maskDrawable before display. The open flag is cleared on dismiss
 * and by the Menu-key handler, which dismisses only once open is already false.
 */
package app.telbezo.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import app.view.shadow.ShadowAttacher;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.view.shadow.ShadowProperty;
import me.elrania.app.im.core.R;

/**
 * Popup menu showing a list of labels, each with an optional icon.
 */

public class PopupMenu2 {
    public Context context;
    public ArrayList<String> labels;
    public ArrayList<Integer> icons;
    public MenuAdapter adapter;
    public PopupWindow popupWindow;
    public ListView listView;
    /**
     * DST_IN keeps the existing pixels scaled by the alpha of what is drawn over them;
     * maskDrawable relies on this.
     */
    public Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * Taken from the first icon row's TextView, so unselected rows can get back the layout's own
     * colours after a selected row was grayed.
     */
    public ColorStateList textColors;
    /**
     * -1 selects no row, since positions start at 0.
     */
    public int selectedIndex = -1;
    public boolean open = true;

    public PopupMenu2(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_menu, null);

        labels = new ArrayList<String>();
        icons = new ArrayList<Integer>();

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setItemsCanFocus(true);

        listView.setDivider(null);

        adapter = new MenuAdapter();
        listView.setAdapter(adapter);

        popupWindow = new PopupWindow(view, context.getResources()
                .getDimensionPixelSize(R.dimen.popup_menu_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                open = false;
            }
        });

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {

            // The first Menu press while the popup is showing only clears open, and a later press
            // dismisses it. Returning false lets the key event carry on to other handlers.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (popupWindow != null)
                        && popupWindow.isShowing()) {
                    if (!open) {
                        popupWindow.dismiss();
                    } else {
                        open = false;
                    }
                }
                return false;
            }
        });
        LinearLayout linerLayout = (LinearLayout) view.findViewById(R.id.popup_view_cont1);
        // The 4 dp corner and 5 dp shadow radius are converted to pixels; the shadow colour
        // 0x77000000 is black at alpha 0x77.
        int cornerRadius = ToolsForAll.dip2px(context, 4.0f);
        ShadowProperty sp = new ShadowProperty()
                .setShadowColor(0x77000000)
                .setShadowRadius(ToolsForAll.dip2px(context, 5.0f));
        ShadowAttacher.attach(sp, linerLayout, cornerRadius, cornerRadius);
    }

    /**
     * Inserts at indices 0 to n-1, so a second call places its items before the existing ones
     * while keeping labels and icons paired. For example, adding [a,b] to [x,y] gives [a,b,x,y]. A
     * non-null itemIcons shorter than itemLabels throws ArrayIndexOutOfBoundsException. A null
     * icon array stores 0 for each item, which getView treats as no icon.
     */
    public void setItems(String[] itemLabels, int[] itemIcons) {
        if (itemLabels == null)
            return;

        for (int i = 0; i < itemLabels.length; i++) {
            if (itemIcons != null) {
                labels.add(i, itemLabels[i]);
                icons.add(i, itemIcons[i]);
            } else {
                labels.add(i, itemLabels[i]);
                icons.add(i, 0);
            }
        }
    }

    public void dismiss2() {
        popupWindow.dismiss();
    }

    /**
     * Fills a bitmap of the drawable's intrinsic size with opaque black, then draws the drawable
     * over it with DST_IN. The black survives only where the icon has alpha, so every icon comes
     * out as a black silhouette of its shape. A drawable with no intrinsic size (-1) makes
     * createBitmap throw IllegalArgumentException.
     */
    public final Drawable maskDrawable(Drawable toRoundDrawable) {
        Rect bounds = new Rect(0, 0, toRoundDrawable.getIntrinsicWidth(),
                toRoundDrawable.getIntrinsicHeight());

        Bitmap bitmap = Bitmap.createBitmap(toRoundDrawable.getIntrinsicWidth(),
                toRoundDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setDither(true);
        canvas.drawRect(bounds, paint);
        paint.setXfermode(xfermode);
        paint.setAlpha(0xFF);

        canvas.drawBitmap(ToolsForImage.drawableToBitmap(toRoundDrawable), null, bounds, paint);

        return ToolsForImage.bitmapToDrawble(bitmap, context);
    }

    public void setBackgroundColor(int color) {
        listView.setBackgroundColor(color);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Re-renders the rows so the new selection is dimmed and any earlier one is restored.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void show(View parent) {
        // Shows the popup 2 px right of the anchor's bottom-left corner. Focus and outside-touch
        // are set after showing, so update() is needed to apply them to the window already on
        // screen.
        popupWindow.showAsDropDown(parent, 2, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void showAtLocation(View parent,int x, int y) {
        // Because of the gravity, x and y are offsets measured from the bottom-right corner of the
        // parent's window.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM| Gravity.RIGHT, x, y);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public final class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is never reused.
            View view = LayoutInflater.from(context).inflate(R.layout.popup_menu_item, null);
            TextView textView = (TextView) view.findViewById(R.id.textViews);
            View imgTV = view.findViewById(R.id.imgTV);
            // Only the last row hides its imgTV view.
            if(position == labels.size() -1){
                imgTV.setVisibility(View.GONE);
            }
            textView.setText(labels.get(position));

            // A row whose icon id is 0 gets no compound drawable, no dimming and no colour change,
            // and keeps the layout's text colour.
            if (icons.get(position) != 0) {
                Drawable drawable = DTApplication.getInstance().getResources().getDrawable(
                        icons.get(position));
                drawable = maskDrawable(drawable);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                if (textColors == null) {
                    textColors = textView.getTextColors();
                }

                // The selected row gets a half-transparent icon (128 of 255) and gray text; all
                // other icon rows get full alpha and the cached original colours.
                if (position == selectedIndex) {
                    drawable.setAlpha(128);

                    textView.setTextColor(context.getResources()
                            .getColor(R.color.gray_text));
                } else {
                    drawable.setAlpha(255);
                    textView.setEnabled(true);

                    textView.setTextColor(textColors);
                }
                textView.setCompoundDrawables(drawable, null, null, null);
                // The padding of 20 is in raw pixels, not dp.
                textView.setCompoundDrawablePadding(20);
            }
            return view;
        }
    }
}
