/*
 * Robolectric tests start MainActivity from the package's launch intent and check three
 * behaviours: it opens a VIEW intent to a site URL carrying the package name and version and then
 * finishes; it falls back to the fixed URL when package info cannot be found; and it kills its own
 * package's background processes once that process drops to background importance.
 */
package kr.talnedor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SITE = "http://app-site.example//?mode=apps&package=kr.talnedor&version=1.0";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Asserts that the launcher intent resolves to MainActivity, so every test exercises the real
     * launch path.
     */
    private ActivityController<MainActivity> launcher() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("kr.talnedor");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch);
    }

    @Test
    public void launchOpensSiteWithPackageAndVersion() {
        MainActivity activity = launcher().create().get();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The version 1.1 here differs from the fixed 1.0 in SITE, so the version must come from
        // the package info.
        assertEquals(SITE.replace("1.0", "1.1"), view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchOpensFixedUrlWhenPackageIsUnknown() {
        ActivityController<MainActivity> controller = launcher();
        // Removal comes after launcher(), which needs the package to resolve the intent, and
        // before create(), so the lookup fails there.
        shadowOf(app.getPackageManager()).removePackage("kr.talnedor");
        Intent view = shadowOf(controller.create().get()).getNextStartedActivity();
        assertEquals(SITE, view.getDataString());
    }

    @Test
    public void closeRestartsPackageOnceItsProcessIsInBackground() throws InterruptedException {
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        RunningAppProcessInfo own = process("kr.talnedor", 300);
        // The other process already sits at 400, so only a change to the process named kr.talnedor
        // should trigger the kill.
        am.setProcesses(Arrays.asList(own, process("other", 400)));
        launcher().create();
        // While its own process stays at 300 (service importance), no kill should occur even after
        // this wait.
        Thread.sleep(300);
        assertNull(am.getBackgroundPackage());
        own.importance = 400;
        // Polls for up to 100 × 20 ms = 2 s while the watcher notices the change to 400.
        for (int i = 0; i < 100 && am.getBackgroundPackage() == null; i++) Thread.sleep(20);
        assertEquals("kr.talnedor", am.getBackgroundPackage());
    }

    private static RunningAppProcessInfo process(String name, int importance) {
        RunningAppProcessInfo info = new RunningAppProcessInfo();
        info.processName = name;
        info.importance = importance;
        return info;
    }
}
