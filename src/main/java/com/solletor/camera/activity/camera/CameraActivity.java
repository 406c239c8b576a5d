/*
 * A camera screen where the user sets flash, exposure, camera facing, a marker icon, a frame and
 * text images, then takes a photo. The choices collect in mDecor, and the added text images live
 * in mPaperLayout. When the shutter fires, CameraPreviewLayout calls back with the raw bytes and
 * an orientation. A progress dialog is shown, and a TakingTask composes the photo with PhotoCanvas
 * off the UI thread and writes a PNG into the picture cache. Its result path is then handed to
 * CompleteActivity and this screen finishes. Two control layouts swap: mNormal while no frame is
 * chosen and mFramed while one is.
 */
package com.solletor.camera.activity.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solletor.camera.DataStore.ValueStore;
import com.solletor.camera.R;
import com.solletor.camera.SolletorApplication;
import com.solletor.camera.activity.BaseActivity;
import com.solletor.camera.activity.decoration.DeframeActivity;
import com.solletor.camera.activity.decoration.DepaperActivity;
import com.solletor.camera.dialog.ProgressDialog;
import com.solletor.camera.tools.FileTool;
import com.solletor.camera.tools.ImageTool;
import com.solletor.camera.widget.VerticalSeekayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraActivity extends BaseActivity {

    // 请求码
    private static final int REQ_FRAME = 10;
    /**
     * Request codes that onActivityResult uses to tell the frame picker from the text picker, so
     * the two values must differ.
     */
    private static final int REQ_PAPER = 11;

    /**
     * Written on the UI thread by the frame picker, the marker list and the taking callback, then
     * read by PhotoCanvas inside the background task.
     */
    private PhotoDecor mDecor;// 图片参数
    private ImageView image_frame;// 相框图片

    /**
     * The flash button of the normal layout; its icon is kept in step with ivFramed so both
     * layouts show the same flash state.
     */
    private ImageView ivNormal;
    private ImageView ivFramed;

    /**
     * 参数设置
     */
    private VerticalSeekayout mSeeker;
    /**
     * The marker list is hidden by default and toggled by the camera_marker button; picking an
     * item hides it again.
     */
    private ListView mMarker;
    private MarksAdapter mAdapter;

    // 布局
    private RelativeLayout mNormal;
    /**
     * Shown only while mDecor.uri_frame is non-empty; onFramePicked and onBackPressed swap it with
     * mNormal.
     */
    private RelativeLayout mFramed;
    // 文字布局
    private CameraPaperLayout mPaperLayout;
    // 摄像大图
    private CameraPreviewLayout mPreviewLayout;

    /**
     * One listener serves the buttons of both layouts, matching each camera_ id with its frame_
     * twin; marker and frame buttons are registered only under camera_ ids.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewID = v.getId();
            if (viewID == R.id.camera_marker) {
                // 图标
                if (mMarker.getVisibility() == View.GONE) {
                    mMarker.setVisibility(View.VISIBLE);
                } else {
                    mMarker.setVisibility(View.GONE);
                }
            } else if (viewID == R.id.camera_frames) {
                // 相框
                Intent intent = new Intent(CameraActivity.this, DeframeActivity.class);
                startActivityForResult(intent, REQ_FRAME);
            } else if (viewID == R.id.camera_bright || viewID == R.id.frame_bright) {
                // 亮度
                if (!mPreviewLayout.isSupportExposure())
                    displayToast(R.string.camera_error_bright);
                else {
                    // The exposure bar can only be opened when the preview reports exposure
                    // support; otherwise a toast is shown and the bar stays as it is.
                    if (mSeeker.getVisibility() == View.GONE) {
                        mSeeker.setVisibility(View.VISIBLE);
                    } else {
                        mSeeker.setVisibility(View.GONE);
                    }
                }
            } else if (viewID == R.id.camera_papers || viewID == R.id.frame_papers) {
                // 文字
                if (mPaperLayout.isEnableAdded()) {
                    Intent intent = new Intent(CameraActivity.this, DepaperActivity.class);
                    startActivityForResult(intent, REQ_PAPER);
                } else {
                    // 数目异常
                    displayToast(R.string.camera_error_much);
                }
            } else if (viewID == R.id.camera_lights || viewID == R.id.frame_lights) {
                // 闪光灯
                if (mPreviewLayout.onToggleLight()) {
                    ivNormal.setImageResource(R.drawable.frame_camera_light_on);
                    ivFramed.setImageResource(R.drawable.frame_camera_light_on);
                } else {
                    ivNormal.setImageResource(R.drawable.frame_camera_light_off);
                    ivFramed.setImageResource(R.drawable.frame_camera_light_off);
                }
            } else if (viewID == R.id.camera_rotate || viewID == R.id.frame_rotate) {
                // 切换
                if (mPreviewLayout.onSwitchCamera()) {
                    displayToast(R.string.camera_error_single);
                } else {
                    if (mSeeker.getVisibility() == View.VISIBLE) {
                        mSeeker.setVisibility(View.GONE);
                    }
                }
            } else if (viewID == R.id.camera_taking || viewID == R.id.frame_taking) {
                // 拍照
                mPreviewLayout.onTaking();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // 初始化
        onInitViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what the paper layout holds once the activity is going away.
        mPaperLayout.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复
        mPreviewLayout.onLayoutResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停
        mPreviewLayout.onLayoutPause();
    }

    @Override
    public void onBackPressed() {
        // Back first removes a chosen frame: the uri is cleared, the layouts swap back and the
        // frame image is cleared; only a second press leaves. An empty uri counts as no frame.
        if (!TextUtils.isEmpty(mDecor.uri_frame)) {
            mDecor.uri_frame = null;
            mNormal.setVisibility(View.VISIBLE);
            mFramed.setVisibility(View.GONE);
            image_frame.setImageBitmap(null);
        } else {
            super.onBackPressed();
        }
    }

    private void onInitViews() {
        // 初始化
        mDecor = new PhotoDecor();

        // 文字
        mPaperLayout = (CameraPaperLayout) findViewById(R.id.ordinary_label);

        // 图像
        mPreviewLayout = (CameraPreviewLayout) findViewById(R.id.ordinary_content);
        // The dialog goes up first, then facing and orientation are stored in mDecor before the
        // task starts, so the background thread reads values for this shot.
        mPreviewLayout.initCall(new CameraPreviewLayout.OnTakingListener() {
            @Override
            public void onTaking(byte[] data, int orientation) {
                // 拍照
                displayDialog(ProgressDialog.instance(getString(R.string.camera_saving)));
                // 背面照片
                mDecor.isBack = mPreviewLayout.isFacingBack();
                // 照片方向
                mDecor.orientation = orientation;

                // A new task is made for every shot because an AsyncTask instance can be executed
                // only once.
                TakingTask task = new TakingTask(data);
                task.execute();
            }
        });

        // 原版布局
        mNormal = (RelativeLayout) findViewById(R.id.ordinary_display);
        ivNormal = (ImageView) findViewById(R.id.camera_lights);
        ivNormal.setOnClickListener(mClick);

        // 相框布局
        mFramed = (RelativeLayout) findViewById(R.id.ordinary_update);
        ivFramed = (ImageView) findViewById(R.id.frame_lights);
        ivFramed.setOnClickListener(mClick);
        // 相框图片
        image_frame = (ImageView) findViewById(R.id.ordinary_image);

        // 设置
        findViewById(R.id.camera_marker).setOnClickListener(mClick);
        findViewById(R.id.camera_bright).setOnClickListener(mClick);
        findViewById(R.id.camera_rotate).setOnClickListener(mClick);
        findViewById(R.id.camera_taking).setOnClickListener(mClick);
        findViewById(R.id.camera_frames).setOnClickListener(mClick);
        findViewById(R.id.camera_papers).setOnClickListener(mClick);

        findViewById(R.id.frame_bright).setOnClickListener(mClick);
        findViewById(R.id.frame_rotate).setOnClickListener(mClick);
        findViewById(R.id.frame_taking).setOnClickListener(mClick);
        findViewById(R.id.frame_papers).setOnClickListener(mClick);

        // 亮度条
        mSeeker = (VerticalSeekayout) findViewById(R.id.ordinary_wrapper);
        // Seek progress is passed straight through as the exposure value; its range comes from
        // VerticalSeekayout.
        mSeeker.onSetSeekingListener(new VerticalSeekayout.OnSeekingListener() {
            @Override
            public void onSeek(int progress) {
                mPreviewLayout.setExposureValue(progress);
            }
        });

        // 图标
        mAdapter = new MarksAdapter(this);
        mMarker = (ListView) findViewById(R.id.ordinary_list);
        mMarker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mMarker.setVisibility(View.GONE);
                int res = mAdapter.getItem(position);
                if (res != R.drawable.icon_mark_empty) {
                    mDecor.uri_marker = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(res));
                } else {
                    mDecor.uri_marker = null;
                }
            }
        });
        mMarker.setAdapter(mAdapter);
    }

    /**
     * Runs on the UI thread after saving; finish() removes the camera from the back stack, so back
     * from CompleteActivity does not return here.
     */
    private void onTaskFinish(String path) {
        dismissDialog();
        // 编辑照片
        Intent intent = new Intent(this, CompleteActivity.class);
        intent.putExtra(ValueStore.EXTRA_DATA, path);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling a picker leaves the current
        // frame and text unchanged.
        if (requestCode == REQ_FRAME) {
            if (resultCode == RESULT_OK) {
                // 相框
                String uri = data.getStringExtra(ValueStore.EXTRA_RESULT);
                onFramePicked(uri);
            }
        } else if (requestCode == REQ_PAPER) {
            if (resultCode == RESULT_OK) {
                // 图片文字
                String uri = data.getStringExtra(ValueStore.EXTRA_RESULT);
                onPaperPicked(uri);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 更换相框
     */
    private void onFramePicked(String uri) {
        // The uri is stored and the layouts swap at once, while the frame image appears only when
        // the async load completes.
        mDecor.uri_frame = uri;
        mNormal.setVisibility(View.GONE);
        mFramed.setVisibility(View.VISIBLE);
        // 配置项
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(false).build();
        ImageTool.acquire().loadAsync(uri, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // 图片旋转
                if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }
                // 图像
                image_frame.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * 添加文字图片
     */
    private void onPaperPicked(String uri) {
        // 配置项
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(false).build();
        ImageTool.acquire().loadAsync(uri, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Each loaded image is added to the paper layout; the count limit was already
                // checked before the picker opened.
                mPaperLayout.addBitmapImage(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    private class TakingTask extends AsyncTask<Void, Void, String> {
        private byte[] task_data;

        public TakingTask(byte[] data) {
            this.task_data = data;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The file name holds the local time to the second plus a .png extension, and the full
            // path comes from the application's picture cache.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
            Date date = new Date(System.currentTimeMillis());
            String path = SolletorApplication.cache().getPicture("Solletor_" + format.format(date) + ".png");
            FileOutputStream fos = null;
            try {
                // 合成照片
                PhotoCanvas canvas = new PhotoCanvas();
                // PhotoCanvas merges the captured bytes with the decor settings and the text
                // layout; when it returns null, no file is written.
                Bitmap bitmap = canvas.onBuild(task_data, mDecor, mPaperLayout);
                if (bitmap != null) {
                    fos = new FileOutputStream(new File(path));
                    // PNG is lossless, so Android ignores the quality value 95 for this format.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 95, fos);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the stream was opened, so fos may still be null here.
                FileTool.acquire().closeQuietly(fos);
            }
            // The path is returned in every case, including when nothing was written.
            return path;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the UI thread, which lets onTaskFinish dismiss the dialog and
            // start the next activity.
            onTaskFinish(s);
        }
    }
}
