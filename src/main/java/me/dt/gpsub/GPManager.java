package me.dt.gpsub;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One connection to Google Play Billing: connects when built and reports the outcome to its
 * GpServiceConnectListener, then queries products and purchases, runs the purchase flow, and
 * consumes or acknowledges purchases, each answered through its listener.
 */
public class GPManager implements PurchasesUpdatedListener {
    private static final int OK = BillingClient.BillingResponseCode.OK;
    private final BillingClient billingClient;
    private GpPurchaseListener purchaseListener;
    private String purchaseType;

    public static class Builder {
        private final Context context;
        private GpServiceConnectListener connectListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setGpServiceConnectListener(GpServiceConnectListener connectListener) {
            this.connectListener = connectListener;
            return this;
        }

        public GPManager build() {
            GPManager manager = new GPManager(context);
            manager.connect(connectListener);
            return manager;
        }
    }

    private GPManager(Context context) {
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    private void connect(final GpServiceConnectListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (listener != null) {
                    listener.onServiceConnectFinish(result.getResponseCode() == OK, result.getResponseCode(), result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (listener != null) {
                    listener.onServiceDisConnect();
                }
            }
        });
    }

    public boolean isSubsSupported() {
        return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == OK;
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    public void queryProductDetailsAsync(final String type, List<String> productIds, final GpQueryListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                        if (result.getResponseCode() == OK) {
                            listener.onQuerySuccess(type, list);
                        } else {
                            listener.onQueryFail(result.getResponseCode(), result.getDebugMessage());
                        }
                    }
                });
    }

    public void queryPurchasesAsync(final String type, final GpQueryPurchaseListener listener) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (result.getResponseCode() == OK) {
                    listener.onSuccess(type, purchases);
                } else {
                    listener.onFailed(result.getResponseCode(), result.getDebugMessage());
                }
            }
        });
    }

    /** The purchases of this type the account holds (for subscriptions: those still owned). */
    public void queryPurchasesHistoryAsync(final String type, final GpQueryPurchaseHistoryListener listener) {
        queryPurchasesAsync(type, new GpQueryPurchaseListener() {
            @Override
            public void onSuccess(String t, List<Purchase> purchases) {
                listener.onSuccess(t, purchases);
            }

            @Override
            public void onFailed(int resultCode, String message) {
                listener.onFailed(resultCode, message);
            }
        });
    }

    public void consumePurchaseAsync(Purchase purchase, final GpConsumeListener listener) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() == OK) {
                    listener.onConsumeSuccess(purchaseToken);
                } else {
                    listener.onConsumeFail(result.getResponseCode(), result.getDebugMessage());
                }
            }
        });
    }

    public void acknowledgeNonConsumablePurchasesAsync(final Purchase purchase, final GpConsumeListener listener) {
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        if (result.getResponseCode() == OK) {
                            listener.onConsumeSuccess(purchase.getPurchaseToken());
                        } else {
                            listener.onConsumeFail(result.getResponseCode(), result.getDebugMessage());
                        }
                    }
                });
    }

    /**
     * Opens Play's purchase sheet for the product (for a subscription, the offer at offerIndex;
     * with oldPurchaseToken, as a replacement of that subscription). The user id and the order's
     * developer payload go with it as the obfuscated account and profile ids. The outcome comes to
     * listener. personalized is not passed on: the billing client in use has no setting for it.
     */
    public void purchase(Activity activity, String userId, String developerPayload, boolean personalized, String type,
                         ProductDetails productDetails, int offerIndex, String oldPurchaseToken, int replacementMode,
                         GpPurchaseListener listener) {
        purchaseListener = listener;
        purchaseType = type;
        BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            product.setOfferToken(offers.get(Math.max(0, Math.min(offerIndex, offers.size() - 1))).getOfferToken());
        }
        BillingFlowParams.Builder flow = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(product.build()))
                .setObfuscatedAccountId(userId)
                .setObfuscatedProfileId(developerPayload);
        if (!TextUtils.isEmpty(oldPurchaseToken)) {
            flow.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldPurchaseToken).setSubscriptionReplacementMode(replacementMode).build());
        }
        BillingResult result = billingClient.launchBillingFlow(activity, flow.build());
        if (result.getResponseCode() != OK) {
            purchaseListener = null;
            listener.onPurchaseFail(result.getDebugMessage(), result.getResponseCode());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        GpPurchaseListener listener = purchaseListener;
        if (listener == null) {
            return;
        }
        if (result.getResponseCode() == OK && purchases != null) {
            listener.onPurchaseSuccess(purchaseType, purchases);
        } else {
            listener.onPurchaseFail(result.getDebugMessage(), result.getResponseCode());
        }
    }
}
