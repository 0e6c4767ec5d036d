/*
 * Shows a terms page inside a WebView. It first applies the stored colour theme, and must do so
 * before setContentView so the inflated views pick it up; a "themetype" other than 1, 2 or 3
 * leaves the manifest theme in place. The back icon and the system back button both open Register
 * with NEW_TASK and CLEAR_TASK, so the current task is cleared and this screen cannot be returned
 * to.
 */
package com.mibevel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class TermasActivity extends AppCompatActivity {
WebView webView;
    TextView tvName;
    CircleImageView imgBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SPUser.getIntValue(TermasActivity.this,"themetype") == 1){
            setTheme(R.style.AppTheme);
        }
        else if (SPUser.getIntValue(TermasActivity.this,"themetype") == 2){
            setTheme(R.style.AppThemeBlue);
        }
        else if (SPUser.getIntValue(TermasActivity.this,"themetype") == 3){
            setTheme(R.style.AppThemePurple);
        }
        setContentView(R.layout.activity_termas);
        imgBack=findViewById(R.id.img_back);
        webView = findViewById(R.id.webview);
        tvName = findViewById(R.id.tv_username);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(TermasActivity.this,Register.class);
                // CLEAR_TASK together with NEW_TASK empties the existing task before Register
                // starts, which removes this activity as well.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

            }
        });

        WebSettings ws = webView.getSettings();
        // JavaScript is switched on before loadUrl so the page's scripts can run on first load.
        ws.setJavaScriptEnabled(true);

        webView.loadUrl("https://terms-app.example/");


    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never simply finishes this screen; it leaves only because
        // the cleared task removes it.
        Intent i=new Intent(TermasActivity.this,Register.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
