/*
 * Writes verbose log lines tagged with the caller's class name and a fixed debug prefix.
 */
package com.solletor.camera;

import android.util.Log;

/**
 * !!!!使用本框架的输出都会见到这样的提示信息!!!!
 */
public class DebugTool {

  /**
   * 设置控制台获取到结果
   * @param s
   */
  public static void tag(Object stamp, String s) {
    Log.v(stamp.getClass().getSimpleName(), "CH_Debug #>>" + s);
  }

}
