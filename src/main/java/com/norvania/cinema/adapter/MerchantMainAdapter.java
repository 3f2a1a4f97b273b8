/*
 * Binds a list of merchant JSON objects to list rows. getView inflates the merchant_main_f layout
 * only when no recycled view is passed in. It keeps the row's child views in a ViewHorld holder
 * attached as the view's tag. It then fills the logo, name, price and rating from the object at
 * that position.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class MerchantMainAdapter extends BaseAdapter {
	/**
	 * Row data. A null list is treated as empty by getCount rather than failing.
	 */
	private List<JSONObject> array;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context context;
	
	public MerchantMainAdapter(Context context,List<JSONObject> array) {
		super();
		this.context=context;
		this.array =array;
		
		// The display options and the shared ImageLoader singleton are fetched once here and
		// reused for every row's logo.
		options = Options.getListOptions();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return array==null?0:array.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHorld horld;
		// A recycled view already carries its holder as its tag, so inflation and findViewById run
		// only for new rows.
		if (convertView == null) {
			horld = new ViewHorld();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.merchant_main_f, null);
			horld.merchant_main_item = (ImageView) convertView
					.findViewById(R.id.merchant_main_item);
			horld.merchant_main_name = (TextView) convertView
					.findViewById(R.id.merchant_main_name);
			horld.merchant_main_price = (TextView) convertView
					.findViewById(R.id.merchant_main_price);
			horld.merchant_main_ratingBar= (RatingBar) convertView.findViewById(R.id.merchant_main_ratingBar);
			convertView.setTag(horld);
		} else {
			horld = (ViewHorld) convertView.getTag();
		}
		// A missing key or a star value that is not a number throws here. The catch only prints
		// the trace, so the row is still returned and the fields after the failing line keep
		// whatever they held before.
		try {
			imageLoader.displayImage(array.get(position).getString("merchantLogo"), horld.merchant_main_item, options);
			horld.merchant_main_name.setText(array.get(position).getString("merchantName"));
			// The price is shown with a yuan sign in front, e.g. perCapita "45" gives "￥45".
			horld.merchant_main_price.setText("￥"+array.get(position).getString("perCapita"));
			// The rating arrives as a string and is parsed as a double, then narrowed to float,
			// e.g. "3.5" becomes 3.5f.
			horld.merchant_main_ratingBar.setRating((float)Double.parseDouble(array.get(position).getString("star")));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		return convertView;
	}

	/**
	 * Holds the four child views of one row so they are looked up once per inflated layout.
	 */
	class ViewHorld {
		ImageView merchant_main_item;
		TextView merchant_main_name,merchant_main_price;
		RatingBar merchant_main_ratingBar;
		
	}
}
