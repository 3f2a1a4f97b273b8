/*
 * Collects the bank-card details needed for cash withdrawal and submits them to the server.
 * Tapping each row opens a dialog with a single text box, and confirming stores the trimmed text
 * in one of five fields and shows it in that row. The card number is also checked with
 * IDCard.checkBankCard. The submit button sends the five values, plus the user id read from
 * ACache, through addBankCard. A server code of 0 returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.norvania.cinema.dating;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.IDCard;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashSettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_card_number;
	private TextView tv_bank_city;
	private TextView tv_bank_name;
	private TextView tv_bank_open;
	private LinearLayout ll_cash_bank;
	private LinearLayout ll_cash_city;
	private LinearLayout ll_cash_number;
	private LinearLayout ll_cash_open;
	private RelativeLayout top_right_rl;
	/**
	 * Cache used only on submit, to read the current user id stored under "DEMO_USERID".
	 */
	private ACache mCache;
	/**
	 * The five card fields start null, so submitting before every dialog has been confirmed fails
	 * the TextUtils.isEmpty checks and shows a toast instead of a request.
	 */
	private String cardname;
	private String cardnum;
	private String cardcity;
	private String cardopen;
	private String cardbank;
	protected Toolbar cashSetting_toolbar;
	private TextView cash_name;
	private RelativeLayout rl_cash_name;
	private RelativeLayout rl_open_side;
	private ImageView open_side;
	private TextView main_title;
	private RelativeLayout rl_area;
	private ImageView top_right_iv;
	private TextView top_right_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_setting);
		// init must run before the listeners are attached and before setSupportActionBar, because
		// it assigns every view field they use; otherwise those calls would get null views.
		init();
		
		setSupportActionBar(cashSetting_toolbar);
		
		rl_open_side.setOnClickListener(this);
		top_right_rl.setOnClickListener(this);
		rl_cash_name.setOnClickListener(this);
		ll_cash_bank.setOnClickListener(this);
		ll_cash_city.setOnClickListener(this);
		ll_cash_open.setOnClickListener(this);
		ll_cash_number.setOnClickListener(this);
	}

	private void init() {
		cashSetting_toolbar = (Toolbar) findViewById(R.id.cashSetting_toolbar);
		
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("提现设置");
		
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		top_right_rl = (RelativeLayout) findViewById(R.id.top_right_rl);
		
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side = (ImageView) findViewById(R.id.open_side);
		open_side.setImageResource(R.drawable.arrow_left);
		
		top_right_tv = (TextView) findViewById(R.id.top_right_tv);
		top_right_tv.setText("提交");
		top_right_tv.setVisibility(View.VISIBLE);
		
		cash_name = (TextView) findViewById(R.id.cash_name);
		rl_cash_name = (RelativeLayout) findViewById(R.id.rl_cash_name);
		ll_cash_bank = (LinearLayout) findViewById(R.id.ll_cash_bank);
		ll_cash_city = (LinearLayout) findViewById(R.id.ll_cash_city);
		ll_cash_open = (LinearLayout) findViewById(R.id.ll_cash_open);
		ll_cash_number = (LinearLayout) findViewById(R.id.ll_cash_number);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_city = (TextView) findViewById(R.id.tv_bank_city);
		tv_bank_open = (TextView) findViewById(R.id.tv_bank_open);
		tv_card_number = (TextView) findViewById(R.id.tv_card_number);
		mCache = ACache.get(this);
	}

	@Override
	public void onClick(View v) {
		// Each input row follows the same pattern: a fresh EditText in an AlertDialog whose
		// positive button writes to one field and its label. Blank input or the negative button
		// leaves the previous value in place.
		switch (v.getId()) {
		case R.id.rl_cash_name:
			// The EditText is final so the anonymous positive-button listener can read it after
			// the dialog is dismissed.
			final EditText et = new EditText(this);
			et.setInputType(InputType.TYPE_CLASS_TEXT);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入持卡人姓名");
			builder.setView(et);
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 按下确定键后的事件
					if (!TextUtils.isEmpty(et.getText().toString().trim())) {

						// The text is trimmed again here rather than reused from the check, so "
						// Alice " is stored and shown as "Alice".
						cardname = et.getText().toString().trim();
						cash_name.setText(cardname);
					}
				}

			});
			// A null listener just dismisses the dialog, so cancelling changes nothing.
			builder.setNegativeButton("否", null);
			builder.show();
			break;
		case R.id.ll_cash_bank:
			final EditText et_bank = new EditText(this);
			et_bank.setInputType(InputType.TYPE_CLASS_TEXT);
			AlertDialog.Builder builder_bank = new AlertDialog.Builder(this);
			builder_bank.setTitle("请输入银行名称");
			builder_bank.setView(et_bank);
			builder_bank.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 按下确定键后的事件
					if (!TextUtils.isEmpty(et_bank.getText().toString().trim())) {

						cardbank = et_bank.getText().toString().trim();
						tv_bank_name.setText(cardbank);
					}
				}

			});
			builder_bank.setNegativeButton("否", null);
			builder_bank.show();
			break;
		case R.id.ll_cash_city:
			final EditText et_city = new EditText(this);
			et_city.setInputType(InputType.TYPE_CLASS_TEXT);
			AlertDialog.Builder builder_city = new AlertDialog.Builder(this);
			builder_city.setTitle("请输入开户城市");
			builder_city.setView(et_city);
			builder_city.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 按下确定键后的事件
					if (!TextUtils.isEmpty(et_city.getText().toString().trim())) {

						cardcity = et_city.getText().toString().trim();
						tv_bank_city.setText(cardcity);
					}
				}

			});
			builder_city.setNegativeButton("否", null);
			builder_city.show();
			break;
		case R.id.ll_cash_open:
			final EditText et_open = new EditText(this);
			et_open.setInputType(InputType.TYPE_CLASS_TEXT);
			AlertDialog.Builder builder_open = new AlertDialog.Builder(this);
			builder_open.setTitle("请输入开户行名称");
			builder_open.setView(et_open);
			builder_open.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 按下确定键后的事件
					if (!TextUtils.isEmpty(et_open.getText().toString().trim())) {

						cardopen = et_open.getText().toString().trim();
						tv_bank_open.setText(cardopen);
					}
				}

			});
			builder_open.setNegativeButton("否", null);
			builder_open.show();
			break;
		case R.id.ll_cash_number:
			final EditText et_num = new EditText(this);
			// Number input type limits the keyboard to digits, but the value still goes through
			// the card check below.
			et_num.setInputType(InputType.TYPE_CLASS_NUMBER);
			AlertDialog.Builder builder_num = new AlertDialog.Builder(this);
			builder_num.setTitle("请输入卡号");
			builder_num.setView(et_num);
			builder_num.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 按下确定键后的事件
					if (!TextUtils.isEmpty(et_num.getText().toString().trim())) {

						// 检查银行卡号
						// The number is accepted only when IDCard.checkBankCard returns true.
						// Otherwise a toast is shown and the earlier cardnum and its label stay as
						// they were.
						boolean validCardNumber = IDCard.checkBankCard(et_num.getText().toString().trim());
						// On success both the field and the label take the new number, which keeps
						// what is shown and what is submitted the same.
						if (validCardNumber) {
							cardnum = et_num.getText().toString().trim();
							tv_card_number.setText(cardnum);
						} else {
							Toast.makeText(CashSettingActivity.this, "银行卡号格式错误", Toast.LENGTH_SHORT).show();
						}

					}
				}

			});
			builder_num.setNegativeButton("否", null);
			builder_num.show();
			break;
		case R.id.rl_open_side:
			finish();
			break;
		case R.id.top_right_rl:
			// All five fields must be non-empty; any null or empty one stops the submit.
			if (!TextUtils.isEmpty(cardname) && !TextUtils.isEmpty(cardbank) && !TextUtils.isEmpty(cardcity)
					&& !TextUtils.isEmpty(cardopen) && !TextUtils.isEmpty(cardnum)) {
				// The id comes from the cache at submit time; if that key is absent, getAsString's
				// result is passed through unchanged.
				addBankCard(mCache.getAsString("DEMO_USERID"), cardnum, cardname, cardopen, cardcity, cardbank);
			} else {
				Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Parameter order differs from the field names at the call site: cardopen is passed as
	 * banktype and cardbank as bankname.
	 */
	private void addBankCard(String membercode, String cardnum, String username, String banktype, String city,
			String bankname) {
		// ParserConfig builds the POST form map, and the request is tagged "addBankCard".
		Map<String, String> params = ParserConfig.AddBankCard(membercode, cardnum, username, banktype, city, bankname);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getAddBankCard(), "addBankCard", params,
				new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						JSONObject object;
						try {
							object = new JSONObject(result);
							int code = object.getInt("code");
							// Only code 0 counts as success; any other code keeps the screen open
							// with no message.
							if (code == 0) {
								Intent it = new Intent();
								setResult(RESULT_OK, it);
								finish();
							}
						} catch (JSONException e) {
							// A response that is not JSON or has no integer "code" lands here and
							// leaves the screen open.
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {

					}
				});

	}
}
