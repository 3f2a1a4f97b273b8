/*
 * Shows the friend list from the local friend table. updateUI fetches the user's friends from the
 * server, replaces every row of that table with them and then redraws. showFriends reads the table
 * back, filling codes and the display names in the same order, so a tapped position maps to a
 * member code. An "updatefriend" broadcast redraws from the table without going to the server.
 */
package com.norvania.cinema.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norvania.cinema.AccompanyDetailActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import io.rong.app.database.DBManager;
import io.rong.app.database.Friend;
import io.rong.app.database.FriendDao;
import io.rong.app.server.broadcast.BroadcastManager;

/**
 * 好友列表：服务器的好友写入本地好友库后显示；收到"updatefriend"广播时按本地好友库重新显示
 */
public class FriendsListFragment extends Fragment {

    private View view;
    private ListView lv_friends;
    private TextView tv_friends_empty;
    private ACache mCache;
    /**
     * Kept parallel to the adapter's names, index for index; only showFriends fills it.
     */
    private List<String> codes = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friends_list, container, false);
        mCache = ACache.get(getActivity());
        lv_friends = (ListView) view.findViewById(R.id.lv_friends);
        tv_friends_empty = (TextView) view.findViewById(R.id.tv_friends_empty);
        lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent it = new Intent(getActivity(), AccompanyDetailActivity.class);
                it.putExtra("memberid", codes.get(position));
                startActivity(it);
            }
        });
        // The server fetch happens only when the cache holds "loginOk" as "true"; otherwise the
        // list stays empty until an "updatefriend" broadcast arrives.
        if ("true".equals(mCache.getAsString("loginOk"))) {
            updateUI();
        }
        // Registered under the "updatefriend" key and removed by that same key in onDestroyView.
        BroadcastManager.getInstance(getActivity()).addAction("updatefriend", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showFriends();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver so a broadcast after the view is gone does not redraw a dead list.
        BroadcastManager.getInstance(getActivity()).destroy("updatefriend");
    }

    /**
     * 重新获取我的好友
     */
    public void updateUI() {
        // The user id comes from the "DEMO_USERID" cache entry.
        Map<String, String> params = ParserConfig.getChat_getMyFriendsParams(mCache.getAsString("DEMO_USERID"));
        VolleyRequest.RequestPost(getActivity().getApplicationContext(), MyApplication.getChat_getMyFriends(),
                "friendslist", params, new VolleyInterface(getActivity().getApplicationContext()) {
                    @Override
                    public void onMySuccess(String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            // Only code 0 touches the table; any other code leaves the local
                            // friends and the list unchanged.
                            if (jo.getInt("code") == 0) {
                                JSONArray ja = jo.getJSONArray("result");
                                FriendDao dao = DBManager.getInstance(getActivity()).getDaoSession().getFriendDao();
                                // The table is emptied before the inserts, so friends removed on
                                // the server disappear locally.
                                dao.deleteAll();
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject f = ja.getJSONObject(i);
                                    // getString throws if a field is missing, which ends the loop
                                    // with only the friends inserted so far and skips showFriends.
                                    dao.insertOrReplace(new Friend(f.getString("memberCode"), f.getString("nick"),
                                            f.getString("portrait"), f.getString("friendDesc"), null, null));
                                }
                                showFriends();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                    }
                });
    }

    /**
     * 显示本地好友库：备注优先，其次昵称，都没有时显示"用户"+会员号
     */
    private void showFriends() {
        codes.clear();
        List<String> names = new ArrayList<String>();
        for (Friend f : DBManager.getInstance(getActivity()).getDaoSession().getFriendDao().loadAll()) {
            codes.add(f.getUserId());
            // The literal text "null" is treated as empty; for example, a display name "null" with
            // name "Tom" shows "Tom", and both empty with user id "88" shows "用户88".
            if (!TextUtils.isEmpty(f.getDisplayName()) && !f.getDisplayName().equals("null")) {
                names.add(f.getDisplayName());
            } else if (!TextUtils.isEmpty(f.getName()) && !f.getName().equals("null")) {
                names.add(f.getName());
            } else {
                names.add("用户" + f.getUserId());
            }
        }
        // A new ArrayAdapter is built on every call, so the whole list is redrawn.
        lv_friends.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        tv_friends_empty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
