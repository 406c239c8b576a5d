package com.solletor.camera.activity.download;

import android.os.Environment;

import java.io.File;

/**
 * Builds the app folders under the external storage root, e.g. "<storage>/SOLLETOR/cache/". Every
 * path getter appends to one of these folders.
 */
public class CacheStore {

    public enum CacheDir {
        CACHE("cache/"),
        PHOTO("solletor/"),
        DOWNLOAD("download/"),
        FRAME("xkgx/"),
        ITEM("sucai/"),
        IDOL("idol/"),
        COMIC("comic/");

        public String path;

        CacheDir(final String parent) {
            this.path = parent;
        }
    }

    private static final String DIR_BOOT = "/SOLLETOR/";

    private String dir_boot;
    private String dir_cache;
    private String dir_picture;
    private String dir_download;

    /**
     * Creates the cache, photo and download folders up front. A failing mkdirs is ignored, and the
     * paths are still kept.
     */
    public CacheStore() {
        this.dir_boot = Environment.getExternalStorageDirectory().getAbsolutePath() + DIR_BOOT;

        this.dir_cache = this.dir_boot + CacheDir.CACHE.path;
        final File file_cache = new File(this.dir_cache);
        if (!file_cache.exists()) {
            file_cache.mkdirs();
        }

        this.dir_picture = this.dir_boot + CacheDir.PHOTO.path;
        final File file_save = new File(this.dir_picture);
        if (!file_save.exists()) {
            file_save.mkdirs();
        }

        this.dir_download = this.dir_boot + CacheDir.DOWNLOAD.path;
        final File file_down = new File(this.dir_download);
        if (!file_down.exists()) {
            file_down.mkdirs();
        }
    }

    /* 获得独立目录 */
    public String getDir(final String dir) {
        // Creates the folder under the absolute root, but returns it relative to the storage root
        // ("/SOLLETOR/" + dir). This is the form DownloadManager's setDestinationInExternalPublicDir
        // expects.
        final File file = new File(dir_boot + dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return DIR_BOOT + dir;
    }

    /* 获得缓存目录 */
    public String getCache() {
        return this.dir_cache;
    }

    /* 获得缓存目录下文件 */
    public String getCache(final String target) {
        return this.dir_cache + target;
    }

    /* 获得图片保存目录 */
    public String getPicture() {
        return this.dir_picture;
    }

    /* 获得图片保存目录下文件 */
    public String getPicture(final String target) {
        return this.dir_picture + target;
    }

    /* 获得图片下载目录下文件 */
    public String getDownload(final String target) {
        return this.dir_download + target;
    }
}
