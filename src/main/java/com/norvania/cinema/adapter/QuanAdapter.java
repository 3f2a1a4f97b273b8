/*
 * Lists the user's coupons, one JSON object per row, and recycles rows through a ViewHolder kept
 * in the view tag. Each bind first picks the value views from couponType. It then resets the badge
 * image and the text colours before applying the styling for the coupon's state, so a recycled row
 * does not carry over another coupon's look. Last it fills the name, cinema, expiry date and
 * usable hours. A missing key throws and skips the rest of that row's setters.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.cinema.R;

import java.util.List;

import org.json.JSONObject;

public class QuanAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must be non-null, because getCount calls size on it directly.
     */
    private List<JSONObject> array;

    public QuanAdapter(Context ctx, List<JSONObject> array) {
        this.context = ctx;
        this.array = array;
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int i) {
        // The adapter exposes no items or ids, so row data has to come from the caller's own list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder hold = null;
        if (view == null) {
            hold = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.myquan_item, null);
            hold.quan_type = (TextView) view.findViewById(R.id.quan_type);
            hold.quan_cinema = (TextView) view.findViewById(R.id.quan_cinema);
            hold.quan_limitday = (TextView) view.findViewById(R.id.quan_limitday);
            hold.quan_limittime = (TextView) view.findViewById(R.id.quan_limittime);
            hold.quan_free = (TextView) view.findViewById(R.id.quan_free);
            hold.quan_value = (TextView) view.findViewById(R.id.quan_value);
            hold.quan_jihuo = (TextView) view.findViewById(R.id.quan_jihuo);
            hold.ll_quanvalue = (LinearLayout) view.findViewById(R.id.ll_quanvalue);
            hold.ll_quanback = (ImageView) view.findViewById(R.id.ll_quanback);
            view.setTag(hold);
        } else {
            hold = (ViewHolder) view.getTag();
        }
        try {
            // Values are compared as text. Type "0" shows only the free label, and type "1" shows
            // the value box filled with price.
            if (array.get(i).getString("couponType").equals(String.valueOf(0))) {
                hold.quan_free.setVisibility(View.VISIBLE);
                hold.ll_quanvalue.setVisibility(View.GONE);
                hold.quan_jihuo.setVisibility(View.GONE);
            } else if (array.get(i).getString("couponType").equals(String.valueOf(1))) {
                hold.quan_free.setVisibility(View.GONE);
                hold.quan_jihuo.setVisibility(View.GONE);
                hold.ll_quanvalue.setVisibility(View.VISIBLE);
                hold.quan_value.setText(array.get(i).getString("price"));
            }
            // This runs after the type branch on purpose. State "3" hides both value views and
            // shows the activation prompt, overriding the type choice. "1" and "2" both get the
            // expired image and grey text; the others keep the layout's colours and no image.
            hold.ll_quanback.setImageDrawable(null);
            hold.ll_quanback.setBackgroundDrawable(null);
            // The default colours are restored on every bind because states 1 and 2 grey these
            // four texts.
            hold.quan_free.setTextColor(Color.parseColor("#da2c45"));
            hold.quan_value.setTextColor(Color.parseColor("#da2c45"));
            hold.quan_type.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
            hold.quan_limitday.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
            // State 0 only sets the background, and the type branch above still decides which
            // value views show.
            if (array.get(i).getString("state").equals(String.valueOf(0))) {
                hold.ll_quanback.setBackgroundResource(R.drawable.quan1);
            } else if (array.get(i).getString("state").equals(String.valueOf(2)) || array.get(i).getString("state").equals(String.valueOf(1))) {
                hold.ll_quanback.setImageResource(R.drawable.guoqi);
                hold.quan_free.setTextColor(Color.parseColor("#b9b9b9"));
                hold.quan_value.setTextColor(Color.parseColor("#b9b9b9"));
                hold.quan_type.setTextColor(Color.parseColor("#bababa"));
                hold.quan_limitday.setTextColor(Color.parseColor("#bababa"));
            } else if (array.get(i).getString("state").equals(String.valueOf(3))) {
                hold.ll_quanback.setBackgroundResource(R.drawable.quan1);
                hold.quan_free.setVisibility(View.GONE);
                hold.ll_quanvalue.setVisibility(View.GONE);
                hold.quan_jihuo.setVisibility(View.VISIBLE);
            }
            // JSON null reads back as the text "null", hence the second check. For example,
            // couponName "A" with merchantName "B" shows "A(B)", while a missing merchant name
            // shows just "A".
            if (!TextUtils.isEmpty(array.get(i).getString("merchantName")) && !array.get(i).getString("merchantName").equals("null")) {
                hold.quan_type.setText(array.get(i).getString("couponName") + "(" + array.get(i).getString("merchantName") + ")");
            } else {
                hold.quan_type.setText(array.get(i).getString("couponName"));
            }
            if (!TextUtils.isEmpty(array.get(i).getString("cinemaName")) && !array.get(i).getString("cinemaName").equals("null")) {
                // With no cinemaName, the fixed label "影院通用" is shown instead.
                hold.quan_cinema.setText(array.get(i).getString("cinemaName"));
            } else {
                hold.quan_cinema.setText("影院通用");
            }
            hold.quan_limitday.setText("有效期至" + array.get(i).getString("endDate"));
            // For example, startTime "10:00" and endTime "18:00" give "仅限10:00-18:00使用".
            hold.quan_limittime.setText("仅限" + array.get(i).getString("startTime") + "-" + array.get(i).getString("endTime") + "使用");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    class ViewHolder {
        ImageView ll_quanback;
        TextView quan_free, quan_type, quan_value, quan_cinema, quan_limitday, quan_limittime, quan_jihuo;
        LinearLayout ll_quanvalue;
    }
}
