/*
 * Seat-selection screen for one showing. It lays out the seat map from FilmBean's seat list, marks
 * seats from its sold list, and tracks the user's picks in chosen. A seatcode extra limits the
 * choice to a single seat next to one of the listed companion seats. commit checks login and
 * picks, then posts an order that locks the seats; on success it passes the order to PayActivity
 * through XclSingleton. If the server reports a seat as sold, the screen reloads the sold list and
 * recreates itself; seats are matched everywhere by rowId and columnId through seatAt.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.bean.FilmBean;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.tool.XclSingleton;
import com.norvania.cinema.view.SeatTable;

import io.rong.app.server.widget.LoadDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选座：座位来自 FilmBean.seat_array，已售座位来自 FilmBean.sold_seat_array。
 * 有 orderCode 时为邀约（宝贝）订单，有 membercode/seatcode 时只能选TA旁边的一个座位。
 */
public class SelectMovieSeatActivity extends BaseActivity {

    /**
     * Points at the most recently created instance. It is set in onCreate and never cleared here.
     */
    public static SelectMovieSeatActivity instance = null;
    protected Toolbar selectseat_toolbar;
    private TextView main_title, tv_seat_cinema, tv_seat_time, tv_seat_baby, tv_seat_chosen, tv_seat_price;
    private RelativeLayout rl_open_side;
    private ImageView open_side;
    private LinearLayout ll_seat_baby;
    private SeatTable seat_table;
    private Button btn_seat_commit;
    private ACache mCache;
    /**
     * Seat objects taken from FilmBean.seat_array, in the order they were picked. join and the
     * price line both read from this list.
     */
    private List<JSONObject> chosen = new ArrayList<JSONObject>();
    /**
     * Seats whose seatId appears in the seatcode extra. When this is non-empty, the rule of one
     * adjacent seat applies.
     */
    private JSONArray companionSeats = new JSONArray();
    /**
     * True when an orderCode extra is present. It shows the companion line and makes toPay write
     * the extra baby keys.
     */
    private boolean baby;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_movie_seat);
        instance = this;
        mCache = ACache.get(this);
        init();
        // Placed after init, which assigns selectseat_toolbar.
        setSupportActionBar(selectseat_toolbar);
        rl_open_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_seat_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void init() {
        selectseat_toolbar = (Toolbar) findViewById(R.id.selectseat_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText(getIntent().getStringExtra("filmname"));
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        tv_seat_cinema = (TextView) findViewById(R.id.tv_seat_cinema);
        tv_seat_time = (TextView) findViewById(R.id.tv_seat_time);
        ll_seat_baby = (LinearLayout) findViewById(R.id.ll_seat_baby);
        tv_seat_baby = (TextView) findViewById(R.id.tv_seat_baby);
        seat_table = (SeatTable) findViewById(R.id.seat_table);
        tv_seat_chosen = (TextView) findViewById(R.id.tv_seat_chosen);
        tv_seat_price = (TextView) findViewById(R.id.tv_seat_price);
        btn_seat_commit = (Button) findViewById(R.id.btn_seat_commit);

        tv_seat_cinema.setText(getIntent().getStringExtra("cinemaname"));
        tv_seat_time.setText(getIntent().getStringExtra("playtime") + "  " + getIntent().getStringExtra("language")
                + "  (" + getIntent().getStringExtra("screenname") + ")");
        baby = !TextUtils.isEmpty(getIntent().getStringExtra("orderCode"));
        if (baby) {
            ll_seat_baby.setVisibility(View.VISIBLE);
            tv_seat_baby.setText("陪看宝贝：" + getIntent().getStringExtra("baby_nick") + "  "
                    + getIntent().getStringExtra("baby_price") + "元/场次");
        }
        // An allowbuy of "0" disables ordering, while any other value, or none, leaves it enabled.
        if (String.valueOf(0).equals(getIntent().getStringExtra("allowbuy"))) {
            btn_seat_commit.setEnabled(false);
            btn_seat_commit.setText("该场次暂停售票");
        }

        // The grid is sized by the largest rowId and columnId seen, so gaps become positions that
        // isValidSeat rejects.
        int maxRow = 0, maxColumn = 0;
        String seatcode = getIntent().getStringExtra("seatcode");
        try {
            for (int i = 0; i < FilmBean.seat_array.length(); i++) {
                JSONObject seat = FilmBean.seat_array.getJSONObject(i);
                maxRow = Math.max(maxRow, seat.getInt("rowId"));
                maxColumn = Math.max(maxColumn, seat.getInt("columnId"));
                // Example: seatcode "101,102" adds the seats with seatId 101 and 102. The list
                // holds whole ids, so an id of 10 does not match.
                if (!TextUtils.isEmpty(seatcode) && Arrays.asList(seatcode.split(",")).contains(seat.getString("seatId"))) {
                    companionSeats.put(seat);
                }
            }
        } catch (Exception e) {
            // A malformed entry stops the scan, keeping the sizes and companions gathered up to
            // that point.
            e.printStackTrace();
        }
        seat_table.setScreenName(getIntent().getStringExtra("screenname") + "荧幕");
        // One seat when sitting beside a companion; otherwise the limite extra, 4 by default.
        seat_table.setMaxSelected(companionSeats.length() > 0 ? 1 : getIntent().getIntExtra("limite", 4));
        seat_table.setSeatChecker(new SeatTable.SeatChecker() {
            @Override
            public boolean isValidSeat(int row, int column) {
                // Any seat_array entry at that position makes it a real seat, and isSold checks
                // the sold list the same way.
                return seatAt(FilmBean.seat_array, row, column) != null;
            }

            @Override
            public boolean isSold(int row, int column) {
                return seatAt(FilmBean.sold_seat_array, row, column) != null;
            }

            @Override
            public void checked(int row, int column) {
                // seatAt returns the object stored in seat_array, which is the same object unCheck
                // looks up again.
                chosen.add(seatAt(FilmBean.seat_array, row, column));
                showChosen();
            }

            @Override
            public void unCheck(int row, int column) {
                // Removal matches by identity, because org.json's JSONObject does not override
                // equals. It works because seatAt returns the same stored object that checked
                // added.
                chosen.remove(seatAt(FilmBean.seat_array, row, column));
                showChosen();
            }

            @Override
            public String[] checkedSeatTxt(int row, int column) {
                return null;
            }
        });
        seat_table.setData(maxRow, maxColumn);
        showChosen();
    }

    /**
     * Linear scan that returns the first seat at (row, column), or null when none matches or an
     * entry is malformed. It runs on every checker query, so its cost grows with the list size.
     */
    private JSONObject seatAt(JSONArray seats, int row, int column) {
        try {
            for (int i = 0; i < seats.length(); i++) {
                JSONObject seat = seats.getJSONObject(i);
                if (seat.getInt("rowId") == row && seat.getInt("columnId") == column) {
                    return seat;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String join(String key) {
        StringBuilder sb = new StringBuilder();
        for (JSONObject seat : chosen) {
            sb.append(",").append(seat.optString(key));
        }
        // Example: names A and B build ",A,B", and substring(1) drops the leading comma to give
        // "A,B". With no picks the result is "".
        return sb.length() > 0 ? sb.substring(1) : "";
    }

    private void showChosen() {
        tv_seat_chosen.setText(chosen.isEmpty() ? "请选择座位" : join("seatName").replace(",", "  "));
        // The price is standardPrice times the pick count in BigDecimal: "35.5" with 2 picks gives
        // 71.0, shown as 共71.0元.
        tv_seat_price.setText("共" + new BigDecimal(getIntent().getStringExtra("standardPrice"))
                .multiply(new BigDecimal(chosen.size())).toPlainString() + "元");
    }

    /**
     * extra 的 system、releaseTime 有的调用方传 int，有的传 String
     */
    private int extraInt(String key, int def) {
        // Integer and String values both go through toString and parseInt, so 15 and "15" both
        // give 15. An absent key gives def.
        Object o = getIntent().getExtras().get(key);
        return o == null ? def : Integer.parseInt(o.toString());
    }

    private void commit() {
        // When not logged in, this opens the login screen and keeps the current picks for a later
        // tap.
        if (!"true".equals(mCache.getAsString("loginOk"))) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (chosen.isEmpty()) {
            Toast.makeText(this, "请选择座位", Toast.LENGTH_SHORT).show();
            return;
        }
        if (companionSeats.length() > 0) {
            JSONObject seat = chosen.get(0);
            // The pick must be in the same row as a companion seat and one column to its left or
            // right. With a companion at row 5, column 7, columns 6 and 8 pass and 9 fails. Only
            // the first pick is checked, because the limit in this mode is one.
            if (seatAt(companionSeats, seat.optInt("rowId"), seat.optInt("columnId") - 1) == null
                    && seatAt(companionSeats, seat.optInt("rowId"), seat.optInt("columnId") + 1) == null) {
                Toast.makeText(this, "请选择TA旁边的座位", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        try {
            LoadDialog.show(this);
            // orderCode is null for a normal showing and carries the invite order otherwise. Seat
            // ids are comma-joined in pick order.
            Map<String, String> params = ParserConfig.getAddTicketOrderParams(
                    mCache.getAsJSONObject("loginResult").getString("memberId"),
                    getIntent().getStringExtra("priceid"), join("seatId"), getIntent().getStringExtra("orderCode"));
            VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getAddTicketOrder(), "addTicketOrder",
                    params, new VolleyInterface(getApplicationContext()) {
                        @Override
                        public void onMySuccess(String result) {
                            LoadDialog.dismiss(SelectMovieSeatActivity.this);
                            try {
                                JSONObject jo = new JSONObject(result);
                                // Code 0 means the seats are locked, so go to payment. Code 1
                                // means a seat was taken, so refresh the sold list. Any other code
                                // is a general failure.
                                if (jo.getInt("code") == 0) {
                                    toPay(jo.getJSONObject("result"));
                                } else if (jo.getInt("code") == 1) {
                                    Toast.makeText(SelectMovieSeatActivity.this, "座位已被售出，请重新选择",
                                            Toast.LENGTH_SHORT).show();
                                    reloadSold();
                                } else {
                                    Toast.makeText(SelectMovieSeatActivity.this, "下单失败，请稍后再试",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(SelectMovieSeatActivity.this, "连接服务器出错，请稍后再试",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            LoadDialog.dismiss(SelectMovieSeatActivity.this);
                            Toast.makeText(SelectMovieSeatActivity.this, "连接服务器出错，请稍后再试",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the dialog if building the parameters or sending the request threw.
            LoadDialog.dismiss(this);
        }
    }

    /**
     * 座位已锁定为未支付订单，订单信息经 XclSingleton 交给支付页面
     */
    private void toPay(JSONObject order) throws Exception {
        XclSingleton x = XclSingleton.getInstance();
        x.put("filmname", getIntent().getStringExtra("filmname"));
        x.put("cinemaname", getIntent().getStringExtra("cinemaname"));
        x.put("screenname", getIntent().getStringExtra("screenname"));
        x.put("seat", join("seatName"));
        x.put("cinemaId", getIntent().getStringExtra("cinemaId"));
        // prices and ordercode come from the server's reply and the other keys from this screen's
        // intent, matching what PayActivity reads.
        x.put("prices", order.getString("price"));
        x.put("playtime", getIntent().getStringExtra("playtime"));
        x.put("ordercode", order.getString("orderCode"));
        x.put("baby", baby);
        // Converted to an Integer, so whoever reads the map always gets the same type.
        x.put("system", extraInt("system", 0));
        x.put("address", getIntent().getStringExtra("address"));
        x.put("lat", getIntent().getStringExtra("lat"));
        x.put("lng", getIntent().getStringExtra("lng"));
        x.put("phone", getIntent().getStringExtra("phone"));
        // Companion keys are written only for invite orders; for other orders, values from earlier
        // orders remain in the shared map.
        if (baby) {
            x.put("baby_code", getIntent().getStringExtra("baby_code"));
            x.put("baby_price", getIntent().getStringExtra("baby_price"));
            x.put("justbaby", getIntent().getBooleanExtra("justbaby", false));
        }
        Intent it = new Intent(this, PayActivity.class);
        // Passed as an int so that PayActivity's getIntExtra can read it. No currenttime is sent,
        // so the full limit applies.
        it.putExtra("releaseTime", extraInt("releaseTime", 15));
        startActivity(it);
    }

    /**
     * 重新获取已售座位后重建选座页面
     */
    private void reloadSold() {
        Map<String, String> params = ParserConfig.getSeatStatusParams(getIntent().getStringExtra("priceid"));
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetSeatStatus(), "getSeatStatus", params,
                new VolleyInterface(getApplicationContext()) {
                    @Override
                    public void onMySuccess(String result) {
                        try {
                            // Replaces the shared sold list with the response, which must be a
                            // bare JSON array.
                            FilmBean.sold_seat_array = new JSONArray(result);
                            // recreate rebuilds the activity, which reruns init against the new
                            // list and starts with no picks.
                            recreate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                    }
                });
    }
}
