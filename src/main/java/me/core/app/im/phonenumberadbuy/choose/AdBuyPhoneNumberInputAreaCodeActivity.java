/*
 * Collects an area code from the user, checks it with the server and opens the matching number
 * list. start() decides whether the caller lands on this page or on a country list. initView
 * stores the ad-guide flag in AdBuyPhoneNumberManager so later screens can read it. The submit
 * button enables only after VerifyCodeView reports complete input. A submit calls requestAreaCode,
 * whose callback either navigates through goToNumberList or shows up to two clickable suggested
 * codes through updateResponseUI. The static …From and get… helpers let anonymous callbacks reach
 * private members.
 */
package me.core.app.im.phonenumberadbuy.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import apptype.UrlConstants;
import me.core.app.im.activity.CallSettingActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.buy.CountryListOfPhoneNumberActivity;
import me.core.app.im.phonenumberadbuy.choose.verifycode.VerifyCodeView;
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.registerguide.CampaignConfigMgr;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.edgehttp.DtHttpRequest;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import me.syvovik.im.core.edgehttp.DtRequestFailedReason;
import me.syvovik.im.core.edgehttp.DtRequestParams;
import me.syvovik.im.core.edgehttp.RequestMethod;

import app.analytics3.PhoneNumberBuyTracker;

public class AdBuyPhoneNumberInputAreaCodeActivity extends DTActivity implements View.OnClickListener {

    private static final String TAG = "AdBuyPhoneNumberInputAreaCodeActivity";
    private static final String DEFAULT_ISO_CC = "US";

    public static final String INTENT_ISOCC_KEY = "INTENT_ISOCC_KEY";
    public static final String INTENT_KEY_IS_FROM_AD_GUIDE = "isFromAdGuide";

    /**
     * ISO country code for the flow. initView falls back to "US" when the extra is missing or
     * empty, so later isUSA/isCanada calls see a non-null value.
     */
    private String countryNameWithCC = "";
    private Button btnSubmit;
    private TextView mTvChooseSearchLabel;
    private VerifyCodeView verifyCodeView;
    private TextView tvAreaCodeTip;

    private void initView() {
        Intent intent = getIntent();
        boolean isFromAdGuide = intent.getBooleanExtra(INTENT_KEY_IS_FROM_AD_GUIDE, false);
        AdBuyPhoneNumberManager numberManager = AdBuyPhoneNumberManager.getInstance();
        // The flag goes into the shared manager because the server callback and suggestion clicks
        // read it back from there, not from the intent.
        numberManager.setFromAdGuide(isFromAdGuide);
        //2. UI设置
        View backView = findViewById(R.id.view_back);
        TextView tvTitle = findViewById(R.id.tv_title);
        // From the ad guide there is no back arrow, and the title is re-centered with fresh layout
        // params.
        if (isFromAdGuide) {
            backView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tvTitle.setLayoutParams(rlp);
        } else {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(this);
        }
        btnSubmit = findViewById(R.id.btn_submit);
        tvAreaCodeTip = findViewById(R.id.tv_areacode_tip);
        verifyCodeView = findViewById(R.id.verify_code_view);
        //监控输入框输入字符回调
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The submit button starts usable only once all digits are in. Invalid content
                // disables it again and resets the digit colour, undoing the red that
                // updateResponseUI sets.
                getSubmitButton(AdBuyPhoneNumberInputAreaCodeActivity.this).setEnabled(true);
            }

            @Override
            public void invalidContent() {
                getSubmitButton(AdBuyPhoneNumberInputAreaCodeActivity.this).setEnabled(false);
                //重置输入框颜色
                getVerifyCodeView(AdBuyPhoneNumberInputAreaCodeActivity.this).updateTextColor(R.color.app_theme_base_blue);
            }
        });
        btnSubmit.setOnClickListener(this);
        //3. Content
        countryNameWithCC = intent.getStringExtra(INTENT_ISOCC_KEY);
        if (TextUtils.isEmpty(countryNameWithCC)) {
            countryNameWithCC = DEFAULT_ISO_CC;
        }
        mTvChooseSearchLabel = (TextView) findViewById(R.id.tv_choose_search_label);
        // The US search label is set first and replaced only for an exact "CA" code. Every other
        // country keeps the US label.
        mTvChooseSearchLabel.setText(R.string.number_choose_search_us);
        if (isCanada(countryNameWithCC)) {
            mTvChooseSearchLabel.setText(R.string.number_choose_search_canda);
        }
        showSoftInput();

        TZEventForAdBuy.showInputAreaCodePage();
    }

    private void requestAreaCode() {
        showWaitingDialog(R.string.wait);
        String privateUrl = UrlConstants.local(CommonUtil.isDevMode() ? "http://test.server.example:9230" : "https://api.server.example");
        // The code is read once here. Both the request parameter and the match test in the
        // callback use this same value.
        String areaCode = verifyCodeView.getEditContent();
        //页面数据上报
        if (isUSA(countryNameWithCC)) {
            PhoneNumberBuyTracker.INSTANCE.trackShowInputAreaCodePage(areaCode);
        }
        DtRequestParams dtRequestParams = new DtRequestParams();
        dtRequestParams.add("isoCc", countryNameWithCC);
        dtRequestParams.add("deviceId", TpClient.getInstance().getDeviceId());
        dtRequestParams.add("userId", DtAppInfo.getInstance().getUserIdValue());
        dtRequestParams.add("areaCode", areaCode);
        DtHttpRequest dthttpUtil = new DtHttpUtil.Builder()
                .server(privateUrl)
                .path("/number/areacode/getAreaCode")
                .requestParams(dtRequestParams)
                .requestMethod(RequestMethod.Get)
                .callBack(new DtRequestCallBack<Object>() {
                    @Override
                    public void onRequestFailed(DtRequestFailedReason reason) {
                        // A failure is only logged, using the exception message when one exists,
                        // and the waiting dialog is closed. The page stays as it was, so the user
                        // can submit again.
                        super.onRequestFailed(reason);
                        String errorMsg = "";
                        if (reason.getErrorException() != null && reason.getErrorException().getMessage() != null) {
                            errorMsg = reason.getErrorException().getMessage();
                        }
                        TZLog.e(TAG, "ADBuy, requestAreaCode onRequestFailed errorMsg=" + errorMsg);
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onRequestSuccessful(Object result) {
                        TZLog.i(TAG, "ADBuy, requestAreaCode onRequestSuccessful");
                        dismissWaitingDialog();
                        try {
                            // Gson hands back untyped JSON as a LinkedTreeMap with numbers as
                            // doubles, so the tree is rebuilt and "Result" is read as a number
                            // compared with 1. A missing key throws and ends in the catch, leaving
                            // the page unchanged.
                            if (result instanceof LinkedTreeMap) {
                                JsonElement jsonElement = new Gson().toJsonTree(result);
                                JsonObject jsonObject = jsonElement.getAsJsonObject();
                                if (jsonObject.get("Result").getAsFloat() == 1) {
                                    JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
                                    List<String> areaCodeList = new ArrayList<>();
                                    // The scan stops at the first entry equal to the typed code.
                                    // Non-matching entries seen before it are kept as suggestions,
                                    // capped at two. For typed "999" and data ["212","646","718"],
                                    // the suggestions become ["212","646"].
                                    for (int index = 0; index < jsonArray.size(); index++) {
                                        String areaCodeItem = jsonArray.get(index).getAsString();
                                        if (areaCode.equals(areaCodeItem)) {
                                            boolean isFromAdGuide = AdBuyPhoneNumberManager.getInstance().isFromAdGuide();
                                            int sourceType = isFromAdGuide ? 1 : 0;
                                            FBEventForAdBuy.getInstance().sendByInputAreaCodeEvent(sourceType);
                                            //发送用户输入区号跳转下一个页面
                                            goToNumberListFrom(AdBuyPhoneNumberInputAreaCodeActivity.this, areaCode);
                                            // Passing null clears any earlier suggestion tip and
                                            // red colouring after leaving for the list page.
                                            updateResponseUIFrom(AdBuyPhoneNumberInputAreaCodeActivity.this, null);
                                            return;
                                        } else {
                                            if (areaCodeList.size() < 2) {
                                                areaCodeList.add(areaCodeItem);
                                            }
                                        }
                                    }
                                    // With Result 1 but an empty data array, nothing is shown
                                    // beyond closing the waiting dialog.
                                    if (areaCodeList.size() > 0) {
                                        updateResponseUIFrom(AdBuyPhoneNumberInputAreaCodeActivity.this, areaCodeList);
                                        return;
                                    }
                                } else {
                                    TZLog.e(TAG, "ADBuy, requestAreaCode response empty");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build();
        dthttpUtil.executeAsync();
    }

    public static void goToNumberListFrom(AdBuyPhoneNumberInputAreaCodeActivity activity, String areaCode) {
        activity.goToNumberList(areaCode);
    }

    private void goToNumberList(String areaCode) {
        // Only an exact "US" goes to the US choose screen. Every other code goes to the non-US
        // screen along with the country code.
        if (isUSA(countryNameWithCC)) {
            AdBuyPhoneNumberChooseWithUSActivity.start(AdBuyPhoneNumberInputAreaCodeActivity.this, areaCode);
        } else {
            AdBuyPhoneNumberChooseNotUSActivity.start(AdBuyPhoneNumberInputAreaCodeActivity.this, areaCode, countryNameWithCC);
        }
    }

    public static void updateResponseUIFrom(AdBuyPhoneNumberInputAreaCodeActivity activity, List areaCodeList) {
        activity.updateResponseUI(areaCodeList);
    }

    //服务器返回不存在，提供提供区号更新输入框样式，触发弹起输入键盘
    private void updateResponseUI(List<String> areaCodeList) {
        // With no suggestions, the tip is hidden and the digits return to blue.
        if (StrUtils.size(areaCodeList) == 0) {
            tvAreaCodeTip.setVisibility(View.GONE);
            verifyCodeView.updateTextColor(R.color.app_theme_base_blue);
            return;
        }
        int areaCodeSize = areaCodeList.size();
        // Builds the visible list by joining entries with ", ", so ["212","646"] gives "212, 646".
        // The same codes go into areaCodeArr so setSpanText can make each one clickable.
        String areaCodeStrs = areaCodeList.get(0);
        String[] areaCodeArr = new String[areaCodeSize];
        for (int index = 0; index < areaCodeSize; index++) {
            String areaCodeStr = areaCodeList.get(index);
            areaCodeArr[index] = areaCodeStr;
            if (index > 0) {
                areaCodeStrs += ", " + areaCodeStr;
            }
        }
        String tipText = "Please enter a valid area code to continue. You can enter like: " + areaCodeStrs;
        // The listeners are matched by position to the span codes. Each click records a
        // recommended-code event with source type 1 for ad-guide entries and 0 otherwise, then
        // opens the list for that suggestion.
        View.OnClickListener[] onClickListenerArr = new View.OnClickListener[]{
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isFromAdGuide = AdBuyPhoneNumberManager.getInstance().isFromAdGuide();
                        int sourceType = isFromAdGuide ? 1 : 0;
                        FBEventForAdBuy.getInstance().sendByRecomAreaCodeEvent(sourceType);
                        goToNumberList(areaCodeList.get(0));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isFromAdGuide = AdBuyPhoneNumberManager.getInstance().isFromAdGuide();
                        int sourceType = isFromAdGuide ? 1 : 0;
                        FBEventForAdBuy.getInstance().sendByRecomAreaCodeEvent(sourceType);
                        goToNumberList(areaCodeList.get(1));
                    }
                }
        };
        StrUtils.setSpanText(tvAreaCodeTip, tipText, areaCodeArr, R.color.app_theme_base_blue, false, onClickListenerArr);
        tvAreaCodeTip.setVisibility(View.VISIBLE);
        // Red digits and a reopened keyboard signal that the typed code was rejected and invite a
        // new entry.
        verifyCodeView.updateTextColor(R.color.red);
        showSoftInput();
    }

    private boolean isUSA(String isoCc) {
        // Case-sensitive exact match, so "us" is not treated as the US.
        return isoCc.equals("US");
    }

    private boolean isCanada(String isoCc) {
        return isoCc.equals("CA");
    }

    public static void handleBackNavigationFrom(AdBuyPhoneNumberInputAreaCodeActivity activity) {
        activity.handleBackNavigation();
    }

    private void handleBackNavigation() {
        // Called from the back callback registered in onCreate. The view_back click reaches it
        // through dispatchBackPressed.
        finish();
        FBEventForAdBuy.getInstance().sendAeraCodeClickBackEvent();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_submit) {
            requestAreaCode();
        } else if (viewId == R.id.view_back) {
            dispatchBackPressed();
        } else if (viewId == R.id.tv_test) {
            // tv_test gets this listener only in dev mode, so this branch runs only there.
            startActivity(new Intent(this, CallSettingActivity.class));
        }
    }

    public static VerifyCodeView getVerifyCodeView(AdBuyPhoneNumberInputAreaCodeActivity activity) {
        return activity.verifyCodeView;
    }

    public static Button getSubmitButton(AdBuyPhoneNumberInputAreaCodeActivity activity) {
        return activity.btnSubmit;
    }

    private void showSoftInput() {
        // The keyboard is requested 300 ms later on a new Handler instead of at once. It runs on
        // the looper of the thread that posts it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //弹起键盘
                ToolsForAll.ShowInputMethod(AdBuyPhoneNumberInputAreaCodeActivity.this);
            }
        }, 300);
    }

    public static void start(Activity activity, boolean isFromAdGuide) {
        // While the unfinished non-US ad-buy flow applies, the caller goes to the country list
        // instead of this page. In both cases an ad-guide caller is finished, so back does not
        // return to it.
        boolean isNewNotUSFlow = CampaignConfigMgr.getInstance().isNotUSUserWithAdBuyNotFinished();
        if (isNewNotUSFlow) {
            TZLog.i(TAG, "goto CountryListOfPhoneNumberActivity");
            CountryListOfPhoneNumberActivity.start(activity);
        } else {
            TZLog.i(TAG, "goto AdBuyPhoneNumberInputAreaCodeActivity");
            Intent intent = new Intent(activity, AdBuyPhoneNumberInputAreaCodeActivity.class);
            intent.putExtra(INTENT_KEY_IS_FROM_AD_GUIDE, isFromAdGuide);
            activity.startActivity(intent);
        }
        if (isFromAdGuide) {
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back callback is registered before the layout is set. Both system back and the back
        // arrow send the click-back event and close the page.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                handleBackNavigationFrom(AdBuyPhoneNumberInputAreaCodeActivity.this);
            }
        });
        setContentView(R.layout.activity_ad_buy_phone_number_input_areacode);
        initView();
        if (CommonUtil.isDevMode()) {
            TextView tvTest = (TextView) findViewById(R.id.tv_test);
            tvTest.setVisibility(View.VISIBLE);
            tvTest.setOnClickListener(this);
        }
    }
}
