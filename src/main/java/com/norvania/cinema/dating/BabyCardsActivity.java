/*
 * Lists the signed-in member's bank cards, fetched with the user id that ACache holds under
 * "DEMO_USERID". Tapping a card ends the screen and returns that card's cardId and cardNum to the
 * caller as its result. A footer row opens CashSettingActivity for a result, and a RESULT_OK from
 * it reloads the cards with getCards.
 */
package com.norvania.cinema.dating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.CardAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyCardsActivity extends BaseActivity{

	private TextView main_title;
	protected android.support.v7.widget.Toolbar babycards_toolbar;
	private FrameLayout back_fl;
	private RelativeLayout rl_open_side,rl_area;
	private ImageView open_side;
	private ListView lv_cards;
	/**
	 * The same list instance is kept across reloads; getCards clears and refills it and then hands
	 * it to a fresh CardAdapter.
	 */
	private List<JSONObject> cardlist=new ArrayList<>();
	private CardAdapter mAdapter;
	private ACache mCache;
	/**
	 * Null until the first successful load; it then marks that the footer has been added, so a
	 * reload does not add a second one.
	 */
	private View mFooterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_cards);
		init();
		setSupportActionBar(babycards_toolbar);
		
		// Runs after init, because getCards reads mCache, which init assigns last.
		getCards();
		
		rl_open_side.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BabyCardsActivity.this.finish();
				}
			});
			
		
		lv_cards.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The Intent is only the result data: setResult does not start
					// BabyAccountActivity, so the caller receives the extras.
					Intent it=new Intent(BabyCardsActivity.this,BabyAccountActivity.class);
					
					// If either key is missing, the exception is printed and the result is still
					// returned, holding only the extras that were set.
					try {
				    	it.putExtra("card",cardlist.get(position).getString("cardId"));
					    it.putExtra("cardNum",cardlist.get(position).getString("cardNum"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					setResult(RESULT_OK,it);
					finish();
				}
			});
		
	}
	
	private void getCards()
	{
		Map<String, String> params = ParserConfig.GetMemberBankCards(mCache.getAsString("DEMO_USERID"));
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetMemberBankCards(), "getCards", params, new VolleyInterface(getApplicationContext()) {
				
				@Override
				public void onMySuccess(String result) {
					
					try {
						JSONObject jo=new JSONObject(result);
						
						// Any code other than 0 leaves the list and its adapter as they were.
						if(jo.getInt("code")==0)
						{
							JSONArray ja=jo.getJSONArray("result");
							// Cleared only when the new cards arrive, because onActivityResult
							// reloads into this same list while the old adapter still shows it.
							cardlist.clear();
							for(int i=0;i<ja.length();i++ )
							{
								cardlist.add(ja.getJSONObject(i));
							}
							
							// A new adapter is created on each load, even though it wraps the same
							// list as the previous one.
							mAdapter=new CardAdapter(BabyCardsActivity.this,cardlist);
							lv_cards.setAdapter(mAdapter);
							
							// the footer is added only once, reloads reuse it
							if (mFooterView == null)
							{
								final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								mFooterView = layoutInflater.inflate(R.layout.babyfootview, null);
								mFooterView.setOnClickListener(new View.OnClickListener(){

										@Override
										public void onClick(View v) {
											Intent it = new Intent(BabyCardsActivity.this, CashSettingActivity.class);
							                // Request code 0 is passed, but onActivityResult
							                // checks only resultCode.
							                startActivityForResult(it, 0);
										}
									});
								lv_cards.addFooterView(mFooterView);
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onMyError(VolleyError error) {
					
				}
			});
	}

	private void init() {
		babycards_toolbar=(Toolbar) findViewById(R.id.babycards_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("提现设置");
		open_side=(ImageView) findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);
		lv_cards=(ListView) findViewById(R.id.lv_cards);
		mCache=ACache.get(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
{
        // Only resultCode is checked, so a RESULT_OK from any started activity triggers a reload;
        // any other result is ignored.
        switch (resultCode) 
        {
            case RESULT_OK:
			getCards();
			break;
        }
    }
}
