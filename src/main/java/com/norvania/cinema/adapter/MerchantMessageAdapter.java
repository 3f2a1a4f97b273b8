/*
 * Binds merchant review entries into RecyclerView rows, each a JSON object holding an avatar,
 * nickname, star rating, review text and time. A row click passes the entry's JSON text to the
 * registered listener. A tap on the avatar is handled here instead. It reads "loginOk" from the
 * ACache opened in the constructor, then either shows a dialog asking the user to log in or opens
 * the reviewer's detail screen. Avatars load through the shared ImageLoader with the list display
 * options.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easemob.easeui.alert.SweetAlertDialog;
import com.norvania.cinema.AccompanyDetailActivity;
import com.norvania.cinema.LoginActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.view.CircularImage;
import com.norvania.cinema.view.MaskedImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantMessageAdapter extends
		RecyclerView.Adapter<MerchantMessageAdapter.ViewHolder> implements
		View.OnClickListener {

	private Context context;
	private List<JSONObject> list;
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private ACache mCache;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView nm_item_nick; // 昵称
		public CircularImage nm_item_head; // 头像
		public RatingBar nm_item_ratingBar;

		public TextView nm_item_time; // 评价时间
		public TextView nm_item_content; // 评论内容

		public ViewHolder(View v) {
			super(v);
			nm_item_nick = (TextView) v.findViewById(R.id.nm_item_nick);
			nm_item_head = (CircularImage) v.findViewById(R.id.nm_item_head);
			nm_item_ratingBar = (RatingBar) v
					.findViewById(R.id.nm_item_ratingBar);
			nm_item_time = (TextView) v.findViewById(R.id.nm_item_time);
			nm_item_content = (TextView) v.findViewById(R.id.nm_item_content);

		}
	}

	public MerchantMessageAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
		
		this.options = Options.getListOptions();
		this.imageLoader = ImageLoader.getInstance();

		// The login flag is read from this cache when the avatar is tapped, not when the row is
		// bound.
		mCache = ACache.get(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.merchant_msg_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		// Row clicks go to onClick, which forwards the tag set at the start of binding.
		v.setOnClickListener(this);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final JSONObject m = list.get(position);
		// The tag is the whole JSONObject, set before any key is read. onClick forwards its JSON
		// text.
		holder.itemView.setTag(m);
		try {
			// Only portrait values that UtilsTool accepts as image URLs are fetched. Anything else
			// shows the bundled chatnan image, which also replaces the avatar a recycled holder
			// showed before.
			if(UtilsTool.isImageUrl(m.getString("portrait")))
			{
				imageLoader.displayImage(m.getString("portrait"), holder.nm_item_head,options);
			}
			else
			{
				holder.nm_item_head.setImageResource(R.drawable.chatnan);
			}
			
			holder.nm_item_nick.setText(m.getString("nick"));
			// A non-numeric star value throws here, and the catch then skips the remaining text
			// fields and the avatar listener.
			holder.nm_item_ratingBar.setRating((float)Double.parseDouble(m.getString("star")));
			holder.nm_item_content.setText(m.getString("content"));
			holder.nm_item_time.setText(m.getString("createTime"));

			// A new listener is set on every bind so that it captures this row's JSONObject.
			// Keeping the old one would open the member of whichever entry the holder showed
			// before.
			holder.nm_item_head
					.setMaskImageViewListener(new MaskedImage.MaskedOnClickListener() {
						@Override
						public void onclick() {
							// The user counts as logged out when the key is absent or empty, or
							// holds "false". Any other value counts as logged in.
							if (TextUtils
									.isEmpty(mCache.getAsString("loginOk"))
									|| mCache.getAsString("loginOk").equals(
											"false")) {
								new SweetAlertDialog(context,
										SweetAlertDialog.WARNING_TYPE)
										.setTitleText("系统提示")
										.setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
										.setCancelText("取消")
										.setConfirmText("确认")
										.showCancelButton(true)
										.setCancelClickListener(
												new SweetAlertDialog.OnSweetClickListener() {
													@Override
													public void onClick(
															SweetAlertDialog sDialog) {
														sDialog.dismiss();
													}
												})
										.setConfirmClickListener(
												new SweetAlertDialog.OnSweetClickListener() {
													@Override
													public void onClick(
															SweetAlertDialog sweetAlertDialog) {
														// 跳转登录
														Intent intent = new Intent(
																context,
																LoginActivity.class);
														// The login screen is opened from the adapter's
														// context before the dialog is dismissed.
														context.startActivity(intent);
														sweetAlertDialog
																.dismiss();
													}
												}).show();

							} else {

								try {
									// The member code goes into the "memberid" extra. If the key
									// is missing, the JSONException is caught here and no screen
									// opens.
									Intent it = new Intent(context,
											AccompanyDetailActivity.class);
									it.putExtra("memberid",
											m.getString("memberCode"));
									context.startActivity(it);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows.
		return (null == list ? 0 : list.size());
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// The listener receives JSON text and has to parse it to reach the entry's fields.
			mOnItemClickListener.onItemClick(v, v.getTag().toString());
		}
	}

	public static interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, String data);
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}
}
