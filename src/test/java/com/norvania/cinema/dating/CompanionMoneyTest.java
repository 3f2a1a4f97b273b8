/*
 * Exercises two companion screens under Robolectric against a local server. The card test fills
 * the add-card form through answer, which taps a row, finds the EditText in the dialog that opens
 * and confirms it. It then checks the validation toasts, the screen's result and the stored
 * bankCards row. The record tests switch state tabs on the order list and check row counts, row
 * text and the empty view. One further test races a card tap against a reload of the card list.
 */
package com.norvania.cinema.dating;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.cinema.R;
import com.norvania.cinema.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4's companion screens: add a bank card, my companion orders by state. */
@RunWith(RobolectricTestRunner.class)
public class CompanionMoneyTest {
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The card saved below is stored under member code 10002, which is the account this signs
        // into.
        TestSupport.signIn("13800000002", "123456");
    }

    @Test
    public void addsABankCardAndRefusesABadNumber() throws Exception {
        CashSettingActivity screen = Robolectric.setupActivity(CashSettingActivity.class);
        // Saving with every field blank is refused with the incomplete-information toast.
        screen.findViewById(R.id.top_right_rl).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        answer(screen, R.id.rl_cash_name, "李小红");
        answer(screen, R.id.ll_cash_bank, "建设银行");
        answer(screen, R.id.ll_cash_city, "东莞");
        answer(screen, R.id.ll_cash_open, "东城支行");
        answer(screen, R.id.ll_cash_number, "6228480402564890017");
        // The rejected number differs from the accepted one only in its last digit, and after the
        // refusal the card-number field stays empty.
        assertEquals("银行卡号格式错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_card_number)).getText().toString());
        answer(screen, R.id.ll_cash_number, "6228480402564890018");
        assertEquals("6228480402564890018", ((TextView) screen.findViewById(R.id.tv_card_number)).getText().toString());

        screen.findViewById(R.id.top_right_rl).performClick();
        TestSupport.waitFor(screen::isFinishing);
        // A successful save finishes the screen with RESULT_OK. In the stored row the branch text
        // lands in bankType.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject card = server.store.find("bankCards", "cardNum", "6228480402564890018");
        assertEquals("10002", card.getString("memberCode"));
        assertEquals("李小红", card.getString("userName"));
        assertEquals("东城支行", card.getString("bankType"));
        assertEquals("东莞", card.getString("city"));
        assertEquals("建设银行", card.getString("bankName"));
    }

    @Test
    public void listsMyCompanionOrdersByState() throws Exception {
        // IO4 is given state 3 before the screen loads, so the per-tab counts below are computed
        // with it in that state.
        server.store.find("inviteOrders", "orderCode", "IO4").put("state", 3);
        BabyRecordActivity screen = Robolectric.setupActivity(BabyRecordActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list_record);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = TestSupport.row(list, 0);
        assertEquals("小明", text(row, R.id.tv_order_name));
        assertEquals("99元", text(row, R.id.tv_order_price));
        assertEquals("南城旧事", text(row, R.id.tv_order_film));

        // The completed tab has no orders here, so the list hides and the empty-record layout
        // shows; switching to the cancelled tab reverses that.
        screen.findViewById(R.id.tv_record_completed).performClick();
        TestSupport.waitFor(() -> screen.findViewById(R.id.il_norecord).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        screen.findViewById(R.id.tv_record_canceled).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("星河远航", text(TestSupport.row(list, 0), R.id.tv_order_film));
        assertEquals(View.GONE, screen.findViewById(R.id.il_norecord).getVisibility());
    }

    @Test
    public void aCardTappedWhileTheCardsReloadIsTheOneShown() throws Exception {
        BabyCardsActivity cards = Robolectric.setupActivity(BabyCardsActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.lv_cards);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Row 1 of the card list opens the add-card screen, so this queues that start.
        list.getAdapter().getView(1, null, list).performClick();
        // Two things happen while this thread holds the store's monitor: the add-card result
        // arrives, which makes the screen reload its cards, and row 0 is tapped. Any server work
        // synchronized on the store therefore waits until after the tap, and the chosen card must
        // still be the first row's id, 1.
        synchronized (server.store) {
            shadowOf(cards).receiveResult(shadowOf(cards).getNextStartedActivity(), Activity.RESULT_OK, null);
            list.performItemClick(null, 0, 0);
        }
        assertTrue(cards.isFinishing());
        assertEquals("1", shadowOf(cards).getResultIntent().getStringExtra("card"));
    }

    @Test
    public void twoTabsTappedQuicklyShowOneTabsOrders() throws Exception {
        server.store.find("inviteOrders", "orderCode", "IO4").put("state", 3);
        BabyRecordActivity screen = Robolectric.setupActivity(BabyRecordActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list_record);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        screen.findViewById(R.id.tv_record_canceled).performClick();
        screen.findViewById(R.id.tv_record_uncomplete).performClick();
        // Both tab taps go out before either reply is handled; after the pause the list must show
        // a single row.
        Thread.sleep(1000);
        TestSupport.waitFor(() -> true);
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Taps a row, types the value into its dialog and confirms. */
    private static void answer(Activity screen, int row, String value) {
        screen.findViewById(row).performClick();
        // The input in this dialog is reached by walking its view tree rather than by an id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the positive button, such as a validation
        // toast or the updated field, happen before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first EditText in child order. It returns null when the
     * tree has none, and answer would then fail on setText.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
