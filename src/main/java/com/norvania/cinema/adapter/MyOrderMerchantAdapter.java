/*
 * Shows a user's merchant orders as list rows, one JSON object per row, and reuses inflated rows
 * through a ViewHolder kept in each view's tag. Each bind loads the merchant logo through the
 * shared ImageLoader, writes the name, order time, amount and order code, and hides two text views
 * of the row layout. paymentState then decides the action button. Only state 1 shows it, as a
 * comment button that opens NewMContentActivity with the whole order JSON. The list is held by
 * reference, so after changing it the caller must call notifyDataSetChanged.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.cinema.NewMContentActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class MyOrderMerchantAdapter extends BaseAdapter {

    /**
     * Must be non-null, because getCount and getItem call it directly.
     */
    private List<JSONObject> mData;
    private Context ctx;
    private DisplayImageOptions options;  //DisplayImageOptions是用于设置图片显示的类
    private ImageLoader imageLoader;

    public MyOrderMerchantAdapter(Context context, List<JSONObject> mdata) {
        mData = mdata;
        ctx = context;
        options = Options.getListOptions();
        imageLoader = ImageLoader.getInstance();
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
        // The item id is just the row position, so it changes when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.activity_order_item, null);
            holder = new ViewHolder();
            holder.order_item_addr = (TextView) convertView.findViewById(R.id.order_item_addr);
            holder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);
            holder.tv_order_tima = (TextView) convertView.findViewById(R.id.tv_order_tima);
            holder.tv_order_screen = (TextView) convertView.findViewById(R.id.tv_order_screen);
            holder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);
            holder.iv_order_face = (ImageView) convertView.findViewById(R.id.iv_order_face);
            holder.tv_xxx = (TextView) convertView.findViewById(R.id.tv_xxx);
            holder.btn_order_return = (TextView) convertView.findViewById(R.id.btn_order_return);
            // The holder is kept in the tag so that a recycled convertView reaches the else branch
            // and skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any missing key throws a JSONException that is caught below, and every setter after it
        // is skipped, so that part of a recycled row keeps its previous values.
        try {
            imageLoader.displayImage(mData.get(position).getString("merchantLogo"), holder.iv_order_face, options);
            holder.order_item_addr.setText(mData.get(position).getString("merchantName"));
            holder.tv_order_name.setText("下单时间：" + mData.get(position).getString("orderTime"));
            // setTextSize(float) takes scaled pixels, so this is 12sp, reapplied on every bind
            // together with a fixed colour.
            holder.tv_order_name.setTextSize(12);
            holder.tv_order_name.setTextColor(Color.parseColor("#666666"));
            holder.tv_order_tima.setText("消费金额：" + mData.get(position).getString("totalAmount") + "元");
            holder.tv_order_screen.setText("订单编号：" + mData.get(position).getString("orderCode"));
            holder.tv_order_price.setVisibility(View.INVISIBLE);
            holder.tv_xxx.setVisibility(View.INVISIBLE);
            // State 0 hides the button and state 1 shows it as "去评论". State 2 hides it too, and
            // the other values leave it as it was.
            if (mData.get(position).getInt("paymentState") == 0) {
                holder.btn_order_return.setVisibility(View.INVISIBLE);
            } else if (mData.get(position).getInt("paymentState") == 1) {
                holder.btn_order_return.setVisibility(View.VISIBLE);
                holder.btn_order_return.setText("去评论");
                // The listener captures the final position and reads mData at click time, so it
                // sends whatever object sits at that index when the click happens.
                holder.btn_order_return.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(ctx, NewMContentActivity.class);
                        // The receiving activity gets the whole order as JSON text under "mp" and
                        // has to parse it again.
                        it.putExtra("mp", mData.get(position).toString());
                        ctx.startActivity(it);
                    }
                });
            } else if (mData.get(position).getInt("paymentState") == 2) {
                holder.btn_order_return.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        TextView order_item_addr, tv_order_name, tv_order_tima, tv_order_screen, tv_order_price, btn_order_return, tv_xxx;
        ImageView iv_order_face;
    }

}
