/*
 * Shows a modal alert from a custom layout, sized to 80% of the screen's shorter side. alert
 * creates and shows the dialog first, then inflates the layout, sets the message and wires each
 * button, hiding a button whose text is null. A button press calls its listener and dismisses the
 * dialog. The window is unfocusable from before show until the content is set. DialogInfo reads
 * display metrics, corrects them for one device model and swaps width and height to match the
 * requested orientation.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.partyglobal.R;

public class Alerts {
    public static void alert(final Context context, final CharSequence message, final String ok_text, final DialogInterface.OnClickListener ok_listener, final String cancel_text, final DialogInterface.OnClickListener cancel_listener, final boolean cancelable){

        // A null or empty message shows nothing and calls no listener.
        if (TextUtils.isEmpty(message))
            return;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(cancelable);

        // A cancel, e.g. the back key, goes to the negative listener when cancel text is
        // non-empty, else to the positive one when only ok text is set. Example: cancel_text null,
        // ok_text "OK" with a listener, back key calls it with BUTTON_POSITIVE.
        if(cancelable)
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                public void onCancel(DialogInterface dialogInterface){
                    if(!TextUtils.isEmpty(cancel_text) && cancel_listener != null){
                        cancel_listener.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);

                    }
                    else if(TextUtils.isEmpty(cancel_text) && !TextUtils.isEmpty(ok_text) && ok_listener != null){
                        ok_listener.onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE);

                    }
                }
            });

        final AlertDialog dialog = dialogBuilder.create();

        // Outside touches never dismiss, even when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        clearDialogFocusable(window);
        try {
            // If show throws, the error is printed and the method returns before inflating content
            // or wiring any listener.
            dialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; its size comes from the params given to setContentView, which
        // replaces the shown dialog's default content.
        View v = inflater.inflate(R.layout.share_twitter_dialog, null, false);

        DialogInfo info = new DialogInfo();
        // The context must be an Activity or this cast throws, and the dialog is already on screen
        // by then.
        info.getScreenInfo((Activity)context);
        // Example: 1080x1920 px gives min 1080, times 0.8, so 864 px wide.
        int dialogWidth = (int)(Math.min(info.mScreenWidth,info.mScreenHeight) * 0.8);

        dialog.setContentView(v,new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        if(window!=null){
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window gets the same width as the content, so both agree on 80% of the short
            // side.
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        // Focusable again only after show, content and window layout are all done.
        resetDialogFocusable(window);

        TextView messageView = v.findViewById(R.id.share_twitter__alert_message);
        messageView.setText(message);

        TextView positive = v.findViewById(R.id.share_twitter__positive_button);
        // Visibility tests for null only, so an empty string still shows the button, blank.
        if(ok_text != null) {
            positive.setText(ok_text);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ok_listener != null) {
                        ok_listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            positive.setVisibility(View.VISIBLE);
        } else {
            positive.setVisibility(View.GONE);
        }
        TextView negative = v.findViewById(R.id.share_twitter__negative_button);
        if(cancel_text != null) {
            negative.setText(cancel_text);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancel_listener != null) {
                        cancel_listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });
            negative.setVisibility(View.VISIBLE);
        } else {
            negative.setVisibility(View.GONE);
        }

    }

    public static void clearDialogFocusable(Window window) {
        if (window == null)
            return;
        // keep the dialog window unfocusable while it is being shown
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void resetDialogFocusable(Window window) {
        if (window == null)
            return;
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * Screen metrics for sizing dialogs; fields keep their defaults until getScreenInfo runs.
     */
    public static class DialogInfo{
        private static final String TAG="Twitter SDK";
        public float mDensity;
        public int mViewPortWidth = 350;
        private WindowManager.LayoutParams mDialogLayoutParams;
        private int mScreenWidth;
        private int mScreenHeight;
        private void getScreenInfo(Activity activity){
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // A zero density falls back to 3 so the viewport division below never divides by zero.
            mDensity = dm.density == 0 ? 3.f : dm.density;
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
            int densityDPI = dm.densityDpi;

            // device-specific correction of the reported screen size
            if("vivo X21UD A".equals(Build.MODEL)){
                if(densityDPI == 320){
                    if(mScreenWidth == 2201 && mScreenHeight == 1080){
                        mScreenWidth = 1467;
                        mScreenHeight = 720;
                    } else if(mScreenWidth == 1080 &&mScreenHeight == 2201){
                        mScreenWidth = 720;
                        mScreenHeight = 1467;
                    }
                }
            }

            // Sizes are swapped to match the requested orientation: landscape with 1080x1920
            // becomes 1920x1080. Other values, such as unspecified or reverse orientations, keep
            // the sizes as reported.
            int screenOrientation = getGameActivityScreenOrientation(activity);
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                if (mScreenWidth < mScreenHeight) {
                    int tmp = mScreenWidth;
                    mScreenWidth = mScreenHeight;
                    mScreenHeight = tmp;
                    UniSdkUtils.d(TAG, "correct-- width:" + mScreenWidth + ",height:" + mScreenHeight + ",density:" + mDensity + ",densityDpi:" + densityDPI);
                }
            } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                if (mScreenWidth > mScreenHeight) {
                    int tmp = mScreenWidth;
                    mScreenWidth = mScreenHeight;
                    mScreenHeight = tmp;
                    UniSdkUtils.d(TAG, "correct-- width:" + mScreenWidth + ",height:" + mScreenHeight + ",density:" + mDensity + ",densityDpi:" + densityDPI);
                }
            }

            // Viewport width in density-independent units, dividing by density plus 0.5 on wide
            // screens. Example: 2340x1080 at density 3 is wider than 16:9, so 2340/3.5 gives 668;
            // 1280x800 at density 2 is not, giving 640.
            if (isWideScreen()) {
                mViewPortWidth = (int) (mScreenWidth / (mDensity + 0.5));
            } else {
                mViewPortWidth = (int) (mScreenWidth / mDensity);
            }
        }

        private int getGameActivityScreenOrientation(Activity activity) {
            return activity.getRequestedOrientation();
        }

        private boolean isWideScreen() {
            // Float division keeps the fraction; a zero height with nonzero width gives infinity,
            // which counts as wide.
            float whRatio = mScreenWidth * 1.0f / mScreenHeight;
            return whRatio > (16f / 9);
        }
    }
}
