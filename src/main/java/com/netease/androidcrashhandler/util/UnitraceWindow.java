/*
 * Reads, through reflection, the process-wide WindowManagerGlobal instance and its private mViews
 * and mParams lists, which the screenshot code treats as index-aligned window root views and their
 * layout params. The static fields resolve class, instance and fields once, in declaration order;
 * a failure leaves that value null and is logged. getViews and getParams return fresh copies, and
 * an empty list on any failure or missing value.
 */
package com.netease.androidcrashhandler.util;

import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UnitraceWindow {
    /**
     * Declaration order matters: the instance and field initializers read windowManagerClass, so
     * it must be set first.
     */
    private static final Class<?> windowManagerClass = initWindowManagerClass();
    private static final Object windowManagerInstance = initWindowManagerInstance();
    private static final Field mViewsField = initMViewsField();
    private static final Field mParamsField = initMParamsField();

    public static List<WindowManager.LayoutParams> getParams() {
        List<WindowManager.LayoutParams> params = new ArrayList<>();
        try {
            if (windowManagerInstance != null && mParamsField != null) {
                Object rawParams = mParamsField.get(windowManagerInstance);
                // A null or non-ArrayList value leaves the empty list; copying means later
                // framework changes don't affect callers iterating the result.
                if (rawParams instanceof ArrayList) {
                    params = new ArrayList<>((ArrayList<WindowManager.LayoutParams>) rawParams);
                }
            }
        } catch (Throwable e) {
            LogUtils.e("trace", "Failed to get params" + e);
        }
        return params;
    }

    public static List<View> getViews() {
        List<View> views = new ArrayList<>();
        try {
            if (windowManagerInstance != null && mViewsField != null) {
                Object rawViews = mViewsField.get(windowManagerInstance);
                if (rawViews instanceof ArrayList) {
                    views = new ArrayList<>((ArrayList<View>) rawViews);
                }
            }
        } catch (Throwable e) {
            LogUtils.e("trace", "Failed to get views" + e);
        }
        return views;
    }

    private static Field initMParamsField() {
        Field result = null;
        if (windowManagerClass != null) {
            try {
                // getDeclaredField sees only fields declared on WindowManagerGlobal itself,
                // including private ones; setAccessible makes them readable.
                Field field = windowManagerClass.getDeclaredField("mParams");
                field.setAccessible(true);
                result = field;
            } catch (Throwable e) {
                LogUtils.e("trace", "Failed to get mParams field" + e);
            }
        }
        return result;
    }

    private static Field initMViewsField() {
        Field result = null;
        if (windowManagerClass != null) {
            try {
                Field field = windowManagerClass.getDeclaredField("mViews");
                field.setAccessible(true);
                result = field;
            } catch (Throwable e) {
                LogUtils.e("trace", "Failed to get mViews field" + e);
            }
        }
        return result;
    }

    private static Class<?> initWindowManagerClass() {
        Class<?> result = null;
        try {
            result = Class.forName("android.view.WindowManagerGlobal");
        } catch (Throwable e) {
            LogUtils.e("trace", "Failed to get WindowManagerGlobal class" + e);
        }
        return result;
    }

    private static Object initWindowManagerInstance() {
        Object result = null;
        if (windowManagerClass != null) {
            try {
                Method getInstance = windowManagerClass.getMethod("getInstance");
                // getInstance is static, so it is invoked with a null receiver.
                result = getInstance.invoke(null);
            } catch (Throwable e) {
                LogUtils.e("trace", "Failed to get WindowManager instance" + e);
            }
        }
        return result;
    }

}
