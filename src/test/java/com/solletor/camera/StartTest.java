package com.solletor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solletor.camera.activity.launcher.IndexActivity;
import com.solletor.camera.activity.launcher.WelcomeService;
import com.solletor.camera.widget.RunningPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The start: Android's part is played here. The application is created first, then the
 * manifest's launcher; the services it starts run; the 3.6 s splash passes. Prints the screen
 * reached. Run it alone with: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesTheHomeScreen() throws Exception {
        Served.start();
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // the welcome answer comes back and the splash asks WelcomeService for the poster
        Served.waitFor(() -> Shadows.shadowOf(application).peekNextStartedService() != null);
        Intent service = Shadows.shadowOf(application).getNextStartedService();
        Robolectric.buildIntentService(WelcomeService.class, service).create().handleIntent();

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        assertEquals(IndexActivity.class, home.getClass());

        RunningPager pager = (RunningPager) home.findViewById(R.id.ordinary_page);
        Served.waitFor(() -> pager.getAdapter().getCount() > 1);
        System.out.println("Reached " + home.getClass().getSimpleName() + " with "
                + pager.getAdapter().getCount() + " banner pages");
    }
}
