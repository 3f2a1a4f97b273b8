package com.norvania.cinema;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.norvania.cinema.bean.MainActivityTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.ConversationActivity;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        MainActivityTab.tab = -1;
    }

    private static String resolve(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    /** The signed-in member's conversation list (news tab, 会话). */
    private static ListView conversations() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.news_ll).performClick();
        main.findViewById(R.id.tv_accompany).performClick();
        return (ListView) main.findViewById(R.id.lv_clist);
    }

    @Test
    public void chatsPrivatelyFromAFriendsProfile() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AccompanyDetailActivity.class).putExtra("memberid", "10003");
        AccompanyDetailActivity jie = Robolectric.buildActivity(AccompanyDetailActivity.class, it).setup().get();
        TestSupport.waitFor(() -> text(jie.getWindow().getDecorView(), R.id.startchat_tv).equals("发起聊天"));
        jie.findViewById(R.id.startchat_ll).performClick();
        assertTrue(jie.isFinishing());
        Intent link = shadowOf(jie).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), resolve(link));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, link).setup().get();
        assertEquals("阿杰同学", text(chat.getWindow().getDecorView(), R.id.rc_title));
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText("周六看电影吗");
        chat.findViewById(R.id.rc_send).performClick();
        assertEquals("我：周六看电影吗", ((ListView) chat.findViewById(R.id.rc_list)).getAdapter().getItem(0));
        View row = TestSupport.row(conversations(), 0);
        assertEquals("阿杰同学", text(row, android.R.id.text1));
        assertEquals("周六看电影吗", text(row, android.R.id.text2));

        TestSupport.signIn("13800000003", "123456");
        row = TestSupport.row(conversations(), 0);
        assertEquals("小明 (1)", text(row, android.R.id.text1));
        assertEquals("周六看电影吗", text(row, android.R.id.text2));
    }

    @Test
    public void groupedConversationListOpensFromItsLinkAndOpensAConversation() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        TestSupport.sendTexts("private", "10003", "晚上好");
        TestSupport.sendTexts("group", "G1", "大家好");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.norvania.cinema/subconversationlist?type=private"));
        assertEquals(SubConversationListActivity.class.getName(), resolve(link));
        SubConversationListActivity sub = Robolectric.buildActivity(SubConversationListActivity.class, link).setup().get();
        assertEquals("单聊", text(sub.getWindow().getDecorView(), R.id.tv_subtitle));
        ListView list = (ListView) ((ViewGroup) sub.findViewById(R.id.rong_content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(sub).getNextStartedActivity()).setup().get();
        assertEquals("我：晚上好", ((ListView) chat.findViewById(R.id.rc_list)).getAdapter().getItem(0));
    }
}
