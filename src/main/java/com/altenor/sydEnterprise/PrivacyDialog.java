package com.altenor.sydEnterprise;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The privacy dialog of the first launch. Its content view is set here, so that ShowActivity can
 * look up tv_privacy_tips, btn_exit and btn_enter before show().
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView; Android throws if it is
        // asked for afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
    }
}
