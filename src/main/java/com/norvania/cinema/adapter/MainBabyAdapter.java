/*
 * Shows member profiles held as JSON objects, one card per row, with avatar, display name, age,
 * sex styling and price per session. onBindViewHolder reads every field with getString inside a
 * single try block. A missing key or an unparsable value is logged and stops filling that row at
 * that point, leaving the remaining views as the recycled view last had them. Tapping the avatar
 * opens the detail screen with the member code and price when the local cache marks the user as
 * logged in, and the login screen otherwise. Tapping elsewhere on the row reaches the optional
 * item listener with the row's JSON text.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.cinema.LoginActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.dating.BabyDetailActivity;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.widget.fancy.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainBabyAdapter extends RecyclerView.Adapter<MainBabyAdapter.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<JSONObject> list; // 要显示的信息列表
    private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
    private ImageLoader imageLoader;// 获取IMAGELOADER实例
    /**
     * Read on each avatar tap to check the cached "loginOk" flag.
     */
    private ACache mCache;  //缓存

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data);
    }

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public MainBabyAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
        options = Options.getListOptions();
        imageLoader = ImageLoader.getInstance();
        mCache = ACache.get(context);   //初始化缓存
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.baby_home, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // The adapter is the click listener for every row view; taps on the avatar are handled
        // separately in onBindViewHolder.
        view.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        /****************初始化数据***************/
        final JSONObject jo = list.get(position);
        // The JSONObject itself is the tag, so onClick passes its toString(), the object's JSON
        // text, to the listener.
        holder.itemView.setTag(jo);

        try {
            // A portrait that UtilsTool.isImageUrl accepts is loaded from the network. Otherwise
            // "0", empty, or the text "null" give chatnan, and any other sex value gives chatnv.
            if (UtilsTool.isImageUrl(jo.getString("portrait"))) {
                // 这里使用UNIVERSALIMAGELOADER获取网络图片显示
                imageLoader.displayImage(jo.getString("portrait"), holder.baby_head, options);// 显示网络图片
            } else if (TextUtils.isEmpty(jo.getString("sex")) || jo.getString("sex").equals("null")) {
                holder.baby_head.setImageResource(R.drawable.chatnan);
            } else {
                if(jo.getString("sex").equals(String.valueOf(0))){
                    holder.baby_head.setImageResource(R.drawable.chatnan);
                }else{
                    holder.baby_head.setImageResource(R.drawable.chatnv);
                }
            }
            // A nick that is blank after trimming, or is the text "null", falls back to "用户" plus
            // memberCode. Otherwise the untrimmed nick is shown.
            if (TextUtils.isEmpty(jo.getString("nick").trim()) || jo.getString("nick").trim().equals("null")) {
                holder.id_num.setText("用户" + jo.getString("memberCode"));
            } else {
                holder.id_num.setText(jo.getString("nick"));
            }
            // An empty or "null" sex sets only the male icon and leaves the background as the
            // layout or the recycled row had it. A sex of "0" gives the male icon on #9dd7f5, and
            // any other value gives the female icon on #e977aa.
            if (TextUtils.isEmpty(jo.getString("sex")) || jo.getString("sex").equals("null")) {
                holder.iv_baby_sex.setImageResource(R.drawable.edit_male);
            } else {
                if(jo.getString("sex").equals(String.valueOf(0))){
                    holder.ll_baby_info.setBackgroundColor(Color.parseColor("#9dd7f5"));
                    holder.iv_baby_sex.setImageResource(R.drawable.edit_male);
                }else{
                    holder.ll_baby_info.setBackgroundColor(Color.parseColor("#e977aa"));
                    holder.iv_baby_sex.setImageResource(R.drawable.edit_female);
                }
            }
            //获取宝宝年龄
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The birthday text must match yyyy-MM-dd. A ParseException goes to the outer catch,
            // so age and price stay unset for this bind.
            Long birthday = sdf.parse(jo.getString("birthday")).getTime();
            Date date = new Date(birthday);
            holder.tv_baby_age.setText(UtilsTool.getAge(date) + "");

            //获取宝宝定价
            holder.id_baby_price.setText(jo.getString("price") + "元/场次");

            // The listener captures this row's jo, so it must be set again on every bind.
            holder.baby_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Counts as logged in only when the cached "loginOk" string is exactly
                        // "true". A missing entry or any other value opens LoginActivity instead.
                        if (!TextUtils.isEmpty(mCache.getAsString("loginOk")) && mCache.getAsString("loginOk").equals("true")) {
                            Intent it = new Intent(context, BabyDetailActivity.class);
                            // Both memberCode and price travel as string extras under their own
                            // key names.
                            it.putExtra("memberCode", jo.getString("memberCode"));
                            it.putExtra("price", jo.getString("price"));
                            context.startActivity(it);
                        } else {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        // 宝宝头像
        RoundedImageView baby_head;
        // 宝宝ID
        TextView id_num;
        // 宝宝年龄
        TextView tv_baby_age;
        // 性别背影颜色
        LinearLayout ll_baby_info;
        // 宝宝性别
        ImageView iv_baby_sex;
        // 定价
        TextView id_baby_price;

        public ViewHolder(View v) {
            super(v);
            baby_head = (RoundedImageView) v.findViewById(R.id.baby_head);
            id_num = (TextView) v.findViewById(R.id.id_num);
            tv_baby_age = (TextView) v.findViewById(R.id.tv_mbaby_age);
            ll_baby_info = (LinearLayout) v.findViewById(R.id.ll_baby_info);
            iv_baby_sex = (ImageView) v.findViewById(R.id.iv_baby_sex);
            id_baby_price = (TextView) v.findViewById(R.id.id_baby_price);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Row taps are ignored until a listener has been set.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, view.getTag().toString());
        }
    }

}
