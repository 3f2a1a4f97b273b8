/*
 * Sets a new remark name for the friend given by the memberCode extra, then stores it locally and
 * notifies other screens. onCreate reads memberCode and accompany_portrait from the launching
 * intent. onClick handles the back area and the save button. Saving posts the trimmed name with
 * the cached DEMO_USERID and shows LoadDialog until a callback dismisses it. On code 0 it writes a
 * Friend row, sends two refresh broadcasts and closes.
 */
package io.rong.app.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;

import io.rong.app.database.DBManager;
import io.rong.app.database.Friend;
import io.rong.app.server.broadcast.BroadcastManager;
import io.rong.app.server.widget.LoadDialog;

import java.util.Map;

import org.json.JSONObject;

/**********************************
 * 功能说明：修改好友的备注名称，修改成功后保存到本地数据库并发送更新广播。
 ********************/
public class UpdateGroupUserInfoActivity extends ActionBarActivity implements
		View.OnClickListener {

	private RelativeLayout rl_cgn_back;
	private Button de_gn_save;
	private ACache mCache;
	private EditText mNewName;
    /**
     * Written into the stored Friend row, so the replaced row keeps the portrait passed in.
     */
    String accompany_portrait;
    /**
     * Used both as the request's member argument and as the first Friend constructor argument.
     */
    String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_group_user_info);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		mCache = ACache.get(this);
		mNewName = (EditText) findViewById(R.id.et_new_name);
		rl_cgn_back = (RelativeLayout) findViewById(R.id.rl_cgn_back);
		de_gn_save = (Button) findViewById(R.id.de_gn_save);
		Intent intent = getIntent();
		mId = intent.getStringExtra("memberCode");
		accompany_portrait = intent.getStringExtra("accompany_portrait");
		rl_cgn_back.setOnClickListener(this);
		de_gn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cgn_back:
			finish();
			break;
		case R.id.de_gn_save:
			// Input of only spaces counts as empty, so no request is sent and the screen stays
			// open.
			if (TextUtils.isEmpty(mNewName.getText().toString().trim())) {
				Toast.makeText(UpdateGroupUserInfoActivity.this, "请填写完整信息",
						Toast.LENGTH_SHORT).show();
				break;
			} else {
				// Shown before the request. onMySuccess and onMyError both dismiss it first, so it
				// closes however the request ends.
				LoadDialog.show(this);
				//updateFriendRemark
				Map<String,String> params = ParserConfig.getChat_updateFriendRemarkParams(
										mId,
										mCache.getAsString("DEMO_USERID"),
										mNewName.getText().toString().trim());
				VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_updateFriendRemark(), "updateFriendRemark", params, new VolleyInterface(getApplicationContext()){

					@Override
					public void onMySuccess(String result) {
						LoadDialog.dismiss(UpdateGroupUserInfoActivity.this);
						try {
							JSONObject jo = new JSONObject(result);
							// getInt accepts the code as a number or a numeric string. Any other
							// value, or a parse error, shows the failure toast.
							if(jo.getInt("code")==0)
							{
								
								Toast.makeText(UpdateGroupUserInfoActivity.this, "修改好友备注成功", Toast.LENGTH_SHORT).show();
								// The row built here replaces any stored row with the same key,
								// with its last three fields set to null.
								DBManager
								.getInstance(
									UpdateGroupUserInfoActivity.this)
								.getDaoSession()
								.getFriendDao()
								.insertOrReplace(
										new Friend(
												mId,
												mNewName
														.getText()
														.toString()
														.trim(),
														accompany_portrait,
												null,
												null,
												null));
								// 发送广播，通知好友列表更新
								BroadcastManager
										.getInstance(
												UpdateGroupUserInfoActivity.this)
										.sendBroadcast("updatefriend");
								//发送刷新广播
								Intent it = new Intent();
								// Sent through the Context by action name, apart from the
								// BroadcastManager message above.
								it.setAction("action.refreshAD");
								sendBroadcast(it);
								// The screen closes only on success; after a failure it stays open
								// so the user can retry.
								UpdateGroupUserInfoActivity.this.finish();
							}
							else
							{
								Toast.makeText(UpdateGroupUserInfoActivity.this, "修改好友备注失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(UpdateGroupUserInfoActivity.this, "修改好友备注失败", Toast.LENGTH_SHORT).show();
							
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						LoadDialog.dismiss(UpdateGroupUserInfoActivity.this);
						Toast.makeText(UpdateGroupUserInfoActivity.this,
								"修改好友备注失败", Toast.LENGTH_SHORT).show();
					}
					
				});
			}
		}
	}
}
