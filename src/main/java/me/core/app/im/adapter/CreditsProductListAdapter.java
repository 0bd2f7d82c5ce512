/*
 * Backs a list of credit packages. Each row is built from one server product in productList and
 * shows its credit count, a price and an icon. loadProducts fills productList from the server
 * response, leaving out the 200-credit package when isDisable200Credits holds, and keeps the store
 * product list for id lookup. For the price, getView maps each product to a store id through that
 * list and looks the id up in skuDetailsMap, which setSkuDetails fills. When no store price is
 * found, the row falls back to the server's currency and price.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.checkin.net.CouponIapBonus;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.DTGPInAppProduct;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public class CreditsProductListAdapter extends BaseAdapter {
    public static String TAG = "GetCreditsProductListAdapter";

    public Activity activity;
    public int selectedPosition = -1;

    /**
     * Rows of the list, in order, as DTVirtualProduct objects; loadProducts clears and refills it.
     */
    public ArrayList productList = new ArrayList();
    /**
     * Pairs server product ids with store product ids; loadProducts swaps in the response's list
     * by reference.
     */
    public ArrayList gpProductList = new ArrayList();
    /**
     * Its elements are cast to CouponIapBonus when read by getValueById.
     */
    public List entries = new ArrayList();
    /**
     * Store product details keyed by store product id, rebuilt in full by each setSkuDetails call.
     */
    public Map<String, ProductDetails> skuDetailsMap = new HashMap<>();

    public int itemMarginLeft;
    public int itemMarginLeftLarger;

    public CreditsProductListAdapter(Activity activity, DTGetVirtualProductListResponse response) {


        this.activity = activity;
        // getDimension gives pixels as a float, and the int cast drops the fraction.
        itemMarginLeft = (int)activity.getResources().getDimension(R.dimen.product_item_margin_left);
        itemMarginLeftLarger = (int)activity.getResources().getDimension(R.dimen.product_item_margin_left_larger);

        // Runs after activity is set, so the adapter holds its rows as soon as it is built.
        loadProducts(response);
    }

    public DTCouponType getCoupon() {
        return null;
    }


    /**
     * Scans entries in order and returns the bonus of the first entry whose product id matches; a
     * null id or no match gives 0.
     */
    public int getValueById(String id) {
        if (id != null) {
            for (CouponIapBonus b : (List<CouponIapBonus>) entries) {
                if (id.equals(b.getProductId())) {
                    return b.getBonus();
                }
            }
        }
        return 0;
    }

    /**
     * Walks the whole list without stopping, so if several entries share the product id the last
     * one wins; no match gives an empty string.
     */
    public final String getGpProductId(DTVirtualProduct dtVirtualProduct) {
        String gpProductId = "";

        Iterator<DTGPInAppProduct> iterator = gpProductList.iterator();
        while (iterator.hasNext()) {
            DTGPInAppProduct dtgpInAppProduct = iterator.next();
            if (dtVirtualProduct.getProductId().equals(dtgpInAppProduct.getProductId())) {
                gpProductId = dtgpInAppProduct.gpProductId;
            }
        }
        return gpProductId;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DTVirtualProduct getItem(int position) {
        // Returns null past the end; getView only asks for positions below getCount, so it never
        // gets that null.
        if (position < productList.size()) {
            return (DTVirtualProduct)productList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return productList.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_get_credits_item, null);

            holder = new ViewHolder();
            holder.layout = convertView.findViewById(R.id.get_credits_item_layout);
            holder.icon = convertView.findViewById(R.id.iv_icon);
            holder.subjectText = convertView.findViewById(R.id.get_credits_item_subject_text);
            holder.priceText = convertView.findViewById(R.id.get_credits_item_price_text);
            // The tag carries the holder, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DTVirtualProduct item = this.getItem(position);
        String productSubject = item.subject;
        // Keeps the leading digits of the subject: "500 Credits" splits on the space and gives
        // "500", while a subject that starts with a non-digit gives an empty first piece.
        String credits = productSubject.split("\\D", -1)[0];

        String up = activity.getResources().getString(R.string.more_get_credits_credits_up);
        holder.subjectText.setText(credits + " " + up);

        // set item price
        String gpProductId = getGpProductId(item);

        ProductDetails skuDetails = skuDetailsMap.get(gpProductId);
        // A store price is used only when details exist for the mapped id and carry a one-time
        // offer.
        if (skuDetails != null && skuDetails.getOneTimePurchaseOfferDetails() != null) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = skuDetails.getOneTimePurchaseOfferDetails();
            TZLog.d(TAG, "show item skuDetails:" + skuDetails);
            holder.priceText.setText(offerDetails.getFormattedPrice());
        } else {
            String currencySign = ToolsForAll.getCurrencyPriceStr(item.currency);
            // The sign is joined to the price with no space between them.
            holder.priceText.setText(currencySign + item.price);
        }

        // pick the icon by the product id suffix
        String productId = item.getProductId();
        // The icon depends only on the id's last three characters, and any other ending gets the
        // same icon as "001".
        if (productId.endsWith("001")) {
            holder.icon.setImageResource(R.drawable.purchase_credit_200);
        } else if (productId.endsWith("002")) {
            holder.icon.setImageResource(R.drawable.purchase_credit_500);
        } else if (productId.endsWith("003")) {
            holder.icon.setImageResource(R.drawable.purchase_credit_1000);
        } else if (productId.endsWith("004")) {
            holder.icon.setImageResource(R.drawable.purchase_credit_25);
        } else {
            holder.icon.setImageResource(R.drawable.purchase_credit_200);
        }

        return convertView;
    }

    public void loadProducts(DTGetVirtualProductListResponse response) {
        try {
            // Clearing comes first, so an exception partway through leaves only the products added
            // before it.
            productList.clear();
            if (isDisable200Credits()) {
                TZLog.d(TAG, "disable200CreditsItem");
                Iterator<DTVirtualProduct> lsIterator = response.selfProductList.iterator();
                for (;lsIterator.hasNext();) {
                    DTVirtualProduct product = lsIterator.next();
                    String credits = product.subject.split("\\D", -1)[0];
                    // Compares the leading digits of the subject, as getView shows them, with the
                    // string "200".
                    if (!"200".equals(credits)) {
                        productList.add(product);
                    } else {
                        TZLog.d(TAG, "filter product " + product);
                    }
                }
            } else {
                productList.addAll(response.selfProductList);
            }
           // Set only after the product list is built, so an earlier exception leaves the previous
           // store list in place.
           gpProductList = response.gpInAppProductList;
        } catch (Exception e) {
            // The failure is passed to Preconditions.checkState with a false condition, and the
            // message carries the full stack trace.
            Preconditions.checkState("should not exception here why exceptoin = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
        }

    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setSkuDetails(Map productDetailsMap) {
        // Clearing first means a null or empty map leaves no store prices, and every row then
        // shows the server price.
        skuDetailsMap.clear();
        if (productDetailsMap != null && productDetailsMap.size() > 0) {
            skuDetailsMap.putAll(productDetailsMap);
        }
    }

    public int getDefaultValue() {
        return 0;
    }

    public static class ViewHolder {
        public ConstraintLayout layout;
        public ImageView icon;
        public TextView subjectText;
        public TextView priceText;
    }

    public final boolean isDisable200Credits() {
        // The singleton is checked in order and stops at the first false, so the filter applies
        // only when all four conditions hold, the last being that no unlimited plan is subscribed.
        return AdBuyPhoneNumberManager.getInstance().disablePurchase200Credits()
                && AdBuyPhoneNumberManager.getInstance().isGPSubBillingSupport()
                && AdBuyPhoneNumberManager.getInstance().isPrimaryUSNewFreeNumber()
                && !AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanSubscribed();
    }
}
