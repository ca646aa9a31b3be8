// Stand-in for the host framework (not in this tree): an order the game asks a channel to pay.
package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {
    private String orderId = "";
    private String productId = "";
    private String productName = "";
    private int count = 1;
    private float productCurrentPrice;
    private String orderCurrency = "";
    private String orderChannel = "";
    private int orderStatus;
    private String orderErrReason = "";

    public String getOrderId() { return orderId; }

    public String getProductId() { return productId; }

    public String getProductName() { return productName; }

    public int getCount() { return count; }

    public float getProductCurrentPrice() { return productCurrentPrice; }

    public String getOrderCurrency() { return orderCurrency; }

    public String getOrderChannel() { return orderChannel; }

    public void setOrderChannel(String orderChannel) { this.orderChannel = orderChannel; }

    public int getOrderStatus() { return orderStatus; }

    public void setOrderStatus(int orderStatus) { this.orderStatus = orderStatus; }

    public void setOrderErrReason(String orderErrReason) { this.orderErrReason = orderErrReason; }

    public static String obj2Json(OrderInfo o) {
        try {
            return new JSONObject().put("orderId", o.orderId).put("productId", o.productId)
                    .put("productName", o.productName).put("count", o.count)
                    .put("productCurrentPrice", o.productCurrentPrice).put("orderCurrency", o.orderCurrency)
                    .put("orderChannel", o.orderChannel).put("orderStatus", o.orderStatus)
                    .put("orderErrReason", o.orderErrReason).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static OrderInfo jsonStr2Obj(String json) {
        try {
            JSONObject j = new JSONObject(json);
            OrderInfo o = new OrderInfo();
            o.orderId = j.optString("orderId");
            o.productId = j.optString("productId");
            o.productName = j.optString("productName");
            o.count = j.optInt("count", 1);
            o.productCurrentPrice = (float) j.optDouble("productCurrentPrice", 0);
            o.orderCurrency = j.optString("orderCurrency");
            o.orderChannel = j.optString("orderChannel");
            o.orderStatus = j.optInt("orderStatus");
            o.orderErrReason = j.optString("orderErrReason");
            return o;
        } catch (JSONException e) {
            return null;
        }
    }
}
