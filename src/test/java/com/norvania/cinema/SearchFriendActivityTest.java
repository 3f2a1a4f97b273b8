package com.norvania.cinema;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvania.cinema.bean.MainActivityTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.rong.app.ui.activity.SearchFriendActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        MainActivityTab.tab = -1;
    }

    @Test
    public void findsAMemberFromThePlusMenuAndOpensTheProfile() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.news_ll).performClick();
        main.findViewById(R.id.top_right_rl3).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.add_friend).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchFriendActivity.class.getName(), next.getComponent().getClassName());
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class, next).setup().get();
        EditText query = (EditText) search.findViewById(R.id.de_ui_search);
        View button = ((ViewGroup) query.getParent()).getChildAt(1);

        button.performClick();
        assertEquals("请输入查询名称", ShadowToast.getTextOfLatestToast());
        query.setText("小王");
        button.performClick();
        TestSupport.waitFor(() -> "服务器上无此用户".equals(ShadowToast.getTextOfLatestToast()));

        query.setText("小红");
        button.performClick();
        RecyclerView found = (RecyclerView) search.findViewById(R.id.lv_friend);
        TestSupport.waitFor(() -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getItemCount());
        View row = TestSupport.row(found, 0);
        assertEquals("小红", ((TextView) row.findViewById(R.id.id_num)).getText().toString());
        row.performClick();
        assertTrue(search.isFinishing());
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals("10002", profile.getStringExtra("memberid"));
        AccompanyDetailActivity hong = Robolectric.buildActivity(AccompanyDetailActivity.class, profile).setup().get();
        TestSupport.waitFor(() -> ((TextView) hong.findViewById(R.id.startchat_tv)).getText().toString().equals("加为好友"));
        assertEquals("小红", ((TextView) hong.findViewById(R.id.ad_name)).getText().toString());
    }
}
