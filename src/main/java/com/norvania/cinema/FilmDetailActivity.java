/*
 * Shows one film's details and up to three of its comments, loaded from the server by two separate
 * POST requests started in onCreate. initdata takes the film id from the launching intent, fills
 * the header, cast, description and photo strip, and moves the loading page between its states.
 * getComments fills the comment list, the count and the link below it. Tapping reload on the
 * loading page repeats both requests, and a screen started for result that returns RESULT_OK
 * repeats only getComments. Clicks go through onClick, where the message and ticket actions first
 * check a cached login flag.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.easeui.alert.SweetAlertDialog;
import com.norvania.cinema.adapter.FilmCommentAdapter;
import com.norvania.cinema.adapter.FilmPhotoAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.ListViewForScrollView;
import com.norvania.cinema.view.LoadingPage;
import com.norvania.cinema.view.MyHorizontalScrollView;
import com.norvania.cinema.view.PicPopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilmDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView filmdetail_back_iv;
	private ImageView spread;
	private ImageView shrink_up;
	private ImageView message;
	private TextView film_desc;
	private TextView filmdetail_dingpiao_tv;
	private LinearLayout more_ll;

	private TextView filmdetail_name;
	private TextView filmdetail_type;
	private TextView filmdetail_time;
	private TextView filmdetail_pianchang_tv;
	private TextView daoyan_tv;
	private TextView zhuyan_tv;
	private ImageView filmdetail_iv_face;
	private ImageView film_detail_play;
	
	private ListViewForScrollView comment_lv;
	private TextView comment_tv_size;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private TextView picsize;
	private MyHorizontalScrollView photoSV;

	/**
	 * Gallery image URLs from the film response. The photo strip adapter and the popup opened on a
	 * photo tap both use this list, and the popup gets the tapped position as an index into it.
	 */
	private List<String> photoUrls = new ArrayList<String>();
	private PicPopWindow pw;

	/**
	 * Read from the intent by initdata, then sent in both requests and passed on to the comment,
	 * talk and cinema screens. It stays null if the intent holds neither extra.
	 */
	private String filmId;
	/**
	 * Set only after a successful film response, so the ticket action shows a toast instead of
	 * opening the cinema list until the data arrives.
	 */
	private String filmName;
	private LoadingPage lp_filmdetail;
	/**
	 * Comments bound to the list, never more than three, because getComments copies at most the
	 * first three from the response.
	 */
	private List<JSONObject> lists = new ArrayList<JSONObject>();

	private static final int SPREAD_STATE = 2;
	private static final int SHRINK_UP_STATE = 1;
	/**
	 * Because this field is static, it outlives each instance, so a new detail screen starts from
	 * whatever state the last one left.
	 */
	private static int mState = SHRINK_UP_STATE;

	private LinearLayout filmdetail_dingpiao_ll;
	private TextView tv_film_comment;

	private ACache mCache;
	/**
	 * Points at the most recently created detail screen; onCreate sets it.
	 */
	public static FilmDetailActivity instance = null;

	// 请求数据的标识
	String tag_json_obj = "json_obj_req";
	/**
	 * Trailer URL from the film response, read by the play button; it is null until that response
	 * succeeds.
	 */
	private String trailer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_film_detail);
		instance = this;
		mCache = ACache.get(this);
		// init must run first because both request callbacks use the views it looks up. initdata
		// must run before getComments because it sets filmId synchronously, and getComments builds
		// its parameters from filmId straight away.
		init();
		initdata();
		getComments();
		
		lp_filmdetail.setOnLoadClickListener(new LoadingPage.reloadingListener() {

			@Override
			public void onItemClick() {// 重新加载数据
				// State 0 is shown while the requests are in flight; the film callbacks later
				// switch to 2 on success or 1 on failure.
				lp_filmdetail.showPageView(0);
				initdata();
				getComments();
			}
		});
		

		filmdetail_back_iv.setOnClickListener(this);
		message.setOnClickListener(this);
		filmdetail_dingpiao_tv.setOnClickListener(this);
		more_ll.setOnClickListener(this);
		film_detail_play.setOnClickListener(this);
		
		photoSV.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				// A new popup is built on each tap with the whole URL list and the tapped index.
				pw = new PicPopWindow(FilmDetailActivity.this, photoUrls, position);
				pw.showPopupWindow(findViewById(R.id.fd_ll));
			}
		});
	}

	private void getComments() {
		// Cleared before every request so a reload or a return from the comment screens does not
		// append a second copy of the comments; the list on screen is told at once.
		lists.clear();
		if (comment_lv.getAdapter() != null) {
			((FilmCommentAdapter) comment_lv.getAdapter()).notifyDataSetChanged();
		}
		VolleyRequest.RequestPost(FilmDetailActivity.this, MyApplication.getInstance().getGetFilmComments(), tag_json_obj, ParserConfig.getGetFilmCommentsParams(filmId), new VolleyInterface(
				FilmDetailActivity.this) {

			@Override
			public void onMySuccess(final String result) {// 获取评论成功
				JSONArray ja;
				try {
					ja = new JSONObject(result).getJSONArray("list");
					// For example, 5 comments add the first 3 and show the link with its "more"
					// text; 2 comments add both and hide the link; 0 comments add nothing and show
					// the placeholder text in the link.
					if(ja.length() > 3){
						for (int i = 0; i < 3; i++) {
							lists.add(ja.getJSONObject(i));
						}
						tv_film_comment.setVisibility(View.VISIBLE);
						tv_film_comment.setText("查看更多");
						tv_film_comment.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent it = new Intent(FilmDetailActivity.this, MessagesActivity.class);
								// The whole raw response goes to the next screen, not only the
								// three comments shown here.
								it.putExtra("lists", result);
								it.putExtra("filmid", filmId);
								// The screen is started for result so that a RESULT_OK return
								// reaches onActivityResult and reloads the comments.
								startActivityForResult(it, 0);
							}
						});
					} else {
						if(ja.length() == 0) {
							tv_film_comment.setVisibility(View.VISIBLE);
							tv_film_comment.setText("暂无评论");
						} else {
							for (int i = 0; i < ja.length(); i++) {
								lists.add(ja.getJSONObject(i));
							}
							tv_film_comment.setVisibility(View.GONE);
						}
					}
					// The count shows the full array length, which can be larger than the number
					// of comments listed.
					comment_tv_size.setText("(" + ja.length() + ")");
					// A new adapter is built on each success over the same lists object.
					comment_lv.setAdapter(new FilmCommentAdapter(FilmDetailActivity.this, lists));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FilmDetailActivity.this, "获取评论列表失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onMyError(VolleyError error) {// 获取评论失败
				Toast.makeText(FilmDetailActivity.this, "获取评论列表失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void initdata() {

		// The id is read from the lowercase "filmid" extra first. If that is empty, the extras are
		// scanned for the exact key "filmId", which has the same effect as reading that key
		// directly.
		if (TextUtils.isEmpty(getIntent().getStringExtra("filmid"))) {
			Bundle bun = getIntent().getExtras();
			if (bun != null) {
				Set<String> keySet = bun.keySet();
				for (String key : keySet) {
					if (key.equals("filmId")) {
						filmId = bun.getString(key);
					}
				}
			}
		} else {
			filmId = getIntent().getStringExtra("filmid");
		}
		String url = MyApplication.getInstance().getGetFilmById();
		Map<String, String> params = ParserConfig.getFilmByIdParams(filmId);
		VolleyRequest.RequestPost(this, url, tag_json_obj, params, new VolleyInterface(this) {

			@Override
			public void onMySuccess(String result) {
				// The page is switched to loaded before parsing, so a parse failure below has to
				// switch it to state 1 again.
				lp_filmdetail.showPageView(2);
				try {
					JSONObject response = new JSONObject(result);
					// Absent fields come back as the literal string "null", because org.json
					// getString turns a JSON null into that text, and every field is checked
					// against it. The gallery is a comma-separated URL list, added in order.
					if (!response.getString("gallery").equals("null")) {
						String[] fpic = response.getString("gallery").split(",");
						for (int i = 0; i < fpic.length; i++) {
							photoUrls.add(fpic[i]);
						}
					}
					
					filmName = response.getString("filmName");
					trailer = response.getString("trailer");
					
					imageLoader.displayImage(response.getString("trailerBg"), filmdetail_iv_face, options);
					filmdetail_name.setText(response.getString("filmName").equals("null") ? "暂无信息" : response.getString("filmName"));
					filmdetail_type.setText(response.getString("customName").equals("null") ? "暂无信息" : response.getString("customName"));
					filmdetail_time.setText("");
					String duration = response.getString("duration").equals("null") ? "暂无信息" : response.getString("duration");
					// For example, a duration of "120" is shown as "时长/120分钟".
					filmdetail_pianchang_tv.setText("时长/" + duration + "分钟");
					daoyan_tv.setText(response.getString("director").equals("null") ? "暂无信息" : "导演：" + response.getString("director"));
					String cast = response.getString("actors").equals("null") ? "暂无信息" : response.getString("actors");
					
					if(cast.equals("暂无信息")){
						zhuyan_tv.setText("主演：" + cast);
					} else {
						// The actors come as a slash-separated list. With more than three names
						// the first four are kept: "A/B/C/D/E" becomes "A/B/C/D". Shorter lists
						// are kept whole: "A/B" stays "A/B".
						String[] casts = cast.split("/");
						StringBuffer newcast = new StringBuffer();
						if(casts.length > 3) {
							newcast.append(casts[0]).append("/").append(casts[1]).append("/").append(casts[2]).append("/").append(casts[3]).append("/");
						} else {
							for (int i = 0; i < casts.length; i++) {
								newcast.append(casts[i]).append("/");
							}
						}
						// This removes the trailing slash added after the last name. split always
						// returns at least one element, so the buffer is never empty here.
						newcast = newcast.deleteCharAt(newcast.length() - 1);
						zhuyan_tv.setText("主演：" + newcast.toString());
					}

					film_desc.setText(response.getString("introduction").equals("null") ? "暂无介绍" : "剧情：" + response.getString("introduction"));
					
					// The adapter is built only after photoUrls is filled, and the count label
					// reads the same list.
					photoSV.initDatas(new FilmPhotoAdapter(FilmDetailActivity.this, photoUrls));
					picsize.setText("剧照 （" + photoUrls.size() + "）");
					
				} catch (Exception e) {
					e.printStackTrace();
					lp_filmdetail.showPageView(1);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				lp_filmdetail.showPageView(1);
			}
		});

	}

	private void init() {
		filmdetail_back_iv = (ImageView) findViewById(R.id.filmdetail_back_iv);
		spread = (ImageView) findViewById(R.id.spread);
		shrink_up = (ImageView) findViewById(R.id.shrink_up);
		message = (ImageView) findViewById(R.id.message);
		film_desc = (TextView) findViewById(R.id.film_desc);
		filmdetail_dingpiao_tv = (TextView) findViewById(R.id.filmdetail_dingpiao_tv);
		more_ll = (LinearLayout) findViewById(R.id.more_ll);

		filmdetail_name = (TextView) findViewById(R.id.filmdetail_name);
		filmdetail_type = (TextView) findViewById(R.id.filmdetail_type);
		filmdetail_time = (TextView) findViewById(R.id.filmdetail_time);
		filmdetail_pianchang_tv = (TextView) findViewById(R.id.filmdetail_pianchang_tv);
		daoyan_tv = (TextView) findViewById(R.id.daoyan_tv);
		zhuyan_tv = (TextView) findViewById(R.id.zhuyan_tv);
		filmdetail_iv_face = (ImageView) findViewById(R.id.filmdetail_iv_face);
		film_detail_play = (ImageView) findViewById(R.id.film_detail_play);
		
		comment_lv = (ListViewForScrollView) findViewById(R.id.comment_lv);
		comment_lv.setFocusable(false);
		comment_tv_size = (TextView) findViewById(R.id.comment_tv_size);

		imageLoader = ImageLoader.getInstance(); // 获得ImageLoader实例
		options = Options.getListOptions();

		picsize = (TextView) findViewById(R.id.picsize);
		photoSV = (MyHorizontalScrollView) findViewById(R.id.photo_sv);
		filmdetail_dingpiao_ll = (LinearLayout) findViewById(R.id.filmdetail_dingpiao_ll);
		lp_filmdetail = (LoadingPage) findViewById(R.id.lp_filmdetail);
		tv_film_comment = (TextView) findViewById(R.id.tv_film_comment);

		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
		// The scroll view is scrolled to the top once its views are bound.
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.film_detail_play :
				Intent it = new Intent(FilmDetailActivity.this, VideoActivity.class);
				try {
					// If the film response has not succeeded yet, VideoActivity gets a null URL
					// here.
					it.putExtra("videourl", trailer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivity(it);
				break;
			case R.id.filmdetail_back_iv :
				finish();
				break;
			case R.id.more_ll :
				// The description switches between one line and unlimited lines, and the matching
				// arrow icon is shown.
				if (mState == SPREAD_STATE) {
					film_desc.setMaxLines(1);
					film_desc.requestLayout();
					shrink_up.setVisibility(View.GONE);
					spread.setVisibility(View.VISIBLE);
					mState = SHRINK_UP_STATE;
				} else if (mState == SHRINK_UP_STATE) {
					film_desc.setMaxLines(Integer.MAX_VALUE);
					film_desc.requestLayout();
					shrink_up.setVisibility(View.VISIBLE);
					spread.setVisibility(View.GONE);
					mState = SPREAD_STATE;
				}
				break;
			case R.id.message :
				// The user counts as logged in only when the cached "loginOk" string is exactly
				// "true". A missing or different value shows a dialog whose confirm button opens
				// LoginActivity.
				if (TextUtils.isEmpty(mCache.getAsString("loginOk")) || !mCache.getAsString("loginOk").equals("true")) {
					new SweetAlertDialog(FilmDetailActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("系统提示").setContentText("您暂未登陆，请登录继续操作，是否立即登录？").setCancelText("取消")
							.setConfirmText("确认")
							.showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									Intent intent = new Intent(FilmDetailActivity.this, LoginActivity.class);
									startActivity(intent);
									sweetAlertDialog.dismiss();
								}
							}).show();
				} else {
					Intent intt = new Intent(FilmDetailActivity.this, TalkingActivity.class);
					intt.putExtra("filmid", filmId);
					// The screen is started for result so that a RESULT_OK return reloads the
					// comments.
					startActivityForResult(intt, 0);
				}
				break;
			case R.id.filmdetail_dingpiao_tv :
				// This uses the same login check as the message action before the ticket flow can
				// go on.
				if (TextUtils.isEmpty(mCache.getAsString("loginOk")) || !mCache.getAsString("loginOk").equals("true")) {
					new SweetAlertDialog(FilmDetailActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("系统提示").setContentText("您暂未登陆，请登录继续操作，是否立即登录？").setCancelText("取消")
							.setConfirmText("确认")
							.showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									Intent intent = new Intent(FilmDetailActivity.this, LoginActivity.class);
									startActivity(intent);
									sweetAlertDialog.dismiss();
								}
							}).show();
				} else {
					try {
						if (TextUtils.isEmpty(filmName)) {
							Toast.makeText(FilmDetailActivity.this, "数据不完整，请稍后再试", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent1 = new Intent(FilmDetailActivity.this, CinemaListActivity.class);
							// The cinema list reads the camelCase key "filmId", unlike the
							// "filmid" key used for the talk screen.
							intent1.putExtra("filmId", filmId);
							intent1.putExtra("filmName", filmName);
							startActivity(intent1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; both startActivityForResult calls use request code 0.
		switch (resultCode) {
			case RESULT_OK :// 返回成功时重新获取评论
				getComments();
				break;
			default :
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This only asks the VM to run garbage collection; it does not force a collection.
		System.gc();
	}
}
