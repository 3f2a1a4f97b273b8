/*
 * Lists members from JSON objects, each row showing an avatar, a name, a distance and a sex icon.
 * Avatars are loaded from the portrait URL through the universal image loader, or a default
 * drawable chosen by sex is used when portrait is empty or "/default_portrait". Tapping the avatar
 * opens the member's detail screen with memberCode. A missing field ends binding at that point and
 * the exception is only printed, so a recycled row may keep values from an earlier member.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.cinema.AccompanyDetailActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.view.CircularImage;
import com.norvania.cinema.view.MaskedImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FilmGalleryAdapter extends BaseAdapter {
	
	private Context mctx;
	private List<JSONObject> members;

	private int width, height;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public FilmGalleryAdapter(Context context, List<JSONObject> members){
		this.mctx = context;
		this.members = members;

		WindowManager wm = (WindowManager) mctx
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
	}
	
	class ViewHolder
	{
		CircularImage imageView;
		TextView contentView,id_age;
		ImageView id_sex;
		LinearLayout ll_aitem;
	}


	/**
	 * One row per member.
	 */
	@Override
	public int getCount() {
		return members.size();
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
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder horld;
		if (convertView == null) {
			horld = new ViewHolder();
			convertView = LayoutInflater.from(mctx).inflate(R.layout.item_home,
					null);
			horld.imageView = (CircularImage) convertView
					.findViewById(R.id.auser_head);
			horld.contentView = (TextView) convertView
					.findViewById(R.id.id_num);
			horld.id_age=(TextView) convertView.findViewById(R.id.id_age);
			horld.ll_aitem=(LinearLayout) convertView.findViewById(R.id.ll_aitem);
			horld.id_sex =(ImageView)convertView.findViewById(R.id.id_sex);

			convertView.setTag(horld);
		} else {
			horld = (ViewHolder) convertView.getTag();
		}

		try {
			final JSONObject jo = members.get(position);
			// Both "/default_portrait" and an empty portrait mean the member has no picture: sex
			// "0", empty or "null" gives chatnan, and any other value gives chatnv.
			if(jo.getString("portrait").equals("/default_portrait") || jo.getString("portrait").equals("")){
				if(TextUtils.isEmpty(jo.getString("sex")) || jo.getString("sex").equals("null")){
					horld.imageView.setImageResource(R.drawable.chatnan);
				}else{
					if(jo.getString("sex").equals(String.valueOf(0))){
						horld.imageView.setImageResource(R.drawable.chatnan);
					}else{
						horld.imageView.setImageResource(R.drawable.chatnv);
					}
				}
			}else{
				imageLoader.displayImage(jo.getString("portrait"), horld.imageView, options);
			}
			// A nick made only of spaces counts as empty and shows memberCode instead; a non-empty
			// nick is shown untrimmed.
			if(!TextUtils.isEmpty(jo.getString("nick").trim())){
				horld.contentView.setText(jo.getString("nick"));
			}else {
				horld.contentView.setText(jo.getString("memberCode"));
			}

			// distances below 1 km are shown in metres
			if (jo.getString("distance").substring(0, 1).equals(String.valueOf(0))) {
				// The kilometre value is scaled and truncated, so "0.5" shows 500m.
				int  meters=(int)( Double.parseDouble(jo.getString("distance"))*1000);
				horld.id_age.setText(meters+"m");
			}else {
				// Otherwise only the digits before the first dot are kept, so "12.8" shows 12km; a
				// value with no dot throws here and leaves the text unchanged.
				String kilometers=jo.getString("distance").substring(0,jo.getString("distance").indexOf("."));
				horld.id_age.setText(kilometers+"km");
			}
			// The sex icon follows the same rule as the default avatar: "0", empty or "null" gives
			// the male icon, and anything else gives the female icon.
			if(TextUtils.isEmpty(jo.getString("sex")) || jo.getString("sex").equals("null")){
				horld.id_sex.setImageResource(R.drawable.edit_male);
			}else {
				if(jo.getString("sex").equals(String.valueOf(0))){
					horld.id_sex.setImageResource(R.drawable.edit_male);
				}else{
					horld.id_sex.setImageResource(R.drawable.edit_female);
				}
			}

			// The listener captures jo, so each bind points the reused avatar view at the member
			// it now shows.
			horld.imageView.setMaskImageViewListener(new MaskedImage.MaskedOnClickListener() {
				@Override
				public void onclick() {
					try {
						Intent it = new Intent(mctx, AccompanyDetailActivity.class);
						it.putExtra("memberid", jo.getString("memberCode"));
						mctx.startActivity(it);
					}catch (JSONException e){
						e.printStackTrace();
					}
				}
			});

			}catch (Exception e) {
				e.printStackTrace();
			}

		return convertView;
	}

}
