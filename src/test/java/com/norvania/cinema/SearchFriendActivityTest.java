/*
 * Tests of the friend search screen, reached from the plus menu on the news tab. A query is sent
 * to the test server, results fill a RecyclerView ten at a time and further pages load when the
 * list is swiped up; tapping a result opens the member's profile. The search button is reached as
 * the second child of the query field's parent, so it depends on the layout's order.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvania.cinema.bean.MainActivityTab;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cinemaserver.CinemaServer;
import io.rong.app.ui.activity.SearchFriendActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendActivityTest {
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The static tab index is reset so MainActivity opens on its default tab.
        MainActivityTab.tab = -1;
    }

    @Test
    public void findsAMemberFromThePlusMenuAndOpensTheProfile() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.news_ll).performClick();
        // The top-right button on the news tab opens a popup whose add-friend entry starts the
        // search screen.
        main.findViewById(R.id.top_right_rl3).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.add_friend).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchFriendActivity.class.getName(), next.getComponent().getClassName());
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class, next).setup().get();
        EditText query = (EditText) search.findViewById(R.id.de_ui_search);
        View button = ((ViewGroup) query.getParent()).getChildAt(1);

        button.performClick();
        // An empty query is answered with a toast before any request is sent.
        assertEquals("请输入查询名称", ShadowToast.getTextOfLatestToast());
        query.setText("小王");
        button.performClick();
        // The reply for an unknown name arrives asynchronously, so the test waits for its toast.
        TestSupport.waitFor(() -> "服务器上无此用户".equals(ShadowToast.getTextOfLatestToast()));

        query.setText("小红");
        button.performClick();
        RecyclerView found = (RecyclerView) search.findViewById(R.id.lv_friend);
        TestSupport.waitFor(() -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getItemCount());
        View row = TestSupport.row(found, 0);
        assertEquals("小红", ((TextView) row.findViewById(R.id.id_num)).getText().toString());
        row.performClick();
        // Tapping a result closes the search and opens the profile of member 10002.
        assertTrue(search.isFinishing());
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals("10002", profile.getStringExtra("memberid"));
        AccompanyDetailActivity hong = Robolectric.buildActivity(AccompanyDetailActivity.class, profile).setup().get();
        // The profile loads from the server; the button reads "add friend" because 10002 is not
        // yet a friend of the signed-in member.
        TestSupport.waitFor(() -> ((TextView) hong.findViewById(R.id.startchat_tv)).getText().toString().equals("加为好友"));
        assertEquals("小红", ((TextView) hong.findViewById(R.id.ad_name)).getText().toString());
    }

    /** Swipes up on the results, then lets the list's one-second wait pass. */
    private static void loadMore(SearchFriendActivity search) {
        View layout = search.findViewById(R.id.friend_swipe_layout);
        // A press at y 300 and a release at y 10, 10 ms later, make a 290-pixel upward drag on the
        // swipe layout.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pagesOnToTheLastResultThenANewNameStartsFromItsFirstPage() throws Exception {
        // Twenty members named 影迷0 to 影迷19, codes 20000 to 20019, are added straight to the store,
        // so the server serves them.
        JSONArray members = server.store.table("members");
        for (int i = 0; i < 20; i++) {
            members.put(new JSONObject().put("memberCode", String.valueOf(20000 + i)).put("userName", "1390000" + (1000 + i))
                    .put("nick", "影迷" + i).put("sex", 0));
        }
        SearchFriendActivity search = Robolectric.setupActivity(SearchFriendActivity.class);
        EditText query = (EditText) search.findViewById(R.id.de_ui_search);
        View button = ((ViewGroup) query.getParent()).getChildAt(1);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.lv_friend);
        query.setText("影迷");
        button.performClick();
        // The first page holds 10 results and the first swipe brings the list to 20; a third page
        // has nothing, so the next swipe only shows the "reached the end" toast.
        TestSupport.waitFor(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 10);
        loadMore(search);
        TestSupport.waitFor(() -> found.getAdapter().getItemCount() == 20);
        loadMore(search);
        assertEquals("已经到达最后了", ShadowToast.getTextOfLatestToast());

        query.setText("小红");
        button.performClick();
        // A new name restarts paging, so the list holds its single result rather than adding it to
        // the 20 shown before.
        TestSupport.waitFor(() -> found.getAdapter().getItemCount() == 1);
        assertEquals("小红", ((TextView) TestSupport.row(found, 0).findViewById(R.id.id_num)).getText().toString());
    }
}
