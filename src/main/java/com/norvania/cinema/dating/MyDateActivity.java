/*
 * Shows the signed-in member's invitation orders in a list. onCreate sets up the views through
 * init, then getDates posts a request using the cached DEMO_USERID. The entries of the reply's
 * "result" array are appended to jlist and shown through a new BabyAdapter, while the LoadingPage
 * switches between states 0, 1 and 2. The toolbar's right button opens a PicturePopupWindow with
 * three labels, and the back area closes the screen.
 */
package com.norvania.cinema.dating;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.BabyAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.LoadingPage;
import com.norvania.cinema.view.PicturePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDateActivity extends BaseActivity{
	protected Toolbar mydate_toolbar;
	private TextView main_title;
	private ACache mCache;

	private RelativeLayout rl_open_side,top_right_rl,top_right_rl2;
	private ImageView open_side;
	private RelativeLayout rl_area;
	private PicturePopupWindow menuWindow;

	private FrameLayout back_fl;
	private BabyAdapter mAdapter;
	private ListView lv_mydate;
	private LoadingPage lp_all_date;
	/**
	 * Filled only by getDates, which appends each parsed order and hands this same list to the
	 * adapter it builds.
	 */
	private List<JSONObject> jlist = new ArrayList<JSONObject>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_date);
		// Must be assigned before getDates runs, because the request reads DEMO_USERID from this
		// cache.
		mCache = ACache.get(this);
		
		// init assigns the toolbar and every view used below; calling setSupportActionBar or
		// adding listeners before it would hit null fields.
		init();
		setSupportActionBar(mydate_toolbar);
		
		getDates();
		
		rl_open_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		top_right_rl2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on each tap; itemsOnClick dismisses menuWindow, so it
				// relies on this assignment happening before any popup item can be clicked.
				menuWindow = new PicturePopupWindow(MyDateActivity.this, itemsOnClick,"全部","未完成","已结束");
				menuWindow.showAtLocation(findViewById(R.id.lv_mydate), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		lp_all_date.setOnLoadClickListener(new LoadingPage.reloadingListener() {
			
			@Override
			public void onItemClick() {
				// Retry shows page state 0, then repeats the request; the callbacks below switch
				// to 2 on success or 1 on failure.
				lp_all_date.showPageView(0);
				getDates();
			}
		});
		
		lv_mydate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	}
	
	
	/*
	 * 获取邀约列表
	 */
	private void getDates(){
		// Sends the cached DEMO_USERID together with the fixed "1" argument.
		Map<String, String> params=ParserConfig.GetMemberInvitedOrder(mCache.getAsString("DEMO_USERID"),"1");
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetMemberInviteOrders(), "allAccompanyMembers",params,new VolleyInterface(getApplicationContext()) {
		
			@Override
			public void onMySuccess(String result) {
				
				// State 2 is set before parsing, so a parse exception below has to switch back to
				// 1; a null result leaves state 2 and the list unchanged.
				lp_all_date.showPageView(2);
				
				if(result!=null){
					try {
						JSONObject jo=new JSONObject(result);
						// Expects an object shaped like {"result":[...]}; a missing key or a
						// non-array value throws, which is caught and shows state 1.
						JSONArray ja=jo.getJSONArray("result");
						for(int i=0;i<ja.length();i++){
							jlist.add(ja.getJSONObject(i));
						}
						// Each successful reply builds a fresh adapter over jlist, with 0 as the
						// adapter's third argument.
						mAdapter = new BabyAdapter(MyDateActivity.this,jlist,0);
						lv_mydate.setAdapter(mAdapter);
					}catch(Exception e){
						e.printStackTrace();
						lp_all_date.showPageView(1);
					}
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				lp_all_date.showPageView(1);	
			}
		});
	}
	
	private void init() {
		mydate_toolbar = (Toolbar) findViewById(R.id.mydate_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("我的邀约");
		open_side = (ImageView) findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side.setImageResource(R.drawable.arrow_left);

		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.VISIBLE);
		
		top_right_rl = (RelativeLayout) findViewById(R.id.top_right_rl);
		// INVISIBLE keeps this button's space in the toolbar, whereas rl_area above is GONE and
		// takes no space.
		top_right_rl.setVisibility(View.INVISIBLE);
		top_right_rl2 = (RelativeLayout) findViewById(R.id.top_right_rl2);
		top_right_rl2.setVisibility(View.VISIBLE);
		
		lv_mydate=(ListView) findViewById(R.id.lv_mydate);
		lp_all_date=(LoadingPage) findViewById(R.id.lp_all_date);
	}
	
	// 为弹出窗口实现监听类
		private View.OnClickListener itemsOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The switch has only a default branch, so any popup item just closes the window.
				menuWindow.dismiss();
				switch (v.getId()) {
				default:
					break;
				}
			}

		};
}
