/*
 * A modal dialog that shows one offer, with its image, name and step-by-step instructions, and a
 * single action button. Whether the offer's package is installed decides both the button label in
 * onCreate ("Open" or "Restart") and what a click does: launch the installed app, or open offerUrl
 * with an ACTION_VIEW intent. The close icon and the button both report to GaTracker under
 * "webview_open_offer", except when the installed app has no launch intent or fails to start.
 */
package app.offer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.core.app.im.util.DtUtil;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import app.stats.GaTracker;

public class OfferTipDialog extends Dialog implements View.OnClickListener {

    public DTSuperOfferWallObject offer;

    public String offerUrl;

    public OfferTipDialog(Context context, DTSuperOfferWallObject item, String url) {
        super(context, R.style.dialog_new);
        offerUrl = url;
        offer = item;
        // Touching outside does not dismiss the dialog; the close image, the button and the back
        // key still do.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.dialog_close_image) {
            GaTracker.getInstance().sendRoutedEvent("webview_open_offer", "click_the_close", null, 0L);
            dismiss();
        } else if (viewId == R.id.dialog_btn) {
            // The dialog is dismissed first, so it closes in either branch below.
            dismiss();
            // Installation is checked again at click time, so the action can differ from the label
            // set in onCreate if the app was installed or removed in between.
            if (DtUtil.isAppInstalled(offer.getPackageName(), getContext())) {
                try {
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(offer.getPackageName());
                    // getLaunchIntentForPackage gives null when the package has no launcher entry.
                    // Then nothing opens and no event is sent, and any exception from starting the
                    // app is swallowed the same way.
                    if (intent != null) {
                        getContext().startActivity(intent);
                        GaTracker.getInstance().sendRoutedEvent("webview_open_offer", "open_the_app", null, 0L);
                    }
                } catch (Exception e) {

                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(offerUrl));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the dialog's context is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                GaTracker.getInstance().sendRoutedEvent("webview_open_offer", "restart_the_offer", null, 0L);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webview_open_offer_tip);

        ImageView imageView = (ImageView) findViewById(R.id.dialog_photo);
        TextView tvDialogTitle = (TextView) findViewById(R.id.dialog_title);
        TextView tvAppName = (TextView) findViewById(R.id.dialog_btn_text);
        TextView tvDownloadGuide = (TextView) findViewById(R.id.dialog_text_detail);
        TextView tvCompleteOffer = (TextView) findViewById(R.id.dialog_text_hint);
        TextView detailTv = (TextView) findViewById(R.id.dialog_text_detail_step);

        findViewById(R.id.dialog_close_image).setOnClickListener(this);
        findViewById(R.id.dialog_btn).setOnClickListener(this);

        FacebookHeadImageFetcher.loadImage(offer.getImageUrl(), imageView);
        tvDialogTitle.setText(offer.getName());

        TZLog.i("DialogWebviewTip", "offerItem.getDetail()=" + offer.getDetail());
        // A non-empty detail shows as an extra step rendered from HTML. A null or empty detail
        // hides that view and shows a generic second step instead.
        if (!TextUtils.isEmpty(offer.getDetail())) {
            tvDownloadGuide.setText("1. Download and open the app");
            tvCompleteOffer.setText("2. Complete the following action:");
            detailTv.setVisibility(View.VISIBLE);
            detailTv.setText(Html.fromHtml(offer.getDetail()));
        } else {
            tvDownloadGuide.setText("1. Download and open the app");
            tvCompleteOffer.setText("2. Register an account or complete the tutorial");
            detailTv.setVisibility(View.GONE);
        }
        // 根据状态，设置按钮文字
        if (DtUtil.isAppInstalled(offer.getPackageName(), getContext())) {
            tvAppName.setText("Open");
        } else {
            tvAppName.setText("Restart");
        }
    }

}
