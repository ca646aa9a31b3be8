/*
 * Implements GdprAdInterface with a set method that ignores the consent flag.
 */
package com.netease.ntunisdk.gdpr;

import android.content.Context;

import com.netease.ntunisdk.GdprAdInterface;

public class GdprAdmob implements GdprAdInterface {
	
	@Override
	public void set(Context context, boolean haveConsent) {
	}

}
