/*
 * Checks the friend remark screen's refusals and the grouped conversation list opened from its
 * rong link. Each remark test builds the remark screen for one member code. It then checks the
 * toast, whether the screen stays open, and the local and server friend data. The conversation
 * list tests resolve the link through the package manager, compare the subtitle for each type, and
 * recreate the screen to check its content container.
 */
package com.norvania.cinema;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cinemaserver.CinemaServer;
import io.rong.app.database.DBManager;
import io.rong.app.ui.activity.UpdateGroupUserInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Issue 3's screens: the refusals of a friend's remark, the grouped conversation list's subtitle by type (opened from its link). */
@RunWith(RobolectricTestRunner.class)
public class FriendsAndGroupsTest {
    private CinemaServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void refusesARemarkForAStrangerOrABlankName() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        // 10004 is no friend of mine: the server refuses and nothing is saved
        UpdateGroupUserInfoActivity stranger = remark("10004");
        ((EditText) stranger.findViewById(R.id.et_new_name)).setText("小美");
        // The server's refusal arrives after the click, hence the wait for its toast. The screen
        // must stay open, and the local friend table must hold no row for that member.
        stranger.findViewById(R.id.de_gn_save).performClick();
        TestSupport.waitFor(() -> "修改好友备注失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stranger.isFinishing());
        assertNull(DBManager.getInstance(app).getDaoSession().getFriendDao().load("10004"));

        UpdateGroupUserInfoActivity screen = remark("10003");
        ((EditText) screen.findViewById(R.id.et_new_name)).setText("   ");
        screen.findViewById(R.id.de_gn_save).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        assertEquals("阿杰同学", server.store.all("friends", "memberCode", "10001").get(0).getString("friendDesc"));
    }

    @Test
    public void subtitlesTheGroupedConversationListByItsType() throws Exception {
        // Each case pairs the link's type query value with the subtitle the screen must show for
        // it.
        String[][] cases = {{"group", "群组"}, {"private", "单聊"}, {"system", "系统消息"}, {"public_service", "聊天"}};
        for (String[] c : cases) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.norvania.cinema/subconversationlist?type=" + c[0]));
            // The link has no class in it, so resolving it through the package manager checks the
            // manifest's intent filter for SubConversationListActivity.
            assertEquals(SubConversationListActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            Activity screen = Robolectric.buildActivity(SubConversationListActivity.class, intent).setup().get();
            assertEquals(c[1], ((TextView) screen.findViewById(R.id.tv_subtitle)).getText().toString());
        }
    }

    @Test
    public void theGroupedConversationListStaysOneListWhenTheScreenIsRecreated() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.norvania.cinema/subconversationlist?type=private"));
        ActivityController<SubConversationListActivity> run = Robolectric.buildActivity(SubConversationListActivity.class, intent).setup();
        // After recreating the screen, rong_content must hold exactly one child, so the list is
        // not added a second time.
        run.recreate();
        assertEquals(1, ((ViewGroup) run.get().findViewById(R.id.rong_content)).getChildCount());
    }

    /**
     * Opens the remark screen for the given member code with a portrait address from the test
     * server.
     */
    private UpdateGroupUserInfoActivity remark(String memberCode) {
        Intent intent = new Intent(app, UpdateGroupUserInfoActivity.class).putExtra("memberCode", memberCode)
                .putExtra("accompany_portrait", "http://localhost:18080/img/p3.png");
        return Robolectric.buildActivity(UpdateGroupUserInfoActivity.class, intent).setup().get();
    }
}
