/*
 * Signs in and opens a friend's profile, then checks that starting a chat finishes the profile.
 * The test also checks that the chat starts an implicit intent that resolves to the chat library's
 * ConversationActivity, with the friend as the target.
 */
package com.norvania.cinema;

import android.content.Intent;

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
        // MainActivityTab.tab is static and other tests set it to 3, so it is reset before each
        // test here.
        MainActivityTab.tab = -1;
    }

    private static String resolve(Intent intent) {
        // The link intent names no class, so resolving it through the package manager shows which
        // activity the manifest routes it to.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void chatsPrivatelyFromAFriendsProfile() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AccompanyDetailActivity.class).putExtra("memberid", "10003");
        AccompanyDetailActivity jie = Robolectric.buildActivity(AccompanyDetailActivity.class, it).setup().get();
        // The tap happens only once the start-chat label reads its final text.
        TestSupport.waitFor(() -> text(jie.getWindow().getDecorView(), R.id.startchat_tv).equals("发起聊天"));
        jie.findViewById(R.id.startchat_ll).performClick();
        assertTrue(jie.isFinishing());
        Intent link = shadowOf(jie).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), resolve(link));
        // The private-conversation path and the targetId query both carry the friend's member id,
        // 10003.
        assertEquals("10003", link.getData().getQueryParameter("targetId"));
        assertEquals("/conversation/private", link.getData().getPath());
    }
}
