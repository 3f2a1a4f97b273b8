/*
 * Walks members through the companion flow under Robolectric against a local server. The flow
 * covers applying with a name, ID number and camera photo, an account screen that follows the
 * review state, turning order-taking on at a price, accepting an open invitation, and withdrawing
 * the balance to a chosen card. Screens are reached from the main screen's mine tab through mine
 * and centre, or built directly with a state extra of 1. Screens opened by another screen are
 * fetched from its started intents, and results are handed back with receiveResult. Checks cover
 * both the views and the rows in server.store.
 */
package com.norvania.cinema.dating;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.norvania.cinema.MainActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.TestSupport;
import com.norvania.cinema.bean.MainActivityTab;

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

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.text;
import static com.norvania.cinema.dating.InvitationTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 41-43 and 45: applying to be a companion, taking orders at a price, taking an invitation, withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class CompanionTest {
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The main screen's tab index is a static field, so it is reset here and every test starts
        // from tab 0.
        MainActivityTab.tab = 0;
        // Granting storage and camera up front lets the photo path run without prompts; the last
        // test denies two of them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The signed-in member's mine tab. */
    private static MainActivity mine() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Idling lets start-up work finish. The loop then drains every intent the main screen
        // started, so a later lookup of a started screen sees only what a later tap opens.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    private static <T extends Activity> T centre(MainActivity main, Class<T> screen) throws Exception {
        // This row of the mine tab is expected to open the screen class passed in. Which screen
        // that is depends on the member's companion state: a member with no application gets the
        // apply screen, and one with an application gets the account screen.
        main.findViewById(R.id.ll_mine_specialcoupon).performClick();
        return next(main, screen);
    }

    private static void takePhoto(BabyAskActivity ask) throws Exception {
        ask.findViewById(R.id.iv_baby_video).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        // The popup's take-photo button starts a camera intent, and the file path the screen chose
        // is read back from its EXTRA_OUTPUT URI.
        Intent camera = shadowOf(ask).getNextStartedActivity();
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        // A real 40 by 25 blue JPEG at quality 90 is written to that path, playing the camera
        // app's part. The result is then delivered with no data, so the screen must read the file
        // it named.
        Bitmap bitmap = Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void appliesWithNameIdNumberAndPhotoThenAwaitsReview() throws Exception {
        TestSupport.signIn("13800000003", "123456");
        MainActivity main = mine();
        BabyAskActivity ask = centre(main, BabyAskActivity.class);
        ((EditText) ask.findViewById(R.id.et_baby_realname)).setText("张杰");
        EditText id = (EditText) ask.findViewById(R.id.et_baby_identityCard);
        id.setText("441900199311020037");
        // With the name and ID filled but no photo yet, submitting is refused as incomplete.
        ask.findViewById(R.id.btn_baby_ask).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        takePhoto(ask);
        // Changing only the last digit makes the ID fail the format check, and no babys row is
        // created for member 10003.
        id.setText("441900199311020038");
        ask.findViewById(R.id.btn_baby_ask).performClick();
        assertEquals("身份证格式错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(server.store.find("babys", "memberCode", "10003"));

        id.setText("441900199311020037");
        ask.findViewById(R.id.btn_baby_ask).performClick();
        TestSupport.waitFor(ask::isFinishing);
        // The accepted application is stored with state 0. Its img holds more than 100 characters,
        // so the photo data itself was sent.
        JSONObject application = server.store.find("babys", "memberCode", "10003");
        assertEquals(0, application.getInt("state"));
        assertEquals("张杰", application.getString("realName"));
        assertEquals("441900199311020037", application.getString("identityCard"));
        assertTrue(application.getString("img").length() > 100);

        BabyAccountActivity account = centre(main, BabyAccountActivity.class);
        // State 0 shows the under-review text, with the retry control hidden.
        assertEquals("审核中...", text(account, R.id.baby_auth_state));
        assertEquals(View.GONE, account.findViewById(R.id.baby_auth_retry).getVisibility());
    }

    @Test
    public void rejectedApplicantMayReapplyAndOnlyAnApprovedOneTogglesTakingOrders() throws Exception {
        // State 2 is set on member 10004's row before sign-in, so the account screen opens as
        // rejected: the review layout is visible and the top-right action offers to apply again.
        server.store.find("babys", "memberCode", "10004").put("state", 2);
        TestSupport.signIn("13800000004", "123456");
        BabyAccountActivity account = centre(mine(), BabyAccountActivity.class);
        assertEquals("审核未通过", text(account, R.id.baby_auth_state));
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_authstate).getVisibility());
        assertEquals("申请", text(account, R.id.top_right_tv));
        ((Switch) account.findViewById(R.id.switch_order)).performClick();
        // Because the companion was rejected, the switch tap just before must not have opened the
        // price dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BabyAccountActivity.MyDialog);
        account.findViewById(R.id.top_right_rl).performClick();
        next(account, BabyAskActivity.class);
    }

    @Test
    public void approvedCompanionStopsAndResumesTakingOrdersAtAPrice() throws Exception {
        TestSupport.signIn("13800000002", "123456");
        BabyAccountActivity account = centre(mine(), BabyAccountActivity.class);
        Switch taking = (Switch) account.findViewById(R.id.switch_order);
        // Waiting for the 320.00 balance makes sure the account data has loaded before the switch
        // is used.
        TestSupport.waitFor(() -> text(account, R.id.tv_baby_account).equals("320.00"));
        assertEquals(View.GONE, account.findViewById(R.id.ll_authstate).getVisibility());
        assertTrue(taking.isChecked());
        JSONObject baby = server.store.find("babys", "memberCode", "10002");

        // The switch starts checked, so the first tap stops order-taking and sets the server row's
        // takeOrder to false.
        taking.performClick();
        TestSupport.waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(baby.getBoolean("takeOrder"));

        taking.performClick();
        Dialog prices = ShadowDialog.getLatestDialog();
        // Starting with no price picked leaves order-taking off.
        prices.findViewById(R.id.btn_startoffer).performClick();
        assertFalse(taking.isChecked());

        taking.performClick();
        prices = ShadowDialog.getLatestDialog();
        EditText price = (EditText) prices.findViewById(R.id.et_price);
        // Typing 300 is capped: a toast says the amount may not exceed 200, and the field is
        // rewritten to 200.
        price.setText("300");
        assertEquals("金额不能超过200", ShadowToast.getTextOfLatestToast());
        assertEquals("200", price.getText().toString());
        // The third preset is picked after the typed 200, and the stored price ends up as 50, so
        // the preset replaces the typed amount.
        prices.findViewById(R.id.pbtn_three).performClick();
        prices.findViewById(R.id.btn_startoffer).performClick();
        TestSupport.waitFor(() -> "发布订单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(taking.isChecked());
        assertTrue(baby.getBoolean("takeOrder"));
        assertEquals("50", baby.getString("price"));
    }

    @Test
    public void companionTakesAnOpenInvitationFromHerMessages() throws Exception {
        TestSupport.signIn("13800000002", "123456");
        // A state extra of 1 opens the account screen as an approved companion without going
        // through the main screen.
        BabyAccountActivity account = Robolectric.buildActivity(BabyAccountActivity.class, new Intent().putExtra("state", 1)).setup().get();
        account.findViewById(R.id.ll_baby_message).performClick();
        BabyMsgActivity messages = next(account, BabyMsgActivity.class);
        ListView offers = (ListView) messages.findViewById(R.id.lv_messagelist);
        TestSupport.waitFor(() -> offers.getAdapter() != null);
        assertEquals(1, offers.getAdapter().getCount());
        View row = offers.getAdapter().getView(0, null, offers);
        assertEquals("小明", text(row, R.id.tv_order_name));
        assertEquals("南城旧事", text(row, R.id.tv_order_film));
        assertEquals("一起看电影吧", text(row, R.id.tv_order_remark));

        // Tapping the only offer starts the detail screen. The detail screen is built from that
        // very intent, so its result can be returned to the message list.
        offers.performItemClick(row, 0, 0);
        Intent opened = shadowOf(messages).getNextStartedActivity();
        BabyDetailActivity detail = InvitationTest.loaded(Robolectric.buildActivity(BabyDetailActivity.class, opened).setup().get());
        assertEquals("小明", text(detail, R.id.baby_name));
        assertEquals("接单", text(detail, R.id.tv_baby_date));
        // For a companion viewing an invitation, the price is hidden and the date button reads as
        // accepting the order.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.baby_price).getVisibility());
        detail.findViewById(R.id.tv_baby_date).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
        // Accepting adds the companion's code, 10002, to IO1's joins array on the server.
        assertEquals("[\"10002\"]", server.store.find("inviteOrders", "orderCode", "IO1").getJSONArray("joins").toString());

        // Returning the detail result makes the message list reload; with IO1 taken the list is
        // empty, so the empty view replaces it.
        shadowOf(messages).receiveResult(opened, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        TestSupport.waitFor(() -> messages.findViewById(R.id.il_nomsg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offers.getVisibility());
    }

    @Test
    public void anInvitationFromAnotherPhoneShowsTheMessagesDot() throws Exception {
        TestSupport.signIn("13800000002", "123456");
        BabyAccountActivity account = Robolectric.buildActivity(BabyAccountActivity.class, new Intent().putExtra("state", 1)).setup().get();
        View dot = account.findViewById(R.id.babymsg_num);
        assertEquals(View.GONE, dot.getVisibility());
        // 小明 invites her from his own phone
        new URL("http://localhost:" + CinemaServer.PORT + "/addInvitedOrder?memberCode=10001&babyCode=10002&priceId=1112&sex=0")
                .openStream().close();
        // The invitation went straight to the server's HTTP endpoint as member 10001, so the dot
        // must appear from what this screen learns from the server, with no tap.
        TestSupport.waitFor(() -> dot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void withdrawsTheWholeBalanceToAChosenCard() throws Exception {
        TestSupport.signIn("13800000002", "123456");
        BabyAccountActivity account = Robolectric.buildActivity(BabyAccountActivity.class, new Intent().putExtra("state", 1)).setup().get();
        TestSupport.waitFor(() -> text(account, R.id.tv_baby_account).equals("320.00"));
        // Withdrawing before a card is chosen is refused with a toast.
        account.findViewById(R.id.btn_baby_account).performClick();
        assertEquals("请选择提现银行卡", ShadowToast.getTextOfLatestToast());

        account.findViewById(R.id.ll_cash_card).performClick();
        Intent asked = shadowOf(account).getNextStartedActivity();
        // The card screen is built from the intent the account screen started, so its result can
        // be passed back by hand.
        BabyCardsActivity cards = Robolectric.buildActivity(BabyCardsActivity.class, asked).setup().get();
        ListView list = (ListView) cards.findViewById(R.id.lv_cards);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("工商银行", text(list.getAdapter().getView(0, null, list), R.id.tv_card_bank));
        assertEquals("1234", text(list.getAdapter().getView(0, null, list), R.id.tv_card_num));
        // Tapping row 1 opens the add-card screen. Row 0, the card ending 1234, is then chosen,
        // which finishes the card screen.
        list.getAdapter().getView(1, null, list).performClick();
        next(cards, CashSettingActivity.class);
        list.performItemClick(null, 0, 0);
        assertTrue(cards.isFinishing());
        shadowOf(account).receiveResult(asked, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());

        account.findViewById(R.id.btn_baby_account).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation names the last four digits of the chosen card.
        assertEquals("是否提现到尾号为1234的银行卡？", text(confirm.findViewById(android.R.id.content), R.id.sweet_content));
        confirm.findViewById(R.id.sweet_confirm).performClick();
        TestSupport.waitFor(() -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        // The whole 320.00 balance moves: the amount drops to 0.00 and the second babyCashouts row
        // records 320.00 against card id 1. The first row already exists, as the two-row history
        // below confirms.
        assertEquals("0.00", server.store.find("babys", "memberCode", "10002").getString("amount"));
        JSONArray cashouts = server.store.table("babyCashouts");
        assertEquals("320.00", cashouts.getJSONObject(1).getString("totalAmount"));
        assertEquals("1", cashouts.getJSONObject(1).getString("cardId"));

        account.findViewById(R.id.ll_cash_record).performClick();
        BabyOrderActivity history = next(account, BabyOrderActivity.class);
        ListView rows = (ListView) history.findViewById(R.id.lv_messagelist);
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("320.00元", text(rows.getAdapter().getView(1, null, rows), R.id.baby_item_money));
    }

    @Test
    public void theSwitchFollowsWhatTheServerDid() throws Exception {
        TestSupport.signIn("13800000002", "123456");
        BabyAccountActivity account = Robolectric.buildActivity(BabyAccountActivity.class, new Intent().putExtra("state", 1)).setup().get();
        Switch taking = (Switch) account.findViewById(R.id.switch_order);
        TestSupport.waitFor(() -> text(account, R.id.tv_baby_account).equals("320.00"));
        JSONObject baby = server.store.find("babys", "memberCode", "10002");
        // State 0 makes the server refuse, and the switch must stay on after the failure toast.
        baby.put("state", 0);
        taking.performClick();
        TestSupport.waitFor(() -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(taking.isChecked());

        baby.put("state", 1);
        taking.performClick();
        TestSupport.waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
        // With the state back at 0, publishing at a preset price fails and the switch stays off.
        baby.put("state", 0);
        taking.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pbtn_three).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_startoffer).performClick();
        TestSupport.waitFor(() -> "发布订单失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(taking.isChecked());

        baby.put("state", 1);
        taking.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pbtn_three).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_startoffer).performClick();
        TestSupport.waitFor(() -> "发布订单成功".equals(ShadowToast.getTextOfLatestToast()));
        taking.performClick();
        TestSupport.waitFor(() -> !baby.getBoolean("takeOrder"));
        taking.performClick();
        // Dismissing the price dialog with back leaves the switch off.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(taking.isChecked());
    }

    @Test
    public void aRefusedWithdrawalIsNotShownAsSubmitted() throws Exception {
        TestSupport.signIn("13800000002", "123456");
        BabyAccountActivity account = Robolectric.buildActivity(BabyAccountActivity.class, new Intent().putExtra("state", 1)).setup().get();
        account.findViewById(R.id.ll_cash_card).performClick();
        // A card result with id 1 and its full number is delivered directly, skipping the card
        // screen.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("card", "1").putExtra("cardNum", "6222020202021234"));
        server.store.find("babys", "memberCode", "10002").put("amount", "0.00");
        account.findViewById(R.id.btn_baby_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
        // With the balance at 0.00 the server refuses. The wait accepts any toast with the prefix
        // shared by the success and failure texts, so a wrong success toast fails the assertion
        // instead of timing out.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提现"));
        assertEquals("提现失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingThePhotoLastLetsTheButtonBeTapped() throws Exception {
        BabyAskActivity ask = Robolectric.setupActivity(BabyAskActivity.class);
        ((EditText) ask.findViewById(R.id.et_baby_realname)).setText("张杰");
        ((EditText) ask.findViewById(R.id.et_baby_identityCard)).setText("441900199311020037");
        // With the name and ID typed but no photo, the submit button is not clickable; taking the
        // photo last is enough to enable it.
        assertFalse(ask.findViewById(R.id.btn_baby_ask).isClickable());
        takePhoto(ask);
        assertTrue(ask.findViewById(R.id.btn_baby_ask).isClickable());
    }

    @Test
    public void theCameraGrantedFromItsDialogStillAsksForStorage() throws Exception {
        // Write-storage and camera are denied, while read-storage stays granted from setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        BabyAskActivity ask = Robolectric.setupActivity(BabyAskActivity.class);
        ask.findViewById(R.id.iv_baby_video).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission callback is invoked by hand with request code 1, granting only the
        // camera.
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // None of the started intents may be a camera capture while storage is still denied;
        // instead, the last permission request must be for write-storage.
        for (Intent started; (started = shadowOf(ask).getNextStartedActivity()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        }
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
    }
}
