/*
 * Builds Volley string requests for GET, and for POST with form parameters, wires them to the
 * VolleyInterface listeners and queues them under a tag; each new request overwrites the static
 * request field.
 */
package com.norvania.cinema.tool;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norvania.cinema.MyApplication;

import java.util.Map;

/**
 * http请求类
 */

public class VolleyRequest
{
    private Context context;
    public static StringRequest request;

    public VolleyRequest()
    {
    }

    public static void RequestGet(Context context, String url, String tag,
                                  VolleyInterface vif)
    {// get请求，传入上下文applicationcontext,请求地址，请求标识tag,接口调用
        // GET keeps Volley's default retry policy and timeout.
        request = new StringRequest(Request.Method.GET, url, vif.loadingListener(),
                vif.errorListener());
        //将请求加入队列
        MyApplication.getInstance().addToRequestQueue(request, tag);
    }

    public static void RequestPost(Context context, String url, String tag, final Map<String, String> map,
                                   VolleyInterface vif) // post带Map
    {//用法参照 Get，传入 Map 即可
        LogUtil.e("voller url", url);
        request = new StringRequest(Request.Method.POST, url,
                vif.loadingListener(), vif.errorListener())
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Volley calls getParams when it builds the POST body, so the map is read at send
                // time, not when the request is created.
                return map;
            }
        };
        //设置超时重连机制
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                1,
                1.0f));
        MyApplication.getInstance().addToRequestQueue(request,tag);
    }

    /**
     * 取消单个请求
     */
    public static void CancelAll()
    {
        if (request != null)
        {
            // Only the most recently created request is held, so earlier queued requests are not
            // cancelled here.
            request.cancel();
        }
    }

}
