package com.solletor.camera.activity.camera;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.solletor.camera.activity.camera.CameraScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The camera screen's markers, stickers and composed picture. Legacy graphics keep the
 * pixels of a bitmap drawn at a place (frame, marker) and describe those drawn through a matrix
 * (photo, stickers); stickers are read on their items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = CameraPictureTest.JpegCamera.class)
public class CameraPictureTest {

    private String[] saved;

    /** ShadowCamera hands an empty picture; this camera hands a 400x300 JPEG, as sensors give. */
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
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        JpegCamera.jpeg = out.toByteArray();
    }

    @After
    public void restore() {
        CameraScreenTest.restore(saved);
    }

    @Test
    public void takingSavesThePictureWithFrameAndDefaultMarkerAndOpensCompleteActivity() throws Exception {
        CameraActivity a = open().get();
        frame(a, file(60, 90));
        Bitmap picture = take(a, R.id.frame_taking);
        assertEquals(string(R.string.camera_saving),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ordinary_text)).getText().toString());
        assertEquals(900, picture.getWidth());
        assertEquals(1385, picture.getHeight());
        assertEquals(CYAN, picture.getPixel(10, 10)); // the frame at the top left
        assertEquals(0xFFFFFFFF, picture.getPixel(880, 1360)); // icon_mark_default, bottom right
    }

    @Test
    public void markerPickedIsDrawnOnThePictureAndEmptyOrUnreadableDrawsNone() throws Exception {
        assertEquals(0xFF43A047, take(mark(open().get(), 2), R.id.camera_taking).getPixel(855, 1340));
        assertEquals(0, take(mark(open().get(), 8), R.id.camera_taking).getPixel(855, 1340)); // icon_mark_empty
        CameraActivity a = open().get();
        ReflectionHelpers.<PhotoDecor>getField(a, "mDecor").uri_marker = "file:///missing.png";
        assertEquals(0, take(a, R.id.camera_taking).getPixel(855, 1340));
    }

    @Test
    public void photoIsTurnedByTheSensorMirroredForFrontAndStickersScaledToThePicture() throws Exception {
        CameraActivity a = open().get();
        sticker(a); // 100 wide in the middle of the 360 view: 2.5 times as wide on the 900 picture
        // built a second time after the shot, and still scaled once
        has(build(a), "post=[rotate 90.0]]", "post=[scale 3.0 3.0]]", "translate 180.0 320.0, scale 2.5 2.5]]");
        a = open().get();
        a.findViewById(R.id.camera_rotate).performClick();
        front.orientation = 270; // ShadowCamera.setDisplayOrientation wrote 90 into the info
        frame(a, file(60, 30));
        // a landscape frame is turned upright and the marker with it, to the bottom left
        has(build(a), "post=[rotate 270.0]]", "post=[scale -3.0 3.0]]", "rotate 90.0]] with filter at (15,1210)");
    }

    @Test
    public void paperPickedIsAddedInTheMiddleAndMovedByItsBody() throws Exception {
        CameraActivity a = open().get();
        CameraPaperItem item = sticker(a);
        View paper = a.findViewById(R.id.ordinary_label);
        assertEquals("[130,270][230,370]", at(item));
        touch(paper, ACTION_DOWN, 180, 320);
        touch(paper, ACTION_MOVE, 200, 330);
        touch(paper, ACTION_UP, 200, 330);
        assertEquals("[150,280][250,380]", at(item));
        assertTrue(item.isDrawHelpTool);
    }

    @Test
    public void stickerHandlesFlipTurnAndDeleteAndATapElsewhereDeselects() throws Exception {
        CameraActivity a = open().get();
        CameraPaperItem item = sticker(a);
        View paper = a.findViewById(R.id.ordinary_label);
        tap(paper, 230, 270); // flip handle, top right: the picture's left edge is now on the right
        float[] corner = {0, 0};
        item.matrix_paper.mapPoints(corner);
        assertEquals(230, corner[0], 0.01);
        // the rotate handle, bottom right, dragged a quarter turn clockwise and twice as far out
        touch(paper, ACTION_DOWN, 230, 370);
        touch(paper, ACTION_MOVE, 80, 420);
        touch(paper, ACTION_UP, 80, 420);
        assertEquals("[80,220][280,420]", at(item));
        assertTrue(item.isDrawHelpTool);
        tap(paper, 20, 600);
        assertFalse(item.isDrawHelpTool);
        tap(paper, 280, 220); // delete handle, turned with the sticker to the top right
        assertTrue(bank(paper).isEmpty());
    }

    private static CameraActivity mark(CameraActivity a, int position) {
        ListView list = a.findViewById(R.id.ordinary_list);
        a.findViewById(R.id.camera_marker).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(null, position, position);
        assertEquals(View.GONE, list.getVisibility());
        return a;
    }

    /**
     * Picks a frame and waits until the screen shows it, as a user does before the shot: the
     * image loader cancels one of two loads of the same uri that run at once.
     */
    private static void frame(CameraActivity a, String uri) throws Exception {
        ImageView shown = a.findViewById(R.id.ordinary_image);
        pick(a, R.id.camera_frames, DeframeActivity.class, uri);
        Served.waitFor(() -> shown.getDrawable() != null);
    }

        private static CameraPaperItem sticker(CameraActivity a) throws Exception {
        View paper = a.findViewById(R.id.ordinary_label);
        pick(a, R.id.camera_papers, DepaperActivity.class, file(100, 100));
        Served.waitFor(() -> !bank(paper).isEmpty());
        return bank(paper).values().iterator().next();
    }

    private static Map<Integer, CameraPaperItem> bank(View paper) {
        return ReflectionHelpers.getField(paper, "bank");
    }

    private static String at(CameraPaperItem item) {
        Rect r = new Rect();
        item.rect_dst.round(r);
        return r.toShortString();
    }

    /** Takes the picture, then composes it again from the screen's decor to describe it. */
    private static String build(CameraActivity a) throws Exception {
        take(a, R.id.camera_taking);
        return shadowOf(new PhotoCanvas().onBuild(JpegCamera.jpeg, ReflectionHelpers.getField(a, "mDecor"),
                a.findViewById(R.id.ordinary_label))).getDescription();
    }

    private static void has(String description, String... parts) {
        for (String part : parts) {
            assertTrue(description, description.contains(part));
        }
    }

    /** Takes the picture, checks the PNG saved and handed to CompleteActivity, and reads it. */
    private static Bitmap take(CameraActivity a, int button) throws Exception {
        a.findViewById(button).performClick();
        Served.waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CompleteActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("solletor.camera.DATA");
        assertTrue(path, path.startsWith(SolletorApplication.cache().getPicture("Solletor_")));
        byte[] png = Files.readAllBytes(Paths.get(path));
        assertEquals("PNG", new String(png, 1, 3));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
