// Stand-in for the consentmanager CMP Android SDK 2.x (third party, not fetched here). The consent
// layer stands for a user who presses one button: AcceptAll, or the button named by the prop
// CMP_STUB_BUTTON. AcceptAll and Save enable every purpose and vendor the layer offers, RejectAll none;
// the choice is stored in the app's SharedPreferences, and the queries read it. Close stores nothing.
package net.consentmanager.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;

import net.consentmanager.sdk.common.CmpError;
import net.consentmanager.sdk.common.callbacks.CmpLayerAppEventListenerInterface;
import net.consentmanager.sdk.common.callbacks.OnButtonClickedCallback;
import net.consentmanager.sdk.common.callbacks.OnCheckIsConsentRequired;
import net.consentmanager.sdk.common.callbacks.OnCloseCallback;
import net.consentmanager.sdk.common.callbacks.OnErrorCallback;
import net.consentmanager.sdk.common.callbacks.OnNotOpenedCallback;
import net.consentmanager.sdk.common.callbacks.OnOpenCallback;
import net.consentmanager.sdk.consentlayer.model.CmpConfig;
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent;
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentStatus;
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentType;
import net.consentmanager.sdk.consentmode.CmpGoogleAnalyticsInterface;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CmpManager {
    /** What the layer offers. */
    private static final String ALL_PURPOSES = "1_2_3_4_5_6_7_8_9_10_11";
    private static final String ALL_VENDORS = "755_s1_s2";
    private final SharedPreferences store;
    private final CmpConfig config;
    private CmpGoogleAnalyticsInterface google;
    private OnOpenCallback onOpen;
    private OnCloseCallback onClose;
    private OnNotOpenedCallback onNotOpened;
    private OnErrorCallback onError;
    private OnButtonClickedCallback onButton;

    private CmpManager(Context ctx, CmpConfig config) {
        this.store = ctx.getSharedPreferences("cmp_stand_in", Context.MODE_PRIVATE);
        this.config = config;
    }

    public static CmpManager createInstance(Context ctx, CmpConfig config) {
        System.out.println("[stub] CmpManager.createInstance " + config.getId());
        return new CmpManager(ctx, config);
    }

    public void setGoogleAnalyticsCallback(CmpGoogleAnalyticsInterface callback) {
        System.out.println("[stub] CmpManager.setGoogleAnalyticsCallback");
        google = callback;
    }

    public void setCallbacks(OnOpenCallback open, OnCloseCallback close, OnNotOpenedCallback notOpened,
                             OnErrorCallback error, OnButtonClickedCallback button) {
        System.out.println("[stub] CmpManager.setCallbacks");
        onOpen = open;
        onClose = close;
        onNotOpened = notOpened;
        onError = error;
        onButton = button;
    }

    /** Consent is required until a choice is stored. */
    public void check(OnCheckIsConsentRequired callback, boolean isCached) {
        System.out.println("[stub] CmpManager.check " + isCached);
        callback.isConsentRequired(!stored());
    }

    public void openConsentLayer(Context ctx) {
        System.out.println("[stub] CmpManager.openConsentLayer");
        open(null);
    }

    public void checkAndOpenConsentLayer(Context ctx, CmpLayerAppEventListenerInterface app) {
        System.out.println("[stub] CmpManager.checkAndOpenConsentLayer");
        if (stored()) {
            onNotOpened.onConsentLayerNotOpened();
        } else {
            open(app);
        }
    }

    private void open(CmpLayerAppEventListenerInterface app) {
        if (config.getId() == null || config.getId().isEmpty()) {
            if (app != null) {
                app.onError(CmpError.ConsentLayerError);
            }
            onError.onErrorOccurred(CmpError.ConsentLayerError, "no code id to load the consent layer");
            return;
        }
        if (app != null) {
            app.onOpenRequest();
        }
        onOpen.onConsentLayerOpened();
        CmpButtonEvent press = CmpButtonEvent.valueOf(SdkMgr.getInst() == null ? "AcceptAll"
                : SdkMgr.getInst().getPropStr("CMP_STUB_BUTTON", "AcceptAll"));
        boolean accept = press == CmpButtonEvent.AcceptAll || press == CmpButtonEvent.Save;
        if (press != CmpButtonEvent.Close) {
            store.edit().putString("purposes", accept ? ALL_PURPOSES : "")
                    .putString("vendors", accept ? ALL_VENDORS : "").commit();
        }
        onButton.onButtonClicked(press);
        if (google != null) {
            Map<ConsentType, ConsentStatus> map = new EnumMap<>(ConsentType.class);
            map.put(ConsentType.AD_STORAGE, status("1"));
            map.put(ConsentType.AD_USER_DATA, status("1", "7"));
            map.put(ConsentType.AD_PERSONALIZATION, status("3", "4"));
            map.put(ConsentType.ANALYTICS_STORAGE, status("1", "8"));
            google.updateGoogleConsent(map);
        }
        if (app != null) {
            app.onCloseRequest();
        }
        onClose.onConsentLayerClosed();
    }

    private ConsentStatus status(String... purposes) {
        return split(getEnabled("purposes")).containsAll(Arrays.asList(purposes)) ? ConsentStatus.GRANTED : ConsentStatus.DENIED;
    }

    private boolean stored() {
        return store.contains("purposes");
    }

    private static List<String> split(String ids) {
        return ids.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ids.split("_")));
    }

    public boolean hasPurposeConsent(String purpose) {
        System.out.println("[stub] CmpManager.hasPurposeConsent " + purpose);
        return split(getEnabled("purposes")).contains(purpose);
    }

    public boolean hasVendorConsent(String vendor) {
        System.out.println("[stub] CmpManager.hasVendorConsent " + vendor);
        return split(getEnabled("vendors")).contains(vendor);
    }

    /** True once a choice is stored, whatever it enables. */
    public boolean hasConsent() {
        System.out.println("[stub] CmpManager.hasConsent");
        return stored();
    }

    /** The stored choice as one string: "" before a choice. */
    public String getConsentString() {
        System.out.println("[stub] CmpManager.getConsentString");
        return consentString();
    }

    public String exportCmpString() {
        System.out.println("[stub] CmpManager.exportCmpString");
        return consentString();
    }

    private String consentString() {
        if (!stored()) {
            return "";
        }
        String choice = "p=" + getEnabled("purposes") + ";v=" + getEnabled("vendors");
        // In this stub the consent string is just the stored purpose and vendor ids,
        // Base64-encoded. The consentmanager library returns its own encoded consent string
        // instead, so nothing should depend on this format.
        return Base64.encodeToString(choice.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private String getEnabled(String key) {
        return store.getString(key, "");
    }

    public String getEnabledPurposes() {
        System.out.println("[stub] CmpManager.getEnabledPurposes");
        return getEnabled("purposes");
    }

    public String getEnabledVendors() {
        System.out.println("[stub] CmpManager.getEnabledVendors");
        return getEnabled("vendors");
    }

    public String getAllPurposes() {
        System.out.println("[stub] CmpManager.getAllPurposes");
        return ALL_PURPOSES;
    }

    public String getAllVendors() {
        System.out.println("[stub] CmpManager.getAllVendors");
        return ALL_VENDORS;
    }

    public List<String> getEnabledPurposeList() {
        System.out.println("[stub] CmpManager.getEnabledPurposeList");
        return split(getEnabled("purposes"));
    }

    public List<String> getEnabledVendorList() {
        System.out.println("[stub] CmpManager.getEnabledVendorList");
        return split(getEnabled("vendors"));
    }
}
