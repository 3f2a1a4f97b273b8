/*
 * Binds member profile JSON objects to rows showing portrait, sex, name, signature, price and age,
 * reusing row views through a holder stored in the view's tag. Each field is read in order inside
 * one try block. The first missing key or bad value therefore stops binding, and the rest of the
 * row keeps its recycled contents. A type of 1 passed in hides the status label on every row.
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
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.widget.fancy.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ChooseBabyAdapter extends BaseAdapter
{

	private List<JSONObject> list;

	private Context context;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ACache mCache;
	private int type=0;

	public ChooseBabyAdapter(Context context, List<JSONObject> list,int type)
	{
		this.context = context;
		this.list = list;
		this.type=type;
		options = Options.getListOptions();
		imageLoader = ImageLoader.getInstance();
		mCache = ACache.get(context);
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		ViewHolder horld;
		if (view == null)
		{
			horld = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.baby_item,null);
			horld.baby_image = (RoundedImageView) view.findViewById(R.id.baby_image);
			horld.ll_baby_info=(LinearLayout)view.findViewById(R.id.ll_baby_info);
			horld.iv_baby_sex=(ImageView)view.findViewById(R.id.iv_baby_sex);

			horld.tv_baby_sign=(TextView)view.findViewById(R.id.tv_baby_sign);
			horld.tv_baby_history=(TextView)view.findViewById(R.id.tv_baby_history);
			horld.tv_baby_name=(TextView)view.findViewById(R.id.tv_baby_name);
			horld.tv_baby_age=(TextView)view.findViewById(R.id.tv_baby_age);
			horld.tv_baby_price=(TextView)view.findViewById(R.id.tv_baby_price);
			horld.tv_status=(TextView)view.findViewById(R.id.tv_status);

			view.setTag(horld);
		} else {
			horld = (ViewHolder) view.getTag();
		}
		// type never changes after construction, so once hidden the status label stays hidden on
		// every row of this adapter.
		if(type==1){
			horld.tv_status.setVisibility(View.GONE);
		}
		final JSONObject m = list.get(position);
		try {
			// A portrait that UtilsTool.isImageUrl rejects shows the built-in drawable instead of
			// being loaded.
			if(UtilsTool.isImageUrl(m.getString("portrait"))){
				imageLoader.displayImage(m.getString("portrait"), horld.baby_image, options);
			}else{
				horld.baby_image.setImageResource(R.drawable.chatnv);
			}

			// An empty sex or the literal string "null" shows the male icon without touching the
			// background. "0" sets a blue background with the male icon, and any other value sets
			// a pink background with the female icon.
			if(TextUtils.isEmpty(m.getString("sex")) || m.getString("sex").equals("null")){
				horld.iv_baby_sex.setImageResource(R.drawable.edit_male);
			}else{
				if(m.getString("sex").equals(String.valueOf(0))){
					horld.ll_baby_info.setBackgroundColor(Color.parseColor("#9dd7f5"));
					horld.iv_baby_sex.setImageResource(R.drawable.edit_male);
				}else{
					horld.ll_baby_info.setBackgroundColor(Color.parseColor("#e977aa"));
					horld.iv_baby_sex.setImageResource(R.drawable.edit_female);
				}
			}
			// A nick that is blank after trimming falls back to memberCode.
			if(!TextUtils.isEmpty(m.getString("nick").trim())){
				horld.tv_baby_name.setText(m.getString("nick"));
			}else{
				horld.tv_baby_name.setText(m.getString("memberCode"));
			}
			if(TextUtils.isEmpty(m.getString("sign")) || m.getString("sign").equals("null")){
				horld.tv_baby_sign.setVisibility(View.GONE);
			}else{
				horld.tv_baby_sign.setVisibility(View.VISIBLE);
				horld.tv_baby_sign.setText(m.getString("sign"));
			}
			// price is shown with the currency suffix appended.
			horld.tv_baby_price.setText(m.getString("price")+"元");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// birthday must be in "yyyy-MM-dd" form. It is parsed last, so a bad date leaves only
			// the age text stale.
			Long birthday= sdf.parse(m.getString("birthday")).getTime();
			Date date=new Date(birthday);
			horld.tv_baby_age.setText(UtilsTool.getAge(date)+"");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	class ViewHolder
	{
		RoundedImageView baby_image;
		LinearLayout ll_baby_info;
		ImageView iv_baby_sex;
		TextView tv_baby_name,tv_baby_age,tv_baby_price,tv_baby_history,tv_baby_sign,tv_status;

	}
}
