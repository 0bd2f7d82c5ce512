/*
 * Renders one OfferTip in a dialog and routes its buttons to the super offer wall. showOfferTip
 * validates the tip and refuses while OfferTipManager already holds a dialog. show() then triggers
 * onCreate, which binds the views, fills the title and body (HTML in a WebView or plain text), and
 * lays out one or two action buttons. For tip type 1 it also shows the offer details from the
 * DTSuperOfferWallObject. After showing, the dialog registers itself with OfferTipManager, records
 * the tip id with the current time in DtAppInfo's contact note, and sends one analytics event per
 * tip type.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.stats.GaTracker;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.OfferTipManager;
import me.core.app.im.superofferwall.SuperOfferwallDialogHelper;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.util.Global;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.OfferTip;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for one OfferTip. OfferTipManager holds the dialog currently on screen. Every button,
 * the close image and the back key dismiss this dialog and clear that entry, so the next tip can
 * show.
 */
public class OfferTipDialog extends Dialog {

    public final String logTag = "OfferTipDialog";

    public Activity activity;

    public ImageView closeImage;

    public TextView titleText;

    public ImageView offerIcon;

    public TextView offerNameText;
    public TextView offerDetailText;
    public TextView offerAwardText;
    public TextView difficultyText;

    public WebView contentWebView;

    public LinearLayout offerDetailLayout;

    public LinearLayout twoButtonLayout;
    public LinearLayout singleButtonLayout;

    public Button leftButton;
    public Button rightButton;
    public Button singleButton;

    public TextView contentText;

    public OfferTip offerTip;
    public DTSuperOfferWallObject superOfferWallObject;

    public OfferTipDialog(Activity activity, int theme, OfferTip offerTip, DTSuperOfferWallObject superOfferWallObject) {
        super(activity, R.style.mydialog);
        this.activity = activity;
        this.offerTip = offerTip;
        this.superOfferWallObject = superOfferWallObject;
    }

    /**
     * findViews must run before fillContent, which writes into every view it looks up. The window
     * is then sized to wrap its content.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_offer_tip);

        findViews();

        fillContent();

        // set dialog size
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());

        int realWidth = Global.WidthPixels;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }

    public final void findViews() {
        closeImage = (ImageView) findViewById(R.id.offertip_close);

        titleText = (TextView) findViewById(R.id.offertip_title);

        offerIcon = (ImageView) findViewById(R.id.offertip_offer_icon);

        offerNameText = (TextView) findViewById(R.id.offertip_offer_name);
        offerDetailText = (TextView) findViewById(R.id.offertip_offer_detail);
        offerAwardText = (TextView) findViewById(R.id.offertip_offer_award);
        difficultyText = (TextView) findViewById(R.id.offertip_difficult_level);

        contentWebView = (WebView) findViewById(R.id.offertip_content_layout);

        offerDetailLayout = (LinearLayout) findViewById(R.id.offertip_offer_detail_layout);

        twoButtonLayout = (LinearLayout) findViewById(R.id.offertip_two_btn_layout);
        singleButtonLayout = (LinearLayout) findViewById(R.id.offertip_single_btn_layout);

        leftButton = (Button) findViewById(R.id.offertip_left_btn);
        rightButton = (Button) findViewById(R.id.offertip_right_btn);
        singleButton = (Button) findViewById(R.id.offertip_single_btn);

        contentText = (TextView) findViewById(R.id.offertip_content_text);
    }

    /**
     * contentType 2 selects the WebView; any other value shows tipContent as plain text. Tip types
     * 2, 3 and 4 hide the offer block, and any type other than 1 to 4 leaves it as the layout
     * defines it.
     */
    public final void fillContent() {
        int tipType = offerTip.tipType;

        titleText.setText(offerTip.title);

        if (offerTip.contentType == 2) {
            setupWebContent();
            contentText.setVisibility(View.GONE);
        } else {
            contentWebView.setVisibility(View.GONE);
            contentText.setText(offerTip.tipContent);
        }

        setupActions();

        // Type 1 needs a non-null superOfferWallObject, which supplies the icon, name, description
        // and reward.
        if (tipType == 1) {
            offerDetailLayout.setVisibility(View.VISIBLE);

            ImageView offer_img = offerIcon;
            FacebookHeadImageFetcher.displayImage(superOfferWallObject.getImageUrl(), offer_img);
            offerNameText.setText(superOfferWallObject.getName());
            if (superOfferWallObject.getOffertype() == 1) {
                String detail = SuperOfferwallUtils.getOfferDescription(activity, superOfferWallObject);
                // Concatenating the Spanned from Html.fromHtml with a String yields a plain
                // String, so only the text content of the HTML reaches this view.
                offerDetailText.setText(Html.fromHtml(detail) + DTApplication.getInstance().getString(R.string.superofferwall_dialog_tip));
            } else {
                offerDetailText.setText(Html.fromHtml(superOfferWallObject.getDetail()));
            }
            // The reward must be an integer string: "007" becomes "7", while "12.5" throws
            // NumberFormatException out of onCreate.
            String awardCurrency = String.valueOf(Integer.parseInt(superOfferWallObject.getReward()));
            offerAwardText.setText(awardCurrency);
            difficultyText.setText(offerTip.level);
        } else if (tipType == 2) {
            offerDetailLayout.setVisibility(View.GONE);
        } else if (tipType == 3) {
            offerDetailLayout.setVisibility(View.GONE);
        } else if (tipType == 4) {
            offerDetailLayout.setVisibility(View.GONE);
        }

    }

    /**
     * setup content
     */
    public final void setupWebContent() {
        contentWebView.setVisibility(View.VISIBLE);

        // setup webview
        WebSettings webSettings = contentWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        float ratio = dm.density;

        final int currentIndex = offerTip.width;
        final int itemsize = offerTip.height;
        // scale the tip height by the screen density
        contentWebView.setMinimumHeight((int) (itemsize * ratio));

        contentWebView.loadDataWithBaseURL(null, offerTip.tipContent, "text/html", "UTF-8", null);

        // Every link tapped in the tip goes to an ACTION_VIEW intent; returning true stops the
        // WebView from loading it itself.
        contentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                activity.startActivity(intent);
                return true;
            }

        });

    }

    /**
     * Needs a non-null actionList. One action gets the single button and hides the close image,
     * and two actions are split as below. Any other count leaves the button layouts untouched.
     */
    public final void setupActions() {
        final ArrayList<OfferTip.TipAction> actionList = offerTip.actionList;

        if (actionList.size() == 1) {
            singleButtonLayout.setVisibility(View.VISIBLE);
            twoButtonLayout.setVisibility(View.GONE);
            closeImage.setVisibility(View.GONE);

            OfferTip.TipAction action = actionList.get(0);
            singleButton.setText(action.btnName);
            bindButton(singleButton, action);
        } else if (actionList.size() == 2) {
            OfferTip.TipAction action1 = actionList.get(0);
            OfferTip.TipAction action2 = actionList.get(1);

            // If either action has type 1 or 3, only the other action gets the single button and
            // the close image is shown instead. For example, types (3, 2) bind action2, and (1, 3)
            // also binds action2 because action1 matches first.
            if (action1.actionType == 3 || action1.actionType == 1
                    || action2.actionType == 3 || action2.actionType == 1) {
                closeImage.setVisibility(View.VISIBLE);
                singleButtonLayout.setVisibility(View.VISIBLE);
                twoButtonLayout.setVisibility(View.GONE);
                
                OfferTip.TipAction positiveAction = null;
                if (action1.actionType == 3 || action1.actionType == 1) {
                    positiveAction = action2;
                } else {
                    positiveAction = action1;
                }
                bindButton(singleButton, positiveAction);
            } else {
                closeImage.setVisibility(View.GONE);
                singleButtonLayout.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.VISIBLE);
                bindButton(leftButton, action1);
                bindButton(rightButton, action2);
            }

        }

        // Attached even when the image is hidden. Like the buttons, it dismisses the dialog and
        // clears OfferTipManager's entry.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfferTipDialog.this.dismiss();
                OfferTipManager.getInstance().setDialog(null);
            }
        });
    }

    /**
     * Each button first dismisses the dialog and clears OfferTipManager's entry, then acts on the
     * tip and action type. For tip types 1 and 3, actions 2 and 4 open the offer through
     * SuperOfferwallMgr. For tip type 4, action 2 shows the missing-credits dialog and action 4
     * opens the offer. Every other combination, including tip type 2, only closes the dialog.
     */
    public final void bindButton(Button button, final OfferTip.TipAction action) {
        button.setText(action.btnName);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OfferTipDialog.this.dismiss();
                OfferTipManager.getInstance().setDialog(null);

                int tipType = offerTip.tipType;
                if (tipType == 1 || tipType == 3) {
                    if (action.actionType == 2 || action.actionType == 4) {
                        SuperOfferwallMgr mgr = SuperOfferwallMgr.getInstance();
                        mgr.handleUserClickedOffer(activity, superOfferWallObject);
                    }
                } else if (tipType == 4) {
                    if (action.actionType == 2) {
                        SuperOfferwallDialogHelper.showMissingCreditsDialog(activity, superOfferWallObject);
                    } else if (action.actionType == 4) {
                        SuperOfferwallMgr mgr = SuperOfferwallMgr.getInstance();
                        mgr.handleUserClickedOffer(activity, superOfferWallObject);
                    }
                }

            }
        });

    }

    /**
     * show dialog for offer tip
     */
    public boolean showOfferTip() {
        TZLog.d(logTag, "showOfferTip");
        // Returns false without showing for a null tip, a null or empty action list, or while
        // another tip dialog is registered. These checks must come before show(), whose onCreate
        // reads the action list.
        if (offerTip == null) {
            return false;
        }

        if (offerTip.actionList == null || offerTip.actionList.size() == 0) {
            return false;
        }

        // if there is another offer tip dialog is showing, not show this this.
        if (OfferTipManager.getInstance().getDialog() != null) {
            return false;
        }

        // show dialog
        this.show();
        this.setCanceledOnTouchOutside(false);
        // the back key cancels the dialog without a button, so it unregisters here too
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OfferTipManager.getInstance().setDialog(null);
            }
        });
        // register this as the showing offer tip dialog
        OfferTipManager.getInstance().setDialog(this);

        // The contact note holds a JSON object that maps tip ids to the time each was most
        // recently shown. If the stored note is not valid JSON, the exception is caught, nothing
        // is recorded, and the method still returns true.
        try {
            JSONObject j = null;
            String p = DtAppInfo.getInstance().getContactNote();
            if (p != null && !p.isEmpty()) {
                j = new JSONObject(p);
            } else {
                j = new JSONObject();
            }
            j.put(offerTip.tipId, System.currentTimeMillis());
            DtAppInfo.getInstance().setContactNote(j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One analytics event per tip type 1 to 4; any other type sends none.
        int tipType = offerTip.tipType;
        if (tipType == 1) {
            GaTracker.getInstance().sendEvent("new_offer_push", "offer_tip_after_superofferwall_dialog",  null, 0l);
        } else if (tipType == 2) {
            GaTracker.getInstance().sendEvent("new_offer_push", "offer_tip_tapjoy_dialog",  null, 0l);
        } else if (tipType == 3) {
            GaTracker.getInstance().sendEvent("new_offer_push", "offer_tip_one_offer_dialog",  null, 0l);
        } else if (tipType == 4) {
            GaTracker.getInstance().sendEvent("new_offer_push", "offer_tip_missing_credit_dialog",  null, 0l);
        }

        return true;
    }

}
