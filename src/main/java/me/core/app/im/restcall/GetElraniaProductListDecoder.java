/*
 * Decodes the product list reply into a DTGetElraniaProductListResponse and passes it to TpClient.
 * Only a zero error code triggers parsing. An error reply leaves the response as it was, since no
 * Result, ErrCode or Reason is read here. The success path reads appId and then four arrays in
 * order: payment types, calling-plan products, self products and in-app products, each into its
 * own list.
 */
package me.core.app.im.restcall;

import java.util.ArrayList;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTCallingPlanProduct;
import me.syvovik.app.im.datatype.DTGPInAppProduct;
import me.syvovik.app.im.datatype.DTGetElraniaProductListResponse;
import me.syvovik.app.im.datatype.DTVirtualProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetElraniaProductListDecoder extends RestCallDecoder {

    public GetElraniaProductListDecoder(String apiName, int responseCommandTag) {
        super(apiName, responseCommandTag);
        mRestCallResponse = new DTGetElraniaProductListResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        if (mRestCallResponse.getErrCode() == 0) {
            DTGetElraniaProductListResponse response =  (DTGetElraniaProductListResponse)mRestCallResponse;
            try {
                response.appId = jsonObj.getString("appId");

                JSONArray paymentTypes = jsonObj.getJSONArray("paymentTypes");
                // A list is assigned only for a non-empty array; an empty array leaves the
                // response field at whatever value it already held.
                if (paymentTypes.length() > 0) {
                    ArrayList<Integer> paymentTypeList = new ArrayList<Integer>();
                    for (int i=0; i<paymentTypes.length(); i++) {
                        // Entries are read with getInt, so [1, 3] yields the list [1, 3] in the
                        // same order.
                        int payment = paymentTypes.getInt(i);
                        paymentTypeList.add(payment);
                    }
                    response.paymentTypes = paymentTypeList;
                }

                JSONArray callingPlanProducts = jsonObj.getJSONArray("credit.products");
                if (callingPlanProducts.length() > 0) {
                    ArrayList<DTCallingPlanProduct> callingPlanProductList = new ArrayList<DTCallingPlanProduct>();
                    for (int i=0; i<callingPlanProducts.length(); i++) {
                        JSONObject product = callingPlanProducts.getJSONObject(i);
                        DTCallingPlanProduct callingPlanProduct = new DTCallingPlanProduct();
                        // Field mapping for calling-plan products is left to
                        // DTCallingPlanProduct.buildProductFromJson.
                        callingPlanProduct.buildProductFromJson(product);

                        callingPlanProductList.add(callingPlanProduct);
                    }
                    response.callingPlanProductList = callingPlanProductList;
                }

                JSONArray credits = jsonObj.getJSONArray("self.products");
                if (credits.length() > 0) {
                    ArrayList<DTVirtualProduct> selfProductList = new ArrayList<DTVirtualProduct>();
                    for (int i=0; i<credits.length(); i++) {
                        JSONObject creditObj = credits.getJSONObject(i);
                        DTVirtualProduct selfProduct = new DTVirtualProduct();
                        // Every key read below is required, so a self product lacking any of them,
                        // such as "isoCC", stops decoding at that point.
                        selfProduct.amount = creditObj.getLong("amount");
                        selfProduct.setBundleId(creditObj.getString("bid"));
                        selfProduct.currency = creditObj.getString("currency");
                        selfProduct.description = creditObj.getString("description");
                        selfProduct.isoCountryCode = creditObj.getString("isoCC");
                        selfProduct.setName(creditObj.getString("name"));
                        // The JSON double is narrowed to float, so a price like 0.99 is kept only
                        // at float precision.
                        selfProduct.price = (float)creditObj.getDouble("price");
                        selfProduct.setProductId(creditObj.getString("id"));
                        selfProduct.subject = creditObj.getString("subject");
                        selfProduct.setType(creditObj.getInt("type"));

                        selfProductList.add(selfProduct);
                    }
                    response.selfProductList = selfProductList;
                }

                JSONArray products = jsonObj.getJSONArray("products");
                if (products.length() > 0) {
                    ArrayList<DTGPInAppProduct> gpProductList = new ArrayList<DTGPInAppProduct>();
                    for (int i=0; i<products.length(); i++) {
                        JSONObject productObj = products.getJSONObject(i);
                        DTGPInAppProduct gpInAppProduct = new DTGPInAppProduct();
                        // Only six keys are read for in-app products, including gpProductId, and
                        // each is required.
                        gpInAppProduct.amount = productObj.getLong("amount");
                        gpInAppProduct.setBundleId(productObj.getString("bid"));
                        gpInAppProduct.gpProductId = productObj.getString("gpProductId");
                        gpInAppProduct.setName(productObj.getString("name"));
                        gpInAppProduct.setProductId(productObj.getString("id"));
                        gpInAppProduct.setType(productObj.getInt("type"));

                        gpProductList.add(gpInAppProduct);
                    }
                    response.gpInAppProductList = gpProductList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRestCallResponse() {
        // Delivers the response even when decoding was skipped or stopped early.
        TpClient.getInstance().onGetElraniaProductListResponse((DTGetElraniaProductListResponse)mRestCallResponse);
    }
}
