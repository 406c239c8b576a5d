/*
 * Carries the URL of a download whose state changed, for bus subscribers.
 */
package com.solletor.camera.activity.download;

public class DownloadEvent {

    public String mEventUrl;

    public DownloadEvent(final String url) {
        this.mEventUrl = url;
    }
}
