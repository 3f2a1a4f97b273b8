/*
 * Adapter over an array of image addresses; each cell uses the film_gridview_item layout and loads
 * array[position] into its photo view through Universal Image Loader with the shared list display
 * options.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商家菜品图片，一项一个图片地址。
 */
public class MerchantFoodAdapter extends BaseAdapter {

    private Context context;
    private String[] array;

    public MerchantFoodAdapter(Context context, String[] array) {
        this.context = context;
        this.array = array;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty grid.
        return array == null ? 0 : array.length;
    }

    @Override
    public Object getItem(int position) {
        return array[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only when no recycled view is offered; a recycled cell keeps its
        // layout and gets a new image request below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.film_gridview_item, null);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.photo);
        ImageLoader.getInstance().displayImage(array[position], iv, Options.getListOptions());
        return convertView;
    }
}
