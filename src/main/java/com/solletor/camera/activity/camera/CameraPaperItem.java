package com.solletor.camera.activity.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.solletor.camera.R;

/**
 * One sticker of CameraPaperLayout. bitmap_paper is drawn through matrix_paper: mirrored when
 * flipped, scaled and turned about its centre, then moved there. rect_dst holds its bounds in the
 * view. Its delete, flip and rotate handles sit on its top-left, top-right and bottom-right
 * corners and turn with it; a flip mirrors the picture and leaves the handles where they are.
 */
public class CameraPaperItem {

	// a drag of the rotate handle shrinks a sticker to no less than this
	private static final float MIN_SCALE = 0.2f;

	public Bitmap bitmap_paper;
	public Matrix matrix_paper = new Matrix();
	public RectF rect_dst = new RectF();
	public RectF detectDeleteRect = new RectF();
	public RectF detectFliperRect = new RectF();
	public RectF detectRotateRect = new RectF();
	public boolean isDrawHelpTool = false;

	private Bitmap bitmap_delete, bitmap_fliper, bitmap_rotate;
	private Paint paint_help = new Paint();
	// turned corners in the view: top-left, top-right, bottom-right, bottom-left
	private float[] corners = new float[8];
	private float centerX, centerY, scale = 1f, degree;
	private boolean flipped;

	public CameraPaperItem(Context context) {
		Resources resources = context.getResources();
		bitmap_delete = BitmapFactory.decodeResource(resources, R.drawable.frame_paper_delete);
		bitmap_fliper = BitmapFactory.decodeResource(resources, R.drawable.frame_paper_fliper);
		bitmap_rotate = BitmapFactory.decodeResource(resources, R.drawable.frame_paper_rotate);
		paint_help.setColor(Color.WHITE);
		paint_help.setStyle(Paint.Style.STROKE);
		paint_help.setStrokeWidth(2);
	}

	// place the sticker unturned at its own size in the middle of the view
	public void init(Bitmap bm, View parent) {
		bitmap_paper = bm;
		centerX = parent.getWidth() / 2f;
		centerY = parent.getHeight() / 2f;
		update();
	}

	public void updatePos(float dx, float dy) {
		centerX += dx;
		centerY += dy;
		update();
	}

	// the rotate handle follows the finger: the sticker turns and scales about its centre by how
	// the handle's offset from the centre turned and grew
	public void updateRotateAndScale(float dx, float dy) {
		float oldX = corners[4] - centerX;
		float oldY = corners[5] - centerY;
		float newX = oldX + dx;
		float newY = oldY + dy;
		scale = Math.max(MIN_SCALE, scale * (float) (Math.hypot(newX, newY) / Math.hypot(oldX, oldY)));
		degree += (float) Math.toDegrees(Math.atan2(newY, newX) - Math.atan2(oldY, oldX));
		update();
	}

	public void updateRectForFliper() {
		flipped = !flipped;
		update();
	}

	private void update() {
		float width = bitmap_paper.getWidth();
		float height = bitmap_paper.getHeight();
		matrix_paper.setTranslate(-width / 2, -height / 2);
		matrix_paper.postScale(scale, scale);
		matrix_paper.postRotate(degree);
		matrix_paper.postTranslate(centerX, centerY);
		matrix_paper.mapPoints(corners, new float[] { 0, 0, width, 0, width, height, 0, height });
		if (flipped) {
			matrix_paper.preScale(-1, 1, width / 2, height / 2);
		}
		rect_dst.set(corners[0], corners[1], corners[0], corners[1]);
		for (int i = 2; i < corners.length; i += 2) {
			rect_dst.union(corners[i], corners[i + 1]);
		}
		placeHandle(detectDeleteRect, bitmap_delete, corners[0], corners[1]);
		placeHandle(detectFliperRect, bitmap_fliper, corners[2], corners[3]);
		placeHandle(detectRotateRect, bitmap_rotate, corners[4], corners[5]);
	}

	private void placeHandle(RectF rect, Bitmap handle, float x, float y) {
		float halfWidth = handle.getWidth() / 2f;
		float halfHeight = handle.getHeight() / 2f;
		rect.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap_paper, matrix_paper, null);
		if (isDrawHelpTool) {
			for (int i = 0; i < corners.length; i += 2) {
				int next = (i + 2) % corners.length;
				canvas.drawLine(corners[i], corners[i + 1], corners[next], corners[next + 1], paint_help);
			}
			canvas.drawBitmap(bitmap_delete, null, detectDeleteRect, null);
			canvas.drawBitmap(bitmap_fliper, null, detectFliperRect, null);
			canvas.drawBitmap(bitmap_rotate, null, detectRotateRect, null);
		}
	}

	public void clear() {
		bitmap_paper.recycle();
		bitmap_delete.recycle();
		bitmap_fliper.recycle();
		bitmap_rotate.recycle();
	}
}
