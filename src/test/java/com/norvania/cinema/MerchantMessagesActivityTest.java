/*
 * Drives the merchant review screens under Robolectric against a local CinemaServer that setUp
 * starts fresh for each test. One test follows a member from a merchant's detail page to the full
 * review list, writes a review and sees it appear first in the list. Other tests seed merchant 3
 * through server.store and check paging ten at a time, the end-of-list toast, a scroll during a
 * pull reload, an empty later page and recovery after a failed page. One test binds a recycled
 * adapter row directly. The private helpers find the list, count its rows, bring its end into view
 * and fake a pull.
 */
package com.norvania.cinema;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvania.cinema.adapter.MerchantMessageAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MerchantMessagesActivityTest {
    /**
     * Reassigned by afterAFailedPage when it starts a second server, so the field refers to the
     * server that is running.
     */
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    private static XRecyclerView list(Activity a) {
        return (XRecyclerView) a.findViewById(R.id.lv_merchantmessages);
    }

    private static int count(Activity a) {
        RecyclerView.Adapter<?> adapter = list(a).getAdapter();
        // Before the first reply the list may have no adapter yet, so the wait conditions read
        // zero instead of throwing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The member scrolls to the last review shown. */
    private static void scrollToEnd(XRecyclerView list) {
        // A height of 100000 pixels lets the layout place every loaded row, so the last row is on
        // screen when the idle state is reported.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        // Reporting the idle scroll state after that layout is the call that makes the list
        // consider loading the next page.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void readsAMerchantsReviewsAndWritesOne() throws Exception {
        // Signing in first stores the review written later under member code 10001, which the
        // store lookup below relies on.
        TestSupport.signIn("13800000001", "123456");
        // The mp extra carries the merchant as a JSON string; merchant 1 is expected to show a
        // review count of "(2)".
        Intent it = new Intent(RuntimeEnvironment.getApplication(), NewMContentActivity.class)
                .putExtra("mp", new JSONObject().put("merchantId", "1").put("merchantLogo", "").put("merchantName", "莞香咖啡").toString());
        NewMContentActivity page = Robolectric.buildActivity(NewMContentActivity.class, it).setup().get();
        // The detail page fills in after a server reply, so the count label is awaited before the
        // latest review's nickname and text are read.
        TestSupport.waitFor(() -> text(page.getWindow().getDecorView(), R.id.nm_commemt_count).equals("(2)"));
        assertEquals("小红", text(page.getWindow().getDecorView(), R.id.nm_commemt_nick));
        assertEquals("咖啡很香，环境安静。", text(page.getWindow().getDecorView(), R.id.nm_comment_content));

        page.findViewById(R.id.nm_check_more).performClick();
        // The intent started by the check-more click is built into a new activity by hand, because
        // Robolectric does not launch it.
        MerchantMessagesActivity all = Robolectric.buildActivity(MerchantMessagesActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> count(all) == 2);
        assertEquals("甜点不错，就是人有点多。", text(TestSupport.row(list(all), 1), R.id.nm_item_content));

        // On the review list, back_fl starts the write screen, as the next started intent shows.
        all.findViewById(R.id.back_fl).performClick();
        Intent write = shadowOf(all).getNextStartedActivity();
        TalkingActivity talk = Robolectric.buildActivity(TalkingActivity.class, write).setup().get();
        EditText content = (EditText) talk.findViewById(R.id.et_talking);
        // Two characters are too few, so the send button shows an alert dialog instead of
        // uploading.
        content.setText("好喝");
        talk.findViewById(R.id.btn_talking).performClick();
        assertEquals("请至少评论5个字", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        ((RatingBar) talk.findViewById(R.id.talkStar)).setRating(5f);
        assertEquals("鼎力推荐", text(talk.getWindow().getDecorView(), R.id.talkType));
        // Ten characters pass the length check, so the upload runs and the write screen finishes.
        content.setText("拿铁很好喝，下次还来");
        talk.findViewById(R.id.btn_talking).performClick();
        TestSupport.waitFor(talk::isFinishing);
        assertEquals("评论上传成功", ShadowToast.getTextOfLatestToast());
        // The stored row is found by the signed-in member's code and must carry merchant 1 and
        // five stars, both as strings.
        JSONObject mine = server.store.all("merchantComments", "memberCode", "10001").get(0);
        assertEquals("1", mine.getString("merchantId"));
        assertEquals("5", mine.getString("star"));

        // Handing the write screen's result back to the list makes it reload; the new review must
        // come first and the count rise from 2 to 3.
        shadowOf(all).receiveResult(write, shadowOf(talk).getResultCode(), shadowOf(talk).getResultIntent());
        TestSupport.waitFor(() -> count(all) == 3);
        View first = TestSupport.row(list(all), 0);
        assertEquals("小明", text(first, R.id.nm_item_nick));
        assertEquals("拿铁很好喝，下次还来", text(first, R.id.nm_item_content));
    }

    @Test
    public void pagesReviewsTenAtATimeAndStopsAtTheLastFullPage() throws Exception {
        // Twenty reviews for merchant 3, all with the same createTime, make exactly two full pages
        // of ten.
        for (int i = 0; i < 20; i++) {
            server.store.table("merchantComments").put(new JSONObject().put("merchantId", "3").put("memberCode", "10002")
                    .put("content", "第" + i + "条评论").put("star", "4").put("createTime", "2025-12-01 10:00:00"));
        }
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MerchantMessagesActivity.class).putExtra("merchantId", "3");
        MerchantMessagesActivity all = Robolectric.buildActivity(MerchantMessagesActivity.class, it).setup().get();
        TestSupport.waitFor(() -> count(all) == 10);
        // The first scroll loads the second page, and the first review inserted is expected at the
        // last row, index 19.
        scrollToEnd(list(all));
        TestSupport.waitFor(() -> count(all) == 20);
        assertEquals("第0条评论", text(TestSupport.row(list(all), 19), R.id.nm_item_content));

        // A further scroll after twenty rows must show the end toast, hide image_mm and add no
        // rows.
        scrollToEnd(list(all));
        assertEquals("已经到达最后了", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, all.findViewById(R.id.image_mm).getVisibility());
        assertEquals(20, count(all));
    }

    /** The member pulls the list down from its top. */
    private static void pull(XRecyclerView list) {
        // The press and the release are at the same x and 390 pixels apart vertically, with no
        // move events between them.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /**
     * Each review is for merchant 3 by member 10002, its content numbered from 0 to n-1.
     */
    private static void reviews(CinemaServer server, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            server.store.table("merchantComments").put(new JSONObject().put("merchantId", "3").put("memberCode", "10002")
                    .put("content", "第" + i + "条评论").put("star", "4").put("createTime", "2025-12-01 10:00:00"));
        }
    }

    /**
     * Returns only once the first page of ten rows is shown, so callers must seed at least ten
     * reviews first.
     */
    private static MerchantMessagesActivity open() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MerchantMessagesActivity.class).putExtra("merchantId", "3");
        MerchantMessagesActivity all = Robolectric.buildActivity(MerchantMessagesActivity.class, it).setup().get();
        TestSupport.waitFor(() -> count(all) == 10);
        return all;
    }

    @Test
    public void aReviewRowBoundAgainHandsOnItsOwnReview() throws Exception {
        // GoodCompleteActivity only serves as a context for the parent RecyclerView and the
        // adapter.
        Activity a = Robolectric.setupActivity(GoodCompleteActivity.class);
        RecyclerView parent = new RecyclerView(a);
        parent.setLayoutManager(new LinearLayoutManager(a));
        JSONObject unrated = new JSONObject().put("portrait", "").put("nick", "小明").put("star", "").put("content", "还没打分").put("createTime", "2025-12-01 10:00:00");
        // The first item is a copy of the unrated review with star "5", so the two differ and the
        // click shows which one the row holds.
        MerchantMessageAdapter adapter = new MerchantMessageAdapter(a, Arrays.asList(new JSONObject(unrated.toString()).put("star", "5"), unrated));
        List<String> tapped = new ArrayList<String>();
        adapter.setOnItemClickListener((view, review) -> tapped.add(review));
        MerchantMessageAdapter.ViewHolder row = adapter.createViewHolder(parent, 0);
        // Binding position 0 and then position 1 to one holder mimics recycling; the click must
        // report the review of the last binding, as a JSON string.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        row.itemView.performClick();
        assertEquals(Arrays.asList(unrated.toString()), tapped);
    }

    @Test
    public void scrollingWhileAPullReloadsTheReviewsDoesNotBreakTheList() throws Exception {
        reviews(server, 20);
        MerchantMessagesActivity all = open();
        XRecyclerView list = list(all);
        // A list 200 pixels high can scroll by 300 while the reload started by the pull is still
        // pending.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 200);
        pull(list);
        list.scrollBy(0, 300);
        // After the reload the list must again hold exactly the first page of ten.
        TestSupport.waitFor(() -> count(all) == 10);
    }

    @Test
    public void anEmptyLaterPageKeepsTheReviewsShownAndEndsTheList() throws Exception {
        reviews(server, 20);
        MerchantMessagesActivity all = open();
        // With the first page shown, the last 15 rows are dropped, leaving 5, fewer than the ten
        // already shown, so the next page comes back empty.
        JSONArray table = server.store.table("merchantComments");
        for (int i = 0; i < 15; i++) {
            table.remove(table.length() - 1);
        }
        scrollToEnd(list(all));
        // The scroll is repeated on each check until the end toast appears; the ten rows already
        // shown must stay.
        TestSupport.waitFor(() -> {
            scrollToEnd(list(all));
            return "已经到达最后了".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(View.GONE, all.findViewById(R.id.image_mm).getVisibility());
        assertEquals(10, count(all));
    }

    @Test
    public void afterAFailedPageAPullReloadsTheReviewsAndTheyPageOnAgain() throws Exception {
        reviews(server, 20);
        MerchantMessagesActivity all = open();
        // Stopping the server makes the next-page request fail, which must show rl_disconnect.
        server.stop();
        scrollToEnd(list(all));
        TestSupport.waitFor(() -> all.findViewById(R.id.rl_disconnect).getVisibility() == View.VISIBLE);
        // The new server has its own store, so the twenty reviews are seeded again before the pull
        // reloads page one and paging reaches twenty once more.
        reviews(server = TestSupport.startServer(), 20);
        pull(list(all));
        TestSupport.waitFor(() -> count(all) == 10);
        scrollToEnd(list(all));
        TestSupport.waitFor(() -> count(all) == 20);
    }
}
