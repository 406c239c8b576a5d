/*
 * Runs a barcode and QR scan screen and returns the decoded text to the caller through setResult.
 * onResume gets a camera helper and opens the camera right away if the preview surface still
 * exists, or else waits for surfaceCreated; opening the camera also creates the CaptureHandler and
 * the crop rectangle. onPause stops the handler, closes the camera and pauses the inactivity
 * timer, so the next onResume starts over. The decode callbacks vibrate, set the text as the
 * result when there is any, and finish; the text link finishes too, opening ManualActivity first
 * unless the starting intent's boolean extra is set.
 */
package com.solletor.camera.activity.decode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.Result;
import com.solletor.camera.DataStore.ValueStore;
import com.solletor.camera.R;
import com.solletor.camera.activity.BaseActivity;
import com.solletor.camera.activity.download.ManualActivity;

/**
 * 扫描界面
 */
public final class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private SurfaceView mPreviewSurface = null;
    private ImageView mPreviewLine = null;
    private LinearLayout mPreviewCropper = null;
    private LinearLayout mPreviewContainer = null;

    private CaptureHandler mCaptureHandler;
    private InactivityTimer inactivityTimer;
    private CaptureTooler.CameraHelper mCameraHelper;

    /**
     * Null until the camera opens; the Bundle form of onHandleDecode reads its size, in camera
     * pixels.
     */
    private Rect mCropRect = null;
    private boolean mHaveManual = false;
    /**
     * Whether the preview surface exists: set in surfaceCreated and cleared in surfaceDestroyed,
     * so onResume knows whether a surfaceCreated callback is still to come.
     */
    private boolean isSurfaceAvalid = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        onInitViews();
        mHaveManual = getIntent().getBooleanExtra(ValueStore.EXTRA_DATA, false);
    }

    /**
     * 初始视图
     */
    private void onInitViews() {
        mPreviewSurface = (SurfaceView) findViewById(R.id.ordinary_display);
        mPreviewLine = (ImageView) findViewById(R.id.ordinary_line);
        mPreviewCropper = (LinearLayout) findViewById(R.id.ordinary_tip);
        mPreviewContainer = (LinearLayout) findViewById(R.id.ordinary_container);
        //扫码动画
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        // The scan line slides from the top to 90 percent of its parent's height every 4.5
        // seconds, jumping back each cycle.
        animation.setDuration(4500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        mPreviewLine.startAnimation(animation);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mHaveManual) {
                    Intent intent = new Intent(CaptureActivity.this, ManualActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        };
        findViewById(R.id.ordinary_text).setOnClickListener(onClick);
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    public Handler getHandler() {
        return mCaptureHandler;
    }

    public CaptureTooler.CameraHelper getCaptureCamera() {
        return mCameraHelper;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CaptureTooler初始化
        mCameraHelper = CaptureTooler.camera(this);
        // Cleared so that onInitCamera builds a handler bound to this resume's helper.
        mCaptureHandler = null;
        //新建一个预览界面View-SurfaceView，绑定到SurfaceHolder，
        //让SurfaceHolder回调函数surfaceCreated;
        if (isSurfaceAvalid) {
            onInitCamera(mPreviewSurface.getHolder());
        } else {
            mPreviewSurface.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        if (mCaptureHandler != null) {
            mCaptureHandler.quitSynchronously();
            mCaptureHandler = null;
        }
        inactivityTimer.onPause();
        mCameraHelper.closeDriver();
        // While the surface is still valid the callback stays registered, so its later
        // surfaceDestroyed still clears the flag.
        if (!isSurfaceAvalid) {
            mPreviewSurface.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        mPreviewLine.clearAnimation();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera a second time for the same surface.
        if (!isSurfaceAvalid) {
            isSurfaceAvalid = true;
            onInitCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceAvalid = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * 处理解码结果
     */
    public void onHandleDecode(Result obj) {
        inactivityTimer.onActivity();
        CaptureTooler.vibrate().start(this);
        String resultString = (obj != null) ? obj.getText() : null;
        // Empty or missing text finishes without setResult, so the caller sees the default
        // cancelled result.
        if (TextUtils.isEmpty(resultString)) {
            finish();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(ValueStore.EXTRA_RESULT, resultString);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * 处理解码结果
     */
    public void onHandleDecode(Result obj, Bundle bundle) {
        inactivityTimer.onActivity();
        CaptureTooler.vibrate().start(this);
        //添加裁剪区域的宽高
        bundle.putInt("width", mCropRect.width());
        bundle.putInt("height", mCropRect.height());
        String resultString = (obj != null) ? obj.getText() : null;
        if (TextUtils.isEmpty(resultString)) {
            finish();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(ValueStore.EXTRA_BUNDLE, bundle);
            resultIntent.putExtra(ValueStore.EXTRA_RESULT, resultString);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Does nothing before the camera is opened or after onPause has dropped the handler.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (mCaptureHandler != null)
            mCaptureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
    }

    /**
     * 初始化摄像头
     */
    private void onInitCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null)
            throw new IllegalStateException("No SurfaceHolder provided");
        // An open camera returns early, so a repeated onResume or surfaceCreated keeps the
        // existing driver and handler.
        if (mCameraHelper.isOpen()) return;
        try {
            //摄像头的打开、配置参数
            mCameraHelper.openDriver(surfaceHolder);
            if (mCaptureHandler == null)
                mCaptureHandler = new CaptureHandler(this, mCameraHelper, CaptureHandler.MODE_ONE_D | CaptureHandler.MODE_QR);
            onInitCrop();
        } catch (Exception ioe) {
            displayFrameworkBugMessageAndExit();
        }
    }

    private void displayFrameworkBugMessageAndExit() {
        displayToast(R.string.camera_error_open);
        finish();
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    private void onInitCrop() {
        int cameraWidth = mCameraHelper.getCameraResolution().x;
        int cameraHeight = mCameraHelper.getCameraResolution().y;
        int[] location = new int[2];
        mPreviewCropper.getLocationInWindow(location);
        int cropLeft = location[0];
        int cropTop = location[1];
        int cropWidth = mPreviewCropper.getWidth();
        int cropHeight = mPreviewCropper.getHeight();
        int containerWidth = mPreviewContainer.getWidth();
        int containerHeight = mPreviewContainer.getHeight();
        //摄像头分辨率为横向，宽高与界面交换
        int x = cropLeft * cameraHeight / containerWidth;
        int y = cropTop * cameraWidth / containerHeight;
        int width = cropWidth * cameraHeight / containerWidth;
        int height = cropHeight * cameraWidth / containerHeight;
        mCropRect = new Rect(x, y, x + width, y + height);
    }
}
