/*
 * Shows all comments for one film in a list. The first set of comments arrives as a JSON string in
 * the "lists" extra and is parsed in onCreate. When the comment-writing screen returns RESULT_OK,
 * getComments fetches the set again by POST and sets a new adapter. The toolbar's left button and
 * the back key both return RESULT_OK to the caller and close the screen. The write button requires
 * the cached login flag before it opens the writing screen.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.easeui.alert.SweetAlertDialog;
import com.norvania.cinema.adapter.FilmCommentAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesActivity extends BaseActivity {

	private ListViewForScrollView lv_messagelist;
	/**
	 * Rows shown by the list; filled from the extra, then cleared and refilled by each getComments
	 * call.
	 */
	private List<JSONObject> lists = new ArrayList<JSONObject>();
	protected Toolbar messages_toolbar;
	private RelativeLayout rl_area, rl_open_side;
	private FrameLayout back_fl;
	private ImageView open_side, top_right_iv;
	private TextView main_title;
	/**
	 * Film whose comments are shown; taken from the extra and then from the first comment, and
	 * sent both to the writing screen and in reload requests.
	 */
	private String filmId;
	private ACache mCache;
	/**
	 * Raw JSON from the "lists" extra, expected to be an object holding a "list" array of comment
	 * objects.
	 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		init();

		setSupportActionBar(messages_toolbar);
		// Returns RESULT_OK to the caller and closes, the same as the back key in onKeyDown.
		rl_open_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(MessagesActivity.this,
						FilmDetailActivity.class);
				setResult(RESULT_OK, it);
				finish();
			}
		});
		Intent it = getIntent();
		result = it.getStringExtra("lists");
		filmId = it.getStringExtra("filmid");
		try {
			JSONObject jo = new JSONObject(result);
			JSONArray ja = jo.getJSONArray("list");
			// The film id is also read from the first comment. An empty list throws here, and the
			// catch then leaves the id the caller passed and no adapter set.
			filmId = ja.getJSONObject(0).getString("filmId");
			for (int i = 0; i < ja.length(); i++) {
				lists.add(ja.getJSONObject(i));
			}
			lv_messagelist.setAdapter(new FilmCommentAdapter(
					MessagesActivity.this, lists));
		} catch (Exception e) {
			e.printStackTrace();
		}
		back_fl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the string "true" under "loginOk" counts as logged in; any other value
				// opens a dialog that offers the login screen.
				if (!TextUtils.isEmpty(mCache.getAsString("loginOk"))
						&& mCache.getAsString("loginOk").equals("true")) {
					Intent intt = new Intent(MessagesActivity.this,
							TalkingActivity.class);
					intt.putExtra("filmid", filmId);
					// Request code 0; onActivityResult acts on the result code alone.
					startActivityForResult(intt, 0);
				} else {
					new SweetAlertDialog(MessagesActivity.this,
							SweetAlertDialog.WARNING_TYPE)
							.setTitleText("系统提示")
							.setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
							.setCancelText("取消")
							.setConfirmText("确认")
							.showCancelButton(true)
							.setCancelClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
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
													MessagesActivity.this,
													LoginActivity.class);
											startActivity(intent);
											sweetAlertDialog.dismiss();
										}
									}).show();
				}
			}
		});

	}

	/**
	 * Reloads all comments for filmId. The list is cleared first, and the list view told, so a
	 * failed request leaves it empty; a new adapter is set on success.
	 */
	private void getComments() {
		lists.clear();
		if (lv_messagelist.getAdapter() != null) {
			((FilmCommentAdapter) lv_messagelist.getAdapter()).notifyDataSetChanged();
		}
		VolleyRequest
				.RequestPost(
						MessagesActivity.this,
						MyApplication.getGetFilmComments(),
						"messageactivity",
						ParserConfig.getGetFilmCommentsParams(filmId),
						new VolleyInterface(MessagesActivity.this) {

							@Override
							public void onMySuccess(String result) {
								try {
									JSONObject jo = new JSONObject(result);
									// The response is read with the same "list" key as the extra
									// parsed in onCreate.
									JSONArray ja = jo.getJSONArray("list");
									for (int i = 0; i < ja.length(); i++) {
										lists.add(ja.getJSONObject(i));
									}
									// A new adapter is set on each reload instead of notifying the
									// old one.
									lv_messagelist
											.setAdapter(new FilmCommentAdapter(
													MessagesActivity.this,
													lists));
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(MessagesActivity.this,
											"获取评论列表失败", Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onMyError(VolleyError error) {
								Toast.makeText(MessagesActivity.this,
										"获取评论列表失败", Toast.LENGTH_SHORT).show();
							}
						});
	}

	private void init() {
		mCache = ACache.get(this);
		messages_toolbar = (Toolbar) findViewById(R.id.messages_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("所有评论");
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side = (ImageView) findViewById(R.id.open_side);
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.VISIBLE);

		top_right_iv = (ImageView) findViewById(R.id.top_right_iv);
		top_right_iv.setVisibility(View.VISIBLE);
		top_right_iv.setImageResource(R.drawable.writetalking);

		lv_messagelist = (ListViewForScrollView) findViewById(R.id.lv_messagelist);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			getComments();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(MessagesActivity.this,
					FilmDetailActivity.class);
			setResult(RESULT_OK, it);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
