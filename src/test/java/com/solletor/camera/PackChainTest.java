/*
 * Runs the content pack flow end to end under Robolectric. A pack is queued with the shadow
 * DownloadManager, host() fetches each queued URL through the local server started by Served and
 * broadcasts that it is complete, and unpack() runs the DownloadService intent the app starts in
 * reply. The tests then read the result from the cache's download folder and from the paper
 * picker. Each test that unpacks calls host() first, so the zip is in place when the service runs.
 */
package com.solletor.camera;

import static com.solletor.camera.ContentJobsTest.count;
import static com.solletor.camera.ContentJobsTest.list;
import static com.solletor.camera.ContentJobsTest.row;
import static com.solletor.camera.ContentJobsTest.start;
import static com.solletor.camera.ContentJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solletor.camera.activity.decoration.DepaperActivity;
import com.solletor.camera.activity.download.CacheStore;
import com.solletor.camera.activity.download.DownloadReceiver;
import com.solletor.camera.activity.download.DownloadService;
import com.solletor.camera.activity.download.ManualActivity;
import com.solletor.camera.activity.launcher.IndexActivity;
import com.solletor.camera.tools.FileTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs: downloaded, unpacked and offered in the paper picker.
 */
@RunWith(RobolectricTestRunner.class)
public class PackChainTest {

    /**
     * URL of the pack that the download tests fetch; once unpacked it shows up in the picker under
     * its second label.
     */
    static final String XIAMU = ContentJobsTest.FILES + "pack_xiamu.zip";

    Application app;

    /**
     * Served.start() runs before every test but starts the server only once, so each test reuses
     * the same port and proxy settings.
     */
    @Before
    public void serve() throws Exception {
        Served.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A negative type leaves no active network, which the app reports with the net-disabled toast;
     * any other type becomes a connected network of that kind.
     */
    void network(int type) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    /** Plays the host: fetches each queued file not yet there, then reports it complete. */
    void host() throws Exception {
        // The shadow manager returns every request queued so far, including ones an earlier host()
        // call already fetched.
        Cursor queued = app.getSystemService(DownloadManager.class).query(new DownloadManager.Query());
        while (queued.moveToNext()) {
            File to = new File(Uri.parse(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
            // The check keeps a second host() call from fetching or reporting the same download
            // again; without it Files.copy would fail, since it does not overwrite an existing
            // file.
            if (!to.exists()) {
                try (InputStream in = new URL(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI))).openStream()) {
                    Files.copy(in, to.toPath());
                }
                // The id comes from the same row, so the app's receiver can match the broadcast to
                // the request it queued.
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))));
            }
        }
        // The broadcast is only handled once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the unpacking that was started. */
    void unpack() {
        // Fails if the app started no service or a different one; getNextStartedService also
        // removes the intent, so each started unpack is run once.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves a path under the app's download cache: an md5 name for a fetched zip, or
     * "comic/..." and "idol/..." for unpacked files.
     */
    static File download(String path) {
        return new File(SolletorApplication.cache().getDownload(path));
    }

    @Test
    public void freeComicPackIsDownloadedUnpackedAndPicked() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        ManualActivity manual = start(ManualActivity.class);
        RecyclerView rows = list(manual);
        // The free list holds 50 rows here; the rows are bound only once the server's answer
        // arrives on the main looper.
        Served.waitFor(() -> count(rows) == 50);
        click(rows, 0);
        // The delete button showing on row 0 means the pack is queued but not yet unpacked.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.ordinary_delete).getVisibility());
        host();
        // A fetched zip is stored under the md5 of its URL.
        assertTrue(download(md5(XIAMU)).isFile());
        unpack();
        // After unpacking, row 0 offers an update instead of the delete button.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.ordinary_update).getVisibility());

        DepaperActivity paper = start(DepaperActivity.class);
        RecyclerView menu = (RecyclerView) paper.findViewById(R.id.ordinary_menu);
        assertEquals("夏目友人帐", text(row(menu, 0), R.id.ordinary_label));
        assertEquals("夏目友人帐番外", text(row(menu, 1), R.id.ordinary_label));
        // Clicking the second label switches the grid to that pack's pictures, three of them.
        row(menu, 1).findViewById(R.id.ordinary_label).performClick();
        RecyclerView grid = list(paper);
        assertEquals(3, count(grid));
        row(grid, 0).findViewById(R.id.ordinary_head).performClick();
        assertTrue(paper.isFinishing());
        // The picker finishes with the picked file as a file URI; its parent folder must be the
        // unpacked pack's folder.
        Uri picked = Uri.parse(shadowOf(paper).getResultIntent().getStringExtra("solletor.camera.RESULT"));
        assertEquals("file", picked.getScheme());
        assertEquals(download("comic/夏目友人帐番外"), new File(picked.getPath()).getParentFile());
    }

    /** The host ends every download a test queued, so no URL stays queued for the next test. */
    @After
    public void finishQueued() throws Exception {
        host();
    }

    /**
     * Every row action in ManualActivity goes through its ordinary_summit view.
     */
    static void click(RecyclerView rows, int position) {
        row(rows, position).findViewById(R.id.ordinary_summit).performClick();
    }

    @Test
    public void rowButtonsFollowNetworkAndType() throws Exception {
        ManualActivity manual = start(ManualActivity.class);
        RecyclerView rows = list(manual);
        Served.waitFor(() -> count(rows) == 50);
        // With no network, the click only shows the toast and queues nothing.
        network(-1);
        click(rows, 0);
        assertEquals(manual.getString(R.string.app_net_disable), ShadowToast.getTextOfLatestToast());
        assertEquals(0, queued());
        network(ConnectivityManager.TYPE_MOBILE);
        click(rows, 0);
        assertEquals(manual.getString(R.string.app_wifi_disable), ShadowToast.getTextOfLatestToast());
        // On a mobile network the user is warned, but the download is still queued.
        assertEquals(1, queued());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.ordinary_delete).getVisibility());
        click(rows, 1);
        // Row 1 opens a shop page instead of downloading.
        assertEquals("http://shop.example/juren", ContentJobsTest.opened(manual).getDataString());
        click(rows, 2);
        assertEquals(manual.getString(R.string.index_incomplete), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts every request handed to the shadow DownloadManager during this test.
     */
    int queued() {
        return shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount();
    }

    /**
     * Gives the file name that the app's FileTool builds for a URL, which is where host() and the
     * prewritten zips must put the download.
     */
    static String md5(String url) {
        return FileTool.acquire().compressMD5(url);
    }

    @Test
    public void urlQueuedOnceAndAZipAlreadyThereUnpackedAtOnce() throws Exception {
        DownloadReceiver.DownloadHelper helper = new DownloadReceiver.DownloadHelper();
        // Queuing the same URL twice must still leave one request.
        helper.download(app, XIAMU, CacheStore.CacheDir.COMIC);
        helper.download(app, XIAMU, CacheStore.CacheDir.COMIC);
        assertEquals(1, queued());
        // GBK names, ".png" dropped, an entry outside the folder skipped, the marker written
        String made = ContentJobsTest.FILES + "made.zip";
        // The zip is written where a download of made.zip would land, so the app finds it already
        // there.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(download(md5(made))), Charset.forName("GBK"))) {
            for (String name : new String[] {"夏目友人帐/01.png", "../outside.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(1);
            }
        }
        // The zip being in place, nothing new is queued and the unpack service is started
        // directly.
        helper.download(app, made, CacheStore.CacheDir.COMIC);
        assertEquals(1, queued());
        unpack();
        assertTrue(download("comic/夏目友人帐/01").isFile());
        assertFalse(download("outside").exists());
        // The marker file named by the URL's md5 is written into the comic folder once unpacking
        // succeeds.
        assertTrue(download("comic/" + md5(made)).isFile());
        // an entry that fails to unpack leaves no marker, so the pack is not taken as ready
        String broken = ContentJobsTest.FILES + "broken.zip";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(download(md5(broken))))) {
            zip.putNextEntry(new ZipEntry("broken/01.png"));
            zip.write(new byte[1000]);
        }
        try (RandomAccessFile zip = new RandomAccessFile(download(md5(broken)), "rw")) {
            // A local zip header has a 30-byte fixed part followed by the name, so with this
            // 13-character name the entry's data starts at offset 43.
            zip.seek(30 + "broken/01.png".length()); // the entry's data: a deflate block of no valid type
            zip.write(0xFF);
        }
        helper.download(app, broken, CacheStore.CacheDir.COMIC);
        unpack();
        // The unpack fails on the corrupt entry, so no marker is written for this URL.
        assertFalse(download("comic/" + md5(broken)).exists());
    }

    @Test
    public void scanResultDownloadsIntoComic() throws Exception {
        IndexActivity home = start(IndexActivity.class);
        home.findViewById(R.id.ordinary_content).performClick();
        // The scan screen is started for a result, so the test reads it with
        // getNextStartedActivityForResult and answers through receiveResult.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        // The scan result carries the pack URL, which the home screen downloads into the comic
        // folder.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("solletor.camera.RESULT", XIAMU));
        host();
        unpack();
        assertTrue(download("comic/夏目友人帐番外/01").isFile());
    }

    @Test
    public void moreOpensMaterialsOnTheTabAndAnIdolPackJoinsTheIdolTab() throws Exception {
        ActivityController<DepaperActivity> controller = Robolectric.buildActivity(DepaperActivity.class).setup();
        DepaperActivity paper = controller.get();
        paper.findViewById(R.id.ordinary_image).performClick();
        // The materials button sends 1131 on the first tab and 1130 after the left tab is picked.
        assertEquals(1131, ContentJobsTest.opened(paper).getIntExtra("solletor.camera.DATA", 0));
        paper.findViewById(R.id.ordinary_left).performClick();
        paper.findViewById(R.id.ordinary_image).performClick();
        Intent more = ContentJobsTest.opened(paper);
        assertEquals(1130, more.getIntExtra("solletor.camera.DATA", 0));
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class, more).setup().get();
        // Opened from the picker with that extra, the download screen has its title disabled and
        // lists 3 rows.
        assertFalse(manual.findViewById(R.id.ordinary_title).isEnabled());
        RecyclerView rows = list(manual);
        Served.waitFor(() -> count(rows) == 3);
        click(rows, 0);
        host();
        unpack();
        assertTrue(download("idol/AKB48夏日/01").isFile());
        // Pausing and resuming the picker makes it reload its menu, which now starts with the idol
        // pack's two labels.
        controller.pause().resume();
        RecyclerView menu = (RecyclerView) paper.findViewById(R.id.ordinary_menu);
        assertEquals("AKB48", text(row(menu, 0), R.id.ordinary_label));
        assertEquals("AKB48夏日", text(row(menu, 1), R.id.ordinary_label));
    }
}
