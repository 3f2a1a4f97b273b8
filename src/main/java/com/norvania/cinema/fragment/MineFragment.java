/*
 * Builds the "mine" tab of the app. onCreateView inflates the layout, and init binds the widgets.
 * The cached login result in ACache then fills in the nickname, member code and portrait, and a
 * member-data request later fills in the ticket count. Almost every tap goes through onClick,
 * which checks the cached "loginOk" flag and either opens the matching activity or shows a dialog
 * offering to log in. The dial row asks for CALL_PHONE first, and the dial can then finish in
 * onRequestPermissionsResult. The host can call refresh to reload the ticket count and showred to
 * reveal the badge text view.
 */
package com.norvania.cinema.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.easeui.alert.SweetAlertDialog;
import com.norvania.cinema.EditPersonalActivity;
import com.norvania.cinema.FeedBackActivity;
import com.norvania.cinema.LoginActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.MyCouponActivity;
import com.norvania.cinema.MyOrderActivity;
import com.norvania.cinema.MyQuanActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.SettingActivity;
import com.norvania.cinema.dating.BabyAccountActivity;
import com.norvania.cinema.dating.BabyAskActivity;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.BadgeView;
import com.norvania.cinema.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root view from onCreateView; init looks up every widget from it, so it must be assigned
	 * before init runs.
	 */
	private View view;
	private LinearLayout ll_mine_head,ll_mine_quan,ll_mine_coupon,ll_mine_specialcoupon,ll_mine_setting,ll_mine_feedback,ll_takephone;
	private RoundImageView user_head;
	private TextView mine_username,mine_code,tv_mine_quan,tv_toorder;
	
	private RelativeLayout mine_order_unpay,mine_order_untake,mine_order_complete;
	
	/**
	 * Display settings from Options.getListOptions, passed to the portrait load in onCreateView.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	/**
	 * Badge text view. It is shown by init when any of three cache flags is "true", and by
	 * showred. It is hidden once the special-coupon row is tapped while logged in.
	 */
	private TextView babycanter_num;
	
	private BadgeView badge;
	
	/**
	 * Cache holding the login flag, the login result JSON, the user id and the badge flags; it is
	 * set in onCreateView before init, which reads it.
	 */
	private ACache mCache;
	
	/**
	 * Order matters here: the options, image loader and cache are set before init because init
	 * reads mCache, and the portrait code after init needs the widgets init looked up. With no
	 * login flag, the default portrait is shown and no network request is made.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_mine, container,false);
		options = Options.getListOptions();
		imageLoader = ImageLoader.getInstance();
		mCache = ACache.get(getActivity());
		
		init();
		
		// The flag counts only as the exact string "true"; a missing or empty value takes the
		// logged-out branch.
		if (!TextUtils.isEmpty(mCache.getAsString("loginOk")) && mCache.getAsString("loginOk").equals("true")) {
			try {
				// Any failure in this block, such as a missing key in the cached login JSON, lands
				// in the catch below, which falls back to the chatnan portrait; fields set before
				// the failing key keep their values.
				JSONObject jo=mCache.getAsJSONObject("loginResult");
				mine_username.setText(jo.getString("nick"));
				mine_code.setText("用户ID:"+jo.getString("memberCode"));
				// A usable portrait URL is loaded by the image loader. Otherwise the sex field
				// picks a drawable, 0 giving chatnan and 1 giving chatnv; any other value leaves
				// the view's current image.
				if (UtilsTool.isImageUrl(jo.getString("portrait"))) {
					imageLoader.displayImage(jo.getString("portrait"), user_head, options);	
				}else {
					if (jo.getInt("sex")==0) {
						user_head.setImageResource(R.drawable.chatnan);
					}else if (jo.getInt("sex")==1) {
						user_head.setImageResource(R.drawable.chatnv);
					}
				}
				// The request is sent only on the logged-in path, after the cached fields are
				// shown, so the ticket count arrives later and replaces whatever the layout shows.
				getMemberData(jo.getString("memberCode"));
			} catch (Exception e) {
				e.printStackTrace();
				user_head.setImageResource(R.drawable.chatnan);
			}
			
		}else {
			user_head.setImageResource(R.drawable.default_portrait);
		}
		
		// Each listener routes to onClick, which tells the views apart by id.
		ll_mine_head.setOnClickListener(this);
		ll_mine_quan.setOnClickListener(this);
		ll_mine_coupon.setOnClickListener(this);
		ll_mine_specialcoupon.setOnClickListener(this);
		ll_mine_setting.setOnClickListener(this);
		ll_mine_feedback.setOnClickListener(this);
 
		mine_order_unpay.setOnClickListener(this);
		mine_order_untake.setOnClickListener(this);
		mine_order_complete.setOnClickListener(this);
		ll_takephone.setOnClickListener(this);
		
		tv_toorder.setOnClickListener(this);
		return view;
	}

	/**
	 * Posts the member code to the member-data endpoint with params from ParserConfig. When the
	 * reply has code 0, it shows result.ticketCoupon followed by "张" in tv_mine_quan. For example,
	 * a reply {"code":0,"result":{"ticketCoupon":"3"}} shows "3张". Other codes, parse failures and
	 * network errors leave the text unchanged.
	 */
	private void getMemberData(String mcode){
		
		Map<String, String> params=ParserConfig.getGetMemberDataParams(mcode);
		// The request and callback are given the application context, taken from getActivity, so
		// this must run while the fragment is attached.
		VolleyRequest.RequestPost(getActivity().getApplicationContext(),MyApplication.getInstance().getGetMemberData(), "getMemberData", params, new VolleyInterface(getActivity().getApplicationContext()) {
			
			@Override
			public void onMySuccess(String result) {
				// A null body is ignored, with no change to the view.
				if (result!=null) {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.getInt("code")==0) {
							JSONObject jobject=jo.getJSONObject("result");
							tv_mine_quan.setText(jobject.getString("ticketCoupon")+"张");
						}
					} catch (JSONException e) {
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
	 * Looks up every widget from view, so view must be set first. It then shows the badge text
	 * view if any of the SENDORDER, SUBMITORDER or UPDATEBABY cache entries equals "true". The
	 * three checks only ever show it and never hide it, so one true flag is enough.
	 */
	private void init() {
		ll_mine_head=(LinearLayout) view.findViewById(R.id.ll_mine_head);
		ll_mine_quan=(LinearLayout) view.findViewById(R.id.ll_mine_quan);
		ll_mine_coupon=(LinearLayout) view.findViewById(R.id.ll_mine_coupon);
		ll_mine_specialcoupon=(LinearLayout) view.findViewById(R.id.ll_mine_specialcoupon);
		ll_mine_setting=(LinearLayout) view.findViewById(R.id.ll_mine_setting);
		ll_mine_feedback=(LinearLayout) view.findViewById(R.id.ll_mine_feedback);
		ll_takephone=(LinearLayout) view.findViewById(R.id.ll_takephone);
		
		mine_order_unpay=(RelativeLayout) view.findViewById(R.id.mine_order_unpay);
		mine_order_untake=(RelativeLayout) view.findViewById(R.id.mine_order_untake);
		mine_order_complete=(RelativeLayout) view.findViewById(R.id.mine_order_complete);
		
		user_head=(RoundImageView) view.findViewById(R.id.user_head);
		mine_username=(TextView) view.findViewById(R.id.mine_username);
		mine_code=(TextView) view.findViewById(R.id.mine_code);
		tv_mine_quan=(TextView) view.findViewById(R.id.tv_mine_quan);
		de_baby_num=(TextView) view.findViewById(R.id.de_baby_num);
		tv_toorder=(TextView) view.findViewById(R.id.tv_toorder);
		babycanter_num=(TextView) view.findViewById(R.id.babycanter_num);
		
		
		if (mCache.getAsString("SENDORDER")!=null&&mCache.getAsString("SENDORDER").equals("true")) {
			babycanter_num.setVisibility(View.VISIBLE);
		}
		if (mCache.getAsString("SUBMITORDER")!=null&&mCache.getAsString("SUBMITORDER").equals("true")) {
			babycanter_num.setVisibility(View.VISIBLE);
		}
		if (mCache.getAsString("UPDATEBABY")!=null&&mCache.getAsString("UPDATEBABY").equals("true")) {
			babycanter_num.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Request code sent with the CALL_PHONE request and matched in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_PHONE = 2;

	private TextView de_baby_num;
	/**
	 * Dispatches on the view id. Every case except settings and the dial row requires the cached
	 * "loginOk" flag to be "true". When it is not, a warning dialog offers to log in, and its
	 * confirm button opens LoginActivity; in every case except feedback, it also finishes the host
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mine_head:
			if (!TextUtils.isEmpty(mCache.getAsString("loginOk")) && mCache.getAsString("loginOk").equals("true")) {
				Intent intent=new Intent(getActivity(), EditPersonalActivity.class);
				startActivity(intent);
			}else {
				Intent intent=new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		// The order link and the unpaid-orders row both open MyOrderActivity with state 1; the
		// untaken row uses 0 and the completed row uses 2.
		case R.id.tv_toorder:
			if (!TextUtils.isEmpty(mCache.getAsString("loginOk")) && mCache.getAsString("loginOk").equals("true")) {
				Intent itorder=new Intent(getActivity(), MyOrderActivity.class);
				itorder.putExtra("state", 1);
				getActivity().startActivity(itorder);
			} else {
				// Cancel only dismisses the dialog. Confirm starts login, dismisses the dialog,
				// then finishes the host activity.
				new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
						.setTitleText("系统提示")
						.setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
						.setCancelText("取消").setConfirmText("确认")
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
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
								sweetAlertDialog.dismiss();
								getActivity().finish();
							}
						}).show();
			}
			break;
		case R.id.mine_order_untake:
			if (!TextUtils.isEmpty(mCache.getAsString("loginOk")) && mCache.getAsString("loginOk").equals("true")) {
				Intent itorder=new Intent(getActivity(), MyOrderActivity.class);
				itorder.putExtra("state", 0);
				getActivity().startActivity(itorder);
			}else {
				new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
						.setTitleText("系统提示")
						.setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
						.setCancelText("取消").setConfirmText("确认")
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
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
								sweetAlertDialog.dismiss();
								getActivity().finish();
							}
						}).show();
			}
			break;
		case R.id.mine_order_unpay:
			if (!TextUtils.isEmpty(mCache.getAsString("loginOk")) && mCache.getAsString("loginOk").equals("true")) {
				Intent itorder=new Intent(getActivity(), MyOrderActivity.class);
				itorder.putExtra("state", 1);
				getActivity().startActivity(itorder);
			}else {
				new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
						.setTitleText("系统提示")
						.setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
						.setCancelText("取消").setConfirmText("确认")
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
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
								sweetAlertDialog.dismiss();
								getActivity().finish();
							}
						}).show();
			}
			break;
		case R.id.mine_order_complete:
			if (!TextUtils.isEmpty(mCache.getAsString("loginOk")) && mCache.getAsString("loginOk").equals("true")) {
				Intent itorder=new Intent(getActivity(), MyOrderActivity.class);
				itorder.putExtra("state", 2);
				getActivity().startActivity(itorder);
			}else {
				new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
						.setTitleText("系统提示")
						.setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
						.setCancelText("取消").setConfirmText("确认")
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
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
								sweetAlertDialog.dismiss();
								getActivity().finish();
							}
						}).show();
			}
			break;
		case R.id.ll_mine_coupon:
			if (!TextUtils.isEmpty(mCache.getAsString("loginOk")) && mCache.getAsString("loginOk").equals("true")) {
				Intent itquan=new Intent(getActivity(), MyCouponActivity.class);
				getActivity().startActivity(itquan);
			}else {
				new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
						.setTitleText("系统提示")
						.setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
						.setCancelText("取消").setConfirmText("确认")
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
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
								sweetAlertDialog.dismiss();
								getActivity().finish();
							}
						}).show();
			}
			break;
		case R.id.ll_mine_quan:
			if (!TextUtils.isEmpty(mCache.getAsString("loginOk")) && mCache.getAsString("loginOk").equals("true")) {
				Intent itquan=new Intent(getActivity(), MyQuanActivity.class);
				getActivity().startActivity(itquan);
			}else {
				new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
						.setTitleText("系统提示")
						.setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
						.setCancelText("取消").setConfirmText("确认")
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
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
								sweetAlertDialog.dismiss();
								getActivity().finish();
							}
						}).show();
			}
			break;
		case R.id.ll_mine_specialcoupon:
			// Asks the server for the record keyed by the cached DEMO_USERID and picks a screen
			// from the reply. A result read as "null" opens BabyAskActivity, and a result object
			// with state 0, 1 or 2 opens BabyAccountActivity with that same state. Any other
			// state, a non-zero code, a parse failure or a network error opens nothing.
			if (!TextUtils.isEmpty(mCache.getAsString("loginOk")) && mCache.getAsString("loginOk").equals("true")) {
				//查询用户相关的信息，提示用户写的填写相关信息
				Map<String, String> params=ParserConfig.GetBabyAuthByCode(mCache.getAsString("DEMO_USERID"));
				VolleyRequest.RequestPost(getActivity().getApplicationContext(),MyApplication.getGetBabyAuthByCode(), "verify baby", params, new VolleyInterface(getActivity().getApplicationContext()) {
					
					@Override
					public void onMySuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getInt("code")==0) {
								// getString renders a JSON null result as the text "null", so this
								// comparison detects the case with no record.
								if (jo.getString("result").equals("null")) {
									Intent itquan=new Intent(MineFragment.this.getActivity(), BabyAskActivity.class);
									MineFragment.this.getActivity().startActivity(itquan);
								}else {
									// Example: {"code":0,"result":{"state":1}} fails the first
									// test, matches the second, and starts BabyAccountActivity
									// with extra state 1.
									if(jo.getJSONObject("result").getInt("state")==0){
										Intent itquan=new Intent(MineFragment.this.getActivity(), BabyAccountActivity.class);
										itquan.putExtra("state", 0);
										MineFragment.this.getActivity().startActivity(itquan);
									}else if (jo.getJSONObject("result").getInt("state")==1) {
										Intent itquan=new Intent(MineFragment.this.getActivity(), BabyAccountActivity.class);
										itquan.putExtra("state", 1);
										MineFragment.this.getActivity().startActivity(itquan);
									}else if (jo.getJSONObject("result").getInt("state")==2) {
										Intent itquan=new Intent(MineFragment.this.getActivity(), BabyAccountActivity.class);
										itquan.putExtra("state", 2);
										MineFragment.this.getActivity().startActivity(itquan);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onMyError(VolleyError error) {
						
					}
				});
               // The badge is hidden as soon as the request is sent, without waiting for the
               // reply, and even if the reply later opens nothing.
               babycanter_num.setVisibility(View.GONE);
			}else {
				new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
						.setTitleText("系统提示")
						.setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
						.setCancelText("取消").setConfirmText("确认")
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
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
								sweetAlertDialog.dismiss();
								getActivity().finish();
							}
						}).show();
			}
			break;
		// Settings opens with no login check.
		case R.id.ll_mine_setting:
			Intent itsetting=new Intent(getActivity(), SettingActivity.class);
			getActivity().startActivity(itsetting);
			break;
		case R.id.ll_mine_feedback:
			if (!TextUtils.isEmpty(mCache.getAsString("loginOk")) && mCache.getAsString("loginOk").equals("true")) {
				startActivity(new Intent(getActivity(), FeedBackActivity.class));
			}else {
				new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
						.setTitleText("系统提示")
						.setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
						.setCancelText("取消").setConfirmText("确认")
						.showCancelButton(true)
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						})
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							// Unlike the other login dialogs, confirming here does not finish the
							// host activity.
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
								sweetAlertDialog.dismiss();
							}
						}).show();
			}
			break;
		case R.id.ll_takephone:
			// Without CALL_PHONE, the fragment's own requestPermissions is used, so the answer
			// comes back to this fragment's onRequestPermissionsResult, which then opens the
			// dialer. With the permission, the dialer opens straight away with the fixed number.
			if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
				requestPermissions(new String[]{Manifest.permission.CALL_PHONE},MY_PERMISSIONS_REQUEST_PHONE);
			}else {
				// ACTION_DIAL only fills the number into the dialer; the user still places the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + "4000000000");
				intent.setData(data);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Handles only replies with MY_PERMISSIONS_REQUEST_PHONE. A granted first result opens the
	 * dialer with the same fixed number used in onClick. A denial, or an empty result array as
	 * when the request is interrupted, shows a short toast. Other request codes go to the
	 * superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_PHONE) {
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + "4000000000");
				intent.setData(data);
				startActivity(intent);
			}else {
				Toast.makeText(getActivity(), "获取通话权限失败", Toast.LENGTH_SHORT).show();
			}
		}else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Reloads only the ticket count, using the cached DEMO_USERID rather than the memberCode from
	 * the login result used in onCreateView. Like getMemberData, it needs the fragment attached,
	 * since the request takes its context from getActivity.
	 */
	public void refresh() {
		getMemberData(mCache.getAsString("DEMO_USERID"));
	}
	
	/**
	 * Shows the badge text view. It relies on onCreateView having run, because babycanter_num is
	 * only bound by init.
	 */
	public void showred() {
		babycanter_num.setVisibility(View.VISIBLE);
	}
	
}
