/*
 * Sets up shared services when the process starts: the cache store, the Volley manager, and the
 * image loader that uses the cache directory. It then gives static access to the cache and opens
 * web links in an outside viewer.
 */
package com.solletor.camera;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solletor.camera.activity.download.CacheStore;
import com.solletor.camera.tools.ImageTool;
import com.solletor.camera.tools.VolleyManager;

import java.io.File;
import java.util.Locale;

/**
 * 程序主执行器
 */
public class SolletorApplication extends Application {

  /**
   * 缓存文件管理
   */
  private static CacheStore mCache;

  /**
   * The cache has to be built before the image loader, because the loader's directory comes from
   * mCache.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    // 缓存生成
    mCache = new CacheStore();
    //打开网络控制模块
    VolleyManager.instance().init(this);
    // 初始化图片加载器
    ImageTool.acquire().create(this, new File(mCache.getCache()));
  }

  /**
   * 获取缓存
   * 
   */
  public static CacheStore cache() {
    // This stays null until onCreate has run.
    return mCache;
  }

  /**
   * 跳转本体Web连接
   */
  public static void onIntentClient(Context context, String url) {
    String temp = url.toLowerCase(Locale.getDefault());
    url = temp.startsWith("http") ? url : "http://" + url;
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    Uri content_url = Uri.parse(url);
    intent.setData(content_url);
    context.startActivity(intent);
  }
}
