/*
 * Starts downloads of item archives and handles their completion. DownloadHelper.download names
 * each archive by the MD5 of its URL. It unpacks an archive already in the download folder, or
 * else enqueues a hidden DownloadManager request and records the id-to-URL and URL-to-folder pairs
 * in two static maps. onReceive runs on the completion broadcast: it looks the id up, posts a
 * DownloadEvent, and hands an existing archive to DownloadService for extraction into the recorded
 * folder.
 */
package com.solletor.camera.activity.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.solletor.camera.SolletorApplication;
import com.solletor.camera.tools.BusTool;
import com.solletor.camera.tools.FileTool;

import java.io.File;
import java.util.HashMap;

public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Maps DownloadManager ids to URLs; static so that the helper and any receiver instance share
     * the same entries.
     */
    private static HashMap<Long, String> mIds  = new HashMap<>();
    /**
     * Maps a URL to the CacheDir folder its archive unpacks into, e.g. "sucai/".
     */
    private static HashMap<String, String> mDirs = new HashMap<>();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Ids this class did not enqueue find no URL here and skip the handling below.
        final String url = mIds.get(reference);

        if (url != null) {
            BusTool.postOnUiThread(new DownloadEvent(url));
            final String path = mDirs.get(url);
            final String name = FileTool.acquire().compressMD5(url);
            final File file = new File(SolletorApplication.cache().getDownload(name));
            // Extraction starts only if the archive is present at <download>/<md5 of url>.
            if (file.exists()) {
                DownloadService.onIntentZip(context, file, path, url);
            }
            mDirs.remove(url);
        }

        // The id is removed even when it is unknown, and removing it also frees the URL:
        // download() refuses any URL still present as a value in mIds.
        mIds.remove(reference);
    }

    public static class DownloadHelper {

        /**
         * Checks the marker DownloadService writes after a successful extraction,
         * <download>/<dir.path><md5>, not the raw archive, so true means the item is unpacked.
         */
        public boolean isExist(final String url, final CacheStore.CacheDir dir) {
            final String name = FileTool.acquire().compressMD5(url);
            final File file = new File(SolletorApplication.cache().getDownload(dir.path + name));
            return file.exists();
        }

        public void download(final Context context, final String url, final CacheStore.CacheDir type) {
            // Ignores empty URLs and URLs whose request is still pending, so repeated taps enqueue
            // only one download.
            if (TextUtils.isEmpty(url) || mIds.containsValue(url)) {
                return;
            }

            final String name = FileTool.acquire().compressMD5(url);
            final File file = new File(SolletorApplication.cache().getDownload(name));
            // An archive already on disk is unpacked again without being fetched.
            if (file.exists()) {
                DownloadService.onIntentZip(context, file, type.path, url);
            } else {
                onIntent(context, url, name, type);
            }
        }

        private void onIntent(final Context context, final String url, final String name, final CacheStore.CacheDir type) {
            // Relative "/SOLLETOR/download/" path, resolved against external storage into the file
            // that DownloadManager writes: newer DownloadManagers take only standard folders by name.
            final String target = SolletorApplication.cache().getDir(CacheStore.CacheDir.DOWNLOAD.path);
            final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            final Uri uri = Uri.parse(url);
            try {
                final DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), target + name)));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                final long down = manager.enqueue(request);

                // Recorded only after enqueue returns; if building or enqueuing the request
                // throws, nothing is stored and a later call can retry.
                mIds.put(down, url);
                mDirs.put(url, type.path);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
