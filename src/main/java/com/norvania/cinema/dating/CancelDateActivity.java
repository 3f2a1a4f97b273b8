/*
 * Lets the user pick one of five cancellation reasons and press a confirm button. The radio
 * group's listener turns the checked button into a numeric reason. The button's click handler
 * shows a toast and returns while no reason has been chosen. The left arrow finishes the activity.
 */
package com.norvania.cinema.dating;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.R;

//主约人或者应约人取消订单
public class CancelDateActivity extends BaseActivity {

	protected Toolbar cancel_date_toolbar;

	private FrameLayout back_fl;

	private TextView main_title;
	private RelativeLayout rl_open_side;
	private RelativeLayout rl_area;
	private ImageView open_side;

	private RadioGroup radiogroup_canceldate;

	private RadioButton cd_reason_one, cd_reason_two, cd_reason_three, cd_reason_four, cd_reason_five;
	private Button btn_cancel_date;
	/**
	 * Starts at -1, meaning no choice yet; the click handler treats any value of 0 or less as
	 * unchosen.
	 */
	private int reason = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_date);
		init();
		setSupportActionBar(cancel_date_toolbar);
		rl_open_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		radiogroup_canceldate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The value comes from the button's position among the group's direct children, so
				// it follows layout order. For example, checking the third child gives index 2 and
				// reason 3. A button nested inside another view gives index -1 and reason 0, which
				// still counts as unchosen.
				reason = group.indexOfChild(group.findViewById(checkedId)) + 1;
			}
		});

		btn_cancel_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks the confirm action until a reason above 0 has been recorded, and prompts
				// the user with a short toast.
				if (reason <= 0) {
					Toast.makeText(CancelDateActivity.this, "请选择取消理由", Toast.LENGTH_SHORT).show();
					return;
				}

			}
		});
	}

	private void init() {
		cancel_date_toolbar = (Toolbar) findViewById(R.id.cancel_date_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("取消邀约");
		open_side = (ImageView) findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);

		// The five reason buttons and the group are looked up here; the group's listener in onCreate
		// records the chosen reason as 1 to 5.
		radiogroup_canceldate = (RadioGroup) findViewById(R.id.radiogroup_canceldate);
		cd_reason_one = (RadioButton) findViewById(R.id.cd_reason_one);
		cd_reason_two = (RadioButton) findViewById(R.id.cd_reason_two);
		cd_reason_three = (RadioButton) findViewById(R.id.cd_reason_three);
		cd_reason_four = (RadioButton) findViewById(R.id.cd_reason_four);
		cd_reason_five = (RadioButton) findViewById(R.id.cd_reason_five);
		btn_cancel_date = (Button) findViewById(R.id.btn_cancel_date);
	}
}
