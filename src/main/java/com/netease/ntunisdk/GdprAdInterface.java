package com.netease.ntunisdk;

import android.content.Context;

/**
 * An ad network's consent hook, in package com.netease.ntunisdk.gdpr.
 */
public interface GdprAdInterface {
    void set(Context context, boolean consent);
}
