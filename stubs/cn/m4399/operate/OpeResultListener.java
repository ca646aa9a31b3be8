// Stand-in for the 4399 operate SDK (third party, not served here): the answer of OperateAction.support.
package cn.m4399.operate;

public interface OpeResultListener {
    void onResult(int code, String msg);
}
