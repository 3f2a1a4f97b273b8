/*
 * Checks the group list reached from the news tab's popup: it lists the signed-in member's group,
 * filters it as the query text changes, and opens the group chat from a row. A message sent there
 * is then checked from another member's side, on the unread badge of his main screen and on the
 * row of his conversation list.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.cinema.bean.MainActivityTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import io.rong.app.ui.activity.GroupsActivity;
import io.rong.imkit.ConversationActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // tab is static, so it is reset before each test to keep an earlier test's tab from
        // carrying over.
        MainActivityTab.tab = -1;
    }

    @Test
    public void filtersGroupsByNameAndOpensAGroupChat() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.news_ll).performClick();
        // The group list is no tab; top_right_rl3 opens a popup whose my_groups entry starts
        // GroupsActivity.
        main.findViewById(R.id.top_right_rl3).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.my_groups).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupsActivity.class.getName(), next.getComponent().getClassName());
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class, next).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.ll_groups);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("东莞影迷群", ((TextView) TestSupport.row(list, 0).findViewById(R.id.group_name)).getText().toString());

        EditText query = (EditText) groups.findViewById(R.id.query);
        // The filter matches the pinyin "dongguan" as well as the Chinese name, keeps no row for
        // "上海", and shows the clear button while the box holds text.
        query.setText("dongguan");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        query.setText("上海");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, groups.findViewById(R.id.search_clear).getVisibility());
        query.setText("东莞");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(null, 0, 0);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        assertEquals("东莞影迷群", ((TextView) chat.findViewById(R.id.rc_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText("今晚几点见");
        // Tapping the row starts the chat screen titled with the group's name, where rc_send sends
        // the typed text.
        chat.findViewById(R.id.rc_send).performClick();

        // 阿杰 is a member that the backend lists and never opened 我的群组: the message and its unread count reach him
        TestSupport.signIn("13800000003", "123456");
        MainActivity his = Robolectric.setupActivity(MainActivity.class);
        // The main looper's clock is advanced by 500 ms and what falls due runs before the unread
        // badge de_num is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("1", TestSupport.text(his, R.id.de_num));
        his.findViewById(R.id.news_ll).performClick();
        his.findViewById(R.id.tv_accompany).performClick();
        View row = TestSupport.row((ListView) his.findViewById(R.id.lv_clist), 0);
        // The row shows the group name with the unread count, and the last message as its second
        // line.
        assertEquals("东莞影迷群 (1)", TestSupport.text(row, android.R.id.text1));
        assertEquals("今晚几点见", TestSupport.text(row, android.R.id.text2));
    }
}
