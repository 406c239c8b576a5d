/*
 * Runs the scan screen's decode loop. The constructor starts the preview and asks the camera for
 * one frame, which arrives on a private decode thread. There each frame is turned upright, cropped
 * to the activity's crop rect and read by ZXing. The outcome comes back to this handler's thread,
 * where a code goes to the activity and a miss asks for the next frame. mRunning and the camera's
 * preview state stop the loop, and quitSynchronously ends it.
 */
package com.solletor.camera.activity.decode;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.solletor.camera.R;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描处理: starts the preview, asks for one frame at a time and decodes each on its own thread
 * within the activity's crop rect; a code goes to CaptureActivity.onHandleDecode, a frame without
 * one brings the next frame.
 */
public final class CaptureHandler extends Handler {

    /**
     * Mode flags: one-dimensional barcodes and QR codes.
     */
    public static final int MODE_ONE_D = 0x100;
    public static final int MODE_QR = 0x200;

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity mActivity;
    private final CaptureTooler.CameraHelper mCamera;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final HandlerThread mDecodeThread = new HandlerThread("CaptureDecode");
    private final Handler mDecodeHandler;
    private boolean mRunning = true;

    public CaptureHandler(CaptureActivity activity, CaptureTooler.CameraHelper camera, int mode) {
        mActivity = activity;
        mCamera = camera;
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        // Mode is a bit mask, so MODE_ONE_D | MODE_QR asks for both families; a mode with neither
        // bit leaves the format set empty.
        if ((mode & MODE_ONE_D) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39,
                    BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        }
        if ((mode & MODE_QR) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // The hints are set once here, and decodeWithState keeps using the readers they set up for
        // every later frame.
        mReader.setHints(hints);
        mDecodeThread.start();
        // Built after start() so the thread's looper exists; frames posted to it are decoded off
        // this handler's thread.
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // The preview must run before the first request, since requestPreviewFrame does nothing
        // while the camera isn't previewing.
        mCamera.startPreview();
        requestFrame();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED) {
            mActivity.onHandleDecode((Result) message.obj, message.getData());
        } else if (message.what == DECODE_FAILED || message.what == R.id.restart_preview) {
            requestFrame();
        }
    }

    private void requestFrame() {
        if (mRunning) {
            mCamera.requestPreviewFrame(mDecodeHandler, DECODE);
        }
    }

    public void quitSynchronously() {
        // Order matters: clearing mRunning first keeps a late DECODE_FAILED from asking for
        // another frame. The preview and decode thread stop next, and removing the queued results
        // keeps onHandleDecode from being called after the quit.
        mRunning = false;
        mCamera.stopPreview();
        mDecodeThread.quit();
        try {
            // Waits at most half a second for a frame in progress; an interrupt is put back on the
            // thread rather than swallowed.
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /**
     * Runs on the decode thread. The frame is landscape; it is turned upright, as the screen shows
     * it, since the crop rect was measured there.
     */
    private void decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the luminance plane, are copied. Landscape pixel (x,
        // y) lands at row x, column height-1-y of a frame height pixels wide: with width 4 and
        // height 2, pixel (0, 0) goes to index 1 and pixel (3, 1) to index 6.
        byte[] upright = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                upright[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Rect rect = mActivity.getCropRect();
        // Width and height swap to describe the upright frame; the crop rect must fit inside it,
        // which ZXing checks when it builds the source.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(upright, height, width,
                rect.left, rect.top, rect.width(), rect.height(), false);
        Result result = null;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // reset runs after every frame, found or not, so reader state from one frame doesn't
            // carry into the next.
            mReader.reset();
        }
        if (result != null) {
            Message message = obtainMessage(DECODE_SUCCEEDED, result);
            // The result goes out with an empty Bundle, which onHandleDecode receives as its
            // second argument.
            message.setData(new Bundle());
            message.sendToTarget();
        } else {
            sendEmptyMessage(DECODE_FAILED);
        }
    }
}
