/*
 * Opens the ShareSDK one-key share screen for a ShareWrap and uses only its image field, passing
 * it both as image URL and as image path. A non-empty platformName is set as the target platform;
 * otherwise none is set. SolletorCustomize is attached as the content callback and, for QZone
 * only, replaces the text, title and links with the app's name, its title and a fixed share page.
 */
package com.solletor.camera.tools;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qzone.QZone;

import com.solletor.camera.R;

public class ShareTool {

    public void onIntentShare(Context context,ShareWrap wrap,String platformName){
        OnekeyShare oks = new OnekeyShare();

        oks.setImageUrl(wrap.image);
        oks.setImagePath(wrap.image);

        if (!TextUtils.isEmpty(platformName)) {
            oks.setPlatform(platformName);
        }

        oks.setShareContentCustomizeCallback(new SolletorCustomize(context.getString(R.string.app_title),context.getString(R.string.app_name)));
        oks.setSilent(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.show(context);

    }

    public static class SolletorCustomize implements ShareContentCustomizeCallback{

        private String mCustomTitle;
        private String mCustomSite;

        public SolletorCustomize(String customTitle, String customSite) {
            mCustomTitle = customTitle;
            mCustomSite = customSite;
        }

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

            // Only QZone shares are changed; for any other platform the callback leaves
            // paramsToShare as it was built.
            if (QZone.NAME.equals(platform.getName())){
                paramsToShare.setText(mCustomSite);
                paramsToShare.setTitle(mCustomTitle);
                paramsToShare.setTitleUrl("http://www.photoapp.example/share.htm");
                paramsToShare.setSiteUrl(mCustomSite);
                paramsToShare.setSiteUrl("http://www.photoapp.example/share.htm");
            }

        }
    }
}
