/*
 * Binds order rows, each a JSON object for one person's film outing: avatar, a sex-coloured info
 * strip with icon, display name, age from birthday, cinema, film, remark and start time. Rows are
 * recycled through a ViewHolder stored in the view tag. The avatar URL goes through the shared
 * ImageLoader only when UtilsTool.isImageUrl accepts it, and a bundled drawable is shown
 * otherwise. getItem and getItemId return null and 0, so callers take row data from their own
 * list.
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
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.widget.fancy.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> list;
    private DisplayImageOptions options;  //DisplayImageOptions是用于设置图片显示的类
    private ImageLoader imageLoader;

    public OrderAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
        options = Options.getListOptions();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never called for it.
        return list == null ? 0 : list.size();
    }

    // ListView Adapter的核心函数
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder horld = null;
        if (view == null) {
            horld = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.order_item, null);
            horld.order_image = (RoundedImageView) view.findViewById(R.id.order_image);
            horld.ll_order_info = (LinearLayout) view.findViewById(R.id.ll_order_info);
            horld.iv_order_sex = (ImageView) view.findViewById(R.id.iv_order_sex);
            horld.tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
            horld.tv_order_film = (TextView) view.findViewById(R.id.tv_order_film);
            horld.tv_order_name = (TextView) view.findViewById(R.id.tv_order_name);
            horld.tv_order_age = (TextView) view.findViewById(R.id.tv_order_age);
            horld.tv_order_remark = (TextView) view.findViewById(R.id.tv_order_remark);
            horld.tv_order_cinema = (TextView) view.findViewById(R.id.tv_order_cinema);
            view.setTag(horld);
        } else {
            horld = (ViewHolder) view.getTag();
        }
        // position is always below getCount, so list is non-null here. A key missing from m throws
        // inside the try, which skips the remaining setters for this row.
        JSONObject m = list.get(position);
        try {
            if (UtilsTool.isImageUrl(m.getString("portrait"))) {
                imageLoader.displayImage(m.getString("portrait"), horld.order_image, options);
            } else {
                // A fixed drawable is set here so that a recycled row does not keep the previous
                // person's avatar.
                horld.order_image.setImageResource(R.drawable.chatnv);
            }

            // org.json returns JSON null as the text "null", hence the extra check. "0" selects
            // the male colour and icon, and any other value selects female. With no sex value the
            // male icon is set and the background cleared.
            if (!TextUtils.isEmpty(m.getString("sex")) && !m.getString("sex").equals("null")) {
                if (m.getString("sex").equals(String.valueOf(0))) {
                    horld.ll_order_info.setBackgroundColor(Color.parseColor("#9dd7f5"));
                    horld.iv_order_sex.setImageResource(R.drawable.edit_male);
                } else {
                    horld.ll_order_info.setBackgroundColor(Color.parseColor("#e977aa"));
                    horld.iv_order_sex.setImageResource(R.drawable.edit_female);
                }
            } else {
                horld.ll_order_info.setBackgroundDrawable(null);
                horld.iv_order_sex.setImageResource(R.drawable.edit_male);
            }
            // The trim is used only for the emptiness test, and the untrimmed nick is displayed.
            // For example, a nick of "  " falls back to memberCode.
            if (!TextUtils.isEmpty(m.getString("nick").trim())) {
                horld.tv_order_name.setText(m.getString("nick"));
            } else {
                horld.tv_order_name.setText(m.getString("memberCode"));
            }
            // birthday must match "yyyy-MM-dd", for example "1990-05-01". A missing or other
            // birthday leaves the age empty.
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range date rolls over. For
                // example, "1990-13-01" parses as 1991-01-01 rather than failing.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Long birthday = sdf.parse(m.getString("birthday")).getTime();
                Date date = new Date(birthday);
                // The Date is handed to UtilsTool.getAge, and the result is concatenated with an
                // empty string to make it text.
                horld.tv_order_age.setText(UtilsTool.getAge(date) + "");
            } catch (Exception e) {
                // Clearing the text keeps a recycled row from showing the previous person's age.
                horld.tv_order_age.setText("");
            }
            horld.tv_order_cinema.setText(m.getString("cinemaName"));
            horld.tv_order_film.setText(m.getString("filmName"));
            horld.tv_order_remark.setText(m.getString("remark"));
            // The " 开始" suffix is added after the raw startTime text.
            horld.tv_order_time.setText(m.getString("startTime") + " 开始");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Filled once when a row is inflated, then reused through the view tag.
     */
    class ViewHolder {
        ImageView iv_order_sex;
        TextView tv_order_time, tv_order_film, tv_order_name, tv_order_age, tv_order_remark, tv_order_cinema;
        LinearLayout ll_order_info;
        RoundedImageView order_image;
    }

}
