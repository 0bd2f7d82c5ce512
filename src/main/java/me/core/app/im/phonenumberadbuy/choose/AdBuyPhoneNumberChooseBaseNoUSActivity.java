/*
 * Base screen that fetches and lists phone numbers a user can pick for an ad-driven purchase, for
 * the country and area code passed in the intent. onCreate builds the views, then initData reads
 * the extras, opens a 20-second waiting dialog and starts the asynchronous list query. The HTTP
 * callback dismisses the dialog and either fills the shared phoneList and shows it through the
 * adapter, or falls back to requestPhoneNumberListFailedOrEmpty. Tapping a row stores the choice
 * in currentPhoneInfoCanApply and calls gotoPayPhoneNumber. Subclasses supply the header layout
 * and may override the title, header, empty-state and payment steps.
 */
package me.core.app.im.phonenumberadbuy.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

import apptype.UrlConstants;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.pay.AdBuyPhoneNumberPayActivity;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.ToastUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import me.syvovik.im.core.edgehttp.DtRequestFailedReason;
import me.syvovik.im.core.edgehttp.DtRequestParams;
import me.syvovik.im.core.edgehttp.RequestMethod;

import org.json.JSONObject;

public abstract class AdBuyPhoneNumberChooseBaseNoUSActivity extends DTActivity {

    private static final java.lang.String TAG = "AdBuyPhoneNumberChooseBaseNoAdActivity";
    public static final String INTENT_ISOCC_KEY = "iso_cc";
    public static final String INTENT_KEY_AREA_CODE = "area_code";
    protected static final String DEFAULT_ISO_CC = "US";
    protected static final int REQUEST_CODE_FOR_AD_BUY_PAY = 100;
    protected static final int PAGE_COUNT = 10;
    /**
     * Upper bound on how many returned numbers are kept; it is static and not final, so a change
     * here affects every instance.
     */
    protected static int MAX_COUNT = PAGE_COUNT;

    private ArrayList<PrivatePhoneInfoCanApply> phoneList = new ArrayList<>();


    /**
     * Stays "US" when the intent carries no extras; initData also falls back to "US" when the
     * extra is missing or empty.
     */
    protected String isoCC = DEFAULT_ISO_CC; // from intent
    protected String areaCode = ""; // from intent
    protected boolean isFromAdGuide;

    /** Views **/
    protected AdBuyPhoneNumberChooseAdapter listAdapter;
    protected ListView listView;
    private LinearLayout llNoMatched;

    protected PrivatePhoneInfoCanApply currentPhoneInfoCanApply;


    /* **************************************************** Abstracts ***************************************************** */
    public abstract int getHeaderLayoutResID();

    public void updateHeader() {

    }

    public void updateTitle() {

    }

    public boolean isUSA(String isoCC) {
        return DEFAULT_ISO_CC.equals(isoCC);
    }

    /* **************************************************** Life Cycle ***************************************************** */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                handleBackNavigation();
            }
        });
        setContentView(R.layout.activity_ad_buy_phone_number_choose_base);

        // Must be set before initView, which inflates the list header with this context and uses
        // it for toasts in the empty state.
        activity = this;
        isFromAdGuide = AdBuyPhoneNumberManager.getInstance().isFromAdGuide();
        // initView runs before initData because the request callbacks and the timeout touch
        // listView, llNoMatched and listAdapter.
        initView();
        initData();
        updateTitle();
        updateHeader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected Activity activity;


    /* **************************************************** Init ***************************************************** */
    public void initView() {
        View back = findViewById(R.id.view_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBackPressed();
            }
        });

        llNoMatched = (LinearLayout) findViewById(R.id.ll_no_matched);

        listView = (ListView) findViewById(R.id.list_view);
        // The header takes list position 0, which is why the item click handler ignores position 0
        // and subtracts the header count.
        View headerView = View.inflate(activity, getHeaderLayoutResID(), null);
        listView.addHeaderView(headerView, null, true);

        listAdapter = new AdBuyPhoneNumberChooseAdapter(this);
        listView.setAdapter(listAdapter);
    }

    public void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            areaCode = intent.getExtras().getString(INTENT_KEY_AREA_CODE, "");
            isoCC = intent.getExtras().getString(INTENT_ISOCC_KEY, "");
            if (TextUtils.isEmpty(isoCC)) {
                isoCC = DEFAULT_ISO_CC;
            }
        }
        FBEventForAdBuy.getInstance().sendShowSelectPhonePageEvent(isoCC);
        TZLog.i(TAG, "ADBuy, initData isoCC=" + isoCC);

        // The dialog is opened before the request so the callback's dismissWaitingDialog has a
        // dialog to close; if 20000 ms pass first, the timeout shows the empty state and, for "US"
        // only, also logs a timeout event with the area code.
        showWaitingDialog(20000, R.string.wait, new TimeoutCallback() {
            @Override
            public void onTimeout() {
                requestPhoneNumberListFailedOrEmpty();
                if (DEFAULT_ISO_CC.equals(isoCC)) {
                    TZEventForAdBuy.eventForAdBuyChooseWithUSFailInfo("adbuy_us_request_timeout", areaCode);
                }
            }
        });
        requestPhoneNumberListByAreaCode();
    }


    /* **************************************************** Callbacks ***************************************************** */
    public void handleBackNavigation() {
        // The page closes before the back-click event is sent, so the event goes out regardless of
        // what the next screen does.
        finish();
        FBEventForAdBuy.getInstance().sendClickBackInPhoneListPageEvent();
    }

    /* **************************************************** Others ***************************************************** */
    public void requestPhoneNumberList(final String npa) {
        String service = "http://api-dev.example:9230";
        if (!CommonUtil.isDevMode()) {
            service = "https://api.example";
        }

        // The query always carries country, device id and user id; the area code is added only
        // when npa is non-empty, and it must then be all digits because Integer.parseInt throws on
        // anything else before any request is sent.
        DtRequestParams params = new DtRequestParams();
        params.add("isoCC", isoCC);
        params.add("deviceId", TpClient.getInstance().getDeviceId());
        params.add("userId", DtAppInfo.getInstance().getUserIdValue());
        if (!TextUtils.isEmpty(npa)) {
            params.add("areaCode", Integer.parseInt(npa));
        }

        new DtHttpUtil.Builder()
                .server(UrlConstants.local(service))
                .path("/number/query/list")
                .requestParams(params)
                .requestMethod(RequestMethod.Get)
                .callBack(new DtRequestCallBack<Object>() {
                    @Override
                    public void onRequestFailed(DtRequestFailedReason requestFailedReason) {
                        super.onRequestFailed(requestFailedReason);
                        // Failure dismisses the dialog and shows the empty state.
                        dismissWaitingDialog();
                        requestPhoneNumberListFailedOrEmpty();
                    }

                    @Override
                    public void onRequestSuccessful(Object data) {
                        TZLog.i(TAG, "ADBuy, requestAreaCode onRequestSuccessful");
                        dismissWaitingDialog();
                        try {
                            // A response that is not a LinkedTreeMap leaves the view unchanged
                            // except for the dismissed dialog; neither the list nor the empty
                            // state is shown.
                            if (data instanceof LinkedTreeMap) {
                                Gson gson = new Gson();
                                JsonObject respJsonObject =  gson.toJsonTree(data)
                                        .getAsJsonObject();
                                // Result is read as a float and only the value 1 counts as
                                // success; any other value, a missing field or a parse error ends
                                // in the empty state.
                                float result = respJsonObject.get("Result").getAsFloat();

                                if (result == 1) {
                                    JsonArray infoArray = respJsonObject.get("data").getAsJsonArray();

                                    // At most MAX_COUNT entries are taken, for example 25 returned
                                    // entries with MAX_COUNT 10 give count 10; a zero-length array
                                    // shows the empty state without touching the existing list.
                                    int count = Math.min(infoArray.size(), MAX_COUNT);
                                    if (count == 0) {
                                        requestPhoneNumberListFailedOrEmpty();
                                        return;
                                    }

                                    // The shared list is cleared only after a non-empty result, so
                                    // earlier entries are replaced rather than appended to.
                                    getPhoneList(AdBuyPhoneNumberChooseBaseNoUSActivity.this).clear();
                                    for (int i = 0; i < count; i++) {
                                        JsonObject getObject = infoArray.get(i).getAsJsonObject();

                                        // Each Gson object is re-serialised to text and parsed
                                        // into an org.json object, because
                                        // PrivatePhoneInfoCanApply.fromJSONObject takes that type.
                                        JSONObject phoneInfoObject = new JSONObject(getObject.toString());
                                        PrivatePhoneInfoCanApply phoneItem = PrivatePhoneInfoCanApply.fromJSONObject(phoneInfoObject);
                                        getPhoneList(AdBuyPhoneNumberChooseBaseNoUSActivity.this).add(phoneItem);
                                    }


                                    AdBuyPhoneNumberChooseBaseNoUSActivity activity = AdBuyPhoneNumberChooseBaseNoUSActivity.this;
                                    showPhoneNumberList(activity, getPhoneList(activity));

                                }else {
                                    requestPhoneNumberListFailedOrEmpty();
                                    TZLog.e(TAG, "ADBuy, requestAreaCode response empty");
                                }
                            }

                        } catch (Exception e){
                            // Any exception while parsing, including a bad entry partway through
                            // the loop, sends the page to the empty state even if some items were
                            // already added.
                            e.printStackTrace();
                            requestPhoneNumberListFailedOrEmpty();
                        }
                    }

                })
                .build()
                .executeAsync();
    }

    public void requestPhoneNumberListByAreaCode() {
        // 美国 3 位的 areaCode ，无论是 6 位还是 3 位，最后传 3 位。其他国家 3 位，直接传 3 位；6 位，也传 3 位
        String npanxx = "";
        String npa;

        // npanxx is filled only for six-character codes and is used only in the log line below;
        // the request always receives npa.
        if (areaCode.length() == 6) {
            npanxx = areaCode;
        }

        // npa is the first three characters when the code is longer than two, for example "415555"
        // gives "415" and "415" stays "415"; shorter codes pass through unchanged, so "" sends no
        // area code at all.
        if (areaCode.length() > 2) {
            npa = areaCode.substring(0, 3);
        } else {
            npa = areaCode;
        }

        TZLog.i(TAG, "ADBuy, requestPhoneNumberListByAreaCode request npanxx=" + npanxx + " npa=" + npa + " isoCC=" + isoCC);
        requestPhoneNumberList(npa);

    }

    /**
     * Called only through showPhoneNumberList after a successful parse; the size of the response
     * argument is used for the events, while the adapter is always given phoneList itself.
     */
    private void showCanApplyPhoneNumberList(ArrayList<PrivatePhoneInfoCanApply> response) {
        TZLog.i(TAG, "ADBuy, showCanApplyPhoneNumberList response phones size=" + response.size());
        TZEventForAdBuy.showMultiCountryNumberPage(response.size());

        requestPhoneNumberListSucceed();

        FBEventForAdBuy.getInstance().sendPhoneNumberListInfoEvent(response.size(), areaCode, isoCC);
        listAdapter.setListData(phoneList);

        // The listener is installed only once a list has loaded, so taps before that do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TZLog.d(TAG, "ADBuy, onItemClick, position=" + position);
                if (position == 0) {
                    return;
                }

                // Only positions up to the adapter's item count are accepted; clickPosition maps
                // the list position to an adapter index, for example position 3 with one header
                // gives item 2.
                if (position <= listAdapter.getCount()) {
                    int clickPosition = position - listView.getHeaderViewsCount();
                    currentPhoneInfoCanApply = listAdapter.getItem(clickPosition);
                    if (currentPhoneInfoCanApply != null) {
                        TZLog.i(TAG, "ADBuy, onItemClick and gotoPayPhoneNumber, clickPosition=" + clickPosition + " phoneNumber=" + currentPhoneInfoCanApply.phoneNumber + " phoneType=" + currentPhoneInfoCanApply.phoneType + " isoCountryCode=" + currentPhoneInfoCanApply.isoCountryCode);
                        TZEventForAdBuy.clickSelectNumber();
                        gotoPayPhoneNumber();
                    }
                }
            }
        });
    }

    /**
     * Shared fallback for timeout, network failure, empty data, a non-1 Result and parse
     * exceptions: it hides the list, shows the no-match view and toasts a notice.
     */
    public void requestPhoneNumberListFailedOrEmpty() {
        llNoMatched.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        ToastUtil.showMessage(activity, R.string.privatenumber_advertisingvolume_order_countrychoosevoidtips);
    }

    public void requestPhoneNumberListSucceed() {
        llNoMatched.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * The chosen item's country code is overwritten with this page's isoCC before it is handed to
     * the pay screen with request code 100.
     */
    public void gotoPayPhoneNumber() {

        if (currentPhoneInfoCanApply == null) {
            return;
        }
        currentPhoneInfoCanApply.isoCountryCode =  isoCC;
        TZLog.i(TAG, "ADBuy, normal go to pay purchase page");
        AdBuyPhoneNumberPayActivity.startForResult(this, currentPhoneInfoCanApply, REQUEST_CODE_FOR_AD_BUY_PAY);
    }


    /* **************************************************** Getter & Setter ***************************************************** */
    public static ArrayList getPhoneList(AdBuyPhoneNumberChooseBaseNoUSActivity activity) {
        return activity.phoneList;
    }

    public static void showPhoneNumberList(AdBuyPhoneNumberChooseBaseNoUSActivity activity, ArrayList canApplyPhoneList) {
        activity.showCanApplyPhoneNumberList(canApplyPhoneList);
    }

}
