/*
 * Camera preview callback that hands one frame to a handler: setHandler arms it with a handler and
 * message code, the next frame is sent with the camera resolution as arg1 and arg2 and the bytes
 * as obj, and the handler is then cleared. Each further frame therefore needs another setHandler
 * call; frames arriving before the resolution is known are dropped.
 */
package com.solletor.camera.activity.decode;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * 图像预览处理
 */
public class CaptureListener implements Camera.PreviewCallback {

    private Handler mPreviewHandler;
    private int mPreviewMessage;

    private CaptureTooler.ConfigHelper mConfigHelper;

    public CaptureListener(CaptureTooler.ConfigHelper helper) {
        mConfigHelper = helper;
    }

    public void setHandler(Handler previewHandler, int previewMessage) {
        this.mPreviewHandler = previewHandler;
        this.mPreviewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = mConfigHelper.getCameraResolution();
        if (cameraResolution != null && mPreviewHandler != null) {
            //把图像数据发送CaptureHandler
            Message message = mPreviewHandler.obtainMessage(mPreviewMessage, cameraResolution.x, cameraResolution.y, data);
            message.sendToTarget();
            mPreviewHandler = null;
        }
    }
}
