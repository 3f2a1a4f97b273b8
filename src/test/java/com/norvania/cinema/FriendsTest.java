/*
 * Drives the friend features against the CinemaServer that TestSupport starts and the app's FRIEND
 * table: one member sends a request from another's profile, the other accepts it from her
 * conversation list, a remark is edited and a friend deleted, and the profile's action is checked
 * for each relationship. Each test signs in through TestSupport, opens the activities with
 * Robolectric and checks three places: the screens, rows of server.store, and the local rows that
 * cached reads. The helpers profile, loaded and friendsTab wait until a screen's data has arrived,
 * so no assertion reads a screen that is still loading.
 */
package com.norvania.cinema;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norvania.cinema.bean.MainActivityTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cinemaserver.CinemaServer;
import io.rong.app.database.DBManager;
import io.rong.app.database.DaoSession;
import io.rong.app.ui.activity.UpdateGroupUserInfoActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private CinemaServer server;
    private DaoSession db;

    @Before
    public void setUp() throws Exception {
        // The server is kept so that assertions can read server.store; the DAO session gives
        // cached its database.
        server = TestSupport.startServer();
        db = DBManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession();
        // tab is a static field, so it is reset before any MainActivity is created; a value left
        // by an earlier test in the same process would otherwise carry over.
        MainActivityTab.tab = -1;
    }

    /** A member's profile as the signed-in member opens it, once loaded. */
    private AccompanyDetailActivity profile(String memberCode) throws Exception {
        // The profile reads the member to show from the "memberid" extra, a member code such as
        // "10002".
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AccompanyDetailActivity.class).putExtra("memberid", memberCode);
        return loaded(Robolectric.buildActivity(AccompanyDetailActivity.class, it).setup().get());
    }

    private static AccompanyDetailActivity loaded(AccompanyDetailActivity a) throws Exception {
        // ad_name stays empty until the member's data is in, so a non-empty name marks the screen
        // as loaded.
        TestSupport.waitFor(() -> text(a, R.id.ad_name).length() > 0);
        return a;
    }

    /** The news tab's friends list (好友) of the signed-in member. */
    private MainActivity friendsTab() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The friends list takes two clicks in this order: the news tab first, then its friends
        // entry.
        main.findViewById(R.id.news_ll).performClick();
        main.findViewById(R.id.tv_chat_list).performClick();
        // The adapter is set only once the list has data, which names relies on.
        TestSupport.waitFor(() -> ((ListView) main.findViewById(R.id.lv_friends)).getAdapter() != null);
        return main;
    }

    private static List<String> names(MainActivity main) {
        ListView lv = (ListView) main.findViewById(R.id.lv_friends);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Items are turned into text with String.valueOf, so comparisons depend on each item
            // printing as the member's name.
            names.add(String.valueOf(lv.getAdapter().getItem(i)));
        }
        return names;
    }

    /** A column of the local friend cache's row for a member, or null when it holds no row. */
    private String cached(String column, String memberCode) {
        // The column is put into the SQL text while the member code is a bound argument; callers
        // pass only NAME and PORTRAIT_URI.
        try (Cursor c = db.getFriendDao().getDatabase().rawQuery("SELECT " + column + " FROM FRIEND WHERE USER_ID=?", new String[]{memberCode})) {
            // moveToFirst is false on an empty result, giving null when the cache holds no row for
            // that member, as after a deletion.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void addsAFriendAndTheOtherMemberAccepts() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        // The signed-in member is 10001 and 10002 is not yet his friend, so the action reads
        // "加为好友".
        AccompanyDetailActivity hong = profile("10002");
        assertEquals("加为好友", text(hong, R.id.startchat_tv));
        hong.findViewById(R.id.startchat_ll).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("一起看电影吧");
        // The dialog's view is an EditText; its text becomes the request's content on the server.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The profile finishes once the request is sent, so waiting on isFinishing puts the toast
        // and store checks after the reply.
        TestSupport.waitFor(() -> hong.isFinishing());
        assertEquals("发送好友申请成功", ShadowToast.getTextOfLatestToast());
        // The stored request is keyed by the sender's code, 10001.
        assertEquals("一起看电影吧", server.store.find("friendRequests", "memberCode", "10001").getString("content"));

        // 小红 finds the request as a row of her 会话 list, and its tap opens 小明's profile to accept
        TestSupport.signIn("13800000002", "123456");
        MainActivity news = Robolectric.setupActivity(MainActivity.class);
        news.findViewById(R.id.news_ll).performClick();
        news.findViewById(R.id.tv_accompany).performClick();
        ListView conversations = (ListView) news.findViewById(R.id.lv_clist);
        View row = TestSupport.row(conversations, 0);
        // The row shows the sender's name with the count (1), and the request text as its second
        // line.
        assertEquals("小明 (1)", text(row, android.R.id.text1));
        assertEquals("一起看电影吧", text(row, android.R.id.text2));
        conversations.performItemClick(row, 0, 0);
        // Robolectric only records started activities, so the recorded intent is built into an
        // activity here by hand.
        Intent open = TestSupport.next(news, AccompanyDetailActivity.class);
        assertEquals("10001", open.getStringExtra("memberid"));
        AccompanyDetailActivity ming = loaded(Robolectric.buildActivity(AccompanyDetailActivity.class, open).setup().get());
        assertEquals("同意好友申请", text(ming, R.id.startchat_tv));
        ming.findViewById(R.id.startchat_ll).performClick();
        TestSupport.waitFor(() -> ming.isFinishing());
        assertEquals("同意好友请求成功", ShadowToast.getTextOfLatestToast());
        // Accepting sets the request's state to 1 and writes the sender into the accepting
        // member's local friend cache.
        assertEquals(1, server.store.find("friendRequests", "memberCode", "10001").getInt("state"));
        assertEquals("小明", cached("NAME", "10001"));
        assertEquals(List.of("小明"), names(friendsTab()));

        TestSupport.signIn("13800000001", "123456");
        // 10001 now lists 小红 after 阿杰同学, who was already his friend, and a private conversation
        // with 10002 titled with her name holds one unread message.
        assertEquals(List.of("阿杰同学", "小红"), names(friendsTab()));
        Conversation agreed = RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "10002");
        assertEquals("小红", agreed.getConversationTitle());
        assertEquals(1, agreed.getUnreadMessageCount());
    }

    @Test
    public void editsARemarkThenDeletesTheFriend() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        MainActivity main = friendsTab();
        ListView lv = (ListView) main.findViewById(R.id.lv_friends);
        // The first row is 阿杰同学, member 10003; only the position matters here, so no row view is
        // passed.
        lv.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        AccompanyDetailActivity jie = Robolectric.buildActivity(AccompanyDetailActivity.class, open).setup().get();
        TestSupport.waitFor(() -> text(jie, R.id.ad_name).equals("阿杰同学"));
        assertEquals("发起聊天", text(jie, R.id.startchat_tv));

        jie.findViewById(R.id.top_right_rl4).performClick();
        // The profile's menu is a popup; its btn_pick_photo entry opens the remark editor, and
        // btn_take_photo, used below, deletes the friend.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pick_photo).performClick();
        UpdateGroupUserInfoActivity remark = Robolectric.buildActivity(UpdateGroupUserInfoActivity.class,
                shadowOf(jie).getNextStartedActivity()).setup().get();
        ((EditText) remark.findViewById(R.id.et_new_name)).setText(" 杰哥 ");
        // The spaces around the remark check that it is stored trimmed, on the server and in the
        // cache alike.
        remark.findViewById(R.id.de_gn_save).performClick();
        TestSupport.waitFor(() -> remark.isFinishing());
        assertEquals("修改好友备注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("杰哥", server.store.find("friends", "memberCode", "10001").getString("friendDesc"));
        assertEquals("杰哥", cached("NAME", "10003"));
        // Changing the remark replaces only the cached name; the portrait URI stays.
        assertEquals("http://localhost:18080/img/portrait3.png", cached("PORTRAIT_URI", "10003"));
        // The open profile and the friends list of the still-open main screen both pick up the new
        // name without being reopened.
        TestSupport.waitFor(() -> text(jie, R.id.ad_name).equals("杰哥") && names(main).equals(List.of("杰哥")));

        jie.findViewById(R.id.top_right_rl4).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_take_photo).performClick();
        TestSupport.waitFor(() -> jie.isFinishing());
        assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
        // Deleting removes the only row of the friends table, the cached row and the list item,
        // after which the list's empty view shows.
        assertEquals(0, server.store.table("friends").length());
        TestSupport.waitFor(() -> names(main).isEmpty());
        assertNull(cached("NAME", "10003"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_friends_empty).getVisibility());
    }

    @Test
    public void profileActionFollowsTheRelationship() throws Exception {
        // With no member signed in, the action asks to log in.
        assertEquals("点击登陆", text(profile("10002"), R.id.startchat_tv));

        TestSupport.signIn("13800000001", "123456");
        AccompanyDetailActivity friend = profile("10003");
        assertEquals("发起聊天", text(friend, R.id.startchat_tv));
        // Only a friend's profile shows the menu for the remark and deletion.
        assertEquals(View.VISIBLE, friend.findViewById(R.id.top_right_rl4).getVisibility());
        AccompanyDetailActivity stranger = profile("10002");
        assertEquals("加为好友", text(stranger, R.id.startchat_tv));
        assertEquals(View.GONE, stranger.findViewById(R.id.top_right_rl4).getVisibility());
        // On the member's own profile the whole action area is hidden.
        assertEquals(View.GONE, profile("10001").findViewById(R.id.startchat_ll).getVisibility());
    }
}
