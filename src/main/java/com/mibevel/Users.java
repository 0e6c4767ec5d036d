/*
 * Lists every registered user except the signed-in one, fetched as a single users.json object
 * whose keys are mobiles. The list and adapter are made in onCreate before the request starts, so
 * the reply only appends to userList and calls notifyDataSetChanged. The LPTYPE preference chooses
 * between a one-column list and a two-column grid.
 */
package com.mibevel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public class Users extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<User_pojo> userList = new ArrayList<>();
    UserAdaptor userAdaptor;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Themes 1..3 must be applied before setContentView, and any other value keeps the default
        // theme.
        if (SPUser.getIntValue(Users.this, "themetype") == 1) {
            setTheme(R.style.AppTheme);
        } else if (SPUser.getIntValue(Users.this, "themetype") == 2) {
            setTheme(R.style.AppThemeBlue);
        } else if (SPUser.getIntValue(Users.this, "themetype") == 3) {
            setTheme(R.style.AppThemePurple);
        }
        setContentView(R.layout.activity_users);
        recyclerView = findViewById(R.id.rv_users);
        // The same preference picks the row layout in UserAdaptor.
        if (SPUser.getBooleanValue(Users.this, "LPTYPE")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        }
        userAdaptor = new UserAdaptor(Users.this, userList);
        recyclerView.setAdapter(userAdaptor);
        getUsers();
    }

    private void getUsers() {
        // The whole users node comes back at once, as an object keyed by mobile whose values are
        // single user records.
        String url = UrlClassss.BASE_URL + "users.json";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject users = new JSONObject(response);
                    Iterator<String> mobiles = users.keys();
                    while (mobiles.hasNext()) {
                        String mobile = mobiles.next();
                        // The signed-in mobile is read from SPUser again for each key, and the
                        // record whose key matches it is skipped.
                        if (!mobile.equals(SPUser.getValue(Users.this, "mobile"))) {
                            JSONObject user = users.getJSONObject(mobile);
                            // fullname is required, while about and profile_pic become "" when
                            // they are absent.
                            userList.add(new User_pojo(user.getString("fullname"), user.optString("about"),
                                    user.optString("profile_pic"), mobile));
                        }
                    }
                } catch (JSONException e) {
                    // A record without fullname stops the loop here, and the users added before it
                    // are kept.
                    e.printStackTrace();
                }
                // This runs even after a parse error, so the rows read so far are still shown.
                userAdaptor.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("" + error);
            }
        });
        // The queue is created here, so onDestroy relies on getUsers having run from onCreate.
        requestQueue = Volley.newRequestQueue(Users.this);
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }
}
