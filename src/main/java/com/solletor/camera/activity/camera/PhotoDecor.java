/*
 * Mutable settings read by PhotoCanvas: rotation in degrees, isBack (false mirrors the photo), the
 * frame URI and a marker URI that defaults to a drawable resource.
 */
package com.solletor.camera.activity.camera;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.solletor.camera.R;

/**
 * 边框数据对象
 */
public class PhotoDecor {

    public int orientation = 0;
    public boolean isBack = true;
    public String uri_frame;
    public String uri_marker;

    public PhotoDecor() {
        uri_marker = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.icon_mark_default));
    }
}
