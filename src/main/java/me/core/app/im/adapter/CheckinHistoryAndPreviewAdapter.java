/*
 * Renders a horizontal strip of check-in days in a RecyclerView, sized so that seven cells, six
 * 1dp gaps and 10dp of padding on each side fill the screen width. The constructor works out the
 * cell width, status icon size and date text size once, from display metrics and dimension
 * resources. onCreateViewHolder forces every cell to that width. onBindViewHolder then fills each
 * cell's date label, level change arrow and a freshly built row of status images from its
 * CheckinHistoryModel. The cell at todayPosition shows a today label whose fitted text size is
 * measured once and cached. Clicks go through the adapter itself, which maps the clicked view back
 * to a position using the RecyclerView captured in onAttachedToRecyclerView.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.core.app.im.datatype.CheckinHistoryModel;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class CheckinHistoryAndPreviewAdapter extends RecyclerView.Adapter<CheckinHistoryAndPreviewAdapter.ViewHolder> implements View.OnClickListener {
    public static String TAG = "CheckinHistoryAndPreviewAdapter";
    /**
     * The constructor replaces this list with its argument; getItemCount and onBindViewHolder
     * assume it is non-null, while getItem checks for null.
     */
    public List<CheckinHistoryModel> items = new ArrayList<>();
    public LayoutInflater inflater;
    public Context context;
    /**
     * Index of the cell that shows the today string instead of a day of month; it is compared
     * directly against binding positions.
     */
    public int todayPosition = 0;
    public final int itemWidth;
    public final int spacing;
    public final int iconTopMargin;
    public final int iconSize;
    public final int dateTextSize;
    /**
     * Zero means the size has not been measured yet; adjustTodayTextSize fills it lazily and
     * reuses it on every later bind.
     */
    public int todayTextSize;
    public final int maxDateTextSize;

    public CheckinHistoryAndPreviewAdapter(Context context, List<CheckinHistoryModel> items, int todayPosition) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.todayPosition = todayPosition;
        //find the proper width for every item
        spacing = ToolsForAll.dip2px(context, 1.0F);
        // Example: a 1080px screen at density 3 gives spacing 3 and 30px padding per side, so
        // (1080 - 18 - 60) / 7 = 1002 / 7 = 143 with integer division.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - spacing * 6 - ToolsForAll.dip2px(context, 10.0F) * 2) / 7;
        //find the proper status icon size
        int iconBottomView = context.getResources().getDimensionPixelSize(R.dimen.checkin_list_item_bottom_view_height);
        iconTopMargin = context.getResources().getDimensionPixelSize(R.dimen.checkin_list_status_icon_top_margin);
        int iconMinBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.checkin_list_status_icon_min_bottom_margin);
        // The icon is limited both by a third of the cell width and by the vertical room left in
        // the bottom view after the top margin and minimum bottom margin. With itemWidth 143 the
        // first bound is 47.
        iconSize = Math.min(itemWidth / 3, iconBottomView - iconTopMargin - iconMinBottomMargin);
        //find the proper date text size
        maxDateTextSize = context.getResources().getDimensionPixelSize(R.dimen.checkin_list_date_text_max_size);
        // Same width bound as the icon, so 47 for a 143px cell unless the max dimension is
        // smaller.
        dateTextSize = Math.min(itemWidth / 3, maxDateTextSize);
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range position.
     */
    public CheckinHistoryModel getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * find the proper text size for `Today`
     */
    public final void adjustTodayTextSize(TextView dateView) {
        // The label comes from the same string resource every time, so one measurement serves all
        // binds.
        if (todayTextSize == 0) {
            int marginBottom = context.getResources().getDimensionPixelSize(R.dimen.checkin_list_today_text_margin);
            // Available width is the cell width minus the view's horizontal padding and the today
            // margin resource.
            int txtWidth = itemWidth - dateView.getPaddingLeft() - dateView.getPaddingRight() - marginBottom;
            // On early return nothing is cached and no size is set, so todayTextSize stays 0,
            // measurement is retried on the next bind, and the view keeps whatever size it last
            // had.
            if (txtWidth <= 0) {
                return;
            }

            // Measures on a copy so that stepping the size down does not alter the view's own
            // paint.
            TextPaint textPaint = new TextPaint(dateView.getPaint());
            int textSize = (int) textPaint.getTextSize();
            // Shrinks one pixel at a time, starting from the current size truncated to int, until
            // the label fits in txtWidth.
            while (textPaint.measureText(dateView.getText().toString()) > txtWidth) {
                textPaint.setTextSize(--textSize);
            }

            //make sure the text size is not larger than the max date text size
            todayTextSize = Math.min(textSize, maxDateTextSize);
        }

        // Pixel units are needed because both the measured size and the dimension cap are in
        // pixels.
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, todayTextSize);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView;
        public ImageView levelChangeView;
        public LinearLayout statusWrapper;

        public ViewHolder(View itemView) {
            super(itemView);
            this.dateView = (TextView) itemView.findViewById(R.id.tv_checkin_date);
            this.levelChangeView = (ImageView) itemView.findViewById(R.id.iv_checkin_level_change);
            statusWrapper = (LinearLayout) itemView.findViewById(R.id.ll_checkin_status_wrapper);
        }
    }

    /**
     * Distance from the start of one cell to the start of the next, e.g. 143 + 3 = 146px.
     */
    public int getItemStride() {
        return itemWidth + spacing;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry returns early and leaves the recycled holder showing whatever it displayed
        // before.
        CheckinHistoryModel historyModel = items.get(position);
        TZLog.i(TAG, "position=" + position);
        if (historyModel == null) {
            TZLog.i(TAG, "position=" + position + "___historyModel=" + historyModel);
            return;
        }

        //update `Today` or 'xx' date text
        if (todayPosition == position) {
            holder.dateView.setText(context.getString(R.string.checkin_today));
            adjustTodayTextSize(holder.dateView);
        } else {
            // The Calendar holds the item's own date, not today's; time is read as epoch
            // milliseconds in the default time zone.
            Calendar calendarToday = Calendar.getInstance();
            Date date = new Date(historyModel.time);
            calendarToday.setTime(date);
            holder.dateView.setText(String.valueOf(calendarToday.get(Calendar.DAY_OF_MONTH)));
            // Setting the fixed size also undoes a fitted today size left on a recycled cell.
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
        }

        //update up or down level change icon
        if (historyModel.isLevelDownAndUpAtSameDay) {
            //down and up at the same day, we need show nothing here
            holder.levelChangeView.setVisibility(View.GONE);
        } else if (historyModel.levelChangedType == 1) {
            // A levelChangedType of 1 shows the up arrow, -1 the down arrow, and any other value
            // hides it.
            holder.levelChangeView.setVisibility(View.VISIBLE);
            holder.levelChangeView.setImageResource(R.drawable.icon_check_up);
        } else if (historyModel.levelChangedType == -1) {
            holder.levelChangeView.setVisibility(View.VISIBLE);
            holder.levelChangeView.setImageResource(R.drawable.icon_check_down);
        } else {
            holder.levelChangeView.setVisibility(View.GONE);
        }

        //lets adjust the level_change_view size, because sometimes, there only has little space.
        ViewGroup.LayoutParams layoutParams = holder.levelChangeView.getLayoutParams();
        // Reset to full size on every bind, because a recycled view may still carry the 0.6 scaled
        // size from an earlier today cell.
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.checkin_list_level_change_icon_width);
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.checkin_list_level_change_icon_height);
        holder.levelChangeView.setLayoutParams(layoutParams);

        if (position == todayPosition && holder.levelChangeView.getVisibility() == View.VISIBLE) {
            //we need know if the empty space in left has enough room for level changed icon.
            TextPaint textPaint = new TextPaint(holder.dateView.getPaint());
            // Half of the width the centred text leaves unused; e.g. a 143px cell with 83px of
            // text leaves 30px on the left.
            int emptyLeft = (int) ((itemWidth - textPaint.measureText(holder.dateView.getText().toString())) / 2);
            int iconWidth = context.getResources().getDimensionPixelSize(R.dimen.checkin_list_level_change_icon_width) + context.getResources().getDimensionPixelSize(R.dimen.checkin_list_level_change_icon_margin_right);
            if (emptyLeft < iconWidth) {
                //the empty space is less than level change icon, we need shrink it.
                layoutParams.width *= 0.6f;
                layoutParams.height *= 0.6f;
                holder.levelChangeView.setLayoutParams(layoutParams);
            }
        }

        //now, let's change the status icon
        holder.statusWrapper.removeAllViews();

        if (historyModel.isLevelDownAndUpAtSameDay) {
            //down and up at the same day, we need show a tip icon here
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(iconSize, iconSize);
            layoutParams1.topMargin = iconTopMargin;
            holder.statusWrapper.addView(imageView, layoutParams1);

            if (historyModel.hasCheckedIn) {
                imageView.setImageResource(R.drawable.icon_check_tip);
            } else {
                imageView.setImageResource(R.drawable.icon_check_tip_no);
            }
        } else if (historyModel.levelChangedType == 1 || historyModel.levelChangedType == -1) {

            //show one level star per level
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(iconSize, iconSize);
            layoutParams1.topMargin = iconTopMargin;
            // One star per level, so a level of 0 or less adds nothing; the image shows predicted,
            // checked-in or missed, in that order of priority.
            for (int i = 0; i < historyModel.level; ++i) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (historyModel.isPredict) {
                    imageView.setImageResource(R.drawable.icon_check_star1);
                } else if (historyModel.hasCheckedIn) {
                    imageView.setImageResource(R.drawable.icon_check_star2);
                } else {
                    imageView.setImageResource(R.drawable.icon_star_grey);
                }

                holder.statusWrapper.addView(imageView, layoutParams1);
            }
        } else if (historyModel.isContinuousCheckinForSevenDays) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(iconSize, iconSize);
            layoutParams1.topMargin = iconTopMargin;
            holder.statusWrapper.addView(imageView, layoutParams1);
            imageView.setImageResource(R.drawable.icon_check_gift);
        } else {
            //show check/lost layout; predicted days without check-in show no image
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(iconSize, iconSize);
            layoutParams1.topMargin = iconTopMargin;
            holder.statusWrapper.addView(imageView, layoutParams1);
            if (historyModel.hasCheckedIn) {
                imageView.setImageResource(R.drawable.icon_check_suc);
            } else if (!historyModel.isPredict) {
                imageView.setImageResource(R.drawable.icon_check_lost);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_checkin_history_and_preview, parent, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
        // The cast holds because inflating with the parent (but not attaching) gives the view
        // RecyclerView layout params.
        layoutParams.width = itemWidth;
        v.setLayoutParams(layoutParams);
        // A single listener, the adapter, serves every cell; onClick resolves which cell was
        // tapped.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    public OnItemClickListener listener;
    public RecyclerView recyclerView;

    public interface OnItemClickListener {

        void onItemClick(int position);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so onClick can turn a clicked view into an adapter position.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Relies on onAttachedToRecyclerView having run, since recyclerView is only assigned
            // there.
            listener.onItemClick(recyclerView.getChildPosition(v));
        }
    }
}
