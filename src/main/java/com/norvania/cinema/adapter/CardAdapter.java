/*
 * Shows bank cards as rows with the bank name and the last four characters of the card number,
 * reusing inflated rows through a holder kept in the view's tag. getItem returns null and
 * getItemId returns 0 for every position.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class CardAdapter extends BaseAdapter
{

	private List<JSONObject> list;

	private Context context;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public CardAdapter(Context context, List<JSONObject> list)
	{
		this.context = context;
		this.list = list;
		options = Options.getListOptions();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount()
	{
		// A null list yields an empty list view instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		ViewHolder horld;
		if (view == null)
		{
			horld = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.card_item,null);
			horld.tv_card_bank=(TextView)view.findViewById(R.id.tv_card_bank);
			horld.tv_card_num=(TextView)view.findViewById(R.id.tv_card_num);

			view.setTag(horld);
		} else {
			horld = (ViewHolder) view.getTag();
		}
		final JSONObject m = list.get(position);
		try {

			horld.tv_card_bank.setText(m.getString("bankName"));
			String cardnum=m.getString("cardNum");
			// For "6222001234" this shows "1234". A number shorter than four characters makes
			// substring throw; the catch logs it and the row keeps its old text.
			horld.tv_card_num.setText(cardnum.substring(cardnum.length() - 4, cardnum.length()));


		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	class ViewHolder
	{
		TextView tv_card_bank,tv_card_num;
	}
}
