/*
 * Tests of the seat map drawn by SeatTable inside TestSeatActivity, and of ChooseQuanActivity,
 * which picks ticket coupons for an order and returns their codes and the price after them. Seat
 * layouts come from the static FilmBean.seat_array, set before the activity starts; seat states
 * are read as pixel colours from a drawn bitmap and changed by touch events at the seat's centre.
 * The coupon screen gets the seat count and standard price as extras, and its answer is checked
 * through the result code and result extras.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.cinema.bean.FilmBean;
import com.norvania.cinema.view.SeatTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the test seat map, and picking ticket coupons for an order (ChooseQuan) with its price rule. */
@RunWith(RobolectricTestRunner.class)
public class SeatsAndCouponsTest {
    /**
     * Expected seat colours for a sold seat, a free seat and a seat picked by the user.
     */
    private static final int SOLD = Color.rgb(220, 60, 60);
    private static final int FREE = Color.rgb(200, 200, 200);
    private static final int PICKED = Color.rgb(40, 170, 80);

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void seatMapShowsItsSoldSeatAndTakesAPick() throws Exception {
        FilmBean.seat_array = new JSONArray();
        // A full 6 by 6 grid of seats, row and column ids 1 to 6.
        for (int r = 1; r <= 6; r++) {
            for (int c = 1; c <= 6; c++) {
                FilmBean.seat_array.put(new JSONObject().put("rowId", r).put("columnId", c));
            }
        }
        SeatTable seats = Robolectric.setupActivity(TestSeatActivity.class).seatTableView;
        // Seat (6,6) is drawn as sold although the array built here carries no state, and tapping
        // it leaves it sold.
        assertEquals(SOLD, colour(seats, 6, 6));
        assertEquals(FREE, colour(seats, 1, 1));
        tap(seats, 6, 6);
        assertEquals(SOLD, colour(seats, 6, 6));
        tap(seats, 1, 1);
        assertEquals(PICKED, colour(seats, 1, 1));
        // A second tap on a picked seat frees it again.
        tap(seats, 1, 1);
        assertEquals(FREE, colour(seats, 1, 1));
    }

    @Test
    public void seatMapPlacesSeatsWhoseColumnIdsStartBelowZero() throws Exception {
        FilmBean.seat_array = new JSONArray();
        // Column ids -1, 1 and 2 are drawn as columns 1 to 3, so the lowest id goes in the first
        // column and none falls off the map.
        for (int c : new int[]{-1, 1, 2}) {
            FilmBean.seat_array.put(new JSONObject().put("rowId", 1).put("columnId", c));
        }
        SeatTable seats = Robolectric.setupActivity(TestSeatActivity.class).seatTableView;
        for (int column = 1; column <= 3; column++) {
            assertEquals(FREE, colour(seats, 1, column));
        }
    }

    @Test
    public void picksCouponsAndReturnsTheirCodesAndThePriceAfter() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        ChooseQuanActivity screen = open("2", "70");
        ListView list = (ListView) screen.findViewById(R.id.lv_choosequan);
        assertEquals("免费观影券", text(list, 0, R.id.cquan_type));
        assertEquals("东莞星河影城", text(list, 0, R.id.cquan_cinema));
        assertEquals("10", text(list, 1, R.id.cquan_value));
        assertEquals("影院通用", text(list, 1, R.id.cquan_cinema));
        pick(list, 0);
        pick(list, 1);
        assertEquals("已选2张优惠券", ((TextView) screen.findViewById(R.id.tv_chosed_quan)).getText().toString());
        screen.findViewById(R.id.btn_commit).performClick();
        // Two seats at 70 make 35 a seat; the free ticket takes one seat's 35 and the cash coupon
        // 10, so 70 - 35 - 10 = 25.0.
        assertResult(screen, "Q0001,Q0002", "2", "25.0");
    }

    @Test
    public void priceRule() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        // one seat: a second coupon is refused; a cash coupon comes off exactly
        ChooseQuanActivity screen = open("1", "35.3");
        ListView list = (ListView) screen.findViewById(R.id.lv_choosequan);
        pick(list, 1);
        pick(list, 0);
        assertEquals("已选1张优惠券", ((TextView) screen.findViewById(R.id.tv_chosed_quan)).getText().toString());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertResult(screen, "Q0002", "1", "25.3");

        // un-picking frees the seat's place; a free ticket takes off one seat's share
        screen = open("1", "35.3");
        list = (ListView) screen.findViewById(R.id.lv_choosequan);
        // Picking the cash coupon twice takes it off again, leaving room for the free ticket,
        // which takes the whole 35.3 and gives 0.0.
        pick(list, 1);
        pick(list, 1);
        pick(list, 0);
        screen.findViewById(R.id.rl_open_side).performClick();
        assertResult(screen, "Q0001", "1", "0.0");

        // nothing picked: the price stays
        screen = open("3", "105");
        screen.findViewById(R.id.btn_commit).performClick();
        assertResult(screen, "", "0", "105.0");
    }

    private static int colour(SeatTable seats, int row, int column) {
        Bitmap bitmap = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        seats.draw(new Canvas(bitmap));
        // Seats are 60 px apart with the first row 80 px down; the sample is at the column's
        // centre, 4 px below the row's top, e.g. row 1, column 1 gives (30, 84).
        return bitmap.getPixel((column - 1) * 60 + 30, 80 + (row - 1) * 60 + 4);
    }

    private static void tap(SeatTable seats, int row, int column) {
        // Only an ACTION_UP at the seat's centre is sent, e.g. row 1, column 1 at (30, 110).
        seats.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (column - 1) * 60 + 30, 80 + (row - 1) * 60 + 30, 0));
    }

    private static ChooseQuanActivity open(String seats, String price) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseQuanActivity.class).putExtra("seats", seats)
                .putExtra("standardprice", price).putExtra("cinemaId", "1").putExtra("orderid", "T0009");
        ChooseQuanActivity screen = Robolectric.buildActivity(ChooseQuanActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_choosequan);
        // The rows are read with getChildAt, so the test waits until both coupon rows are laid
        // out, not just until the adapter is set.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        return screen;
    }

    private static void pick(ListView list, int position) {
        // Works on the child view at the position, which holds because both rows are on screen at
        // once.
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * Checks that the screen finished with RESULT_OK and returned the comma-joined coupon codes,
     * the coupon count and the price after coupons, all as strings.
     */
    private static void assertResult(ChooseQuanActivity screen, String codes, String count, String priceAfter) {
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(true, screen.isFinishing());
        assertEquals(ChooseQuanActivity.RESULT_OK, shadow.getResultCode());
        assertEquals(codes, shadow.getResultIntent().getStringExtra("couponcode"));
        assertEquals(count, shadow.getResultIntent().getStringExtra("quannum"));
        assertEquals(priceAfter, shadow.getResultIntent().getStringExtra("priceafter"));
    }
}
