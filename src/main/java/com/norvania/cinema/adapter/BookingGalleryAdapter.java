/*
 * Shows one poster bitmap per row from a list and highlights one chosen position. setSelectItem
 * changes the selection and redraws the rows. getView then shows the selected poster at full
 * opacity and the others at half, reusing recycled rows through a holder kept in the view tag.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.UtilsTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookingGalleryAdapter extends BaseAdapter {

    private List<Bitmap> posters;
    private Context ctx;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;


    public BookingGalleryAdapter(List<Bitmap> posters, Context ctx) {
        this.posters = posters;
        this.ctx = ctx;
        this.options = Options.getListOptions();
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // Follows the list size, so the list must not be null.
        return posters.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, not the bitmap.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Starts at 0, so the first poster shows as selected until setSelectItem is called.
     */
    private int selectItem;

    public void setSelectItem(int selectItem) {
        // An unchanged value skips the redraw of every row.
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Null means no recycled row; storing the holder as the tag lets later reuse skip
        // findViewById.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(ctx).inflate(R.layout.booking_item, null);

            viewHolder.gallery_image = (ImageView) view.findViewById(R.id.gallery_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both branches set the same 120dp square; only alpha differs, 1 for the selected row and
        // 0.5 for the rest.
        if (selectItem == i) {
            viewHolder.gallery_image.setLayoutParams(new LinearLayout.LayoutParams(UtilsTool.dip2px(ctx,120f), UtilsTool.dip2px(ctx,120f)));
            viewHolder.gallery_image.setAlpha(1f);
        } else {
            viewHolder.gallery_image.setLayoutParams(new LinearLayout.LayoutParams(UtilsTool.dip2px(ctx,120f), UtilsTool.dip2px(ctx,120f)));
            viewHolder.gallery_image.setAlpha(0.5f);
        }
        // Set on every call because a recycled row may still hold another position's poster.
        viewHolder.gallery_image.setImageBitmap(posters.get(i));
        return view;
    }


    class ViewHolder {
        ImageView gallery_image;
    }
}
