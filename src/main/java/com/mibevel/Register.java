/*
 * Collects name, mobile, password, about and gender, and writes them as one map under
 * users/<mobile> through the Firebase client, where Login later reads them back. All five inputs
 * are required. The mobile becomes the record's key, so registering an existing mobile overwrites
 * that user. The write is not awaited: success is announced and Login is opened at once.
 */
package com.mibevel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.Firebase;

import java.util.HashMap;
import java.util.Map;

public class Register extends AppCompatActivity {
    EditText etName, etMobile, etPassword, etAbout;
    RadioGroup rgGender;
    Button btnRegister;
    TextView tvTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before the layout is inflated, and any value outside 1..3 keeps
        // the default theme.
        if (SPUser.getIntValue(Register.this, "themetype") == 1) {
            setTheme(R.style.AppTheme);
        } else if (SPUser.getIntValue(Register.this, "themetype") == 2) {
            setTheme(R.style.AppThemeBlue);
        } else if (SPUser.getIntValue(Register.this, "themetype") == 3) {
            setTheme(R.style.AppThemePurple);
        }
        setContentView(R.layout.activity_register);
        etName = findViewById(R.id.et_name);
        etMobile = findViewById(R.id.et_mobile);
        etPassword = findViewById(R.id.et_password);
        etAbout = findViewById(R.id.et_about);
        rgGender = findViewById(R.id.rg_gender);
        btnRegister = findViewById(R.id.btn_register);
        tvTerms = findViewById(R.id.tv_terms);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Register.this, TermasActivity.class));
            }
        });
    }

    private void register() {
        String name = etName.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        String password = etPassword.getText().toString();
        String about = etAbout.getText().toString().trim();
        // Name, mobile and about are trimmed before the empty check, so spaces alone count as
        // empty, while the password is taken exactly as typed.
        if (name.equals("") || mobile.equals("") || password.equals("") || about.equals("")
                || rgGender.getCheckedRadioButtonId() == View.NO_ID) {
            Toast.makeText(Register.this, "Please fill all the fields", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("fullname", name);
        map.put("mobile", mobile);
        map.put("password", password);
        // The stored gender is the chosen button's label text, so it follows whatever the layout
        // shows.
        map.put("gender", ((RadioButton) findViewById(rgGender.getCheckedRadioButtonId())).getText().toString());
        map.put("about", about);
        // setValue replaces the whole node, which drops any profile_pic stored there before.
        new Firebase(UrlClassss.BASE_URL + "users").child(mobile).setValue(map);
        Toast.makeText(Register.this, "Registration successful", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(Register.this, Login.class));
        // finish removes the form, so back from Login does not return to it.
        finish();
    }
}
