/*
 * Shows a grid of film photos from a list of image URLs, loading each one through AsyncImageTask.
 * loadImage either returns a bitmap at once, which is shown directly, or returns null. In that
 * case a default image is shown and the callback may set the bitmap later. The position stored in
 * the ImageView tag ties a late callback to the cell that asked for it.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvania.cinema.R;
import com.norvania.cinema.tool.AsyncImageTask;
import com.norvania.cinema.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FilmPhotoAdapter extends BaseAdapter {
	
	private Context context;
	private List<String> array;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private AsyncImageTask imageTask;
	
	public FilmPhotoAdapter(Context context,List<String> array){
		this.context = context;
		this.array = array;
		options = Options.getListOptions();
		imageLoader = ImageLoader.getInstance();
		imageTask = new AsyncImageTask(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return array == null ? 0 : array.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHorld horld = null;
		
		if(convertView == null){
			horld = new ViewHorld();
			convertView =  LayoutInflater.from(context).inflate(R.layout.film_gridview_item, null);
			horld.iv = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(horld);
		}else{
			horld = (ViewHorld) convertView.getTag();
		}
		
		try {
			final ViewHorld horld1 = horld;
			// The view remembers the position it shows, so a late bitmap for a position it no
			// longer shows is dropped, as are null bitmaps.
			horld.iv.setTag(position);
			// The position doubles as the id handed back to the callback, which is what the tag
			// comparison inside it checks against.
			Bitmap bp = imageTask.loadImage(position, array.get(position), new AsyncImageTask.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap obj, int id) {
					if(obj != null && horld1.iv.getTag().equals(id)){
						horld1.iv.setImageBitmap(obj);
					}
				}
			});
			// A null return sets the default drawable, which also clears a bitmap left from the
			// position this recycled cell showed before.
			if(bp != null){
				horld.iv.setImageBitmap(bp);
			}else{
				horld.iv.setImageResource(R.drawable.default_image);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	class ViewHorld{
		ImageView iv;
	}

}
