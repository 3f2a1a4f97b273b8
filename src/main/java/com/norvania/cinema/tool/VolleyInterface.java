/*
 * Lets callers handle a Volley string request by overriding two methods. loadingListener and
 * errorListener wrap this object in Volley's listener types, which are passed to a request, and
 * they forward each response or error to onMySuccess or onMyError. Each call creates a new
 * listener.
 */
package com.norvania.cinema.tool;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class VolleyInterface {

    public VolleyInterface(Context context) {
    }

    public abstract void onMySuccess(String result);

    public abstract void onMyError(VolleyError error);

    public Response.Listener<String> loadingListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onMySuccess(response);
            }
        };
    }

    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
    }
}
