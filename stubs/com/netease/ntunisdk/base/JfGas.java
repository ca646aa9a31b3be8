// Stand-in for the host framework (not in this tree): the host's order service. There is no
// order server here, so an order it is asked to create is only printed.
package com.netease.ntunisdk.base;

public class JfGas {
    /** What the host answers when an order was created. */
    public interface CreateOrderCallback {
        void onResult(OrderInfo orderInfo, boolean ok);
    }

    private final SdkBase sdk;

    public JfGas(SdkBase sdk) {
        this.sdk = sdk;
    }

    public void createOrder(OrderInfo orderInfo, CreateOrderCallback callback) {
        System.out.println("[stub] JfGas.createOrder " + sdk.getChannel() + " " + OrderInfo.obj2Json(orderInfo));
    }
}
