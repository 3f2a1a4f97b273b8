/*
 * Lets the user pick a showing for an invitation and then hands off to seat selection. onCreate
 * wires the views, then getData loads the film for the incoming orderCode. getSelected keeps only
 * the sectionPrices entries on the same calendar day as the first entry, and those fill the list.
 * Tapping a row copies its fields into this activity's fields and runs two requests in sequence:
 * getSeatData, then getPlanSeat. The second request's callback reads those fields and starts
 * SelectMovieSeatActivity, so a row must be tapped before any request is sent.
 */
package com.norvania.cinema.dating;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.SelectMovieSeatActivity;
import com.norvania.cinema.adapter.BookingAdapter;
import com.norvania.cinema.bean.FilmBean;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.LoadingPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyBookingActivity extends BaseActivity {

    /**
     * View references, all filled in init; they are null until init runs, so init must precede
     * every listener and request.
     */
    private TextView main_title, bb_filmname, bb_filmcount, bb_filmtype, bb_filmtime, tv_bb_day;
    protected android.support.v7.widget.Toolbar babyBooking_toolbar;
    private FrameLayout back_fl;
    private RelativeLayout rl_open_side, rl_area;
    private ImageView open_side;
    private ListView bbooking_main_lv;
    private BookingAdapter mAdapter;
    /**
     * The one list that getSelected clears and refills and then returns to the adapter; the click
     * handler indexes this same list by row position.
     */
    private List<JSONObject> selectedlist = new ArrayList<>();
    private String sectionid, priceid;
    private String standprice, playtime, fname, screenname;
    /**
     * Set from the tapped row in the click handler and read later in getPlanSeat's callback to
     * build the Intent; fname instead comes from getData.
     */
    private String planid, language,address,lat,lng,free,system,releasetime,cinemaId;
    private LoadingPage lp_babybooking;
    private String allowBuy;
    /**
     * Replaced in getData by the parsed start of the first section, whose day getSelected uses as
     * the filter.
     */
    private Date date=new Date();
    private LinearLayout ll_no_babybooking;
    private ACache mCache ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_booking);
        init();
        // Runs after init because babyBooking_toolbar is only assigned there.
        setSupportActionBar(babyBooking_toolbar);
        rl_open_side.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					BabyBookingActivity.this.finish();
                }
            });
		/*贝比圈的数据获取*/
		getData(getIntent().getStringExtra("orderCode"));
		
		/*预约列表的点击事件*/
		bbooking_main_lv.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    try {
                        // getString throws when a key is missing, so a row lacking any of these
                        // keys stops here, with the fields above it already overwritten and no
                        // request sent.
                        sectionid = selectedlist.get(position).getString("sectionId");
                        standprice = selectedlist.get(position).getString("total");
                        playtime = selectedlist.get(position).getString("startTime");
                        planid = selectedlist.get(position).getString("planId");
                        priceid = selectedlist.get(position).getString("priceId");
                        screenname = selectedlist.get(position).getString("screenName");
                        language=selectedlist.get(position).getString("language");
                        address=selectedlist.get(position).getString("address");
                        lat=selectedlist.get(position).getString("lat");
                        lng=selectedlist.get(position).getString("lng");
                        free=selectedlist.get(position).getString("free");
                        system=selectedlist.get(position).getString("system");
                        releasetime=selectedlist.get(position).getString("releaseTime");
                        cinemaId=selectedlist.get(position).getString("cinemaId");

                        // Only a row whose allowBuy is not the string "0" starts the seat
                        // requests; tapping a "0" row still updates the fields but does nothing
                        // visible.
                        if (!selectedlist.get(position).getString("allowBuy").equals(String.valueOf(0))) {

                            // Page state 0 is set before the first request; every failure path
                            // below switches it to state 2.
                            lp_babybooking.showPageView(0);
                            getSeatData(sectionid, priceid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
			});
    }
	
	/*座位信息接口*/
    private void getSeatData(final String sectionid, final String pid) {
        // Fetches the seat layout for the tapped section and price; on success it chains straight
        // into getPlanSeat.
        Map<String, String> params = ParserConfig.getSeatsParams(sectionid, pid);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetSeats(), "getSeats", params, new VolleyInterface(getApplicationContext()) {
			
            @Override
            public void onMySuccess(String result) {
                if (result != null) {
                    try {

                        JSONObject jo = new JSONObject(result);
						// allowBuy from this response replaces the row's value and is what gets
						// forwarded to the next screen.
						allowBuy=jo.getString("allowBuy");
                        JSONArray ja = jo.getJSONArray("seats");


                        // The seat array is kept in a static field of FilmBean, not in the Intent,
                        // so it stays set after this activity finishes and is overwritten by the
                        // next tap.
                        FilmBean.seat_array = ja;
                        // Uses the planid field from the tapped row, so sold seats are requested
                        // only after the layout request has succeeded.
                        getPlanSeat(planid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        lp_babybooking.showPageView(2);
                    }
                } else {
                    Toast.makeText(BabyBookingActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
                    lp_babybooking.showPageView(2);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(BabyBookingActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
                lp_babybooking.showPageView(2);
            }
        });
    }
	
	/*已经售出的座位信息接口*/
    private void getPlanSeat(String planid) {
        // Fetches the sold seats for the plan, stores them in FilmBean.sold_seat_array beside the
        // layout, and then opens seat selection.
        Map<String, String> params = ParserConfig.getSeatStatusParams(planid);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetSeatStatus(), "getSeatStatus", params, new VolleyInterface(getApplicationContext()) {
			
            @Override
            public void onMySuccess(String result) {
                // The page goes back to state 2 before parsing, so an exception leaves it in that
                // state, with the error toast shown.
                lp_babybooking.showPageView(2);
                if (result != null) {
                    try {

                        JSONArray ja = new JSONArray(result);
                        FilmBean.sold_seat_array = ja;

                        Intent it = new Intent(BabyBookingActivity.this, SelectMovieSeatActivity.class);

                        it.putExtra("cinemaname", getIntent().getStringExtra("cinemaName"));
                        it.putExtra("standardPrice", standprice);
                        it.putExtra("playtime", playtime);
                        it.putExtra("priceid", priceid);
                        it.putExtra("filmname", fname);
                        it.putExtra("screenname", screenname);
                        it.putExtra("address",address);
                        it.putExtra("free",free);
                        it.putExtra("system",system);
                        it.putExtra("releaseTime",releasetime);

                        it.putExtra("lat",lat);
                        it.putExtra("lng",lng);
                        it.putExtra("language",language);
						it.putExtra("allowbuy",allowBuy);
						it.putExtra("cinemaId",cinemaId);

                        // seatcode and limite are fixed values here, not taken from the row or
                        // from the responses.
                        it.putExtra("seatcode", "");
                        it.putExtra("limite", 2);
                        // orderCode and every baby_ extra are passed through unchanged from the
                        // Intent that opened this activity; an extra that was absent arrives as
                        // null.
                        it.putExtra("orderCode", getIntent().getStringExtra("orderCode"));
                        
                        it.putExtra("baby_portrail", getIntent().getStringExtra("baby_portrail"));
                        it.putExtra("baby_nick", getIntent().getStringExtra("baby_nick"));
                        it.putExtra("baby_sex", getIntent().getStringExtra("baby_sex"));
                        it.putExtra("baby_birthday", getIntent().getStringExtra("baby_birthday"));
                        it.putExtra("baby_price", getIntent().getStringExtra("baby_price"));
                        it.putExtra("baby_sign", getIntent().getStringExtra("baby_sign"));
                        it.putExtra("baby_code", getIntent().getStringExtra("baby_code"));


                        startActivity(it);
                    } catch (Exception e) {
                        lp_babybooking.showPageView(2);
                        Toast.makeText(BabyBookingActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    lp_babybooking.showPageView(2);
                    Toast.makeText(BabyBookingActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                lp_babybooking.showPageView(2);
                Toast.makeText(BabyBookingActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
	
	/**
	 * Loads the film and its sectionPrices for the given orderCode, fills the header views, and
	 * sets the list adapter.
	 */
	private void getData(String orderCode)
	{
		Map<String, String> params = ParserConfig.GetShowsForInvite(orderCode);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetShowsForInvite(), "showForInvite", params, new VolleyInterface(getApplicationContext()) {
				
				@Override
				public void onMySuccess(String result) {
					
					try {
						
						// State 2 is set before parsing; a parse error then moves it to state 1,
						// and a code other than 0 leaves it at 2 with no adapter set.
						lp_babybooking.showPageView(2);
						
						
						JSONObject jo=new JSONObject(result);
						
						if(jo.getInt("code")==0)
						{
							JSONObject film=jo.getJSONObject("result");

                            fname=film.getString("filmName");
                            
							bb_filmname.setText(film.getString("filmName"));
							bb_filmcount.setText(film.getString("score")+"分");
							bb_filmtime.setText(film.getString("duration")+"分钟");
							JSONArray jarray = film.getJSONArray("sectionPrices");
			   				// " 00:00:00" is appended so that the seconds pattern can parse a
			   				// date-only startTime. parse reads from the start and ignores trailing
			   				// text, so a startTime that already has a time keeps it.
			   				String starttime = jarray.getJSONObject(0).getString("startTime")+" 00:00:00";
			   				
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
							date=sdf.parse(starttime);
							// sdf2 reads only the yyyy-MM-dd prefix, so date2 is always midnight
							// of the first section's day and drives the day label.
							Date date2=sdf2.parse(starttime);
							
							// The dash of the MM-dd string is replaced by 月 and 日 is appended,
							// giving a label shaped like MM月dd日.
							tv_bb_day.setText((UtilsTool.getStringFromDate(date2,0,"MM-dd").replace("-","月"))+"日");
							// getSelected returns null if reading sectionPrices fails; the adapter
							// is built with whatever it returns.
							mAdapter=new BookingAdapter(BabyBookingActivity.this,film,getSelected(film,date.getTime()),String.valueOf(1));
							
							bbooking_main_lv.setAdapter(mAdapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
						lp_babybooking.showPageView(1);
					}
				}
				
				@Override
				public void onMyError(VolleyError error) {
					lp_babybooking.showPageView(1);
				}
			});
	}
	
	private void init(){
		
		mCache=ACache.get(this);
		babyBooking_toolbar=(Toolbar) findViewById(R.id.babyBooking_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("选择排期");
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side = (ImageView) findViewById(R.id.open_side);
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);
		bb_filmname=(TextView) findViewById(R.id.bb_filmname);
		bb_filmcount=(TextView) findViewById(R.id.bb_filmcount);
		bb_filmtype=(TextView) findViewById(R.id.bb_filmtype);
		bb_filmtime=(TextView) findViewById(R.id.bb_filmtime);
		tv_bb_day=(TextView) findViewById(R.id.tv_bb_day);
		bbooking_main_lv=(ListView) findViewById(R.id.bbooking_main_lv);
		ll_no_babybooking=(LinearLayout) findViewById(R.id.ll_no_babybooking);
		lp_babybooking=(LoadingPage)findViewById(R.id.lp_babybooking);
	}
	
	/**
	 * Keeps the sectionPrices entries whose first ten characters (yyyy-MM-dd) match the day of the
	 * given millisecond time. Sections from other days, such as those later than the first entry's
	 * day, are left out. The loop compares date strings, not instants, so time of day never
	 * excludes a section.
	 */
	private List<JSONObject> getSelected(JSONObject jfilms, long date) {
		try {
			// Clearing first keeps rows from an earlier call from being listed twice.
			selectedlist.clear();
			JSONArray js = jfilms.getJSONArray("sectionPrices");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			for (int i = 0; i < js.length(); i++) {
				// A startTime shorter than ten characters throws here, which drops to the catch
				// and returns null, even though selectedlist may already hold some matches.
				String starttime = js.getJSONObject(i).getString("startTime").substring(0, 10);
				if (starttime.equals(sdf.format(new Date(date)).substring(0, 10))) {
					selectedlist.add(js.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return selectedlist;
	}


}
