/*
 * Captures the current foreground activity as JPEG bytes on Android O or later, and can write
 * those bytes to a file. takeScreenshot checks the activity, window, decor view and root size,
 * then looks up the SurfaceView by reflection when the activity descends from the game activity
 * class. captureScreenWithPixelCopy runs two jobs and joins them with a latch of two. One is a
 * PixelCopy of the window or surface, delivered on a private handler thread; the other draws the
 * other windows sharing the activity's token on the main thread. After at most two seconds the two
 * bitmaps are merged, scaled to at most 720 px and compressed. The singleton keeps both full-size
 * bitmaps in fields between calls and reuses them when the size matches.
 */
package com.netease.androidcrashhandler.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.androidcrashhandler.thirdparty.lifecycle.Lifecycle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 屏幕快照
 */

public class ScreenShotUtil {

    /**
     * Compared with the fully qualified name of the activity's class and of each of its
     * superclasses.
     */
    private static final String GAME_ACTIVITY_CLASS = "com.google.androidgamesdk.GameActivity";
    /**
     * Longest time the capturing thread waits for both the copy and the floating-window drawing;
     * after that the capture returns null.
     */
    private static final long CAPTURE_TIMEOUT_MS = 2000;
    /**
     * Selects which of the two reuse slots getBitmapForScreenshot and saveReusableBitmap read or
     * fill.
     */
    private static final int BITMAP_TYPE_SURFACE = 0;
    private static final int BITMAP_TYPE_VIEW = 1;

    /**
     * Created eagerly, so the capture handler thread starts as soon as the class is initialized.
     */
    private static ScreenShotUtil sInstance = new ScreenShotUtil();

    /**
     * 创建截图
     */
    public void takeScreenshot(String filePath) {
        // Every Throwable is caught here, so failures are only logged or printed. A null or empty
        // path, or a null or empty capture, ends without touching the file system.
        try {
            if (filePath == null || filePath.isEmpty()) {
                LogUtils.e("trace", "[ScreenShotUtil] Invalid file path");
                return;
            }
            byte[] screenShotBytes = takeScreenshot();
            if (screenShotBytes == null || screenShotBytes.length == 0) {
                LogUtils.e("trace", "[ScreenShotUtil] Failed to capture screenshot");
                return;
            }
            saveScreenshotToFile(screenShotBytes, filePath);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建截图
     */
    public byte[] takeScreenshot() {
        // PixelCopy first appears at API 26; below that no capture is attempted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LogUtils.d("trace", "[ScreenShotUtil] Requires Android O or later for PixelCopy API.");
            return null;
        }

        Activity currentActivity = Lifecycle.getInstence().getCurrentActivity();
        if (!isActivityValid(currentActivity)) {
            LogUtils.d("trace", "[ScreenShotUtil] Activity isn't valid, not taking screenshot.");
            return null;
        }
        LogUtils.e("trace", "[ScreenShotUtil] ScreenShotUtil [takeScreenshot] activity：" + currentActivity.getClass().getSimpleName());
        Window window = currentActivity.getWindow();
        // peekDecorView gives null when the decor has not been created yet, and it does not create
        // one.
        View decorView = window != null ? window.peekDecorView() : null;
        if (!checkViewValidity(window, decorView)) {
            return null;
        }

        // The root view's size becomes the size of both capture bitmaps, so a zero width or height
        // is rejected here.
        View rootView = decorView.getRootView();
        if (rootView == null || rootView.getWidth() <= 0 || rootView.getHeight() <= 0) {
            LogUtils.d("trace", "[ScreenShotUtil] Root view is invalid, not taking screenshot.");
            return null;
        }

        // A null SurfaceView, for non-game activities or when reflection fails, makes the copy
        // fall back to the whole window.
        SurfaceView surfaceView = isGameActivity(currentActivity) ? extractSurfaceViewFromGameActivity(currentActivity) : null;

        return captureScreenWithPixelCopy(currentActivity, window, rootView, surfaceView);
    }

    private static final int MAX_BITMAP_DIMENSION = 720;
    private static final int JPEG_QUALITY = 80;

    /**
     * 获取快照对应的bitmap，复用或新建
     * @param width
     * @param height
     * @param type 复用bitmap的类型，surface或view
     * @return
     */
    private Bitmap getBitmapForScreenshot(int width, int height, int type) {
        // A cached bitmap is reused only if it is not recycled and matches both shared size
        // fields. Its slot is then cleared so that a later saveReusableBitmap does not recycle the
        // bitmap now in use. For example, a cached 1080x2340 bitmap serves a 1080x2340 root, but
        // after rotation to 2340x1080 a new ARGB_8888 bitmap of about 10 MB is allocated.
        Bitmap bitmap;
        String typeName;

        if (type == BITMAP_TYPE_SURFACE) {
            bitmap = mReusableSurfaceBitmap;
            typeName = "Surface";
        } else {
            bitmap = mReusableViewBitmap;
            typeName = "View";
        }

        if (bitmap != null && !bitmap.isRecycled() &&
                mReusableWidth == width && mReusableHeight == height) {
            LogUtils.d("trace", "[ScreenShotUtil] Reusing " + typeName + " bitmap: " + width + "x" + height);
            // Floating windows draw only their own areas, so old pixels would otherwise linger;
            // transparent lets the base image show through when the view bitmap is laid over it.
            bitmap.eraseColor(Color.TRANSPARENT); // 清除旧内容
            if (type == BITMAP_TYPE_SURFACE) {
                mReusableSurfaceBitmap = null;
            } else {
                mReusableViewBitmap = null;
            }
        } else {
            LogUtils.d("trace", "[ScreenShotUtil] Creating new " + typeName + " bitmap: " + width + "x" + height);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        return bitmap;
    }

    /**
     * PixelCopy
     * @param window
     * @param rootView
     * @param surfaceView
     * @return
     */
    private byte[] captureScreenWithPixelCopy(Activity activity, Window window, View rootView, SurfaceView surfaceView) {
       int width = rootView.getWidth();
       int height = rootView.getHeight();
       Bitmap surfaceBitmap = getBitmapForScreenshot(width, height, BITMAP_TYPE_SURFACE);
       Bitmap viewBitmap = getBitmapForScreenshot(width, height, BITMAP_TYPE_VIEW);

       boolean isSuccessful = false;
       ByteArrayOutputStream byteArrayOutputStream = null;

       try {
           byteArrayOutputStream = new ByteArrayOutputStream();

           // One count comes from the PixelCopy callback, or at once below O. The other comes from
           // processFloatingWindows, even when there are no floating windows.
           CountDownLatch countDownLatch = new CountDownLatch(2);
           AtomicBoolean isCopySuccessful = new AtomicBoolean(false);

           // The copy is asynchronous and its callback runs on mHandler's thread, so the await
           // below does not block its delivery.
           requestPixelCopy(window, surfaceView, surfaceBitmap, mHandler, countDownLatch, isCopySuccessful);
           // On the main thread the floating windows are drawn synchronously here; from any other
           // thread the drawing is posted to the main thread while this thread waits below.
           processFloatingWindows(activity, viewBitmap, countDownLatch);

           // Success needs both counts within 2000 ms and a PixelCopy SUCCESS; errors drawing
           // single floating views do not fail it.
           isSuccessful = countDownLatch.await(CAPTURE_TIMEOUT_MS, TimeUnit.MILLISECONDS) && isCopySuccessful.get();
           if (isSuccessful) {
               // This can still be null when compression yields zero bytes; that null is returned
               // as is.
               byte[] result = processBitmapsAndCompress(surfaceBitmap, viewBitmap);
               saveReusableBitmap(surfaceBitmap, BITMAP_TYPE_SURFACE);
               saveReusableBitmap(viewBitmap, BITMAP_TYPE_VIEW);
               return result;
           } else {
               LogUtils.e("trace", "[ScreenShotUtil] PixelCopy failed or timed out");
           }
       } catch (Exception e) {
           LogUtils.e("trace", "[ScreenShotUtil] Screenshot capture failed: " + e.getMessage());
       } finally {
           // After a timeout, a failed copy or an exception, the bitmaps still go back into their
           // slots; on success they were stored above already.
           if (!isSuccessful) {
               saveReusableBitmap(surfaceBitmap, BITMAP_TYPE_SURFACE);
               saveReusableBitmap(viewBitmap, BITMAP_TYPE_VIEW);
           }
           if (byteArrayOutputStream != null) {
               try {
                   byteArrayOutputStream.close();
               } catch (Exception e) {
                   LogUtils.e("trace", "[ScreenShotUtil] Failed to close ByteArrayOutputStream");
               }
           }
       }
       return null;
    }

    /**
     * 检查窗口和DecorView是否可以截图
     */
    private boolean checkViewValidity(Window window, View decorView) {
        // Only VISIBLE passes; both INVISIBLE and GONE decor views are rejected.
        if (window == null) {
            LogUtils.d("trace", "[ScreenShotUtil] Activity window is null, not taking screenshot.");
            return false;
        }

        if (decorView == null) {
            LogUtils.d("trace", "[ScreenShotUtil] DecorView is null, not taking screenshot.");
            return false;
        }

        if (decorView.getVisibility() != View.VISIBLE) {
            LogUtils.d("trace", "[ScreenShotUtil] DecorView visibility is invisible, not taking screenshot.");
            return false;
        }

        return true;
    }

    private boolean isGameActivity(Activity activity) {
        LogUtils.i("trace", "Lifecycle [isGameActivity] activity=" + activity);
        Class<?> clazz = activity.getClass();
        while (clazz != null) {
            LogUtils.i("trace", "Lifecycle [isGameActivity] clazz=" + clazz.getName());
            if (GAME_ACTIVITY_CLASS.equals(clazz.getName())) {
                return true;
            }
            clazz = clazz.getSuperclass();
        }
        return false;
    }

    /**
     * 从GameActivity中提取SurfaceView,用于PixelCopy
     */
    private SurfaceView extractSurfaceViewFromGameActivity(Activity activity) {
        try {
            Class<?> clazz = activity.getClass();
            LogUtils.d("trace", "[ScreenShotUtil] Checking for GameActivity: " + clazz.getSimpleName());
            // Unlike isGameActivity, this stops at the first ancestor whose simple name is
            // GameActivity, in any package; with no such ancestor it returns null.
            while (clazz != null && !clazz.getSimpleName().equals("GameActivity")) {
                clazz = clazz.getSuperclass();
            }

            if (clazz == null) {
                return null;
            }
            // getDeclaredField searches only the class found above, not its superclasses; a
            // missing field is logged and yields null.
            Field field = clazz.getDeclaredField("mSurfaceView"); // GameActivity中持有SurfaceView的字段
            field.setAccessible(true);
            // A null field value also returns null, so the capture falls back to the window.
            return (SurfaceView) field.get(activity);
        } catch (NoSuchFieldException e) {
            LogUtils.e("trace", "[ScreenShotUtil] SurfaceView field not found: " + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtils.e("trace", "[ScreenShotUtil] Cannot access SurfaceView: " + e.getMessage());
        } catch (ClassCastException e) {
            LogUtils.e("trace", "[ScreenShotUtil] Field is not a SurfaceView: " + e.getMessage());
        } catch (Exception e) {
            LogUtils.e("trace", "[ScreenShotUtil] Error extracting SurfaceView: " + e.getMessage());
        }
        return null;
    }

    /**
     * Draws the floating-window bitmap over rootBitmap in place at the origin, so overlays end up
     * above the surface pixels. rootBitmap is changed and kept for reuse, while any scaled copy is
     * a separate bitmap.
     */
    private byte[] processBitmapsAndCompress(Bitmap rootBitmap, Bitmap viewBitmap) {
        Canvas drawCanvas = new Canvas(rootBitmap);
        drawCanvas.drawBitmap(viewBitmap, 0, 0, null);
        Bitmap scaledBitmap = scaleBitmap(rootBitmap, MAX_BITMAP_DIMENSION);

        ByteArrayOutputStream compressOutputStream = new ByteArrayOutputStream();
        try {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, compressOutputStream);

            // Only a new scaled copy is recycled; the unscaled original stays owned by the reuse
            // cache.
            if (scaledBitmap != rootBitmap) {
                recycleBitmapSafely(scaledBitmap);
            }
            if (compressOutputStream.size() > 0) {
                return compressOutputStream.toByteArray();
            } else {
                LogUtils.d("trace", "[ScreenShotUtil] Screenshot is 0 bytes");
            }
        } finally {
            try {
                compressOutputStream.close();
            } catch (Exception e) {
                LogUtils.e("trace", "[ScreenShotUtil] Failed to close ByteArrayOutputStream");
            }
        }
        return null;
    }

    /**
     * Counts the latch down exactly once per call: at once when the list is empty, otherwise after
     * every view has been tried.
     */
    private void processFloatingWindows(Activity activity, Bitmap viewBitmap, CountDownLatch countDownLatch) {
        List<View> floatViews = getFloatWindowViewByToken(activity);
        if (floatViews.isEmpty()) {
            countDownLatch.countDown();
            return;
        }

        LogUtils.d("trace", "[ScreenShotUtil] Processing " + floatViews.size() + " floating windows");

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Running this on the main thread keeps View.draw on the UI thread.
                Canvas canvas = new Canvas(viewBitmap);
                // Views are drawn in list order, so later windows cover earlier ones where they
                // overlap.
                for (View view : floatViews) {
                    try {
                        drawViewToCanvas(view, canvas);
                    } catch (Exception e) {
                        LogUtils.e("trace", "[ScreenShotUtil] Error drawing floating view: " + e.getMessage());
                    }
                }
                countDownLatch.countDown();
            }
        };
        
        if (CUtil.isMainThread()) {
            task.run();
        } else {
            CUtil.runOnMainThread(task);
        }
    }

    private void requestPixelCopy(Window window, SurfaceView surfaceView, 
                                Bitmap surfaceBitmap, Handler pixelHandler,
                                CountDownLatch countDownLatch, 
                                AtomicBoolean isCopySuccessful) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PixelCopy.OnPixelCopyFinishedListener listener = new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    // The result is stored before countDown, and a countDown happens-before the
                    // await returning, so the waiting thread sees this value.
                    isCopySuccessful.set(copyResult == PixelCopy.SUCCESS);
                    countDownLatch.countDown();
                    LogUtils.d("trace", "[ScreenShotUtil] PixelCopy result: " + (copyResult == PixelCopy.SUCCESS ? "SUCCESS" : "FAILURE"));
                }
            };
            // A SurfaceView copy holds only that surface's content; a window copy holds the whole
            // window.
            if (surfaceView != null) {
                LogUtils.d("trace", "[ScreenShotUtil] Using SurfaceView for PixelCopy");
                PixelCopy.request(surfaceView, surfaceBitmap, listener, pixelHandler);
            } else {
                LogUtils.d("trace", "[ScreenShotUtil] Using Window for PixelCopy");
                PixelCopy.request(window, surfaceBitmap, listener, pixelHandler);
            }
        } else {
            // Marks failure and still counts down, so the latch can reach zero.
            isCopySuccessful.set(false);
            countDownLatch.countDown();
        }
    }

    /**
     * Each view is rendered into a temporary bitmap of its own size and then drawn at its screen
     * position. For example, a 300x200 view at screen (40, 900) gives a 300x200 bitmap whose
     * top-left corner lands at (40, 900).
     */
    private void drawViewToCanvas(View view, Canvas targetCanvas) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            int[] viewLocation = new int[2];
            view.getLocationOnScreen(viewLocation);
            Bitmap viewCache = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            try {
                Canvas viewCanvas = new Canvas(viewCache);
                view.draw(viewCanvas);
                targetCanvas.drawBitmap(viewCache, viewLocation[0], viewLocation[1], null);
            } finally {
                // The temporary bitmap is recycled even when draw throws.
                recycleBitmapSafely(viewCache);
            }
        } else {
            LogUtils.d("trace", "[ScreenShotUtil] Skip drawing zero-sized view");
        }
    }

    public static ScreenShotUtil getInstance() {
        return sInstance;
    }

    private static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }


    /**
     * Finds the activity's decor view in the global window list and returns the other windows
     * whose params token is the decor's window token, null, or the token in the decor's own
     * params. It relies on the views and params lists being index-aligned. For example, views
     * [decor, dialog, toast] with tokens [t0, T, null] and decor token T return dialog and toast.
     * An empty list results when the decor is not found.
     */
    public static List<View> getFloatWindowViewByToken(Activity activity) {
        View decorview = activity.getWindow().getDecorView();
        IBinder token = decorview.getWindowToken();
        List<View> result = new ArrayList<>();
        List<View> windowViews = new ArrayList<>(UnitraceWindow.getViews());
        int currentWindowIndex = windowViews.indexOf(decorview);
        if (currentWindowIndex >= 0) {
            List<WindowManager.LayoutParams> windowParams = UnitraceWindow.getParams();
            IBinder windowManagerToken = windowParams.get(currentWindowIndex).token;
            for (int i = 0; i < windowParams.size(); i++) {
                IBinder paramsToken = windowParams.get(i).token;
                if (i == currentWindowIndex) {
                    continue;
                }
                // Tokens are compared by reference, not by equals.
                if (paramsToken == token || paramsToken == null || paramsToken == windowManagerToken) {
                    View view = windowViews.get(i);
                    LogUtils.i("trace", "Lifecycle [getFloatWindowViewByToken] index:" + view.toString() + " name:" + view.getClass().getName());
                    result.add(view);
                }
            }
        }
        return result;
    }

    /**
     * Keeps the aspect ratio, sets the longer side to maxSize and truncates the shorter one. For
     * example, 1080x2340 has ratio 0.4615, giving 332x720; 2340x1080 gives 720x332; a square
     * 1000x1000 takes the else branch and becomes 720x720.
     */
    private Bitmap scaleBitmap(Bitmap original, int maxSize) {
        int width = original.getWidth();
        int height = original.getHeight();

        if (width <= maxSize && height <= maxSize) {
            return original;
        }

        float aspectRatio = (float)width / height;
        int newWidth, newHeight;

        if (aspectRatio > 1) {
            newWidth = maxSize;
            newHeight = (int)(maxSize / aspectRatio);
        } else {
            newHeight = maxSize;
            newWidth = (int)(maxSize * aspectRatio);
        }
        
        return Bitmap.createScaledBitmap(original, newWidth, newHeight, true);
    }

    /**
     * 释放bitmap资源，避免内存泄漏
     */
    private void recycleBitmapSafely(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    
    /**
     * 保存截图到文件
     */
    private void saveScreenshotToFile(byte[] screenShot, String savePath) {
        // Overwrites any existing file; write errors are only logged, while a failed close becomes
        // a RuntimeException that the public takeScreenshot(String) catches and prints.
        File file = new File(savePath);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(screenShot);
            outputStream.flush();
            LogUtils.i("trace", "[ScreenShotUtil] Screenshot saved to " + savePath);
        } catch (Exception e) {
            LogUtils.e("trace", "[ScreenShotUtil] Failed to write screenshot to file: " + e.getMessage());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 保存复用的bitmap
     * 根据内容尺寸和缓存类型更新复用的缓存，并在必要时回收旧的缓存
     * 
     * @param bitmap 要缓存的bitmap
     * @param type 缓存类型：BITMAP_TYPE_SURFACE 或 BITMAP_TYPE_VIEW
     */
    private void saveReusableBitmap(Bitmap bitmap, int type) {
        // Recycles the slot's previous bitmap before storing the new one. Because reuse clears the
        // slot first, only a replaced bitmap of another size is recycled. The shared size fields
        // take the dimensions of whichever bitmap was saved last.
        if (bitmap != null && !bitmap.isRecycled()) {
            if (type == BITMAP_TYPE_SURFACE) {
                recycleBitmapSafely(mReusableSurfaceBitmap);
                mReusableSurfaceBitmap = bitmap;
                LogUtils.d("trace", "[ScreenShotUtil] Saved Surface bitmap for reuse: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            } else {
                recycleBitmapSafely(mReusableViewBitmap);
                mReusableViewBitmap = bitmap;
                LogUtils.d("trace", "[ScreenShotUtil] Saved View bitmap for reuse: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
            mReusableWidth = bitmap.getWidth();
            mReusableHeight = bitmap.getHeight();
        }
    }

    /**
     * Background looper thread that receives PixelCopy callbacks, separate from the waiting
     * thread.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    // 复用的bitmap
    private Bitmap mReusableSurfaceBitmap;
    private Bitmap mReusableViewBitmap;
    /**
     * One size pair shared by both slots, checked by getBitmapForScreenshot against each slot.
     */
    private int mReusableWidth;
    private int mReusableHeight;

    private ScreenShotUtil() {
        mHandlerThread = new HandlerThread("appdump_Shot");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }
}
