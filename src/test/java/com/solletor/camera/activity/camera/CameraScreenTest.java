/*
 * Drives CameraActivity under Robolectric against two ShadowCamera cameras and checks what its
 * controls do to the camera parameters and the views. Before each test, addCameras saves the
 * flattened parameters of ids 0 and 1, registers a back and a front camera and loads PARAMS into
 * both; after it, restore puts the saved strings back. Each test opens the screen with open() and
 * presses or touches views. It then reads the camera's live settings through params(id), and the
 * preview's Camera object by reflection.
 */
package com.solletor.camera.activity.camera;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.solletor.camera.R;
import com.solletor.camera.Served;
import com.solletor.camera.activity.decoration.DeframeActivity;
import com.solletor.camera.activity.decoration.DepaperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The camera screen on a 360x640 screen with a back camera (id 0) and a front one (id 1):
 * preview, controls and frame. Pictures and stickers are in CameraPictureTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CameraScreenTest {

    /**
     * Flattened Camera.Parameters text, key=value pairs split by ';'. It offers three picture and
     * three preview sizes, focus modes fixed and auto, flash off or torch (starting off), and an
     * exposure range of -12 to 12.
     */
    private static final String PARAMS = "picture-size-values=1280x720,4000x3000,1920x1080;"
            + "preview-size-values=640x360,1920x1080,640x480;focus-mode-values=fixed,auto;"
            + "flash-mode-values=off,torch;flash-mode=off;min-exposure-compensation=-12;max-exposure-compensation=12";
    /**
     * Opaque cyan ARGB colour that file() fills its pictures with.
     */
    static final int CYAN = 0xFF00FFFF;
    /**
     * The CameraInfo object registered for id 1 by the latest addCameras call.
     */
    static Camera.CameraInfo front;
    /**
     * Flattened parameters of ids 0 and 1 from before this test, for restore to put back.
     */
    private String[] saved;

    @Before
    public void cameras() {
        saved = addCameras();
    }

    @After
    public void restore() {
        restore(saved);
    }

    @Test
    public void openingSetsUpTheBackCameraAndATapFocuses() {
        ActivityController<CameraActivity> c = open();
        Camera camera = camera(c.get());
        ShadowCamera shadow = shadowOf(camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals("auto", params(0).getFocusMode());
        assertEquals(100, params(0).getJpegQuality());
        assertEquals(90, shadow.getDisplayOrientation());
        assertTrue(shadow.isPreviewing());
        shadow.invokeAutoFocusCallback(true, camera);

        // The tap at (200, 300) places the focus mark, child 1 of the preview layout, at 200 - 40
        // = 160 and 300 - 40 = 260.
        tap(c.get().getWindow().getDecorView(), 200, 300);
        View focus = ((ViewGroup) c.get().findViewById(R.id.ordinary_content)).getChildAt(1);
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertEquals(160, focus.getLeft()); // the 80x80 mark centred on the tap
        assertEquals(260, focus.getTop());
        shadow.invokeAutoFocusCallback(true, camera);
        assertEquals(View.INVISIBLE, focus.getVisibility());

        // Pausing releases the camera; resuming opens a different Camera object and previews on
        // it.
        c.pause();
        assertTrue(shadow.isReleased());
        c.resume();
        assertNotSame(camera, camera(c.get()));
        assertTrue(shadowOf(camera(c.get())).isPreviewing());
    }

    @Test
    public void lightsTurnTheTorchOnAndOffWhenSupported() {
        CameraActivity a = open().get();
        ImageView light = a.findViewById(R.id.camera_lights);
        light.performClick();
        assertEquals("torch", params(0).getFlashMode());
        assertEquals(R.drawable.frame_camera_light_on, shadowOf(light.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.frame_lights).performClick();
        assertEquals("off", params(0).getFlashMode());
        assertEquals(R.drawable.frame_camera_light_off, shadowOf(light.getDrawable()).getCreatedFromResId());

        // With torch no longer listed among the flash modes, a click must leave the flash off and
        // the icon on its off drawable.
        params(0).set("flash-mode-values", "off");
        light.performClick();
        assertEquals("off", params(0).getFlashMode());
        assertEquals(R.drawable.frame_camera_light_off, shadowOf(light.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void brightShowsTheBarAndDraggingSetsTheExposure() {
        CameraActivity a = open().get();
        View bar = a.findViewById(R.id.ordinary_wrapper);
        a.findViewById(R.id.camera_bright).performClick();
        // Runs the work the click posted on the main looper before the bar's visibility is read.
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        touch(bar, ACTION_DOWN, 20, 48); // 48 down the 240 bar is 80 of 100: -12 + 80 * 24 / 100
        // 80 * 24 = 1920, / 100 = 19.2, and -12 + 19.2 = 7.2, which ends up as 7.
        assertEquals(7, params(0).getExposureCompensation());
        a.findViewById(R.id.frame_bright).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void rotateSwitchesBetweenBackAndFrontUnlessThereIsOneCamera() {
        CameraActivity a = open().get();
        Camera back = camera(a);
        // Rotating releases the back camera and opens id 1 with a running preview; the frame's
        // rotate button switches back to id 0.
        a.findViewById(R.id.camera_rotate).performClick();
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(a)).isPreviewing());
        a.findViewById(R.id.frame_rotate).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // With only id 0 registered, rotate shows the single-camera toast and leaves the back
        // camera as the last one opened.
        ShadowCamera.clearCameraInfo();
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraActivity single = open().get();
        single.findViewById(R.id.camera_rotate).performClick();
        assertEquals(string(R.string.camera_error_single), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void framePickedIsShownUprightAndBackRemovesItThenLeaves() throws Exception {
        CameraActivity a = open().get();
        // The picked picture is 60 wide and 30 high; the screen shows it turned a quarter, 30 wide
        // and 60 high.
        pick(a, R.id.camera_frames, DeframeActivity.class, file(60, 30));
        ImageView frame = a.findViewById(R.id.ordinary_image);
        // The frame's drawable is only set some time after the result arrives, so the checks wait
        // for it.
        Served.waitFor(() -> frame.getDrawable() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ordinary_update).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ordinary_display).getVisibility());
        Bitmap shown = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(60, shown.getHeight());

        // The first back press only drops the frame: its bitmap becomes null and the display view
        // returns in place of the update view. The second press finishes the screen.
        a.onBackPressed();
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ordinary_display).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ordinary_update).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void exposureMapsTheBarOntoTheCameraRangeOrToastsWithoutOne() {
        CameraActivity a = open().get();
        CameraPreviewLayout preview = a.findViewById(R.id.ordinary_content);
        // -12 + 0 * 24 / 100 = -12 and -12 + 100 * 24 / 100 = 12 give the ends; 30 gives -12 + 7.2
        // = -4.8, cut toward zero.
        int[][] cases = {{0, -12}, {100, 12}, {30, -4}}; // ends, and -4.8 cut to -4
        for (int[] c : cases) {
            preview.setExposureValue(c[0]);
            assertEquals(c[1], params(0).getExposureCompensation());
        }
        // A range of 0 to 0 counts as no exposure control: bright shows its error toast and leaves
        // the bar gone.
        params(0).set("min-exposure-compensation", 0);
        params(0).set("max-exposure-compensation", 0);
        a.findViewById(R.id.camera_bright).performClick();
        assertEquals(string(R.string.camera_error_bright), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.ordinary_wrapper).getVisibility());
    }

    @Test
    public void withoutAnOpenCameraOrAutoFocusTheControlsDoNothing() {
        ActivityController<CameraActivity> c = open();
        ShadowCamera.clearCameraInfo(); // the camera is held elsewhere: none opens
        // With no camera info, the resume opens nothing, so the preview's camera stays null. The
        // tap, the taking button and bright must then neither throw nor finish the screen.
        CameraActivity a = c.pause().resume().get();
        assertNull(camera(a));
        tap(a.getWindow().getDecorView(), 200, 300);
        a.findViewById(R.id.camera_taking).performClick();
        a.findViewById(R.id.camera_bright).performClick();
        assertEquals(string(R.string.camera_error_bright), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // The returned strings are dropped; restore keeps the ones saved before the test.
        addCameras();
        // With only fixed focus offered, a tap must not ask the camera to autofocus.
        params(0).set("focus-mode-values", "fixed");
        CameraActivity fixed = open().get();
        tap(fixed.getWindow().getDecorView(), 200, 300);
        assertFalse(shadowOf(camera(fixed)).hasRequestedAutoFocus());
    }

    @Test
    public void sizesAreNearestTheViewRatioThenHeightElseNearestHeight() {
        ActivityController<CameraActivity> c = open();
        // the view is 360x640, so 16:9 sizes qualify and the one nearest 360 high wins
        assertEquals(1280, params(0).getPictureSize().width);
        assertEquals(720, params(0).getPictureSize().height);
        // For the preview, 640x360 is 16:9 and exactly 360 high.
        assertEquals(640, params(0).getPreviewSize().width);
        assertEquals(360, params(0).getPreviewSize().height);
        // Both new sizes are 4:3, so none matches the view's ratio and the height nearest 360
        // wins: 600 is 240 away, 1536 is 1176.
        params(0).set("picture-size-values", "800x600,2048x1536");
        // Pausing and resuming reopens the camera, which picks its sizes again.
        c.pause().resume();
        assertEquals(800, params(0).getPictureSize().width);
    }

    @Test
    public void papersOpenTheChooserOnlyWhileFewerThanFive() throws Exception {
        CameraActivity a = open().get();
        for (int i = 0; i < 5; i++) {
            // Each pick adds one paper made from a 20x20 picture returned as DepaperActivity's
            // result.
            pick(a, R.id.camera_papers, DepaperActivity.class, file(20, 20));
        }
        String much = string(R.string.camera_error_much);
        // The papers arrive some time after their results, so the click is retried until the
        // too-many toast shows. Clearing started screens before each try leaves only the last
        // click's outcome for the check below.
        Served.waitFor(() -> {
            shadowOf(a).clearNextStartedActivities();
            a.findViewById(R.id.frame_papers).performClick();
            return much.equals(ShadowToast.getTextOfLatestToast());
        });
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- helpers, also CameraPictureTest's

    /** A back camera (id 0) and a front one (id 1), both with PARAMS; returns what they had. */
    static String[] addCameras() {
        // Read before clearing, so restore can bring back whatever ids 0 and 1 held; params opens
        // each camera to read it.
        String[] saved = {params(0).flatten(), params(1).flatten()};
        ShadowCamera.clearCameraInfo();
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        front = camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        return saved;
    }

    /** ShadowCamera keeps cameras and their parameters from test to test: leave them as found. */
    static void restore(String[] saved) {
        params(0).unflatten(saved[0]);
        params(1).unflatten(saved[1]);
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Registers a CameraInfo with the given facing under id and loads PARAMS into that camera's
     * parameters.
     */
    private static Camera.CameraInfo camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        params(id).unflatten(PARAMS);
        return info;
    }

    static Camera.Parameters params(int id) {
        // Opens the id and returns its parameters. The tests read the screen's settings from them
        // and change them to steer the screen.
        return Camera.open(id).getParameters();
    }

    /** Started and laid out; a pause and resume open the camera again with the view's size. */
    static ActivityController<CameraActivity> open() {
        return Robolectric.buildActivity(CameraActivity.class).setup().pause().resume();
    }

    private static Camera camera(CameraActivity a) {
        // Reads the private mCamera field of the preview layout, which is null when no camera
        // opened.
        return ReflectionHelpers.getField(a.findViewById(R.id.ordinary_content), "mCamera");
    }

    /** Clicks the button, checks the screen it opens and hands that screen's result back. */
    static void pick(CameraActivity a, int button, Class<?> screen, String uri) {
        a.findViewById(button).performClick();
        // The intent the click started; its component must be the expected chooser screen.
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        // Answers with RESULT_OK and the picture's URI under solletor.camera.RESULT, as the
        // chooser screens reply.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("solletor.camera.RESULT", uri));
    }

    /** A cyan picture saved as a downloaded decoration is, and named as SourceDecor names one. */
    static String file(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(CYAN);
        // A fresh temporary PNG in external storage, so each call gets its own file.
        File file = File.createTempFile("decor", ".png", Environment.getExternalStorageDirectory());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Wraps the path in Universal Image Loader's file scheme, giving a URI the screen's loader
        // can read.
        return ImageDownloader.Scheme.FILE.wrap(file.getPath());
    }

    static void tap(View view, int x, int y) {
        touch(view, ACTION_DOWN, x, y);
        touch(view, ACTION_UP, x, y);
    }

    static void touch(View view, int action, int x, int y) {
        // The event has down time and event time 0 and no meta state; idle then runs what the
        // screen posted in reply.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
