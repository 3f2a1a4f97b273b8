/*
 * Turns a list of coupon JSON objects into list rows, one row per object. getView inflates a row
 * only when none is passed in for reuse, keeps its child views in a ViewHolder stored as the row's
 * tag, and then fills the texts and colours from the object's keys. It also starts an asynchronous
 * load of the merchant logo through the image library's shared loader, using the list display
 * options from Options.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class SpecialCouponAdapter extends BaseAdapter {
	
	
	
	/**
	 * Backing data read by getCount and getView by position. It must not be null, because getCount
	 * calls size() on it directly.
	 */
	private List<JSONObject> array;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;


	public SpecialCouponAdapter(Context context, List<JSONObject> array) {
		this.context = context;
		this.array=array;
		// The image library's process-wide loader instance. It is paired with the list display
		// options used for every logo.
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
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
		ViewHolder holder = null;		
		// A fresh row does its findViewById lookups once and caches the results in the holder. A
		// reused row takes the holder from its tag, so every row passed in must have been built
		// here.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root layout parameters from the item XML are
			// not applied to the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.myspecialcoupon_item, null);
			
			holder.tv_merchant_name=(TextView) convertView.findViewById(R.id.tv_merchant_name);
			holder.tv_merchant_time=(TextView) convertView.findViewById(R.id.tv_merchant_time);
			holder.tv_sepcialcoupon_limit=(TextView) convertView.findViewById(R.id.tv_sepcialcoupon_limit);
			holder.tv_specialcoupon_value=(TextView) convertView.findViewById(R.id.tv_specialcoupon_value);
			holder.tv_specialcoupon_state=(TextView) convertView.findViewById(R.id.tv_specialcoupon_state);
			holder.iv_merchant_icon=(ImageView) convertView.findViewById(R.id.iv_merchant_icon);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind rewrites all texts and colours, because a reused row still shows its previous
		// position. A missing key or wrong type throws here: fields set before the failure keep
		// their new values and later ones keep the old row's values.
		try {
			holder.tv_merchant_name.setText(array.get(position).getString("merchantName"));
			holder.tv_merchant_time.setText(array.get(position).getString("businessHours"));
			// endTime is shown exactly as stored, after a fixed label prefix.
			holder.tv_sepcialcoupon_limit.setText("有效期至："+array.get(position).getString("endTime"));
			holder.tv_specialcoupon_value.setText(array.get(position).getString("balance"));
			// State 2 greys the text. Every other value, including unknown codes, takes the default
			// branch, which restores the layout's colours.
			switch (array.get(position).getInt("state")) {
			case 2:
				holder.tv_specialcoupon_state.setText("已过期");
				holder.tv_merchant_name.setTextColor(Color.parseColor("#b9b9b9"));
				holder.tv_sepcialcoupon_limit.setTextColor(Color.parseColor("#b9b9b9"));
				holder.tv_specialcoupon_value.setTextColor(Color.parseColor("#b9b9b9"));
				holder.tv_specialcoupon_state.setTextColor(Color.parseColor("#b9b9b9"));
				break;
			default:
				holder.tv_specialcoupon_state.setText("未使用");
				holder.tv_merchant_name.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
				holder.tv_sepcialcoupon_limit.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
				holder.tv_specialcoupon_value.setTextColor(Color.parseColor("#da2c45"));
				holder.tv_specialcoupon_state.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
				break;
			}
			
			
			// Called on every bind, so a reused image view is pointed at the current row's logo
			// URL.
			imageLoader.displayImage(array.get(position).getString("merchantLogo"), holder.iv_merchant_icon, options);
		} catch (Exception e) {
			// Failures are only printed, and the row is still returned.
			e.printStackTrace();
		}
		return convertView;
	}
	
	
	/**
	 * Stored on the row through setTag and read back when the row is reused.
	 */
	class ViewHolder {
		TextView tv_merchant_name,tv_merchant_time,
		tv_sepcialcoupon_limit,tv_specialcoupon_value,
		tv_specialcoupon_state;
		ImageView iv_merchant_icon;
	}
	
}
