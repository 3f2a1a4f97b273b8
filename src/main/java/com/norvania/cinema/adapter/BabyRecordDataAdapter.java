/*
 * Renders order-style rows from JSON records in the activity_order_dateitem layout, showing
 * avatar, sex, name, showtime, price, cinema, film and age. getView inflates a row once and caches
 * its views in a ViewHolder set as the tag. On each call it rebinds the fields from mData at the
 * given position. Unlike the other BaseAdapters here, getItem returns the record itself and
 * getItemId returns the position. A missing key or an unparsable birthday is printed and stops
 * binding at that step.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.widget.fancy.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class BabyRecordDataAdapter extends BaseAdapter {
	private List<JSONObject> mData;
	private Context ctx;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public BabyRecordDataAdapter(Context context, List<JSONObject> mdata) {
		this.mData = mdata;
		this.ctx = context;
		options = Options.getListOptions();
		imageLoader = ImageLoader.getInstance();
	}

	public int getCount() {
		// Requires a non-null list.
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {

			convertView = LayoutInflater.from(ctx).inflate(R.layout.activity_order_dateitem, null);

			viewHolder = new ViewHolder();
			viewHolder.tv_order_film = (TextView) convertView.findViewById(R.id.tv_order_film);// 电影名
			viewHolder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);// 妹子名，或者订单号

			viewHolder.tv_order_cinema = (TextView) convertView.findViewById(R.id.tv_order_cinema);// 影院名
			viewHolder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);// 时间
			viewHolder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);// 金额
			viewHolder.tv_order_remark = (TextView) convertView.findViewById(R.id.tv_order_remark);// 成交备注，订单备注，拒绝原因
			viewHolder.iv_order_sex = (ImageView) convertView.findViewById(R.id.iv_order_sex);// 性别

			viewHolder.tv_order_age = (TextView) convertView.findViewById(R.id.tv_order_age);// 年龄
			viewHolder.btn_order_return = (TextView) convertView.findViewById(R.id.btn_order_return);// 状态
			viewHolder.ll_order_info = (LinearLayout) convertView.findViewById(R.id.ll_order_info);// 背景
			viewHolder.order_image = (RoundedImageView) convertView.findViewById(R.id.order_image);// 头像

			viewHolder.ll_room = (LinearLayout) convertView.findViewById(R.id.ll_room);// 厅名
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		try {
			// Portraits that are not image URLs use the chatnv drawable.
			if (UtilsTool.isImageUrl(mData.get(position).getString("portrait"))) {
				imageLoader.displayImage(mData.get(position).getString("portrait"),
						viewHolder.order_image, options);
			} else {
				viewHolder.order_image.setImageResource(R.drawable.chatnv);
			}

			// Uses the same sex rule as BabyAdapter. Empty or "null" sets only the male icon. "0"
			// gives a blue background with the male icon, and other values give a pink background
			// with the female icon.
			if (TextUtils.isEmpty(mData.get(position).getString("sex")) || mData.get(position).getString("sex").equals("null")) {

				viewHolder.iv_order_sex.setImageResource(R.drawable.edit_male);
			} else {
				if (mData.get(position).getString("sex").equals(String.valueOf(0))) {
					viewHolder.ll_order_info.setBackgroundColor(Color.parseColor("#9dd7f5"));
					viewHolder.iv_order_sex.setImageResource(R.drawable.edit_male);
				} else {
					viewHolder.ll_order_info.setBackgroundColor(Color.parseColor("#e977aa"));
					viewHolder.iv_order_sex.setImageResource(R.drawable.edit_female);
				}

			}

			// 昵称为空时显示会员编号
			if (!TextUtils.isEmpty(mData.get(position).getString("nick").trim())) {
				// Blankness is checked after trimming, but the untrimmed nickname is what gets
				// shown.
				viewHolder.tv_order_name.setText(mData.get(position).getString("nick"));
			} else {
				viewHolder.tv_order_name.setText(mData.get(position).getString("memberCode"));

			}

			// startTime is shown as the raw string, and price gets the yuan suffix, so "45"
			// becomes 45元.
			viewHolder.tv_order_time.setText(mData.get(position).getString("startTime"));
			viewHolder.tv_order_price.setText((mData.get(position).getString("price") + "元"));
			viewHolder.tv_order_cinema.setText(mData.get(position).getString("cinemaName"));
			viewHolder.tv_order_film.setText(mData.get(position).getString("filmName"));
			// The hall row is hidden for every record this adapter binds.
			viewHolder.ll_room.setVisibility(View.GONE);


			// birthday must be in yyyy-MM-dd form; otherwise a ParseException is caught below and
			// the age text is not updated.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Long birthday= sdf.parse(mData.get(position).getString("birthday")).getTime();
			Date date = new Date(birthday);
			viewHolder.tv_order_age.setText(""+UtilsTool.getAge(date));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView iv_order_sex;// 性别

		TextView tv_order_name, tv_order_cinema;
		TextView tv_order_price, tv_order_remark, tv_order_film,  tv_order_time;
		TextView tv_order_age, btn_order_return;
		RoundedImageView order_image;
		LinearLayout ll_order_info,ll_room;
	}

}
