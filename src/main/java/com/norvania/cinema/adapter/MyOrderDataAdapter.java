/*
 * Shows invite orders in a ListView, one JSON object per row. Each row holds the member's
 * portrait, sex, name, start time and price, plus the cinema, film and screen from the nested
 * "showtimeSchedule" object. getView reuses a row's ViewHolder through the view tag. For orders in
 * state 1 or 2 it shows a cancel button. Its confirm dialog posts the order code through
 * VolleyRequest, and a success reply shows a toast and sends an "action.refreshorder" broadcast.
 * The adapter never edits mData itself, so any list refresh comes from whichever receiver handles
 * that broadcast.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.easeui.alert.SweetAlertDialog;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.widget.fancy.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDataAdapter extends BaseAdapter {
	private List<JSONObject> mData;
	private Context ctx;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public MyOrderDataAdapter(Context ctx, List<JSONObject> mdata) {
		this.mData = mdata;
		this.ctx = ctx;
		this.options = Options.getListOptions();
		imageLoader=ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// getCount reads the list's size directly, so mData must not be null.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is built and tagged only on a fresh inflate. Recycled rows get it back from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.activity_order_dateitem, null);
			holder = new ViewHolder();
			holder.tv_order_film = (TextView) convertView.findViewById(R.id.tv_order_film);
			holder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);
			holder.tv_order_cinema = (TextView) convertView.findViewById(R.id.tv_order_cinema);
			holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
			holder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);
			holder.tv_order_remark = (TextView) convertView.findViewById(R.id.tv_order_remark);
			holder.iv_order_sex = (ImageView) convertView.findViewById(R.id.iv_order_sex);
			holder.btn_order_return = (TextView) convertView.findViewById(R.id.btn_order_return);
			holder.ll_order_info=(LinearLayout)convertView.findViewById(R.id.ll_order_info);
			holder.order_image=(RoundedImageView)convertView.findViewById(R.id.order_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			
			// The portrait is fetched only when UtilsTool accepts it as an image URL. Otherwise
			// the bundled chatnv image is set, which also replaces the image a recycled row
			// showed.
			if(UtilsTool.isImageUrl(mData.get(position).getString("portrait")))
			{
				imageLoader.displayImage(mData.get(position).getString("portrait"), holder.order_image,options);
			}
			else
			{
				holder.order_image.setImageResource(R.drawable.chatnv);
			}
			
			// Empty text or the literal "null" counts as no sex given. That case sets the male
			// icon and clears the background colour.
			if(!TextUtils.isEmpty(mData.get(position).getString("sex")) && !mData.get(position).getString("sex").equals("null"))
			{
				// Sex "0" gives the blue background and the male icon. Any other value that is
				// given, such as "1", gives the pink background and the female icon.
				if(mData.get(position).getString("sex").equals(String.valueOf(0)))
				{
					holder.ll_order_info.setBackgroundColor(Color.parseColor("#9dd7f5"));
					holder.iv_order_sex.setImageResource(R.drawable.edit_male);
				}
				else
				{
					holder.ll_order_info.setBackgroundColor(Color.parseColor("#e977aa"));
					holder.iv_order_sex.setImageResource(R.drawable.edit_female);					
				}
			}
			else
			{
				// Clearing the background matters for recycled rows that an earlier item had
				// coloured.
				holder.ll_order_info.setBackgroundDrawable(null);
				holder.iv_order_sex.setImageResource(R.drawable.edit_male);
			}

			// A nick that is blank after trimming falls back to the member code. Otherwise the
			// untrimmed nick is shown.
			if(!TextUtils.isEmpty(mData.get(position).getString("nick").trim()))
			{
				holder.tv_order_name.setText(mData.get(position).getString("nick"));
			}
			else
			{
				holder.tv_order_name.setText(mData.get(position).getString("memberCode"));
			}
			
			holder.tv_order_time.setText(mData.get(position).getString("startTime"));
			holder.tv_order_price.setText(mData.get(position).getString("price") + "元");
			// If "showtimeSchedule" is missing, this throws, and the catch skips the rest of the
			// row, including the button setup.
			JSONObject jo = mData.get(position).getJSONObject("showtimeSchedule");
			holder.tv_order_cinema.setText(jo.getString("cinemaName"));
			holder.tv_order_film.setText(jo.getString("filmName"));
			holder.tv_order_remark.setText(jo.getString("screenName"));
			// Cancelling is offered only for state 1 or 2. For other states the button is hidden.
			if (mData.get(position).getInt("state") == 1 || mData.get(position).getInt("state") == 2) {
				holder.btn_order_return.setVisibility(View.VISIBLE);
				holder.btn_order_return.setText("取消订单");
				// The listener is set each time the button is shown, so the captured position
				// matches this row when it is clicked.
				holder.btn_order_return.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						new SweetAlertDialog(ctx,SweetAlertDialog.WARNING_TYPE)
								.setTitleText("提示")
								.setContentText("是否取消已发布的订单").setCancelText("不了")
								.setConfirmText("确定").showCancelButton(true)
								.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener(){
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();
									}
								})
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										// 取消订单

										try {
											// ParserConfig builds the request parameters from the
											// order code. If "orderCode" is missing, JSONException
											// skips the request, and the dialog is still dismissed
											// below.
											Map<String, String> params = ParserConfig.CancelInviteOrder(mData.get(position).getString("orderCode"));

											// The URL comes from MyApplication, and the outcome
											// arrives in the onMySuccess and onMyError callbacks
											// below.
											VolleyRequest.RequestPost(ctx.getApplicationContext(),
													MyApplication.getCancelInviteOrder(),
													"cancelOrder", params,
													new VolleyInterface(ctx
															.getApplicationContext()) {
														@Override
														public void onMySuccess(String result) {
															Toast.makeText(ctx,
																			"订单已取消", Toast.LENGTH_SHORT)
																	.show();
															// The intent carries only an action, so any receiver
															// registered for "action.refreshorder" gets it.
															Intent intent = new Intent();
															intent.setAction("action.refreshorder");
															ctx.sendBroadcast(intent);
														}

														@Override
														public void onMyError(VolleyError error) {
														}
													});

										} catch (JSONException e1) {
											e1.printStackTrace();
										}

										// The dialog closes whether or not the request was built.
										sweetAlertDialog.dismiss();
									}
								}).show();

					}
				});
			} else {
				// For other states, GONE removes the button and its space from the row.
				holder.btn_order_return.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		private TextView tv_order_film, tv_order_name, tv_order_cinema,
				tv_order_time, tv_order_price,tv_order_remark;
		private ImageView iv_order_sex;
		private TextView btn_order_return;
		private RoundedImageView order_image;
		LinearLayout ll_order_info;
	}
}
