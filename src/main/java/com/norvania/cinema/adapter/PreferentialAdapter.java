/*
 * A RecyclerView adapter for merchant offers held as JSON objects. onCreateViewHolder inflates
 * each row and registers this adapter as that row's click listener. onBindViewHolder stores the
 * row's JSON in itemView's tag, asks AsyncImageTask for the merchant logo, and fills the name, two
 * price texts and a badge chosen from freeAmount and costAmount. A click passes the tagged JSON,
 * as text, to the listener installed with setOnItemClickListener.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.cinema.R;
import com.norvania.cinema.tool.AsyncImageTask;
import com.norvania.cinema.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class PreferentialAdapter extends RecyclerView.Adapter<PreferentialAdapter.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<JSONObject> list;
    private DisplayImageOptions options;  //DisplayImageOptions是用于设置图片显示的类
    private ImageLoader imageLoader;
    private AsyncImageTask imageTask;
    /**
     * Stays null until setOnItemClickListener is called, and clicks before that are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * Receives the clicked row view and that row's JSON object in its text form.
     */
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_preferential_image, iv_preferential_type;
        TextView tv_preferential_name, tv_preferential_price, tv_good_price;

        public ViewHolder(View v) {
            super(v);
            iv_preferential_image = (ImageView) v.findViewById(R.id.iv_preferential_image);
            iv_preferential_type = (ImageView) v.findViewById(R.id.iv_preferential_type);
            tv_preferential_name = (TextView) v.findViewById(R.id.tv_preferential_name);
            tv_preferential_price = (TextView) v.findViewById(R.id.tv_preferential_price);
            tv_good_price = (TextView) v.findViewById(R.id.tv_good_price);
        }
    }

    public PreferentialAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
        options = Options.getListOptions();
        imageLoader = ImageLoader.getInstance();
        // One AsyncImageTask serves every row, and the position is passed to it as the request id.
        imageTask=new AsyncImageTask(context);
    }

    @Override
    public PreferentialAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.preferentail_listview_item, parent, false);
        // The single adapter instance handles clicks for all rows and tells them apart by the tag
        // set in onBindViewHolder.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        JSONObject m = list.get(position);
        // The tag is set before the try, so a row whose fields fail to parse still carries its
        // JSON for onClick.
        holder.itemView.setTag(m);
        try {
            // imageurl is never reassigned, which lets the anonymous callback below capture it as
            // effectively final.
            String imageurl = m.getString("merchantLogo");
            // A non-null return is shown at once. Otherwise the default image stays until the
            // callback delivers a bitmap, which a row rebound to another logo meanwhile ignores.
            holder.iv_preferential_image.setTag(imageurl);
            Bitmap bp = imageTask.loadImage(position, imageurl,
                    new AsyncImageTask.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap obj, int id) {
                            if (obj != null && imageurl.equals(holder.iv_preferential_image.getTag())) {
                                holder.iv_preferential_image.setImageBitmap(obj);
                            }
                        }
                    });
            if (bp != null) {
                holder.iv_preferential_image.setImageBitmap(bp);
            } else {
                holder.iv_preferential_image.setImageResource(R.drawable.default_image);
            }
            holder.tv_preferential_name.setText(m.getString("merchantName"));
            // Both price texts are built from perCapita. This one gets a "￥" prefix and the next
            // one the "市面价 " label.
            holder.tv_preferential_price.setText("￥" + m.getString("perCapita"));
            holder.tv_good_price.setText("市面价 " + m.getString("perCapita"));
            // The comparison is on text, so only the exact string "0" counts as zero. For example,
            // freeAmount "0" with costAmount "5" shows the second badge, and "0.00" would count as
            // non-zero.
            if (!m.getString("freeAmount").equals(String.valueOf(0))) {
                holder.iv_preferential_type.setVisibility(View.VISIBLE);
                holder.iv_preferential_type.setImageResource(R.drawable.qiang);
            } else if (!m.getString("costAmount").equals(String.valueOf(0))) {
                holder.iv_preferential_type.setVisibility(View.VISIBLE);
                holder.iv_preferential_type.setImageResource(R.drawable.qiang2);
            } else {
                holder.iv_preferential_type.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the JSONObject set in onBindViewHolder, and toString turns it into JSON
            // text for the listener.
            mOnItemClickListener.onItemClick(v, v.getTag().toString());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
