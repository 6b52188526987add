/*
 * Shows the privacy policy page in a WebView under a header titled "Privacy Policy"; the page is
 * loaded from a fixed remote address each time the activity is created.
 */
package com.ralrinia.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrinia.R;

public class PrivacyPolicyActivity extends Activity {

    private String TAG = PrivacyPolicyActivity.class.getSimpleName();
    private Context mContext;
    private TextView tv_header;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        mContext = this;

        findIds();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Software rendering together with the transparent background lets the layout's own
        // background show behind the page.
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.loadUrl("http://www.policy-host.example/privacy_policy.html");
    }

    private void findIds() {
        tv_header = (TextView) findViewById(R.id.tv_header);
        webView = (WebView) findViewById(R.id.webView);

        tv_header.setText("Privacy Policy");
    }
}
