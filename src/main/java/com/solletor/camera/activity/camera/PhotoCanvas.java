/*
 * Composes a 900 by 1385 ARGB bitmap from a photo given as encoded image bytes, a paper bitmap and
 * optional frame and marker images loaded by URI. onBuild draws them in a set order, photo, then
 * paper, then frame with marker, so each layer paints over the earlier ones. Each step draws its
 * bitmap at fixed coordinates and recycles the bitmap it drew afterward.
 */
package com.solletor.camera.activity.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solletor.camera.tools.ImageTool;

/**
 * 生成自定义边框照片
 * 流程：新建画布->绘制照片->绘制背景纸->绘制前景框->输出
 */
public class PhotoCanvas {

    /**
     * 构建画布
     */
    public Bitmap onBuild(byte[] pic, PhotoDecor decor, CameraPaperLayout decor_paper) {
        Bitmap bitmap = Bitmap.createBitmap(900, 1385, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        onDrawPhoto(canvas, pic, decor);
        onDrawPaper(canvas, decor_paper);
        onDrawFrame(canvas, decor.uri_frame, decor.uri_marker);
        return bitmap;
    }

    /**
     * 绘制照片
     */
    private void onDrawPhoto(Canvas canvas, byte[] pic, PhotoDecor decor) {
        // pic must not be null; bytes that cannot be decoded give null, and then no photo layer is
        // drawn.
        Bitmap bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length);
        if (bitmap != null) {
            // Only a wider-than-tall image is turned, by decor.orientation degrees; a portrait one
            // keeps its decoded orientation.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(decor.orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // Example: a 1080 by 1920 image gets scale 0.833, so it becomes 900 by 1600 before
            // cropping; a negative x scale below mirrors it when isBack is false.
            float scale = 900f / bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(decor.isBack ? scale : -scale, scale);
            Bitmap photo = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Keeps at most the top-left 900 by 1385: the 900 by 1600 example loses its bottom 215
            // rows, while a shorter image leaves the canvas bottom empty.
            Bitmap fixed = Bitmap.createBitmap(photo, 0, 0, Math.min(900, photo.getWidth()), Math.min(1385, photo.getHeight()));
            photo.recycle();
            canvas.drawBitmap(fixed, 0, 0, new Paint());
            fixed.recycle();
        }
    }

    /**
     * 绘制边框
     */
    private void onDrawFrame(Canvas canvas, String uri_frame, String uri_marker) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(false).build();
        //绘制边框
        boolean isRotate = false;
        if (!TextUtils.isEmpty(uri_frame)) {
            Bitmap bitmap = ImageTool.acquire().loadSync(uri_frame, options);
            if (bitmap != null) {
                // A landscape frame is turned 90 degrees to stand upright on the portrait canvas,
                // and isRotate tells the marker step to follow.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    isRotate = true;
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }
                canvas.drawBitmap(bitmap, 0, 0, new Paint());
                bitmap.recycle();
            }
        }
        //绘制水印
        if (!TextUtils.isEmpty(uri_marker)) {
            Bitmap bitmap = ImageTool.acquire().loadSync(uri_marker, options);
            // A marker that fails to load is left out, as a frame is.
            if (bitmap != null) {
                if (isRotate) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // The rotated marker goes lower-left, left edge at x 15 and bottom at y 1370,
                    // so a marker 100 pixels high is drawn from y 1270.
                    canvas.drawBitmap(bitmap, 15, 1370 - bitmap.getHeight(), new Paint());
                } else
                    canvas.drawBitmap(bitmap, 885 - bitmap.getWidth(), 1370 - bitmap.getHeight(), new Paint());
                bitmap.recycle();
            }
        }
    }

    /**
     * 绘制背景纸
     */
    private void onDrawPaper(Canvas canvas, CameraPaperLayout decor_paper) {
        // A null paper leaves that layer out; a returned bitmap is recycled here, so the layout
        // must not use it again.
        Bitmap bitmap = decor_paper.onRequestPaper();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
            bitmap.recycle();
        }
    }
}
