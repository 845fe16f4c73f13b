/*
 * Shows the privacy policy text from a string resource as the whole screen, in a bare TextView;
 * the second key phrase of the privacy dialog opens it.
 */
package com.altenor.sydEnterprise.my;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.altenor.sydEnterprise.R;

/**
 * 隐私政策
 */
public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.privacy_policy_text);
        setContentView(textView);
    }
}
