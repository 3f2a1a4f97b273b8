/*
 * Provides gallery cells for a list of SeatMo entries, each showing the companion's avatar. A
 * usable accompanyUrl is loaded through the shared ImageLoader with options built from the chatnan
 * drawable. Otherwise a bundled drawable chosen by accompanySex is set. setSelectItem stores a
 * selected index and refreshes the gallery only when that index changes. Cell size, alpha and
 * padding are set again on every bind.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.SeatMo;
import com.norvania.cinema.tool.UtilsTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SeatGalleryAdapter extends BaseAdapter {
    private List<SeatMo> seats;
    /**
     * Starts at 0, so calling setSelectItem(0) before any other call triggers no refresh.
     */
    private int selectItem;
    private Context ctx;
    private DisplayImageOptions options;  //DisplayImageOptions是用于设置图片显示的类
    private ImageLoader imageLoader;

    public SeatGalleryAdapter(List<SeatMo> seats, Context ctx) {
        this.seats = seats;
        this.ctx = ctx;
        options = Options.getListOptions(R.drawable.chatnan);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return seats.size();
    }

    @Override
    public Object getItem(int i) {
        return seats.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 设置选中项，有变化时刷新列表
     */
    public void setSelectItem(int selectItem) {
        // Skipping an equal value avoids a needless notifyDataSetChanged and a redraw of every
        // cell.
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder hold = null;
        if (view == null) {
            hold = new ViewHolder();
            view = LayoutInflater.from(ctx).inflate(R.layout.booking_item, null);
            hold.gallery_image = (ImageView) view.findViewById(R.id.gallery_image);
            view.setTag(hold);
        } else {
            hold = (ViewHolder) view.getTag();
        }
        // Each cell is a 60dp square converted with UtilsTool.dip2px, but the padding below is a
        // raw 10 pixels, not dp.
        hold.gallery_image.setLayoutParams(new LinearLayout.LayoutParams(UtilsTool.dip2px(ctx, 60), UtilsTool.dip2px(ctx, 60)));
        hold.gallery_image.setAlpha(0.8f);
        hold.gallery_image.setPadding(10, 10, 10, 10);
        // Empty, the text "null" and "/default_portrait" all count as no picture. A sex of "0"
        // then picks chatnan and any other value picks chatnv, so accompanySex must be non-null
        // here.
        if (TextUtils.isEmpty(seats.get(i).accompanyUrl) || seats.get(i).accompanyUrl.equals("null") || seats.get(i).accompanyUrl.equals("/default_portrait")) {
            hold.gallery_image.setImageResource(seats.get(i).accompanySex.equals(String.valueOf(0)) ? R.drawable.chatnan : R.drawable.chatnv);
        } else {
            imageLoader.displayImage(seats.get(i).accompanyUrl, hold.gallery_image, options);
        }
        return view;
    }

    class ViewHolder {
        ImageView gallery_image;
    }

}
