package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's one-key share page, which no registry serves. show() builds the share
 * params from what was set, lets the customize callback change them for the platform, and hands
 * the share to Android: an ACTION_SEND chooser with the image file and the text, titled with the
 * platform's name.
 */
public class OnekeyShare {

    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private ShareContentCustomizeCallback callback;

    /**
     * The chooser shares the local file that setImagePath names, not a URL.
     */
    public void setImageUrl(String imageUrl) {
    }

    public void setImagePath(String imagePath) {
        params.imagePath = imagePath;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    /**
     * Android's chooser is always shown, so there is no silent share.
     */
    public void setSilent(boolean silent) {
    }

    /**
     * Android's chooser has its own look.
     */
    public void setTheme(OnekeyShareTheme theme) {
    }

    public void show(Context context) {
        Platform target = new Platform(platform);
        if (callback != null) {
            callback.onShare(target, params);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        if (!TextUtils.isEmpty(params.imagePath)) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
        }
        send.putExtra(Intent.EXTRA_TEXT, params.text);
        send.putExtra(Intent.EXTRA_SUBJECT, params.title);
        Intent chooser = Intent.createChooser(send, target.getName());
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
