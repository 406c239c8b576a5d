package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK, which no registry serves: the shares go to Android's own share sheet, so
 * there is nothing to initialise.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
