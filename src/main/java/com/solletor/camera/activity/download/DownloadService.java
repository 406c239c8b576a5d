/*
 * Unpacks a downloaded zip archive into a per-type folder under the download directory and marks
 * it ready. onIntentZip packs the archive path, target folder and URL into an intent, and the
 * IntentService handles each intent in turn on its worker thread. onHandleIntent opens the zip and
 * extract copies each entry that stays inside the target folder. Afterwards a marker file named by
 * the URL's MD5 is written and a DownloadEvent is posted.
 */
package com.solletor.camera.activity.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.solletor.camera.SolletorApplication;
import com.solletor.camera.tools.BusTool;
import com.solletor.camera.tools.FileTool;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class DownloadService extends IntentService {

    /**
     * Intent extra keys; onIntentZip writes them and onHandleIntent reads them back.
     */
    private static final String EXTRA_URL = "download.service.URL";
    private static final String EXTRA_DIR = "download.service.DIR";
    private static final String EXTRA_FILE = "download.service.FILE";

    public DownloadService(final String name) {
        super(name);
    }

    /**
     * Public no-argument constructor, which Android needs to create the service from its class.
     */
    public DownloadService() {
        super("DownloadService");
    }

    /* 处理 ZIP */
    public static void onIntentZip(final Context context, final File file, final String dir, final String url) {
        final Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_FILE, file.getAbsolutePath());
        intent.putExtra(EXTRA_DIR, dir);
        intent.putExtra(EXTRA_URL, url);

        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String path = intent.getStringExtra(EXTRA_FILE);
        final String dir = intent.getStringExtra(EXTRA_DIR);
        final String url = intent.getStringExtra(EXTRA_URL);
        // dir is a CacheDir path, so "sucai/" gives "<storage>/SOLLETOR/download/sucai/"; the
        // trailing slash lets entry names be appended directly.
        final String root = SolletorApplication.cache().getDownload(dir);

        try {
            // Entry names are decoded with the GBK charset.
            final ZipFile zip = new ZipFile(new File(path), "GBK");
            final Enumeration enumerate = zip.getEntries();
            try {
                // An extraction error skips the marker, so the item is not taken as ready.
                extract(enumerate, root, zip);
            } finally {
                zip.close();
            }

            final String name = FileTool.acquire().compressMD5(url);
            // The marker sits beside the extracted content, e.g. "download/sucai/<md5>", which is
            // exactly the path DownloadHelper.isExist checks.
            final File file = new File(SolletorApplication.cache().getDownload(dir + name));
            final DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            // Only the marker's existence matters; its content is a timestamp string.
            final String info = "Create" + System.currentTimeMillis();
            out.write(info.getBytes());
            out.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Posted even when opening or extracting the zip failed.
        BusTool.postOnUiThread(new DownloadEvent(url));
    }

    private void extract(final Enumeration enumerate, final String root,
                         final ZipFile zip) throws Exception {
        while (enumerate.hasMoreElements()) {
            final ZipEntry entry = (ZipEntry) enumerate.nextElement();
            // A name like "../x" can resolve outside root; isInside compares canonical paths, and
            // such entries are skipped.
            final File folder = new File(root + entry.getName());
            if (!isInside(root, folder)) {
                continue;
            }

            if (entry.isDirectory()) {
                folder.mkdirs();
                continue;
            }

            // Removes every ".png" in the name, not only a suffix: "a/b.png" becomes "a/b", and
            // "x.png.bak" becomes "x.bak".
            final String name = entry.getName().replace(".png", "");
            final File file = new File(root + name);
            // Checked again because removing ".png" changes the resolved path.
            if (!isInside(root, file)) {
                continue;
            }
            // The parent folder is created here because a zip can list a file without listing its
            // folder entry first.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            final FileOutputStream out = new FileOutputStream(file);
            final InputStream in = zip.getInputStream(entry);

            final byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    out.flush();
                }
            } finally {
                // Both streams close even if a read or write fails, and the exception still
                // reaches onHandleIntent.
                out.close();
                in.close();
            }
        }
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links. Requiring the separator after base
     * keeps a sibling like "/d/sucai2" from matching base "/d/sucai", while base itself counts as
     * inside.
     */
    private static boolean isInside(final String root, final File target) throws IOException {
        final String base = new File(root).getCanonicalPath();
        final String path = target.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }
}
