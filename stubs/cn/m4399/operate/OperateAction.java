// Stand-in for the 4399 operate SDK (third party, not served here): whether a jump key can open the
// 4399 game box, and the jump itself.
package cn.m4399.operate;

public class OperateAction {
    /** Answers code 0 for a jump key, 1 when there is none to jump to. */
    public static void support(String jumpKey, OpeResultListener listener) {
        System.out.println("[stub] OperateAction.support " + jumpKey);
        if (jumpKey == null || jumpKey.isEmpty()) {
            listener.onResult(1, "no jump key");
        } else {
            listener.onResult(0, "supported");
        }
    }

    public static void perform(String jumpKey) {
        System.out.println("[stub] OperateAction.perform " + jumpKey);
    }
}
