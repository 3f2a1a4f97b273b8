/*
 * Binds a list of strings to RecyclerView rows, one goodcomment_item row per string, with the
 * string shown in tv_comment_name.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvania.cinema.R;

import java.util.List;

/**
 * 商品评价列表，每行显示一条评价人的名字。
 */
public class GoodCommentAdapter extends RecyclerView.Adapter<GoodCommentAdapter.ViewHolder> {
    private Context context;
    private List<String> list;

    public GoodCommentAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached (false), because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.goodcomment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_comment_name.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the view shows nothing instead of failing.
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_comment_name;

        public ViewHolder(View v) {
            super(v);
            tv_comment_name = (TextView) v.findViewById(R.id.tv_comment_name);
        }
    }
}
