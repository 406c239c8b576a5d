package com.solletor.camera.activity.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Draws the added paper items and handles touch: a press on an item's delete, flip or rotate area,
 * or on its body, picks what the following moves do.
 */
public class CameraPaperLayout extends View {

//idle status; move status; delete status; rotate status; fliper status

	private static final int STATUS_IDLE    =   0;
	private static final int STATUS_MOVE    =   1;
	private static final int STATUS_DELETE  =   2;
	private static final int STATUS_ROTATE  =   3;
	private static final int STATUS_FLIPER  =   4;

//paints for help rect
	private Paint rectPaint = new Paint();
	
// every item
	private LinkedHashMap<Integer, CameraPaperItem> bank;
// key for the next added item
	private int nextId;
// recorde touch point
	private float oldx, oldy;
// current item to move or scale
	private CameraPaperItem currentItem;
// current status on current item
	private int currentStatus;

	public CameraPaperLayout(Context context) {
		super(context);
		init();
	}

	public CameraPaperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraPaperLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		this.bank = new LinkedHashMap<Integer, CameraPaperItem>();
		currentStatus = STATUS_IDLE;
		rectPaint.setColor(Color.RED);
		rectPaint.setAlpha(100);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		// LinkedHashMap keeps insertion order, so later-added items are drawn on top of earlier
		// ones.
		for (Integer id : bank.keySet()) {
			CameraPaperItem item = bank.get(id);
			item.draw(canvas);
		}
    }

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean res = super.onTouchEvent(e);
		
		// ACTION_MASK strips the pointer-index bits, so multi-touch events still compare equal to
		// the plain action constants.
		int action = e.getAction()&MotionEvent.ACTION_MASK;
		float x = e.getX();
		float y = e.getY();
		if( action == MotionEvent.ACTION_DOWN ){
			
			int srcID = - 1;
			// iterate over a copy; onActionDown may remove an item
			for (Integer id : new ArrayList<Integer>(bank.keySet())) {
				CameraPaperItem item = bank.get(id);
				// For each item the areas are tested in this order: delete, flip, rotate, then
				// body. srcID and res keep their values into later iterations.
				if( item.detectDeleteRect.contains(x, y) ){
					srcID = id;
					currentStatus = STATUS_DELETE;
				} else if( item.detectFliperRect.contains(x, y) ){					
					srcID = id;
					currentStatus = STATUS_FLIPER;
				} else if( item.detectRotateRect.contains(x, y) ){
					res = true;
					onStateRotate(item, x, y);
				} else if( item.rect_dst.contains(x, y) ){
					res = true;
					onStateMove(item, x, y);
				}
				
				// This runs once per item, not once per touch, so a delete or flip found on one
				// item is acted on during that same iteration.
				onActionDown(res, srcID);
			}
			
		} else if( action == MotionEvent.ACTION_MOVE){
			res = true;
			onActionMove(x, y);
		} else if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ){
			res = false;
			// Back to idle, so stray MOVE events after the gesture ends do nothing in
			// onActionMove.
			currentStatus = STATUS_IDLE;
		}
		
		return res;
	}
	
	/**
	 * Deselects only when no item claimed the touch and the status is idle. Delete and flip act on
	 * srcID and then return to idle at once.
	 */
	private void onActionDown(boolean res, int srcID){
		
//select current paper; just invisible last paper's rect and visible this
		if( !res && currentItem != null && currentStatus == STATUS_IDLE ){
			
			currentItem.isDrawHelpTool = false;
			currentItem = null;
			invalidate();
		} else if( srcID >= 0 && currentStatus == STATUS_DELETE ){
			
			bank.remove(srcID);
			currentStatus = STATUS_IDLE;
			invalidate();
		} else if( srcID >= 0 && currentStatus == STATUS_FLIPER ){
			
			bank.get(srcID).updateRectForFliper();
			currentStatus = STATUS_IDLE;
			invalidate();
		}
	}
	
//record point; set current item; set status
	private void onStateMove(CameraPaperItem item, float x, float y){
		if( currentItem != null ){
			currentItem.isDrawHelpTool = false;
		}
		
		currentItem = item;
		currentItem.isDrawHelpTool = true;
		currentStatus = STATUS_MOVE;
		oldx = x;
		oldy = y;
	}
	
//record point; set current item; set status
	private void onStateRotate(CameraPaperItem item, float x, float y){
		if( currentItem != null ){
			currentItem.isDrawHelpTool = false;
		}
		
		currentItem = item;
		currentItem.isDrawHelpTool = true;
		currentStatus = STATUS_ROTATE;
		oldx = x;
		oldy = y;
	}
	
	private void onActionMove(float x, float y){
		if( currentStatus == STATUS_MOVE ){
			
			// Each MOVE applies only the delta since the previous event, so oldx/oldy must be
			// refreshed afterwards or the offsets would add up.
			float dx = x - oldx;
			float dy = y - oldy;
			
			if( currentItem != null ){
				currentItem.updatePos(dx, dy);
				invalidate();
			}
			
			oldx = x;
			oldy = y;
		} else if( currentStatus == STATUS_ROTATE ){
			
			float dx = x - oldx;
			float dy = y - oldy;
			
			if( currentItem != null ){
				currentItem.updateRotateAndScale(dx, dy);
				invalidate();
			}
			
			oldx = x;
			oldy = y;
		}
	}

	public void clear(){
		bank.clear();
		invalidate();
	}
	
// when desdroy; recycle bitmap storage
	public void destroy(){
		for (Integer id : bank.keySet()) {
			CameraPaperItem item = bank.get(id);
			item.clear();
		}
	}
	
	public void addBitmapImage(Bitmap bm){
		// Ids only grow, so a removed id is never reused and keys stay in add order.
		int cnt = nextId++;
		
		CameraPaperItem item = new CameraPaperItem(getContext());
		item.init(bm, this);
		
// first time, item is null; if not, set last item invisible;
		if( currentItem != null ){
			currentItem.isDrawHelpTool = false;
		}
		
		bank.put(cnt, item);
		invalidate();
	}
	
	public boolean isEnableAdded(){
		// At most 5 items. addBitmapImage does not check this itself.
		return bank.size() < 5;
	}
	
	/* request paper image */
	public Bitmap onRequestPaper(){
		Bitmap bm = null;
		
		/* if empty then return null */
		if( !bank.isEmpty() ){
			final int w = 900;
			final int h = 1385;
			// Scales view coordinates to the 900-pixel output width, e.g. a view 450 wide gives
			// 2.0.
			final float x = (float)w / getWidth();
			
			bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			
			for (Integer id : bank.keySet()) {
				CameraPaperItem item = bank.get(id);
				// Scales a copy, so the item on screen and later exports keep their own matrix.
				Matrix matrix = new Matrix(item.matrix_paper);
				matrix.postScale(x, x);
				
				canvas.drawBitmap(item.bitmap_paper, matrix, null);
			}
		}
		
		return bm;
	}
}
