/*
 * Binds merchant JSON objects into RecyclerView rows showing the logo, name, per-capita price, tag
 * text, star rating, distance and two badge icons. onCreateViewHolder inflates a row and sends its
 * clicks to this adapter. onBindViewHolder fills a recycled holder from the object at its
 * position. onClick hands that row's JSON text to the listener set through setOnItemClickListener.
 * Logos come from one AsyncImageTask per adapter, which either returns a bitmap at once or
 * delivers it later through a callback.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvania.cinema.R;
import com.norvania.cinema.tool.AsyncImageTask;
import com.norvania.cinema.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class MerchantAdapter extends RecyclerView.Adapter<MerchantAdapter.ViewHolder> implements
		View.OnClickListener {
	private Context context;
	private List<JSONObject> list;
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private AsyncImageTask imageTask;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView name_tv;
		public ImageView logo_iv;
		public RatingBar ratingBar;
		public TextView price_tv;
		public ImageView youhui_iv;
		public TextView zhuyan_tv;
		public TextView distance_tv;
		public ImageView qiang_iv;

		public ViewHolder(View v) {
			super(v);
			name_tv = (TextView) v.findViewById(R.id.name_tv);
			logo_iv = (ImageView) v.findViewById(R.id.logo_iv);
			ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
			price_tv = (TextView) v.findViewById(R.id.price_tv);
			youhui_iv = (ImageView) v.findViewById(R.id.youhui_iv);
			zhuyan_tv = (TextView) v.findViewById(R.id.zhuyan_tv);
			distance_tv = (TextView) v.findViewById(R.id.distance_tv);
			qiang_iv = (ImageView) v.findViewById(R.id.qiang_iv);
		}
	}

	
	public MerchantAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
		
		this.options = Options.getListOptions();
		this.imageLoader = ImageLoader.getInstance();
		this.imageTask = new AsyncImageTask(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.merchant_listview_item, parent, false);
		ViewHolder vh = new ViewHolder(v);

		// Only the row root gets this listener, and onClick reads the tag that onBindViewHolder
		// stores on that same view.
		v.setOnClickListener(this);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		
		JSONObject m=list.get(position);
		// The tag is the whole JSONObject, set before any key is read. onClick passes its
		// toString(), the JSON text, to the listener.
		holder.itemView.setTag(m);
		
		// Every value is read by key, so a missing key or unparsable number makes the catch end
		// binding at that point, and the later views keep what the recycled holder showed.
		try {
			String imageurl=m.getString("merchantLogo");
			// A non-null return is shown at once below; otherwise the default image stays until
			// this callback delivers a bitmap to the holder captured at bind time, unless the
			// holder has been bound to another logo meanwhile.
			holder.logo_iv.setTag(imageurl);
			Bitmap bp=imageTask.loadImage(position,imageurl, new AsyncImageTask.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap obj, int id) {
					if (obj != null && imageurl.equals(holder.logo_iv.getTag())) {  
						holder.logo_iv.setImageBitmap(obj);
			        }
				}
	    });
      
      if (bp != null) {  
      	holder.logo_iv.setImageBitmap(bp);  
      } else {  
      	holder.logo_iv.setImageResource(R.drawable.default_image);
      }   
			holder.name_tv.setText(m.getString("merchantName"));
			holder.price_tv.setText("￥"+m.getString("perCapita"));
			holder.zhuyan_tv.setText(m.getString("tag"));
			// The star text is parsed to a double and narrowed to float, so "4.5" gives a rating
			// of 4.5.
			holder.ratingBar.setRating((float)Double.parseDouble(m.getString("star")));
			
			// A distance starting with "0" is under one kilometre and is shown in whole metres:
			// "0.35" becomes 0.35*1000 = 350, shown as "350m".
			if(m.getString("distance").substring(0, 1).equals(String.valueOf(0)))
			{
				int metres=(int)(Double.parseDouble(m.getString("distance"))*1000);
				holder.distance_tv.setText(metres+"m");
			}
			else
			{
				// Otherwise only the part before the dot is kept, dropping the fraction: "2.87"
				// gives "2km". If the text has no dot, indexOf returns -1 and substring throws
				// into the catch.
				String kilometres=m.getString("distance").substring(0,m.getString("distance").indexOf("."));
				holder.distance_tv.setText(kilometres+"km");
			}
			// These tests compare text with "0", so a value such as "0.0" counts as non-zero.
			if(m.getString("activeAmount").equals(String.valueOf(0)))
			{
				holder.youhui_iv.setVisibility(View.GONE);
			}
			else
			{
				holder.youhui_iv.setVisibility(View.VISIBLE);
			}
			// A non-zero freeAmount wins, so qiang shows even when costAmount is also non-zero,
			// and qiang2 shows only when freeAmount is "0". INVISIBLE keeps the icon's space in
			// the row.
			if(!m.getString("freeAmount").equals(String.valueOf(0)))
			{
				holder.qiang_iv.setVisibility(View.VISIBLE);
				holder.qiang_iv.setImageResource(R.drawable.qiang);
				
			}
			else if(!m.getString("costAmount").equals(String.valueOf(0)))
			{
				holder.qiang_iv.setVisibility(View.VISIBLE);
				holder.qiang_iv.setImageResource(R.drawable.qiang2);
				
			}
			else{
				holder.qiang_iv.setVisibility(View.INVISIBLE);
			}
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows instead of throwing.
		return (null == list ? 0 : list.size());
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// The listener gets JSON text and must parse it to read the merchant's fields.
			mOnItemClickListener.onItemClick(v, v.getTag().toString());
		}

	}

	public static interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, String data);
	}

	/**
	 * Only one listener is held: a later call replaces it, and null makes row clicks do nothing.
	 */
	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}
}
