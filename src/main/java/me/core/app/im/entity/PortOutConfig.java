package me.core.app.im.entity;

import java.util.List;

/**
 * Number port-out settings: which payment types (2 = credits) are accepted.
 */
public class PortOutConfig {
    public PaymentBean payment;

    public PaymentBean getPayment() { return payment; }

    public static class PaymentBean {
        public List<Integer> payType;

        public List<Integer> getPayType() { return payType; }
    }
}
