/*
 * Runs the account screen for a verified user: it shows the balance and verification status, keeps
 * an order-taking switch in sync with the server, and sends withdrawals to a chosen bank card.
 * onCreate reads the "state" extra. Only state 1 calls getBabyInfo, which sets the switch and then
 * turns on the takeOrder guard. Once the guard is on, switching on opens MyDialog, whose submit
 * calls addInvitedBaby, and switching off calls cancelOrder. Each failure path moves the switch
 * back with the guard briefly off, so the listener ignores the change. Receivers registered in
 * onResume and removed in onPause set badge flags in ACache, which init and onClick also read and
 * clear.
 */
package com.norvania.cinema.dating;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.easeui.alert.SweetAlertDialog;
import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.BabyAccountAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.PicturePopupWindow;

import io.rong.app.server.broadcast.BroadcastManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@ClassName: BabyAccountActivity  
 *@Description: 宝贝账单界面
 */
public class BabyAccountActivity extends BaseActivity implements View.OnClickListener {

	private  RelativeLayout top_right_rl,top_right_rl3;
	protected Toolbar babyAccount_toolbar;
	private FrameLayout back_fl;
	private TextView main_title, tv_baby_account,top_right_tv,baby_auth_state,baby_auth_reason,baby_auth_retry;
	private RelativeLayout rl_area, rl_open_side;
	private LinearLayout ll_baby_message, ll_cash_record, ll_baby_order_record,ll_cash_card,ll_authstate;
	private ImageView open_side,iv_authstate;
	private Button btn_baby_account;
	/**
	 * Set to the latest created activity in onCreate; this class never clears it.
	 */
	public static BabyAccountActivity instance = null;
	private ACache mCache;
	private BabyAccountAdapter mAdapter;
	private PicturePopupWindow menuWindow;
	private Switch switch_order;
	private TextView babymsg_num, babyorder_num,tv_babydate_price;
	/**
	 * price is written by MyDialog and read by addInvitedBaby. cardId and cardNum come only from
	 * the bank card picker result, and a withdrawal is refused while cardId is empty.
	 */
	private String price,cardId,cardNum;
	/**
	 * Guard for the switch listener: while false, switch changes send no request. It starts false
	 * and first becomes true after getBabyInfo succeeds. Each change made in code sets it false,
	 * moves the switch, then sets it true again.
	 */
	private Boolean takeOrder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_account);
		instance = this;
		// init must run first, because the listeners and state branches below use the views it
		// looks up.
		init();
		setSupportActionBar(babyAccount_toolbar);
		
		rl_open_side.setOnClickListener(this);
		btn_baby_account.setOnClickListener(this);
		ll_baby_message.setOnClickListener(this);
		ll_baby_order_record.setOnClickListener(this);
		ll_cash_record.setOnClickListener(this);
		ll_cash_card.setOnClickListener(this);
		
		// A missing extra reads as 0, so it gets the pending-review layout. Value 1 hides the
		// status panel and the back button, then loads the account. Value 2 shows the rejection
		// reason and a top-right button that opens BabyAskActivity. Any other value leaves the
		// layout as init set it.
		if(getIntent().getIntExtra("state", 0)==0){
			ll_authstate.setVisibility(View.VISIBLE);
			baby_auth_state.setText("审核中...");
			baby_auth_retry.setVisibility(View.GONE);
			top_right_rl.setVisibility(View.INVISIBLE);
		}else if(getIntent().getIntExtra("state", 0)==1){
			ll_authstate.setVisibility(View.GONE);
			back_fl.setVisibility(View.INVISIBLE);
			getBabyInfo();
		}else if(getIntent().getIntExtra("state", 0)==2){
			ll_authstate.setVisibility(View.VISIBLE);
			iv_authstate.setImageResource(R.drawable.notauthed);
			baby_auth_state.setText("审核未通过");
			baby_auth_reason.setText("原因：请上传本人身份证件照片并填写真实姓名");
			baby_auth_retry.setVisibility(View.VISIBLE);
			top_right_rl.setVisibility(View.VISIBLE);
			top_right_tv.setText("申请");
			top_right_rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent itask=new Intent(BabyAccountActivity.this,BabyAskActivity.class);
					startActivity(itask);
				}
			});
		}
		
		/**
		 * 接单吧开关
		 */
		switch_order.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// With the guard still false (state 0 or 2, or before getBabyInfo answers),
				// toggling only moves the switch and contacts nothing.
				if (takeOrder) {
					if (isChecked) {
						// Only the dialog's submit button sets price, just before it calls
						// addInvitedBaby.
						price = null;
						MyDialog myDialog = new MyDialog(BabyAccountActivity.this);
						myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								// price is emptied before the dialog shows, so this revert
								// happens whenever the dialog closes without a price submitted.
								if (TextUtils.isEmpty(price)) {
									takeOrder = false;
									switch_order.setChecked(false);
									takeOrder = true;
								}

							}
						});
						myDialog.show();
					} else {
						// Switching off sends the stop request at once, with no confirmation.
						cancelOrder();
					}

				}	
				
			}
		});
		
	}

	// 发布邀约宝贝
	private void addInvitedBaby() {
		// Sends the cached user id, the chosen price and the cached lat/lng, all as strings.
		Map<String, String> params = ParserConfig.AddInvitedbaby(
				mCache.getAsString("DEMO_USERID"), price,mCache.getAsString("lat"),mCache.getAsString("lng"));
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getAddInvitedbaby(), "addInviteBaby", params,
				new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						JSONObject jo;
						try {
							jo = new JSONObject(result);
							// A non-zero code, a parse failure or a network error turns the
							// switch back off.
							if (jo.getInt("code")==0) {
								Toast.makeText(BabyAccountActivity.this, "发布订单成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BabyAccountActivity.this, "发布订单失败", Toast.LENGTH_SHORT).show();
								// The guard is dropped so that setChecked(false) does not reach
								// the listener and start cancelOrder.
								takeOrder = false;
								switch_order.setChecked(false);
								takeOrder = true;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BabyAccountActivity.this, "发布订单失败", Toast.LENGTH_SHORT).show();
							
							takeOrder = false;
							switch_order.setChecked(false);
							takeOrder = true;
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Toast.makeText(BabyAccountActivity.this, "发布订单失败", Toast.LENGTH_SHORT).show();
						takeOrder = false;
						switch_order.setChecked(false);
						takeOrder = true;
					}
				});
	}
	

	//获取宝贝信息
	private void getBabyInfo() {
		// Called only from onCreate in state 1.
		Map<String, String> params = ParserConfig.GetBabyInfo(mCache.getAsString("DEMO_USERID"));
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getGetBabyInfo(), "getBabyInfo", params,
				new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						JSONObject jo;
						try {
							jo = new JSONObject(result);
							// With a non-zero code nothing changes, so the guard stays false and
							// the switch stays inert.
							if (jo.getInt("code")==0) {
								JSONObject jobject=jo.getJSONObject("result");
								tv_baby_account.setText(jobject.getString("amount"));
								//默认开关
								if(jobject.getBoolean("takeOrder")){ 
									switch_order.setChecked(true);							
								}else{
									switch_order.setChecked(false);
								}
								// From here on, user toggles send requests.
								takeOrder = true;

							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BabyAccountActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();

						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Toast.makeText(BabyAccountActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
			
					}
				});
	}
	
	//取消发布订单
	private void cancelOrder() {
		Map<String, String> params = ParserConfig.StopTakeOrder(mCache.getAsString("DEMO_USERID"));
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getGetStopTakeOrder(), "stoporder", params,
				new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						JSONObject jo;
						try {
							jo = new JSONObject(result);
							// If cancelling fails, the switch is turned back on, as the server
							// still takes orders.
							if (jo.getInt("code")==0) { 
								Toast.makeText(BabyAccountActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();							
								
							} else {
								Toast.makeText(BabyAccountActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
								takeOrder = false;
								// The guard is off here so that turning the switch back on does
								// not reopen the price dialog.
								switch_order.setChecked(true);
								takeOrder = true;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BabyAccountActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
							takeOrder = false;
							switch_order.setChecked(true);
							takeOrder = true;

						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Toast.makeText(BabyAccountActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
						takeOrder = false;
						switch_order.setChecked(true);
						takeOrder = true;
					}
				});
	}

	/**
	 * Looks up the views, sets up the shared toolbar (title, back arrow, hidden rl_area and
	 * top-right button), then restores the unread badges from the cache.
	 */
	private void init() {
		babyAccount_toolbar = (Toolbar) this.findViewById(R.id.babyAccount_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("宝贝账单");
		open_side = (ImageView) findViewById(R.id.open_side);
		open_side.setImageResource(R.drawable.arrow_left);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		back_fl=(FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.VISIBLE);
		top_right_rl=(RelativeLayout) findViewById(R.id.top_right_rl);
		top_right_rl.setVisibility(View.INVISIBLE);
		top_right_tv=(TextView) findViewById(R.id.top_right_tv);
		top_right_tv.setVisibility(View.VISIBLE);
		top_right_tv.setText("发布");
		tv_baby_account = (TextView) findViewById(R.id.tv_baby_account);
		btn_baby_account = (Button) findViewById(R.id.btn_baby_account);
		ll_authstate=(LinearLayout)findViewById(R.id.ll_authstate);
		baby_auth_state=(TextView)findViewById(R.id.baby_auth_state);
		baby_auth_reason=(TextView)findViewById(R.id.baby_auth_reason);
		baby_auth_retry=(TextView)findViewById(R.id.baby_auth_retry);
		iv_authstate=(ImageView)findViewById(R.id.iv_authstate);
		
		// The cache must exist before the badge flags below are read.
		mCache = ACache.get(this);
		ll_baby_message = (LinearLayout) findViewById(R.id.ll_baby_message);
		ll_baby_order_record = (LinearLayout) findViewById(R.id.ll_baby_order_record);
		ll_cash_record = (LinearLayout) findViewById(R.id.ll_cash_record);
		ll_cash_card=(LinearLayout) findViewById(R.id.ll_cash_card);
		switch_order = (Switch) findViewById(R.id.switch_order);
		tv_babydate_price = (TextView) findViewById(R.id.tv_babydate_price);
		babymsg_num = (TextView) findViewById(R.id.babymsg_num);
		babyorder_num = (TextView) findViewById(R.id.babyorder_num);
		
		// Each key is checked for null before equals, so a key that was never written leaves its
		// badge hidden. SUBMITORDER and UPDATEBABY both show the same babyorder_num badge.
		if (mCache.getAsString("SENDORDER")!=null&&mCache.getAsString("SENDORDER").equals("true")) {
			babymsg_num.setVisibility(View.VISIBLE);
		}
		if (mCache.getAsString("SUBMITORDER")!=null&&mCache.getAsString("SUBMITORDER").equals("true")) {
			babyorder_num.setVisibility(View.VISIBLE);
		}
		if (mCache.getAsString("UPDATEBABY")!=null&&mCache.getAsString("UPDATEBABY").equals("true")) {
			babyorder_num.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_open_side: // 返回
			finish();
			break;
		case R.id.btn_baby_account: // 提现
			// The card comes from BabyCardsActivity through onActivityResult. Until one is chosen,
			// no dialog is shown.
			if (TextUtils.isEmpty(cardId)) {
				Toast.makeText(this, "请选择提现银行卡",	Toast.LENGTH_SHORT).show();
				return;
			}
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
			.setTitleText("系统提示")
			.setContentText("是否提现到尾号为"+cardNum.substring(cardNum.length()-4, cardNum.length())+"的银行卡？")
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
					// The withdrawal request is sent only on confirm; cancel just closes the
					// dialog.
					cashout();
					sweetAlertDialog.dismiss();
				}
			}).show();
			
			break;
		case R.id.ll_baby_message: // 订单信息
			// Hiding the badge and storing "false" keeps init from showing it again on the next
			// launch.
			babymsg_num.setVisibility(View.GONE);
			mCache.put("SENDORDER", "false");
			startActivity(new Intent(BabyAccountActivity.this,
					BabyMsgActivity.class));
			break;
		case R.id.ll_baby_order_record: // 宝贝记录	
			babyorder_num.setVisibility(View.GONE);
			// Both flags are cleared here because either one lights this badge in init.
			mCache.put("SUBMITORDER", "false");
			mCache.put("UPDATEBABY", "false");
			Intent itorder=new Intent(BabyAccountActivity.this, BabyRecordActivity.class);
			// Opens BabyRecordActivity with orderType 0.
			itorder.putExtra("orderType", 0);
			startActivity(itorder);
			break;
		case R.id.ll_cash_record: // 提现记录
			Intent itcash=new Intent(BabyAccountActivity.this, BabyOrderActivity.class);
			startActivity(itcash);
			break;
		case R.id.ll_cash_card: // 银行卡
			Intent itcard=new Intent(BabyAccountActivity.this, BabyCardsActivity.class);
			// Request code 0. onActivityResult checks only the result code.
			startActivityForResult(itcard, 0);
			break;
		default:
			break;
		}
	}

	//提现
	private void cashout(){
		Map<String, String> params = ParserConfig.BabyCashout(
				mCache.getAsString("DEMO_USERID"),cardId);
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getBabyCashout(), "cashout", params,
				new VolleyInterface(getApplicationContext()) {

					// Only code 0 shows the submitted message.
					@Override
					public void onMySuccess(String result) {
						try {
							// The result JSON is read only for its code.
							if (new JSONObject(result).getInt("code")==0) {
								Toast.makeText(BabyAccountActivity.this, "提现申请已提交", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BabyAccountActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BabyAccountActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
					}
				});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Only an OK result replaces the card. A cancelled picker keeps the earlier selection.
		case RESULT_OK:			
			cardId = data.getStringExtra("card");
			cardNum=data.getStringExtra("cardNum");
			break;
	
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Receivers are added on each resume and destroyed in onPause, so broadcasts change the
		// badges only while this screen is in front. Each one shows a badge and writes its cache
		// flag, and it reacts only when the intent's action is non-empty.
		BroadcastManager.getInstance(this).addAction("sendorder", new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String command =intent.getAction();
				if(!TextUtils.isEmpty(command)){
					babymsg_num.setVisibility(View.VISIBLE);	
					mCache.put("SENDORDER", "true");
				}
				
			}
		});
		BroadcastManager.getInstance(this).addAction("submitorder", new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String command =intent.getAction();
				if(!TextUtils.isEmpty(command)){
					babyorder_num.setVisibility(View.VISIBLE);
					mCache.put("SUBMITORDER", "true");
				}
				
			}
		});
		// "mathorder" lights the same badge as "submitorder" but stores the UPDATEBABY flag.
		BroadcastManager.getInstance(this).addAction("mathorder", new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String command =intent.getAction();
				if(!TextUtils.isEmpty(command)){
					babyorder_num.setVisibility(View.VISIBLE);
					mCache.put("UPDATEBABY", "true");
				}
				
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Removes all three actions registered in onResume, so the next resume does not stack
		// duplicates.
		BroadcastManager.getInstance(this).destroy("sendorder");
		BroadcastManager.getInstance(this).destroy("mathorder");
		BroadcastManager.getInstance(this).destroy("submitorder");
	}

	/**
	 * An inner class, so it reads and writes the activity's price, takeOrder and switch_order
	 * directly.
	 */
	class MyDialog extends Dialog {

		protected MyDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.price_dialog);
			// 获得窗口对象
			WindowManager m = BabyAccountActivity.this.getWindowManager();
			// 获得窗口属性
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数
			// Sizes the dialog from the display. On a 1080×1920 screen it becomes 864 pixels high
			// and 1026 wide.
			p.height = (int) (d.getHeight() * 0.45);
			p.width = (int) (d.getWidth() * 0.95);
			getWindow().setAttributes(p);

			Button bt = (Button) findViewById(R.id.btn_startoffer);
			// 预设金额按钮
			Button pbtn_one = (Button) findViewById(R.id.pbtn_one);
			Button pbtn_two = (Button) findViewById(R.id.pbtn_two);
			Button pbtn_three = (Button) findViewById(R.id.pbtn_three);
			Button pbtn_four = (Button) findViewById(R.id.pbtn_four);
			Button pbtn_five = (Button) findViewById(R.id.pbtn_five);
			Button pbtn_six = (Button) findViewById(R.id.pbtn_six);

			final EditText et_price = (EditText) findViewById(R.id.et_price);

			// Each preset button only fills the text field with 1, 10, 50, 100, 150 or 200; the
			// submit button reads the field.
			pbtn_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et_price.setText(String.valueOf(1));
				}
			});
			pbtn_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et_price.setText(String.valueOf(10));
				}
			});
			pbtn_three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et_price.setText(String.valueOf(50));
				}
			});
			pbtn_four.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et_price.setText(String.valueOf(100));
				}
			});
			pbtn_five.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et_price.setText(String.valueOf(150));
				}
			});
			pbtn_six.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et_price.setText(String.valueOf(200));
				}
			});
			// 金额限制在1到200之间
			et_price.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// 判断价格
					if (start > 1) {
						int num = Integer.parseInt(s.toString());
						if (num > 200) {
							et_price.setText(String.valueOf(200));
						}
						if (num < 1) {
							et_price.setText(String.valueOf(1));
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s == null || s.equals("")) {
						return;
					}
					// Empty or non-numeric text leaves markVal at 0, so only values above 200 act
					// here. They show a warning and reset the field to 200.
					int markVal = 0;
					try {
						markVal = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}
					if (markVal > 200) { // 不要超过200
						Toast.makeText(getBaseContext(), "金额不能超过200",
								Toast.LENGTH_SHORT).show();
						et_price.setText(String.valueOf(200));
					}
				}
			});
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty field turns the switch back off with the guard dropped, so no
					// cancel request is sent.
					if(TextUtils.isEmpty(et_price.getText().toString().trim())){
						takeOrder = false;
						switch_order.setChecked(false);
						takeOrder = true;
					}else {		
						// price must be set before dismiss() runs, or the dismiss listener would
						// see it empty and turn the switch off.
						price = et_price.getText().toString().trim();
						addInvitedBaby();
					}
					// Runs on both branches. After a submit, the switch stays on until
					// addInvitedBaby reports the result.
					dismiss();

				}
			});
		}
	}
}
