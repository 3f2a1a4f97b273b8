/*
 * Shows friend search results, one JSONObject per item_home row: an avatar, a name and a sex icon.
 * When a row is bound, the whole object is stored as JSON text in the row's tag, and the adapter
 * itself is the click listener, so a click hands that text to the registered
 * OnRecyclerViewItemClickListener.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.view.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索好友结果（item_home 行）；点一行把该行的 JSON 文本交给监听。
 */
public class SearchFriendAdapter extends RecyclerView.Adapter<SearchFriendAdapter.ViewHolder>
        implements View.OnClickListener {
    /**
     * Stays null until setOnItemClickListener is called; until then clicks are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private List<JSONObject> list;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public SearchFriendAdapter(Context context, List<JSONObject> list) {
        this.list = list;
        options = Options.getListOptions();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
        // Every row shares this adapter as its click handler; onClick tells rows apart only by the
        // tag set in onBindViewHolder.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject jo = list.get(position);
        // The tag is set first, so a row stays clickable with its data even if a JSON lookup below
        // throws.
        holder.itemView.setTag(jo.toString());
        // Only sex "1" counts as female; a missing field gives "" from optString and so counts as
        // male.
        boolean male = !jo.optString("sex").equals("1");
        try {
            // A portrait that passes UtilsTool.isImageUrl is loaded from the network; anything
            // else falls back to a sex-specific bundled avatar.
            if (UtilsTool.isImageUrl(jo.optString("portrait"))) {
                imageLoader.displayImage(jo.getString("portrait"), holder.imageView, options);
            } else {
                holder.imageView.setImageResource(male ? R.drawable.chatnan : R.drawable.chatnv);
            }
            // A blank nick, or the literal text "null", is replaced by "用户" plus memberCode, e.g.
            // memberCode "1024" shows as "用户1024".
            String nick = jo.optString("nick").trim();
            holder.contentView.setText(TextUtils.isEmpty(nick) || nick.equals("null")
                    ? "用户" + jo.getString("memberCode") : nick);
        } catch (JSONException e) {
            // A missing memberCode throws here and leaves the name text unchanged, but the sex
            // icon below is still set because it sits outside the try.
            e.printStackTrace();
        }
        holder.id_sex.setImageResource(male ? R.drawable.edit_male : R.drawable.edit_female);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag always holds a String from onBindViewHolder, so toString() returns the row's
            // JSON text.
            mOnItemClickListener.onItemClick(v, v.getTag().toString());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircularImage imageView;
        TextView contentView;
        ImageView id_sex;

        public ViewHolder(View v) {
            super(v);
            imageView = (CircularImage) v.findViewById(R.id.auser_head);
            contentView = (TextView) v.findViewById(R.id.id_num);
            id_sex = (ImageView) v.findViewById(R.id.id_sex);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data);
    }
}
