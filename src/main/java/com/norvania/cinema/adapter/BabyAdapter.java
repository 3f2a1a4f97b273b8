/*
 * Fills baby_item rows from member JSON objects for a list, showing avatar, sex colour and icon,
 * name, signature and age. getView reuses rows through a ViewHolder kept as the view tag and reads
 * each field from the object at the given position. Any exception, such as a missing key or an
 * unparsable birthday, is printed and ends binding for that row at that step.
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

public class BabyAdapter extends BaseAdapter {
	private Context context;
	private List<JSONObject> list;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private int type;

	public BabyAdapter(Context context, List<JSONObject> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;

		options = Options.getListOptions();
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder horld;
		if (view == null) {
			horld = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.baby_item, null);
			horld.baby_image = (RoundedImageView) view.findViewById(R.id.baby_image);// 头像

			horld.ll_baby_info = (LinearLayout) view.findViewById(R.id.ll_baby_info);// 性别背景

			horld.iv_baby_sex = (ImageView) view.findViewById(R.id.iv_baby_sex);// 性别图标
			horld.tv_baby_sign = (TextView) view.findViewById(R.id.tv_baby_sign);// 个性签名
			horld.tv_baby_history = (TextView) view.findViewById(R.id.tv_baby_history);// 历史记录时间

			horld.tv_baby_name = (TextView) view.findViewById(R.id.tv_baby_name);// 名字
			horld.tv_baby_age = (TextView) view.findViewById(R.id.tv_baby_age);// 年龄
			horld.tv_baby_price = (TextView) view.findViewById(R.id.tv_baby_price);// 价格
			horld.tv_status = (TextView) view.findViewById(R.id.tv_status);
			view.setTag(horld);

		} else {
			horld = (ViewHolder) view.getTag();
		}

		JSONObject m = list.get(position);
		try {
			// Portraits that are not image URLs fall back to the chatnv drawable, whatever the
			// sex.
			if (UtilsTool.isImageUrl(m.getString("portrait"))) {
				imageLoader.displayImage(m.getString("portrait"), horld.baby_image, options);
			} else {
				horld.baby_image.setImageResource(R.drawable.chatnv);

			}

			// Empty or "null" sex sets only the male icon and leaves the background as it was. "0"
			// gives a light-blue background with the male icon, and any other value gives a pink
			// background with the female icon.
			if (TextUtils.isEmpty(m.getString("sex")) || m.getString("sex").equals("null")) {

				horld.iv_baby_sex.setImageResource(R.drawable.edit_male);
			} else {
				if (m.getString("sex").equals(String.valueOf(0))) {
					horld.ll_baby_info.setBackgroundColor(Color.parseColor("#9dd7f5"));
					horld.iv_baby_sex.setImageResource(R.drawable.edit_male);
				} else {
					horld.ll_baby_info.setBackgroundColor(Color.parseColor("#e977aa"));
					horld.iv_baby_sex.setImageResource(R.drawable.edit_female);
				}

			}
			// A nickname that is blank after trimming falls back to memberCode; otherwise the
			// untrimmed nickname is shown.
			if (!TextUtils.isEmpty(m.getString("nick").trim())) {
				horld.tv_baby_name.setText(m.getString("nick"));
			} else {
				horld.tv_baby_name.setText(m.getString("memberCode"));
			}
			if (!TextUtils.isEmpty(m.getString("sign")) && !m.getString("sign").equals("null")) {
				// recycled rows may have hidden the sign before
				horld.tv_baby_sign.setVisibility(View.VISIBLE);
				horld.tv_baby_sign.setText(m.getString("sign"));
			}else{
				horld.tv_baby_sign.setVisibility(View.GONE);;;
			}

			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			// birthday must be in yyyy-MM-dd form; any other shape throws ParseException, which is
			// caught below, and the age text is not set.
			Long birthday= sdf.parse(m.getString("birthday")).getTime();
			Date date = new Date(birthday);
			// The age text is whatever UtilsTool.getAge returns for the parsed date, turned into a
			// string.
			horld.tv_baby_age.setText(""+UtilsTool.getAge(date));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	class ViewHolder {
		RoundedImageView baby_image;// 头像
		LinearLayout ll_baby_info;// 背景
		ImageView iv_baby_sex;// 性别图标
		TextView tv_baby_history, tv_baby_sign;// 历史 签名

		TextView tv_baby_name, tv_baby_age, tv_baby_price;// 姓名 年龄 价格

		TextView tv_status;
	}
}
