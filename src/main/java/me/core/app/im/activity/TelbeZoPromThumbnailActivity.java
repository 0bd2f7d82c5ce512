/*
 * Shows one TelbeZoPromotion passed as a serializable extra. The screen has a title bar, an
 * inflated details block and an HTML description in a WebView. start() is the launching helper,
 * and onCreate finishes at once when the extra is missing or of no promotion. promDetailsInfo
 * fills the details block with the title, the country name looked up from the ISO code, the
 * carrier, the amount range in USD, and the start and end date and time.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.stats.GaTracker;
import billing.TelbeZoManager;
import me.core.app.im.telbezo.TelbeZoPromotion;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.view.AlwaysMarqueeTextView;
import me.elrania.app.im.core.R;

public class TelbeZoPromThumbnailActivity extends DTActivity {

    public static final String INTENT_PROM_INFO = "prom_info";

    private static final String screenTag = "TelbeZoPromThumbnailActivity";

    private TelbeZoPromotion mPromotion;

    private LinearLayout mBackLayout;
    private LinearLayout mThumbnailDetail;
    private AlwaysMarqueeTextView mPromTitle;
    private WebView mThumbinalMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inte_topup_prom_thumbnail);

        GaTracker.getInstance().trackScreen(screenTag);

        Intent intent = getIntent();
        // A null intent leaves mPromotion null, which the next check treats like a missing extra.
        if (intent != null) {
            mPromotion = (TelbeZoPromotion) intent.getSerializableExtra(INTENT_PROM_INFO);
        }
        if (mPromotion == null) {
            finish();
            // The return stops view setup, which would otherwise dereference the null promotion.
            return;
        }

        mBackLayout = (LinearLayout) findViewById(R.id.prom_thumbnail_back);
        mThumbnailDetail = (LinearLayout) findViewById(R.id.prom_thumbnail_detail);
        mPromTitle = (AlwaysMarqueeTextView) findViewById(R.id.prom_thumbnail_title);
        mThumbinalMore = (WebView) findViewById(R.id.prom_thumbnail_more_info);

        mPromTitle.setText(mPromotion.getTitle());
        mThumbnailDetail.addView(promDetailsInfo(mPromotion));
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        WebSettings settings  = mThumbinalMore.getSettings();
        // Turns on JavaScript for the description HTML. SINGLE_COLUMN layout fits content to the
        // view width.
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Full width with wrap-content height lets the WebView grow with its content inside the
        // parent layout.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mThumbinalMore.setLayoutParams(mParams);
        // Loads the description string as HTML in UTF-8, with no base URL and no history URL.
        mThumbinalMore.loadDataWithBaseURL (null, mPromotion.getDescription(), "text/html", "UTF-8", null);
    }

    private View promDetailsInfo(TelbeZoPromotion promotion) {
        // Inflating with a null root means the XML root's layout params are dropped; addView in
        // onCreate applies the parent's defaults.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_telbezo_prom_detail_info,
                null);

        AlwaysMarqueeTextView title = (AlwaysMarqueeTextView) view
                .findViewById(R.id.inte_topup_promo_info_title_value);
        title.setText(promotion.getTitle());
        AlwaysMarqueeTextView country = (AlwaysMarqueeTextView) view
                .findViewById(R.id.inte_topup_promo_info_country_value);
        country.setText(ToolsForCountryCode.GetCountryNameForIsoCode(promotion.getIsoCountryCode()));
        AlwaysMarqueeTextView operator = (AlwaysMarqueeTextView) view
                .findViewById(R.id.inte_topup_promo_info_operator_value);
        operator.setText(promotion.getCarrier());
        AlwaysMarqueeTextView amount = (AlwaysMarqueeTextView) view
                .findViewById(R.id.inte_topup_promo_info_amount_value);
        // Both amounts are formatted in USD with 2 passed as the precision, and the currency
        // symbol is prefixed.
        String amountFrom =  TelbeZoManager.getCurrencySymbol("USD")
                + TelbeZoManager.formatCurrency("USD", promotion.getAmountFrom(), 2);
        // An upper bound above 100 shows only the "from" string. For example, from 5 to 150 uses
        // inte_topup_amount_from, while 5 to 50 uses inte_topup_amount_from_to with both values.
        if (promotion.getAmountTo() > 100) {
            amount.setText(getString(R.string.inte_topup_amount_from,
                    amountFrom));
        } else {
            String amountTo =  TelbeZoManager.getCurrencySymbol("USD")
                    + TelbeZoManager.formatCurrency("USD", promotion.getAmountTo(), 2);
            amount.setText(getString(R.string.inte_topup_amount_from_to,
                    amountFrom, amountTo));
        }
        // Each shown value joins formatDate and timeFormatLocale of the same timestamp with two
        // spaces.
        String starts = TelbeZoManager.getInstance().formatDate(promotion.getDateFrom());
        String startTime = ToolsForTime.timeFormatLocale(promotion.getDateFrom());
        String startDate = starts + "  " + startTime;
        String ends = TelbeZoManager.getInstance().formatDate(promotion.getDateTo());
        String endTime = ToolsForTime.timeFormatLocale(promotion.getDateTo());

        String endDate = ends + "  " + endTime;
        AlwaysMarqueeTextView startValue = (AlwaysMarqueeTextView) view
                .findViewById(R.id.inte_topup_promo_info_starts_value);
        startValue.setText(startDate);
        AlwaysMarqueeTextView endValue = (AlwaysMarqueeTextView) view
                .findViewById(R.id.inte_topup_promo_info_ends_value);
        endValue.setText(endDate);
        return view;
    }

    /**
     * Puts the promotion under INTENT_PROM_INFO, which onCreate reads back. It starts without a
     * request code, so no result is returned.
     */
    public static void start(Activity activity, TelbeZoPromotion promotion) {
        Intent telbeZo = new Intent(activity, TelbeZoPromThumbnailActivity.class);
        telbeZo.putExtra(INTENT_PROM_INFO, promotion);
        activity.startActivity(telbeZo);
    }
}
