/*
 * Shows one local image file. Its path arrives as an intent extra, is wrapped into a file URI and
 * is handed to ImageTool together with the image view and a drawable.
 */
package com.solletor.camera.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.component.activity.BaseActivity;
import com.component.tools.ImageTool;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.solletor.camera.R;

public class TestingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing);

        // The key must match the one the launching code used when it put the path into the intent.
        String path = getIntent().getStringExtra("DCP.Activity.Data");
        ImageView iv = (ImageView)findViewById(R.id.ordinary_image);

        ImageTool.acquire().once(ImageDownloader.Scheme.FILE.wrap(path), iv, R.drawable.actionbar_navigate_up);
    }
}
