/*
 * Shows one merchant's details inside MallActivity. onCreateView inflates the layout, binds the
 * widgets in init, then reads a merchant id from the host activity's intent and passes it to
 * getData. getData sends a Volley GET, fills the text views from the JSON reply, hands the reply's
 * merchantId to MallActivity and stores the logo URL in images. initialize then builds ADInfo
 * entries and ImageViews from images and gives them to the CycleViewPager. The infos, images and
 * views lists are fields that are cleared and refilled on each load.
 */
package com.norvania.cinema.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.MallActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.bean.ADInfo;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.ViewFactory;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.CycleViewPager;

import io.rong.app.server.widget.LoadDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class GoodFragment extends Fragment {

    /**
     * Root of the inflated layout; init reads it, so it must be set before init runs.
     */
    private View view;
    private TextView tv_goodname;
    private TextView tv_good_price_now;
    private TextView tv_good_price_standrad;
    private TextView send_way;
    private TextView send_location;
    private TextView tv_check_more;
    private LinearLayout ll_good_sth;
    private LinearLayout ll_good_choosen;

    private CycleViewPager cycleViewPager;
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    /**
     * Image URLs for the pager; a successful reply leaves exactly one entry, the merchant logo.
     */
    private List<String> images = new ArrayList<String>();
    /**
     * Pager pages; in cycle mode it holds two more entries than infos.
     */
    private List<ImageView> views = new ArrayList<ImageView>();

    /**
     * Set only when the id comes from the JSON "mp" extra.
     */
    private String merchantId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_good, container, false);

        // Must follow the inflate above, because init looks up every widget through view.
        init();

        // The id comes from one of two places: the "mp" extra, a JSON string such as
        // {"merchantId":"42"} that leads to getData("42"), or else a plain "merchantId" extra.
        String mp = getActivity().getIntent().getStringExtra("mp");
        if (TextUtils.isEmpty(mp)) {
            Bundle bun = getActivity().getIntent().getExtras();
            if (bun != null) {
                Set<String> keySet = bun.keySet();
                // Bundle keys are unique, so getData runs at most once; with no such key no
                // request is made and the layout's default text stays.
                for (String key : keySet) {
                    if (key.equals("merchantId")) {
                        String value = bun.getString(key);
                        getData(value);
                    }
                }
            }
        } else {
            try {
                // Malformed JSON or a missing key throws here, is printed, and no request is sent.
                merchantId = new JSONObject(mp).getString("merchantId");
                getData(merchantId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tv_check_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MallActivity) getActivity()).setTab(2);
            }
        });

        ll_good_sth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ll_good_choosen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return view;
    }

    private void init() {
        tv_goodname = (TextView) view.findViewById(R.id.tv_goodname);
        tv_good_price_now = (TextView) view.findViewById(R.id.tv_good_price_now);
        tv_good_price_standrad = (TextView) view.findViewById(R.id.tv_good_price_standrad);
        send_way = (TextView) view.findViewById(R.id.send_way);
        send_location = (TextView) view.findViewById(R.id.send_location);
        tv_check_more = (TextView) view.findViewById(R.id.tv_check_more);
        ll_good_sth = (LinearLayout) view.findViewById(R.id.ll_good_sth);
        ll_good_choosen = (LinearLayout) view.findViewById(R.id.ll_good_choosen);
    }


    /**
     * Builds the URL from the application's base address plus ParserConfig's parameters for value,
     * shows a blocking dialog, and tags the request "getMerchantContent"; both callbacks dismiss
     * that dialog.
     */
    private void getData(String value) {
        LoadDialog.show(getActivity());
        StringBuffer url = new StringBuffer(MyApplication.getInstance().getGetMerchantDetails());
        url.append(ParserConfig.getMerchantDetailsParams(value));
        VolleyRequest.RequestGet(getActivity().getApplicationContext(), String.valueOf(url), "getMerchantContent", new VolleyInterface(getActivity().getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                // The dialog is closed before parsing so it goes away even when the response is
                // malformed. A reply that arrives after the screen is left is dropped.
                LoadDialog.dismiss(getActivity());
                if (getActivity() == null) {
                    return;
                }
                try {
                    // getString throws on any missing key, which jumps to the catch and shows the
                    // toast; text views already set before the failing key keep their new values.
                    JSONObject jo = new JSONObject(result);
                    tv_goodname.setText(jo.getString("merchantName"));
                    tv_good_price_now.setText(jo.getString("perCapita"));
                    tv_good_price_standrad.setText(jo.getString("perCapita"));
                    ((MallActivity) getActivity()).setMerchantId(jo.getString("merchantId"));
                    // Clearing first keeps a repeated load from stacking old logos into the pager.
                    images.clear();
                    images.add(jo.getString("merchantLogo"));
                    initialize();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Same dismissal and detached-screen check as the success path, then a retry
                // toast.
                LoadDialog.dismiss(getActivity());
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint("NewApi")
    private void initialize() {
        // Looks the pager fragment up in the activity's framework FragmentManager, not the support
        // one; the @SuppressLint above silences the API-level lint check for this call.
        cycleViewPager = (CycleViewPager) getActivity().getFragmentManager().findFragmentById(R.id.fragment_good_viewpager_content);
        infos.clear();
        views.clear();
        for (int i = 0; i < images.size(); i++) {
            ADInfo info = new ADInfo();
            info.setUrl(images.get(i));
            // Each entry's content is a fixed label plus its index, shown later by the click
            // toast.
            info.setContent("图片-->" + i);
            infos.add(info);
        }
        // A single image gets one page with cycling turned off; the one-logo reply always takes
        // this branch.
        if (infos.size() == 1) {
            views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));
            cycleViewPager.setCycle(false);
            cycleViewPager.setData(views, infos, mAdCycleViewListener);
            cycleViewPager.setWheel(false);
            cycleViewPager.setTime(2000);
            cycleViewPager.setIndicatorCenter();
        } else if (infos.size() > 1) {
            // 将最后一个ImageView添加进来
            views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl()));
            // For n images the pages are the last image, all n images, then the first, so swiping
            // past either end lands on a copy of its neighbour; images A, B, C give C, A, B, C, A.
            for (int i = 0; i < infos.size(); i++) {
                views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl()));
            }
            // 将第一个ImageView添加进来
            views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));
            cycleViewPager.setCycle(true);
            cycleViewPager.setData(views, infos, mAdCycleViewListener);
            cycleViewPager.setWheel(false);
            cycleViewPager.setTime(2000);
            cycleViewPager.setIndicatorCenter();
        }
    }

    /**
     * 轮播图的监听方法
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        // Only in cycle mode does a click show a toast, built from the clicked entry's content;
        // the position is lowered by one to line up with the extra leading page.
        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
                position = position - 1;
                Toast.makeText(getActivity(),
                        "position-->" + info.getContent(), Toast.LENGTH_SHORT).show();
            }
        }

    };
}
