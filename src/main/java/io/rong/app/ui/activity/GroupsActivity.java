/*
 * Lists the current user's chat groups, filters them by the search text and opens a group chat on
 * tap. onCreate wires the views and calls getGroups. getGroups posts the cached user id and turns
 * each returned entry into two objects: a SingleGroup with a pinyin name for the list, and a Group
 * for RongIM's syncGroup. It then builds the GroupAdapter. The text watcher filters through that
 * adapter, and tapping an item joins the group before starting its chat. The static instance
 * points at the live activity from onCreate until onDestroy.
 */
package io.rong.app.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.LogUtil;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;

import io.rong.app.model.SingleGroup;
import io.rong.app.server.widget.LoadDialog;
import io.rong.app.ui.adapter.GroupAdapter;
import io.rong.app.utils.pinyin.PinyinHelper;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsActivity extends ActionBarActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no GroupsActivity exists.
     */
    public static GroupsActivity instance = null;
    /**
     * Filled only by getGroups. Item-click positions index straight into this list.
     */
    protected List<SingleGroup> grouplist = new ArrayList<SingleGroup>();
    private ListView lv_group;
    private GroupAdapter groupAdapter;
    private ACache mCache;
    private static final String TAG = GroupsActivity.class.getSimpleName();
    private RelativeLayout rl_back;

    protected ImageButton clearSearch;
    protected EditText query;
    protected InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_groups);
        // The translucent status bar flag is applied only on KitKat (API 19) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        mCache = ACache.get(this);
        instance = this;
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        lv_group = (ListView) findViewById(R.id.ll_groups);
        query = (EditText) findViewById(R.id.query);
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The request is asynchronous, so the list stays empty until the response arrives.
        getGroups();

        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (RongIM.getInstance() != null) {
                    // The chat opens only after joinGroup succeeds, and a join error is ignored.
                    // The position is final because the callbacks read it later.
                    RongIM.getInstance().getRongIMClient().joinGroup(grouplist.get(position).getGroupId(), grouplist.get(position).getGroupname(), new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            RongIM.getInstance().startGroupChat(GroupsActivity.this, grouplist.get(position).getGroupId(), grouplist.get(position).getGroupname());
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button and its parent are visible only while the query holds at least
                // one character.
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                    ((View) clearSearch.getParent()).setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                    ((View) clearSearch.getParent()).setVisibility(View.INVISIBLE);
                }
                // groupAdapter is null until groups load, so typing earlier filters nothing.
                if (groupAdapter != null)
                    groupAdapter.getFilter().filter(query.getText().toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which hides the clear
                // button and filters with an empty string.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });

    }

    private void getGroups() {
        LoadDialog.show(this);
        // The user id comes from the same "DEMO_USERID" cache key used elsewhere.
        Map<String, String> params = ParserConfig.getChat_getMyChatGroupsParams(mCache.getAsString("DEMO_USERID"));
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_getMyChatGroups(),
                "get chat groups", params, new VolleyInterface(
                        getApplicationContext()) {
                    @Override
                    public void onMySuccess(String result) {
                        LoadDialog.dismiss(GroupsActivity.this);
                        try {
                            JSONObject jo = new JSONObject(result);
                            // With a non-zero code, nothing is shown and no message appears. A
                            // JSON exception is only printed, after the dialog has already been
                            // dismissed.
                            if (jo.getInt("code") == 0) {
                                JSONArray ja = jo.getJSONArray("result");
                                HashMap<String, Group> groupMap = new HashMap<>();
                                List<Group> glist = new ArrayList<>();
                                for (int i = 0; i < ja.length(); i++) {
                                    SingleGroup sg = new SingleGroup();
                                    sg.setGroupId(ja.getJSONObject(i).getString("groupCode"));
                                    sg.setGroupname(ja.getJSONObject(i).getString("groupName"));
                                    // An empty groupImg gives a null portrait. For example,
                                    // {groupCode:"g1", groupName:"Film", groupImg:""} becomes a
                                    // SingleGroup with no portrait and Group("g1","Film",null).
                                    // Any other value is parsed into a Uri.
                                    if (TextUtils.isEmpty(ja.getJSONObject(i).getString("groupImg"))) {
                                        sg.setGroupportrait(null);
                                        glist.add(new Group(sg.getGroupId(), sg.getGroupname(), null));
                                        groupMap.put(sg.getGroupId(), new Group(sg.getGroupId(), sg.getGroupname(), null));
                                    } else {
                                        sg.setGroupportrait(ja.getJSONObject(i).getString("groupImg"));
                                        glist.add(new Group(sg.getGroupId(), sg.getGroupname(), Uri.parse(sg.getGroupportrait())));
                                        groupMap.put(sg.getGroupId(), new Group(sg.getGroupId(), sg.getGroupname(), Uri.parse(sg.getGroupportrait())));
                                    }
                                    // Stores the pinyin form of the group name, joined with an
                                    // empty separator.
                                    sg.setGroupnamePinyin(PinyinHelper.getInstance().getPinyins(ja.getJSONObject(i).getString("groupName"), ""));
                                    grouplist.add(sg);
                                }

                                // Sends the whole parsed list to RongIM. The result and the
                                // elapsed time are only logged, and the adapter below is built
                                // whether the sync succeeds or not.
                                if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                                    // Declared final so the callbacks can subtract it and log the
                                    // elapsed milliseconds.
                                    final long time1 = System.currentTimeMillis();
                                    RongIM.getInstance().getRongIMClient().syncGroup(glist, new RongIMClient.OperationCallback() {
                                        @Override
                                        public void onSuccess() {
                                            LogUtil.i(TAG, "---syncGroup-onSuccess---");
                                            long time2 = System.currentTimeMillis() - time1;
                                            LogUtil.e(TAG, "-----syncGroup-onSuccess-" + time2);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                            LogUtil.e(TAG, "---syncGroup-onError---" + errorCode);
                                            long time2 = System.currentTimeMillis() - time1;
                                            LogUtil.e(TAG, "-----syncGroup-onError-" + time2);
                                        }
                                    });

                                }

                                // Built once, after every entry has been parsed. grouplist is
                                // never cleared, so a second response would append to it.
                                groupAdapter = new GroupAdapter(GroupsActivity.this, grouplist);
                                lv_group.setAdapter(groupAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        // On a network error the dialog closes and the list stays empty.
                        LoadDialog.dismiss(GroupsActivity.this);
                    }
                });

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter, and instance is cleared so the static field no longer holds this
        // activity.
        if (groupAdapter != null) {
            groupAdapter = null;
        }
        instance = null;
    }

    protected void hideSoftKeyboard() {
        // Hides the keyboard only when the soft input mode is not already hidden and some view has
        // focus, because hideSoftInputFromWindow needs that view's window token.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
