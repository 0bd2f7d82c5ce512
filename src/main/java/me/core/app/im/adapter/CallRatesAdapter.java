/*
 * Supplies one list row per RateInfo for an Android list of call rates. setRates copies the given
 * rates into the adapter's own list, and getView inflates or reuses a row, caching its views in
 * CallRateViewHolder through the view tag. Each row gets an alternating background, a title built
 * from the phone type and carrier text, and the rate in credits per minute. A nonzero standard
 * rate adds a second price and a tag. Star labels derived from the connect fee appear only when
 * UrlConstants.showCallRateStar is set. carrierType and defaultTitle are read on each bind, so
 * changes show on the next redraw.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.stats.GaTracker;
import apptype.UrlConstants;
import me.core.app.im.call.RateInfo;
import me.core.app.im.util.ToolsForCallRate;
import me.elrania.app.im.core.R;

public class CallRatesAdapter extends BaseAdapter
{

    /**
     * Holds the row's views, looked up once at inflation, so a reused row skips findViewById.
     */
    public static class CallRateViewHolder
    {
        public RelativeLayout textLayout;
        public TextView titleView;
        public TextView textView;
        public TextView starView;
        public TextView standardTextView;
        public TextView standardStarView;
        public TextView tagView;
    }

    public Activity activity;

    /**
     * Passed with each rate's carrier to GetCarrierTypeString. It is set by the constructor
     * and through setCarrierType.
     */
    public int carrierType;

    /**
     * Row title used when there is neither a phone-type title nor a non-empty carrier string.
     */
    public String defaultTitle;

    /**
     * The adapter's own list; setRates refills it from the caller's list rather than keeping that
     * list.
     */
    public ArrayList<RateInfo> rates = new ArrayList<RateInfo>();

    public CallRatesAdapter(Activity act, String title, int carType, ArrayList<RateInfo> rate)
    {
        this.activity = act;
        defaultTitle = title;
        carrierType = carType;
        setRates(rate);
    }

    public void setCarrierType(int type)
    {
        carrierType = type;
    }

    public void setDefaultTitle(String title)
    {
        defaultTitle = title;
    }

    /**
     * Clears first, then copies. If addAll throws, for example on a null list, the adapter stays
     * empty and the failure is only reported to GaTracker with the thread id, not rethrown. It
     * does not notify observers itself.
     */
    public void setRates(ArrayList<RateInfo> rate)
    {
        try
        {
            rates.clear();
            rates.addAll(rate);
        }
        catch (Exception ex)
        {
            GaTracker.getInstance().setFlag("CallingRatesAdapter...setListData...Exception...Thread id ="
                    + Thread.currentThread().getId(), false);
        }
    }

    public int getCount()
    {
        return rates.size();
    }

    @Override
    public RateInfo getItem(int position)
    {
        return rates.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CallRateViewHolder viewHolder = null;
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.activity_calling_rates_item, null);

            viewHolder = new CallRateViewHolder();
            viewHolder.textLayout = (RelativeLayout) convertView.findViewById(R.id.calling_rates_item_text_layout);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.calling_rates_item_text_title);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.calling_rates_item_text_text);
            viewHolder.starView = (TextView) convertView.findViewById(R.id.calling_rates_item_text_star);
            viewHolder.standardTextView = (TextView) convertView.findViewById(R.id.calling_rates_item_text_text_standard);
            viewHolder.standardStarView = (TextView) convertView.findViewById(R.id.calling_rates_item_text_star_standard);
            viewHolder.tagView = (TextView) convertView.findViewById(R.id.calling_rates_item_text_text_tag);
            // The tag lets the else branch get the same holder back when this view is reused.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (CallRateViewHolder) convertView.getTag();
        }

        // Even positions use the first color and odd ones the second, so rows 0, 2 and 4 share a
        // color; it is set on every bind because a reused row may have sat at a position of the
        // other parity.
        int rem = position % 2;
        if (rem == 0)
        {
            viewHolder.textLayout.setBackgroundResource(R.color.calling_rates_item_bg_one_color);
        }
        else
        {
            viewHolder.textLayout.setBackgroundResource(R.color.calling_rates_item_bg_two_color);
        }

        RateInfo rate = getItem(position);

        // With title T and carrier text C the row shows "T - C"; with T alone, T; with only C, C;
        // otherwise defaultTitle. An empty C counts as missing.
        String title = ToolsForCallRate.GetCallRateTitle(rate.getPhoneType());
        String carTitle = ToolsForCallRate.GetCarrierTypeString(rate.getCarrier(), carrierType);
        if (title != null)
        {
            if (carTitle != null && !"".equals(carTitle))
                viewHolder.titleView.setText(String.format("%s - %s", title, carTitle));
            else
                viewHolder.titleView.setText(title);
        }
        else if (carTitle != null && !"".equals(carTitle))
        {
            viewHolder.titleView.setText(carTitle);
        }
        else
        {
            viewHolder.titleView.setText(defaultTitle);
        }

        String textStr = ToolsForCallRate.GetCreditStrForCallRate(rate.getRate()) + " "
                + activity.getString(R.string.creidts_per_min);
        // Only exactly 0.0f hides the standard price. Both branches set the tag and standard text
        // visibility, so a reused row does not keep the previous rate's state.
        if (rate.getRateS() != 0.0f)
        {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            String stanTextStr = ToolsForCallRate.GetCreditStrForCallRate(rate.getRateS()) + " "
                    + activity.getString(R.string.creidts_per_min);
            viewHolder.standardTextView.setText(stanTextStr);
            viewHolder.standardTextView.setVisibility(View.VISIBLE);
            if (UrlConstants.showCallRateStar)
            {
                if (viewHolder.standardStarView != null)
                {
                    // The standard star uses the same connect fee as the main star below.
                    int star = ToolsForCallRate.GetCallRateStar(rate.getConnectFee());
                    // A star count of zero or less hides the label rather than showing empty text.
                    if (star > 0)
                    {
                        viewHolder.standardStarView.setText(ToolsForCallRate.GetCallRateStarStr(star));
                        viewHolder.standardStarView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        viewHolder.standardStarView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else
        {
            viewHolder.standardTextView.setVisibility(View.GONE);
            viewHolder.standardStarView.setVisibility(View.GONE);
            viewHolder.tagView.setVisibility(View.GONE);
        }
        viewHolder.textView.setText(textStr);

        // The null check lets a layout without the star view skip this step.
        if (UrlConstants.showCallRateStar)
        {
            if (viewHolder.starView != null)
            {
                int star = ToolsForCallRate.GetCallRateStar(rate.getConnectFee());
                if (star > 0)
                {
                    viewHolder.starView.setText(ToolsForCallRate.GetCallRateStarStr(star));
                    viewHolder.starView.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.starView.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }
}
