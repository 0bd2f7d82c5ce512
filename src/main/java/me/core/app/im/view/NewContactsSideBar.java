/*
 * Draws a vertical column of index entries for the contact list and turns touches on it into entry
 * changes. A touch maps its y position to an entry slot, updates selectedIndex and notifies the
 * listener. A scrolling list reports its current section through showCatalog. That call either
 * moves the highlight at once or, while a finger is down, stores it in matchIndex for ACTION_UP to
 * apply. onDraw computes topOffset, and dispatchTouchEvent relies on it, so hit testing assumes a
 * draw has already happened.
 */
package me.core.app.im.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

/**
 * desc   ：新的联系人侧边字母栏
 */

public class NewContactsSideBar extends View {

    public OnTouchingLetterChangedListener listener;
    /**
     * Default entries. The first one is the same marker string that setCatalogs prepends when
     * hasSearch is true, and the star is what showCatalog maps the favourites name to.
     */
    public String[] catalogs = new String[]{"\uD83D\uDD0D", "✩", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Index of the highlighted entry, or -1 for none.
     */
    public int selectedIndex = -1;
    /**
     * Entry reported by showCatalog while a touch is in progress; ACTION_UP copies it into
     * selectedIndex and ACTION_DOWN clears it.
     */
    public int matchIndex = -1;
    public Paint textPaint = new Paint();
    public Paint circlePaint = new Paint();
    public float itemHeight;
    /**
     * Vertical gap that centres the column; it is set in onDraw and read by dispatchTouchEvent.
     */
    public float topOffset;
    public float radius;
    public boolean touching = false;
    public String favoritesName;
    public float textBaseline;


    public NewContactsSideBar(Context context) {
        super(context);
        init(context);
    }

    public NewContactsSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewContactsSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources resources = context.getResources();
        int textSize = (int) resources.getDimension(R.dimen.contacts_sidebar_TextSize);
        radius = resources.getDimension(R.dimen.contacts_sidebar_radius);
        // Each slot is as tall as the highlight circle's diameter, so the circle fills its slot
        // exactly.
        itemHeight = radius * 2;
        textPaint.setColor(0xFF6B6B6B);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        circlePaint.setAntiAlias(true);
        circlePaint.setColor(0xFF222222);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // Offset from a slot's centre to the text baseline. With top -30 and bottom 8 the text is
        // 38 tall and this is 19 - 30 = -11, so onDraw puts the baseline 11 below the centre and
        // the glyphs sit vertically centred.
        textBaseline = textHeight / 2 + fontMetrics.top;

        favoritesName = DTApplication.getInstance().getResources().getString(R.string.catalog_name_favorites);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Centres the column: height 1000, itemHeight 30 and 29 entries give (1000 - 870) / 2 =
        // 65. The value goes negative when the entries are taller than the view.
        topOffset = (height - (itemHeight * catalogs.length)) / 2;

        for (int i = 0; i < catalogs.length; i++) {
            float x = width / 2.0F - textPaint.measureText(catalogs[i]) / 2;
            float y = i * itemHeight + itemHeight / 2 - textBaseline + topOffset;
            // The paint is shared, so its colour is set for every entry; the selected entry is
            // drawn white on the dark circle.
            if (i == selectedIndex) {
                textPaint.setColor(0xFFFFFFFF);
                // The marker entry gets a circle only while a finger is down; every other selected
                // entry always gets one.
                if (touching || !"\uD83D\uDD0D".equals(catalogs[i])) {
                    canvas.drawCircle(width / 2.0F, i * itemHeight + itemHeight / 2 + topOffset, radius, circlePaint);
                }

            } else {
                textPaint.setColor(0xFF6B6B6B);
            }
            canvas.drawText(catalogs[i], x, y, textPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int index = -1;
        int oldIndex = selectedIndex;
        // Touches above or below the column leave index at -1.
        if (!(y < topOffset || y > getHeight() - topOffset)) {
            // Reduces to (y - topOffset) / itemHeight. With topOffset 65 and itemHeight 30, y =
            // 200 gives 135 / 30 = 4.5, truncated to 4, which is "C" in the default list. A touch
            // exactly at the bottom edge yields catalogs.length, and the range checks below reject
            // it.
            index = (int) (((y - topOffset) / (catalogs.length * itemHeight)) * catalogs.length);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A new gesture discards any match stored by an earlier one.
                matchIndex = -1;
                if (oldIndex != index && index >= 0 && index < catalogs.length) {
                    if (listener != null) {
                        listener.onTouchingLetterChanged(catalogs[index]);
                    }
                    selectedIndex = index;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // 调到指定位置
                if (matchIndex != -1) {
                    // Applies the section that showCatalog reported during the drag; without one,
                    // the touched entry stays highlighted.
                    selectedIndex = matchIndex;
                }
                invalidate();

                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // A cancelled gesture clears the highlight entirely.
                selectedIndex = -1;
                invalidate();
                break;
            default:
                // Covers ACTION_MOVE and any other action; the listener fires only when the finger
                // crosses into a different, valid entry.
                touching = true;
                if (oldIndex != index) {
                    if (index >= 0 && index < catalogs.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(catalogs[index]);
                        }
                        selectedIndex = index;
                        invalidate();
                    }
                }
                break;

        }
        // Consumes every event without calling the superclass, so the view's default touch
        // handling never runs.
        return true;
    }

    /**
     * Returns the live array, not a copy.
     */
    public String[] getCataLogs() {
        return catalogs;
    }

    public void setCatalogs(String[] catalogs) {
        setCatalogs(catalogs, false);
    }

    /**
     * Null or empty input is ignored and the current entries stay. Without hasSearch the caller's
     * array itself is kept, so later changes to that array show up here.
     */
    public void setCatalogs(String[] catalogs, boolean hasSearch) {
        if (catalogs == null || catalogs.length == 0) {
            return;
        }
        if (hasSearch) {
            this.catalogs = new String[catalogs.length + 1];
            this.catalogs[0] = "\uD83D\uDD0D";
            System.arraycopy(catalogs, 0, this.catalogs, 1, catalogs.length);
        } else {
            this.catalogs = catalogs;
        }
        invalidate();
    }

    public void showCatalog(String name) {

        // The list reports favourites by their localised name; the column shows them as the star.
        if (favoritesName.equals(name)) {
            name = "✩";
        }

        // Nothing happens without a current selection, so scrolling alone never starts one. When
        // the selection already matches, it becomes the stored match and nothing else changes.
        if (selectedIndex < 0 || selectedIndex >= catalogs.length) {
            return;
        }
        if (TextUtils.equals(name, catalogs[selectedIndex])) {
            matchIndex = selectedIndex;
            return;
        }
        matchIndex = -1;
        // The first matching entry wins; if none matches, matchIndex stays -1.
        for (int i = 0; i < catalogs.length; i++) {
            if (catalogs[i].equals(name)) {
                matchIndex = i;
                break;
            }
        }
        // While a touch is in progress the finger owns the highlight and the match waits for
        // ACTION_UP. Otherwise the highlight moves now, or is cleared when nothing matched.
        if (!touching) {
            selectedIndex = matchIndex;
            invalidate();
        }
    }

    /**
     * Prepends an entry without redrawing and without shifting selectedIndex or matchIndex. A
     * stored index therefore refers to the entry that was just before it in the old list.
     */
    public void addFirstCatalog(String first) {
        if (catalogs == null || catalogs.length == 0) {
            return;
        }

        String[] cache = catalogs;

        catalogs = new String[catalogs.length + 1];
        catalogs[0] = first;
        System.arraycopy(cache, 0, catalogs, 1, cache.length);
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}
