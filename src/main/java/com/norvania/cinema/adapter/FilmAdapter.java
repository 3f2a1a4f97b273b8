/*
 * Binds film JSON objects to RecyclerView cards and routes two kinds of clicks. Each card carries
 * its film object as a tag, and onClick hands that object to the listener registered through
 * setOnItemClickListener, if one is set. The buy button starts an activity chosen by type: 0 opens
 * the cinema list with filmId and filmName, and 1 opens the film detail with filmid. type also
 * picks the card's texts and button style, so one adapter instance serves a single kind of list.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvania.cinema.CinemaListActivity;
import com.norvania.cinema.FilmDetailActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FilmAdapter extends RecyclerView.Adapter<FilmAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<JSONObject> list;
    /**
     * Only 0 and 1 are handled; any other value binds no type-specific texts and gives the buy
     * button no action.
     */
    private int type;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public FilmAdapter(Context context, List<JSONObject> list, int type ){
        this.context = context;
        this.list   = list;
        this.type = type;
        options = Options.getListOptions();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Stays null until setOnItemClickListener is called, and card clicks are ignored while it is
     * null.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.film_listview_item, parent,false);
        // The adapter itself listens to every card, and the clicked card's film comes from its
        // tag, so no position lookup is needed at click time.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final JSONObject film = list.get(position);

        try {
            // The tag is replaced on each bind, so a recycled card reports the film it currently
            // shows rather than an earlier one.
            holder.itemView.setTag(list.get(position));

            // A new listener is attached on every bind because it captures this position's film
            // object.
            holder.buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type == 0) {
                        Intent it = new Intent(context, CinemaListActivity.class);
                        try {
                            it.putExtra("filmId", film.getString("filmId"));
                            it.putExtra("filmName", film.getString("filmName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        context.startActivity(it);
                    }else if(type == 1){
                        try {
                            Intent it = new Intent(context, FilmDetailActivity.class);
                            // The detail screen receives the id under the lowercase key filmid,
                            // while the cinema list gets filmId.
                            it.putExtra("filmid", film.getString("filmId"));
                            context.startActivity(it);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
            });

            Glide.with(context)
                 .load(film.getString("poster"))
                 .into(holder.face);

            // A customName whose text is "null" is shown as an empty description instead of the
            // word itself.
            if(film.getString("customName").equals("null")){
                holder.desc.setText("");
            } else{
                holder.desc.setText(film.getString("customName"));
            }
            holder.title_tv.setText(film.getString("filmName"));
            // type 0 hides the cast line and shows the day's show count, so planAmount "5" gives
            // 今天有5个场次; type 1 shows the release date with 上映 and the actors.
            if(type == 0){
                holder.time.setText("今天有"+film.getString("planAmount") + "个场次");
                holder.charactor.setVisibility(View.GONE);
                holder.buy.setText("购票");
                holder.buy.setBackgroundResource(R.drawable.buy_ticket_bg);
                holder.buy.setTextColor(context.getResources().getColor(R.color.textColorYellow));
            }else if(type == 1){
                holder.time.setText(film.getString("publishDate") + "上映");
                holder.charactor.setText(film.getString("actors"));
                holder.buy.setText("预售");
                holder.buy.setBackgroundResource(R.drawable.buy_ticket_blue);
                holder.buy.setTextColor(Color.parseColor("#57bbef"));
            }
            // score is shown for both types, but an exception in an earlier field skips this line
            // and the recycled card keeps its old score.
            holder.count.setText(film.getString("score"));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{

        ImageView face;
        TextView title_tv;
        TextView charactor;
        TextView time;
        TextView desc;
        TextView count;
        Button buy;

        public ViewHolder(View v) {
            super(v);
            face = (ImageView) v.findViewById(R.id.film_face_iv);
            desc = (TextView) v.findViewById(R.id.tv_film_desc);
            title_tv = (TextView) v.findViewById(R.id.tv_film_title);
            charactor = (TextView) v.findViewById(R.id.tv_film_charactor);
            time = (TextView) v.findViewById(R.id.tv_film_time);
            count = (TextView) v.findViewById(R.id.tv_film_count);
            buy = (Button) v.findViewById(R.id.btn_film_buy);
        }

    }

    @Override
    public void onClick(View view) {

        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, (JSONObject) view.getTag());
        }
    }

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, JSONObject data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
