/*
 * Shows a list of address strings in a RecyclerView, one row each, and treats the entry at index 0
 * as the default address. onBindViewHolder fills each row and wires its delete and set-default
 * controls. Both controls edit the shared list in place and then call notifyDataSetChanged, so
 * every row is rebound from the new order. A tap on the row itself goes through onClick, which
 * passes the row's tagged string to the listener given to setOnItemClickListener. The constructor
 * keeps the caller's list reference, so edits made here are visible to the caller.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.easeui.alert.SweetAlertDialog;
import com.norvania.cinema.R;

import java.util.List;

public class GoodAddressAdapter extends RecyclerView.Adapter<GoodAddressAdapter.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<String> list; // 要显示的信息列表

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data);
    }

    /**
     * Stays null until setOnItemClickListener is called, and onClick skips dispatch while it is
     * null.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public GoodAddressAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.good_address_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // The adapter itself is the click listener for every row view, so one onClick serves all
        // rows and tells them apart by each view's tag.
        view.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String address = list.get(position);
        holder.tv_buyername.setText(address);
        // The phone field shows the address followed by ".." and the index, e.g. "Main St" at
        // position 2 shows "Main St..2".
        holder.tv_buyerphone.setText(address + ".." + position);
        //将数据保存在itemView的Tag中，以便点击时进行获取
        holder.itemView.setTag(list.get(position));
        // A new listener is set on every bind and replaces the one from the view's previous row,
        // so the captured position always belongs to the row just bound.
        holder.tv_deleteaddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("系统提示").setContentText("您确定要删除该地址吗？")
                        .setCancelText("取消").setConfirmText("确认")
                        .showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Removes the entry at the position captured when this row was bound.
                        // notifyDataSetChanged then rebinds all rows, which refreshes every
                        // captured position and moves the default mark to the new index 0 if the
                        // first entry was removed.
                        list.remove(position);
                        notifyDataSetChanged();
                        sweetAlertDialog.dismiss();
                    }
                }).show();

            }
        });

        // Both branches set the icon, the text and the set-default listener, so a recycled view
        // never keeps state from an earlier row. On the default row the listener is cleared to
        // null.
        if(position==0){
            holder.iv_defaultaddr.setImageResource(R.drawable.quan_choose);
            holder.tv_set_defaultaddr.setText("默认地址");
            holder.rl_set_default.setOnClickListener(null);
        }else{
            holder.iv_defaultaddr.setImageResource(R.drawable.quan_unchoose);
            holder.tv_set_defaultaddr.setText("设为默认");
            holder.rl_set_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Swaps this entry with index 0, e.g. [A, B, C] tapped at position 2 becomes
                    // [C, B, A], and the full rebind then marks C as the default.
                    String temp=list.get(0);
                    list.set(0,list.get(position));
                    list.set(position,temp);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Looks up each child view once when the row is created, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_defaultaddr;
        TextView tv_buyername,tv_buyerphone,tv_buyeraddr,tv_set_defaultaddr,tv_editaddr,tv_deleteaddr;
        RelativeLayout rl_set_default;
        public ViewHolder(View v) {
            super(v);
            iv_defaultaddr=(ImageView)v.findViewById(R.id.iv_defaultaddr);
            tv_buyername=(TextView)v.findViewById(R.id.tv_buyername);
            tv_buyerphone=(TextView)v.findViewById(R.id.tv_buyerphone);
            tv_buyeraddr=(TextView)v.findViewById(R.id.tv_buyeraddr);
            tv_set_defaultaddr=(TextView)v.findViewById(R.id.tv_set_defaultaddr);
            tv_editaddr=(TextView)v.findViewById(R.id.tv_editaddr);
            tv_deleteaddr=(TextView)v.findViewById(R.id.tv_deleteaddr);
            rl_set_default=(RelativeLayout)v.findViewById(R.id.rl_set_default);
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

    @Override
    public void onClick(View view) {
        // The data passed is the tag set in onBindViewHolder, which is the row's address string.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取addr
            mOnItemClickListener.onItemClick(view, view.getTag().toString());
        }
    }

}
