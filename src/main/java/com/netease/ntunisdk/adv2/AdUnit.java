/*
 * Holds one ad object together with the reward order it was loaded for. The constructor sets the
 * ad, order id, user IP and type, and the other fields are assigned directly. markShowTime and
 * markFinishTime stamp the current time.
 */
package com.netease.ntunisdk.adv2;

import java.util.Map;

/**
 * One loaded ad and its reward order. Times are Unix seconds.
 */
public class AdUnit {
    public AdCommonInterface ad;
    public String orderId;
    public String userip;
    public String type;
    public String goodsId;
    public int goodsCnt;
    public boolean npa;
    public String extInfo;
    public String jfOrderId;
    public Map<String, Object> extraMap;
    public boolean standAlone;
    public int showTime;
    public int finishTime;

    public AdUnit(AdCommonInterface ad, String orderId, String userip, String type) {
        this.ad = ad;
        this.orderId = orderId;
        this.userip = userip;
        this.type = type;
    }

    /**
     * Milliseconds divided by 1000 drop the fraction, so 1700000000999 ms becomes 1700000000.
     */
    public void markShowTime() {
        showTime = (int) (System.currentTimeMillis() / 1000L);
    }

    public void markFinishTime() {
        finishTime = (int) (System.currentTimeMillis() / 1000L);
    }

    @Override
    public String toString() {
        // Lists only the type, both order ids and the two times.
        return "AdUnit{type=" + type + ", orderId=" + orderId + ", jfOrderId=" + jfOrderId
                + ", showTime=" + showTime + ", finishTime=" + finishTime + "}";
    }
}
