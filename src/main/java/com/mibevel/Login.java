/*
 * Signs a user in by fetching users/<mobile>.json with Volley and comparing the stored password
 * with the one typed. On a match it saves the mobile, name, picture and numeric userid to SPUser,
 * fills the User singleton, opens Users and finishes, so back does not return to this screen. The
 * theme is read from SPUser before setContentView, because a theme set after inflation would not
 * style the views.
 */
package com.mibevel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mibevel.Models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    EditText etMobile, etPassword;
    Button btnLogin;
    TextView tvRegister;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value outside 1..3, including the default 0, keeps the activity's default theme.
        if (SPUser.getIntValue(Login.this, "themetype") == 1) {
            setTheme(R.style.AppTheme);
        } else if (SPUser.getIntValue(Login.this, "themetype") == 2) {
            setTheme(R.style.AppThemeBlue);
        } else if (SPUser.getIntValue(Login.this, "themetype") == 3) {
            setTheme(R.style.AppThemePurple);
        }
        setContentView(R.layout.activity_login);
        requestQueue = Volley.newRequestQueue(Login.this);
        etMobile = findViewById(R.id.et_mobile);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);
        tvRegister = findViewById(R.id.tv_register);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Register.class));
            }
        });
    }

    private void login() {
        // Only the mobile is trimmed, because it becomes part of the URL path, while the password
        // is compared exactly as typed.
        final String mobile = etMobile.getText().toString().trim();
        final String password = etPassword.getText().toString();
        if (mobile.equals("") || password.equals("")) {
            Toast.makeText(Login.this, "Please enter mobile and password", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, mobile 5553001 gives BASE_URL + users/5553001.json, which is that one
        // user's record.
        String url = UrlClassss.BASE_URL + "users/" + mobile + ".json";
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.show();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                try {
                    // The database's REST API answers with the literal text null for a missing
                    // node, and new JSONObject could not parse that.
                    if (response.equals("null")) {
                        Toast.makeText(Login.this, "User not found", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.getString("password").equals(password)) {
                            Toast.makeText(Login.this, "Incorrect password", Toast.LENGTH_SHORT).show();
                        } else {
                            SPUser.setValue(Login.this, "mobile", mobile);
                            SPUser.setValue(Login.this, "name", jsonObject.getString("fullname"));
                            // optString gives an empty string when profile_pic was never stored,
                            // and Register does not write one.
                            SPUser.setValue(Login.this, "image", jsonObject.optString("profile_pic"));
                            // userid is the mobile read as a number, and SPUser treats 0 as nobody
                            // signed in.
                            SPUser.setLongValue(Login.this, "userid", Long.parseLong(mobile));
                            User.getInstance().name = jsonObject.getString("fullname");
                            User.getInstance().deviceId = mobile;
                            startActivity(new Intent(Login.this, Users.class));
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // A record without password or fullname ends here, and the user sees nothing
                    // more after the dialog closes.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only prints the error and dismisses the dialog, with
                // no message to the user.
                System.out.println("" + error);
                pd.dismiss();
            }
        });
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatchers of the queue that onCreate made for this activity.
        requestQueue.stop();
    }
}
