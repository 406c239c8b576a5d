/*
 * Wraps the back camera for the scan screen and adds a short vibration. CameraHelper opens the
 * camera on a surface and lets ConfigHelper choose and store the preview size. It also tracks
 * whether the preview runs, and sends one-shot frame requests through a CaptureListener that
 * shares that ConfigHelper. Its synchronized methods keep the camera and preview flag under one
 * lock.
 */
package com.solletor.camera.activity.decode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 扫描工具: the back camera that the scan screen previews and decodes from, and the vibration
 * that tells a code was read.
 */
public final class CaptureTooler {

    /**
     * Each call builds a new helper with its own camera and preview state, so opening, previewing
     * and closing must go through the same instance.
     */
    public static CameraHelper camera(Activity activity) {
        return new CameraHelper(activity);
    }

    public static VibrateHelper vibrate() {
        return new VibrateHelper();
    }

    /**
     * Picks the preview size and remembers it.
     */
    public static class ConfigHelper {

        private final Context mContext;
        private Point mCameraResolution;

        ConfigHelper(Context context) {
            mContext = context;
        }

        /**
         * The preview is landscape, so its sizes are compared with the screen turned the same
         * way; the supported size whose ratio is nearest the screen's wins.
         */
        void configure(Camera camera) {
            // Worked case: a 1080x1920 screen gives a ratio of about 1.78, so between 1280x720
            // (1.78) and 640x480 (1.33) the first wins. On a tie the earlier size in the list
            // stays, because the test is a strict less-than.
            Point screen = new Point();
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
            float ratio = (float) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (best == null || Math.abs((float) size.width / size.height - ratio)
                        < Math.abs((float) best.width / best.height - ratio)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            // Continuous picture focus is set only where the camera lists it; otherwise the
            // camera's current focus mode stays.
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            // Stays null until configure has run, which happens in openDriver.
            mCameraResolution = new Point(best.width, best.height);
        }

        public Point getCameraResolution() {
            return mCameraResolution;
        }
    }

    /**
     * The back camera: opened on a surface, previewing, and handing one frame at a time to a
     * Handler.
     */
    public static class CameraHelper {

        private final ConfigHelper mConfigHelper;
        private final CaptureListener mPreviewListener;
        private Camera mCamera;
        private boolean mPreviewing;

        CameraHelper(Context context) {
            mConfigHelper = new ConfigHelper(context);
            mPreviewListener = new CaptureListener(mConfigHelper);
        }

        public synchronized void openDriver(SurfaceHolder holder) throws IOException {
            // A second call keeps the camera already open and only attaches the new surface and
            // configures it again.
            if (mCamera == null) {
                mCamera = Camera.open(findBackCamera());
            }
            mCamera.setPreviewDisplay(holder);
            mConfigHelper.configure(mCamera);
            // Only the on-screen preview is turned a quarter turn for the portrait screen; preview
            // callback frames keep their landscape layout, which is why the decoder turns them.
            mCamera.setDisplayOrientation(90);
        }

        private int findBackCamera() throws IOException {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The first back-facing camera in index order is used; a device with none makes
            // openDriver throw IOException.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return i;
                }
            }
            throw new IOException("no camera faces back");
        }

        public synchronized boolean isOpen() {
            return mCamera != null;
        }

        public synchronized void closeDriver() {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }

        public Point getCameraResolution() {
            return mConfigHelper.getCameraResolution();
        }

        public synchronized void startPreview() {
            // The flag keeps repeated starts or stops from reaching the camera twice, and both do
            // nothing before openDriver or after closeDriver.
            if (mCamera != null && !mPreviewing) {
                mCamera.startPreview();
                mPreviewing = true;
            }
        }

        public synchronized void stopPreview() {
            if (mCamera != null && mPreviewing) {
                mCamera.stopPreview();
                mPreviewListener.setHandler(null, 0);
                mPreviewing = false;
            }
        }

        /**
         * The next preview frame goes to the handler as the message, its data the NV21 bytes and
         * arg1, arg2 the preview's width and height.
         */
        public synchronized void requestPreviewFrame(Handler handler, int message) {
            // A one-shot callback delivers a single frame, so each frame needs its own request;
            // with the camera closed or stopped the request is dropped, which ends
            // CaptureHandler's loop.
            if (mCamera != null && mPreviewing) {
                mPreviewListener.setHandler(handler, message);
                mCamera.setOneShotPreviewCallback(mPreviewListener);
            }
        }
    }

    public static class VibrateHelper {

        /**
         * In milliseconds; vibrating needs the VIBRATE permission.
         */
        private static final long VIBRATE_DURATION = 200L;

        public void start(Activity activity) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
}
