/*
 * Shows the signed-in user's orders in one of three kinds, chosen by the launching intent's
 * "state" extra: film, merchant or invitation orders. Each kind has its own row of status tabs,
 * and each tab posts a status code to the server and fills one shared list from the JSON reply.
 * Tapping a film order fetches its section price, then opens the payment screen or the
 * ticket-detail screen. Tapping an invitation order chains member, ticket and seat requests before
 * it opens seat selection or the paid-invitation detail screen. Callbacks read the instance fields
 * set at tap time and pass them on through XclSingleton, intent extras and the static FilmBean
 * arrays.
 */
package com.norvania.cinema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.norvania.cinema.adapter.MyOrderAdapter;
import com.norvania.cinema.adapter.MyOrderDataAdapter;
import com.norvania.cinema.adapter.MyOrderMerchantAdapter;
import com.norvania.cinema.bean.FilmBean;
import com.norvania.cinema.bean.MainActivityTab;
import com.norvania.cinema.dating.DatePaySuccessActivity;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.tool.XclSingleton;
import com.norvania.cinema.view.LoadingPage;

import io.rong.app.server.widget.LoadDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单：电影订单、商户订单、邀约订单
 */
public class MyOrderActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Cache that holds the "loginResult" object read by getData and the "DEMO_USERID" string used
	 * by the merchant, invitation and member requests.
	 */
	private ACache mCache;
	protected Toolbar myorder_toolbar;
	private TextView main_title;
	private RelativeLayout rl_open_side;
	private RelativeLayout rl_area;
	private ImageView open_side;
	private FrameLayout back_fl;
	private TextView tv_order_unget;
	private TextView tv_order_unpay;
	private TextView tv_order_finished;
	private TextView tv_order_return;
	private TextView tv_date_accepted;
	private TextView tv_date_payed;
	private TextView tv_date_canceled;

	private TextView tv_merchant_complete;
	private TextView tv_merchant_comment;

	private RelativeLayout rl_film;
	private RelativeLayout rl_date;
	private RelativeLayout rl_merchant;
	/**
	 * Status filters that getData derives from the film tab before each request; they are sent
	 * together with the member id.
	 */
	private String payment;
	private String ticket;
	private ListView mSlideListView;
	/**
	 * Rows of whichever list is showing. Each loader clears and refills it, and the item click
	 * handler indexes it by list position, so it must stay in step with the adapter currently set
	 * on mSlideListView.
	 */
	private List<JSONObject> jlist;
	private MyOrderAdapter mAdapter;
	private LinearLayout il_norder;
	private MyOrderDataAdapter oAdapter;
	private MyOrderMerchantAdapter moAdapter;
	/**
	 * Switched with showPageView: 0 before a reload, 2 once a reply has been handled, and 1 when a
	 * request or its parsing fails.
	 */
	private LoadingPage lp_orders;
	private String price;
	private String filmname;
	private String filmtime;
	private String sname;
	private String cname;
	private String ordercode;
	private String seat;
	private String phone;
	/**
	 * Status of the selected tab, sent with each list request; its meaning depends on type. Film:
	 * 0 unpaid, 1 awaiting pickup, 2 finished, 4 refunded. Invitation: 1 accepted, 2 paid, 3
	 * canceled. Merchant: 2 service complete, 1 comment. Callbacks read this field when their
	 * reply arrives, not when the request was sent.
	 */
	private int state = 1;
	/**
	 * Order kind read from the intent in init: 0 film, 1 merchant, 2 invitation. Only tab clicks
	 * change state afterwards; this field is not reassigned.
	 */
	private int type = 0;
	/**
	 * "system" value of the tapped showtime schedule, forwarded to the next screen under the key
	 * "system".
	 */
	private int sys;
	private String caddress;
	private String ordertype;
	private String ordertime;
	private String free;
	private String couponAmount;

	/**
	 * Set from the getSeats reply and forwarded to seat selection as "allowbuy".
	 */
	private String allowBuy;

	private String babyCode;

	private String tstatus;

	/**
	 * The baby_ fields, sex, sign and baby_code are filled by getMemberByCode on the
	 * accepted-invitation path and then sent to seat selection as extras.
	 */
	private String baby_portrail;

	private String baby_nick;

	private String sex;

	private String baby_birthday;

	private String sign;

	private String baby_code;

	private String babyprice;

	private String printno;

	private String ticketstatus;

	private String cinemaId;

	/**
	 * Read as an int from the tapped showtime schedule and forwarded unchanged as the
	 * "releaseTime" extra.
	 */
	private int releaseTime;

	private String verifyCode;

	private String clat;

	private String clng;

	private String language;

	/**
	 * Price and section ids of the tapped invitation showtime; getMemberByCode later hands both to
	 * getSeatData.
	 */
	private String priceId;

	private String sectionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		mCache = ACache.get(this);
		// init must run first, because it reads type, binds every view and creates jlist, and all
		// of these are used below.
		init();
		setSupportActionBar(myorder_toolbar);
		// First tab per kind: film starts on awaiting pickup (1), merchant on service complete
		// (2), invitation on accepted (1). Setting state here keeps it matched to the list that
		// reloads and item taps will use.
		if (type == 0) {
			state = 1;
			getData(1);
		} else if (type == 1) {
			state = 2;
			getMerchantData(2);
		} else if (type == 2) {
			state = 1;
			getDateData(1);
		}
		tv_order_unget.setOnClickListener(this);
		tv_order_unpay.setOnClickListener(this);
		tv_order_finished.setOnClickListener(this);
		tv_order_return.setOnClickListener(this);
		tv_date_accepted.setOnClickListener(this);
		tv_date_payed.setOnClickListener(this);
		tv_date_canceled.setOnClickListener(this);
		tv_merchant_complete.setOnClickListener(this);
		tv_merchant_comment.setOnClickListener(this);
		rl_open_side.setOnClickListener(this);
		// Reload from the error page resets the page view to 0, then repeats the request for the
		// current type and tab.
		lp_orders.setOnLoadClickListener(new LoadingPage.reloadingListener() {

			@Override
			public void onItemClick() {
				lp_orders.showPageView(0);
				if (type == 0) {
					getData(state);
				} else if (type == 1) {
					getMerchantData(state);
				} else if (type == 2) {
					getDateData(state);
				}
			}
		});
		// Taps act only on film (type 0) and invitation (type 2) lists; merchant rows do nothing
		// here.
		mSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (type == 0) {
					// Every field is read before getOrderData is called, because its callback
					// builds the next screen from them. Any missing key aborts the tap with a
					// toast, and no request is sent.
					try {
						price = jlist.get(position).getString("price");
						seat = jlist.get(position).getString("seatName");
						ordercode = jlist.get(position).getString("orderCode");
						printno = jlist.get(position).getString("printNo");
						verifyCode = jlist.get(position).getString("systemCode");
						filmname = jlist.get(position).getString("filmName");
						filmtime = jlist.get(position).getString("startTime");
						sname = jlist.get(position).getString("screenName");
						cname = jlist.get(position).getString("cinemaName");
						ordertype = jlist.get(position).getString("orderMode");
						tstatus = jlist.get(position).getString("ticketState");
						ordertime = jlist.get(position).getString("orderTime");
						couponAmount = jlist.get(position).getString("couponAmount");
						sys = jlist.get(position).getJSONObject(
								"showtimeSchedule").getInt("system");
						// Each film row carries the priceId of its showtime; the section-price
						// reply supplies cinema id, address, coordinates, phone and current server
						// time.
						getOrderData(jlist.get(position).getString("priceId"));
					} catch (Exception e) {
						Toast.makeText(MyOrderActivity.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT)
								.show();
					}
				} else if (type == 2) {
					// Showtime details land in fields that the seat-selection intent reads later.
					// price is the showtime total, while babyprice is the row's own price. A
					// failure here is only logged, and the state branch below still runs with
					// whatever fields were set before it.
					try {
						JSONObject jo = jlist.get(position).getJSONObject(
								"showtimeSchedule");
						ordercode = jlist.get(position).getString("orderCode");
						babyprice = jlist.get(position).getString("price");
						price = jo.getString("total");
						filmtime = jo.getString("startTime");
						priceId = jo.getString("priceId");

						filmname = jo.getString("filmName");
						sname = jo.getString("screenName");
						cname = jo.getString("cinemaName");
						caddress = jo.getString("address");
						
						free = jo.getString("free");
						sys = jo.getInt("system");
						releaseTime = jo.getInt("releaseTime");
						clat = jo.getString("lat");
						clng = jo.getString("lng");
						language = jo.getString("language");
						sectionId= jo.getString("sectionId");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Accepted invitations (state 1) go to member lookup and then seat selection.
					// Paid or canceled ones (state 2 or 3) first fetch the ticket order, so that
					// print and verification codes exist before the detail screen opens.
					if (state == 1) {
						try {
							getMemberByCode(jlist.get(position).getString("babyCode"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (state == 2 || state == 3) {
						try {
							JSONObject job = jlist.get(position).getJSONObject(
									"showtimeSchedule");
							
							// Besides repeating showtime fields already read above, this path also
							// reads phone and cinemaId, which only the detail screen uses.
							caddress = job.getString("address");
							clat = job.getString("lat");
							clng = job.getString("lng");
							ordercode = jlist.get(position).getString(
									"orderCode");
							babyprice = jlist.get(position).getString("price");
							sys = job.getInt("system");
							phone = job.getString("phone");
							cinemaId = job.getString("cinemaId");
							// babyCode must be set before getTicketOrder, since its success
							// callback passes this field to getMemberByCode.
							babyCode = jlist.get(position).getString("babyCode");
							getTicketOrder(jlist.get(position).getString("ticketOrderCode"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}
		});

	}

	/**
	 * Loads the seat map for a section and price id, stores allowBuy, and keeps the seats in the
	 * static FilmBean.seat_array. It then chains getPlanSeat with the same price id, which is why
	 * pid is final. A null reply shows a toast and page view 2. A parse failure shows page view 2
	 * without a toast, and seat selection is not opened.
	 */
	private void getSeatData(String sid,final String pid) {
		Map<String, String> params = ParserConfig.getSeatsParams(sid, pid);
		VolleyRequest.RequestPost(getApplicationContext(),MyApplication.getGetSeats(), "getSeats", params,
				new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						if (result != null) {
							try {
								JSONObject jo = new JSONObject(result);
								
								allowBuy = jo.getString("allowBuy");
								JSONArray ja = jo.getJSONArray("seats");
								
								// Seat selection reads this static array rather than an intent
								// extra, so it must be set before getPlanSeat opens that screen.
								FilmBean.seat_array = ja;
								getPlanSeat(pid);
							} catch (Exception e) {
								e.printStackTrace();
								lp_orders.showPageView(2);
							}

						} else {
							Toast.makeText(MyOrderActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT)
									.show();
							lp_orders.showPageView(2);
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						Toast.makeText(MyOrderActivity.this, "连接服务器出错，请稍后再试",
								Toast.LENGTH_SHORT).show();
						lp_orders.showPageView(2);
					}
				});
	}
	/**
	 * Fetches the sold-seat status for the plan and stores it in FilmBean.sold_seat_array. It then
	 * opens SelectMovieSeatActivity with every showtime and member field gathered by the earlier
	 * steps. A null reply, a parse failure or a request error only shows a toast.
	 */
	private void getPlanSeat(String planid) {
		Map<String, String> params = ParserConfig.getSeatStatusParams(planid);
		VolleyRequest.RequestPost(getApplicationContext(),MyApplication.getGetSeatStatus(), "getSeatStatus", params,
				new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						lp_orders.showPageView(2);
						if (result != null) {
							try {
								JSONArray ja = new JSONArray(result);
								FilmBean.sold_seat_array = ja;
								Intent it = new Intent(MyOrderActivity.this,
										SelectMovieSeatActivity.class);
								it.putExtra("cinemaname", cname);
								it.putExtra("standardPrice", price);
								it.putExtra("playtime", filmtime);
								it.putExtra("priceid",priceId);

								it.putExtra("filmname", filmname);
								it.putExtra("screenname", sname);
								it.putExtra("address", caddress);
								it.putExtra("free", free);
								it.putExtra("system", sys);
								it.putExtra("releaseTime", releaseTime);
								it.putExtra("phone", phone);
								it.putExtra("lat", clat);
								it.putExtra("lng", clng);
								it.putExtra("language", language);
								it.putExtra("allowbuy", allowBuy);
								// This cinemaId comes from the intent that launched this activity,
								// not from the cinemaId field.
								it.putExtra("cinemaId",getIntent().getStringExtra("cinemaId"));
								it.putExtra("seatcode", "");
								it.putExtra("limite", 2);
								it.putExtra("baby", true);
								it.putExtra("orderCode", ordercode);
								it.putExtra("baby_portrail", baby_portrail);
								it.putExtra("baby_nick", baby_nick);
								it.putExtra("baby_sex", sex);
								it.putExtra("baby_birthday", baby_birthday);
								it.putExtra("baby_price", babyprice);
								it.putExtra("baby_sign", sign);
								it.putExtra("baby_code", baby_code);
								it.putExtra("justbaby", true);
								startActivity(it);
								// Finishing here takes the order list off the back stack, so
								// leaving seat selection does not return to it.
								finish();
								
							} catch (Exception e) {
								lp_orders.showPageView(2);
								Toast.makeText(MyOrderActivity.this,
										"连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
							}

						} else {
							lp_orders.showPageView(2);
							Toast.makeText(MyOrderActivity.this, "连接服务器出错，请稍后再试",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						lp_orders.showPageView(2);
						Toast.makeText(MyOrderActivity.this, "连接服务器出错，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Looks up a ticket order by code to fill printno, verifyCode, ticketstatus and seat, then
	 * calls getMemberByCode with the babyCode field. The dialog is dismissed on every outcome. A
	 * parse failure is discarded, so the chain stops and no detail screen opens.
	 */
	private void getTicketOrder(String oCode) {
		LoadDialog.show(this, true);
		Map<String, String> params = ParserConfig.getTicketOrderByCodeParams(oCode);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetTicketOrderByCode(),
				"getTicketOrderByCode", params, new VolleyInterface(this.getApplication()) {
					@Override
					public void onMySuccess(String result) {
						if (result != null) {
							try {
								JSONObject j = new JSONObject(result);
								printno = j.getString("printNo");
								verifyCode = j.getString("systemCode");
								ticketstatus = j.getString("ticketState");
								seat = j.getString("seatName");
								getMemberByCode(babyCode);
							} catch (Exception e) {
							}
						}
						LoadDialog.dismiss( MyOrderActivity.this);
					}
					@Override
					public void onMyError(VolleyError error) {
						LoadDialog.dismiss(MyOrderActivity.this);	
					}
					
				});
	}
	
	/**
	 * Fetches a member by code together with the cached user id, then branches on the state field
	 * at reply time. State 1 stores the member profile and starts getSeatData. State 2 or 3 puts
	 * the collected order fields in XclSingleton and opens DatePaySuccessActivity. Other states,
	 * parse failures and request errors do nothing visible.
	 */
	private void getMemberByCode(final String memberCode) {
		Map<String, String> params = ParserConfig.getChat_getMemberByCodeParams(memberCode, mCache.getAsString("DEMO_USERID"));
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_getMemberByCode(),
				"chat_getMemberbyCode", params, new VolleyInterface(
						getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						try {
							// Member data sits under the reply's "result" object; a missing key
							// throws JSONException, which is only logged.
							JSONObject member = new JSONObject(result).getJSONObject("result");
							if (state == 1) {
								baby_portrail = member.getString("portrait");
								baby_nick = member.getString("nick");
								sex = member.getString("sex");
								baby_birthday = member.getString("birthday");
								sign = member.getString("sign");
								baby_code = member.getString("memberCode");
								getSeatData(sectionId, priceId);
							} else if (state == 2 || state == 3) {
								Intent it = new Intent(MyOrderActivity.this,DatePaySuccessActivity.class);
								XclSingleton.getInstance().put("printno", printno);
								XclSingleton.getInstance().put("verifyCode", verifyCode);
								XclSingleton.getInstance().put("ticketstatus", ticketstatus);
								XclSingleton.getInstance().put("filmname", filmname);
								XclSingleton.getInstance().put("filmtime", filmtime);
								XclSingleton.getInstance().put("screenname", sname);
								XclSingleton.getInstance().put("price", price);
								XclSingleton.getInstance().put("cinemaname", cname);
								XclSingleton.getInstance().put("cinemaaddress", caddress);
								XclSingleton.getInstance().put("lat", clat);
								XclSingleton.getInstance().put("lng", clng);
								XclSingleton.getInstance().put("ordercode", ordercode);
								XclSingleton.getInstance().put("seats", seat);
								XclSingleton.getInstance().put("phone", phone);
								XclSingleton.getInstance().put("cinemaId", cinemaId);
								XclSingleton.getInstance().put("system", sys);
								// These flags differ from the seat-selection path, which sends
								// "justbaby" true; "refund" is always false on this path.
								XclSingleton.getInstance().put("baby", true);
								XclSingleton.getInstance().put("justbaby", false);
								XclSingleton.getInstance().put("fromOrder",true);
								XclSingleton.getInstance().put("baby_price",babyprice);
								// This is the memberCode argument, not the baby_code field, which
								// this branch leaves unchanged.
								XclSingleton.getInstance().put("baby_code",memberCode);
								XclSingleton.getInstance().put("refund", false);
								startActivity(it);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
					}

				});
	}

	/**
	 * Loads invitation orders for the cached user and the given status; the parameter shadows the
	 * field, and callers pass the field's value. A null reply shows page view 1. An empty array
	 * shows il_norder and hides the list. Otherwise jlist is rebuilt and a new MyOrderDataAdapter
	 * is set.
	 */
	private void getDateData(int state) {
		// Reset to the list before the request, so an empty-state panel from an earlier tab does
		// not stay visible.
		il_norder.setVisibility(View.GONE);
		mSlideListView.setVisibility(View.VISIBLE);
		Map<String, String> params = ParserConfig.GetMemberInvitedOrder(mCache.getAsString("DEMO_USERID"),String.valueOf(state));
		VolleyRequest.RequestPost(getApplicationContext(),MyApplication.getInstance().getGetMemberInviteOrders(),
				"allAccompanyMembers", params, new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						try {
							lp_orders.showPageView(2);
							if (result != null) {
								JSONArray ja = new JSONObject(result)
										.getJSONArray("result");
								jlist.clear();
								if (ja.length() > 0) {
									for (int i = 0; i < ja.length(); i++) {
										jlist.add(ja.getJSONObject(i));
									}
									oAdapter = new MyOrderDataAdapter(
											MyOrderActivity.this, jlist);
									mSlideListView.setAdapter(oAdapter);

								} else {
									il_norder.setVisibility(View.VISIBLE);
									mSlideListView.setVisibility(View.GONE);
								}

							} else {
								lp_orders.showPageView(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							lp_orders.showPageView(1);
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						lp_orders.showPageView(1);
					}
				});

	}

	/**
	 * Fetches the section price for the tapped film order and branches on state. Tab 0 (unpaid)
	 * opens PayActivity, and every other film tab opens PaySuccessActivity. Values go through
	 * XclSingleton. Cinema id, address, coordinates and phone come from this reply; the rest come
	 * from fields set on tap.
	 */
	private void getOrderData(String priceid) {
		Map<String, String> params = ParserConfig.getSectionPriceByIdParams(priceid);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetSectionPriceById(),
				"getSectionpriceById", params,
				new VolleyInterface(getApplicationContext()) {
					@Override
					public void onMySuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							if (state == 0) {
								Intent intt = new Intent(MyOrderActivity.this,PayActivity.class);
								XclSingleton.getInstance().put("filmname", filmname);
								XclSingleton.getInstance().put("cinemaname", cname);
								XclSingleton.getInstance().put("screenname", sname);
								XclSingleton.getInstance().put("seat", seat);
								XclSingleton.getInstance().put("cinemaId", jo.getString("cinemaId"));
								XclSingleton.getInstance().put("prices", price);
								XclSingleton.getInstance().put("playtime",filmtime);
								XclSingleton.getInstance().put("ordercode", ordercode);
								XclSingleton.getInstance().put("free", jo.getString("free"));
								XclSingleton.getInstance().put("couponamount", couponAmount);
								XclSingleton.getInstance().put("baby", false);
								XclSingleton.getInstance().put("system", sys);
								XclSingleton.getInstance().put("address",jo.getString("address"));
								XclSingleton.getInstance().put("lat", jo.getString("lat"));
								XclSingleton.getInstance().put("lng", jo.getString("lng"));
								XclSingleton.getInstance().put("phone", jo.getString("phone"));
							
								// Elapsed time since the order was placed, measured on the server
								// clock. For example, currentTime 12:10:00 minus orderTime
								// 12:00:00 on the same day gives 600000 ms. Both strings must
								// match this pattern, or parse throws and the catch shows a toast.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								long otime = sdf.parse(jo.getString("currentTime")).getTime()
								             - sdf.parse(ordertime).getTime() ;
								intt.putExtra("currenttime", otime);
								
								startActivity(intt);
							} else {
								Intent it = new Intent(MyOrderActivity.this,PaySuccessActivity.class);
								XclSingleton.getInstance().put("printno", printno);
								XclSingleton.getInstance().put("verifyCode", verifyCode);
								XclSingleton.getInstance().put("ticketstatus", tstatus);
								XclSingleton.getInstance().put("filmname", filmname);
								XclSingleton.getInstance().put("filmtime",filmtime);
								XclSingleton.getInstance().put("screenname",sname);
								XclSingleton.getInstance().put("price", price);
								XclSingleton.getInstance().put("cinemaname", cname);
								XclSingleton.getInstance().put("cinemaaddress",jo.getString("address"));
								XclSingleton.getInstance().put("lat",jo.getString("lat"));
								XclSingleton.getInstance().put("lng",jo.getString("lng"));
								XclSingleton.getInstance().put("system", jo.getInt("system"));
								XclSingleton.getInstance().put("ordercode", ordercode);
								XclSingleton.getInstance().put("ordertype",ordertype);
								XclSingleton.getInstance().put("seats", seat);
								XclSingleton.getInstance().put("cinemaId",jo.getString("cinemaId"));
								XclSingleton.getInstance().put("fromOrder",true);
								XclSingleton.getInstance().put("phone", jo.getString("phone"));
								
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// Show start moved one hour earlier, in milliseconds, to serve as
								// the refund cutoff.
								Long starttime  = format.parse(jo.getString("startTime")).getTime() - 60*60*1000;
								Long nowtime = format.parse(jo.getString("currentTime")).getTime();
								
								// 退票须在开场前一小时以上
								if(state == 1 && 
										jo.getInt("refund") == 1 && 
										(starttime - nowtime) >= 0) {
									// Example: a show at 20:00 gives a cutoff of 19:00. At 18:30
									// the gap is +30 minutes, so refund is true when state is 1
									// and refund is 1. At 19:10 the gap is −10 minutes, so refund
									// is false. Other tabs never allow a refund.
									XclSingleton.getInstance().put("refund", true);
								} else {
									XclSingleton.getInstance().put("refund", false);
								}
								startActivity(it);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MyOrderActivity.this, "连接服务器失败，请稍后再试",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						Toast.makeText(MyOrderActivity.this, "连接服务器失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Maps the film tab to the (payment, ticket) filters: 0→(0,0), 1→(1,0), 2→(1,1), 4→(1,4). Any
	 * other value keeps the previous filters. The member id comes from the cached loginResult, and
	 * any exception before the request lands in the outer catch, which shows page view 1 and sends
	 * nothing.
	 */
	private void getData(int state) {
		try {
			if (state == 0) {
				payment = String.valueOf(0);
				ticket = String.valueOf(0);
			} else if (state == 1) {
				payment = String.valueOf(1);
				ticket = String.valueOf(0);
			} else if (state == 2) {
				payment = String.valueOf(1);
				ticket = String.valueOf(1);
			} else if (state == 4) {
				payment = String.valueOf(1);
				ticket = String.valueOf(4);
			}
			il_norder.setVisibility(View.GONE);
			mSlideListView.setVisibility(View.VISIBLE);
			JSONObject loginResult = mCache.getAsJSONObject("loginResult");
			String customerId = loginResult.getString("memberId");
			Map<String, String> params = ParserConfig.getTicketOrdersParams(customerId, payment, ticket);
			VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetTicketOrders(),
					"getTicketOrders", params,
					new VolleyInterface(getApplicationContext()) {

						@Override
						public void onMySuccess(String result) {
							// Page view 2 is set before parsing, so a parse failure replaces it
							// with 1.
							lp_orders.showPageView(2);
							try {
								JSONArray ja = new JSONObject(result)
										.getJSONArray("list");
								jlist.clear();
								if (ja.length() > 0) {
									for (int i = 0; i < ja.length(); i++) {
										jlist.add(ja.getJSONObject(i));
									}
									mAdapter = new MyOrderAdapter(
											MyOrderActivity.this, jlist);
									mSlideListView.setAdapter(mAdapter);

								} else {
									il_norder.setVisibility(View.VISIBLE);
									mSlideListView.setVisibility(View.GONE);
								}

							} catch (Exception e) {
								e.printStackTrace();
								lp_orders.showPageView(1);
							}

						}

						@Override
						public void onMyError(VolleyError error) {
							lp_orders.showPageView(1);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			lp_orders.showPageView(1);
		}

	}

	/**
	 * Reads the order kind, binds the views, and makes only the matching tab row visible, with a
	 * title per kind. It also hides the area selector and the back frame, and gives the side
	 * button a left arrow; onClick finishes the activity when that button is tapped.
	 */
	private void init() {
		type = getIntent().getIntExtra("state", 0);
		myorder_toolbar = (Toolbar) findViewById(R.id.myorder_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		open_side = (ImageView) findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);

		tv_order_unget = (TextView) findViewById(R.id.tv_order_unget);
		tv_order_unpay = (TextView) findViewById(R.id.tv_order_unpay);
		tv_order_finished = (TextView) findViewById(R.id.tv_order_finished);
		tv_order_return = (TextView) findViewById(R.id.tv_order_return);
		tv_date_accepted = (TextView) findViewById(R.id.tv_date_accepted);
		tv_date_payed = (TextView) findViewById(R.id.tv_date_payed);
		tv_date_canceled = (TextView) findViewById(R.id.tv_date_canceled);
		tv_merchant_complete = (TextView) findViewById(R.id.tv_merchant_complete);
		tv_merchant_comment = (TextView) findViewById(R.id.tv_merchant_comment);
		// Created here, before onCreate starts any request whose callback fills it.
		jlist = new ArrayList<JSONObject>();

		rl_film = (RelativeLayout) findViewById(R.id.rl_film);
		rl_date = (RelativeLayout) findViewById(R.id.rl_date);
		rl_merchant = (RelativeLayout) findViewById(R.id.rl_merchant);

		if (type == 0) {
			main_title.setText("电影订单");
			rl_film.setVisibility(View.VISIBLE);
			rl_date.setVisibility(View.GONE);
			rl_merchant.setVisibility(View.GONE);
		} else if (type == 1) {
			main_title.setText("商户订单");
			rl_film.setVisibility(View.GONE);
			rl_date.setVisibility(View.GONE);
			rl_merchant.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			main_title.setText("邀约订单");
			rl_film.setVisibility(View.GONE);
			rl_date.setVisibility(View.VISIBLE);
			rl_merchant.setVisibility(View.GONE);
		}
		mSlideListView = (ListView) findViewById(R.id.list_view);
		lp_orders = (LoadingPage) findViewById(R.id.lp_orders);
		il_norder = (LinearLayout) findViewById(R.id.il_norder);
	}

	/**
	 * Each tab click highlights its own tab with white text and a filled background, resets the
	 * sibling tabs to yellow text, sets state, and reloads that list. Film and invitation tabs
	 * reuse the same state numbers with different meanings; init shows only the tab row that
	 * matches type, so a click always fits the current kind.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_order_unget:
			// 待取票
			tv_order_unget.setBackgroundResource(R.drawable.order_unget_bg);
			tv_order_unget.setTextColor(Color.parseColor("#ffffff"));
			tv_order_unpay.setBackgroundResource(R.drawable.order_unpay_bg);
			tv_order_unpay.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_order_finished.setBackgroundResource(R.drawable.order_unpay_bg);
			tv_order_finished.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_order_return.setBackgroundDrawable(null);
			tv_order_return.setTextColor(getResources().getColor(R.color.textColorYellow));
			state = 1;
			getData(state);
			break;
		case R.id.tv_order_unpay:
			// 待付款
			tv_order_return.setBackgroundDrawable(null);
			tv_order_return.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_order_finished.setBackgroundResource(R.drawable.order_unpay_bg);
			tv_order_finished.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_order_unpay.setBackgroundResource(R.drawable.order_unpay_red_bg);
			tv_order_unpay.setTextColor(Color.parseColor("#ffffff"));
			tv_order_unget.setBackgroundDrawable(null);
			tv_order_unget.setTextColor(getResources().getColor(R.color.textColorYellow));
			state = 0;
			getData(state);
			break;
		case R.id.tv_order_finished:
			// 已完成
			tv_order_finished.setBackgroundResource(R.drawable.order_unpay_red_bg);
			tv_order_finished.setTextColor(Color.parseColor("#ffffff"));
			tv_order_return.setBackgroundDrawable(null);
			tv_order_return.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_order_unpay.setBackgroundResource(R.drawable.order_unpay_bg);
			tv_order_unpay.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_order_unget.setBackgroundDrawable(null);
			tv_order_unget.setTextColor(getResources().getColor(R.color.textColorYellow));
			state = 2;
			getData(state);
			break;
		case R.id.tv_order_return:
			// 已退款
			tv_order_return.setBackgroundResource(R.drawable.order_finished_bg);
			tv_order_return.setTextColor(Color.parseColor("#ffffff"));
			tv_order_unpay.setBackgroundResource(R.drawable.order_unpay_bg);
			tv_order_unpay.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_order_finished.setBackgroundResource(R.drawable.order_unpay_bg);
			tv_order_finished.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_order_unget.setBackgroundDrawable(null);
			tv_order_unget.setTextColor(getResources().getColor(R.color.textColorYellow));
			state = 4;
			getData(state);
			break;
		case R.id.tv_date_accepted:
			// 接受邀请
			tv_date_accepted.setBackgroundResource(R.drawable.order_unget_bg);
			tv_date_accepted.setTextColor(Color.parseColor("#ffffff"));
			tv_date_payed.setBackgroundResource(R.drawable.order_unpay_bg);
			tv_date_payed.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_date_canceled.setBackgroundDrawable(null);
			tv_date_canceled.setTextColor(getResources().getColor(R.color.textColorYellow));
			state = 1;
			getDateData(state);
			break;
		case R.id.tv_date_payed:
			// 付款成功
			tv_date_accepted.setBackgroundDrawable(null);
			tv_date_accepted.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_date_payed.setBackgroundResource(R.drawable.order_unpay_red_bg);
			tv_date_payed.setTextColor(Color.parseColor("#ffffff"));
			tv_date_canceled.setBackgroundDrawable(null);
			tv_date_canceled.setTextColor(getResources().getColor(R.color.textColorYellow));
			state = 2;
			getDateData(state);
			break;
		case R.id.tv_date_canceled:
			// 已取消
			tv_date_canceled.setBackgroundResource(R.drawable.order_finished_bg);
			tv_date_canceled.setTextColor(Color.parseColor("#ffffff"));
			tv_date_payed.setBackgroundResource(R.drawable.order_unpay_bg);
			tv_date_payed.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_date_accepted.setBackgroundDrawable(null);
			tv_date_accepted.setTextColor(getResources().getColor(R.color.textColorYellow));
			state = 3;
			getDateData(state);
			break;
		case R.id.tv_merchant_complete:
			// 服务完成
			tv_merchant_complete.setBackgroundResource(R.drawable.order_unget_bg);
			tv_merchant_complete.setTextColor(Color.parseColor("#ffffff"));
			tv_merchant_comment.setBackgroundDrawable(null);
			tv_merchant_comment.setTextColor(getResources().getColor(R.color.textColorYellow));
			state = 2;
			getMerchantData(state);
			break;
		case R.id.tv_merchant_comment:
			// 评论
			tv_merchant_comment.setBackgroundResource(R.drawable.order_finished_bg);
			tv_merchant_comment.setTextColor(Color.parseColor("#ffffff"));
			tv_merchant_complete.setBackgroundDrawable(null);
			tv_merchant_complete.setTextColor(getResources().getColor(R.color.textColorYellow));
			state = 1;
			getMerchantData(state);
			break;
		// Sets the main screen's tab to 0 and then finishes, returning to whatever is below this
		// activity.
		case R.id.rl_open_side:
			MainActivityTab.tab = 0;
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Loads merchant orders for the cached user id and the given status, handling empty and
	 * non-empty replies the same way as getDateData. Only a JSONException or a request error
	 * switches to page view 1.
	 */
	private void getMerchantData(int state) {
		il_norder.setVisibility(View.GONE);
		mSlideListView.setVisibility(View.VISIBLE);
		Map<String, String> params = ParserConfig.GetMemberMerchantOrders(
				mCache.getAsString("DEMO_USERID"), String.valueOf(state));
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetMemberMerchantOrders(),
				"getmm", params, new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						try {
							lp_orders.showPageView(2);
							JSONArray ja = new JSONObject(result)
									.getJSONArray("result");
							jlist.clear();
							if (ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									jlist.add(ja.getJSONObject(i));
								}
								moAdapter = new MyOrderMerchantAdapter(
										MyOrderActivity.this, jlist);
								mSlideListView.setAdapter(moAdapter);

							} else {
								il_norder.setVisibility(View.VISIBLE);
								mSlideListView.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							lp_orders.showPageView(1);
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						lp_orders.showPageView(1);
					}
				});
	}
	
	
	/**
	 * Reloads the current kind and tab when an "action.refreshorder" broadcast arrives, so any
	 * sender of that action can refresh this list after changing an order.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.refreshorder")) {
				if (type == 0) {
					getData(state);
				} else if (type == 1) {
					getMerchantData(state);
				} else if (type == 2) {
					getDateData(state);
				}
			}

		}
	};
	
	/**
	 * Registers the refresh receiver on each resume; onDestroy unregisters it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshorder");
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
		System.gc();
	}
}
