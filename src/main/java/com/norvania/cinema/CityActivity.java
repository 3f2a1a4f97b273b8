/*
 * Lets the user pick a city in one of three ways: from a pinyin-sorted list built from a bundled
 * JSON file, from a row of fixed popular cities, or from the cached located city. onCreate loads
 * and sorts the master list and hands it to SortAdapter. It also wires a side letter bar that
 * jumps to a section, a search box whose every change re-filters the list through filterData, and
 * the click handlers. Any pick is stored under the cache key "choosecity" and announced with the
 * "action.refreshcity" broadcast, and then the screen finishes. The soft keyboard is hidden when
 * the screen starts or resumes, on the send action, and when the search is cleared.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvania.cinema.adapter.SortAdapter;
import com.norvania.cinema.bean.Cityinfo;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.AppJsonFileReader;
import com.norvania.cinema.tool.CharacterParser;
import com.norvania.cinema.tool.PinyinComparator;
import com.norvania.cinema.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * desription: 用来选择城市
 */
public class CityActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Name of the JSON file that filledData reads to build the city list.
   */
  private static final String fileName = "cityJson.json";
  private int resultCode = 1;
  private List<Cityinfo> sourceDataList;
  private ListView sortListView;
  private SideBar sideBar;
  private TextView dialog;
  private SortAdapter adapter;
  protected ImageButton clearSearch;
  protected EditText query;
  protected InputMethodManager inputMethodManager;

  private CharacterParser characterParser;
  private PinyinComparator pinyinComparator;
  private TextView city_location, city_bj, city_sh, city_gz, city_sz, city_cd, city_xa, city_cq, city_wh, city_hz;
  protected Toolbar city_toolbar;
  private ACache mCache;
  private LinearLayout ll_film_title;
  private RelativeLayout rl_open_side, rl_area;
  private ImageView open_side, top_right_iv;
  private TextView main_title;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_city);
    // The cache must exist before init runs, because init reads the cached "city" value to label
    // the location entry.
    mCache = ACache.get(this);
    // init assigns city_toolbar and every other view used below, so it has to run before
    // setSupportActionBar and before any listener is attached.
    init();
    setSupportActionBar(city_toolbar);
    // 实例化汉字转拼音类
    characterParser = CharacterParser.getInstance();
    // Both helpers are set before the TextWatcher is added, because filterData uses them on the
    // first keystroke.
    pinyinComparator = new PinyinComparator();

    sideBar = (SideBar) findViewById(R.id.sidrbar);
    dialog = (TextView) findViewById(R.id.dialog);
    sideBar.setTextView(dialog);

    // 设置右侧触摸监听
    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

      // The adapter is only created further down in onCreate, but this listener fires only on a
      // user touch, after onCreate has finished.
      @Override public void onTouchingLetterChanged(String s) {
        // 该字母首次出现的位置
        int position = adapter.getPositionForSection(s.charAt(0));
        // Only the first character of the touched letter is used, and the adapter gives -1 when no
        // city falls in that section, so the list stays where it is. For example, touching "B"
        // scrolls so that the first city in the B section is at the top.
        if (position != -1) {
          sortListView.setSelection(position);
        }
      }
    });

    sortListView = (ListView) findViewById(R.id.country_lvcountry);
    sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //这里要利用adapter.getItem(position)来获取当前position所对应的对象
        query.setText(((Cityinfo) adapter.getItem(position)).getN());
        // Setting the query text fires the TextWatcher, so the list is filtered to the chosen name
        // before the screen closes. The value cached below is read back from the box and trimmed.
        try {
          // The chosen name is stored with 86400, the number of seconds in one day, as the third
          // argument of ACache.put.
          mCache.put("choosecity", query.getText().toString().trim(), 86400);
          Intent intent = new Intent();
          intent.setAction("action.refreshcity");
          // The broadcast carries no extras, so the chosen city travels only through the
          // "choosecity" cache entry.
          sendBroadcast(intent);
          finish();
        } catch (Exception e) {
          // If the cache write or the broadcast throws, the stack trace is printed and finish is
          // skipped, so the screen stays open.
          e.printStackTrace();
        }
      }
    });

    // sourceDataList stays the full, unfiltered master list. When the search text is empty,
    // filterData passes this same list object to the adapter, not a copy.
    sourceDataList = filledData();

    // 根据a-z进行排序源数据
    Collections.sort(sourceDataList, pinyinComparator);
    // The adapter starts with the master list itself. Later filterData calls swap in other lists
    // through updateListView.
    adapter = new SortAdapter(this, sourceDataList);
    sortListView.setAdapter(adapter);

    // 根据输入框输入值的改变来过滤搜索
    query.addTextChangedListener(new TextWatcher() {

      // Runs on every edit, including the setText calls made by the click handlers. Each change
      // filters the whole master list again, not the previous result.
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
        filterData(s.toString());
        // The clear button and its parent are shown only while there is text. INVISIBLE keeps
        // their layout space, so the search box does not shift.
        if (s.length() > 0) {
          clearSearch.setVisibility(View.VISIBLE);
          ((View) clearSearch.getParent()).setVisibility(View.VISIBLE);
        } else {
          clearSearch.setVisibility(View.INVISIBLE);
          ((View) clearSearch.getParent()).setVisibility(View.INVISIBLE);
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void afterTextChanged(Editable s) {

      }
    });

    query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the send action is consumed by returning true. Other editor actions return false so
        // their default handling goes on.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
          hideSoftKeyboard();
          return true;
        }
        return false;
      }
    });

    //删除搜索的字符事件
    clearSearch.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View arg0) {
        // Clearing the text fires onTextChanged with an empty string, which restores the full list
        // and hides the clear button.
        query.getText().clear();
        hideSoftKeyboard();

      }
    });
    //返回上个界面的点击事件
    rl_open_side.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // rl_open_side holds the left arrow set in init and acts as this screen's back control.
        finish();
      }
    });
    //热门城市的点击事件
    city_bj.setOnClickListener(this);
    city_sh.setOnClickListener(this);
    city_gz.setOnClickListener(this);
    city_sz.setOnClickListener(this);
    city_cd.setOnClickListener(this);
    city_cq.setOnClickListener(this);
    city_wh.setOnClickListener(this);
    city_xa.setOnClickListener(this);
    city_hz.setOnClickListener(this);
    // The location entry shares the same onClick as the fixed popular cities.
    city_location.setOnClickListener(this);

  }

  private void init() {
    city_toolbar = (Toolbar) findViewById(R.id.city_toolbar);
    main_title = (TextView) findViewById(R.id.main_title);
    // Shows the city passed in the "city" intent extra as the current one.
    main_title.setText("当前城市—" + getIntent().getStringExtra("city"));
    ll_film_title = (LinearLayout) findViewById(R.id.ll_film_title);
    // Parts of the shared title bar that this screen does not use are hidden or removed.
    ll_film_title.setVisibility(View.INVISIBLE);
    rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
    rl_area = (RelativeLayout) findViewById(R.id.rl_area);
    rl_area.setVisibility(View.GONE);
    open_side = (ImageView) findViewById(R.id.open_side);
    open_side.setImageResource(R.drawable.arrow_left);
    query = (EditText) findViewById(R.id.query);
    clearSearch = (ImageButton) findViewById(R.id.search_clear);
    inputMethodManager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
    city_location = (TextView) findViewById(R.id.city_location);
    // Uses the cached "city" value when there is one, otherwise a fixed fallback name.
    city_location.setText(mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞");
    city_bj = (TextView) findViewById(R.id.city_bj);
    city_sh = (TextView) findViewById(R.id.city_sh);
    city_gz = (TextView) findViewById(R.id.city_gz);
    city_sz = (TextView) findViewById(R.id.city_sz);
    city_cd = (TextView) findViewById(R.id.city_cd);
    city_cq = (TextView) findViewById(R.id.city_cq);
    city_wh = (TextView) findViewById(R.id.city_wh);
    city_xa = (TextView) findViewById(R.id.city_xa);
    city_hz = (TextView) findViewById(R.id.city_hz);

  }

  /**
   * 为ListView填充数据
   */
  private List<Cityinfo> filledData() {
    // Reads the JSON text named by fileName through AppJsonFileReader, and setListData turns it
    // into Cityinfo objects. onCreate sorts the result right after this returns.
    String cityjson = AppJsonFileReader.getJson(this, fileName);
    return AppJsonFileReader.setListData(cityjson);
  }

  /**
   * 根据输入框中的值来过滤数据并更新ListView
   *
   * @param filterStr
   */
  private void filterData(String filterStr) {
    // Null or empty input shows the whole source list. Otherwise a city matches if its name
    // contains the input, or if its pinyin from getSpelling starts with it. The pinyin check is
    // case-sensitive. For example, "京" matches "北京" by substring.
    List<Cityinfo> filterDataList = new ArrayList<>();

    // In the empty case the master list itself is reused, so the sort below sorts it again in
    // place.
    if (TextUtils.isEmpty(filterStr)) {
      filterDataList = sourceDataList;
    } else {
      filterDataList.clear();
      for (Cityinfo sortModel : sourceDataList) {
        String name = sortModel.getN();
        if (name.indexOf(filterStr) != -1 || characterParser.getSpelling(name).startsWith(filterStr)) {
          filterDataList.add(sortModel);
        }
      }
    }

    // 根据a-z进行排序
    Collections.sort(filterDataList, pinyinComparator);
    // The adapter receives either the pinyin-sorted matches or, for empty input, the master list.
    adapter.updateListView(filterDataList);
  }

  /**
   * Each fixed-city case puts its name into the search box, which re-filters the list, and stores
   * the name under "choosecity". The location case stores the trimmed text shown in city_location.
   * Every view registered in onCreate has a case, and all of them then share the broadcast and
   * finish after the switch.
   */
  @Override public void onClick(View view) {
    try {
      switch (view.getId()) {
        case R.id.city_location:
          query.setText(city_location.getText().toString().trim());
          mCache.put("choosecity", city_location.getText().toString().trim(), 86400);
          break;
        case R.id.city_bj:
          query.setText("北京");
          mCache.put("choosecity", "北京", 86400);
          break;
        case R.id.city_sh:
          query.setText("上海");
          mCache.put("choosecity", "上海", 86400);
          break;
        case R.id.city_gz:
          query.setText("广州");
          mCache.put("choosecity", "广州", 86400);
          break;
        case R.id.city_sz:
          query.setText("深圳");
          mCache.put("choosecity", "深圳", 86400);
          break;
        case R.id.city_cd:
          query.setText("成都");
          mCache.put("choosecity", "成都", 86400);
          break;
        case R.id.city_cq:
          query.setText("重庆");
          mCache.put("choosecity", "重庆", 86400);
          break;
        case R.id.city_wh:
          query.setText("武汉");
          mCache.put("choosecity", "武汉", 86400);
          break;
        case R.id.city_xa:
          query.setText("西安");
          mCache.put("choosecity", "西安", 86400);
          break;
        case R.id.city_hz:
          query.setText("杭州");
          mCache.put("choosecity", "杭州", 86400);
          break;
      }
      // Runs for every click, so listeners hear about the new city whichever entry was picked.
      Intent intent = new Intent();
      intent.setAction("action.refreshcity");
      sendBroadcast(intent);
      finish();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //------按手机的返回按钮后执行的方法------
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The hardware back key explicitly opens MainActivity and finishes this screen, instead of
    // only popping it. Returning true stops the default back handling, and any other key goes to
    // the superclass.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent cityIntent = new Intent(CityActivity.this, MainActivity.class);
      startActivity(cityIntent);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  // 在界面初次显示的时候隐藏键盘
  @Override protected void onStart() {
    super.onStart();
    // Hidden at start so the keyboard stays down when the screen first appears.
    hideSoftKeyboard();
  }

  @Override protected void onResume() {
    super.onResume();
    // Hidden again at resume so the keyboard stays down when the user returns to this screen.
    hideSoftKeyboard();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  // 隐藏键盘
  protected void hideSoftKeyboard() {
    // The call is skipped when the window's soft input mode equals exactly
    // SOFT_INPUT_STATE_HIDDEN. A focused view is required because its window token identifies the
    // window, and HIDE_NOT_ALWAYS keeps a keyboard that was shown with SHOW_FORCED.
    if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
      if (getCurrentFocus() != null)
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
}
