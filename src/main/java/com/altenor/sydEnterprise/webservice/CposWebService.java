package com.altenor.sydEnterprise.webservice;

import com.altenor.sydEnterprise.entity.MainFrameInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Calls the server: each method POSTs its parameters form-encoded to WebServiceUtil.url plus the
 * method's name and reads a JSON answer. An answer that reports failure throws an Exception with
 * the server's message.
 */
public class CposWebService {

    /**
     * The answer must hold bannersList and newsList as arrays of strings and adboard as a string,
     * or the org.json getters throw a JSONException.
     */
    public MainFrameInfo getHome(String phone, String type, String token) throws Exception {
        JSONObject answer = call("getHome", "phone", phone, "type", type, "token", token);
        return new MainFrameInfo(list(answer.getJSONArray("bannersList")), answer.getString("adboard"),
                list(answer.getJSONArray("newsList")));
    }

    public void updateAppVersion(String phone, String version, String token) throws Exception {
        call("updateAppVersion", "phone", phone, "version", version, "token", token);
    }

    /**
     * The params alternate name and value, so ("phone", p, "token", t) is read as two pairs.
     */
    private JSONObject call(String method, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // A pair whose value is null is left out, so ("phone","138","type",null,"token","t")
            // gives the body "phone=138&token=t", with each value URL-encoded as UTF-8.
            if (params[i + 1] != null) {
                body.append(body.length() == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(WebServiceUtil.url + method).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        JSONObject answer;
        // The "\\A" delimiter matches only the start of input, so next() returns the whole body as
        // one token; an empty body throws NoSuchElementException, and an HTTP error status makes
        // getInputStream throw an IOException.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            answer = new JSONObject(in.useDelimiter("\\A").next());
        }
        // Every answer must carry a boolean success; without it getBoolean throws a JSONException,
        // and on false the server's message becomes the Exception's text.
        if (!answer.getBoolean("success")) {
            throw new Exception(answer.getString("message"));
        }
        return answer;
    }

    private static List<String> list(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
