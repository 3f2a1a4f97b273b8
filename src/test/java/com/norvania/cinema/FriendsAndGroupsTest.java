package com.norvania.cinema;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cinemaserver.CinemaServer;
import io.rong.app.database.DBManager;
import io.rong.app.ui.activity.GroupsActivity;
import io.rong.app.ui.activity.NewFriendListActivity;
import io.rong.app.ui.activity.UpdateGroupUserInfoActivity;
import io.rong.imkit.ConversationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3's screens: a friend's remark, my chat groups, the grouped conversation list, new friends, About. */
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
    public void editsAFriendsRemark() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("updatefriend"));
        // 10004 is no friend of mine: the server refuses and nothing is saved
        UpdateGroupUserInfoActivity stranger = remark("10004");
        ((EditText) stranger.findViewById(R.id.et_new_name)).setText("小美");
        stranger.findViewById(R.id.de_gn_save).performClick();
        TestSupport.waitFor(() -> "修改好友备注失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stranger.isFinishing());

        UpdateGroupUserInfoActivity screen = remark("10003");
        EditText name = (EditText) screen.findViewById(R.id.et_new_name);
        name.setText("   ");
        screen.findViewById(R.id.de_gn_save).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());

        name.setText(" 阿杰老同学 ");
        screen.findViewById(R.id.de_gn_save).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("修改好友备注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("阿杰老同学", server.store.all("friends", "memberCode", "10001").get(0).getString("friendDesc"));
        Cursor row = DBManager.getInstance(app).getDaoSession().getFriendDao().getDatabase()
                .rawQuery("SELECT NAME, PORTRAIT_URI FROM FRIEND WHERE USER_ID = ?", new String[]{"10003"});
        row.moveToFirst();
        assertEquals("阿杰老同学", row.getString(0));
        assertEquals("http://localhost:18080/img/p3.png", row.getString(1));
        row.close();
        TestSupport.waitFor(() -> heard.contains("updatefriend"));
        assertEquals("action.refreshAD", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertEquals(1, heard.size());
        assertNull(DBManager.getInstance(app).getDaoSession().getFriendDao().load("10004"));
    }

    @Test
    public void listsFiltersAndOpensMyGroups() throws Exception {
        server.store.table("chatGroups").put(new JSONObject().put("groupCode", "G2").put("groupName", "周末观影团")
                .put("groupImg", "").put("creator", "10003").put("members", new JSONArray().put("10003").put("10001")));
        TestSupport.signIn("13800000001", "123456");
        GroupsActivity screen = Robolectric.setupActivity(GroupsActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.ll_groups);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        ((EditText) screen.findViewById(R.id.query)).setText("zhoumo");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("周末观影团", ((TextView) TestSupport.row(list, 0).findViewById(R.id.group_name)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertEquals("G2", next.getData().getQueryParameter("targetId"));
        assertEquals("周末观影团", next.getData().getQueryParameter("title"));
    }

    @Test
    public void showsOneTypesConversationsUnderItsSubtitle() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        TestSupport.sendTexts("group", "G1", "今晚几点");
        TestSupport.sendTexts("private", "10003", "在吗");
        String[][] cases = {{"group", "群组", "今晚几点"}, {"private", "单聊", "在吗"}, {"system", "系统消息", null}, {"public_service", "聊天", null}};
        for (String[] c : cases) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.norvania.cinema/subconversationlist?type=" + c[0]));
            Activity screen = Robolectric.buildActivity(SubConversationListActivity.class, intent).setup().get();
            assertEquals(c[1], ((TextView) screen.findViewById(R.id.tv_subtitle)).getText().toString());
            ListView list = (ListView) ((android.view.ViewGroup) screen.findViewById(R.id.rong_content)).getChildAt(0);
            assertEquals(c[2] == null ? 0 : 1, list.getAdapter().getCount());
            if (c[2] != null) {
                assertEquals(c[2], ((TextView) TestSupport.row(list, 0).findViewById(android.R.id.text2)).getText().toString());
            }
        }
    }

    @Test
    public void opensNewFriendsAndAboutWithNoUpdate() throws Exception {
        assertFalse(Robolectric.setupActivity(NewFriendListActivity.class).isFinishing());
        VandAActivity about = Robolectric.setupActivity(VandAActivity.class);
        assertEquals("关于", ((TextView) about.findViewById(R.id.main_title)).getText().toString());
        assertEquals("Ver 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        about.findViewById(R.id.rl_open_side).performClick();
        assertEquals(true, about.isFinishing());
    }

    private UpdateGroupUserInfoActivity remark(String memberCode) {
        Intent intent = new Intent(app, UpdateGroupUserInfoActivity.class).putExtra("memberCode", memberCode)
                .putExtra("accompany_portrait", "http://localhost:18080/img/p3.png");
        return Robolectric.buildActivity(UpdateGroupUserInfoActivity.class, intent).setup().get();
    }
}
