/*
 * Hosts a camera preview on a SurfaceView, with a tap-to-focus marker on top, and wraps the old
 * android.hardware.Camera API for the screen that owns it. The surface callbacks drive the camera
 * lifecycle. Each surface change runs onLayoutResume, which releases any open camera, reopens the
 * one with the current facing, applies parameters and starts preview; surface destruction releases
 * it. mCamera is the shared state that each public action checks or uses, and it is null while no
 * camera is open. Taken pictures leave through OnTakingListener as JPEG bytes plus the sensor
 * orientation.
 */
package com.solletor.camera.activity.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solletor.camera.R;

import java.io.IOException;
import java.util.List;

public class CameraPreviewLayout extends FrameLayout implements SurfaceHolder.Callback {
	
	// auto focus position
	private ImageView ivFocus;
	// coordinate x,y for auto focuser
	private float mTouchX, mTouchY;

	private Camera mCamera;
	/**
	 * Size of the focus marker, read lazily in onFocusing because the ImageView has no size until
	 * it has been laid out; 0 means not read yet.
	 */
	private int mFocusWidth, mFocusHeight;
	/**
	 * A facing constant, not a camera index; openCamera maps it to the first camera with that
	 * facing, and onSwitchCamera flips it.
	 */
	private int mCurrentCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
	/**
	 * Exposure bar position, treated as a 0 to 100 scale by getConvertExposureValue and kept
	 * across camera reopens so it can be applied again.
	 */
	private int mCurrentExposure = 30;
	private int mCountCamera;
	private SurfaceHolder mHolder;
	private OnTakingListener mTakingListener;
	/**
	 * Looks up the current camera's info when the picture arrives and passes its sensor
	 * orientation in degrees along with the JPEG bytes.
	 */
	private Camera.PictureCallback mTakingCall = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Camera.CameraInfo info = new Camera.CameraInfo();
		    Camera.getCameraInfo(mCurrentCamera, info);
			if(mTakingListener != null) mTakingListener.onTaking(data, info.orientation);
		}
	};
	
	/**
	 * Set by setCameraParams only when the camera lists auto focus; onFocusing and
	 * setParamsAndStartPreview skip autoFocus while it is false.
	 */
	private boolean mIsSupportFocusAuto = false;
	
	private Camera.AutoFocusCallback mAutoFocuser = new Camera.AutoFocusCallback() {
		
	  // Hides the marker whether or not focusing succeeded.
	  @Override
	  public void onAutoFocus(boolean success, Camera camera) {
		// auto focus completed
		ivFocus.setVisibility(View.INVISIBLE);
	  }
	};
	
	/**
	 * Kept so onFocusing can move the marker by changing its left and top margins.
	 */
	private FrameLayout.LayoutParams param_focus;
	
	public CameraPreviewLayout(Context context) {
		this(context, null);
	}

	@SuppressWarnings("deprecation")
	public CameraPreviewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		SurfaceView surface = new SurfaceView(context);
		FrameLayout.LayoutParams param_surface = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added first, so the focus marker added next draws above the preview.
		addView(surface, param_surface);

		ivFocus = new ImageView(context);
		param_focus = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(ivFocus, param_focus);
		ivFocus.setImageResource(R.drawable.frame_camera_focus);
		ivFocus.setVisibility(View.INVISIBLE);

	  mHolder = surface.getHolder();
	  mHolder.addCallback(this);
	  // This call is deprecated, which is why the constructor suppresses deprecation warnings.
	  mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	  
	  // Read once here. openCamera and onSwitchCamera rely on this count.
	  mCountCamera = Camera.getNumberOfCameras();

	// set surface on click listener;
	  OnClickListener listener_focus = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onFocusing();
		}
	  };
	  // The listener is on the whole layout, so any tap on the preview starts focusing at the
	  // point recorded in onTouchEvent.
	  setOnClickListener(listener_focus);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		if( action == MotionEvent.ACTION_UP ){
			// Recorded before calling super, whose handling of the up event fires the click
			// listener, so onFocusing sees this tap's point.
			mTouchX = event.getX();
			mTouchY = event.getY();
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the camera together with its surface; the next surfaceChanged reopens it.
		onLayoutPause();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mHolder.getSurface() == null){
			return;
		}

		// start preview with new settings
		try {
			// Every size or format change reopens the camera from scratch rather than only
			// restarting preview.
			onLayoutResume();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void onLayoutPause() {
	  if (mCamera != null) {
			// Preview stops before release, and mCamera is nulled so later calls see that no
			// camera is open.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
	  }
	}

	public final void onLayoutResume() {
		// Releasing first matters because Camera.open throws when the camera is still held,
		// including by this view.
		onLayoutPause();

		try {
			mCamera = openCamera(mCurrentCamera);
			// Uses this view's size, not the sizes given to surfaceChanged, as the target for
			// preview and picture sizes.
			setParamsAndStartPreview(getWidth(), getHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onFocusing(){
		// No open camera, or one without auto focus: nothing to focus.
		if (mCamera == null || !mIsSupportFocusAuto) return;
	// ivFocus, must show center
		if( mFocusWidth == 0 || mFocusHeight == 0 ){					
			mFocusWidth = ivFocus.getWidth();
			mFocusHeight = ivFocus.getHeight();
		}
		
		if( mFocusWidth != 0 && mFocusHeight != 0 ){					
			// Margins centre the marker on the tap: a tap at (300, 400) with a 100 by 80 marker
			// gives left 250 and top 360.
			int parWidth = (int)(mTouchX - mFocusWidth / 2);
			int parHeigh = (int)(mTouchY - mFocusHeight / 2);
			
			param_focus.setMargins(parWidth, parHeigh, 0, 0);
			ivFocus.setLayoutParams(param_focus);
			ivFocus.setVisibility(View.VISIBLE);
		}
		// The marker stays visible until mAutoFocuser hides it.
		mCamera.autoFocus(mAutoFocuser);
	}
	
	private void onOrientationChanged(int orientation) {
		if(null == mCamera ) {
			return;
		}
		
		Camera.Parameters parameters = mCamera.getParameters();
		
		// An unknown orientation leaves the rotation parameter untouched.
		if(OrientationEventListener.ORIENTATION_UNKNOWN != orientation){
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCurrentCamera, info);
			// round to the nearest multiple of 90 degrees
			int orientationTemp = (orientation + 45) / 90 * 90;
			int rotation = 0;
			
			if( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ){
				// Front camera, sensor 270 and device 90: (270 - 90 + 360) % 360 = 180. Back
				// camera, sensor 90 and device 350: 350 rounds to 360, and (90 + 360) % 360 = 90.
				rotation = (info.orientation - orientationTemp + 360) % 360;
			} else {
				rotation = (info.orientation + orientationTemp) % 360;
			}
			parameters.setRotation(rotation);
			mCamera.setParameters(parameters);
		}
	}
	
	private void setCameraParams(int width, int height) {
	  // Always 0, so for a back camera the picture rotation equals the sensor orientation. Set
	  // before the snapshot below, which is written back.
	  onOrientationChanged(0);
	  Camera.Parameters parameters = mCamera.getParameters();
	
	// check focus mode
	  mIsSupportFocusAuto = false;
	  List<String> modes = parameters.getSupportedFocusModes();
	  // Stops at the first match; if FOCUS_MODE_AUTO is absent, the focus mode is left unchanged
	  // and tap-to-focus stays disabled.
	  for( String x : modes ){
	  		if( Camera.Parameters.FOCUS_MODE_AUTO.equals(x) ){	
		  			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);	
		  			mIsSupportFocusAuto = true;
		  			break;
	  		}
	  }
	  
	// output jpeg at full quality
	  parameters.setPictureFormat(ImageFormat.JPEG);
	  parameters.setJpegQuality(100);
	  
	  try {
		mCamera.setPreviewDisplay(mHolder);
	  } catch (IOException e) {
		e.printStackTrace();
	  }
	  // Written before setPreviewAndPictureSize, which re-reads the parameters and so keeps the
	  // focus mode, format and quality set here.
	  mCamera.setParameters(parameters);
  
	// portrait; default to taking liked screen
	  mCamera.setDisplayOrientation(90);
	  setPreviewAndPictureSize(width, height);
	}

	private void setParamsAndStartPreview(int width, int height) {
      // make width the longer side
      if( width < height ){
    	  // An XOR swap: 600 by 1000 becomes 1000 by 600, so the target ratio handed on is at
    	  // least 1.
    	  width = width ^ height;
    	  height = width ^ height;
    	  width = width ^ height;
      }
	  setCameraParams(width, height);
	  mCamera.startPreview();
	  
// start preview first and then use auto focus
	  if( mIsSupportFocusAuto ){						
		mCamera.autoFocus(mAutoFocuser);
	  }
	}
	
	/**
	 * Picture and preview sizes are chosen separately from their own supported lists against the
	 * same target, so they may differ.
	 */
	private void setPreviewAndPictureSize(int w, int h) {
		Camera.Parameters parameters = mCamera.getParameters();
		List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
		Camera.Size optimalSizeForPic = getOptimalSize(supportedSizes, w, h);
 
		List<Camera.Size> supportedSizesPre = parameters.getSupportedPreviewSizes();
// get camera optimal size
		Camera.Size optimalSizeForPre = getOptimalSize(supportedSizesPre, w, h);
		
		parameters.setPictureSize(optimalSizeForPic.width, optimalSizeForPic.height);
		parameters.setPreviewSize(optimalSizeForPre.width, optimalSizeForPre.height);
		mCamera.setParameters(parameters);
		
// according to exposure bar set exposure value
		setExposureValue(mCurrentExposure);
	}

	private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) w/h;
		if (sizes == null){
			return null;
		}
		
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		
		int targetHeight = h;
//		Iterate over all available resolutions and find one that matches the aspect
		for (Camera.Size size : sizes) {
			  double ratio = (double) size.width / size.height;
			  // Sizes more than 0.1 away from the target ratio are skipped, and among the rest the
			  // height nearest the target wins; on a tie the earlier size stays because the test
			  // is strict. For a 1920 by 1080 target (1.78), 1600 by 1200 (1.33) is skipped and
			  // 1280 by 720 (1.78) is kept.
			  if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE){
				  continue;
			  } 
			  if (Math.abs(size.height - targetHeight) < minDiff) {
			    optimalSize = size;
			    minDiff = Math.abs(size.height - targetHeight);
			  }
		}
		
//	 Cannot find the one match the aspect ratio, ignore the requirement			
	 	if (optimalSize == null) {
	 		// The fallback ignores the ratio and takes the height closest to the target; an empty
	 		// list leaves the result null.
	 		minDiff = Double.MAX_VALUE;
	 		for (Camera.Size size : sizes) {
	 			if (Math.abs(size.height - targetHeight) < minDiff) {
	 				optimalSize = size;
	 				minDiff = Math.abs(size.height - targetHeight);
	 			}
	 		}
	 	}
	 	return optimalSize;
	}

	private Camera openCamera(int facing) {
	  Camera cam = null;
	  // Returns the first camera whose facing matches, or null when none does.
	  for (int i = 0; i < mCountCamera; i++) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(i, info);
		if (info.facing == facing) {
			cam = Camera.open(i);
		  break;
		}
	  }
	  return cam;
	}
	
	public void onTaking() {
	  // No picture while no camera could be opened.
	  if (mCamera != null) mCamera.takePicture(null, null, mTakingCall);
	}

	public void initCall(OnTakingListener call) {
	  mTakingListener = call;
	}
	
	public boolean isFacingBack() {
	  // Compares the facing constant, so it reports the requested facing even when no camera with
	  // that facing is open.
	  return mCurrentCamera == Camera.CameraInfo.CAMERA_FACING_BACK;
	}
	
	/**
	 * switch between front and back camera
	 * @return true when there is only one camera; otherwise -- false
	 */
	public boolean onSwitchCamera() {
	  boolean value = true;
	  // Any count other than one flips the facing constant and reopens through onLayoutResume,
	  // which releases the current camera first.
	  if (mCountCamera != 1) {
		mCurrentCamera = isFacingBack() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		onLayoutResume();
		value = false;
	  }
	  return value;
	}
	
	/**
	 * toggle flash light
	 * @return turn on -- true; otherwise turned off or none device -- false
	 */
	public boolean onToggleLight() {
	  boolean value = false;
	  if (mCamera != null) {
		Camera.Parameters params = mCamera.getParameters();
		if (params != null) {
		  List<String> list = params.getSupportedFlashModes();
		  if (list != null) {
			String mode = params.getFlashMode();
			// If the torch is not on and is supported, it is switched on and true is returned. If
			// the torch is on, the flash is switched off and false is returned. If the torch is
			// unsupported, nothing changes and the result is false.
			if (!Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {
			  if (list.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(params);
				value = true;
			  }
			} else {
			  if (!Camera.Parameters.FLASH_MODE_OFF.equals(mode) && list.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
			  }
			}
		  }
		}
	  }
	  return value;
	}
	
	/**
	 * exposure compensation
	 * @return supported -- true; otherwise -- false
	 */
	public boolean isSupportExposure(){
		return getSupportExposure() != null;
	}
	
	/**
	 * exposure compensation
	 */
	public void setExposureValue(int process){
		int[] supportExposure = getSupportExposure();
		
		if( supportExposure != null ){
			int convertExposureValue = getConvertExposureValue(supportExposure[0], supportExposure[1], process);
			Camera.Parameters params = mCamera.getParameters();
			params.setExposureCompensation(convertExposureValue);
			mCamera.setParameters(params);
		}
		
		// Stored even when exposure is unsupported, so a later reopen applies it again through
		// setPreviewAndPictureSize.
		mCurrentExposure = process;
	}
	
	/** convert bar compensation to camera compensation */
	private int getConvertExposureValue(int expoMin, int expoMax, int curPro){
		// Maps a bar position linearly onto the camera's range. With min -12, max 12 and position
		// 30, radio is 100/24, and -12 + 30 / 4.17 = -4.8, which the int cast truncates to -4;
		// Math.min caps positions above 100 at expoMax.
		int totalPro = expoMax - expoMin;
		float radio = totalPro != 0 ? 100f/(totalPro) : 0;
		return (int) Math.min(expoMin + curPro/radio, expoMax);
	}
	
	/** get camera max exposure compensation and min exposure compensatio */
	private int[] getSupportExposure(){
		// No open camera has no exposure compensation either.
		if (mCamera == null) return null;
		int values[] = getExposureValue();
		// The platform reports 0 for both bounds when exposure compensation is unsupported.
		if( values[0] == 0 && values[1] == 0 ){
			values = null;
		}
		return values;
	}
	
	/** get camera max exposure compensation and min exposure compensatio */
	private int[] getExposureValue(){
		int minExposure = mCamera.getParameters().getMinExposureCompensation();
		int maxExposure = mCamera.getParameters().getMaxExposureCompensation();
		
		return new int[]{ minExposure, maxExposure };
	}

	/**
	 * Receives the JPEG bytes and the current camera's sensor orientation in degrees.
	 */
	public interface OnTakingListener {
		void onTaking(byte[] data, int orientation);
	}
}
