/*
 * Sends a crash report message to a fixed HTTP endpoint as GET query parameters, together with a
 * crash type, a version string, the application id field and the Android release. There are two
 * entry points. callHakimUrl builds the URL by string concatenation, runs a blocking OkHttp call
 * inside an AsyncTask, and ends the whole process when the server answers HTTP 200.
 * callHakimWithOutAsync builds the same query through HttpUrl.Builder and enqueues it on OkHttp's
 * own threads; it never exits the process.
 */
package com.quarirex.hakim;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HakimNative {
    /**
     * Holds the URL last built by callHakimUrl. The background task reads this field when it runs,
     * not a value captured at call time.
     */
    String url;
    final String applicationMarketId = "YOUR_APP_ID";

    public HakimNative() {

    }

    public void callHakimUrl(String lastCrashReport) {
        // Uri.encode percent-encodes the report so that spaces, ampersands and equals signs in it
        // cannot split the query; the other values are appended as they are.
        url = "https://crash-reports.example/crash/store"
                + "?message=" + Uri.encode(lastCrashReport)
                + "&crashType=" + "native"
                + "&version=" + "2.9"
                + "&app_id=" + applicationMarketId
                + "&os_version=" + android.os.Build.VERSION.RELEASE;

        // The process exits once the report has been accepted.
        new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // A new client is made for each report, and execute() blocks until the response
                // arrives, so this must stay off the main thread inside doInBackground.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                try {
                    Response response = client.newCall(request).execute();
                    if (response.code() == 200) {
                        // Only an HTTP 200 ends the process; any other status falls through,
                        // closes the response and returns its body.
                        System.exit(0);
                    }
                    response.close();
                    return response.body();
                } catch (IOException e) {
                    System.out.println("error");
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    public void callHakimWithOutAsync(String lastCrashReport) {
        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlBuilder
                = HttpUrl.parse("https://crash-reports.example/crash/store").newBuilder();

        // addQueryParameter encodes each value itself, so the raw report is passed here, unlike
        // the pre-encoded concatenation in callHakimUrl.
        urlBuilder.addQueryParameter("message", lastCrashReport);
        urlBuilder.addQueryParameter("crashType", "native");
        urlBuilder.addQueryParameter("version", "2.9");
        urlBuilder.addQueryParameter("app_id", applicationMarketId);
        urlBuilder.addQueryParameter("os_version", Build.VERSION.RELEASE);

        Request request = new Request.Builder().url(urlBuilder.build()).build();

        // Failures are ignored; responses are only closed.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }

        });
    }
}
