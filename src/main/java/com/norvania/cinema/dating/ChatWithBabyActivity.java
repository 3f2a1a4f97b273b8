/*
 * Displays two round avatar images with "start chatting" and "continue dating" buttons whose click
 * listeners are attached but do nothing.
 */
package com.norvania.cinema.dating;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.view.RoundImageView;

public class ChatWithBabyActivity extends BaseActivity {

	private RoundImageView user_head_left;
	private RoundImageView user_head_right;
	private Button start_chatwithbaby;
	private Button continue_date;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_with_baby);
		user_head_left = (RoundImageView) findViewById(R.id.user_head_left);
		user_head_right = (RoundImageView) findViewById(R.id.user_head_right);
		start_chatwithbaby = (Button) findViewById(R.id.start_chatwithbaby);
		continue_date = (Button) findViewById(R.id.continue_date);
		
		//开始聊天
		start_chatwithbaby.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
		//继续约会
		continue_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
	}

}
