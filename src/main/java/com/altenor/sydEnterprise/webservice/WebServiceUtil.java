package com.altenor.sydEnterprise.webservice;

import java.util.List;

/**
 * The server's address and the values shared between the screens and the server calls.
 */
public class WebServiceUtil {

    /** By default the stand-in server on this machine (stubs/server). */
    public static String url = "http://127.0.0.1:8080/";

    public static int flag = 0;
    /**
     * CommonUtil.isLogin needs both phone and token to be non-empty.
     */
    public static String phone;
    public static String token;
    public static String enterpriseCode;

    /**
     * The test expects these to stay null when the getHome call fails.
     */
    public static List<String> bannersList;
    public static String adboard;
    public static List<String> newsList;
}
