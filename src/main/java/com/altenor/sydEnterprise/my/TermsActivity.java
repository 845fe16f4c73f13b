/*
 * Shows the service terms text from a string resource as the whole screen, in a bare TextView; the
 * first key phrase of the privacy dialog opens it.
 */
package com.altenor.sydEnterprise.my;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.altenor.sydEnterprise.R;

/**
 * 服务协议
 */
public class TermsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.terms_text);
        setContentView(textView);
    }
}
