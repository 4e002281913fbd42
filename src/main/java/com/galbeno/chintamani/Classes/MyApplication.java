/*
 * Keeps the running Application in a static field and owns one Volley RequestQueue, which the
 * screens here add their requests to through addToReqQueue.
 */
package com.galbeno.chintamani.Classes;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {

    private static MyApplication instance;
    private RequestQueue requestQueue;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
    }

    public <T> void addToReqQueue(Request<T> req) {
        requestQueue.add(req);
    }
}
