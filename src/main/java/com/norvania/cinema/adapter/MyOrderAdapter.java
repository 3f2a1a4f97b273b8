/*
 * Shows ticket orders in a ListView, one JSON object per row, with poster, cinema, film, seat
 * count, show time, screen and seat, and price. getView reuses each row's ViewHolder through the
 * view tag and fills it from the object at that position. It shows the refund button only when
 * payment, refund and ticket state allow it and a time cutoff has not passed. Tapping the button
 * opens TuikuanActivity with the order code and price.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.cinema.R;
import com.norvania.cinema.TuikuanActivity;
import com.norvania.cinema.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter{

	private List<JSONObject> mData;
	private Context ctx;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	public MyOrderAdapter(Context ctx, List<JSONObject> mdata) {
		this.mData = mdata;
		this.ctx = ctx;
		this.options = Options.getListOptions();
		this.imageLoader = ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		return mData.size();
	}
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created and stored in the tag only on a fresh inflate. Recycled views get
		// it back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.activity_order_item, null);
			holder = new ViewHolder();
			holder.order_item_addr = (TextView) convertView
					.findViewById(R.id.order_item_addr);
			holder.tv_order_name=(TextView)convertView.findViewById(R.id.tv_order_name);
			holder.tv_order_tima=(TextView)convertView.findViewById(R.id.tv_order_tima);
			holder.tv_order_screen=(TextView)convertView.findViewById(R.id.tv_order_screen);
			holder.tv_order_price=(TextView)convertView.findViewById(R.id.tv_order_price);
			holder.iv_order_face=(ImageView)convertView.findViewById(R.id.iv_order_face);
			holder.btn_order_return=(TextView)convertView.findViewById(R.id.btn_order_return);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			
			imageLoader.displayImage(mData.get(position).getString("poster"), holder.iv_order_face,options);
			holder.order_item_addr.setText(mData.get(position).getString("cinemaName"));
			holder.tv_order_name.setText(mData.get(position).getString("filmName")+"   "+mData.get(position).getString("seatNum")+"张");
			holder.tv_order_tima.setText(mData.get(position).getString("startTime"));
			holder.tv_order_screen.setText(mData.get(position).getString("screenName")+"      "+mData.get(position).getString("seatName"));
			holder.tv_order_price.setText(mData.get(position).getString("price")+"元");
			
			JSONObject jo=mData.get(position).getJSONObject("showtimeSchedule");
			// Both schedule times must match this pattern, or parse throws and the outer catch
			// skips the button logic.
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The cutoff is one hour (60*60*1000 = 3,600,000 ms) before the show starts.
			// "currentTime" comes from the schedule object, not the device clock. Example: a start
			// of 20:00:00 and a current time of 18:30:00 give a cutoff of 19:00:00, a difference
			// of 30 minutes, so the refund is allowed.
			Long starttime=format.parse(jo.getString("startTime")).getTime()-1*60*60*1000;
			Long nowtime=format.parse(jo.getString("currentTime")).getTime();

			// Requires paymentState 1, refund 1 and the cutoff not yet passed. When this outer
			// test fails, the button is hidden.
			if(mData.get(position).getInt("paymentState")==1 && ((starttime-nowtime)>=0) && mData.get(position).getInt("refund")==1)
			{
				// Among allowed orders, only ticketState 0 shows the button. INVISIBLE keeps its
				// space in the row.
				if(mData.get(position).getInt("ticketState")==0)
				{
					holder.btn_order_return.setVisibility(View.VISIBLE);
				}
				else{
					holder.btn_order_return.setVisibility(View.INVISIBLE);
				}
			}
			else{
				holder.btn_order_return.setVisibility(View.INVISIBLE);
			}
			
			
			
			// The listener is replaced on every bind so that the captured position matches this
			// row. The order is read again when the button is clicked.
			holder.btn_order_return.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it=new Intent(ctx,TuikuanActivity.class);
					try {
						
						// Code and price are passed as text under "ordercode" and "ordermoney".
						it.putExtra("ordercode", mData.get(position).getString("orderCode"));
						it.putExtra("ordermoney", mData.get(position).getString("price"));
						ctx.startActivity(it);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
		
			
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	class ViewHolder {
		private TextView order_item_addr,tv_order_name,tv_order_tima,tv_order_screen,tv_order_price;
		private ImageView iv_order_face;
		private TextView btn_order_return;
	}
}
