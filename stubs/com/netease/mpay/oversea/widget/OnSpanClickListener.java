// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): links in its dialogs.
package com.netease.mpay.oversea.widget;

public interface OnSpanClickListener {
    void onOpenProtocol(String groupCode, String userAction, String action);

    boolean onOutLinkClicked(String action, String category, String extra);

    void onRealnameClicked();

    void onUrsRealnameClicked(String loginName);

    void onFFRulesClicked(String ffRule);
}
