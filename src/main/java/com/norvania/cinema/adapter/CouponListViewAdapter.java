/*
 * Fills a list of coupon rows from JSON objects, one row per list entry, and reuses each row's
 * inflated views through a holder stored in the view's tag. The type given at construction sets
 * the background and the amount colours for every row. Each object's couponType, merchantName,
 * amount, base and endTime fields fill the texts. A missing or mistyped field stops binding at
 * that point and the exception is only printed, so a recycled row may keep texts from the coupon
 * it showed before.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.cinema.R;

import java.util.List;

import org.json.JSONObject;

public class CouponListViewAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> array;
    private int type;                 // 2: unusable style, 3: usable style

    public CouponListViewAdapter(Context context, List<JSONObject> array, int type) {
        this.context = context;
        this.array = array;
        this.type = type;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHorld horld = null;

        // Inflation and the findViewById lookups run only for a fresh row; a recycled row gets its
        // holder back from the tag set at the end of this branch.
        if (convertView == null) {
            horld = new ViewHorld();
            convertView = LayoutInflater.from(context).inflate(R.layout.coupon_new_item, null);
            horld.iv_couponback = (ImageView) convertView.findViewById(R.id.iv_couponback);
            horld.tv_coupon_value = (TextView) convertView.findViewById(R.id.tv_coupon_value);
            horld.tv_coupon_type = (TextView) convertView.findViewById(R.id.tv_coupon_type);
            horld.tv_coupon_merchant = (TextView) convertView.findViewById(R.id.tv_coupon_merchant);
            horld.tv_coupon_base = (TextView) convertView.findViewById(R.id.tv_coupon_base);
            horld.tv_coupon_time = (TextView) convertView.findViewById(R.id.tv_coupon_time);
            horld.tv_coupon_moneyicon = (TextView) convertView.findViewById(R.id.tv_coupon_moneyicon);
            convertView.setTag(horld);
        } else {
            horld = (ViewHorld) convertView.getTag();
        }

        try {

            // A type other than 2 or 3 sets no style, so the row keeps the background and colours
            // from its layout or from an earlier bind.
            if (type == 2) {
                horld.iv_couponback.setImageResource(R.drawable.coupon_bg_unuseable);
                horld.tv_coupon_moneyicon.setTextColor(Color.parseColor("#b9b9b9"));
                horld.tv_coupon_value.setTextColor(Color.parseColor("#b9b9b9"));
            } else if (type == 3) {
                horld.iv_couponback.setImageResource(R.drawable.coupon_bg_useable);
                horld.tv_coupon_moneyicon.setTextColor(Color.parseColor("#da2c45"));
                horld.tv_coupon_value.setTextColor(Color.parseColor("#da2c45"));
            }

            // couponType 0 gets the general label for all merchants, and 1 gets the exclusive
            // label with merchantName inserted; any other value leaves both texts as they were.
            if (array.get(position).getInt("couponType") == 0) {
                horld.tv_coupon_type.setText("通用红包");
                horld.tv_coupon_merchant.setText("所有商家均可使用");
            } else if (array.get(position).getInt("couponType") == 1) {
                horld.tv_coupon_type.setText("专属红包");
                horld.tv_coupon_merchant.setText("仅限" + array.get(position).getString("merchantName") + "使用");
            }

            horld.tv_coupon_value.setText(array.get(position).getString("amount"));
            // base is wrapped as a spending threshold, so base "50" reads 满50元可使用; amount and
            // endTime are shown as the server sent them.
            horld.tv_coupon_base.setText("满" + array.get(position).getString("base") + "元可使用");
            horld.tv_coupon_time.setText("有效期至：" + array.get(position).getString("endTime"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHorld {
        ImageView iv_couponback;
        TextView tv_coupon_value, tv_coupon_type, tv_coupon_merchant, tv_coupon_base, tv_coupon_time, tv_coupon_moneyicon;
    }

}
