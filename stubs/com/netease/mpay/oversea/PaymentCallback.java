// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): a payment result (2000 paid, 2002 closed unpaid).
package com.netease.mpay.oversea;

public interface PaymentCallback {
    void onPaymentFinish(int code);
}
