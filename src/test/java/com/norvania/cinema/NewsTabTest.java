package com.norvania.cinema;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.cinema.bean.MainActivityTab;
import com.norvania.cinema.tool.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import io.rong.app.database.DBManager;
import io.rong.app.database.DaoSession;
import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
    /**
     * Session on the local database, used to check that the friend list is also saved on the
     * device.
     */
    private DaoSession db;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        db = DBManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession();
        // The selected tab is static and survives between tests, so it is reset before
        // MainActivity is built.
        MainActivityTab.tab = -1;
        // A city is cached beforehand, since the screens load city-based data from it.
        ACache.get(RuntimeEnvironment.getApplication()).put("city", "东莞");
    }

    /** MainActivity once its unread-count listener is set (half a second after it starts). */
    private static MainActivity main(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    @Test
    public void newsTabShowsTheMapFriendsAndConversationsWithUnreadCounts() throws Exception {
        TestSupport.signIn("13800000002", "123456");
        // Member 10002 sends two texts to 10001, which is why the badge reads "2" after 10001
        // signs back in.
        TestSupport.sendTexts("private", "10001", "在吗", "周末看电影吗");
        TestSupport.signIn("13800000001", "123456");
        MainActivity main = main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.de_num));

        main.findViewById(R.id.news_ll).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.map_babys) != null);
        assertTrue(text(main.getWindow().getDecorView(), R.id.map_babys).startsWith("我的位置"));
        RecyclerView babies = (RecyclerView) main.findViewById(R.id.rv_map_babys);
        TestSupport.waitFor(() -> babies.getAdapter() != null);
        assertEquals(1, babies.getAdapter().getItemCount());
        assertEquals("小红", text(TestSupport.row(babies, 0), R.id.id_num));

        main.findViewById(R.id.tv_chat_list).performClick();
        ListView friends = (ListView) main.findViewById(R.id.lv_friends);
        TestSupport.waitFor(() -> friends.getAdapter() != null);
        assertEquals(1, friends.getAdapter().getCount());
        assertEquals("阿杰同学", friends.getAdapter().getItem(0));
        // Loading the friends tab also stores the single friend in the local database.
        assertEquals(1, db.getFriendDao().count());

        main.findViewById(R.id.tv_accompany).performClick();
        ListView conversations = (ListView) main.findViewById(R.id.lv_clist);
        assertEquals(1, conversations.getAdapter().getCount());
        View row = TestSupport.row(conversations, 0);
        // The conversation row shows the sender's nick with its unread count in brackets, and the
        // latest text below it.
        assertEquals("小红 (2)", text(row, android.R.id.text1));
        assertEquals("周末看电影吗", text(row, android.R.id.text2));
        conversations.performItemClick(row, 0, 0);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("10002", chat.getIntent().getData().getQueryParameter("targetId"));
        // Once the conversation is opened and the looper runs, its messages count as read, so the
        // main badge hides.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.de_num).getVisibility());
    }

    @Test
    public void unreadBadgeSumsEveryConversationAndShowsDotsFromAHundred() throws Exception {
        TestSupport.signIn("13800000002", "123456");
        // 60 texts from one member and 40 from another make 100 unread; from a hundred up both
        // badges show dots instead of a number.
        TestSupport.sendTexts("private", "10001", Collections.nCopies(60, "在吗").toArray(new String[0]));
        TestSupport.signIn("13800000003", "123456");
        TestSupport.sendTexts("private", "10001", Collections.nCopies(40, "看电影").toArray(new String[0]));
        TestSupport.signIn("13800000001", "123456");
        MainActivity main = main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        TextView badge = (TextView) main.findViewById(R.id.de_num);
        TextView chatBadge = (TextView) main.findViewById(R.id.de_ac_num);
        assertEquals("···", badge.getText().toString());
        assertEquals("···", chatBadge.getText().toString());

        // After this call for conversation 10003 with no texts, the 40 unread from 10003 no longer
        // count, so both badges drop to 60; the same for 10002 leaves nothing unread and hides
        // them.
        TestSupport.sendTexts("private", "10003");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60", badge.getText().toString());
        assertEquals("60", chatBadge.getText().toString());
        TestSupport.sendTexts("private", "10002");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, chatBadge.getVisibility());
    }

    @Test
    public void pushOpensItsConversation() throws Exception {
        TestSupport.signIn("13800000002", "123456");
        TestSupport.sendTexts("private", "10001", "在吗");
        TestSupport.signIn("13800000001", "123456");
        // The conversation type and target id in the push extras make MainActivity start a link
        // that resolves to the conversation screen for member 10002.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("PUSH_CONVERSATIONTYPE", "PRIVATE").putExtra("PUSH_TARGETID", "10002");
        MainActivity main = main(push);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        assertEquals("10002", link.getData().getQueryParameter("targetId"));

        // a rong:// link while the IM is signed out goes to the login screen
        RongIM.getInstance().logout();
        Intent data = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Uri.parse("rong://com.norvania.cinema/conversation/private?targetId=10002"));
        main = main(data);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told the start came from a push, and MainActivity finishes itself
        // rather than staying under the login.
        assertTrue(login.getBooleanExtra("PUSH_MESSAGE", false));
        assertTrue(main.isFinishing());
    }
}
