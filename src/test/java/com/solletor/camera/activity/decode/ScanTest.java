/*
 * Drives CaptureActivity, the scan screen, with a ShadowCamera back camera whose supported preview
 * sizes are 640x480 and 720x480. open registers that camera, builds the activity and calls the
 * fake surface's callbacks itself. frame draws a ZXing code into a white landscape NV21 frame of W
 * by H. deliver waits until the scan listener holds a handler, then feeds that frame through the
 * preview callback. The tests read the result the screen finishes with, its crop rectangle, and
 * how pausing and idling close the camera and the decoder.
 */
package com.solletor.camera.activity.decode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.solletor.camera.R;
import com.solletor.camera.Served;
import com.solletor.camera.activity.download.ManualActivity;
import com.solletor.camera.activity.launcher.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The scan screen on a back camera of ShadowCamera, previewing 720x480 (landscape) frames. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Landscape preview frame size, wider than high; each frame starts with W * H luma bytes.
     */
    private static final int W = 720, H = 480;
    /**
     * Text the QR tests encode and expect back, both as the scan result and as the download URI.
     */
    private static final String URL = "http://data.example/files/comic_2.zip?scan";

    private static ActivityController<CaptureActivity> open(Intent intent, boolean camera) {
        // With camera false nothing is registered, which noCameraShowsTheErrorAndCloses relies on.
        if (camera) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(0, info);
            ShadowCamera.ShadowParameters p = shadowOf(Camera.open(0).getParameters());
            // Replaces the supported preview sizes with 640x480 and 720x480; the opening test
            // expects the 720-wide one to be picked.
            p.initSupportedPreviewSizes();
            p.addSupportedPreviewSize(640, 480);
            p.addSupportedPreviewSize(W, H);
        }
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        SurfaceView view = (SurfaceView) c.get().findViewById(R.id.ordinary_display);
        // Tells each registered callback the surface exists. Looping over a copy keeps the loop
        // intact if a callback changes the list.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0]))
            cb.surfaceCreated(view.getHolder());
        return c;
    }

    /** A code drawn upright at (left, top) of the 480x720 screen image, as the landscape NV21 frame. */
    private static byte[] frame(BarcodeFormat format, String text, int w, int h, int left, int top) throws Exception {
        // NV21 layout: W * H luma bytes, then W * H / 2 interleaved chroma bytes left at zero. The
        // luma is filled white, 255, and the code's dark modules become 0.
        byte[] data = new byte[W * H * 3 / 2];
        Arrays.fill(data, 0, W * H, (byte) 255);
        if (format != null) {
            BitMatrix m = new MultiFormatWriter().encode(text, format, w, h);
            for (int y = 0; y < m.getHeight(); y++)
                for (int x = 0; x < m.getWidth(); x++)
                    if (m.get(x, y)) data[top + y + (H - 1 - left - x) * W] = 0;
        }
        return data;
    }

    private static byte[] qr(int left, int top) throws Exception {
        // A 200x200 QR code of URL with its top-left corner at (left, top).
        return frame(BarcodeFormat.QR_CODE, URL, 200, 200, left, top);
    }

    private static Object listener(CaptureActivity a) {
        // The capture camera's private listener; its mPreviewHandler is set while the scan waits
        // for a frame and cleared once one arrives.
        return getField(a.getCaptureCamera(), "mPreviewListener");
    }

    private static Camera camera(CaptureActivity a) {
        return getField(a.getCaptureCamera(), "mCamera");
    }

    /** Waits until the scan asks for a frame, then gives it one. */
    private static void deliver(CaptureActivity a, byte[] data) throws Exception {
        Served.waitFor(() -> getField(listener(a), "mPreviewHandler") != null);
        shadowOf(camera(a)).invokePreviewCallback(data);
    }

    @Test
    public void openingStartsThePreviewOnTheCropOfTheScanWindow() throws Exception {
        CaptureActivity a = open(new Intent(), true).get();
        ShadowCamera camera = shadowOf(camera(a));
        assertTrue(camera.isPreviewing());
        assertEquals(90, camera.getDisplayOrientation());
        // Of the two sizes offered, the 720-wide one is used.
        assertEquals(W, Camera.open(0).getParameters().getPreviewSize().width);
        // 220dp window at (50, 89) of the 320x470 container, upright and scaled to 480x720
        assertEquals(new Rect(75, 136, 405, 473), a.getCropRect());
        assertNotNull(a.findViewById(R.id.ordinary_line).getAnimation());
        // An all-white frame decodes to nothing. The handler is cleared when the frame is taken
        // and set again when the scan asks for the next one.
        deliver(a, frame(null, null, 0, 0, 0, 0));
        assertNull(getField(listener(a), "mPreviewHandler"));
        Served.waitFor(() -> getField(listener(a), "mPreviewHandler") != null);
    }

    @Test
    public void aQrCodeInTheWindowIsReturnedAndEmptyResultsCloseWithout() throws Exception {
        CaptureActivity a = open(new Intent(), true).get();
        // The code spans x 140 to 340 and y 204 to 404, inside the crop's 75 to 405 by 136 to 473.
        deliver(a, qr(140, 204));
        Served.waitFor(a::isFinishing);
        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals(URL, s.getResultIntent().getStringExtra("solletor.camera.RESULT"));
        Bundle crop = s.getResultIntent().getBundleExtra("solletor.camera.BUNDLE");
        // The returned size is the crop's: 405 - 75 = 330 and 473 - 136 = 337. Those edges are 50
        // and 270 times 480 / 320, and 89 and 309 times 720 / 470 (136.3 and 473.4) cut down.
        assertEquals(330, crop.getInt("width"));
        assertEquals(337, crop.getInt("height"));
        // A successful read vibrates for 200 ms.
        assertEquals(200, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        a = open(new Intent(), true).get();
        // A decode with empty text finishes the screen without setting a result.
        a.onHandleDecode(new Result("", null, null, BarcodeFormat.QR_CODE), new Bundle());
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void homeDownloadsTheScannedPack() throws Exception {
        Served.start();
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Clicking home's content view starts the scan for a result. That result is then handed
        // back to home, which must queue exactly one download of URL.
        home.findViewById(R.id.ordinary_content).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        CaptureActivity a = open(started.intent, true).get();
        deliver(a, qr(140, 204));
        Served.waitFor(a::isFinishing);
        shadowOf(home).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(URL, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void closeOpensTheManualUnlessAsked() {
        CaptureActivity a = open(new Intent(), false).get();
        a.findViewById(R.id.ordinary_text).performClick();
        // Without the DATA extra, the close button opens the manual screen and finishes; with DATA
        // true it only finishes.
        assertEquals(ManualActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        a = open(new Intent().putExtra("solletor.camera.DATA", true), false).get();
        a.findViewById(R.id.ordinary_text).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noCameraShowsTheErrorAndCloses() {
        CaptureActivity a = open(new Intent(), false).get();
        assertEquals(a.getString(R.string.camera_error_open), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pauseClosesTheCameraResumeReopensAndIdlingCloses() throws Exception {
        ActivityController<CaptureActivity> c = open(new Intent(), true);
        CaptureActivity a = c.get();
        Camera first = camera(a);
        // The decode thread held by the screen's handler, checked to be stopped after the pause.
        HandlerThread decoder = getField(a.getHandler(), "mDecodeThread");
        c.pause();
        assertNull(a.getHandler());
        assertTrue(shadowOf(first).isReleased());
        assertFalse(decoder.isAlive());
        c.resume();
        assertTrue(shadowOf(camera(a)).isPreviewing());
        assertNotNull(a.getHandler());
        // The screen stays open after four idle minutes and has finished by five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void mode768ReadsQrAndOneDButNoOtherCodes() throws Exception {
        CaptureActivity a = open(new Intent(), true).get();
        // The Data Matrix code lies inside the crop but is not decoded. The 300x100 Code 128 at
        // (90, 254) spans x 90 to 390 and y 254 to 354, also inside, and its text is the result.
        deliver(a, frame(BarcodeFormat.DATA_MATRIX, "SCAN", 200, 200, 140, 204));
        deliver(a, frame(BarcodeFormat.CODE_128, "SCAN-128", 300, 100, 90, 254));
        Served.waitFor(a::isFinishing);
        assertEquals("SCAN-128", shadowOf(a).getResultIntent().getStringExtra("solletor.camera.RESULT"));
    }

    @Test
    public void aCodeOutsideTheCropIsNotRead() throws Exception {
        CaptureActivity a = open(new Intent(), true).get();
        // At top 500 the code spans y 500 to 700, past the crop's bottom at 473, so nothing is
        // read and the scan asks for another frame. The next frame holds the code inside the crop.
        deliver(a, qr(140, 500));
        deliver(a, qr(140, 204));
        Served.waitFor(a::isFinishing);
        assertEquals(URL, shadowOf(a).getResultIntent().getStringExtra("solletor.camera.RESULT"));
    }
}
