/*
 * Robolectric tests that launch the content screens against the server started before each test
 * and check what they show, cache and open. Loads finish off the main thread, so each check waits
 * on Served.waitFor until its condition holds. Main-looper time is moved forward by hand for
 * scrolls, layouts and timed page changes. The helpers find the list, pager and text views by
 * their shared ids, so every screen is read the same way.
 */
package com.solletor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletor.camera.activity.camera.CompleteActivity;
import com.solletor.camera.activity.decoration.DeframeActivity;
import com.solletor.camera.activity.decoration.DepaperActivity;
import com.solletor.camera.activity.download.ManualActivity;
import com.solletor.camera.activity.launcher.IndexActivity;
import com.solletor.camera.activity.launcher.WelcomeActivity;
import com.solletor.camera.activity.launcher.WelcomeService;
import com.solletor.camera.tools.CacheTool;
import com.solletor.camera.tools.FileTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

/**
 * The screens that read from the content server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * Base of the served file links: the welcome poster's cache name is the MD5 of this plus the
     * file name, and a picked frame comes back as one of these links.
     */
    static final String FILES = "http://data.example/files/";

    @Before
    public void serve() throws Exception {
        Served.start();
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start, resume and visible, so any load begun
        // there is already under way.
        return Robolectric.buildActivity(type).setup().get();
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.ordinary_list);
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Flings the list to its end; the listener sees the scroll come back to idle. */
    static void scrollToEnd(RecyclerView list) {
        // Starting from the top turns the smooth scroll into a real move, so the scroll state
        // changes even when the list already sits at its end. The idle times let the scroll finish
        // on the paused main looper.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.smoothScrollToPosition(count(list) - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    static View row(RecyclerView list, int position) {
        // A short idle lets a pending layout bind the row; a row not laid out has no holder, and
        // the lookup then throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Intent opened(Activity activity) {
        // Each call takes the next started activity off the queue, so several adverts checked on
        // one screen each see their own intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashSavesThePosterThatTheNextStartShows() throws Exception {
        WelcomeActivity first = start(WelcomeActivity.class);
        ImageView poster = (ImageView) first.findViewById(R.id.ordinary_image);
        assertEquals(R.drawable.frame_welcome_default, shadowOf(poster.getDrawable()).getCreatedFromResId());
        // The welcome screen starts WelcomeService itself; the test catches that intent and runs
        // the service here, synchronously.
        Served.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent load = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(WelcomeService.class, load).create().handleIntent();
        File saved = new File(SolletorApplication.cache().getCache(FileTool.acquire().compressMD5(FILES + "poster.png")));
        assertTrue(saved.isFile());
        // The record saved under shared_file_welcome names the poster, which the second start
        // below depends on.
        assertTrue(new CacheTool().onLoad(first, "shared_file_welcome").text.contains("poster.png"));

        ImageView next = (ImageView) start(WelcomeActivity.class).findViewById(R.id.ordinary_image);
        Served.waitFor(() -> next.getDrawable() instanceof BitmapDrawable);
        // The second start shows a bitmap that wasn't made from the default drawable.
        assertNotEquals(R.drawable.frame_welcome_default, shadowOf(next.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void homeShowsBuiltInPageThenBannersAndKeepsAFreshAnswer() throws Exception {
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).create();
        IndexActivity home = controller.get();
        // The counts in this test, 1 before any answer, 2 for one cached banner and 4 after the
        // served answer, fit one built-in page plus one page per banner.
        assertEquals(1, pages(home));
        controller.start().resume().visible();
        Served.waitFor(() -> pages(home) == 4);
        assertEquals(4, icons(home).getChildCount());
        // A little over three seconds of main-looper time turns the pager once, so the second icon
        // becomes selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(icons(home).getChildAt(1).isSelected());
        // a cached answer younger than 6 minutes is shown and not asked again
        new CacheTool().onSave(home, "shared_file_index", "{\"list\":[{\"img_url\":\"" + FILES + "banner1.png\"}]}");
        IndexActivity fresh = Robolectric.buildActivity(IndexActivity.class).create().get();
        assertEquals(2, pages(fresh));
        assertEquals(2, icons(fresh).getChildCount());
        // a request sent later on the same queue comes back, and the pages stay as cached
        boolean[] later = {false};
        // The test waits only for the callback; the page count checked next shows the cached pages
        // were kept.
        fresh.onGet("http://data.example/all/face/data.htm?sqlid=photo.sysimglist&img_type=banner", answer -> later[0] = true);
        Served.waitFor(() -> later[0]);
        assertEquals(2, pages(fresh));
    }

    static int pages(Activity home) {
        return ((ViewPager) home.findViewById(R.id.ordinary_page)).getAdapter().getCount();
    }

    static ViewGroup icons(Activity home) {
        // The icons are the children of the first child of the ordinary_tip container, one per
        // page.
        return (ViewGroup) ((ViewGroup) home.findViewById(R.id.ordinary_tip)).getChildAt(0);
    }

    @Test
    public void advertsShowTheirFirstItemAndOpenItsLink() throws Exception {
        // Each screen's advert shows its first item's name and opens that item's link; on
        // DepaperActivity the ordinary_left button switches to another advert list.
        advert(start(CompleteActivity.class), "冲印你的照片", "http://shop.example/print");
        advert(start(DeframeActivity.class), "更多相框", "http://shop.example/frames");
        DepaperActivity paper = start(DepaperActivity.class);
        advert(paper, "次元周边", "http://shop.example/comic");
        paper.findViewById(R.id.ordinary_left).performClick();
        advert(paper, "偶像周边", "http://shop.example/idol");
    }

    static void advert(Activity activity, String name, String link) throws Exception {
        TextView advert = (TextView) activity.findViewById(R.id.ordinary_text);
        // The wait is on the exact name, since the advert fills in only after its request returns.
        Served.waitFor(() -> name.equals(advert.getText().toString()));
        advert.performClick();
        Intent open = opened(activity);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(link, open.getDataString());
    }

    @Test
    public void framePickerPagesTheNewestFramesAndReturnsThePick() throws Exception {
        DeframeActivity picker = start(DeframeActivity.class);
        RecyclerView grid = list(picker);
        // The first page holds 50 frames; scrolling to the end fetches the last 10, for 60 in all.
        Served.waitFor(() -> count(grid) == 50);
        scrollToEnd(grid);
        Served.waitFor(() -> count(grid) == 60);
        String cached = new CacheTool().onLoad(picker, "shared_frame_new").text;
        // Only the first page is cached: the closing quote makes id=50 match that id alone and not
        // a longer one such as id=500.
        assertTrue(cached.contains("id=50\"") && !cached.contains("id=51\""));
        row(grid, 50).findViewById(R.id.ordinary_head).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Row 50 is the 51st frame, so its link ends in id=51; picking it finishes the picker with
        // that link in the result.
        assertEquals(FILES + "frame_new_1.png?id=51", shadowOf(picker).getResultIntent().getStringExtra("solletor.camera.RESULT"));
    }

    @Test
    public void materialsListComicThenIdolRowsByType() throws Exception {
        ManualActivity manual = start(ManualActivity.class);
        RecyclerView rows = list(manual);
        // A first page of 50 rows, each with a title, a piece count and a price label; scrolling
        // to the end adds the last 5.
        Served.waitFor(() -> count(rows) == 50);
        View first = row(rows, 0);
        assertEquals("夏目友人帐番外", text(first, R.id.ordinary_title));
        assertEquals("3 pieces", text(first, R.id.ordinary_tip));
        assertEquals("Free", text(first, R.id.ordinary_summit));
        ImageView image = (ImageView) first.findViewById(R.id.ordinary_image);
        Served.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        scrollToEnd(rows);
        Served.waitFor(() -> count(rows) == 55);
        // Tapping the title switches to the other type, which has three rows, the last two
        // labelled Buy and Pay.
        manual.findViewById(R.id.ordinary_title).performClick();
        Served.waitFor(() -> count(rows) == 3);
        assertEquals("AKB48夏日", text(row(rows, 0), R.id.ordinary_title));
        assertEquals("Buy", text(row(rows, 1), R.id.ordinary_summit));
        assertEquals("Pay", text(row(rows, 2), R.id.ordinary_summit));
    }

    @Test
    public void failedRequestsToastAndScrollingRetries() throws Exception {
        // The totals are the full counts, 55 materials and 60 frames, which are reached only after
        // the failed page is fetched again.
        failThenRetry(start(ManualActivity.class), 55);
        failThenRetry(start(DeframeActivity.class), 60);
    }

    /**
     * With the server out of reach a page fails; the pending flag is cleared, so scrolling asks
     * again, and once the server is back the failed page comes, which holds the rest of the items.
     */
    static void failThenRetry(Activity activity, int all) throws Exception {
        RecyclerView list = list(activity);
        Served.waitFor(() -> count(list) == 50);
        // Requests here go through the proxy named by http.proxyPort; pointing it at a port that
        // was just bound and released leaves nothing listening there, so the next request fails.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            // Counting toasts from here shows that each of the two scrolls made its own failed
            // request.
            int shown = ShadowToast.shownToastCount();
            scrollToEnd(list);
            Served.waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
            assertEquals(activity.getString(R.string.app_server_error), ShadowToast.getTextOfLatestToast());
            scrollToEnd(list);
            Served.waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
        } finally {
            // The saved port is put back even when an assertion fails, so later requests reach the
            // server again.
            System.setProperty("http.proxyPort", port);
        }
        scrollToEnd(list);
        Served.waitFor(() -> count(list) == all);
    }
}
