/*
 * Starts the app from its launch intent and follows each screen the previous one starts, printing
 * the screen's class name and the text of every visible TextView in its window, in view-tree
 * order. It stops when a screen starts no further activity that has a component.
 */
package com.norvania.cinema;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a launcher would and prints what each screen it opens shows: mvn -q test -Dtest=Launcher */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Each screen gets three seconds of wall time, running the main looper's due tasks
            // every 50 ms, so replies from other threads can reach the views before printing.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            do {
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }

    private static void print(View view) {
        // An invisible view hides its subtree, so returning here skips all its children too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
