/*
 * Runs the library calls that Host hands over from host lines: it shows an Alerts dialog and
 * reports its text and any button press, and it drives the permission helpers. Every outcome goes
 * to out as a line, mostly as "return host <call> <value>". For a permission request, the game
 * listener is swapped for a wrapper for the length of the call. The wrapper notes the permission
 * kit's answer, and that answer is then passed to handleRequestResult.
 */
package com.netease.ntunisdk.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.Alerts;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.piclib.camera.RequestAudioPermission;
import com.netease.ntunisdk.piclib.utils.PermissionRequest;
import com.netease.partyglobal.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/** The library calls the game makes (host lines): the Alerts dialog and the permission helpers. */
final class LibraryCalls {
    private LibraryCalls() {
    }

    /**
     * Splits arg at the first run of whitespace into at most two parts, so "7 a,b" gives kv[0] "7"
     * and kv[1] "a,b".
     */
    static void call(String call, String arg, Activity activity, Consumer<String> out) throws Exception {
        String[] kv = arg.split("\\s+", 2);
        switch (call) {
            case "alert":
                alert(new JSONObject(arg), activity, out);
                break;
            case "requestPermission":
            case "requestAudioPermission": {
                // the game reads the permission kit's answer with handleRequestResult
                String[] answer = {null};
                // Keeps the game's listener and installs one that forwards every result to it. It
                // also keeps the last value sent on the netease_permission_kit channel, held in a
                // one-element array because the lambda may only capture effectively final locals.
                SdkMgr.GameListener game = SdkMgr.getGameListener();
                SdkMgr.setGameListener((kind, channel, value) -> {
                    game.onResult(kind, channel, value);
                    if ("netease_permission_kit".equals(channel)) {
                        answer[0] = value;
                    }
                });
                // The finally block puts the game's listener back even if the request throws, so
                // later lines are not seen by the wrapper.
                try {
                    int requestCode = Integer.parseInt(kv[0]);
                    if ("requestPermission".equals(call)) {
                        PermissionRequest.requestPermission(activity, requestCode, kv[1].split(","), "OK", "Cancel",
                                "The game needs this to go on", "Allow it in Settings", "Not allowed");
                    } else {
                        out.accept("return host requestAudioPermission "
                                + RequestAudioPermission.requestAudioPermission(activity, requestCode));
                    }
                } finally {
                    SdkMgr.setGameListener(game);
                }
                // Only an answer delivered while the wrapper was installed is read here; with no
                // such answer nothing more is printed.
                if (answer[0] != null) {
                    out.accept("return host handleRequestResult " + PermissionRequest.handleRequestResult(new JSONObject(answer[0])));
                }
                break;
            }
            case "audioPermission": // disable | state
                // "disable" turns the audio request off first; any other word, such as "state",
                // only reports the state.
                if ("disable".equals(kv[0])) {
                    RequestAudioPermission.disableRequestAudioPermission(activity);
                }
                out.accept("return host getAudioPermissionState " + RequestAudioPermission.getAudioPermissionState(activity));
                break;
            default:
                throw new IllegalArgumentException("unknown host call " + call);
        }
    }

    /** Shows the dialog, prints what a person sees, and presses the button named by "press", if shown. */
    private static void alert(JSONObject a, Activity activity, Consumer<String> out) {
        Dialog before = ShadowDialog.getLatestDialog();
        // each listener prints the button it is told of
        Alerts.alert(activity, a.optString("message"), a.optString("ok", null), (d, which) -> out.accept("alert ok listener " + button(which)),
                a.optString("cancel", null), (d, which) -> out.accept("alert cancel listener " + button(which)), true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog == before || !dialog.isShowing()) {
            out.accept("alert none");
            return;
        }
        out.accept("alert shown " + text(dialog, R.id.share_twitter__alert_message) + " [" + text(dialog, R.id.share_twitter__positive_button)
                + "] [" + text(dialog, R.id.share_twitter__negative_button) + "]");
        // optString gives "" when "press" is absent, so nothing is pressed; any value other than
        // "negative" picks the positive button.
        String press = a.optString("press");
        View button = dialog.findViewById("negative".equals(press) ? R.id.share_twitter__negative_button : R.id.share_twitter__positive_button);
        // A hidden button is not clicked, so pressing "negative" on an alert with no cancel text
        // does nothing.
        if (!press.isEmpty() && button.getVisibility() == View.VISIBLE) {
            button.performClick();
            out.accept("alert " + (dialog.isShowing() ? "still shown" : "dismissed"));
        }
    }

    /**
     * Maps the dialog's button constants to words; any other value is printed as its number.
     */
    private static String button(int which) {
        return which == DialogInterface.BUTTON_POSITIVE ? "positive" : which == DialogInterface.BUTTON_NEGATIVE ? "negative" : String.valueOf(which);
    }

    /**
     * A hidden view prints as "-", so an alert with only an OK button shows as "alert shown Hi
     * [OK] [-]".
     */
    private static String text(Dialog dialog, int id) {
        TextView v = dialog.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "-";
    }
}
