/*
 * Shows film comments as list rows with the author's name, the time, an avatar and a praise count,
 * and handles two row actions. Tapping the praise icon posts a praise through addPraise. It then
 * writes the raised count and a praised flag into that row's JSON object, so later binds of the
 * row show it as praised and not clickable. Tapping the avatar reads the cached loginOk value:
 * when not logged in it offers a dialog leading to the login screen, and otherwise it opens the
 * member's detail screen with memberCode. The same cache supplies the member id sent with each
 * praise.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.easeui.alert.SweetAlertDialog;
import com.norvania.cinema.AccompanyDetailActivity;
import com.norvania.cinema.LoginActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.CircularImage;
import com.norvania.cinema.view.MaskedImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FilmCommentAdapter extends BaseAdapter {
	
	private Context context;
	private List<JSONObject> array;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Read for DEMO_USERID and loginOk when a click happens, not when a row is bound.
	 */
	private ACache mCache;
	
	public FilmCommentAdapter(Context ctx,List<JSONObject> array){
		this.context = ctx;
		this.array = array;
		options = Options.getListOptions();
    	imageLoader = ImageLoader.getInstance();
    	mCache = ACache.get(ctx);
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHorld horld = null;
		
		if(convertView == null){
			horld = new ViewHorld();
			convertView = LayoutInflater.from(context).inflate(R.layout.film_comment_item, null);
			
			horld.head_setting_fc = (CircularImage) convertView.findViewById(R.id.head_setting_fc);
			horld.tv_name_fc = (TextView) convertView.findViewById(R.id.tv_name_fc);
			horld.tv_time_fc = (TextView) convertView.findViewById(R.id.tv_time_fc);
			horld.tv_content_fc = (TextView) convertView.findViewById(R.id.tv_content_fc);
			horld.tv_good_count = (TextView) convertView.findViewById(R.id.tv_good_count);
			horld.iv_good_fc = (ImageView) convertView.findViewById(R.id.iv_good_fc);

			convertView.setTag(horld);
		}else{
			horld = (ViewHorld) convertView.getTag();
		}
		
		try {
			horld.tv_content_fc.setText(array.get(position).getString("content"));
			// An empty nick or the text "null" falls back to 用户 followed by memberCode, so
			// memberCode "1024" shows 用户1024.
			if (TextUtils.isEmpty(array.get(position).getString("nick")) || array.get(position).getString("nick").equals("null")) {
				horld.tv_name_fc.setText("用户" + array.get(position).getString("memberCode"));
			} else {
				horld.tv_name_fc.setText(array.get(position).getString("nick"));
			}
			horld.tv_time_fc.setText(array.get(position).getString("createTime"));
			// Only a portrait that UtilsTool.isImageUrl accepts is loaded; any other value sets
			// the chatnan drawable, so a recycled row does not keep the previous author's picture.
			if(UtilsTool.isImageUrl(array.get(position).getString("portrait"))){
	    		 imageLoader.displayImage(array.get(position).getString("portrait"), horld.head_setting_fc, options);
	    	}else{
	    		horld.head_setting_fc.setImageResource(R.drawable.chatnan);
	    	}
			horld.tv_good_count.setText(array.get(position).getString("praiseAmount"));
			// Worked out once per bind as the shown count plus one, so "12" gives 13; the click
			// writes this value rather than re-reading the object.
			final  int praiseCount = Integer.parseInt(array.get(position).getString("praiseAmount")) + 1;
			// A praise is kept in the row's data, so the row shows it however often it is bound.
			final boolean praised = array.get(position).optBoolean("praised");
			// A final copy of the holder lets the click listener reach the row's views.
			final ViewHorld horld1 = horld;
			horld.iv_good_fc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Disabled before the request so a second tap cannot post again while the
						// row stays bound.
						horld1.iv_good_fc.setClickable(false);
						addPraise(array.get(position).getString("commentId"), mCache.getAsString("DEMO_USERID"));
						// Storing the new count and praised flag in the row's object is what lets
						// the next bind restore the praised state; this happens as soon as the
						// request is sent, before any reply.
						array.get(position).put("praiseAmount", praiseCount).put("praised", true);
						horld1.iv_good_fc.setImageResource(R.drawable.good2);
						horld1.tv_good_count.setText(String.valueOf(praiseCount));
					}catch (JSONException e){
						e.printStackTrace();
					}
				}
			});
			// The clickable state and the icon are reset on every bind from the praised flag,
			// because a recycled view may still show another comment's state.
			horld.iv_good_fc.setClickable(!praised);
			horld.iv_good_fc.setImageResource(praised ? R.drawable.good2 : R.drawable.icon_praise);
			horld.head_setting_fc.setMaskImageViewListener(new MaskedImage.MaskedOnClickListener() {
				@Override
				public void onclick() {
					// An empty loginOk or the text "false" is treated as not logged in.
					if (TextUtils.isEmpty(mCache.getAsString("loginOk")) || mCache.getAsString("loginOk").equals("false")) {
						new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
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
										Intent intent = new Intent(context, LoginActivity.class);
										context.startActivity(intent);
										sweetAlertDialog.dismiss();
									}
								})
								.show();
					}else {
						try {
							Intent it = new Intent(context, AccompanyDetailActivity.class);
							it.putExtra("memberid", array.get(position).getString("memberCode"));
							context.startActivity(it);
						}catch (JSONException e){
							e.printStackTrace();
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}


	class ViewHorld{
		CircularImage head_setting_fc;
		TextView tv_name_fc,tv_time_fc,tv_content_fc,tv_good_count;
		ImageView iv_good_fc;
	}
	/**
	 * Posts a praise for comment commentId by member memberId. Success is ignored. On failure only a toast
	 * shows, and the icon and count set on click stay as they are.
	 */
	private void addPraise(String commentId, String memberId){
		// ParserConfig builds the form fields from the two ids, and the post goes to the URL from
		// MyApplication.getAddCommentPraise under the tag "add Comments".
		Map<String, String> params = ParserConfig.addCommentParams(commentId, memberId);
		VolleyRequest.RequestPost(context, MyApplication.getAddCommentPraise(), "add Comments", params, new VolleyInterface(context) {
			@Override
			public void onMySuccess(String result) {

			}

			@Override
			public void onMyError(VolleyError error) {
				Toast.makeText(context, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
