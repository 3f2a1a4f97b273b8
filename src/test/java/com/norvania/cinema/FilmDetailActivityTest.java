/*
 * Drives the film detail, full comment list and comment writing screens against the test server's
 * store. It checks the text on each screen and the intents they start. Screens a test starts are
 * built by hand from the intent the previous screen started. Results are handed back through the
 * shadow activity. Further tests cover failed reloads, recycled list rows, late-loading stills and
 * signed-out members.
 */
package com.norvania.cinema;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.cinema.adapter.FilmPhotoAdapter;
import com.norvania.cinema.tool.ACache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.next;
import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 and 17: a film's details, stills and trailer; reading, writing and liking its comments. */
@RunWith(RobolectricTestRunner.class)
public class FilmDetailActivityTest {
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    /**
     * Waits until both the comment count and the still count texts are non-empty, since these are
     * filled by separate loads; callers can then read both lists right away.
     */
    private static FilmDetailActivity open(String filmId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilmDetailActivity.class).putExtra("filmid", filmId);
        FilmDetailActivity detail = Robolectric.buildActivity(FilmDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> text(detail, R.id.comment_tv_size).length() > 0 && text(detail, R.id.picsize).length() > 0);
        return detail;
    }

    /**
     * Builds a fresh row view for the position with no view to recycle and reads one TextView from
     * it, so it checks what the adapter binds rather than what is on screen.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFilmItsStillsAndPlaysTheTrailer() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        FilmDetailActivity detail = open("1");
        assertEquals("星河远航", text(detail, R.id.filmdetail_name));
        assertEquals("科幻 / 冒险", text(detail, R.id.filmdetail_type));
        assertEquals("时长/125分钟", text(detail, R.id.filmdetail_pianchang_tv));
        assertEquals("导演：陈远", text(detail, R.id.daoyan_tv));
        assertEquals("主演：林峰/周晓/王一鸣", text(detail, R.id.zhuyan_tv));
        assertEquals("剧情：一支远航舰队在星河深处寻找新的家园。", text(detail, R.id.film_desc));
        assertEquals("剧照 （2）", text(detail, R.id.picsize));
        // The stills sit inside the first child of photo_sv, one view per still, so two stills
        // give two children.
        ViewGroup stills = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.photo_sv)).getChildAt(0);
        assertEquals(2, stills.getChildCount());
        stills.getChildAt(1).performClick();
        // Clicking the second still opens a popup viewer, and both counters read "2": the still
        // opened is the 2nd of 2.
        View viewer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("2", ((TextView) viewer.findViewById(R.id.firstnum)).getText().toString());
        assertEquals("2", ((TextView) viewer.findViewById(R.id.lastnum)).getText().toString());
        assertEquals("(2)", text(detail, R.id.comment_tv_size));
        ListView comments = (ListView) detail.findViewById(R.id.comment_lv);
        assertEquals("剧情稍慢，特效不错。", row(comments, 0, R.id.tv_content_fc));
        assertEquals("阿杰", row(comments, 0, R.id.tv_name_fc));

        detail.findViewById(R.id.film_detail_play).performClick();
        // Tapping play must start VideoActivity with the trailer address from the film row.
        // Booking passes the film name on to CinemaListActivity.
        assertEquals("http://localhost:18080/video/film1.mp4", next(detail, VideoActivity.class).getStringExtra("videourl"));
        detail.findViewById(R.id.filmdetail_dingpiao_tv).performClick();
        assertEquals("星河远航", next(detail, CinemaListActivity.class).getStringExtra("filmName"));
    }

    @Test
    public void readsWritesAndLikesComments() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        // Adds two more comments for film 1 from another member, so film 1 has four comments: the
        // two already stored plus these.
        for (String id : new String[]{"90", "91"}) {
            server.store.table("comments").put(new JSONObject().put("commentId", id).put("filmId", "1").put("memberId", "4")
                    .put("content", "早前的评论").put("score", "4").put("createTime", "2025-11-01 10:00:00").put("praiseAmount", 0));
        }
        FilmDetailActivity detail = open("1");
        assertEquals("(4)", text(detail, R.id.comment_tv_size));
        ListView top = (ListView) detail.findViewById(R.id.comment_lv);
        // With four comments the detail screen lists only three rows, while the full list opened
        // later lists all four.
        assertEquals(3, top.getAdapter().getCount());
        View first = top.getAdapter().getView(0, null, top);
        // Liking the first row raises its count on the spot. The server's praiseAmount is checked
        // by waiting, as the request is sent separately from the click; the first row is the
        // comment with id 2.
        first.findViewById(R.id.iv_good_fc).performClick();
        assertEquals("1", ((TextView) first.findViewById(R.id.tv_good_count)).getText().toString());
        TestSupport.waitFor(() -> server.store.find("comments", "commentId", "2").getInt("praiseAmount") == 1);

        assertEquals("查看更多", text(detail, R.id.tv_film_comment));
        detail.findViewById(R.id.tv_film_comment).performClick();
        // The full list is started for a result, so it is built here from the intent the detail
        // screen started.
        MessagesActivity all = Robolectric.buildActivity(MessagesActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ListView list = (ListView) all.findViewById(R.id.lv_messagelist);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("早前的评论", row(list, 3, R.id.tv_content_fc));

        all.findViewById(R.id.back_fl).performClick();
        // back_fl on the full list starts the write screen for a result, with the film id passed
        // along in the intent.
        ShadowActivity.IntentForResult write = shadowOf(all).getNextStartedActivityForResult();
        assertEquals("1", write.intent.getStringExtra("filmid"));
        TalkingActivity talking = Robolectric.buildActivity(TalkingActivity.class, write.intent).setup().get();
        talking.findViewById(R.id.btn_talking).performClick();
        // An empty comment is refused with an alert asking for at least five characters, and its
        // positive button is pressed to close it before typing.
        assertEquals("请至少评论5个字", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) talking.findViewById(R.id.et_talking)).setText("特效很棒，推荐观看");
        talking.findViewById(R.id.btn_talking).performClick();
        // The screen finishes only after the upload succeeds, so waiting on isFinishing puts the
        // success toast and the stored row in place before they are read.
        TestSupport.waitFor(talking::isFinishing);
        assertEquals("评论上传成功", ShadowToast.getTextOfLatestToast());
        JSONObject mine = server.store.find("comments", "content", "特效很棒，推荐观看");
        assertEquals("1", mine.getString("memberId"));
        // No score is picked in this test, so 3 is the score the write screen sends on its own.
        assertEquals("3", mine.getString("score"));

        // Robolectric does not return results between activities by itself, so the write screen's
        // result code and intent are given to the full list by hand. That result makes the list
        // reload to five rows, with the new comment and the signed-in member's name first.
        shadowOf(all).receiveResult(write.intent, shadowOf(talking).getResultCode(), shadowOf(talking).getResultIntent());
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("特效很棒，推荐观看", row(list, 0, R.id.tv_content_fc));
        assertEquals("小明", row(list, 0, R.id.tv_name_fc));
    }

    @Test
    public void sendsASignedOutMemberToLogIn() throws Exception {
        // No member is signed in here. Both the message button and the booking button ask first:
        // booking starts nothing until the dialog is confirmed, and confirming leads to
        // LoginActivity.
        FilmDetailActivity detail = open("2");
        detail.findViewById(R.id.message).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
        next(detail, LoginActivity.class);
        detail.findViewById(R.id.filmdetail_dingpiao_tv).performClick();
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
        next(detail, LoginActivity.class);
    }

    /** Checks that the list shows the rows its adapter holds, and no others. */
    private static void showsItsAdapter(ListView list) {
        // Lets the main looper run for 100 ms so posted layout work is done; equal counts then
        // mean the list shows no rows left over from an earlier adapter state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
    }

    @Test
    public void aFailedReloadOfTheCommentsKeepsTheListsConsistent() throws Exception {
        FilmDetailActivity detail = open("1");
        // The full list gets a one-comment "lists" extra in place of one started from the detail
        // screen.
        MessagesActivity all = Robolectric.buildActivity(MessagesActivity.class, new Intent().putExtra("lists",
                "{\"list\":[" + server.store.find("comments", "commentId", "2") + "]}")).setup().get();
        // With the server stopped, the RESULT_OK results make both screens reload and fail. One
        // toast each makes two, and after that both lists must still match their adapters.
        server.stop();
        detail.onActivityResult(0, Activity.RESULT_OK, null);
        all.onActivityResult(0, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        showsItsAdapter((ListView) detail.findViewById(R.id.comment_lv));
        showsItsAdapter((ListView) all.findViewById(R.id.lv_messagelist));
    }

    @Test
    public void writesOnAFilmWithNoCommentsYet() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        // The list is empty, so the film id for writing can only come from the "filmid" extra.
        MessagesActivity none = Robolectric.buildActivity(MessagesActivity.class, new Intent()
                .putExtra("lists", "{\"list\":[]}").putExtra("filmid", "2")).setup().get();
        none.findViewById(R.id.back_fl).performClick();
        assertEquals("2", shadowOf(none).getNextStartedActivityForResult().intent.getStringExtra("filmid"));
    }

    @Test
    public void aPraisedCommentStaysPraisedOnlyInItsOwnRow() throws Exception {
        FilmDetailActivity detail = open("1");
        ListView top = (ListView) detail.findViewById(R.id.comment_lv);
        // The first row is liked, then the same view is reused for row 1. Row 1 must show the
        // plain praise icon and stay clickable. Reused again for row 0, the view must show the
        // count 1 and no longer be clickable, so the liked state follows the position and not the
        // view.
        View row = top.getAdapter().getView(0, null, top);
        row.findViewById(R.id.iv_good_fc).performClick();
        row = top.getAdapter().getView(1, row, top);
        assertEquals(R.drawable.icon_praise, shadowOf(((ImageView) row.findViewById(R.id.iv_good_fc)).getDrawable()).getCreatedFromResId());
        assertTrue(row.findViewById(R.id.iv_good_fc).isClickable());
        row = top.getAdapter().getView(0, row, top);
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_good_count)).getText().toString());
        assertFalse(row.findViewById(R.id.iv_good_fc).isClickable());
    }

    @Test
    public void aStillThatLoadsLateGoesToTheRowThatAskedForIt() throws Exception {
        // The still at position 0 must load from the server, while the one at position 1 is
        // already in the cache.
        String late = "http://localhost:18080/img/film1_a.png", cached = "http://localhost:18080/img/film1_b.png";
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put(cached, Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        // The width is read back from the cache, so the check below uses what the cache returns
        // for the cached still.
        int width = cache.getAsBitmap(cached).getWidth();
        FilmPhotoAdapter stills = new FilmPhotoAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(late, cached));
        View still = stills.getView(0, null, null);
        // Waits until the late still has loaded into the cache, then waits 300 ms more so its
        // delivery to the view it was requested for can happen. The view is then rebound to the
        // cached still, and after the looper runs it must show the cached still, not the late one.
        while (cache.getAsBitmap(late) == null) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        still = stills.getView(1, still, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width, ((BitmapDrawable) ((ImageView) still.findViewById(R.id.photo)).getDrawable()).getBitmap().getWidth());
    }
}
