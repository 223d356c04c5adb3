/*
 * Robolectric tests of the app's launch path from WelcomeActivity to either GuideActivity or
 * MainActivity, and of MainActivity's tabs. Which screen follows the welcome screen depends on
 * WdfApplication: the later-start test calls hasStarted first and expects MainActivity, while the
 * first-start test does not call it, expects the guide, and then expects firstStart() to be false.
 * Both launch tests wait for the roll-ad cache entry keyed by Config.HOSPITAL_ID plus "rollAd".
 */
package com.zalnetix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.zalnetix.patient.activity.app.GuideActivity;
import com.zalnetix.patient.activity.app.MainActivity;
import com.zalnetix.patient.activity.app.WelcomeActivity;
import com.zalnetix.patient.constants.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Launch, the guide and the main tabs. */
public class StartTest extends AppTest {

    @Test
    public void laterStartCachesRollAdsAndOpensMain() {
        // Called before the welcome screen is built; with it, this test expects MainActivity next
        // rather than the guide.
        WdfApplication.hasStarted();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The ad list may not be cached right after setup, so the test polls for the entry before
        // reading its size.
        waitUntil(() -> WdfApplication.getrollAdListFromCache(Config.HOSPITAL_ID + "rollAd") != null);
        assertEquals(3, WdfApplication.getrollAdListFromCache(Config.HOSPITAL_ID + "rollAd").size());
        // Nothing is started while the main looper's clock stands still; idling it for 1500 ms
        // lets the delayed hand-off run and finish the welcome screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(welcome.isFinishing());
        next(welcome, MainActivity.class);
    }

    @Test
    public void offlineStartWarns() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadowed ConnectivityManager report no connection, so
        // setup alone should raise this exact toast text.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals("无网络链接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartShowsGuideThenMainAndIsRemembered() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        GuideActivity guide = next(welcome, GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.guideViewpager);
        LinearLayout dots = guide.findViewById(R.id.guide_points_ll);
        // There are three guide pages, and only the dot for the current page is enabled, so moving
        // to page 2 enables dot 2 and disables dot 0.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(2);
        assertTrue(dots.getChildAt(2).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        waitUntil(() -> WdfApplication.getrollAdListFromCache(Config.HOSPITAL_ID + "rollAd") != null);
        // Clicking the pager's last child view is what leads from the guide to MainActivity.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        next(guide, MainActivity.class);
        assertFalse(WdfApplication.firstStart());
        // A fresh welcome screen starts nothing at setup, as in the later-start test where the
        // move to MainActivity waits on the looper, so the guide does not come back.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent started = shadowOf(again).getNextStartedActivity();
        assertNull(started);
    }

    @Test
    public void indexPicksTabAndEachTabShowsItsScreen() {
        // Extra index 3 selects the user tab; each later tab click is followed by settle before
        // its screen is checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("index", 3)).setup().get();
        assertEquals(R.id.radio_user, main.mRadioGroup.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.userLoginLayout).getVisibility());
        main.findViewById(R.id.radio_home).performClick();
        settle();
        assertEquals(Config.HOSPITAL_NAME, text(main.findViewById(R.id.homeTitleBar), R.id.titleBar_title));
        assertEquals(5, ((LinearLayout) main.findViewById(R.id.recommend_list)).getChildCount());
        main.findViewById(R.id.radio_registration).performClick();
        settle();
        // isShown needs the view and all of its ancestors to be visible, so it shows which tab's
        // screen is up.
        assertTrue(main.findViewById(R.id.doctor_results_lv).isShown());
        main.findViewById(R.id.radio_query).performClick();
        settle();
        assertTrue(main.findViewById(R.id.userConsultTitleBar).isShown());
    }
}
