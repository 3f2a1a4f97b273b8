/*
 * Shows coupon JSON objects as rows, reusing row views through a holder kept in the view's tag.
 * couponType decides whether a row shows a free label or a price block. Each row also shows a
 * name, optionally followed by the merchant in parentheses, the cinema or a generic label, the
 * expiry date and the time window. The list passed in must not be null, since getCount reads its
 * size directly.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.cinema.R;

import java.util.List;

import org.json.JSONObject;

public class ChooseQuanAdapter extends BaseAdapter
{

	private List<JSONObject> array;
	private Context context;

	public ChooseQuanAdapter(Context ctx, List<JSONObject> arr)
	{
		this.context = ctx;
		this.array = arr;
	}

	@Override
	public int getCount()
	{

		return array.size();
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
		ViewHolder holder;
		if (view == null)
		{
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.choosequan_item, null);
			holder.quan_type = (TextView) view.findViewById(R.id.cquan_type);
			holder.quan_cinema = (TextView) view.findViewById(R.id.cquan_cinema);
			holder.quan_limitday = (TextView) view.findViewById(R.id.cquan_limitday);
			holder.quan_limittime = (TextView) view.findViewById(R.id.cquan_limittime);
			holder.quan_free = (TextView) view.findViewById(R.id.cquan_free);
			holder.quan_value = (TextView) view.findViewById(R.id.cquan_value);
			holder.ll_quanvalue = (LinearLayout) view.findViewById(R.id.ll_cquanvalue);
			holder.ll_chosequan = (LinearLayout) view.findViewById(R.id.ll_chosequan);
			holder.cquan_image = (ImageView) view.findViewById(R.id.cquan_image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		try
		{
			// A couponType of "0" shows the free label; any other type shows the price. INVISIBLE
			// keeps the hidden view's space, so the row layout does not shift between types.
			if (array.get(position).getString("couponType")
					.equals(String.valueOf(0)))
			{
				holder.ll_quanvalue.setVisibility(View.INVISIBLE);
				holder.quan_free.setVisibility(View.VISIBLE);
			} else
			{
				holder.quan_free.setVisibility(View.INVISIBLE);
				holder.ll_quanvalue.setVisibility(View.VISIBLE);
				holder.quan_value.setText(array.get(position).getString("price"));
			}
			//查询商户名字是否有内容
			if(TextUtils.isEmpty(array.get(position).getString("merchantName")) || array.get(position).getString("merchantName").equals("null")){
				// An empty merchantName or the literal "null" shows only couponName; otherwise the
				// merchant follows in parentheses, as in "Name(Merchant)".
				holder.quan_type.setText(array.get(position).getString("couponName"));
			}else{
				holder.quan_type.setText(array.get(position).getString("couponName")+
						"(" +array.get(position).getString("merchantName")  + ")");
			}
			//查询影院名字是否有内容
			if(TextUtils.isEmpty(array.get(position).getString("cinemaName")) || array.get(position).getString("cinemaName").equals("null")){
				// Without a cinemaName, the coupon is labelled as valid at any cinema.
				holder.quan_cinema.setText("影院通用");
			}else{
				holder.quan_cinema.setText(array.get(position).getString("cinemaName"));
			}

			holder.quan_limitday.setText("有效期至" + array.get(position).getString("endDate"));

			// With startTime "10:00" and endTime "18:00" this reads 仅限10:00-18:00使用.
			holder.quan_limittime.setText("仅限" + array.get(position).getString("startTime") + "-" + array.get(position).getString("endTime") + "使用");

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return view;
	}

	class ViewHolder
	{
		private TextView quan_type;
		private TextView quan_cinema;
		private TextView quan_limitday;
		private TextView quan_limittime;
		private TextView quan_free;
		private TextView quan_value;
		private LinearLayout ll_quanvalue;
		private LinearLayout ll_chosequan;
		private ImageView cquan_image;
	}

}
