/*
 * Holds one payment record as stored in the billing database's payment table, with public fields
 * that BillingDatabase fills from a row and BillingMgr matches by paymentId. It carries the
 * purchase JSON, the purchase state, response code and signature, a pending flag and an optional
 * coupon id.
 */
package app.billing;

public class BillingInfo {
    /**
     * The key used to match records in memory and rows in the database.
     */
    public String paymentId;

    public int getCouponId() {
        return couponId;
    }

    public String paymentInfo;
    public int paymentType;
    public String productId;
    public int quantity;
    public String tempJsonAction;
    /**
     * Set by BillingDatabase when the row's reserved2 column holds "pending"; it has no getter, so
     * it is read through the field.
     */
    public boolean pending;
    public long orderCreateTime;

    public String purchaseState;//the google purchase state

    public String getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(String purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * jsonStr becomes tempJsonAction, which BillingDatabase stores in the reserved1 column.
     */
    public BillingInfo(String paymentId, String paymentInfo, int paymentType, String productId, int quantity,
                       final String jsonStr) {
        this.paymentId = paymentId;
        this.paymentInfo = paymentInfo;
        this.paymentType = paymentType;
        this.productId = productId;
        this.quantity = quantity;
        this.tempJsonAction = jsonStr;
    }

    /**
     * Leaves tempJsonAction null.
     */
    public BillingInfo(String paymentId, String paymentInfo, int paymentType, String productId, int quantity) {
        this.paymentId = paymentId;
        this.paymentInfo = paymentInfo;
        this.paymentType = paymentType;
        this.productId = productId;
        this.quantity = quantity;
    }

    public long lastProofNanoTime =0;

    public int couponId = -1;//-1 mean no coupon. otherwize,couponId.

    /**
     * Filled by cursorToBillingInfo from the reserved4 column, which updateInvalidPurchase writes.
     */
    public int responseCode;

    public String signature;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setOrderCreateTime(long orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getTempJsonAction() {
        return tempJsonAction;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public long getOrderCreateTime() {
        return orderCreateTime;
    }

    /**
     * Prints every field except signature.
     */
    @Override
    public String toString() {
        return "BillingInfo{" +
                "payment_id='" + paymentId + '\'' +
                ", payment_info='" + paymentInfo + '\'' +
                ", payment_type=" + paymentType +
                ", productId='" + productId + '\'' +
                ", quantity=" + quantity +
                ", tempJsonAction='" + tempJsonAction + '\'' +
                ", pending=" + pending +
                ", lastProofNanoTime=" + lastProofNanoTime +
                ", responseCode=" + responseCode +
                ", purchaseState='" + purchaseState + '\'' +
                ", orderCreateTime=" + orderCreateTime +
                ", coupon_id=" + couponId +
                '}';
    }
}
