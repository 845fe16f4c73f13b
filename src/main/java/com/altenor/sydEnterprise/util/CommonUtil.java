package com.altenor.sydEnterprise.util;

import android.text.TextUtils;

import com.altenor.sydEnterprise.webservice.WebServiceUtil;

public class CommonUtil {

    /**
     * A user is logged in when both a phone and a token are held.
     */
    public static boolean isLogin() {
        // TextUtils.isEmpty treats null and "" alike, so either missing value means logged out.
        return !TextUtils.isEmpty(WebServiceUtil.phone) && !TextUtils.isEmpty(WebServiceUtil.token);
    }
}
