/*
 * Checks whether the device has a connected network and fetches a URL's body as a UTF-8 string.
 * getJSONString returns null for any status other than 200 and for any IOException, so callers
 * must check for null before parsing.
 */
package com.dordaria.play.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers for the online ads config.
 */
public class JsonUtils {

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the info is null and the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the body of a GET on url, or null when the status is not 200 or the request fails.
     */
    public static String getJSONString(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Asking for the status code sends the request, so a 404 returns null before any body
            // is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until -1 so a body of any length collects, then decodes it
            // once at the end so a multi-byte character split across chunks still decodes
            // correctly.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both early returns and after an exception, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
