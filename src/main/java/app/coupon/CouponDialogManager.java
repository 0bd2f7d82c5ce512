/*
 * Shows an in-app purchase offer dialog and fills it in with a credit tier (200, 500 or 1000), an
 * optional bonus and the set of visible buttons. showCouponDialog first builds and shows the
 * dialog, then requests the cached product list and a coupon. Both the confirm callback and the
 * coupon success callback go through bindCouponViews, which picks the tier and calls
 * bindBonusView. The singleton's tierIndex, bonus and amount fields are reset at each bind,
 * written by bindBonusView, and read later by the click listeners for tracking labels and for the
 * tier passed to the purchase screen. The product list cached in BillingMgr, filled by handleEvent
 * after requestProductList, decides both tier selection and bonus matching.
 */
package app.coupon;

import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.billing.BillingMgr;
import app.checkin.net.CouponIapBonus;
import app.checkin.net.CouponManager;
import app.miravo.MiraVoManager;

import app.stats.GaTracker;
import app.stats.TrackingEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.call.CallRateInfo;
import me.core.app.im.datatype.DTIAPCouponInfoResponse;
import me.core.app.im.googleplay.GooglePlayBillingClient;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.MiraVoOutOfBalanceManager;
import me.core.app.im.mvp.libs.widget.CustomDialogFragment;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that shows the IAP coupon dialog, handles the coupon logic
 * and caches the virtual product list.
 */
public class CouponDialogManager implements UiEventListener {
    //Dialog type to be displayed for distinguishing
    public static int TYPE_NORMAL = 1;
    /**
     * These type values are passed through the show methods. They are placed at the start of every
     * tracking label and compared in trackPurchaseType, bindCouponViews and bindBonusView. They
     * are public and non-final, so assigning one of them changes all those comparisons.
     */
    public static int TYPE_ENHANCEMENT = 2;
    public static int TYPE_GET_FREE = 3;
    public static int TYPE_BONUS = 4;
    /**
     * bindCouponViews has no branch for TYPE_SPECIAL, so a coupon dialog of this type never
     * reaches bindBonusView there. bindBonusView hides the get-free-credit link for this type.
     */
    public static int TYPE_SPECIAL = 20;

    /**
     * Holds the dialog created by the latest showCouponDialog call, so that a second call returns
     * early while it is showing. showDefaultDialog uses its own local builder and never sets this
     * field.
     */
    public CustomDialogFragment.Builder dialog;
    /**
     * Stays -1 until setTierIndexForAmount maps an amount. The purchase buttons pass it to
     * PurchaseActivity.launch when clicked. It is set only while a product list is cached, so
     * after a reset with no cached list it stays -1.
     */
    public int tierIndex = -1;
    /**
     * bonus and amount use -100 as a "not yet bound" value. That value appears in click tracking
     * labels if a button is pressed before bindBonusView runs. bonus is only written when
     * bindBonusView has a non-empty bonus list.
     */
    public int bonus = -100;
    public int amount = -100;


    /**
     * Returns the builder kept by showCouponDialog. It is null before the first call and is not
     * cleared on dismiss here.
     */
    public CustomDialogFragment.Builder getDialog() {
        return dialog;
    }

    /**
     * The instance is created when InstanceHolder is first initialized. The JVM does that once and
     * thread-safely, on the first access to INSTANCE.
     */
    public static CouponDialogManager getInstance() {
        return CouponDialogManager.InstanceHolder.INSTANCE;
    }

    public static abstract class InstanceHolder {
        public static CouponDialogManager INSTANCE = new CouponDialogManager();
    }

    public CouponDialogManager() {
    }

    /**
     * Always returns null. Callers therefore start with a null bonus list. bindCouponViews
     * replaces it only when the response carries coupons, and bindDefaultViews keeps it, so
     * bindBonusView takes its no-bonus branch there.
     */
    public ArrayList getBonusList() {
        return null;
    }

    /**
     * Maps the amount to one product id and returns the bonus of the first list entry with that
     * id. 200 maps to AP001, 500 to AP002 and 1000 to AP003, each with a two-letter prefix.
     * Example: amount 500 in the package accepted by isAppPackage looks for "DTAP002", otherwise
     * for "TKAP002". Any other amount, or no matching id, returns 0, which bindBonusView treats as
     * no bonus. The list must be non-null; bindBonusView only calls this with a non-empty list.
     */
    public final int findBonusCredits(ArrayList<CouponIapBonus> bonusList, int amount) {
        int count = bonusList.size();
        TZLog.i("CouponDialogManager", "count=" + count);
        TZLog.i("CouponDialogManager", "amount=" + amount);
        String prefix;
        if (isAppPackage()) {
            prefix = "DT";
        } else {
            prefix = "TK";
        }
        // The amount check is repeated inside the loop. For an amount other than 200, 500 or 1000,
        // every entry is skipped and the result is 0. With duplicate ids, the earliest entry wins.
        for (int i = 0; i < count; i++) {
            TZLog.i("CouponDialogManager", "bonus=" + bonusList.get(i).toString());
            if (amount == 200) {
                if (bonusList.get(i).getProductId().equals(prefix + "AP001")) {
                    return bonusList.get(i).getBonus();
                }
            } else if (amount == 500) {
                if (bonusList.get(i).getProductId().equals(prefix + "AP002")) {
                    return bonusList.get(i).getBonus();
                }
            } else if (amount == 1000) {
                if (bonusList.get(i).getProductId().equals(prefix + "AP003")) {
                    return bonusList.get(i).getBonus();
                }
            }
        }
        return 0;
    }

    /**
     * Only event 1296 is handled, which requestProductList registers for. The data is cast to the
     * product-list response. It is cached in BillingMgr only when its error code is 0. A failed or
     * null response leaves any earlier cached list in place.
     */
    @Override
    public void handleEvent(int eventType, Object data) {
        TZLog.i("CouponDialogManager", "handleEvent");
        switch (eventType) {
            case 1296:
                DTGetVirtualProductListResponse resProduct = (DTGetVirtualProductListResponse) data;
                TZLog.i("CouponDialogManager", "resProduct");
                if (resProduct != null) {
                    if (resProduct.getErrCode() == 0) {    //success
                        TZLog.i("CouponDialogManager", "resProduct=" + resProduct.toString());
                        //cache product data
                        BillingMgr.getInstance().setVirtualProductListResponse(resProduct);
                    }
                }
                break;
        }
    }

    @Override
    public void handleRefreshUI(int actionId, Object data) {

    }

    /**
     * Expects a JSON object with an array "creditsBonus" of objects, each holding a string
     * "productId" and an int "bonus". Example:
     * {"creditsBonus":[{"productId":"DTAP001","bonus":20}]} gives one entry with bonus 20. Any
     * exception during parsing, such as a missing key or a wrong value type, returns null rather
     * than a partial list. An empty array gives an empty list, which bindBonusView also treats as
     * no bonus.
     */
    public final ArrayList<CouponIapBonus> parseBonusList(String content) {
        TZLog.i("CouponDialogManager", "content=" + content);
        ArrayList<CouponIapBonus> bonusArrayList = null;
        try {
            JSONObject json = new JSONObject(content);
            JSONArray bonusArray = json.getJSONArray("creditsBonus");
            bonusArrayList = new ArrayList<>();
            for (int i = 0, n = bonusArray.length(); i < n; i++) {
                JSONObject bonusJson = bonusArray.getJSONObject(i);
                String productId = bonusJson.getString("productId");
                int bonus = bonusJson.getInt("bonus");

                CouponIapBonus couponIapBonus = new CouponIapBonus();
                couponIapBonus.setProductId(productId);
                couponIapBonus.setBonus(bonus);
                bonusArrayList.add(couponIapBonus);
            }
        } catch (Exception e) {
            return null;
        }
        return bonusArrayList;
    }

    /**
     * Records a load view of the purchase screen with a label chosen by type. NORMAL, ENHANCEMENT
     * and GET_FREE share the "[7]" label, and ENHANCEMENT also sends a click event. A type
     * matching none of the constants tracks nothing.
     */
    public final void trackPurchaseType(int type) {
        if (type == TYPE_NORMAL) {
            GaTracker.getInstance().trackLoadView(PurchaseActivity.tag, "[7]");
        } else if (type == TYPE_ENHANCEMENT) {
            GaTracker.getInstance().trackLoadView(PurchaseActivity.tag, "[7]");
            GaTracker.getInstance().trackClickEvent("purchase_enhancement", TrackingEvents.callingLowBalanceDialogClickGetCredits);
        } else if (type == TYPE_GET_FREE) {
            GaTracker.getInstance().trackLoadView(PurchaseActivity.tag, "[7]");
        } else if (type == TYPE_BONUS) {
            GaTracker.getInstance().trackLoadView(PurchaseActivity.tag, "[11]");
        } else if (type == TYPE_SPECIAL) {
            GaTracker.getInstance().trackLoadView(PurchaseActivity.tag, "[6]");
        }
    }

    /**
     * Sets the texts, resets the shared fields and wires the four click listeners before any early
     * return, so the buttons work in every fallback layout. It then chooses visibility in three
     * stages: fallbacks for a null response or an uncached product list, the coupon check, and
     * finally the type and amount routing into bindBonusView. Later stages only hide or reshow
     * views set visible earlier.
     */
    public final void bindCouponViews(final CustomDialogFragment.Builder dialog, final DTIAPCouponInfoResponse dtIAPCouponInfoResponse,
                                 final FragmentActivity activity, final int type, String title, String description) {
        ((TextView) dialog.findView(R.id.tv_des)).setText(Html.fromHtml(description));
        ((TextView) dialog.findView(R.id.tv_title)).setText(title);
        // Resets the values of a previous bind. This method runs twice per coupon dialog (on
        // confirm with null, then on coupon success), and the second run starts from the same
        // reset.
        tierIndex = -1;
        bonus = -100;
        amount = -100;

        // Each listener reads the get-free-credit visibility, amount and bonus at click time. It
        // joins them with the type into a label such as "1_500_100_false" before dismissing.
        dialog.findView(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean visible = dialog.findView(R.id.tv_get_free_credit).getVisibility() == View.VISIBLE;
                GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_click_close", type + "_" + getAmount(CouponDialogManager.this) + "_" + getBonus(CouponDialogManager.this) + "_" + visible, 0);
                dialog.dismiss();
            }
        });

        dialog.findView(R.id.tv_get_free_credit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean visible = dialog.findView(R.id.tv_get_free_credit).getVisibility() == View.VISIBLE;
                GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_click_get_free", type + "_" + getAmount(CouponDialogManager.this) + "_" + getBonus(CouponDialogManager.this) + "_" + visible, 0);
                dialog.dismiss();
                GetCreditsActivity.launch(activity);
            }
        });

        // Both purchase buttons launch PurchaseActivity with the tierIndex current at click time.
        // That is -1 if no tier was selected, for example when the product list was not cached.
        dialog.findView(R.id.tv_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean visible = dialog.findView(R.id.tv_get_free_credit).getVisibility() == View.VISIBLE;
                GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_click_purchase", type + "_" + getAmount(CouponDialogManager.this) + "_" + getBonus(CouponDialogManager.this) + "_" + visible, 0);
                dialog.dismiss();
                trackPurchaseType(type);
                PurchaseActivity.launch(activity, getTierIndex(CouponDialogManager.this));
            }
        });

        dialog.findView(R.id.cl_get_free_credit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean visible = dialog.findView(R.id.tv_get_free_credit).getVisibility() == View.VISIBLE;
                GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_click_purchase_with_bonus", type + "_" + getAmount(CouponDialogManager.this) + "_" + getBonus(CouponDialogManager.this) + "_" + visible, 0);
                dialog.dismiss();
                trackPurchaseType(type);
                PurchaseActivity.launch(activity, getTierIndex(CouponDialogManager.this));
            }
        });
        ArrayList<CouponIapBonus> bonusList = getBonusList();
        // A null response (the confirm path always passes one) shows only the plain purchase
        // button with generic text. It returns before the coupon cache or tier fields are touched,
        // so amount and bonus stay -100.
        if (dtIAPCouponInfoResponse == null) {
            TZLog.i("CouponDialogManager", "null==dtGetCouponInfoResponse");
            ((TextView) dialog.findView(R.id.tv_purchase)).setText(activity.getString(R.string.more_get_credits_purchase));
            dialog.findView(R.id.cl_get_free_credit).setVisibility(View.GONE);
            dialog.findView(R.id.tv_get_free_credit).setVisibility(View.GONE);

            GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_handle_condition", type + "_IAPCouponInfoResponse==null", 0);
            return;
        }
        //check the result of  getVirtuallist，if getFail，show normal item，not display coupon
        if (BillingMgr.getInstance().getVirtualProductListResponse() == null) {
            TZLog.i("CouponDialogManager", "getGlobalProductList...dtGetVirtualProductListResponse == null");
            ((TextView) dialog.findView(R.id.tv_purchase)).setText(activity.getString(R.string.more_get_credits_purchase));
            dialog.findView(R.id.cl_get_free_credit).setVisibility(View.GONE);
            dialog.findView(R.id.tv_get_free_credit).setVisibility(View.GONE);

            GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_handle_condition", type + "_ProductListResponse==null", 0);
            return;
        }
        // Both offer views are made visible first. Each later branch hides the ones it does not
        // want, so the final state depends on the order of the steps below.
        dialog.findView(R.id.cl_get_free_credit).setVisibility(View.VISIBLE);
        dialog.findView(R.id.tv_get_free_credit).setVisibility(View.VISIBLE);

        // The response is saved in the app.checkin.net CouponManager. That class is distinct from
        // the app.coupon CouponManager that requests coupons in showCouponDialog.
        CouponManager.getInstance().saveIapCoupons(dtIAPCouponInfoResponse);    //cache data
        List<DTCouponType> resCoupons = dtIAPCouponInfoResponse.getCoupons();
        // When coupons exist, the plain purchase button is hidden. The coupons are sorted by
        // descending discount, and the bonus list is parsed from the first coupon, the one with
        // the largest discount. If its content does not parse, bonusList becomes null.
        if (resCoupons != null && resCoupons.size() != 0) {
            TZLog.i("CouponDialogManager", "getCoupons success,=" + Arrays.toString(resCoupons.toArray()));
            dialog.findView(R.id.tv_purchase).setVisibility(View.GONE);

            //highest discount first
            Collections.sort(resCoupons, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareDiscount((DTCouponType) o1, (DTCouponType) o2);
                }
            });

            bonusList = parseBonusList(resCoupons.get(0).content);

        } else {
            // With no coupons, the bonus row is hidden and tv_purchase stays visible with its
            // layout text until bindBonusView sets the price.
            TZLog.i("CouponDialogManager", "getCoupons failure");
            dialog.findView(R.id.cl_get_free_credit).setVisibility(View.GONE);
        }
        //display related quota text according to different return values
        int amount = dtIAPCouponInfoResponse.getAmount();
        String phoneRate = dtIAPCouponInfoResponse.getPhone_rate();
        TZLog.i("CouponDialogManager", "type=" + type);
        TZLog.i("CouponDialogManager", "dtIAPCouponInfoResponse.getAmount()=" + amount);
        TZLog.i("CouponDialogManager", "dtIAPCouponInfoResponse.getPhone_rate()=" + phoneRate);
        // For NORMAL, the get-free-credit link stays visible only when the amount is 0 and the
        // rate is "Low_rate".
        if (type == TYPE_NORMAL) {
            if (amount == 0) {
                if ("High_rate".equals(phoneRate)) {
                    dialog.findView(R.id.tv_get_free_credit).setVisibility(View.GONE);
                    bindBonusView(dialog, bonusList, 500, type);
                } else if ("Low_rate".equals(phoneRate)) {
                    bindBonusView(dialog, bonusList, 200, type);
                }
            } else {//not return 0
                dialog.findView(R.id.tv_get_free_credit).setVisibility(View.GONE);
                if (amount == 1000) {
                    bindBonusView(dialog, bonusList, 1000, type);
                } else if (amount == 500) {
                    bindBonusView(dialog, bonusList, 500, type);
                } else if (amount == 200) {
                    if ("High_rate".equals(phoneRate)) {
                        bindBonusView(dialog, bonusList, 500, type);
                    } else if ("Low_rate".equals(phoneRate)) {
                        bindBonusView(dialog, bonusList, 200, type);
                    }
                }
            }
        } else if (type == TYPE_ENHANCEMENT) {
            dialog.findView(R.id.tv_get_free_credit).setVisibility(View.GONE);
            if (amount == 0) {
                if ("High_rate".equals(phoneRate)) {
                    dialog.findView(R.id.tv_get_free_credit).setVisibility(View.GONE);
                    bindBonusView(dialog, bonusList, 500, type);
                } else if ("Low_rate".equals(phoneRate)) {
                    bindBonusView(dialog, bonusList, 200, type);
                }
            } else {//not return 0
                dialog.findView(R.id.tv_get_free_credit).setVisibility(View.GONE);
                if (amount == 1000) {
                    bindBonusView(dialog, bonusList, 1000, type);
                } else if (amount == 500) {
                    bindBonusView(dialog, bonusList, 500, type);
                } else if (amount == 200) {
                    if ("High_rate".equals(phoneRate)) {
                        bindBonusView(dialog, bonusList, 500, type);
                    } else if ("Low_rate".equals(phoneRate)) {
                        bindBonusView(dialog, bonusList, 200, type);
                    }
                }
            }
        } else if (type == TYPE_GET_FREE) {
            dialog.findView(R.id.tv_get_free_credit).setVisibility(View.VISIBLE);
            if (amount == 0) {
                if ("High_rate".equals(phoneRate)) {
                    bindBonusView(dialog, bonusList, 500, type);
                } else if ("Low_rate".equals(phoneRate)) {
                    bindBonusView(dialog, bonusList, 200, type);
                }
            } else {//not return 0
                dialog.findView(R.id.tv_get_free_credit).setVisibility(View.GONE);
                if (amount == 1000) {
                    bindBonusView(dialog, bonusList, 1000, type);
                } else if (amount == 500) {
                    bindBonusView(dialog, bonusList, 500, type);
                } else if (amount == 200) {
                    if ("High_rate".equals(phoneRate)) {
                        bindBonusView(dialog, bonusList, 500, type);
                    } else if ("Low_rate".equals(phoneRate)) {
                        bindBonusView(dialog, bonusList, 200, type);
                    }
                }
            }
        } else if (type == TYPE_BONUS) {
            if (amount == 0) {
                if ("High_rate".equals(phoneRate)) {
                    bindBonusView(dialog, bonusList, 500, type);
                } else if ("Low_rate".equals(phoneRate)) {
                    bindBonusView(dialog, bonusList, 200, type);
                }
            } else {//not return 0
                dialog.findView(R.id.tv_get_free_credit).setVisibility(View.GONE);
                if (amount == 1000) {
                    bindBonusView(dialog, bonusList, 1000, type);
                } else if (amount == 500) {
                    bindBonusView(dialog, bonusList, 500, type);
                } else if (amount == 200) {
                    if ("High_rate".equals(phoneRate)) {
                        bindBonusView(dialog, bonusList, 500, type);
                    } else if ("Low_rate".equals(phoneRate)) {
                        bindBonusView(dialog, bonusList, 200, type);
                    }
                }


            }
        }
    }

    /**
     * Orders coupons by descending discount: a negative result puts the larger discount first.
     * Equal discounts return 0, and Collections.sort is stable, so those coupons keep their server
     * order.
     */
    private int compareDiscount(DTCouponType resCoupon1, DTCouponType resCoupon2) {
        if (resCoupon1.discount > resCoupon2.discount) {
            return -1;
        } else if (resCoupon1.discount < resCoupon2.discount) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Wires the same resets and listeners as bindCouponViews but has no coupon response. The tier
     * comes from gotoCharge: up to 200 picks 200, up to 500 picks 500, anything higher picks 1000.
     * Example: 350 picks 500, while 0 or a negative value picks 200. Because getBonusList returns
     * null, bindBonusView always takes its no-bonus branch here.
     */
    public final void bindDefaultViews(final CustomDialogFragment.Builder dialog, final FragmentActivity activity,
                                  String title, String description, int gotoCharge, final int type) {
        ((TextView) dialog.findView(R.id.tv_des)).setText(Html.fromHtml(description));
        ((TextView) dialog.findView(R.id.tv_title)).setText(title);
        tierIndex = -1;
        bonus = -100;
        amount = -100;

        dialog.findView(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean visible = dialog.findView(R.id.tv_get_free_credit).getVisibility() == View.VISIBLE;
                GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_click_close", type + "_" + getAmount(CouponDialogManager.this) + "_" + getBonus(CouponDialogManager.this) + "_" + visible, 0);
                dialog.dismiss();
            }
        });

        dialog.findView(R.id.tv_get_free_credit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean visible = dialog.findView(R.id.tv_get_free_credit).getVisibility() == View.VISIBLE;
                GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_click_get_free", type + "_" + getAmount(CouponDialogManager.this) + "_" + getBonus(CouponDialogManager.this) + "_" + visible, 0);
                dialog.dismiss();
                GetCreditsActivity.launch(activity);
            }
        });

        dialog.findView(R.id.tv_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean visible = dialog.findView(R.id.tv_get_free_credit).getVisibility() == View.VISIBLE;
                GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_click_purchase", type + "_" + getAmount(CouponDialogManager.this) + "_" + getBonus(CouponDialogManager.this) + "_" + visible, 0);
                dialog.dismiss();
                trackPurchaseType(type);
                PurchaseActivity.launch(activity, getTierIndex(CouponDialogManager.this));
            }
        });

        dialog.findView(R.id.cl_get_free_credit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean visible = dialog.findView(R.id.tv_get_free_credit).getVisibility() == View.VISIBLE;
                GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_click_purchase_with_bonus", type + "_" + getAmount(CouponDialogManager.this) + "_" + getBonus(CouponDialogManager.this) + "_" + visible, 0);
                dialog.dismiss();
                trackPurchaseType(type);
                PurchaseActivity.launch(activity, getTierIndex(CouponDialogManager.this));
            }
        });

        //check the result of  getVirtuallist，if getFail，show normal item，not display coupon
        if (BillingMgr.getInstance().getVirtualProductListResponse() == null) {
            TZLog.i("CouponDialogManager", "getGlobalProductList...dtGetVirtualProductListResponse == null");
            ((TextView) dialog.findView(R.id.tv_purchase)).setText(activity.getString(R.string.more_get_credits_purchase));
            dialog.findView(R.id.cl_get_free_credit).setVisibility(View.GONE);
            dialog.findView(R.id.tv_get_free_credit).setVisibility(View.GONE);

            GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_handle_condition", type + "_ProductListResponse==null", 0);
        }
        ArrayList<CouponIapBonus> bonusList = getBonusList();
        if (gotoCharge <= 200) {
            bindBonusView(dialog, bonusList, 200, type);
        } else if (gotoCharge <= 500) {
            bindBonusView(dialog, bonusList, 500, type);
        } else {
            bindBonusView(dialog, bonusList, 1000, type);
        }
    }

    /**
     * Returns true only for the two package names listed. findBonusCredits uses this to choose the
     * "DT" or "TK" product-id prefix.
     */
    public final boolean isAppPackage() {
        String pkg = DTApplication.getInstance().getApplicationInfo().packageName;
        if ("me.core.app.im".equals(pkg) || "me.core.app.im.debug".equals(pkg)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when some cached product's subject starts with exactly the digits of
     * gotoCharge. Splitting on each non-digit with limit -1 makes split[0] the digits before the
     * first non-digit. Example: "500 Credits" gives "500", which matches 500. "Credits 500" gives
     * an empty string and never matches. With no cached list, or an empty one, the result is
     * false.
     */
    public final boolean hasMatchingProduct(int gotoCharge) {
        DTGetVirtualProductListResponse virtualProductListResponse = BillingMgr.getInstance().getVirtualProductListResponse();
        if (virtualProductListResponse == null) {
            TZLog.i("CouponDialogManager", "getGlobalProductList...dtGetVirtualProductListResponse == null");
        } else {
            ArrayList<DTVirtualProduct> selfProductList = virtualProductListResponse.selfProductList; //normal list
            if (selfProductList != null && selfProductList.size() != 0) {
                TZLog.i("CouponDialogManager", "selfProductList!=null");
                int count = selfProductList.size();
                for (int i = 0; i < count; i++) {   //return true if the leading credits of the subject match
                    String subject = selfProductList.get(i).subject;
                    String[] split = subject.split("\\D", -1);
                    String credit = split[0];
                    TZLog.i("CouponDialogManager", "credits=" + credit);
                    if (("" + gotoCharge).equals(credit)) {
                        return true;
                    }
                }
            } else {
                TZLog.i("CouponDialogManager", "selfProductList==null");
            }
        }
        return false;
    }

    /**
     * Runs only when the network check passes. It also returns early when a non-empty
     * selfProductList is already cached, so a cached list is never refreshed here. Otherwise it
     * registers this object for event 1296, records the ISO code on GooglePlayBillingClient, and
     * requests the list. The response arrives later through handleEvent.
     */
    public void requestProductList() {
        if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
            if (BillingMgr.getInstance().getVirtualProductListResponse() != null && BillingMgr.getInstance().getVirtualProductListResponse().selfProductList != null && BillingMgr.getInstance().getVirtualProductListResponse().selfProductList.size() != 0) {
                TZLog.i("CouponDialogManager", "requestElraniaProductList != null");
                return;
            }
            TZLog.i("CouponDialogManager", "requestElraniaProductList ");
            UiEventDispatcher.getInstance().registerListener(1296, this);
            GooglePlayBillingClient.lastRequestISO = DTSystemContext.getISOCode();
            TpClient.getInstance().getVirtualProductList(1);
        }
    }

    /**
     * Maps a credit amount to the position passed to PurchaseActivity: 200 gives 0, 500 gives 1
     * and 1000 gives 2. Any other amount leaves tierIndex unchanged.
     */
    public final void setTierIndexForAmount(int amount) {
        //select the item position
        if (amount == 200) {
            tierIndex = 0;
        } else if (amount == 500) {
            tierIndex = 1;
        } else if (amount == 1000) {
            tierIndex = 2;
        }
    }

    /**
     * Records the amount, then chooses between the plain purchase button and the bonus row. With
     * no bonus list, or a bonus of 0, or a bonus whose credit has no matching product, the plain
     * button shows the price. Only a positive bonus with a matching product hides the plain button
     * and fills tv_bonus. Example: credit 500, list entry "DTAP002" with bonus 100, and a product
     * subject "500 …" together show the bonus text with 100.
     */
    public final void bindBonusView(CustomDialogFragment.Builder dialog, ArrayList<CouponIapBonus> bonusList, int credit, int type) {
        amount = credit;
        //only set the item position when the product list is available
        if (BillingMgr.getInstance().getVirtualProductListResponse() != null) {
            setTierIndexForAmount(credit);
        }
        boolean comparable = bonusList != null && bonusList.size() != 0;
        boolean enabledLogic = comparable;
        if (comparable) {
            // The bonus-row price is filled before the bonus is known. It is only seen if the row
            // stays visible.
            String fmtPrice = DTApplication.getInstance().getString(R.string.iap_purchase_credits, credit + "", DTApplication.getInstance().getString(R.string.credits));
            ((TextView) dialog.findView(R.id.tv_purchase_bonus)).setText(fmtPrice);

            TZLog.i("CouponDialogManager", "bonusList=" + Arrays.toString(bonusList.toArray()));
            //obtain bonus quotas based on sending amount
            int tempBonus = findBonusCredits(bonusList, credit);
            TZLog.i("CouponDialogManager", "bonus=" + tempBonus);
            // The bonus is stored for the click tracking labels. Without a bonus list this field
            // keeps its previous value.
            this.bonus = tempBonus;
            if (tempBonus == 0) {
                dialog.findView(R.id.cl_get_free_credit).setVisibility(View.GONE);
                dialog.findView(R.id.tv_purchase).setVisibility(View.VISIBLE);
                fmtPrice = DTApplication.getInstance().getString(R.string.iap_purchase_credits, credit + "", DTApplication.getInstance().getString(R.string.credits));
                ((TextView) dialog.findView(R.id.tv_purchase)).setText(fmtPrice);
            } else if (hasMatchingProduct(credit)) {
                //bonus & complete matching (success & purchase with bonus)
                TZLog.i("CouponDialogManager", "match success");
                dialog.findView(R.id.tv_purchase).setVisibility(View.GONE);
                fmtPrice = DTApplication.getInstance().getString(R.string.iap_credits_bonus, tempBonus + "", DTApplication.getInstance().getString(R.string.credits));
                ((TextView) dialog.findView(R.id.tv_bonus)).setText(fmtPrice);
            } else {
                //bonus & matching failure（fail & purchase）
                TZLog.i("CouponDialogManager", "match fail");
                dialog.findView(R.id.cl_get_free_credit).setVisibility(View.GONE);
                dialog.findView(R.id.tv_purchase).setVisibility(View.VISIBLE);
                fmtPrice = DTApplication.getInstance().getString(R.string.iap_purchase_credits, credit + "", DTApplication.getInstance().getString(R.string.credits));
                ((TextView) dialog.findView(R.id.tv_purchase)).setText(fmtPrice);
            }
        } else {
            //non-bonus processing logic
            String fmtPrice = DTApplication.getInstance().getString(R.string.iap_purchase_credits, credit + "", DTApplication.getInstance().getString(R.string.credits));
            ((TextView) dialog.findView(R.id.tv_purchase)).setText(fmtPrice);
            dialog.findView(R.id.cl_get_free_credit).setVisibility(View.GONE);
            TZLog.i("CouponDialogManager", "bonusList is empty");
        }
        // This runs after all branches, so TYPE_SPECIAL hides the get-free-credit link whatever
        // earlier steps set.
        if (type == TYPE_SPECIAL) {
            dialog.findView(R.id.tv_get_free_credit).setVisibility(View.GONE);
        }

        // Reports the result as "type_hasBonusList_credit_bonus_visible". Example:
        // "1_true_500_100_false".
        boolean visible = dialog.findView(R.id.tv_get_free_credit).getVisibility() == View.VISIBLE;
        GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_show_receive_response", type + "_" + enabledLogic + "_" + credit + "_" + bonus + "_" + visible, 0);
    }

    /**
     * Any type other than 2 (TYPE_ENHANCEMENT) is redirected to MiraVoManager when the
     * out-of-balance offer may be shown, and no coupon dialog appears. Otherwise it asks for the
     * product list, refuses a second dialog while one is showing, and shows a non-cancelable
     * dialog. It then requests a coupon.
     */
    public void showCouponDialog(final FragmentActivity activity, final int type, CallRateInfo callRateInfo, String title, String description) {
        if (type != 2 && MiraVoOutOfBalanceManager.getInstance().canShowMiraVoOutOfBalanceDialog()) {
            MiraVoManager.getInstance().showOutOfBalanceOffer(activity, type);
            return;
        }
        // The returned list is not kept.
        getBonusList();
        // Requested before the dialog is built, so the product list cache may be filled by the
        // time a coupon response is bound.
        requestProductList();
        if (dialog != null && dialog.isShowing()) {
            TZLog.i("CouponDialogManager", "BalanceNotEnoughDialog is isShowing");
            return;
        }
        // Replaces the stored builder. The showing check above only guards against a second dialog
        // while this one is showing.
        dialog = new CustomDialogFragment.Builder(R.layout.dialog_iap, activity.getSupportFragmentManager());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TZLog.i("CouponDialogManager", "DismissListener");
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                TZLog.i("CouponDialogManager", "onCancel");
            }
        }).setOnConfirmListener(new CustomDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The first bind passes a null response, so the dialog starts in the
                // plain-purchase fallback layout. Any exception during binding is caught and
                // ignored.
                try {
                    bindCouponDialog(CouponDialogManager.this, dialog, null, activity, type, title, description);
                } catch (Exception e) {
                }
            }
        }).setCancelable(false);

        GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_show", type + "", 0);
        if (type == CouponDialogManager.TYPE_ENHANCEMENT) {
            GaTracker.getInstance().trackStatusEvent("purchase_enhancement", TrackingEvents.callingLowBalanceDialogShow);
        }
        dialog.show();
        // Coupons are requested from app.coupon.CouponManager, not from the imported
        // app.checkin.net.CouponManager.
        app.coupon.CouponManager.getInstance().requestCoupon(type, callRateInfo,
                new app.coupon.CouponManager.CouponCallback() {
                    @Override
                    public void onSuccess(DTIAPCouponInfoResponse dtIAPCouponInfoResponse) {
                        TZLog.i("CouponDialogManager", "CouponResponseCallback onSuccess");
                        // The response is bound only while the stored dialog is showing. The
                        // success tracking label ends with that flag.
                        boolean enableLogic = dialog != null;
                        boolean enableShow = enableLogic & dialog.isShowing();
                        GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_request_success", type + "_" + enableShow, 0);
                        if (enableShow) {
                            try {
                                bindCouponDialog(CouponDialogManager.this, dialog, dtIAPCouponInfoResponse, activity, type, title, description);
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        TZLog.i("CouponDialogManager", "CouponResponseCallback onFail");
                        // On failure, the dialog keeps the fallback layout from the confirm bind.
                        // Only the failure is tracked.
                        GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_request_fail", type + "", 0);
                    }
                });
    }

    /**
     * Static accessors used by the anonymous listeners. Each reads the field at call time, not at
     * bind time.
     */
    public static int getBonus(CouponDialogManager couponDialogManager) {
        return couponDialogManager.bonus;
    }

    public static int getTierIndex(CouponDialogManager couponDialogManager) {
        return couponDialogManager.tierIndex;
    }

    public static int getAmount(CouponDialogManager couponDialogManager) {
        return couponDialogManager.amount;
    }

    /**
     * Only forwards to trackPurchaseType.
     */
    public static void handlePurchaseClick(CouponDialogManager couponDialogManager, int type) {
        couponDialogManager.trackPurchaseType(type);
    }

    /**
     * Static entry point from the dialog callbacks into bindCouponViews. It passes every argument
     * through unchanged.
     */
    public static void bindCouponDialog(CouponDialogManager couponDialogManager, CustomDialogFragment.Builder dialog, DTIAPCouponInfoResponse dtIAPCouponInfoResponse, FragmentActivity activity, int type, String title, String description) {
        couponDialogManager.bindCouponViews(dialog, dtIAPCouponInfoResponse, activity, type, title, description);
    }

    /**
     * Passes amount as bindDefaultViews' gotoCharge, which selects the tier.
     */
    public static void bindDefaultDialog(CouponDialogManager couponDialogManager, CustomDialogFragment.Builder dialog, FragmentActivity activity, String title, String description, int amount, int type) {
        couponDialogManager.bindDefaultViews(dialog, activity, title, description, amount, type);
    }

    /**
     * Builds a separate local dialog with no duplicate-showing check and no coupon request. The
     * stored dialog field is left untouched. The confirm callback binds it through
     * bindDefaultViews using the given amount, and exceptions there are caught and ignored.
     */
    public void showDefaultDialog(final FragmentActivity activity, final String title, final String description, final int amount, final int type) {
        requestProductList();
        final CustomDialogFragment.Builder dialog = new CustomDialogFragment.Builder(R.layout.dialog_iap, activity.getSupportFragmentManager());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TZLog.i("CouponDialogManager", "DismissListener");
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                TZLog.i("CouponDialogManager", "onCancel");
            }
        }).setOnConfirmListener(new CustomDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                try {
                    bindDefaultDialog(CouponDialogManager.this, dialog, activity, title, description, amount, type);
                } catch (Exception e) {
                }
            }
        }).setCancelable(false);
        GaTracker.getInstance().sendWatchVideo("iap_opt", "iap_show", type + "", 0);
        dialog.show();
    }
}
