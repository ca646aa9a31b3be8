/*
 * Tests library calls a game makes outside any channel: Alerts.alert, driven through host alert
 * commands and directly, and the permission helpers PermissionRequest and RequestAudioPermission,
 * which send their requests to the loaded permission kit as extendFunc calls. Host lines record
 * what the dialog showed, which listener ran and what each helper returned. Grants are set on the
 * Robolectric application before a request, so one request can see a mix of granted and refused
 * permissions.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.piclib.camera.RequestAudioPermission;
import com.netease.ntunisdk.piclib.utils.PermissionRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library calls the game makes: the Alerts dialog, and the permission helpers with the permission kit. */
public class AlertsPermissionsTest extends PluginTest {

    /** Another Activity of the game. */
    public static class OtherActivity extends Activity {
    }

    @Before
    public void loadPermissionKit() throws Exception {
        // Only the permission kit is loaded, with an empty config.
        load("{}", "com.netease.permissionkit.SdkPermissionKit");
    }

    @Test
    public void alertShowsMessageAndButtonsAndAPressCallsThatListener() throws Exception {
        List<String> r = call("host alert {\"message\":\"Share?\",\"ok\":\"Share\",\"cancel\":\"Later\",\"press\":\"positive\"}");
        // The shown line lists the message, then the ok and cancel texts in brackets.
        assertHas(r, "alert shown Share? [Share] [Later]");
        assertHas(r, "alert ok listener positive");
        assertCount(0, r, "alert cancel listener");
        // A press runs only that button's listener, which gets the button's label, and then the
        // dialog is dismissed.
        assertHas(r, "alert dismissed");
        r = call("host alert {\"message\":\"Share?\",\"ok\":\"Share\",\"cancel\":\"Later\",\"press\":\"negative\"}");
        assertHas(r, "alert cancel listener negative");
        assertCount(0, r, "alert ok listener");
    }

    @Test
    public void alertHidesANullButtonAndShowsNothingWithoutMessage() throws Exception {
        // A missing button text shows as [-], while an empty text is kept as [] rather than
        // hidden.
        assertHas(call("host alert {\"message\":\"Failed\",\"cancel\":\"Close\"}"), "alert shown Failed [-] [Close]");
        assertHas(call("host alert {\"message\":\"Done\",\"ok\":\"\"}"), "alert shown Done [] [-]");
        // An empty message shows no dialog at all.
        assertHas(call("host alert {\"message\":\"\",\"ok\":\"OK\"}"), "alert none");
    }

    @Test
    public void backKeyCallsNegativeWithCancelTextElsePositive() throws Exception {
        List<Integer> got = new ArrayList<>();
        DialogInterface.OnClickListener l = (d, which) -> got.add(which);
        // Cancelling, as the back key does, reports BUTTON_NEGATIVE when there is cancel text and
        // BUTTON_POSITIVE when it is null.
        Alerts.alert(host.activity, "m", "OK", l, "Later", l, true);
        ShadowDialog.getLatestDialog().cancel();
        host.settle();
        Alerts.alert(host.activity, "m", "OK", l, null, null, true);
        ShadowDialog.getLatestDialog().cancel();
        host.settle();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), got);
    }

    @Test
    public void permissionKitAnswersPerPermissionAndTheGameReadsIt() throws Exception {
        String ask = "host requestPermission 7 android.permission.CAMERA,android.permission.RECORD_AUDIO";
        // Only CAMERA is granted, so the kit answers 0 for it and -1 for RECORD_AUDIO, in request
        // order, and echoes requestCode 7.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<String> r = call(ask);
        JSONObject answer = one(r, "extendFuncCall netease_permission_kit");
        assertEquals(0, answer.getInt("respCode"));
        assertEquals("0,-1", answer.getString("result"));
        assertEquals(7, answer.getInt("requestCode"));
        // handleRequestResult reads that answer and is false while any code is not 0.
        assertHas(r, "return host handleRequestResult false");

        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertHas(call(ask), "return host handleRequestResult true");
    }

    @Test
    public void handleRequestResultIsTrueOnlyWhenEveryCodeIsZero() {
        // The comma-separated codes must all be 0, with respCode 0; empty codes, a bare comma or a
        // missing respCode all count as false.
        assertTrue(PermissionRequest.handleRequestResult(result(0, "0,0")));
        assertFalse(PermissionRequest.handleRequestResult(result(0, "0,-1")));
        assertFalse(PermissionRequest.handleRequestResult(result(1, "0")));
        assertFalse(PermissionRequest.handleRequestResult(result(0, "")));
        assertFalse(PermissionRequest.handleRequestResult(result(0, ",")));
        assertFalse(PermissionRequest.handleRequestResult(new JSONObject()));
    }

    private static JSONObject result(int respCode, String codes) {
        try {
            // Wraps the checked JSONException so the builder fits inside an assertion.
            return new JSONObject().put("respCode", respCode).put("result", codes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void audioRequestAsksForTheMicrophoneWithTheTextsAndForcesRefuseTipsOff() throws Exception {
        // Refuse tips start enabled with 0, and a custom audio tip text is set, so the request
        // must send it as firstText.
        call("host setProp DISABLE_UNISDK_PERMISSION_REFUSE_TIPS 0",
                "host setProp UNISDK_PIC_EDIT_AUDIO_PERMISSION_TIPS Let us hear you");
        List<String> r = call("host requestAudioPermission 8");
        assertHas(r, "return host requestAudioPermission true");
        JSONObject sent = one(r, "extendFuncCall netease_permission_kit");
        assertEquals(Manifest.permission.RECORD_AUDIO, sent.getString("permissionName"));
        assertEquals("Let us hear you", sent.getString("firstText"));
        assertEquals(host.activity.getString(com.netease.ntunisdk.piclib.camera.R.string.picedit_need_permission_of_record_audio_tip),
                sent.getString("gotoSettingReason"));
        assertEquals("OK", sent.getString("positiveText"));
        // The request turns refuse tips off: no refuseTip is sent, and the prop reads 1 until
        // recoverDisableUnisdkPermissionRefuseTips puts the 0 back.
        assertFalse(sent.has("refuseTip"));
        assertEquals(1, SdkMgr.getInst().getPropInt("DISABLE_UNISDK_PERMISSION_REFUSE_TIPS", -1));
        RequestAudioPermission.recoverDisableUnisdkPermissionRefuseTips();
        assertEquals(0, SdkMgr.getInst().getPropInt("DISABLE_UNISDK_PERMISSION_REFUSE_TIPS", -1));
    }

    @Test
    public void disablingAudioRequestsIsKeptPerActivity() throws Exception {
        assertHas(call("host audioPermission state"), "return host getAudioPermissionState false");
        assertHas(call("host audioPermission disable"), "return host getAudioPermissionState true");
        // A second Activity sees the state as not disabled, so the flag is held per Activity.
        Activity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        assertFalse(RequestAudioPermission.getAudioPermissionState(other));
    }
}
