/*
 * Shows a local image for display checks, taking its file path from the launching Intent's
 * EXTRA_DATA extra.
 */
package com.solletor.camera;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.solletor.camera.DataStore.ValueStore;
import com.solletor.camera.activity.BaseActivity;
import com.solletor.camera.tools.ImageTool;

/**
 * 测试类<br/>
 * 显示意图传入的本地图片<br/>
 */
public class TestingActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.adapter_index_image);
    String test_path = getIntent().getStringExtra(ValueStore.EXTRA_DATA);
    // If the path is missing or empty, nothing loads and the layout stays blank.
    if (!TextUtils.isEmpty(test_path)) {
      ImageView show = (ImageView) findViewById(R.id.ordinary_image);
      // Disk caching is turned off, so the local file is read directly and not copied into the
      // image cache.
      DisplayImageOptions options = ImageTool.acquire().defaultOptionBuilder().cacheOnDisk(false).build();
      String load_path = ImageDownloader.Scheme.FILE.wrap(test_path);
      ImageTool.acquire().display(load_path, show, options);
    }

  }
}
