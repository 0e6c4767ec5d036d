/*
 * Keeps a static handle to the application, sets up the Firebase client and a Volley request
 * queue, and reports this user's online status. Application has no onStart or onStop callbacks, so
 * these two methods run only when something calls them. Each sends a GET to the status endpoint
 * and, only on a successful response, writes 1 or 0 under status, then the stored mobile value,
 * then status.
 */
package com.mibevel;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.firebase.client.Firebase;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApplication sInstance;
    private RequestQueue requestQueue;

    public static MyApplication getInstance(){
        return sInstance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Firebase must have its context before any Firebase reference is built, as updateStatus
        // does.
        Firebase.setAndroidContext(this);
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }


    public void onStart() {
        updateStatus(1);
    }

    public void onStop() {
        updateStatus(0);
    }

    private void updateStatus(final int status){
        String url = UrlClassss.BASE_URL+"status.json";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Firebase firebase = new Firebase(UrlClassss.BASE_URL+"status");
                firebase.child(SPUser.getValue(getApplicationContext(),"mobile")).child("status").setValue(status);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only printed, and no status is written.
                System.out.println("" + error);
            }
        });
        requestQueue.add(request);

    }
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // Stored in a static field, so only the most recently set listener gets connectivity
        // callbacks.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
