/*
 * Binds cinema JSON objects to RecyclerView rows and makes the list filterable by name. Each row
 * view carries its JSON object as a tag. The adapter itself is the click listener for every row
 * and forwards the tagged object to the registered item listener. Filtering copies the current
 * list into mOriginalValues on its first run and matches later prefixes against that copy;
 * publishResults then swaps list for the matches and refreshes.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.cinema.R;

import io.rong.app.utils.pinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CinameAdapter extends RecyclerView.Adapter<CinameAdapter.ViewHolder> implements View.OnClickListener, Filterable{

    private Context context;
    private List<JSONObject> list;
    private final Object mLock = new Object();
    /**
     * Filled on the first filtering pass only. From then on every filter, including an empty one,
     * works from this copy, so later changes to the list passed in are not seen by filtering.
     */
    private ArrayList<JSONObject> mOriginalValues;
    private Boolean film;
    private MyFilter myFilter;

    /**
     * film true adds the remaining-showtimes line to each row.
     */
    public CinameAdapter(Context context, List<JSONObject> list, Boolean film){
        this.context=context;
        this.list=list;
        this.film=film;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.ciname_listview_item,parent,false);

        // One listener instance serves every row; each row's own data comes from the tag set in
        // onBindViewHolder.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final JSONObject cinema =list.get(position);
        // The tag is set first, so a field missing below does not leave the tag of the holder's
        // previous binding.
        holder.itemView.setTag(list.get(position));
        try {
            holder.tv_cinema_price.setText(cinema.getString("minPrice"));
            holder.tv_cinema_name.setText(cinema.getString("cinemaName"));
            holder.tv_cinema_address.setText(cinema.getString("address"));
            // distance is in kilometres as text, and a leading "0" means under one km: "0.3567"
            // becomes (int)356.7 = 356, shown as "356m". Otherwise it is rounded to one decimal:
            // "3.46" gives round(34.6) = 35, then 35 / 10 = 3.5, shown as "3.5km".
            if(cinema.getString("distance").substring(0,1).equals(String.valueOf(0))){
                int meters=(int)(Double.parseDouble(cinema.getString("distance")) * 1000);
                holder.tv_cinema_distance.setText(meters + "m");
            }else{
                // The cast turns the long from Math.round into a double before dividing, so 35 /
                // 10 gives 3.5 rather than 3.
                Double km=(double)Math.round(Double.parseDouble(cinema.getString("distance")) * 10)/10;
                holder.tv_cinema_distance.setText(km + "km");
            }

            // selectSeat and refund each show their icon on "1" and hide it on "0"; any other
            // value leaves the recycled view's visibility.
            if(cinema.getString("selectSeat").equals(String.valueOf(1))){
                holder.iv_cinema_seat.setVisibility(View.VISIBLE);
            }else if(cinema.getString("selectSeat").equals(String.valueOf(0))){
                holder.iv_cinema_seat.setVisibility(View.GONE);
            }

            if(cinema.getString("refund").equals(String.valueOf(1))){
                holder.iv_cinema_refund.setVisibility(View.VISIBLE);
            }else if(cinema.getString("refund").equals(String.valueOf(0))){
                holder.iv_cinema_refund.setVisibility(View.GONE);
            }

            if(film){
                holder.tv_cinema_youhui.setVisibility(View.VISIBLE);
                holder.tv_cinema_youhui.setText("今天剩余" + cinema.getString("planAmount") + "个场次");
            }else{
                holder.tv_cinema_youhui.setVisibility(View.GONE);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, clicks are ignored.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v,(JSONObject)v.getTag());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        TextView tv_cinema_price,tv_cinema_address,tv_cinema_name,tv_cinema_youhui,tv_cinema_distance;
        ImageView iv_cinema_seat,iv_cinema_refund;

        public ViewHolder(View v) {
            super(v);
            tv_cinema_price = (TextView) v.findViewById(R.id.tv_cinema_price);
            tv_cinema_address = (TextView) v.findViewById(R.id.tv_cinema_address);
            tv_cinema_name = (TextView) v.findViewById(R.id.tv_cinema_name);
            tv_cinema_youhui = (TextView) v.findViewById(R.id.tv_cinema_youhui);
            tv_cinema_distance=(TextView) v.findViewById(R.id.tv_cinema_distance);
            iv_cinema_seat = (ImageView) v.findViewById(R.id.iv_cinema_seat);
            iv_cinema_refund = (ImageView) v.findViewById(R.id.iv_cinema_refund);
        }

    }

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view , JSONObject data);
    }
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //setter
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first request and then reused, so every caller shares one
        // filter.
        if (myFilter == null) {
            myFilter = new MyFilter();
        }
        return myFilter;
    }

    class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The copy is taken under mLock because Filter runs performFiltering on a worker
            // thread.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<JSONObject>(list);
                }
            }
            // A null or empty prefix returns a fresh copy of all original rows, restoring the
            // unfiltered list.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    ArrayList<JSONObject> list = new ArrayList<JSONObject>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // The prefix is lowercased. A row matches if the pinyin of its name, joined
                // without separators, starts with the prefix, or if the name itself does.
                String prefixString = prefix.toString().toLowerCase();

                final ArrayList<JSONObject> values = mOriginalValues;
                final int count = values.size();

                final ArrayList<JSONObject> newValues = new ArrayList<JSONObject>(count);

                Iterator<JSONObject> localIterator = values.iterator();

                while(localIterator.hasNext()){
                    JSONObject value = localIterator.next();
                    try {
                        if ((PinyinHelper.getInstance().getPinyins(value.getString("cinemaName"), "").startsWith(prefixString)) || value.getString("cinemaName").startsWith(prefixString)) {
                            newValues.add(value);
                        }

                    } catch (JSONException e) {
                        // A row without cinemaName is skipped, and filtering goes on with the next
                        // row.
                        e.printStackTrace();
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // list is always replaced, even by an empty result, and the view is told each time.
            list = (List<JSONObject>) results.values;
            notifyDataSetChanged();
        }
    }

}
