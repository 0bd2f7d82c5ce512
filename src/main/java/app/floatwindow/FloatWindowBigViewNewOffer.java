/*
 * Builds an overlay announcing a new offer: it inflates float_window_big_new_offer, fills the body
 * from one of two string resources chosen by offerType with the offer name and price, and wires
 * the three caller-supplied listeners. It tags itself "FloatWindowBigViewNewOffer" but does not
 * remove itself, so closing depends on closeListener.
 */
package app.floatwindow;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

public class FloatWindowBigViewNewOffer extends BaseFloatWindowView {
    public static int bigWindowWidth;
    public static int bigWindowHeight;

    public TextView textView;
    public Button startNowButton;
    public Button remindMeButton;
    public LinearLayout closeLayout;

    public FloatWindowBigViewNewOffer(String offerName, String price, int offerType, OnClickListener startNowListener, OnClickListener remindMeListener, OnClickListener closeListener) {
        super();
        LayoutInflater.from(getContext()).inflate(R.layout.float_window_big_new_offer, this);
        View view = findViewById(R.id.big_window_layout);
        // As in FloatWindowBigView, every construction overwrites these shared statics with the
        // layout's declared size.
        bigWindowWidth = view.getLayoutParams().width;
        bigWindowHeight = view.getLayoutParams().height;

        closeLayout = findViewById(R.id.btn_close);
        textView = findViewById(R.id.dialog_text);
        startNowButton = findViewById(R.id.btn_start_now);
        remindMeButton = findViewById(R.id.btn_remind_me);

        String offerNameColor = "#edb904";
        // The offer name is wrapped in a font tag with that color, and Html.fromHtml below turns
        // the tag into a colored span.
        String offerNameWithHtmlTag = String.format("<font color=\"%s\">%s</font>", offerNameColor, offerName);
        // Any offerType other than 1 or 2 leaves text empty, so the body shows nothing.
        String text = "";
        // offer type 1: app download offer, 2: other offer
        if (offerType == 1) {
            text = DTApplication.getInstance().getString(R.string.superofferwall_new_download_app_offer_hint_window, offerNameWithHtmlTag, price);
        } else if (offerType == 2) {
            text = DTApplication.getInstance().getString(R.string.superofferwall_new_other_offer_hint_window, offerNameWithHtmlTag, price);
        }
        textView.setText(Html.fromHtml(text));

        // A null listener leaves that control without a click handler.
        if (startNowListener != null) {
            startNowButton.setOnClickListener(startNowListener);
        }
        if (remindMeListener != null) {
            remindMeButton.setOnClickListener(remindMeListener);
        }
        if (closeListener != null) {
            closeLayout.setOnClickListener(closeListener);
        }
        setIdentifier("FloatWindowBigViewNewOffer");
    }
}
