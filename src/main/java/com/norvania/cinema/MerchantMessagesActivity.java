/*
 * Shows a merchant's comments as a paged list fetched by POST, ten rows per page, with
 * pull-to-refresh and load-more. onCreate reads merchantId from the intent and requests page 1.
 * The list's gestures go through switchAction, which resets or advances page and offset before
 * calling getMerchantComments. The response handler appends each page to lists, then either sets a
 * new adapter (offset 0) or notifies the existing one, sets isend, and calls loadComplete to stop
 * the indicator that mCurrentAction names. When the comment-writing screen returns RESULT_OK, the
 * list reloads from page 1.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.easeui.alert.SweetAlertDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvania.cinema.adapter.MerchantMessageAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.LoadingPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantMessagesActivity extends BaseActivity {
	
	/**
	 * Values for mCurrentAction; switchAction and loadComplete branch on them.
	 */
	private static final int ACTION_REFRESH = 1;
	private static final int ACTION_LOAD_MORE = 2;
	/**
	 * Sent as the page size in every request and used in the end-of-list test.
	 */
	private static final int pageSize=10;
	 
	private XRecyclerView lv_merchantmessages;
	/**
	 * Rows from every loaded page, in order; cleared on refresh and passed to the adapter.
	 */
	private List<JSONObject> lists = new ArrayList<JSONObject>();
	
	protected Toolbar merchant_messages_toolbar;
	private RelativeLayout rl_area, rl_open_side;
	private FrameLayout back_fl;
	private ImageView open_side, top_right_iv;
	private TextView main_title;
	private String merchantId;
	private String result;
	private MerchantMessageAdapter mAdapter;
	private ACache mCache;
	
	/**
	 * One-based index of the last page requested; reset to 1 on refresh and incremented only when
	 * load-more is allowed.
	 */
	private int page = 1;
	/**
	 * Set true once the last page is reached or a request fails; load-more then shows a toast
	 * instead of requesting.
	 */
	private Boolean isend = false ;
	
	/**
	 * Row count when the current request started; 0 makes the response set a new adapter, any
	 * other value makes it notify the existing one.
	 */
	private int offset=0;
	private LinearLayout image_mm;
	private boolean mIsRefreshing=false;
	/**
	 * Starts as ACTION_REFRESH, so the first load from onCreate, which the list did not start,
	 * ends the refresh indicator.
	 */
	private int mCurrentAction = ACTION_REFRESH;
	
	private LoadingPage lp_merchantmsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_messages);
		init();
		
		
		setSupportActionBar(merchant_messages_toolbar);
		// Returns RESULT_OK to the caller and closes this screen.
		rl_open_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(MerchantMessagesActivity.this,
						NewMContentActivity.class);
				setResult(RESULT_OK, it);
				finish();
			}
		});
		
		Intent it = getIntent();
		merchantId = it.getStringExtra("merchantId");
		// First page, loaded while mCurrentAction is still ACTION_REFRESH.
		getMerchantComments(page,merchantId);
			
			
		back_fl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Writing a comment needs the cached "loginOk" value to be the string "true";
				// otherwise a dialog offers the login screen.
				if ((!TextUtils.isEmpty(mCache.getAsString("loginOk"))) && mCache.getAsString("loginOk").equals("true")) { 
						Intent intt = new Intent(MerchantMessagesActivity.this,TalkingActivity.class);
						intt.putExtra("merchantId", merchantId);
						// Request code 0; onActivityResult reloads on RESULT_OK whatever the
						// request code.
						startActivityForResult(intt, 0);
				}else{
					new SweetAlertDialog(MerchantMessagesActivity.this, SweetAlertDialog.WARNING_TYPE)
					.setTitleText("系统提示")
					.setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
					.setCancelText("取消")
					.setConfirmText("确认")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							Intent intent = new Intent(MerchantMessagesActivity.this, LoginActivity.class);
							startActivity(intent);
							sweetAlertDialog.dismiss();
						}
					})
					.show();
				}
			}	
		});
		lp_merchantmsg.setOnLoadClickListener(new LoadingPage.reloadingListener() {
			@Override
			public void onItemClick() {
				lp_merchantmsg.showPageView(0);
				// page keeps its last value, so this retries the same page that was last
				// requested.
				getMerchantComments(page,merchantId);
			}
		});
	}
	
	
	private void init() {
		mCache = ACache.get(this);
		
		merchant_messages_toolbar = (Toolbar)findViewById(R.id.messages_toolbar);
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
		
		image_mm = (LinearLayout)findViewById(R.id.image_mm);
		
		lv_merchantmessages = (XRecyclerView) findViewById(R.id.lv_merchantmessages);
	    lv_merchantmessages.setLayoutManager(new LinearLayoutManager(this));
	    // Both gestures go through switchAction, so page, offset and mCurrentAction are set before
	    // any request.
	    lv_merchantmessages.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            	switchAction(ACTION_REFRESH);
            }
            @Override
            public void onLoadMore() {
            	switchAction(ACTION_LOAD_MORE);
            }
        });
	    lv_merchantmessages.setRefreshProgressStyle(3);
        lv_merchantmessages.setLoadingMoreProgressStyle(4);
        
        
        lp_merchantmsg = (LoadingPage) findViewById(R.id.lp_merchantmsg);
	}
	
	/**
	 * Requests one page and merges it into lists; image_mm is hidden first and shown again only
	 * when an empty page arrives while nothing is listed.
	 */
	private void getMerchantComments(final int pageIndex,final String merchantId) {
		
		image_mm.setVisibility(View.GONE);
		Map<String, String> params = ParserConfig.getMerchantComments(pageIndex,pageSize,merchantId);
		VolleyRequest.RequestPost(MerchantMessagesActivity.this.getApplicationContext(), MyApplication.getGetMerchantComments(), "getMerchantComments", params, new VolleyInterface(getApplicationContext()) {
			@Override
			public void onMySuccess(String result) {
				lp_merchantmsg.showPageView(2);
				try {
					JSONObject jo = new JSONObject(result);
					JSONArray ja;
					ja = jo.getJSONObject("result").getJSONArray("list");
					if (ja.length() > 0){
						int count = jo.getJSONObject("result").getInt("count");
						// More pages remain while count exceeds the rows requested so far: with
						// count 25, page 2 gives 25 - 20 = 5, so isend is false; page 3 gives -5,
						// so isend is true. A count of exactly 10 also ends the list.
						if ((count-pageSize*pageIndex)>0&&count!=pageSize) {
							isend=false;
						}else {
							isend=true;
						}
						for (int i = 0; i < ja.length(); i++) {
							lists.add(ja.getJSONObject(i));
						}
						// Offset 0 means a first load or a refresh, so a fresh adapter is set;
						// otherwise the added rows are shown by notifying the current adapter.
						if(offset==0){
							mAdapter = new MerchantMessageAdapter(MerchantMessagesActivity.this, lists);
							mIsRefreshing = false;
							lv_merchantmessages.setAdapter(mAdapter);
						}else{
							mAdapter.notifyDataSetChanged();
						}
						loadComplete();
					}else {
						// An empty page ends the list; the empty view shows only when nothing is
						// listed.
						image_mm.setVisibility(lists.isEmpty() ? View.VISIBLE : View.GONE);
						isend = true;
						loadComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isend = true;
					lp_merchantmsg.showPageView(1);
					loadComplete();
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				lp_merchantmsg.showPageView(1);
				isend = true;
				loadComplete();
				Toast.makeText(MerchantMessagesActivity.this, "获取评论列表失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	/**
	 * Stops the refresh or load-more indicator that matches mCurrentAction.
	 */
	private void loadComplete() {
		if(mCurrentAction == ACTION_REFRESH){
			lv_merchantmessages.refreshComplete();
		}
		if(mCurrentAction == ACTION_LOAD_MORE){
			lv_merchantmessages.loadMoreComplete();
		}
	}
	private void switchAction(int action) {
		mCurrentAction = action;
		switch(mCurrentAction){
			case ACTION_REFRESH:
				// Clearing the rows and notifying before the request empties the view at once;
				// offset 0 then makes the response set a new adapter.
				offset=0;
				lists.clear();
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
				page=1;
				getMerchantComments(page,merchantId);
				break;
			case ACTION_LOAD_MORE:
				// Recorded before the end check, so a non-zero offset makes the response notify
				// the adapter instead of replacing it.
				offset = lists.size();
				// At the end no request is sent, but loadComplete still has to run to stop the
				// load-more indicator.
				if (isend==true) { 
					Toast.makeText(this, "已经到达最后了", Toast.LENGTH_SHORT).show();
					loadComplete();
				} else {
					page++;
					getMerchantComments(page,merchantId);
				}
				
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case RESULT_OK:
				offset=0;
				lists.clear();
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
				page=1;
				getMerchantComments(page,merchantId);
				break;
		}
	}
}
