/*
 * Shows one cinema's service details. onCreate binds eight text views, makes the status bar
 * translucent on KitKat and later, and calls two MyApplication methods. It then passes the
 * "cinemaid" intent extra to getData. getData posts to the plans endpoint and fills the address
 * and seven service fields from the JSON reply, showing a fallback text for any field that reads
 * "null". Leaving through the exit icon or any other finish() call plays the custom exit
 * animation.
 */
package com.norvania.cinema;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;

import io.rong.app.server.widget.LoadDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 *    影院服务
 *
 */
public class CInemaFunctionActivity extends Activity {

    private MyApplication application;
    private ImageView cf_exit;
    private TextView cf_address,cf_phone,cf_3d,cf_children,cf_parking,cf_vip,cf_coffee,cf_wifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cinema_function);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so the flag is set only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        cf_exit = (ImageView) findViewById(R.id.cf_exit);
        cf_address = (TextView) findViewById(R.id.cf_address);
        cf_phone = (TextView) findViewById(R.id.cf_phone);
        cf_3d = (TextView) findViewById(R.id.cf_3d);
        cf_children = (TextView) findViewById(R.id.cf_children);
        cf_parking = (TextView) findViewById(R.id.cf_parking);
        cf_vip = (TextView) findViewById(R.id.cf_vip);
        cf_coffee = (TextView) findViewById(R.id.cf_coffee);
        cf_wifi = (TextView) findViewById(R.id.cf_wifi);
        application = (MyApplication) getApplication();
        // Both calls run before the request so the MyApplication instance is ready when getData
        // reads its endpoint getter.
        application.initGlobal();
        application.addActivity(this);
       // getStringExtra returns null when the extra is absent, and that null goes straight into
       // the request parameters.
       getData(getIntent().getStringExtra("cinemaid"));
        cf_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getData(String cinemaid) {
        // The dialog is dismissed in both the success and the error callback.
        LoadDialog.show(this);
        Map<String, String> params = ParserConfig.getPlansParams(cinemaid);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetPlans(), "get plans", params, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                LoadDialog.dismiss(CInemaFunctionActivity.this);
               try {
                   JSONObject js = new JSONObject(result);
                   // The address has no "null" check. If the key is missing, getString throws a
                   // JSONException, the catch below takes it, and no field after it is set.
                   cf_address.setText(js.getString("address"));
                   // JSONObject.getString turns a JSON null into the string "null", so both a JSON
                   // null and the literal text "null" show the fallback text.
                   if (js.getString("phone").equals("null")){
                      cf_phone.setText("无");
                   }else {
                      cf_phone.setText(js.getString("phone"));
                   }
                   if (js.getString("glassesDesc").equals("null")){
                      cf_3d.setText("无");
                   }else {
                       cf_3d.setText(js.getString("glassesDesc"));
                   }
                   if (js.getString("childDesc").equals("null")){
                       cf_children.setText("无");
                   }else {
                       cf_children.setText(js.getString("childDesc"));
                   }
                   if (js.getString("parkDesc").equals("null")){
                       cf_parking.setText("无");
                   }else {
                       cf_parking.setText(js.getString("parkDesc"));
                   }
                   if (js.getString("restDesc").equals("null")){
                       cf_vip.setText("无");
                   }else {
                       cf_vip.setText(js.getString("restDesc"));
                   }
                   if (js.getString("coffeeDesc").equals("null")){
                       cf_coffee.setText("无");
                   }else {
                       cf_coffee.setText(js.getString("coffeeDesc"));
                   }
                   if (js.getString("wifiDesc").equals("null")){
                       cf_wifi.setText("无");
                   }else {
                       cf_wifi.setText(js.getString("wifiDesc"));
                   }
               }catch (Exception e){
                   // A parse failure stops filling at the failing field. Fields set before it keep
                   // their values, and no message is shown to the user.
                   e.printStackTrace();
               }
            }

            @Override
            public void onMyError(VolleyError error) {
                LoadDialog.dismiss(CInemaFunctionActivity.this);
                // Only transport failures reach here and show a toast.
                Toast.makeText(CInemaFunctionActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_activity_in);
    }
}
