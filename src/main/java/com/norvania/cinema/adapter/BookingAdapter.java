/*
 * Binds each showtime JSON object to a recycled row whose views are looked up once and kept in a
 * holder stored as the view's tag. getView parses the row's start time, adds the film's duration
 * to get the end time, and sets the buy button's label, colors and visibility from the row's
 * allowBuy flag and the adapter-wide selectseat flag. Any missing key or unparsable value is
 * caught and logged. The row then keeps what the earlier steps set, plus leftovers from the view's
 * previous binding.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.cinema.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the showtimes of one film. Each row's JSON supplies start time, prices and hall, while
 * film supplies the duration shared by all rows.
 */
public class BookingAdapter extends BaseAdapter
{
	private List<JSONObject> lists = new ArrayList<JSONObject>();
	private Context context;
	private JSONObject film;
	private String selectseat;
	private long date;

	/**
	 * selectseat is compared with "0" and "1" in getView to hide or show the buy button. lists is kept as
	 * the same object, not copied.
	 */
	public BookingAdapter(Context context, JSONObject film,
			List<JSONObject> lists, String selectseat)
	{
		this.context = context;
		this.selectseat = selectseat;
		this.film = film;
		this.lists = lists;
	}

	@Override
	public int getCount()
	{
		return lists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return lists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHorld horld;
		// A new row is inflated and its views looked up only when no recycled view is passed in;
		// otherwise the holder saved in the tag is reused.
		if (view == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.time_btn, null);
			horld = new ViewHorld();
			horld.playTime = (TextView) view.findViewById(R.id.playTime);
			horld.playType = (TextView) view.findViewById(R.id.playType);
			horld.roomType = (TextView) view.findViewById(R.id.roomType);
			horld.price = (TextView) view.findViewById(R.id.price);
			horld.c = (TextView) view.findViewById(R.id.c);
			horld.buy_btn = (TextView) view.findViewById(R.id.buy_btn);
			horld.c.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 控制字体中间横线
			horld.finishtime = (TextView) view.findViewById(R.id.finishTime);
			horld.ll_booking = (LinearLayout) view
					.findViewById(R.id.ll_booking);
			view.setTag(horld);
		} else
		{
			horld = (ViewHorld) view.getTag();
		}
		try
		{
			// These resets run before any parsing, so if parsing fails below, the recycled button
			// still shows the buy label rather than a previous row's label.
			horld.buy_btn.setText("购票");
			horld.ll_booking.setBackgroundResource(0);
			//将字符串格式的时间转化为 比如11:30的格式
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long starttime = sdf.parse(lists.get(position).getString("startTime")).getTime();
			// Duration is in minutes: "120" gives 120 * 60 * 1000 = 7,200,000 ms, so a 19:30 start
			// ends at 21:30.
			long duration = (Integer.parseInt(film
					.getString("duration"))) * 60 * 1000;
			long endtime = starttime + duration;
			// Characters 11 to 15 of the formatted "yyyy-MM-dd HH:mm:ss" string are the HH:mm
			// part.
			horld.playTime.setText(sdf.format(new Date(starttime)).substring(
					11, 16));
			horld.finishtime.setText(sdf.format(new Date(endtime)).substring(11, 16)
					+ "结束");
			// An allowBuy of "0" greys the button and labels it as sales stopped; any other value
			// restores the buy label and yellow text.
			if (lists.get(position).getString("allowBuy")
					.equals(String.valueOf(0)))
			{
				horld.buy_btn.setText("停止售票");
				horld.buy_btn.setTextColor(context.getResources().getColor(
						R.color.textColorDark));
				horld.buy_btn.setBackgroundResource(R.drawable.buy_ticket_grey);
			} else
			{
				horld.buy_btn.setText("购票");
				horld.buy_btn.setTextColor(context.getResources().getColor(
						R.color.textColorYellow));
				horld.buy_btn.setBackgroundResource(R.drawable.buy_ticket_bg);
			}
			// A selectseat other than "0" or "1" leaves the button's visibility as the recycled
			// view had it.
			if (selectseat.equals(String.valueOf(0)))
			{
				horld.buy_btn.setVisibility(View.INVISIBLE);
			} else if (selectseat.equals(String.valueOf(1)))
			{
				horld.buy_btn.setVisibility(View.VISIBLE);
			}
			// total is shown as the price, while standard is shown next to it with a
			// strike-through.
			horld.price.setText(lists.get(position).getString("total"));
			horld.c.setText(lists.get(position).getString("standard") + "元");
			horld.c.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 控制字体中间横线
			if (lists.get(position).getString("language") == null) {
				horld.playType.setVisibility(View.GONE);
			}else {
				// Language and mediumStr are joined with no separator.
				horld.playType.setText(lists.get(position).getString("language")
						+ lists.get(position).getString("mediumStr"));
			}
			horld.roomType.setText(lists.get(position).getString("screenName"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return view;
	}

	class ViewHorld
	{
		private TextView playTime;
		private TextView finishtime;
		private TextView playType;
		private TextView roomType;
		private TextView price;
		private TextView c;
		private TextView buy_btn;
		private LinearLayout ll_booking;
	}
}
