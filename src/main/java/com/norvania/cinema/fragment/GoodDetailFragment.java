/*
 * Inflates fragment_gooddetail as its whole view and keeps no state or logic of its own.
 */
package com.norvania.cinema.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvania.cinema.R;

/**
 * 商品详情
 */
public class GoodDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to container to the fragment manager rather than
        // the inflater.
        return inflater.inflate(R.layout.fragment_gooddetail, container, false);
    }
}
