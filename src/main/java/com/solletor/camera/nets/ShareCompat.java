/*
 * Opens the ShareSDK one-key share dialog for an image, optionally fixed to one platform. It
 * attaches a callback that rewrites the title, text and links only when the target platform is
 * QZone.
 */
package com.solletor.camera.nets;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qzone.QZone;

import com.solletor.camera.R;

public class ShareCompat {

    public void onIntentShare(Context context, ShareWrap wrap, String name) {
        OnekeyShare oks = new OnekeyShare();
        oks.setImageUrl(wrap.image);
        // Both the image URL and the image path are set from the same field, so wrap.image may
        // hold either a web address or a local file path.
        oks.setImagePath(wrap.image);
        // 指定分享平台
        if (!TextUtils.isEmpty(name)) {
            oks.setPlatform(name);
        }
        // The app title and app name are read from string resources on each share and become the
        // QZone title and text.
        oks.setShareContentCustomizeCallback(new SolletorCustomize(
                context.getString(R.string.app_title), context.getString(R.string.app_name)));
        oks.setSilent(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.show(context);
    }

    public static class SolletorCustomize implements ShareContentCustomizeCallback {

        private String mCustomTitle;

        private String mCustomSite;

        public SolletorCustomize(String customTitle, String customSite) {
            this.mCustomTitle = customTitle;
            mCustomSite = customSite;
        }

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            // On every platform other than QZone, the parameters OnekeyShare already built pass
            // through unchanged.
            if (QZone.NAME.equals(platform.getName())) {
                paramsToShare.setText(mCustomSite);
                paramsToShare.setTitle(mCustomTitle);
                paramsToShare.setTitleUrl("http://www.vendor.example/page.htm");
                paramsToShare.setSiteUrl(mCustomSite);
                // This call replaces the site URL set on the previous line, so the site name ends
                // up only in the text.
                paramsToShare.setSiteUrl("http://www.vendor.example/page.htm");
            }
        }
    }
}
