/*
 * Checks profile editing in EditPersonalActivity against a CinemaServer, reading the members row
 * for memberId 1 directly to see what the app saved. The helpers drive the screen's own dialogs
 * and popups. type fills a text dialog and chooseBirthday sets a DatePickerDialog. pickPhoto and
 * the camera path feed results back through ShadowActivity in the order the app starts them:
 * gallery or camera first, then the crop. jpeg writes the image files the app reads. Two further
 * tests check HttpNetTask against a local HttpServer, and MyProgressDialog on its own.
 */
package com.norvania.cinema;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.norvania.cinema.net.HttpNetTask;
import com.norvania.cinema.parser.ChangeImageInfoParser;
import com.norvania.cinema.parser.ChangeInfoParser;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.view.MyProgressDialog;
import com.sun.net.httpserver.HttpServer;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditPersonalActivityTest {
    private CinemaServer server;
    /**
     * The store row itself, which changes when the app's edits reach the server, so the waits and
     * asserts read it rather than a fresh copy.
     */
    private JSONObject member;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        member = server.store.find("members", "memberId", "1");
        TestSupport.signIn("13800000001", "123456");
    }

    @Test
    public void editsTheProfileFromTheMineTabAndShowsItAgain() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.me_ll).performClick();
        // Waiting for the coupon count shows the mine tab's data has loaded before the name and
        // user id are checked.
        TestSupport.waitFor(() -> text(main, R.id.tv_mine_quan).equals("3张"));
        assertEquals("小明", text(main, R.id.mine_username));
        assertEquals("用户ID:10001", text(main, R.id.mine_code));

        EditPersonalActivity edit = open(main);
        assertEquals("男", text(edit, R.id.sex_setting_tv));
        type(edit, R.id.account_nick, R.id.nick_setting_tv, "大明");
        type(edit, R.id.account_sign, R.id.sign_setting_tv, "爱看科幻片");
        type(edit, R.id.account_area, R.id.area_setting_tv, "广东 广州");
        edit.findViewById(R.id.account_sex).performClick();
        // Item 1 of the sex dialog is shown as 女 and stored as sex 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.waitFor(() -> text(edit, R.id.sex_setting_tv).equals("女"));
        // Months are zero-based in updateDate, so 1990, 0, 5 shows as 1990-01-5: the month is
        // padded to two digits and the day is not.
        chooseBirthday(edit, 1990, 0, 5);
        TestSupport.waitFor(() -> text(edit, R.id.age_setting_tv).equals("1990-01-5"));

        // The old portrait value is kept so that a changed value shows the upload reached the
        // server.
        String portrait = member.getString("portrait");
        pickPhoto(edit, R.id.iv_personal_two);
        TestSupport.waitFor(() -> !member.isNull("img2"));
        String img2 = member.getString("img2");
        pickPhoto(edit, R.id.iv_personal_main);
        TestSupport.waitFor(() -> !member.getString("portrait").equals(portrait));
        // img2 is unchanged after the portrait upload, so each upload touches only its own field.
        assertEquals(img2, member.getString("img2"));
        // The portrait URL is fetched, and its bytes are compared with what ChangeImageInfoParser
        // makes of the cropped file.
        try (InputStream served = new URL(member.getString("portrait")).openStream()) {
            assertArrayEquals(sent("tmp_faceImage.jpeg"), served.readAllBytes());
        }
        // Deleting the photo in slot one clears img1 on the server.
        edit.findViewById(R.id.iv_personal_one).performClick();
        popup().findViewById(R.id.btn_del_photo).performClick();
        TestSupport.waitFor(() -> member.isNull("img1"));

        // a camera shot for the portrait, taken after a photo slot was tapped, goes to the portrait
        String picked = member.getString("portrait");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        edit.findViewById(R.id.iv_personal_main).performClick();
        popup().findViewById(R.id.btn_take_photo).performClick();
        jpeg("faceImage.jpeg");
        ShadowActivity shadow = shadowOf(edit);
        // Each getNextStartedActivityForResult call is read after the previous result: the first
        // result answers the camera and the second answers the crop started after it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor(() -> !member.getString("portrait").equals(picked));
        assertTrue(member.isNull("img1"));

        // Every text and choice made above has reached the store by now.
        assertEquals("大明", member.getString("nick"));
        assertEquals("爱看科幻片", member.getString("sign"));
        assertEquals("广东 广州", member.getString("region"));
        assertEquals(1, member.getInt("sex"));
        assertEquals("1990-01-5", member.getString("birthday"));

        // Back goes through onKeyDown and finishes the screen, after which the mine tab shows the
        // new nick.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.waitFor(edit::isFinishing);
        TestSupport.waitFor(() -> text(main, R.id.mine_username).equals("大明"));
        // Reopening the screen reads the saved values back into each row.
        EditPersonalActivity again = open(main);
        assertEquals("爱看科幻片", text(again, R.id.sign_setting_tv));
        assertEquals("广东 广州", text(again, R.id.area_setting_tv));
        assertEquals("女", text(again, R.id.sex_setting_tv));
        assertEquals("1990-01-5", text(again, R.id.age_setting_tv));
    }

    @Test
    public void showsMissingValuesAsDefaultsAndSendsMaleAndTwoDigitMonths() throws Exception {
        // With these four fields null, the screen shows 无 for the texts and 男 for sex.
        for (String key : new String[]{"nick", "sign", "region", "sex"}) {
            member.put(key, JSONObject.NULL);
        }
        EditPersonalActivity edit = Robolectric.setupActivity(EditPersonalActivity.class);
        // Any text in the nick row means the details have arrived.
        TestSupport.waitFor(() -> text(edit, R.id.nick_setting_tv).length() > 0);
        assertEquals("无", text(edit, R.id.nick_setting_tv));
        assertEquals("无", text(edit, R.id.sign_setting_tv));
        assertEquals("无", text(edit, R.id.area_setting_tv));
        assertEquals("男", text(edit, R.id.sex_setting_tv));

        edit.findViewById(R.id.account_sex).performClick();
        // Item 0 is male and is sent as sex 0, which the null check waits for.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.waitFor(() -> !member.isNull("sex"));
        assertEquals(0, member.getInt("sex"));
        // Month 11 is December, sent padded as 12: 1988-12-5.
        chooseBirthday(edit, 1988, 11, 5);
        TestSupport.waitFor(() -> "1988-12-5".equals(member.optString("birthday")));
    }

    @Test
    public void backLeavesTheScreenWhenTheCachedLoginLacksAMemberId() throws Exception {
        // The cached login holds a memberCode but no memberId.
        ACache.get(RuntimeEnvironment.getApplication()).put("loginResult", new JSONObject().put("memberCode", "10001"));
        EditPersonalActivity edit = Robolectric.setupActivity(EditPersonalActivity.class);
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back finishes the screen at once, and the latest dialog is not left showing.
        assertTrue(edit.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Mine tab header → the edit screen, once its details have arrived. */
    private static EditPersonalActivity open(MainActivity main) throws Exception {
        // The header tap starts the edit screen, which is then built from that same intent.
        main.findViewById(R.id.ll_mine_head).performClick();
        EditPersonalActivity edit = Robolectric.buildActivity(EditPersonalActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> text(edit, R.id.nick_setting_tv).length() > 0);
        return edit;
    }

    /** The member taps a row, types into its dialog and confirms; waits until the row shows the text. */
    private static void type(EditPersonalActivity edit, int row, int shown, String value) throws Exception {
        edit.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        // The text went into the dialog's own view, which is its EditText, and the positive button
        // saves it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> text(edit, shown).equals(value));
    }

    private static void chooseBirthday(EditPersonalActivity edit, int year, int month, int day) {
        edit.findViewById(R.id.account_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is zero-based, as in DatePicker.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Picture → "从相册选择": the gallery answers with a photo, then the cropper writes its square. */
    private static void pickPhoto(EditPersonalActivity edit, int picture) throws Exception {
        edit.findViewById(picture).performClick();
        popup().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity shadow = shadowOf(edit);
        File photo = jpeg("photo.jpg");
        // The gallery result carries the photo's file URI, and the crop intent that follows must
        // have the CROP action.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropper's output file is written before its result is sent.
        jpeg("tmp_faceImage.jpeg");
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** The bytes the app uploads for the picture in the file, as its parser encodes them. */
    private static byte[] sent(String name) {
        // The file is decoded and passed through ChangeImageInfoParser, and its Base64 portrait
        // parameter is decoded back, giving the bytes the server should hold.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), name).getPath());
        return Base64.decode(new ChangeImageInfoParser(null, bitmap).getSendParams().get("portrait"), Base64.DEFAULT);
    }

    private static File jpeg(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Creates the storage directory when it is missing; the assert fails if neither exists nor
        // can be made.
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 ARGB bitmap compressed as JPEG at quality 90 gives the app a real image to
            // read and upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void aChangeWhoseReplyHasAnErrorCodeFieldIsSentOnce() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // Port 0 lets the system choose a free loopback port, which getAddress reads back.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request to /editMember is counted and answered with a JSON reply whose only field
        // is error_code 0.
        http.createContext("/editMember", ex -> {
            posts.incrementAndGet();
            byte[] reply = "{\"error_code\":0}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        http.start();
        ChangeInfoParser parser = new ChangeInfoParser("1", "新昵称", 0);
        boolean[] done = {false};
        // The callback sets the flag that the wait polls, and parser.getJson must then hold the
        // reply exactly as sent.
        new HttpNetTask(entity -> done[0] = true, parser).execute("http://127.0.0.1:" + http.getAddress().getPort());
        TestSupport.waitFor(() -> done[0]);
        http.stop(0);
        assertEquals("{\"error_code\":0}", parser.getJson());
        // A count of one means the reply's error_code field did not cause the change to be sent
        // again.
        assertEquals(1, posts.get());
    }

    @Test
    public void aSecondLoadingDialogReplacesTheFirstAndOneCloseLeavesNoneShowing() {
        // A plain Activity is enough to host the dialog.
        MyProgressDialog progress = new MyProgressDialog(Robolectric.setupActivity(Activity.class), "正在更改设置...");
        progress.showProgressDialog();
        Dialog first = ShadowDialog.getLatestDialog();
        progress.showProgressDialog();
        progress.closeProgressDialog();
        // After two shows and one close, neither the first dialog nor the latest one is showing.
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
