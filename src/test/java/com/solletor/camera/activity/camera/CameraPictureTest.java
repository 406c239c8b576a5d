package com.solletor.camera.activity.camera;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.solletor.camera.activity.camera.CameraScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solletor.camera.R;
import com.solletor.camera.Served;
import com.solletor.camera.SolletorApplication;
import com.solletor.camera.activity.decoration.DeframeActivity;
import com.solletor.camera.activity.decoration.DepaperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * The camera screen's markers, stickers and composed picture (issue 5), read back in real pixels:
 * the saved PNG, and the sticker layer as it draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = CameraPictureTest.JpegCamera.class)
public class CameraPictureTest {

    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00,
            MARK_03 = 0xFF43A047, ROTATE_HANDLE = 0xFF43A047;
    private String[] saved;

    /** ShadowCamera hands an empty picture; this camera hands a JPEG the test made. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback j) {
            j.onPictureTaken(jpeg, null);
        }
    }

    @Before
    public void cameras() {
        saved = addCameras();
        // a landscape shot, as sensors give it: red, green over blue, yellow
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        quad(400, 300, RED, GREEN, BLUE, YELLOW).compress(Bitmap.CompressFormat.JPEG, 100, out);
        JpegCamera.jpeg = out.toByteArray();
    }

    @After
    public void restore() {
        CameraScreenTest.restore(saved);
    }

    @Test
    public void markerPickedIsDrawnOnThePictureAndEmptyDrawsNone() throws Exception {
        assertEquals(MARK_03, take(mark(open().get(), 2)).getPixel(855, 1340)); // bottom right
        assertEquals(0, take(mark(open().get(), 8)).getPixel(855, 1340)); // icon_mark_empty
    }

    @Test
    public void paperPickedIsAddedInTheMiddleAndMovedByItsBody() throws Exception {
        View paper = sticker(open().get()); // 100x100 at (130, 270)-(230, 370), red left, blue right
        assertEquals(RED, pixel(paper, 135, 320));
        assertEquals(0, pixel(paper, 125, 320));
        touch(paper, ACTION_DOWN, 180, 320);
        touch(paper, ACTION_MOVE, 200, 330);
        touch(paper, ACTION_UP, 200, 330);
        assertEquals(0, pixel(paper, 135, 320));
        assertEquals(RED, pixel(paper, 155, 330));
    }

    @Test
    public void stickerHandlesFlipTurnAndDeleteAndATapElsewhereDeselects() throws Exception {
        View paper = sticker(open().get());
        tap(paper, 230, 270); // flip handle, top right
        assertEquals(BLUE, pixel(paper, 155, 320));
        // the rotate handle, bottom right, dragged a quarter turn clockwise and twice as far out
        touch(paper, ACTION_DOWN, 230, 370);
        touch(paper, ACTION_MOVE, 80, 420);
        touch(paper, ACTION_UP, 80, 420);
        assertEquals(BLUE, pixel(paper, 180, 230));
        assertEquals(RED, pixel(paper, 180, 410));
        assertEquals(ROTATE_HANDLE, pixel(paper, 65, 420)); // shown while selected
        tap(paper, 20, 600);
        assertEquals(0, pixel(paper, 65, 420));
        tap(paper, 280, 220); // delete handle, turned with the sticker to the top right
        assertEquals(0, pixel(paper, 180, 320));
    }

    @Test
    public void takingComposesPhotoStickersFrameAndMarkerIntoThePicture() throws Exception {
        CameraActivity a = open().get();
        sticker(a);
        pick(a, R.id.camera_frames, DeframeActivity.class, file(quad(60, 30, CYAN, CYAN, CYAN, CYAN)));
        Served.waitFor(() -> ((ImageView) a.findViewById(R.id.ordinary_image)).getDrawable() != null);
        Bitmap picture = take(a);
        assertEquals(string(R.string.camera_saving),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ordinary_text)).getText().toString());
        assertEquals(900, picture.getWidth());
        assertEquals(1385, picture.getHeight());
        // turned by the back sensor's 90 degrees and scaled to 900x1200: blue, red over yellow, green
        assertColor(BLUE, picture.getPixel(200, 300));
        assertColor(GREEN, picture.getPixel(700, 1000));
        // the sticker, 100 wide in the middle of the 360 view, is 250 wide in the middle of 900
        assertEquals(RED, picture.getPixel(340, 800));
        assertEquals(BLUE, picture.getPixel(560, 800));
        // the landscape frame turned upright at the top left; the default marker turned with it,
        // bottom left
        assertEquals(CYAN, picture.getPixel(20, 50));
        assertColor(BLUE, picture.getPixel(50, 20));
        assertEquals(0xFFFFFFFF, picture.getPixel(40, 1300));
    }

    @Test
    public void frontPictureIsTurnedByItsSensorAndMirrored() throws Exception {
        CameraActivity a = open().get();
        a.findViewById(R.id.camera_rotate).performClick();
        front.orientation = 270; // ShadowCamera.setDisplayOrientation wrote 90 into the info
        Bitmap picture = take(a);
        // turned 270: green, yellow over red, blue; mirrored: yellow, green over blue, red
        assertColor(YELLOW, picture.getPixel(200, 300));
        assertColor(RED, picture.getPixel(700, 1000));
    }

    private static CameraActivity mark(CameraActivity a, int position) {
        ListView list = a.findViewById(R.id.ordinary_list);
        a.findViewById(R.id.camera_marker).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(null, position, position);
        assertEquals(View.GONE, list.getVisibility());
        return a;
    }

    private static View sticker(CameraActivity a) throws Exception {
        View paper = a.findViewById(R.id.ordinary_label);
        pick(a, R.id.camera_papers, DepaperActivity.class, file(quad(100, 100, RED, BLUE, RED, BLUE)));
        Served.waitFor(() -> pixel(paper, 180, 320) != 0);
        return paper;
    }

    /** Takes the picture, checks the PNG saved and handed to CompleteActivity, and reads it. */
    private static Bitmap take(CameraActivity a) throws Exception {
        a.findViewById(R.id.frame_taking).performClick();
        Served.waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CompleteActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("solletor.camera.DATA");
        assertTrue(path, path.startsWith(SolletorApplication.cache().getPicture("Solletor_")));
        byte[] png = Files.readAllBytes(new File(path).toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length, options);
        assertEquals("image/png", options.outMimeType);
        return picture;
    }

    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** JPEG keeps colours only near. */
    private static void assertColor(int want, int got) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Integer.toHexString(got), Math.abs((want >> shift & 255) - (got >> shift & 255)) < 40);
        }
    }
}
