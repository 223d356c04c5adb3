/*
 * Runs the app under Robolectric in real time, with HTTP routed through a proxy on 127.0.0.1. It
 * follows each started activity from WelcomeActivity until MainActivity is reached, passing
 * through the guide when it appears. It then clicks each of the four tabs and prints every visible
 * non-empty text in the fragment container. waitForNext polls for the next started intent, and run
 * interleaves real sleeps with main-looper time so that network replies get handled.
 */
package com.zalnetix.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetix.patient.activity.app.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;

/**
 * Starts the app in Robolectric against the stand-in server that README's first command runs on
 * 127.0.0.1:8080 (-Dhttp.proxyPort=… for another port): WelcomeActivity, the guide on a first start, then
 * MainActivity, printing what each tab shows. Run by name: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws InterruptedException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // An existing -Dhttp.proxyPort value is kept; otherwise the port is 8080.
        System.setProperty("http.proxyPort", System.getProperty("http.proxyPort", "8080"));
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as a phone: lists start at the top
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Each pass builds the activity that the previous one started, until the current one is
        // MainActivity.
        while (!activity.getClass().getSimpleName().equals("MainActivity")) {
            if (activity instanceof com.zalnetix.patient.activity.app.GuideActivity) {
                ViewPager pager = activity.findViewById(R.id.guideViewpager);
                // Moves the guide to item 2 and clicks the pager's last child view, so the guide
                // starts the next screen.
                pager.setCurrentItem(2);
                pager.getChildAt(pager.getChildCount() - 1).performClick();
            }
            Intent next = waitForNext(activity);
            System.out.println("-> " + next.getComponent().getShortClassName());
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        int[] tabs = { R.id.radio_home, R.id.radio_registration, R.id.radio_query, R.id.radio_user };
        for (int tab : tabs) {
            activity.findViewById(tab).performClick();
            // Gives each tab 1500 ms to load its content before it is printed.
            run(1500);
            System.out.println("== " + ((TextView) activity.findViewById(tab)).getText());
            print(activity.findViewById(R.id.fragment_container));
        }
    }

    /**
     * Polls up to 100 times, running 100 ms between tries, so about 10 seconds pass before an
     * AssertionError names the activity that started nothing.
     */
    private static Intent waitForNext(Activity from) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
            run(100);
        }
        throw new AssertionError("nothing started after " + from.getClass().getSimpleName());
    }

    /**
     * Works in 50 ms steps, each sleeping in real time and then advancing the main looper by the
     * same amount. That lets replies from background threads post and run. For example, 1500 gives
     * 30 steps, and 120 gives 3 steps, because t goes 0, 50, 100.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks depth first and stops at views that are not shown, so hidden subtrees print nothing.
     * Buttons are TextViews, so their labels print too.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
