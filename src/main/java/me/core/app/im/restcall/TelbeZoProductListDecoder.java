/*
 * Decodes a product-list reply in two passes. It first builds a list of promotions, then parses
 * products and links each one to the promotion whose id matches the product's promotionId. The
 * finished product list is stored on the response only when it is non-empty, and
 * onRestCallResponse passes the response to TpClient.
 */
package me.core.app.im.restcall;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.datatype.DTTelbeZoGetProductListResponse;
import me.core.app.im.datatype.TelbeZoProduct;
import me.core.app.im.telbezo.TelbeZoPromotion;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelbeZoProductListDecoder extends RestCallDecoder {

    public TelbeZoProductListDecoder(String tag, int requestCommandTag) {
        super(tag, requestCommandTag);
        mRestCallResponse = new DTTelbeZoGetProductListResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        // Nothing is parsed on a nonzero error code. Any exception in either pass ends decoding
        // silently, so a failure in the promotion pass means no products are stored.
        if (mRestCallResponse.getErrCode() == 0) {
            List<TelbeZoPromotion> promotionList;
            try {
                // Promotions must be parsed before products, since the product pass searches this
                // list. A missing promotions array leaves the list empty, so products simply get
                // no promotion.
                final JSONArray promotionsJSONArray = jsonObj.optJSONArray("promotions");
                promotionList = new ArrayList<TelbeZoPromotion>();
                if (promotionsJSONArray != null) {
                    for (int i = 0; i < promotionsJSONArray.length(); i++) {
                        final JSONObject promotionjsonObject = promotionsJSONArray.getJSONObject(i);
                        if (promotionjsonObject != null) {
                            TelbeZoPromotion promotion = TelbeZoPromotion.fromJSONObject(promotionjsonObject);
                            // Entries that fromJSONObject rejects with null are skipped rather
                            // than added.
                            if (promotion != null) {
                                promotionList.add(promotion);
                            }
                        }
                    }
                }
                final JSONArray productsJSONArray = jsonObj.optJSONArray("Product");
                if (productsJSONArray != null) {
                    ArrayList<TelbeZoProduct> productList  = new ArrayList<TelbeZoProduct>();
                    for (int i = 0; i < productsJSONArray.length(); i++) {
                        final JSONObject productJSONObject = productsJSONArray.getJSONObject(i);
                        if (productJSONObject != null) {
                            TelbeZoProduct product = TelbeZoProduct.fromJSONObject(productJSONObject);
                            if (product != null) {
                                String promotionId = productJSONObject.optString("promotionId");
                                // The search is linear and the first match wins. For example,
                                // promotionId p1 links to the promotion with id p1, while an empty
                                // id or an id with no match leaves product.promotion untouched,
                                // and the product is still added.
                                if (promotionId != null && !promotionId.isEmpty()) {
                                    for (TelbeZoPromotion aPromotion : promotionList) {
                                        if (promotionId.equals(aPromotion.getPromotionId())) {
                                            product.promotion = aPromotion;
                                            break;
                                        }
                                    }
                                }
                                productList.add(product);
                            }
                        }
                    }
                    // An empty or absent Product array leaves the response's productList as it
                    // was.
                    if (productList.size() > 0) {
                        ((DTTelbeZoGetProductListResponse) mRestCallResponse).productList = productList;
                    }
                }
            } catch (Exception e1) {
            	
            }
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onTelbeZoGetProductListResponse((DTTelbeZoGetProductListResponse)mRestCallResponse);
    }

}
