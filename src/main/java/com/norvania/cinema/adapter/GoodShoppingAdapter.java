/*
 * Shows a shopping-cart list of item strings and keeps a parallel list of selected flags, one per
 * item, all false at construction. Binding sets each row's check icon from its flag. Tapping the
 * row's choose area flips both the flag and that row's icon directly, without a rebind.
 * refreshChoose sets all flags at once and rebinds every row. Row taps reach the optional listener
 * with the row's tagged string.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvania.cinema.R;

import java.util.ArrayList;
import java.util.List;

public class GoodShoppingAdapter extends RecyclerView.Adapter<GoodShoppingAdapter.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<String> list; // 要显示的信息列表
    /**
     * Indexed the same way as list. blist must stay the same length as list, because
     * onBindViewHolder calls blist.get(position) for every position up to getItemCount.
     */
    private List<Boolean> blist;// 商品是否被选中列表

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data);
    }

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public GoodShoppingAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        // list.size() is called here, so the list must be non-null at construction even though
        // getItemCount tolerates null. Items added to list afterward get no flag.
        blist=new ArrayList<Boolean>();
        for(int i=0;i<list.size();i++){
            blist.add(false);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shoppingcar_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        view.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String good = list.get(position);
        // The item string becomes the row's tag, and onClick later hands it to the listener.
        holder.itemView.setTag(good);

        // The icon is set in both branches, so a recycled view never shows the check state of the
        // row it held before.
        if(blist.get(position)){
            holder.iv_choose_good.setImageResource(R.drawable.quan_choose);
        }else{
            holder.iv_choose_good.setImageResource(R.drawable.quan_unchoose);
        }
        holder.rl_choose_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag at the captured position and updates only this holder's icon,
                // e.g. false becomes true and shows quan_choose. No notify is needed because no
                // other row changes.
                if(blist.get(position)){
                    holder.iv_choose_good.setImageResource(R.drawable.quan_unchoose);
                    blist.set(position,false);
                }else{
                    holder.iv_choose_good.setImageResource(R.drawable.quan_choose);
                    blist.set(position,true);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_choose_good,iv_good_image,iv_delete_good,iv_add_good;
        TextView tv_good_name,tv_good_type,tv_good_price,tv_good_amount;
        LinearLayout ll_good;
        RelativeLayout rl_choose_good;
        public ViewHolder(View v) {
            super(v);
            iv_choose_good=(ImageView)v.findViewById(R.id.iv_choose_good);
            iv_good_image=(ImageView)v.findViewById(R.id.iv_good_image);
            iv_delete_good=(ImageView)v.findViewById(R.id.iv_delete_good);
            iv_add_good=(ImageView)v.findViewById(R.id.iv_add_good);
            tv_good_name=(TextView)v.findViewById(R.id.tv_good_name);
            tv_good_type=(TextView)v.findViewById(R.id.tv_good_type);
            tv_good_price=(TextView)v.findViewById(R.id.tv_good_price);
            tv_good_amount=(TextView)v.findViewById(R.id.tv_good_amount);
            ll_good=(LinearLayout)v.findViewById(R.id.ll_good);
            rl_choose_good=(RelativeLayout)v.findViewById(R.id.rl_choose_good);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Sets every flag to chosen at once, for example to select all or clear all. It then rebinds all
     * rows so their icons match.
     */
    public void refreshChoose(boolean chosen){
        for(int i=0;i<blist.size();i++){
            blist.set(i,chosen);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Row taps are ignored until a listener has been set.
        if (mOnItemClickListener != null) {
            // The row view's tag, set in onBindViewHolder, is passed on as data.
            mOnItemClickListener.onItemClick(view, view.getTag().toString());
        }
    }

}
