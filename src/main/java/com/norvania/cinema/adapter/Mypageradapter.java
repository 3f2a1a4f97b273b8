/*
 * Shows a list of image URLs as pages of a pager that lives in a popup window. instantiateItem
 * inflates one image_info_details layout per page and starts loading that page's URL into its
 * TouchImageView through the shared ImageLoader. It returns the inflated view as the page key, and
 * destroyItem removes that same view. Tapping an image clears it and dismisses the popup passed to
 * the constructor.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.view.PicPopWindow;
import com.norvania.cinema.view.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Mypageradapter extends PagerAdapter {
	private List<String> array;
	private Context context;
	private PicPopWindow ppw;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public Mypageradapter(List<String> array, Context ctx,PicPopWindow ppw) {
		context = ctx;
		this.array = array;
		this.ppw=ppw;
		imageLoader=ImageLoader.getInstance();
		options = Options.getListOptions();
	}

	@Override
	public int getCount() {
		return array==null?0:array.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are identified by the view itself, since instantiateItem returns the inflated
		// layout as its key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key object is the page view, so it can be cast and removed directly.
		container.removeView((View) object);
		System.gc();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.image_info_details, null);
		final TouchImageView imageView = (TouchImageView) view
				.findViewById(R.id.sale_img);
		// The page is added with fixed 800 by 600 layout params carrying a centering rule.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				800, 600);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageLoader.displayImage(array.get(position), imageView, options);
		
		
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawable is cleared before the popup is dismissed.
				imageView.setImageResource(0);
				ppw.dismiss();
			}
		});

		container.addView(view, params);
		return view;
	}
}
