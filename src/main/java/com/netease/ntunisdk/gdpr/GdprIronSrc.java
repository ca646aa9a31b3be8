/*
 * Implements GdprAdInterface by passing the consent flag straight to IronSource.setConsent; the
 * Context argument is not used.
 */
package com.netease.ntunisdk.gdpr;

import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.netease.ntunisdk.GdprAdInterface;

public class GdprIronSrc implements GdprAdInterface {

    @Override
    public void set(Context context, boolean consent) {
        IronSource.setConsent(consent);
    }

}
