/*
 * Shows phone-number choices for the US flow and sends the user on to ordering or purchase once a
 * number is picked. The base activity supplies the list, the picked currentPhoneInfoCanApply and
 * the isFromAdGuide flag. gotoPayPhoneNumber hands the pick to startPurchasePage, which opens a
 * campaign package page, a burn-subscription bind, a free order or a paid package page. Free-order
 * results come back through handleEvent for event 2050, which the activity subscribes to in
 * onResume. The list-result callbacks switch the header between a no-match notice and a match
 * notice.
 */
package me.core.app.im.phonenumberadbuy.choose;

import app.dialog.CustomDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.core.app.im.config.AppConfigClientHelper;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.googleplay.burn.SubsBurnHelper;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.okhttpforpost.response.BurnInfo;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseForAdUserActivity;
import me.core.app.im.phonenumberadbuy.numberpackage.campaign.PackagePurchaseForCampaignBaseActivity;
import me.core.app.im.phonenumberadbuy.numberpackage.campaign.PackagePurchaseForDisplayTypeDefaultActivity;
import me.core.app.im.phonenumberadbuy.numberpackage.campaign.PackagePurchaseForDisplayTypeFiveActivity;
import me.core.app.im.phonenumberadbuy.numberpackage.campaign.PackagePurchaseForDisplayTypeThreeActivity;
import me.core.app.im.phonenumberadbuy.numberpackage.campaign.PackagePurchaseForDisplayTypeTwoActivity;
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.BindNumberSuccessActivity;
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.PackagePurchaseForNotUSUserActivity;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

import app.analytics3.PhoneNumberBuyTracker;

public class AdBuyPhoneNumberChooseWithUSActivity extends AdBuyPhoneNumberChooseBaseActivity {

    private static final String TAG = "AdBuyPhoneNumberChooseWithUSActivity";

    private FrameLayout flContainer;
    private TextView tvNoMatchNotice;
    private TextView tvMatchNotice;

    /**
     * Launches this screen with the typed area code stored under the "area_code" extra key.
     */
    public static void start(Activity activity, String areaCode) {
        Intent intent = new Intent(activity, AdBuyPhoneNumberChooseWithUSActivity.class);
        intent.putExtra("area_code", areaCode);
        activity.startActivity(intent);
    }

    @Override
    public int getHeaderLayoutResID() {
        return R.layout.item_ad_buy_phone_number_choose_with_us;
    }

    @Override
    public void handleEvent(int event, Object data) {
        // The base class handles its own events first. This class only acts on event 2050, whose
        // data is cast to an order response.
        super.handleEvent(event, data);
        switch (event) {
            case 2050:
                TZLog.i(TAG, "ORDER_PRIVATE_NUMBER...");
                // The dialog is dismissed before any check, so a null response still clears the
                // waiting dialog but triggers nothing else.
                dismissWaitingDialog();
                DTOrderPrivateNumberResponse response = (DTOrderPrivateNumberResponse) data;
                if (response != null && response.getErrCode() == 0) {
                    // The private number list is refreshed only when the logged-in network check
                    // passes. The success page opens either way.
                    if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
                        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                    }

                    TZLog.i(TAG, "ORDER_PRIVATE_NUMBER...phoneNum=" + response.getPhoneNumber() + "; PayType=" + response.getPayType());
                    GaTracker.getInstance().sendRoutedEvent("private_phone", "private_phone_choose_order_private_number_ok", null, 0);

                    BindNumberSuccessActivity.Companion.start(activity, currentPhoneInfoCanApply, true);
                } else if (response != null) {
                    int errCode = response.getErrCode();
                    TZLog.i(TAG, "ORDER_PRIVATE_NUMBER...errCode=" + errCode);
                    GaTracker.getInstance().sendRoutedEvent("private_phone", "private_phone_choose_order_private_number_error", "ErrorCode", errCode);
                    // Errors branch three ways. 630 shows an unavailable dialog with the formatted
                    // number and closes this screen when OK is tapped. 631 sends the user to the
                    // paid package page. Any other code only shows a toast with the code.
                    if (errCode != 630) {
                        if (errCode == 631) {
                            PackagePurchaseForAdUserActivity.start(this, currentPhoneInfoCanApply);
                        } else {
                            Toast.makeText(this, "Buy Private Number failed!\nErrorCode:" + errCode, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Object[] objs = {DtUtil.getFormatedPrivatePhoneNumber(response.getPhoneNumber())};
                        CustomDialog.createOneButtonDialog(this, getString(R.string.private_phone_dialog_unavailable),
                                getString(R.string.private_phone_dialog_unavailable_text, objs), null, getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                    }
                }
                break;
        }
    }

    @Override
    public void initView() {
        // Runs after super so the base views exist. It then binds the header views used by the two
        // list-result callbacks.
        super.initView();
        flContainer = (FrameLayout) findViewById(R.id.fl_container);
        tvNoMatchNotice = (TextView) findViewById(R.id.tv_no_match_notice);
        tvMatchNotice = (TextView) findViewById(R.id.tv_match_notice);

        //设置提示
        String strText = getString(R.string.private_phone_choose_select_num) + ":";
        tvMatchNotice.setText(strText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is repeated on every resume, so handleEvent receives 2050 whenever this
        // screen is in front.
        UiEventDispatcher.getInstance().registerListener(2050, this);
    }

    @Override
    public void gotoPayPhoneNumber() {
        // Without a picked number there is nothing to order, so the tap is ignored.
        if (currentPhoneInfoCanApply == null) {
            return;
        }

        startPurchasePage();
    }

    private void startPurchasePage() {
        AdBuyPhoneNumberManager phoneNumberManager = AdBuyPhoneNumberManager.getInstance();
        boolean isUSUserResult = phoneNumberManager.isPackagePurchaseUSUser();
        TZLog.i(TAG, "ADBuy, gotoPayPhoneNumber isPackagePurchaseUser=" + isUSUserResult);
        // Ad-guide entries skip the burn and free-order checks. They only choose between the
        // campaign page (US users) and the non-US package page, then return.
        if (isFromAdGuide) {
            PhoneNumberBuyTracker.INSTANCE.trackClickSelectPhoneNumber();
            if (isUSUserResult) {
                //进入美国用户流程
                gotoPackagePurchasePageByDisplayType();
            } else {
                //进入非美国用户流程
                PackagePurchaseForNotUSUserActivity.start(this, currentPhoneInfoCanApply);
            }
            return;
        }else{
            if (isUSUserResult) {
                //美国用户流程
                SubsBurnHelper subsBurnHelper = SubsBurnHelper.INSTANCE;
                BurnInfo burnBindItem = subsBurnHelper.getBurnBindItem();
                // A pending burn bind item takes priority. Its product id is bound to the picked
                // number, and the success page opens only when the callback reports true. The
                // lambda returns null because the callback expects a value.
                if (burnBindItem != null) {
                    TZLog.i(TAG, "ADBuy, SubsBurn, gotoPayPhoneNumber subsBurnBind");
                    subsBurnHelper.subsBurnBind(this, burnBindItem.getProductId(), currentPhoneInfoCanApply, (aBoolean) -> {
                        if(aBoolean){
                            BindNumberSuccessActivity.Companion.start(AdBuyPhoneNumberChooseWithUSActivity.this.activity, AdBuyPhoneNumberChooseWithUSActivity.this.currentPhoneInfoCanApply, true);
                        }
                        return null;
                    });
                }else{
                    // With no burn item, a free order is tried before the paid page. The waiting
                    // dialog shown here is dismissed in handleEvent's 2050 branch.
                    if (PrivatePhoneNumberManager.getInstance().isFreeBuyAvailable()) {
                        //兼容免费购买
                        showWaitingDialog(R.string.wait);
                        PrivatePhoneNumberManager.getInstance().orderFreeNumber(currentPhoneInfoCanApply);
                    } else {
                        TZLog.i(TAG, "ADBuy, SubsBurn, gotoPayPhoneNumber purchase subs");
                        PackagePurchaseForAdUserActivity.start(this, currentPhoneInfoCanApply);
                    }
                }
            } else {
                //进入非美国用户流程
                PackagePurchaseForNotUSUserActivity.start(this, currentPhoneInfoCanApply);
            }
        }
    }

    private void gotoPackagePurchasePageByDisplayType() {
        //按照下发选择跳哪个页面
        AppConfigClientHelper appConfigClientHelper = AppConfigClientHelper.INSTANCE;
        // The display type from the PM config selects the campaign page. 2, 3 and 5 have their own
        // pages, and any other value, for example 4 or 0, falls back to the default page.
        int displayType = appConfigClientHelper.getPMConfig().getDisplayType();
        TZLog.i(TAG, "ADBuy, gotoPayPhoneNumber displayType=" + displayType);
        Class clazz = PackagePurchaseForDisplayTypeDefaultActivity.class;
        if (displayType == 2) {
            clazz = PackagePurchaseForDisplayTypeTwoActivity.class;
        } else if (displayType == 3) {
            clazz = PackagePurchaseForDisplayTypeThreeActivity.class;
        } else if (displayType == 5) {
            clazz = PackagePurchaseForDisplayTypeFiveActivity.class;
        }
        PackagePurchaseForCampaignBaseActivity.start(this, currentPhoneInfoCanApply, clazz);
    }

    @Override
    public void requestPhoneNumberListFailedOrEmpty() {
        // super is not called here. The list stays visible but is emptied with null data, and the
        // header switches to a white background with the no-match notice.
        listView.setVisibility(View.VISIBLE);
        listAdapter.setListData(null);

        flContainer.setBackgroundColor(activity.getResources().getColor(R.color.white));
        tvNoMatchNotice.setVisibility(View.VISIBLE);
        tvMatchNotice.setVisibility(View.GONE);
    }

    @Override
    public void requestPhoneNumberListSucceed() {
        // The base class fills the list first. The header then restores the default background,
        // swaps to the match notice and records the area code that produced results.
        super.requestPhoneNumberListSucceed();

        flContainer.setBackgroundColor(activity.getResources().getColor(R.color.bg_default));
        tvNoMatchNotice.setVisibility(View.GONE);
        tvMatchNotice.setVisibility(View.VISIBLE);
        PhoneNumberBuyTracker.INSTANCE.trackPhoneNumberListInfo(areaCode);
    }
}
