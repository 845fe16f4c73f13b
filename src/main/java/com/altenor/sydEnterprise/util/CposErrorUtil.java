package com.altenor.sydEnterprise.util;

import android.app.Activity;

/**
 * Shows the error of a server call to the user.
 */
public class CposErrorUtil {

    public static void MyException(Activity activity, String message) {
        // This only shows a short toast; nothing is logged or rethrown.
        ToastUtil.showMessage(activity, message);
    }
}
