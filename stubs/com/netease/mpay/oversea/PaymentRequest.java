// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): what the game asks to buy.
package com.netease.mpay.oversea;

public class PaymentRequest {
    String currency;
    int goodsCount;
    String goodsId;
    String goodsName;
    String orderId;
    double price;
    String orderInfo;
    int payMethod;

    @Override
    public String toString() {
        return "{orderId=" + orderId + ", goodsId=" + goodsId + ", goodsName=" + goodsName + ", count=" + goodsCount
                + ", price=" + price + " " + currency + ", payMethod=" + payMethod + "}";
    }

    public static class Builder {
        private final PaymentRequest r = new PaymentRequest();

        public Builder setCurrency(String v) { r.currency = v; return this; }

        public Builder setGoodsCount(int v) { r.goodsCount = v; return this; }

        public Builder setGoodsID(String v) { r.goodsId = v; return this; }

        public Builder setGoodsName(String v) { r.goodsName = v; return this; }

        public Builder setOrderID(String v) { r.orderId = v; return this; }

        public Builder setPrice(double v) { r.price = v; return this; }

        public Builder setOrderInfo(String v) { r.orderInfo = v; return this; }

        public Builder setPayMethod(int v) { r.payMethod = v; return this; }

        public PaymentRequest build() { return r; }
    }
}
