/*
 * Binds a list of member JSON objects to item_home rows in a RecyclerView, showing avatar,
 * nickname, distance and a sex icon. onCreateViewHolder registers the adapter as each row's click
 * listener. onBindViewHolder stores the row's JSONObject as the view tag, so onClick can pass its
 * JSON text to the registered OnRecyclerViewItemClickListener. Tapping the avatar instead opens
 * AccompanyDetailActivity with the member's memberCode. A missing JSON key stops binding at that
 * step, and the exception is printed.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.cinema.AccompanyDetailActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.view.CircularImage;
import com.norvania.cinema.view.MaskedImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccompanyAdapter extends RecyclerView.Adapter<AccompanyAdapter.ViewHolder>
        implements View.OnClickListener{
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	private Context context;
	/**
	 * The caller's list is kept by reference; getItemCount treats null as empty.
	 */
	private List<JSONObject> list;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	public AccompanyAdapter(Context context,List<JSONObject> list){
		this.context=context;
		this.list=list;
		options=Options.getListOptions();
		 imageLoader = ImageLoader.getInstance();
	}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LayoutInflater.from指定写法
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
        // One listener serves all rows; the row is identified later by the tag set in
        // onBindViewHolder.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //绑定数据
    	final JSONObject jo=list.get(position);
    	holder.itemView.setTag(jo);
    	try {
			// A portrait that passes UtilsTool.isImageUrl is loaded asynchronously. Otherwise a
			// built-in avatar is picked from sex: empty, "null" or "0" give the male drawable, and
			// any other value gives the female one.
			if (UtilsTool.isImageUrl(jo.getString("portrait"))) {
				 imageLoader.displayImage(jo.getString("portrait"),
						 holder.imageView, options);
				
				
			} else {
				
				if (TextUtils.isEmpty(jo.getString("sex")) ||jo.getString("sex").equals("null")) {

					holder.imageView.setImageResource(R.drawable.chatnan);// 头像
				}else {
					if (jo.getString("sex").equals(
							String.valueOf(0))) {
						holder.imageView.setImageResource(R.drawable.chatnan);// 头像

						
					} else {
						holder.imageView.setImageResource(R.drawable.chatnv);
					}


				}
				
			}
			
			// A blank or literal "null" nickname, checked after trimming, falls back to a label
			// built from memberCode.
			if (TextUtils.isEmpty(jo.getString("nick").trim() )  || jo.getString("nick").trim().equals("null")) {
				holder.contentView.setText("用户"+jo.getString("memberCode"));
			}else {

				holder.contentView.setText(jo.getString("nick"));
			}
			
			// A distance starting with "0" is read as a fraction of a kilometre and shown in
			// metres, truncated, so "0.25" becomes 250m. Otherwise the text before the decimal
			// point is shown in km, so "12.7" becomes 12km.
			if (jo.getString("distance").substring(0,1).equals(String.valueOf(0))) {
				int dis=(int) (Double.parseDouble(jo.getString("distance"))*1000);
				holder.id_age.setText(dis+"m");
				
				
			}else{
				String dis=jo.getString("distance").substring(0,jo.getString("distance").indexOf("."));
				holder.id_age.setText(dis+"km");
			}
			
				// Uses the same sex rule as the avatar fallback, applied to the small sex icon.
				if (TextUtils.isEmpty(jo.getString("sex")) ||jo.getString("sex").equals("null")) {

					holder.id_sex.setImageResource(R.drawable.edit_male);
				}else {
					if (jo.getString("sex").equals(
							String.valueOf(0))) {
						holder.id_sex.setImageResource(R.drawable.edit_male);

						
					} else {
						holder.id_sex.setImageResource(R.drawable.edit_female);
					}


				}
			
			  // The listener captures this row's jo, so a tap opens the member that was bound when
			  // the listener was set.
			  holder.imageView.setMaskImageViewListener(new MaskedImage.MaskedOnClickListener(){

			            @Override
			            public void onclick() {
								try {
									Intent it=new Intent(context,AccompanyDetailActivity.class);
									it.putExtra("memberid", jo.getString("memberCode"));
									context.startActivity(it);

								} catch (JSONException e) {
									e.printStackTrace();
								}
			                
			            
			            }
			        });
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	

    }

    @Override
    public int getItemCount() {
    	return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the JSONObject from onBindViewHolder, so data is that object's JSON text.
            mOnItemClickListener.onItemClick(v,v.getTag().toString());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircularImage imageView;
        TextView contentView;
        TextView id_age;
        LinearLayout ll_aitem;
        ImageView id_sex;

        public ViewHolder(View v) {
            super(v);
            imageView = (CircularImage)v.findViewById(R.id.auser_head);
            contentView=(TextView)v.findViewById(R.id.id_num);
            id_age=(TextView)v.findViewById(R.id.id_age);
            ll_aitem=(LinearLayout)v.findViewById(R.id.ll_aitem);
            id_sex=(ImageView)v.findViewById(R.id.id_sex);

        }
    }
    
    /**
     * Only one listener is kept; setting another replaces it, and null turns item clicks off.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view , String data);
    }
}
