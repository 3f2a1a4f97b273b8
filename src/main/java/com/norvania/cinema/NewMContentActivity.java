/*
 * Shows one merchant's detail page and lets a logged-in user pay, comment, call, navigate and grab
 * ticket activities. onCreate binds the views through init, resolves the merchant id from the
 * launch intent, and starts two independent requests: getData fills the details, tag chips,
 * activity list and image carousel, and getMerchantComments fills the first-comment block.
 * Login-gated actions read the cached "loginOk" flag and the "loginResult" JSON from ACache. A
 * grab runs through several steps: the activity adapter calls click, then secKillTicket, then a
 * success dialog, then showPopShare, then the share callback, then activeticket, which opens the
 * coupon list. When there are activities, a TimeCounter counts down to the nearest one and reloads
 * the details when it finishes.
 */
package com.norvania.cinema;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.easeui.alert.SweetAlertDialog;
import com.norvania.cinema.adapter.TicketActivesAdapter;
import com.norvania.cinema.bean.ADInfo;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.CountDownTimerUtil;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.Util;
import com.norvania.cinema.tool.ViewFactory;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.CircularImage;
import com.norvania.cinema.view.CycleViewPager;
import com.norvania.cinema.view.ListViewForScrollView;
import com.norvania.cinema.view.MaskedImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.rong.app.server.widget.LoadDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the TicketActivesAdapter callback in getData, so taps on activity rows arrive in
 * click(View).
 */
public class NewMContentActivity extends BaseActivity implements
		TicketActivesAdapter.Callback {
	/**
	 * Copied from the chosen activity's "couponType" in click; secKillTicket uses the free-ticket
	 * title for 0 and the discount title for any other value.
	 */
	private int coupontype;
	private TextView nm_name_tv, nm_comment_time;
	/**
	 * memberCode of the first comment in the latest comments response; it stays null until a
	 * response with a count of 1 or more arrives.
	 */
	private String commenterId;
	private CircularImage nm_comment_head;
	private ImageView add_nm_comment;
	private TextView nm_price_tv;
	private TextView nm_address_tv, nm_comment;
	private RatingBar nm_ratingBar, nm_comment_ratingBar;
	private TextView nm_introduce_tv;
	/**
	 * Set only by a successful grab in secKillTicket and read by the share success callback to
	 * activate that coupon.
	 */
	private String couponcode;
	private TextView nm_open_tv;
	private TextView nm_commemt_count;
	private TextView nm_commemt_nick;
	private TextView nmc_activityremark_tv;
	private TextView nm_comment_content;
	private TextView nm_check_more;
	private ImageView nmc_activity_iv;
	private LinearLayout ll_nm_first;
	private Button nm_paybutton;
	private LinearLayout nm_tese_gallery;
	private ListViewForScrollView lv_nm_ticketactives;
	private RelativeLayout nm_phone_iv;
	private LinearLayout nm_address_iv;
	private ACache mCache;
	/**
	 * Gallery URLs refilled by getData and consumed by initialize; its order decides the carousel
	 * order.
	 */
	private List<String> images = new ArrayList<String>();
	/**
	 * Carousel page views; with more than one image it holds two extra wrap-around pages besides
	 * one page per image.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * Raw activity objects in server order; cleared and refilled on each details load, and indexed
	 * by the row view's tag in click.
	 */
	private List<JSONObject> ticketActives = new ArrayList<JSONObject>();
	private TicketActivesAdapter ticketActivesAdapter;
	private CycleViewPager backdrop;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String merchantId;
	/**
	 * Read only from the "mp" JSON extra, so it stays null when the screen is opened with a plain
	 * "merchantId" extra.
	 */
	private String merchantlogo;
	private String merchantName;
	/**
	 * Activity id of the last tapped row; secKillTicket sends it and the share target URL embeds
	 * it.
	 */
	private String mtaId;

	/**
	 * Filled by getData from "phone"; both dial paths build a "tel:" URI from it.
	 */
	private String merchantPhone;
	/**
	 * Created on each details load that has activities; its onFinish triggers another getData.
	 */
	private TimeCounter timeCounter;
	/**
	 * Request code matched in onRequestPermissionsResult to continue a dial that waited for
	 * CALL_PHONE.
	 */
	private static final int MY_PERMISSIONS_REQUEST_PHONE = 2;

	/**
	 * Sets up the toolbar with an up arrow, binds views, resolves the merchant id, starts the
	 * loads and wires the click listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_mcontent);
		mCache = ACache.get(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.nmtoolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must run before the loads and listeners below, because their callbacks write to the view
		// fields it assigns.
		init();
		// The JSON "mp" extra wins; only when it is null or empty is the extras bundle searched
		// for a plain "merchantId" string.
		String mp = getIntent().getStringExtra("mp");
		
		if (TextUtils.isEmpty(mp)) {
			Bundle bun = getIntent().getExtras();
			if (bun != null) {
				Set<String> keySet = bun.keySet();
				// Bundle keys are unique, so at most one match is found and getData runs at most
				// once from this loop.
				for (String key : keySet) {
					if (key.equals("merchantId")) {
						merchantId = bun.getString(key);
						getData(merchantId);
					}
				}
			}
		} else {
			try {
				// All three keys are required. If "merchantLogo" is missing, merchantId is already
				// set but getData is skipped, so only the comments below load.
				JSONObject jb = new JSONObject(mp);
				merchantId = jb.getString("merchantId");
				merchantlogo=jb.getString("merchantLogo");
				merchantName=jb.getString("merchantName");
				getData(merchantId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Comments load independently of details, even when getData was not started.
		if(!TextUtils.isEmpty(merchantId)){
			getMerchantComments(merchantId);
		}

		// Without the CALL_PHONE grant this only asks for it, and onRequestPermissionsResult
		// performs the dial when the grant arrives.
		nm_phone_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断是否有权限
				if (ContextCompat.checkSelfPermission(
						NewMContentActivity.this,
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					// 请求权限
					ActivityCompat
							.requestPermissions(
									NewMContentActivity.this,
									new String[] { Manifest.permission.CALL_PHONE },
									MY_PERMISSIONS_REQUEST_PHONE);
				} else {
					// ACTION_DIAL opens the dialer with the number filled in; the user still
					// places the call.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + merchantPhone);
					intent.setData(data);
					startActivity(intent);
				}
			}
		});
		nm_paybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here an empty flag or the exact text "false" counts as logged out; the comment
				// and avatar handlers instead treat anything but "true" as logged out.
				if (TextUtils.isEmpty(mCache.getAsString("loginOk"))
						|| mCache.getAsString("loginOk").equals("false")) {
					new SweetAlertDialog(
							NewMContentActivity.this,
							SweetAlertDialog.WARNING_TYPE)
							.setTitleText("系统提示").setContentText("您暂未登陆，请登录后继续操作，是否立即登录？")
							.setCancelText("取消").setConfirmText("确认")
							.showCancelButton(true)
							.setCancelClickListener(

							new SweetAlertDialog.OnSweetClickListener() {
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							})
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sweetAlertDialog) {
											Intent intent = new Intent(
													NewMContentActivity.this,
													LoginActivity.class);
											startActivity(intent);
											sweetAlertDialog.dismiss();
										}
									}).show();
				} else {
					// Needs a cached "loginResult" object with "memberId"; a missing key is caught
					// and no request is sent.
					try {
						getPosPayinfo(
								mCache.getAsJSONObject("loginResult")
										.getString("memberId"), merchantId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		add_nm_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same login prompt as the pay button; confirming opens LoginActivity and leaves
				// this screen on the back stack.
				if (TextUtils.isEmpty(mCache.getAsString("loginOk"))
						|| !mCache.getAsString("loginOk").equals("true")) {
					new SweetAlertDialog(
							NewMContentActivity.this,
							SweetAlertDialog.WARNING_TYPE)
							.setTitleText("系统提示").setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
							.setCancelText("取消").setConfirmText("确认")
							.showCancelButton(true)
							.setCancelClickListener(

									new SweetAlertDialog.OnSweetClickListener() {
										public void onClick(
												SweetAlertDialog sDialog) {
											sDialog.dismiss();
										}
									})
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sweetAlertDialog) {
											Intent intent = new Intent(
													NewMContentActivity.this,
													LoginActivity.class);
											startActivity(intent);
											sweetAlertDialog.dismiss();
										}
									}).show();
				} else {
					// Request code 0 is shared with the "more comments" screen; onActivityResult
					// reloads comments on RESULT_OK regardless of the code.
					Intent intt = new Intent(NewMContentActivity.this,
							TalkingActivity.class);
					intt.putExtra("merchantId", merchantId);
					startActivityForResult(intt, 0);
				}
			}
		});

		// Tapping the first comment's avatar opens that commenter's detail page once the user is
		// logged in.
		nm_comment_head
				.setMaskImageViewListener(new MaskedImage.MaskedOnClickListener() {
					@Override
					public void onclick() {
						if (TextUtils.isEmpty(mCache.getAsString("loginOk"))
								|| !mCache.getAsString("loginOk").equals("true")) {
							new SweetAlertDialog(
									NewMContentActivity.this,
									SweetAlertDialog.WARNING_TYPE)
									.setTitleText("系统提示")
									.setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
									.setCancelText("取消")
									.setConfirmText("确认")
									.showCancelButton(true)
									.setCancelClickListener(

											new SweetAlertDialog.OnSweetClickListener() {
												public void onClick(
														SweetAlertDialog sDialog) {
													sDialog.dismiss();
												}
											})
									.setConfirmClickListener(
											new SweetAlertDialog.OnSweetClickListener() {
												@Override
												public void onClick(
														SweetAlertDialog sweetAlertDialog) {
													Intent intent = new Intent(
															NewMContentActivity.this,
															LoginActivity.class);
													startActivity(intent);
													sweetAlertDialog.dismiss();
												}
											}).show();
						} else {
							Intent it = new Intent(NewMContentActivity.this,
									AccompanyDetailActivity.class);

							// commenterId is the first commenter's memberCode, set by
							// getMerchantComments.
							it.putExtra("memberid", commenterId);

							startActivity(it);
						}
					}
				});
	}

	/**
	 * Posts the member and merchant ids and, on any non-null response, hands the raw response text
	 * to MerchantPayActivity unparsed. Network errors are ignored without feedback.
	 */
	private void getPosPayinfo(String memberid, final String merchantid) {

		Map<String, String> params = ParserConfig.getPosPayInfoParams(memberid,
				merchantid);

		VolleyRequest.RequestPost(getApplicationContext(), MyApplication
				.getInstance().getGetPosPayInfo(), "getPosPayinfo", params,
				new VolleyInterface(getApplicationContext()) {
					@Override
					public void onMySuccess(String result) {
						if (result != null) {
							try {
								Intent it = new Intent(NewMContentActivity.this,
										MerchantPayActivity.class);
								it.putExtra("result", result);
								// Uses the merchantId field rather than the merchantid parameter;
								// callers pass the same value.
								it.putExtra("merchantId", merchantId);
								it.putExtra("merchantName", merchantName);
								startActivity(it);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onMyError(VolleyError error) {
					}
				});
	}

	/**
	 * GETs the details URL, built by appending the ParserConfig query to the base address. A
	 * missing key or bad number anywhere in the success path lands in the catch, which, like a
	 * network error, shows a toast and closes the screen.
	 */
	private void getData(String value) {
		LoadDialog.show(this);
		final String url = MyApplication.getInstance().getGetMerchantDetails()
				+ ParserConfig.getMerchantDetailsParams(value);
		VolleyRequest.RequestGet(getApplicationContext(), url,
				"getMerchantContent",
				new VolleyInterface(getApplicationContext()) {
					@Override
					public void onMySuccess(String result) {
						LoadDialog.dismiss(NewMContentActivity.this);
						try {
							final JSONObject jo = new JSONObject(result);
							// getString throws on an absent key, so each of these fields is
							// mandatory for the page to stay open.
							merchantName = jo.getString("merchantName");
							nm_name_tv.setText(merchantName);
							nm_price_tv
									.setText("￥" + jo.getString("perCapita"));
							nm_address_tv.setText(jo.getString("address"));
							merchantPhone = jo.getString("phone");
							nm_open_tv.setText(jo.getString("businessHours"));
							// A JSON null comes back from getString as the text "null", which this
							// check replaces with a placeholder.
							if (jo.getString("remark") != null
									&& !jo.getString("remark")
											.equals("null")) {
								nm_introduce_tv.setText(jo.getString("remark"));
							} else {
								nm_introduce_tv.setText("无");
							}

							// The star text must parse as a number, e.g. "4.5" becomes a rating of
							// 4.5.
							nm_ratingBar.setRating((float) Double
									.parseDouble(jo.getString("star")));

							// Runs of whitespace separate tags, e.g. "wifi  parking" gives two
							// chips. The old chips are removed first so a timer reload does not
							// duplicate them.
							if (!TextUtils
									.isEmpty(jo.getString("tag").trim())) {
								nm_tese_gallery.removeAllViews();
								final String[] tags = jo.getString("tag")
										.trim().split("\\s+");

								for (int i = 0; i < tags.length; i++) {
									TextView view = new TextView(
											NewMContentActivity.this);
									view.setText(tags[i]);
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									// setMargins参数：left, top, right, bottom.
									params.setMargins(5, 10, 5, 10);
									view.setLayoutParams(params);
									view.setGravity(Gravity.CENTER);
									view.setPadding(10, 0, 10, 0);

									view.setTextColor(Color.parseColor("#88000000"));
									view.setTextSize(12);
									view.setBackgroundResource(R.drawable.gradient_bg);
									nm_tese_gallery.addView(view);
								}
							}
							// Cleared before refilling so a reload from TimeCounter replaces rows
							// instead of appending them.
							ticketActives.clear();
							if (jo.getJSONArray("ticketActives").length() >= 1) {
								// Starts the search for the nearest upcoming start at
								// Integer.MAX_VALUE milliseconds, about 24.8 days. Only activities
								// whose startTime is still ahead of their own currentTime can
								// lower it. For example, currentTime 1000 with startTimes 5000 and
								// 3000 gives minTime = 2000. If none is ahead, the timer still runs for
								// the full MAX_VALUE span.
								long minTime = Integer.MAX_VALUE;

								for (int k = 0; k < jo.getJSONArray(
										"ticketActives").length(); k++) {
									ticketActives.add(jo.getJSONArray("ticketActives")
											.getJSONObject(k));
									// Both times come from each activity's own JSON as numeric
									// strings, so the gap uses the server's clock, not the
									// device's.
									Long currentTime = Long.parseLong(jo
											.getJSONArray("ticketActives")
											.getJSONObject(k)
											.getString("currentTime"));
									Long startTime = Long.parseLong(jo
											.getJSONArray("ticketActives")
											.getJSONObject(k)
											.getString("startTime"));
									if (startTime > currentTime) {
										long gap = startTime - currentTime;
										if (gap < minTime)
											minTime = gap;
									}
								}
								// Ticks once per second; onTick only checks whether the screen is
								// closing, and onFinish reloads the details.
								timeCounter = new TimeCounter(minTime, 1000);
								timeCounter.start();
								// A fresh adapter per load, with this activity as both Context and
								// callback, binds the refilled list.
								ticketActivesAdapter = new TicketActivesAdapter(
										NewMContentActivity.this, ticketActives,
										NewMContentActivity.this);
								lv_nm_ticketactives.setAdapter(ticketActivesAdapter);

							} else {
								// With zero activities no timer is started and the list is hidden.
								lv_nm_ticketactives.setVisibility(View.GONE);
							}

							// Comma-separated URLs, e.g. "a.jpg,b.jpg" gives two carousel images.
							String[] foodpics = jo.getString("gallery").split(
									",");
							images.clear();
							if (foodpics.length >= 1) {
								for (int i = 0; i < foodpics.length; i++) {
									images.add(foodpics[i]);
								}
							}
							// Runs only after images is refilled, since initialize builds the
							// carousel from it.
							initialize();
							// The listener captures this response object, so the map opens with
							// the lat, lng and name of the latest load.
							nm_address_iv.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent it = new Intent(
													NewMContentActivity.this,
													TencentMapActivity.class);
											try {
												it.putExtra("lat",
														jo.getString("lat"));
												it.putExtra("lng",
														jo.getString("lng"));
												it.putExtra("title",
														jo.getString("merchantName"));
												startActivity(it);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
						} catch (Exception e1) {
							// Reached by any parse failure above, including missing keys, so
							// incomplete details close the screen.
							e1.printStackTrace();
							Toast.makeText(NewMContentActivity.this,
									"连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
							finish();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						LoadDialog.dismiss(NewMContentActivity.this);
						Toast.makeText(NewMContentActivity.this, "连接服务器失败，请重试",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});

	}

	/**
	 * Posts the merchant id with the fixed ParserConfig arguments 1 and 2. A response of count 0
	 * or a non-zero code shows the empty placeholder; otherwise the first list entry fills the
	 * single comment block.
	 */
	private void getMerchantComments(String value) {

		final Map<String, String> params = ParserConfig.getMerchantComments(1,
				2, value);

		final String url = MyApplication.getGetMerchantComments();

		VolleyRequest.RequestPost(getApplicationContext(), url,
				"getMerchantComments", params,
				new VolleyInterface(getApplicationContext()) {
					@Override
					public void onMySuccess(String result) {
						// Also dismisses the shared LoadDialog, whichever request finishes first.
						LoadDialog.dismiss(NewMContentActivity.this);
						try {
							JSONObject jo = new JSONObject(result);
							// Any non-zero code is treated the same as having no comments.
							if (jo.getInt("code") != 0) {
								nm_comment.setText("暂无评论");
								ll_nm_first.setVisibility(View.GONE);
							} else {
								JSONObject jb = jo.getJSONObject("result");
								if (jb.getInt("count") == 0) {
									nm_comment.setText("暂无评论");
									ll_nm_first.setVisibility(View.GONE);
								} else if (jb.getInt("count") == 1) {
									// With exactly one comment there is nothing more to see, so
									// the "more" link is hidden.
									nm_commemt_count.setText("(1)");
									nm_check_more.setVisibility(View.GONE);
									ll_nm_first.setVisibility(View.VISIBLE);
									JSONObject job = jb.getJSONArray("list")
											.getJSONObject(0);
									commenterId = job.getString("memberCode");
									imageLoader.displayImage(
											job.getString("portrait"),
											nm_comment_head, options);
									nm_commemt_nick.setText(job
											.getString("nick"));
									nm_comment_ratingBar
											.setRating((float) Double
													.parseDouble(job
															.getString("star")));
									nm_comment_content.setText(job
											.getString("content"));
									nm_comment_time.setText(job
											.getString("createTime"));
								} else if (jb.getInt("count") > 1) {
									// The total comes from "count", e.g. a count of 7 shows "(7)",
									// while only list entry 0 is displayed.
									nm_commemt_count.setText("(" + jb.getInt("count")
											+ ")");
									nm_check_more.setVisibility(View.VISIBLE);
									ll_nm_first.setVisibility(View.VISIBLE);
									JSONObject job = jb.getJSONArray("list")
											.getJSONObject(0);
									commenterId = job.getString("memberCode");
									imageLoader.displayImage(
											job.getString("portrait"),
											nm_comment_head, options);
									nm_commemt_nick.setText(job
											.getString("nick"));
									nm_comment_ratingBar
											.setRating((float) Double
													.parseDouble(job
															.getString("star")));
									nm_comment_content.setText(job
											.getString("content"));
									nm_comment_time.setText(job
											.getString("createTime"));
									// Opens the full message list with request code 0; returning
									// RESULT_OK reloads this block.
									nm_check_more
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent it = new Intent(
															NewMContentActivity.this,
															MerchantMessagesActivity.class);
													it.putExtra("merchantId",
															merchantId);
													startActivityForResult(it, 0);
												}
											});
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						// On failure the block is reset to the empty state and a toast is shown.
						nm_comment.setText("暂无评论");
						ll_nm_first.setVisibility(View.GONE);
						LoadDialog.dismiss(NewMContentActivity.this);

						Toast.makeText(NewMContentActivity.this, "获取评论列表失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Only resultCode is checked, so RESULT_OK from either child screen reloads the comments;
	 * other results do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			if(!TextUtils.isEmpty(merchantId)){
				getMerchantComments(merchantId);
			}
		default:
			break;
		}
	}

	/**
	 * Countdown toward the nearest activity start; it reloads the merchant details when the
	 * countdown ends.
	 */
	class TimeCounter extends CountDownTimerUtil {

		public TimeCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Cancels itself once the activity is finishing, so onFinish does not run after the screen
		 * is closed.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			if (isFinishing()) {
				this.cancel();
			}
		}

		/**
		 * Reloads using the "mp" extra only. When the screen was opened with a plain "merchantId"
		 * extra, parsing the null "mp" throws, the exception is caught, and no reload happens.
		 */
		@Override
		public void onFinish() {
			final String mp = getIntent().getStringExtra("mp");
			try {
				final JSONObject jb = new JSONObject(mp);
				merchantId = jb.getString("merchantId");
				getData(merchantId);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Rebuilds the carousel from images into infos and views, then passes both to the
	 * CycleViewPager fragment found by id.
	 */
	@SuppressLint("NewApi")
	private void initialize() {

		backdrop = (CycleViewPager) getFragmentManager().findFragmentById(
				R.id.backdrop);

		infos.clear();
		views.clear();
		for (int i = 0; i < images.size(); i++) {
			ADInfo info = new ADInfo();
			info.setUrl(images.get(i));
			info.setContent("图片-->" + i);
			infos.add(info);
		}
		// With no images neither branch runs, and the carousel keeps whatever it had.
		if (infos.size() == 1) {
			views.add(ViewFactory.getImageView(NewMContentActivity.this,
					infos.get(0).getUrl()));
			// A single image gets no cycling and no automatic scrolling.
			backdrop.setCycle(false);
			backdrop.setData(views, infos, mAdCycleViewListener);
			backdrop.setWheel(false);
			backdrop.setTime(2000);
			backdrop.setIndicatorCenter();// 指示器居中
		} else if (infos.size() > 1) {
			// 将最后一个ImageView添加进来
			views.add(ViewFactory.getImageView(NewMContentActivity.this,
					infos.get(infos.size() - 1).getUrl()));
			for (int i = 0; i < infos.size(); i++) {
				views.add(ViewFactory.getImageView(NewMContentActivity.this,
						infos.get(i).getUrl()));
			}
			// 将第一个ImageView添加进来
			views.add(ViewFactory.getImageView(NewMContentActivity.this,
					infos.get(0).getUrl()));
			// Cycling relies on the wrap-around pages added above. For images A, B, C the views
			// are C, A, B, C, A, so five pages serve three infos.
			backdrop.setCycle(true);
			backdrop.setData(views, infos, mAdCycleViewListener);
			backdrop.setWheel(true);
			backdrop.setTime(3000);
			backdrop.setIndicatorCenter();// 指示器居中
		}

	}

	/**
	 * Image clicks only show a toast, and only while the carousel is in cycle mode.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			if (backdrop.isCycle()) {
				position = position - 1;
				Toast.makeText(NewMContentActivity.this,
						"position-->" + info.getContent(), Toast.LENGTH_SHORT)
						.show();
			}
		}

	};

	/**
	 * Binds the layout views and image loader options; it needs setContentView to have run first.
	 */
	private void init() {
		nm_name_tv = (TextView) findViewById(R.id.nm_name_tv);// 商家名字
		nm_price_tv = (TextView) findViewById(R.id.nm_price_tv);// 人价

		nm_address_tv = (TextView) findViewById(R.id.nm_address_tv);// 商家地址
		nm_ratingBar = (RatingBar) findViewById(R.id.nm_ratingBar);// 评星
		nm_comment_ratingBar = (RatingBar) findViewById(R.id.nm_comment_ratingBar);
		nm_paybutton = (Button) findViewById(R.id.nm_paybutton);// 立即支付
		nm_tese_gallery = (LinearLayout) findViewById(R.id.nm_tese_gallery);// 特色
		nm_phone_iv = (RelativeLayout) findViewById(R.id.nm_phone_iv);// 电话
		nm_address_iv = (LinearLayout) findViewById(R.id.nm_address_iv);// 导航
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		lv_nm_ticketactives = (ListViewForScrollView) findViewById(R.id.lv_nm_ticketactives);// 团购与活动
		nm_open_tv = (TextView) findViewById(R.id.nm_open_tv);// 营业时间
		nm_introduce_tv = (TextView) findViewById(R.id.nm_introduce_tv);// 特色介绍
		nm_comment = (TextView) findViewById(R.id.nm_comment);
		nm_comment_head = (CircularImage) findViewById(R.id.nm_comment_head);// 评论头像
		nm_commemt_count = (TextView) findViewById(R.id.nm_commemt_count);// 评论数
		nm_commemt_nick = (TextView) findViewById(R.id.nm_commemt_nick);// 评论人昵称
		nm_comment_time = (TextView) findViewById(R.id.nm_comment_time);// 评论时间
		nm_comment_content = (TextView) findViewById(R.id.nm_comment_content);// 评论内容
		nm_check_more = (TextView) findViewById(R.id.nm_check_more);
		nmc_activityremark_tv = (TextView) findViewById(R.id.nmc_activityremark_tv);
		nmc_activity_iv = (ImageView) findViewById(R.id.nmc_activity_iv);

		ll_nm_first = (LinearLayout) findViewById(R.id.ll_nm_first);
		add_nm_comment = (ImageView) findViewById(R.id.add_nm_comment);
	}
	/**
	 * Adapter callback for an activity row. It applies the same login check as the pay button,
	 * then starts a grab for the tapped activity.
	 */
	@Override
	public void click(View v) {
			try {
				if (TextUtils.isEmpty(mCache.getAsString("loginOk"))
						|| mCache.getAsString("loginOk").equals("false")) {
					new SweetAlertDialog(
							NewMContentActivity.this,
							SweetAlertDialog.WARNING_TYPE)
							.setTitleText("系统提示").setContentText("您暂未登陆，请登录后继续操作，是否立即登录？")
							.setCancelText("取消").setConfirmText("确认")
							.showCancelButton(true)
							.setCancelClickListener(

							new SweetAlertDialog.OnSweetClickListener() {
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							})
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sweetAlertDialog) {
											Intent intent = new Intent(
													NewMContentActivity.this,
													LoginActivity.class);
											startActivity(intent);
											sweetAlertDialog.dismiss();
										}
									}).show();
				} else {
					// The view tag must be an Integer index into ticketActives. A wrong type or index is
					// caught below and nothing is requested.
					JSONObject jobject = ticketActives.get((Integer) (v.getTag()));
					// Both keys are required; a missing one is caught and no grab request is sent.
					mtaId = jobject.getString("mtaId");
					coupontype=jobject.getInt("couponType");
					secKillTicket();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * The phone request continues here. An empty grantResults means the prompt was cancelled and
	 * is handled the same as a denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_PHONE:
			// 如果请求被取消了，那么结果数组就是空的。
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + merchantPhone);
				intent.setData(data);
				startActivity(intent);
			} else {
				Toast.makeText(NewMContentActivity.this, "获取通话权限失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * The toolbar's up arrow acts as back; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;

	}



	/**
	 * Share outcome: only success activates the coupon from the latest grab. Errors and cancels
	 * just show a toast and leave the coupon inactive.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override

		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(NewMContentActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
			activeticket(couponcode);
		}

		@Override

		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(NewMContentActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

		}

		@Override

		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(NewMContentActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}

	};
	/**
	 * Set in the grab dialog from merchantlogo and set again from a bundled drawable in the share
	 * click, so the drawable is what gets shared.
	 */
	UMImage image;

	/**
	 * GETs a grab for mtaId with the cached memberId. The "result" text selects the dialog: "0"
	 * won, "1" sold out, "2" already grabbed today, "4" not started, "5" ended; any other value
	 * shows nothing.
	 */
	private void secKillTicket() {
		try {
			final String url = MyApplication.getInstance().getSecKillTicket()
					+ ParserConfig.getSecKillTicketParams(
							mCache.getAsJSONObject("loginResult").getString(
									"memberId"), mtaId);
			VolleyRequest.RequestGet(getApplicationContext(), url,
					"secKillTicket", new VolleyInterface(getApplicationContext()) {

						@Override
						public void onMySuccess(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								if (result != null) {

									// Compared as text; getString turns a numeric 0 into "0", so
									// both string and number forms match.
									if (jo.getString("result").equals(String.valueOf(0))) {
										String coupontitle;
										// Stored for activeticket, which runs only after a
										// successful share.
										couponcode = jo.getString("couponCode");
										if(coupontype==0){
											coupontitle="恭喜，您抢到一张免费券！";
										}else{
											coupontitle="恭喜，您抢到一张优惠券！";
										}
										new SweetAlertDialog(
												NewMContentActivity.this,
												SweetAlertDialog.SUCCESS_TYPE)
												.setTitleText(coupontitle)
												.setContentText("分享后才能使用哦！")
												.setContextColor(Color.RED)
												.setConfirmText("马上分享")
												.setConfirmClickListener(
														new SweetAlertDialog.OnSweetClickListener() {
															@Override
															public void onClick(
																	SweetAlertDialog sweetAlertDialog) {
																// Built from the merchant logo URL, which is null
																// when the screen was opened without "mp".
																image = new UMImage(
																		NewMContentActivity.this,
																		merchantlogo);
																// The grab only counts once it is shared, so
																// confirming opens the share popup.
																showPopShare();
																sweetAlertDialog
																		.dismiss();
															}
														}).show();

									}

									else if (jo.getString("result").equals(
											String.valueOf(2))) {
										new SweetAlertDialog(
												NewMContentActivity.this)
												.setTitleText("您今天已经抢过一次噢")
												.setContentText("每个帐号一天只能抢一次哦")
												.setContextColor(Color.RED)
												.setCancelText("确定")
												.setCancelClickListener(
														new SweetAlertDialog.OnSweetClickListener() {
															@Override
															public void onClick(
																	SweetAlertDialog sweetAlertDialog) {
																sweetAlertDialog
																		.dismiss();
															}
														}).show();
									} else if (jo.getString("result").equals(
											String.valueOf(1))) {
										new SweetAlertDialog(
												NewMContentActivity.this)
												.setTitleText("亲，下手太慢没票噢！")
												.setContentText("敬请期待下一轮抢票！")
												.setContextColor(Color.RED)
												.setCancelText("确定")
												.setCancelClickListener(
														new SweetAlertDialog.OnSweetClickListener() {
															@Override
															public void onClick(
																	SweetAlertDialog sweetAlertDialog) {
																sweetAlertDialog
																		.dismiss();
															}
														}).show();
									} else if (jo.getString("result").equals(
											String.valueOf(5))) {
										new SweetAlertDialog(
												NewMContentActivity.this)
												.setTitleText("亲，活动已经结束！")
												.setContentText("敬请期待下一次抢票！")
												.setContextColor(Color.RED)
												.setCancelText("确定")
												.setCancelClickListener(
														new SweetAlertDialog.OnSweetClickListener() {
															@Override
															public void onClick(
																	SweetAlertDialog sweetAlertDialog) {
																sweetAlertDialog
																		.dismiss();
															}
														}).show();
									} else if (jo.getString("result").equals(
											String.valueOf(4))) {
										new SweetAlertDialog(
												NewMContentActivity.this)
												.setTitleText("亲，活动还没有开始")
												.setContentText("请留意活动开始时间！")
												.setContextColor(Color.RED)
												.setCancelText("确定")
												.setCancelClickListener(
														new SweetAlertDialog.OnSweetClickListener() {
															@Override
															public void onClick(
																	SweetAlertDialog sweetAlertDialog) {
																sweetAlertDialog
																		.dismiss();
															}
														}).show();
									}

								} else {
									new SweetAlertDialog(
											NewMContentActivity.this)
											.setTitleText("亲，下手太慢没票噢！")
											.setContentText("敬请期待下一轮抢票！")
											.setContextColor(Color.RED)
											.setCancelText("确定")
											.setCancelClickListener(
													new SweetAlertDialog.OnSweetClickListener() {
														@Override
														public void onClick(
																SweetAlertDialog sweetAlertDialog) {
															sweetAlertDialog
																	.dismiss();
														}
													}).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							// Grab network errors are only logged; the user gets no dialog.
							error.printStackTrace();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the coupon code. Result "0" shows a toast, opens MyQuanActivity and closes this
	 * screen; any other result shows the server's "message".
	 */
	private void activeticket(final String couponCode) {

		Map<String, String> params = ParserConfig.getActiveTicketParams(couponCode);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication
				.getActiveTicket(), "activeticket", params,
				new VolleyInterface(getApplicationContext()) {
					@Override
					public void onMySuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);

							if (jo.getString("result").equals(String.valueOf(0))) {

								Toast.makeText(NewMContentActivity.this,
										"激活成功", Toast.LENGTH_SHORT).show();

								Intent it = new Intent(NewMContentActivity.this,
										MyQuanActivity.class);
								startActivity(it);
								finish();

							}else{
								Toast.makeText(NewMContentActivity.this,
										jo.getString("message"), Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
					}
				});

	}
	/**
	 * Inflates the share popup full width at the bottom of the window, offset 200 up, anchored to
	 * ll_nm_first's window. Three of the four options are hidden, leaving only the WEIXIN_CIRCLE
	 * one.
	 */
	private void showPopShare() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_share, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置窗口可获得焦点
		popupWindow.setFocusable(true);
		// 设置背景颜色
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		// 设置弹出和出场的动画
		popupWindow
				.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
		// 设置窗口的位置
		popupWindow.showAtLocation(findViewById(R.id.ll_nm_first),
				Gravity.BOTTOM, 0, 200);
		// 窗口中的分享选项
		RelativeLayout qqOption = (RelativeLayout) popupView
				.findViewById(R.id.popup_share_qq);
		// Looked up only to hide it; the WEIXIN_CIRCLE option is the only one given a click
		// listener.
		RelativeLayout wechatOption = (RelativeLayout) popupView
				.findViewById(R.id.popup_share_wechat);
		RelativeLayout qzoneOption = (RelativeLayout) popupView
				.findViewById(R.id.popup_share_qzone);
		RelativeLayout momentsOption = (RelativeLayout) popupView
				.findViewById(R.id.popup_share_wechatcircle);
		// 隐藏QQ选项
		qqOption.setVisibility(View.GONE);
		// 隐藏微信选项
		wechatOption.setVisibility(View.GONE);
		// 隐藏QQ空间选项
		qzoneOption.setVisibility(View.GONE);
		// 设置微信朋友圈选项的点击事件
		momentsOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces the logo image with the bundled icon2 bitmap just before sharing.
				image = new UMImage(NewMContentActivity.this,BitmapFactory.decodeResource(getResources(),R.drawable.icon2));
				// Title and text come from Util.randomText. The target URL carries merchantId and
				// mtaId, and umShareListener receives the outcome that drives activation.
				new ShareAction(NewMContentActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
						.withTitle(Util.randomText())
						.withText(Util.randomText())
						.withTargetUrl("http://m.cinema.example/shareActive?merchantId="+merchantId+"&mtaId="+mtaId)
						.withMedia(image)
						.share();
			}
		});
		// 消失监听
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}
}
