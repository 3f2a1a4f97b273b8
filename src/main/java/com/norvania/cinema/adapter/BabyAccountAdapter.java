/*
 * Lists account income or withdrawal records, one row per JSONObject, showing the creation time
 * and the amount. getView reuses rows through a ViewHorld holder stored as the view tag.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvania.cinema.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明 账户收入，提现
 */
public class BabyAccountAdapter extends BaseAdapter {
    private List<JSONObject> array;
    private Context context;
    /**
     * getView handles only 0 and 1, and both fill the row the same way; any other value leaves the
     * row's texts untouched.
     */
    private int type;
    public BabyAccountAdapter(Context context,List<JSONObject> array,int type){
        this.context=context;
        this.array=array;
        this.type=type;

    }
    @Override
    public int getCount() {
        // Requires a non-null list.
        return array.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHorld horld ;
        if (view == null) {
            horld = new ViewHorld();
            view = LayoutInflater.from(context).inflate(R.layout.baby_account_item, null);
            horld.baby_item_time = (TextView) view.findViewById(R.id.baby_item_time);
            horld.baby_item_money = (TextView) view.findViewById(R.id.baby_item_money);


            view.setTag(horld);
        } else {
            horld = (ViewHorld) view.getTag();
        }
        try {
            if (type ==0){
                // createTime is epoch milliseconds, formatted in the device's default time zone.
                // totalAmount gets a yuan suffix, so "12.5" shows as 12.5元.
                Date date = new Date(array.get(i).getLong("createTime"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                horld.baby_item_time.setText(sdf.format(date));
                horld.baby_item_money.setText(array.get(i).getString("totalAmount")+"元");
            }else if (type==1){
                Date date = new Date(array.get(i).getLong("createTime"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                horld.baby_item_time.setText(sdf.format(date));
                horld.baby_item_money.setText(array.get(i).getString("totalAmount")+"元");
            }
        }catch (JSONException e){
            // A missing key leaves the row partly filled and only prints the exception.
            e.printStackTrace();
        }


        return view;
    }

    class ViewHorld {
        TextView baby_item_time, baby_item_money;
    }
}
