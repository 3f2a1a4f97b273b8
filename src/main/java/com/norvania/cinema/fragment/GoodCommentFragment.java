/*
 * Shows a comment list in an XRecyclerView backed by a local list of 15 copies of one string, with
 * pull-to-refresh and load-more both routed through switchAction. mCurrentAction records which
 * gesture is active, so loadComplete closes the matching indicator. A refresh builds a new adapter
 * over the same list, and a load-more raises page while isend is false and then closes its
 * indicator at once.
 */
package com.norvania.cinema.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.GoodCommentAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodCommentFragment extends Fragment {

    /**
     * Values of mCurrentAction; loadComplete compares against both to choose which indicator to
     * close.
     */
    private static final int ACTION_REFRESH = 1;
    private static final int ACTION_LOAD_MORE = 2;
    private View view;
    private XRecyclerView lv_goodcomment;
    private LinearLayout image_nogood;
    private List<String> jlist;
    private GoodCommentAdapter mAdapter;
    private int mCurrentAction = ACTION_REFRESH;
    private static final int pageSize = 10;
    private int page = 1;
    private Boolean isend = false;
    private int listOffset = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_goodcomment, container, false);
        init();
        mAdapter = new GoodCommentAdapter(getActivity(), jlist);
        lv_goodcomment.setAdapter(mAdapter);
        // mCurrentAction starts as ACTION_REFRESH, so this call ends the refresh indicator.
        loadComplete();
        return view;
    }

    private void init() {
        jlist = new ArrayList<>();
        // Fills the list with 15 copies of one fixed string; every adapter built in this class
        // reads this same list.
        for (int i = 0; i < 15; i++) {
            jlist.add("小明");
        }
        lv_goodcomment = (XRecyclerView) view.findViewById(R.id.lv_goodcomment);
        lv_goodcomment.setLayoutManager(new LinearLayoutManager(getActivity()));
        lv_goodcomment.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                switchAction(ACTION_REFRESH);
            }

            @Override
            public void onLoadMore() {
                switchAction(ACTION_LOAD_MORE);
            }
        });

        lv_goodcomment.setRefreshProgressStyle(3);
        lv_goodcomment.setLoadingMoreProgressStyle(4);

        image_nogood = (LinearLayout) view.findViewById(R.id.image_nogood);
    }

    //刷新完成
    private void loadComplete() {
        if (mCurrentAction == ACTION_REFRESH) {
            lv_goodcomment.refreshComplete();
        }
        if (mCurrentAction == ACTION_LOAD_MORE) {
            lv_goodcomment.loadMoreComplete();
        }
    }

    /**
     * Stores the action first, because loadComplete reads mCurrentAction to choose between
     * refreshComplete and loadMoreComplete.
     */
    private void switchAction(int action) {
        mCurrentAction = action;
        switch (mCurrentAction) {
            case ACTION_REFRESH://下拉刷新
                mAdapter = new GoodCommentAdapter(getActivity(), jlist);
                lv_goodcomment.setAdapter(mAdapter);
                loadComplete();
                break;
            case ACTION_LOAD_MORE://上滑加载
                // listOffset keeps the row count before the next page would be appended.
                listOffset = jlist.size();
                if (!isend) {
                    page = page + 1;

                    // There is no comment source to load from, so the indicator is closed at once.
                    loadComplete();
                } else {
                    // With isend true, a short toast reports that the end was reached and page is
                    // left as it is.
                    Toast.makeText(getActivity(), "已经到达最后了", Toast.LENGTH_SHORT).show();
                    loadComplete();
                }

                break;
        }
    }
}
