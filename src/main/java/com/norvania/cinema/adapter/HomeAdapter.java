/*
 * Binds a list of JSON member records to RecyclerView rows that show a nickname and a round
 * portrait loaded through Universal Image Loader. The adapter holds the list passed to the
 * constructor rather than a copy, so removeData also changes the caller's list. Each bind sets the
 * row height, fills the text and image, and stores the record as the row's tag. It then wires two
 * click paths: a portrait tap opens AccompanyDetailActivity with the record's memberCode, and a
 * row tap, once a listener is set, hands the tag's text to that listener.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.cinema.AccompanyDetailActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.view.CircularImage;
import com.norvania.cinema.view.MaskedImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder>
{
    /**
     * Each record needs the string fields "nick" and "portrait", plus "memberCode" for portrait
     * taps; if "nick" or "portrait" is missing, the bind logs a JSONException and skips the rest
     * of its try block, including the tag.
     */
    private List<JSONObject> mDatas;
    private LayoutInflater mInflater;
    private Context mctx;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Null until setOnItemClickLitener is called, and rows bound while it is null get no click or
     * long-click handler.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public HomeAdapter(Context context, List<JSONObject> datas)
    {
        mctx = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        imageLoader = ImageLoader.getInstance();
        // Every row shares one options object, built by Options.getListOptions from the default
        // portrait drawable.
        options = Options.getListOptions(R.drawable.rc_default_portrait);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids equal positions, so an item's id shifts when an earlier item is removed.
        return position;
    }

    @Override
    public int getItemCount()
    {
        return mDatas.size();
    }

    public void addData(int position)
    {
    }

    public void removeData(int position)
    {
        // A position outside 0..size-1 makes List.remove throw IndexOutOfBoundsException before
        // any notification is sent.
        mDatas.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing false for attachToRoot lets RecyclerView add the row itself, while the parent
        // still supplies the layout params.
        return new MyViewHolder(mInflater.inflate(
                R.layout.item_home, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        // Only the row at position 1 gets its height set to 210dp. Other rows get the layout's
        // wrap_content back, as a recycled holder may have been the tall one.
        if (position == 1) {
            ViewGroup.LayoutParams lp = holder.ll_aitem.getLayoutParams();
            lp.height = UtilsTool.dip2px(mctx, 210.0f);
            holder.ll_aitem.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = holder.ll_aitem.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.ll_aitem.setLayoutParams(lp);
        }
        try {
            holder.tv.setText(mDatas.get(position).getString("nick"));
            imageLoader.displayImage(mDatas.get(position).getString("portrait"), holder.auser_head, options);
            holder.auser_head.setMaskImageViewListener(new MaskedImage.MaskedOnClickListener() {
                @Override
                public void onclick() {
                    try {
                        // A row already removed has no position left to open.
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        Intent it = new Intent(mctx,
                                AccompanyDetailActivity.class);
                        // The member code is read when the portrait is clicked, at the row's
                        // position then, so rows removed since the bind are counted.
                        it.putExtra("memberid", mDatas.get(holder.getAdapterPosition()).getString("memberCode"));
                        mctx.startActivity(it);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The record object itself is the tag, which the row click listener below reads back.
            holder.itemView.setTag(mDatas.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null)
        {
            // A listener is set on every bind, so the one from an earlier bind of a recycled
            // holder is replaced.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // v is itemView, so getTag returns the stored JSONObject, and toString turns
                    // it into that record's JSON text.
                    mOnItemClickLitener.onItemClick(holder.itemView, v.getTag().toString());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Returning false leaves the long press unconsumed, and the interface's
                    // onItemLongClick is not called from here.
                    return false;
                }
            });
        }
    }

    /**
     * Looks up the three child views once per inflated row, so each bind reuses them without
     * calling findViewById again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {

        TextView tv;
        CircularImage auser_head;
        LinearLayout ll_aitem;

        public MyViewHolder(View view)
        {
            super(view);
            tv = (TextView) view.findViewById(R.id.id_num);
            auser_head = (CircularImage) view.findViewById(R.id.auser_head);
            ll_aitem = (LinearLayout) view.findViewById(R.id.ll_aitem);
        }
    }

    public interface OnItemClickLitener
    {
        /**
         * id receives the whole record as JSON text taken from the row tag, not a single field.
         */
        void onItemClick(View view, String id);
        void onItemLongClick(View view, int position);
    }
}
