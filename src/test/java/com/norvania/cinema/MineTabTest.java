/*
 * Drives MainActivity's mine tab against a local server that is started fresh for each test.
 * Screens started by clicks are picked up through next, whose returned intent can be built into
 * the following activity. Permission replies and broadcasts are driven by hand through Robolectric
 * shadows and the main looper.
 */
package com.norvania.cinema;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvania.cinema.tool.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import io.rong.app.server.broadcast.BroadcastManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static com.norvania.cinema.TestSupport.mineTab;
import static com.norvania.cinema.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab of MainActivity: its feedback and hotline entries, and the badges of the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void opensFeedbackFromTheMineTabAndFromSettings() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        MainActivity main = mineTab();
        main.findViewById(R.id.ll_mine_setting).performClick();
        // Settings is built from the intent the mine tab started, and its advice entry must start
        // the feedback screen too.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next(main, SettingActivity.class)).setup().get();
        setting.findViewById(R.id.setting_advice).performClick();
        next(setting, FeedBackActivity.class);

        main.findViewById(R.id.ll_mine_feedback).performClick();
        next(main, FeedBackActivity.class);
    }

    @Test
    public void hotlineDialsTheServiceNumberOnceCallingIsAllowed() throws Exception {
        // storage was allowed on an earlier start, so the start asks nothing and the hotline's request is the one shown
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = mineTab();
        main.findViewById(R.id.ll_takephone).performClick();
        // CALL_PHONE must be the first permission in the latest request; replying with the same
        // request code and a grant is what lets the dial intent start.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialler with the number filled in rather than placing the call.
        assertEquals("tel:4000000000", dial.getData().toString());
    }

    @Test
    public void showsUnreadChatsOnTheNewsTabAndPushedOrdersOnTheCompanionCentre() throws Exception {
        TestSupport.signIn("13800000002", "123456");
        // The second member sends one private text to member code 10001 before the first member
        // signs in, leaving that member exactly one unread message.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "10001", TextMessage.obtain("今晚看电影吗"), null, null, null);
        TestSupport.signIn("13800000001", "123456");
        MainActivity main = mineTab();
        // Half a second of main-looper time lets the unread count reach the badge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView unread = (TextView) main.findViewById(R.id.de_num);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());

        TextView dot = (TextView) main.findViewById(R.id.baby_num);
        View centre = main.findViewById(R.id.babycanter_num);
        ACache cache = ACache.get(main);
        // Each pair is a broadcast action and the cache key it must set to "true"; mathorder sets
        // UPDATEBABY.
        String[][] pushes = {{"sendorder", "SENDORDER"}, {"submitorder", "SUBMITORDER"}, {"mathorder", "UPDATEBABY"}};
        for (String[] push : pushes) {
            // The centre badge is hidden before each broadcast, so its visibility afterwards
            // proves that this broadcast set it.
            centre.setVisibility(View.GONE);
            BroadcastManager.getInstance(main).sendBroadcast(push[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, dot.getVisibility());
            assertEquals(main.getString(R.string.no_read_message), dot.getText().toString());
            assertEquals(View.VISIBLE, centre.getVisibility());
            assertEquals("true", cache.getAsString(push[1]));
            // Tapping me_ll must hide the dot, so each round starts with it hidden.
            main.findViewById(R.id.me_ll).performClick();
            assertEquals(View.GONE, dot.getVisibility());
        }
    }
}
