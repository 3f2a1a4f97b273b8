/*
 * A fragment that shows a ViewPager of image banners with dot indicators, optional endless looping
 * and timed auto-advance. The caller sets cycle and wheel mode, then passes prebuilt ImageViews
 * and their ADInfo list to setData once the view exists. In cycle mode the page listener jumps
 * silently from the two edge copies to the matching real page. The wheel Runnable advances from
 * currentPosition on the handler, and clicks map pages back to infos indexes.
 */
package com.norvania.cinema.view;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvania.cinema.R;
import com.norvania.cinema.bean.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播。循环时 views 首尾各多一张（最后一张、第一张的副本），页码比 infos 下标大 1。
 */
public class CycleViewPager extends Fragment {

    /**
     * position is the pager page, not the infos index.
     */
    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<ImageView> views = new ArrayList<ImageView>();
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    private ImageView[] indicators = new ImageView[0];
    private ImageCycleViewListener listener;
    private boolean isCycle = false;
    private boolean isWheel = false;
    /**
     * Auto-advance interval in milliseconds.
     */
    private int time = 5000;
    /**
     * The last real page shown; the wheel advances from here.
     */
    private int currentPosition = 0;
    private Handler handler = new Handler();

    private final Runnable wheel = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once wheel mode is off, there is at most one page, or the
            // fragment has left its activity.
            if (isWheel && views.size() > 1 && getActivity() != null) {
                // The modulo wraps the last page back to 0. In cycle mode, a step onto the
                // trailing copy is then redirected by onPageSelected.
                viewPager.setCurrentItem((currentPosition + 1) % views.size(), true);
                handler.postDelayed(this, time);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_cycle_viewpager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.cycle_viewpager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.cycle_indicator);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int last = views.size() - 1;
                // With 3 ads and 5 views, selecting 0 jumps to 3 and selecting 4 jumps to 1.
                // Returning skips the update, because the jump selects the real page and this
                // method runs again for it.
                if (isCycle && position == 0) {
                    viewPager.setCurrentItem(last - 1, false);
                    return;
                }
                if (isCycle && position == last) {
                    viewPager.setCurrentItem(1, false);
                    return;
                }
                currentPosition = position;
                // In cycle mode, pager page 1 is infos index 0.
                int index = isCycle ? position - 1 : position;
                for (int i = 0; i < indicators.length; i++) {
                    indicators[i].setImageResource(i == index ? R.drawable.cycle_point_pre : R.drawable.cycle_point_nor);
                }
            }
        });
        return view;
    }

    /**
     * Needs onCreateView to have run. setCycle must be called first, since the start page depends
     * on isCycle; one dot is made per ADInfo, not per view.
     */
    public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
        this.views = views;
        this.infos = list;
        this.listener = listener;
        indicatorLayout.removeAllViews();
        indicators = new ImageView[list.size()];
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new ImageView(getActivity());
            indicators[i].setPadding(4, 0, 4, 0);
            indicatorLayout.addView(indicators[i]);
        }
        viewPager.setAdapter(new ViewPagerAdapter());
        // Starts on the first real page, skipping the leading copy.
        currentPosition = isCycle ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setImageResource(i == 0 ? R.drawable.cycle_point_pre : R.drawable.cycle_point_nor);
        }
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        // Removing pending runs first stops repeated calls from stacking several timers.
        handler.removeCallbacks(wheel);
        if (isWheel) {
            handler.postDelayed(wheel, time);
        }
    }

    public void setTime(int time) {
        // Takes effect from the next scheduled advance.
        this.time = time;
    }

    public void setIndicatorCenter() {
        // These are RelativeLayout params, so the indicator's parent must be a RelativeLayout; the
        // margin is in pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = 8;
        indicatorLayout.setLayoutParams(params);
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending advance so it cannot touch the pager after its view is destroyed.
        handler.removeCallbacks(wheel);
        super.onDestroyView();
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page uses the caller's own ImageView, so the edge copies must be separate
            // ImageView objects and not reused instances.
            final ImageView v = views.get(position);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored when there is no listener or no data.
                    if (listener != null && !infos.isEmpty()) {
                        // Maps the page to its infos index, with the copies wrapping around: for 3
                        // ads, pages 0 to 4 give 2, 0, 1, 2, 0.
                        int index = isCycle ? (position - 1 + infos.size()) % infos.size() : position;
                        listener.onImageClick(infos.get(index), position, v);
                    }
                }
            });
            container.addView(v);
            return v;
        }
    }
}
