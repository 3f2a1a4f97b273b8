/*
 * Shows ticket-grab activities from JSON objects, one row each. The icon is chosen by couponType,
 * and which of two buttons is visible is chosen by comparing currentTime with startTime. Clicks on
 * the first button reach this adapter's onClick, which hands the view to the Callback given by the
 * caller. The button's tag holds the row position so the callback can find its item.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.cinema.R;

import java.util.List;

import org.json.JSONObject;

public class TicketActivesAdapter extends BaseAdapter implements View.OnClickListener{

	private List<JSONObject> array;
	private Context context;
	/**
	 * Called without a null check on each click, so it must be non-null.
	 */
	private Callback mcallback;
	public TicketActivesAdapter(Context context, List<JSONObject> array,Callback callback) {
		this.context = context;
		this.array=array;
		this.mcallback=callback;
	}
	@Override
	public void onClick(View v) {
		mcallback.click(v);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;	
		// Read outside the try block, so a position out of range is not caught.
		JSONObject jo=array.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ticketactive_item, null);
			holder.quan_title=(TextView)convertView.findViewById(R.id.quan_title);
			holder.quan_rest=(TextView)convertView.findViewById(R.id.quan_rest);
			holder.quan_remark=(TextView)convertView.findViewById(R.id.quan_remark);
			holder.btn_qiangpiao=(Button)convertView.findViewById(R.id.btn_qiangpiao);
			holder.btn_qiangpiao2=(Button)convertView.findViewById(R.id.btn_qiangpiao2);
			holder.iv_quan_icon=(ImageView)convertView.findViewById(R.id.iv_quan_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Both times arrive as strings. A non-numeric value throws NumberFormatException,
			// which is caught below.
			Long currentTime=Long.parseLong(jo.getString("currentTime"));
			Long startTime=Long.parseLong(jo.getString("startTime"));
			if (jo.getInt("couponType")==0) {
				holder.iv_quan_icon.setImageResource(R.drawable.qiang);
			}
			else {
				holder.iv_quan_icon.setImageResource(R.drawable.qiang2);
			}
			// Strictly greater than: equal times give 0 and show the second button. For example,
			// currentTime 1000 and startTime 999 give 1, which shows btn_qiangpiao.
			if(currentTime-startTime>0){
				holder.btn_qiangpiao2.setVisibility(View.GONE);
				holder.btn_qiangpiao.setVisibility(View.VISIBLE);
				
			}
			else {
				holder.btn_qiangpiao2.setVisibility(View.VISIBLE);
				holder.btn_qiangpiao.setVisibility(View.GONE);
			}
			holder.quan_title.setText(jo.getString("activeTitle"));
			holder.quan_remark.setText(jo.getString("remark"));
			// Both counts are parsed to int and printed back, so "50" and "07" appear as 50 and 7.
			holder.quan_rest.setText("共"+Integer.parseInt(jo.getString("amount"))+"/余"+Integer.parseInt(jo.getString("remain")));
			// The listener and tag are reset on each bind, so a reused button reports its current
			// position.
			holder.btn_qiangpiao.setOnClickListener(this);
			holder.btn_qiangpiao.setTag(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	class ViewHolder {
		ImageView iv_quan_icon;
		TextView quan_title,quan_rest,quan_remark;
		Button btn_qiangpiao,btn_qiangpiao2;
	}
	public static interface Callback{
		void click(View v);
	}
}
