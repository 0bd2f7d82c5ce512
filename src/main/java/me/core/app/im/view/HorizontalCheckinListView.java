/*
 * A horizontal strip of check-in history items with a pointer arrow, a status line and a month
 * label. onDataFetched supplies the items and today's index, builds the adapter and scrolls so
 * that today's item is first and selected. basePosition is the index of the first item after
 * snapping, selectedPosition is the item the arrow points at, and todayPosition is today's item.
 * Clicking an item moves the arrow, while a finished scroll snaps to a whole item and shifts the
 * selection with it. The status text, its color and the month label are refreshed from these
 * indexes.
 */
package me.core.app.im.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.adapter.CheckinHistoryAndPreviewAdapter;
import me.core.app.im.datatype.CheckinHistoryModel;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

public class HorizontalCheckinListView extends LinearLayout implements CheckinHistoryAndPreviewAdapter.OnItemClickListener {

    private ImageView creditIcon;
    private ImageView arrowIcon;
    private LinearLayoutManager layoutManager;
    private CheckinHistoryRecyclerView historyList;
    private CheckinHistoryAndPreviewAdapter adapter;
    private int arrowOffset;
    /**
     * Holds -1 only until onDataFetched sets it.
     */
    private int selectedPosition = -1;
    private int basePosition;
    private int todayPosition;
    private TextView statusContent;
    private TextView monthText;
    private ImageView leftArrow;
    private ImageView rightArrow;

    public HorizontalCheckinListView(Context context) {
        this(context, null);
    }

    public HorizontalCheckinListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.horizontal_checkin_list_view, this);

        monthText = (TextView) findViewById(R.id.tv_checkin_month);
        // set monthText isbold
        monthText.setTypeface(monthText.getTypeface(), Typeface.BOLD);
        historyList = (CheckinHistoryRecyclerView) findViewById(R.id.checkin_list);
        statusContent = (TextView) findViewById(R.id.tv_checkin_status_content);
        creditIcon = (ImageView) findViewById(R.id.iv_credit_icon);
        arrowIcon = (ImageView) findViewById(R.id.iv_checkin_arrow);
        leftArrow = (ImageView) findViewById(R.id.iv_checkin_left);
        rightArrow = (ImageView) findViewById(R.id.iv_checkin_right);

        layoutManager = new CheckinHistoryLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        historyList.setLayoutManager(layoutManager);
        // HORIZONTAL matches the layout manager, so a gap follows each item on its right.
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), LinearLayoutManager.HORIZONTAL);
        historyList.addItemDecoration(decoration);
        historyList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A scroll that ends before onDataFetched has set an adapter is ignored.
                    if (adapter == null) {
                        return;
                    }

                    CheckinHistoryRecyclerView historyListView = (CheckinHistoryRecyclerView) recyclerView;
                    int horizontalScrollOffset = historyListView.computeHorizontalScrollOffset();
                    TZLog.i("checkinHistory", "horizontalScrollOffset" + horizontalScrollOffset);
                    TZLog.i("checkinHistory", "mAdapter.getItemWidthWithoutDivider" + adapter.getItemWidth());
                    // The number of item strides scrolled, rounded to the nearest item: for
                    // example, a stride of 100 px and an offset of 250 px give 2.5, which
                    // Math.round makes 3.
                    float count = historyListView.computeHorizontalScrollOffset() * 1.0f / adapter.getItemStride();
                    int offsetIndex = Math.round(count);
                    historyList.smoothScrollToPosition(offsetIndex);
                    // Keeps the selection at the same distance from the first item: with
                    // basePosition 10, selectedPosition 12 and a new index of 3, the selection
                    // becomes 5, so the arrow needs no move.
                    selectedPosition = selectedPosition - basePosition + offsetIndex;
                    basePosition = offsetIndex;
                    CheckinHistoryModel itemData = adapter.getItem(selectedPosition);
                    setCheckinStatusContent(itemData.content, selectedPosition);
                    updateCheckinStatusStyle();
                    setMonthText();
                    // The left arrow is hidden at the start of the list and the right arrow when
                    // the last item is visible; both are shown in between.
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        leftArrow.setVisibility(GONE);
                        rightArrow.setVisibility(VISIBLE);
                    } else if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        leftArrow.setVisibility(VISIBLE);
                        rightArrow.setVisibility(GONE);
                    } else {
                        leftArrow.setVisibility(VISIBLE);
                        rightArrow.setVisibility(VISIBLE);
                    }

                }
            }
        });
    }

    private void initListStatus() {
        // Puts today's item at the left edge with no offset, which matches the arrow's starting
        // translation below.
        layoutManager.scrollToPositionWithOffset(basePosition, 0);
        // init arrow
        arrowIcon.setTranslationX(arrowOffset);
        CheckinHistoryModel itemData = adapter.getItem(basePosition);
        setCheckinStatusContent(itemData.content, basePosition);
        // init status
        updateCheckinStatusStyle();
        setMonthText();
    }

    private void setCheckinStatusContent(final String content, int position) {

        // The raw content, before HTML parsing, is compared with the lottery string, so content
        // must not be null.
        if (content.equals(DTApplication.getInstance().getString(R.string.gift_lottery))) {
            // The lottery entry can be acted on only for today's item; on any other day it reads
            // as expired and has no click handler.
            if(todayPosition != position){
                statusContent.setOnClickListener(null);
                statusContent.setText(DTApplication.getInstance().getString(R.string.gift_lottery_expired));
            }else{
                GaTracker.getInstance().sendRoutedEvent("checkin", "lottery_show", null, 0);
                statusContent.setClickable(true);
                statusContent.setText(Html.fromHtml(content));
                statusContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
                        // Opens the lottery only when there is a current activity and the lottery
                        // setting is on; otherwise the click does nothing.
                        if (activity != null && AppConfig.getInstance().isLotterySettingEnabled()) {
                            GaTracker.getInstance().sendRoutedEvent("checkin", "lottery_click", null, 0);
                            LotteryActivity.startLotteryActivity(activity, false);
                        }
                    }
                });
            }
        } else {
            // Clearing the listener stops an earlier lottery click handler from staying attached.
            statusContent.setOnClickListener(null);
            statusContent.setText(content);
        }
    }

    private void setMonthText() {

        // Today's month is the fallback when all seven scanned items share it.
        CheckinHistoryModel historyModel = adapter.getItem(todayPosition);
        if (historyModel == null) {
            return;
        }
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(historyModel.time);
        int month = date.get(Calendar.MONTH);

        // Scans the seven items starting at basePosition and takes the month of the first one that
        // differs from today's, skipping null items.
        for (int i = basePosition; i <= (basePosition + 6); ++i) {
            Calendar tempCal = Calendar.getInstance();
            CheckinHistoryModel tempHistoryModel = adapter.getItem(i);
            if (tempHistoryModel == null) {
                continue;
            }
            tempCal.setTimeInMillis(tempHistoryModel.time);
            if (tempCal.get(Calendar.MONTH) != month) {
                month = tempCal.get(Calendar.MONTH);
                break;
            }
        }

        // Calendar.MONTH is zero-based, with January as 0, and is used directly as the array
        // index.
        String[] montArray = getContext().getResources().getStringArray(R.array.month);
        monthText.setText(montArray[month]);
    }

    private void updateCheckinStatusStyle() {
        // The credit icon and blue text appear only for today's item.
        if (selectedPosition == todayPosition) {
            creditIcon.setVisibility(VISIBLE);
            statusContent.setTextColor(getContext().getResources().getColor(R.color.blue_light));
        } else {
            creditIcon.setVisibility(GONE);
            statusContent.setTextColor(getContext().getResources().getColor(R.color.black));
        }
    }

    public void onDataFetched(List<CheckinHistoryModel> historyModelList, int position) {
        setVisibility(VISIBLE);
        basePosition = position;
        selectedPosition = position;
        todayPosition = position;
        adapter = new CheckinHistoryAndPreviewAdapter(getContext(), historyModelList, position);
        // Centres a 16 dp span inside the first item: for example, a 120 px item where 16 dp is 32
        // px gives (120 - 32) / 2 = 44 px.
        arrowOffset = (adapter.getItemWidth() - ToolsForAll.dip2px(getContext(), 16.0f)) / 2;
        adapter.setOnItemClickListener(this);
        historyList.setAdapter(adapter);
        initListStatus();
    }

    @Override
    public void onItemClick(int position) {
        // A click on the item that is already selected is ignored.
        if (selectedPosition != position && adapter != null) {
            // update selected position
            selectedPosition = position;
            // calculate arrow offset
            int itemOffsetScope = position - layoutManager.findFirstCompletelyVisibleItemPosition();
            // Example: with first fully visible item 3, clicked item 5, a stride of 100 px and an
            // arrowOffset of 44, the result is 2 * 100 + 44 = 244 px.
            int offset = itemOffsetScope * adapter.getItemStride() + arrowOffset;
            // do animation for arrow
            ObjectAnimator.ofFloat(arrowIcon, View.TRANSLATION_X, offset).start();
            // update checkin status
            CheckinHistoryModel data = adapter.getItem(position);
            setCheckinStatusContent(data.content, position);

            updateCheckinStatusStyle();
        }
    }
}
