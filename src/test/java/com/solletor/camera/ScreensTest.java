/*
 * Checks the app's smaller screens and widgets under Robolectric: the home screen's buttons,
 * banner and back handling, the share screen, the web page screen, the testing screens, the index
 * bar and the menu adapters. Screens are built through build(), which puts at most one string
 * extra on the intent and runs the full setup. click() and opened() turn a button press into one
 * comparable string, the class name of the opened screen or the URL that was viewed.
 * Served.start() runs before each test, so screens that ask the server get their answers through
 * Served.waitFor.
 */
package com.solletor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletor.camera.activity.camera.CameraActivity;
import com.solletor.camera.activity.camera.CompleteActivity;
import com.solletor.camera.activity.decode.CaptureActivity;
import com.solletor.camera.activity.decoration.DeframeMenuAdapter;
import com.solletor.camera.activity.decoration.DepaperMenuAdapter;
import com.solletor.camera.activity.decoration.SourceDecor;
import com.solletor.camera.activity.download.ManualActivity;
import com.solletor.camera.activity.launcher.IndexActivity;
import com.solletor.camera.activity.operate.OperateActivity;
import com.solletor.camera.activity.pay.PaymentActivity;
import com.solletor.camera.activity.pay.WeberLayout;
import com.solletor.camera.widget.ConvenientAdapter;
import com.solletor.camera.widget.HorizonIndexbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Extra key under which screens take their input, such as a picture path or a page URL.
     */
    private static final String DATA = "solletor.camera.DATA";

    @Before
    public void serve() throws Exception {
        Served.start();
    }

    /**
     * A null key starts the screen without any extra; setup() takes it through create, start and
     * resume before it is returned.
     */
    private static <T extends Activity> ActivityController<T> build(Class<T> type, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (key != null) {
            intent.putExtra(key, value);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static <T extends Activity> T start(Class<T> type, String key, String value) {
        return build(type, key, value).get();
    }

    /**
     * Returns null if the click starts no activity, and each call consumes the intent it returns.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * ACTION_VIEW intents are compared by their URL, every other intent by its component's class
     * name.
     */
    private static String opened(Intent intent) {
        return Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getDataString() : intent.getComponent().getClassName();
    }

    /** Lets time pass on the main looper with a frame drawn every 100 ms, as the screen would. */
    private static void run(Activity activity, long ms) {
        // With ms = 3500 this draws 35 frames, each after 100 ms of looper time.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * The path is relative to the working directory of the test run, and points into the server's
     * data files.
     */
    private static String image(String name) {
        return new File("stubs/server/data/files/" + name).getAbsolutePath();
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        IndexActivity home = start(IndexActivity.class, null, null);
        assertEquals(CameraActivity.class.getName(), opened(click(home, R.id.ordinary_check)));
        assertEquals(ManualActivity.class.getName(), opened(click(home, R.id.ordinary_left)));
        assertEquals("http://wap.koudaitong.com/v2/showcase/feature?alias=16quvbysc", opened(click(home, R.id.ordinary_right)));
        home.findViewById(R.id.ordinary_content).performClick();
        // This button starts its screen for a result, so it is read through
        // getNextStartedActivityForResult instead of click().
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        home.findViewById(R.id.ordinary_display).performClick();
        assertEquals(home.getString(R.string.index_incomplete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeBannerTurnsEvery3sWhileShownAndStopsWhenPaused() throws Exception {
        ActivityController<IndexActivity> controller = build(IndexActivity.class, null, null);
        ViewPager pager = controller.get().findViewById(R.id.ordinary_page);
        // The banner gets its four pages from the server's answer.
        Served.waitFor(() -> pager.getAdapter().getCount() == 4);
        // Each 3500 ms step passes one 3 s turn: pages go 1, 2, 3 and then wrap back to 0.
        for (int page : new int[] {1, 2, 3, 0}) {
            run(controller.get(), 3500);
            assertEquals(page, pager.getCurrentItem());
        }
        controller.pause();
        // Once paused, even 7000 ms, enough for two turns, leaves the banner on page 0.
        run(controller.get(), 7000);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void homeBackLeavesOnlyOnASecondPressWithin1500ms() throws Exception {
        IndexActivity home = start(IndexActivity.class, null, null);
        home.onBackPressed();
        assertEquals(home.getString(R.string.app_press_exit), ShadowToast.getTextOfLatestToast());
        // The real sleep of 1600 ms outlasts the 1500 ms window, so the next press counts as a
        // first press again and the screen stays.
        Thread.sleep(1600);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void onIntentClientAddsHttpOnlyWhenMissing() {
        Activity home = start(IndexActivity.class, null, null);
        SolletorApplication.onIntentClient(home, "shop.example/a");
        assertEquals("http://shop.example/a", opened(shadowOf(home).getNextStartedActivity()));
        // A scheme in capitals is still taken as present, so no second prefix is added.
        SolletorApplication.onIntentClient(home, "HTTPS://shop.example/b");
        assertEquals("HTTPS://shop.example/b", opened(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void completeSharesThePictureCustomisingOnlyQZoneAndOpensPages() {
        String path = image("poster.png");
        CompleteActivity complete = start(CompleteActivity.class, DATA, path);
        int[] shares = {R.id.share_circle, R.id.share_sina, R.id.share_qq, R.id.share_qzone};
        String[] names = {"WechatMoments", "SinaWeibo", "QQ", "QZone"};
        // Each share button opens a chooser titled with its target's name, wrapping a send intent
        // that streams the picture file.
        for (int i = 0; i < 4; i++) {
            Intent chooser = click(complete, shares[i]);
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            boolean qzone = i == 3;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(names[i], chooser.getStringExtra(Intent.EXTRA_TITLE));
            assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
            // Only the fourth target gets text and a subject; the other three get the picture
            // alone.
            assertEquals(qzone ? complete.getString(R.string.app_name) : null, send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(qzone ? complete.getString(R.string.app_title) : null, send.getStringExtra(Intent.EXTRA_SUBJECT));
        }
        assertEquals("http://www.maker.example", opened(click(complete, R.id.share_lian)));
        assertEquals("http://wap.koudaitong.com/v2/showcase/feature?alias=shopfeature1", opened(click(complete, R.id.share_xi)));
        assertEquals("http://wap.koudaitong.com/v2/showcase/feature?alias=shopfeature1", opened(click(complete, R.id.share_wo)));
        assertEquals("http://weibo.com/1000000001", opened(click(complete, R.id.share_men)));
        assertEquals("http://wap.koudaitong.com/v2/showcase/homepage?alias=shophome1", opened(click(complete, R.id.ordinary_label)));
        // Going back to the camera also finishes this screen.
        assertEquals(CameraActivity.class.getName(), opened(click(complete, R.id.ordinary_summit)));
        assertTrue(complete.isFinishing());
    }

    @Test
    public void webPageLoadsTheGivenUrlAndBackGoesBackInItsHistoryFirst() {
        PaymentActivity none = start(PaymentActivity.class, null, null);
        // Without a URL extra, nothing is loaded.
        assertNull(shadowOf((WebView) none.findViewById(R.id.ordinary_display)).getLastLoadedUrl());
        PaymentActivity page = start(PaymentActivity.class, DATA, "http://pay.example/a");
        WebView web = page.findViewById(R.id.ordinary_display);
        assertEquals("http://pay.example/a", shadowOf(web).getLastLoadedUrl());
        // With two entries pushed, the first back press goes back once in the page's history and
        // the screen stays; the second finishes it.
        shadowOf(web).pushEntryToHistory("http://pay.example/a");
        shadowOf(web).pushEntryToHistory("http://pay.example/b");
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webTipShowsLoadingThenErrorWhichReloadsOnATap() {
        PaymentActivity page = start(PaymentActivity.class, DATA, "http://pay.example/a");
        WebView web = page.findViewById(R.id.ordinary_display);
        WeberLayout tip = page.findViewById(R.id.ordinary_tip);
        // The tip holds the error view at index 0 and the loading view at index 1.
        View error = tip.getChildAt(0), loading = tip.getChildAt(1);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        assertTrue(tip.isShown() && loading.isShown() && !error.isShown());
        // Progress of 100 hides the tip while no error was received.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(tip.isShown());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        // An error received during a load shows the error view instead of hiding the tip when
        // progress reaches 100.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://pay.example/a");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(tip.isShown() && error.isShown() && !loading.isShown());
        error.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void testingScreensShowTheGivenImageOrTheFallbackUnderTheLabel() throws Exception {
        // Two testing screens take the picture under different extra keys; the third gets an image
        // that cannot be loaded, so it shows the fallback drawable.
        Activity[] screens = {
                start(TestingActivity.class, DATA, image("poster.png")),
                start(com.solletor.camera.activity.TestingActivity.class, "DCP.Activity.Data", image("poster.png")),
                start(com.solletor.camera.activity.TestingActivity.class, "DCP.Activity.Data", image("missing.png"))};
        // The first two entries are the loaded picture's height, the third a drawable resource id,
        // compared through its shadow.
        int[] expected = {640, 640, R.drawable.actionbar_navigate_up};
        for (int i = 0; i < 3; i++) {
            ImageView shown = screens[i].findViewById(R.id.ordinary_image);
            Served.waitFor(() -> shown.getDrawable() != null);
            Drawable image = shown.getDrawable();
            assertEquals(expected[i], i < 2 ? image.getIntrinsicHeight() : shadowOf(image).getCreatedFromResId());
        }
        // The second testing screen's action bar shows a custom view whose title is the app's
        // title.
        TextView title = ((AppCompatActivity) screens[1]).getSupportActionBar().getCustomView().findViewById(R.id.action_title);
        assertEquals(screens[1].getString(R.string.app_title), title.getText().toString());
    }

    /** The testing screen, which has the action bar, given a parent; counts its ways up. */
    public static class Child extends com.solletor.camera.activity.TestingActivity {
        /**
         * Counts calls to supportNavigateUpTo; the override does nothing else, so no screen is
         * started.
         */
        int ups;

        @Override
        public void supportNavigateUpTo(Intent upIntent) {
            ups++;
        }
    }

    @Test
    public void upGoesToTheParentOnce() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The manifest entry of the testing screen is copied and renamed for Child, with the home
        // screen as its parent, so Child can be started and has somewhere to go up to.
        ActivityInfo info = new ActivityInfo(pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(),
                com.solletor.camera.activity.TestingActivity.class), 0));
        info.name = Child.class.getName();
        info.parentActivityName = IndexActivity.class.getName();
        shadowOf(pm).addOrUpdateActivity(info);
        Child child = start(Child.class, null, null);
        // The home menu item is handled, and it asks to go up exactly once.
        assertTrue(shadowOf(child).clickMenuItem(android.R.id.home));
        assertEquals(1, child.ups);
    }

    @Test
    public void indexBarTouchedBeforeItHasSectionsReportsNothing() {
        HorizonIndexbar bar = new HorizonIndexbar(RuntimeEnvironment.getApplication());
        int[] reported = {0};
        bar.setChangeListener(position -> reported[0]++);
        // A 300 by 60 layout, touched at its centre, 150 by 30.
        bar.layout(0, 0, 300, 60);
        // The touch is consumed, yet with no sections set the listener is never called.
        assertTrue(bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 30, 0)));
        assertEquals(0, reported[0]);
    }

    /** A view scrolled out and bound to another tab shows that tab; the chosen tab stays chosen. */
    @Test
    public void menusKeepTheChosenTabWhenTheirViewsAreRecycled() {
        Activity activity = start(OperateActivity.class, null, null);
        DepaperMenuAdapter paper = new DepaperMenuAdapter(activity, null);
        paper.setupData(Arrays.asList(new SourceDecor.ItemMenu("a"), new SourceDecor.ItemMenu("b"), new SourceDecor.ItemMenu("c")));
        DeframeMenuAdapter frame = new DeframeMenuAdapter(activity, null);
        frame.setupData(Arrays.asList(R.string.app_title, R.string.app_title, R.string.app_title));
        for (RecyclerView.Adapter<ConvenientAdapter.ConvenientHolder> menu : Arrays.asList(paper, frame)) {
            FrameLayout parent = new FrameLayout(activity);
            ConvenientAdapter.ConvenientHolder first = menu.onCreateViewHolder(parent, 0);
            // Position 0 is the tab chosen at first, shown as a disabled label.
            menu.onBindViewHolder(first, 0);
            View tab = first.itemView.findViewById(R.id.ordinary_label);
            assertFalse(tab.isEnabled());
            // Binding the same holder to another position must enable the label again.
            menu.onBindViewHolder(first, 2);
            assertTrue(tab.isEnabled());
            ConvenientAdapter.ConvenientHolder again = menu.onCreateViewHolder(parent, 0);
            // A new holder bound to position 0 shows it as chosen once more.
            menu.onBindViewHolder(again, 0);
            assertFalse(again.itemView.findViewById(R.id.ordinary_label).isEnabled());
        }
    }

    @Test
    public void operateScreenOpens() {
        // The screen stays open after setup, with no extra on its intent.
        assertFalse(start(OperateActivity.class, null, null).isFinishing());
    }
}
