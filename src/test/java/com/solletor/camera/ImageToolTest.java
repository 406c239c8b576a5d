/*
 * Checks both ImageTool classes against the same cases: the sizes they suggest for given bounds,
 * and the JPEG files they build from an image, including a missing file and a null uri.
 */
package com.solletor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.solletor.camera.tools.ImageTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Both image tools, tools.ImageTool and com.component.tools.ImageTool, follow the same rules. */
@RunWith(RobolectricTestRunner.class)
public class ImageToolTest {

    private static final ImageTool ONE = ImageTool.acquire();
    private static final com.component.tools.ImageTool TWO = com.component.tools.ImageTool.acquire();

    @Test
    public void suggestedSizesFitTheBoundsIntoTheirBoxesKeepingTheShape() {
        // Method references set the two tools side by side, so each case runs through index 0 and
        // index 1 alike.
        List<Function<BitmapFactory.Options, ImageSize>> maximum = List.of(ONE::suggestMaximumSize, TWO::suggestMaximumSize);
        List<Function<BitmapFactory.Options, ImageSize>> display = List.of(ONE::suggestDisplaySize, TWO::suggestDisplaySize);
        // Worked case: 4000x3000 has a 4:3 shape and the 720x480 box 3:2, so the height binds: 480
        // high and 4000*480/3000 = 640 wide. In the 960x640 box the width is 4000*640/3000 =
        // 853.3, cut to 853.
        String[][] cases = {
                // bounds, in the maximum box (720x480, 480x720, 480x480), in the display box (960x640, ...)
                {"3000x1500", "720x360", "960x480"}, // wider than the box: the height is cut
                {"4000x3000", "640x480", "853x640"}, // less wide than the box: the width is cut
                {"1000x2000", "360x720", "480x960"}, // tall
                {"300x200", "720x480", "960x640"}, // small, with the box's shape: scaled up
                {"500x500", "480x480", "640x640"}}; // square
        for (String[] c : cases) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.outWidth = Integer.parseInt(c[0].split("x")[0]);
            bounds.outHeight = Integer.parseInt(c[0].split("x")[1]);
            for (int i = 0; i < 2; i++) {
                assertEquals(c[1], maximum.get(i).apply(bounds).toString());
                assertEquals(c[2], display.get(i).apply(bounds).toString());
            }
        }
    }

    @Test
    public void builtImagesAreJpegCopiesAndNullForAMissingInput() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = Environment.getExternalStorageDirectory();
        Uri wide = Uri.fromFile(new File("stubs/server/data/files/frame_new_2.png").getAbsoluteFile()); // 1385x900
        Uri missing = Uri.fromFile(new File(dir, "missing.png"));
        // 720x468 has almost the shape of the 1385x900 input, so the upload builds fill it
        // exactly.
        ImageSize box = new ImageSize(720, 468);
        List<BiFunction<Uri, File, File>> builds = List.of(
                (uri, out) -> ONE.buildUploadImage(uri, box, out), (uri, out) -> TWO.buildUploadImage(uri, box, out),
                ONE::buildOriginImage, TWO::buildOriginImage,
                (uri, out) -> ONE.buildDisplayImage(app, uri, out), (uri, out) -> TWO.buildDisplayImage(app, uri, out));
        // the display size is read from the file: 960x623, which the loader scales to
        String[] sizes = {"720x468", "720x468", null, null, "960x624", "960x624"};
        // A null entry in sizes marks an origin build, whose size isn't checked.
        for (int i = 0; i < 6; i++) {
            // Each build writes to its own file, named by its index, in the external storage
            // directory.
            File out = new File(dir, i + ".jpg");
            assertEquals(out, builds.get(i).apply(wide, out));
            try (DataInputStream in = new DataInputStream(new FileInputStream(out))) {
                // 0xFFD8 is the JPEG start-of-image marker, so every output is a JPEG even though
                // the input is a PNG.
                assertEquals(0xFFD8, in.readUnsignedShort());
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(out.getPath(), bounds);
            if (sizes[i] != null) {
                assertEquals(sizes[i], bounds.outWidth + "x" + bounds.outHeight);
            }
            // A missing input gives null for all six builds; a null uri is tried only on the
            // upload and origin builds, the first four.
            assertNull(builds.get(i).apply(missing, new File(dir, "none.jpg")));
            if (i < 4) {
                assertNull(builds.get(i).apply(null, out));
            }
        }
    }
}
