/*
 * Smoke test that starts every activity declared in the app's manifest, except those listed in
 * HANDED_ON, whose onCreate needs what an earlier screen passes on. Failures are gathered rather
 * than thrown, so one run reports every screen that fails to start together with its exception.
 */
package com.norvania.cinema;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.norvania.cinema.bean.MainActivityTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** Screens whose onCreate reads extras or state that the screen before them hands on. */
    private static final List<String> HANDED_ON = Arrays.asList("AutoTickefGifActivity", "BookingActivity",
            "ChooseQuanActivity", "MySpecialCouponActivity", "PayActivity", "PaySuccessActivity", "SelectMovieSeatActivity",
            "SubConversationListActivity", "VideoActivity", "DatePaySuccessActivity", "WaitDateActivity", "ConversationActivity");

    @Test
    public void everyRegisteredScreenThatNeedsNothingHandedOnStarts() throws Exception {
        TestSupport.startServer();
        // The static tab index is reset so MainActivity starts from the same state as in the other
        // tests.
        MainActivityTab.tab = -1;
        Application app = RuntimeEnvironment.getApplication();
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Manifest names are fully qualified, so only the part after the last dot is compared
            // with the list.
            if (!HANDED_ON.contains(info.name.substring(info.name.lastIndexOf('.') + 1))) {
                try {
                    // Throwable is caught so errors as well as exceptions are recorded and the
                    // loop goes on to the next screen.
                    Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
                } catch (Throwable e) {
                    failed.add(info.name + ": " + e);
                }
            }
        }
        // Comparing with an empty list makes a failure print every failed class name with its
        // exception.
        assertEquals(Collections.emptyList(), failed);
    }
}
